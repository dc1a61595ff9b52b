/*
 * Shows the settings screen built from R.layout.preferences, after writing that resource's default
 * values into the default shared preferences, the same store MainActivity reads "pref_repeat" and
 * "volume_high" from. The nested fragment loads the same resource.
 */
package com.galvitia.timer2;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

public class Prefs extends PreferenceActivity {

   @Override
   @SuppressLint("NewApi")
   public void onCreate(Bundle savedInstanceState)
   {
      Log.d("Prefs", "CREATED");
      super.onCreate(savedInstanceState);
      // getActionBar() is only called on API 14 and up, where the action bar exists; older devices
      // skip the home button.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) getActionBar().setHomeButtonEnabled(true);   //for new Android versions

      //a layout with PreferenceActivity with no headers
      PreferenceManager.setDefaultValues(this, R.layout.preferences, false);
      Log.d("Prefs", "Using pre-honeycomb prefs layout.");
      //deprecated, but still works
      addPreferencesFromResource(R.layout.preferences);
      
      // Volume keys adjust the alarm stream here, as in MainActivity, so the alert volume can be
      // changed while choosing a sound.
      setVolumeControlStream(AudioManager.STREAM_ALARM);

   }

   @Override
   @SuppressLint("NewApi")
   public void onBuildHeaders(List<Header> target) {
      Log.d("Prefs", "onBuildHeaders()");
      // Adds no headers of its own; the screen is filled by addPreferencesFromResource in
      // onCreate.
      super.onBuildHeaders(target);
      
   }
   
   @SuppressLint("NewApi")
   public static class MainPrefsFragment extends PreferenceFragment {
      @Override
      public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         Log.d("Prefs", "Inflating for main fragment.");
         this.addPreferencesFromResource(R.layout.preferences);
      }
   }
   

}
