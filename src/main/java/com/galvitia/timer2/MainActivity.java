package com.galvitia.timer2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import junit.framework.Assert;

///////////////////////////////////////////////////////////////////////////
//  This is the entry-point class
//    for the timer app.
//
//     It sets up the layout, and provides some of the glue which is 
//      required for the functioning of the app as a whole,
//       beyond the functional core that is written mainly in other classes.
//      ///////////////////////////////
public class MainActivity extends Activity
		implements
      View.OnClickListener,
      OnTimerFinishedListener,
      CompoundButton.OnCheckedChangeListener,
      ActivityIntervalTimer.OnTimeEditableListener
{
   
   
   /**
    * Turns on developer-only behaviour when true. Nothing reads it yet.
    */
   public static final boolean DEVELOPER_MODE = false;
   
   private static final String TAG = "MainActivity";
   
   public static final float VOLUME_HIGH = 1.0F;
   public static final float VOLUME_LOW = 0.40F;
   
   private Handler handler;
   private ActivityIntervalTimer time;
   private RemainingTimeDisplay timeView;

   
   /**
    * Static, so it is shared by every instance. It is only ever set to true, so once any layout
    * has shown a volume switch it stays true for the rest of the process.
    */
   private static boolean includesVolumeButton = false;   //set to "true" *if* volume button is part of the layout
   
   private boolean screenLocked = false;
   
   
   ////////////////////////////Create\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
 //called at the start of the Activity
   @Override
   @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
   public void onCreate( Bundle savedInstanceState ) 
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      
      // getActionBar() only exists from API 14, so older versions skip this call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) getActionBar().setHomeButtonEnabled(false);
      
      handler = new Handler();

      Assert.assertNotNull(R.id.time_display);
      timeView = (RemainingTimeDisplay) findViewById(R.id.time_display);
            
      Assert.assertNotNull(R.id.button_stop_clear);  Assert.assertNotNull(R.id.button_start);
      findViewById(R.id.button_stop_clear).setOnClickListener(this);
      findViewById(R.id.button_start).setOnClickListener(this);
      
      
      setupSwitches();
      
      // While this activity is in front, the volume keys change the alarm stream.
      setVolumeControlStream(AudioManager.STREAM_ALARM);    //so that alert volume can be lower than media volume
   }
   ////////////////////////////////////////////////////////////////
   
   
   //look for volume button; if you find it, associate with listener
   //look for screen lock button; if you find it, associate with listener
   private void setupSwitches() {
      // Both switches are optional: findViewById returns null when the current layout lacks one.
      CompoundButton volumeChoice = (CompoundButton)findViewById(R.id.volume_switch);  //might not be in all layouts 
      if(volumeChoice != null) {
         includesVolumeButton = true;
         volumeChoice.setOnCheckedChangeListener(this);
      }
      
      CompoundButton screenLock = (CompoundButton)findViewById(R.id.screen_lock);
      if(screenLock != null) {
         screenLock.setOnCheckedChangeListener(this);
      }
   }
   
   public static boolean includesVolumeButton() {
      return includesVolumeButton;
   }


   //////////////////////////////////
   // Creates the options menu at the top of the Android screen
   //       with the Settings layout.
   @Override
	public boolean onCreateOptionsMenu( Menu menu ) 
      {
      getMenuInflater().inflate( R.menu.timer_menu, menu );
      return true;
      }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
   

// Routes the numeral button presses to the timer
   private void connectButtonsToTimer() 
   {
      findViewById(R.id.button_0).setOnClickListener(time);
      findViewById(R.id.button_1).setOnClickListener(time);
      findViewById(R.id.button_2).setOnClickListener(time);
      findViewById(R.id.button_3).setOnClickListener(time);
      findViewById(R.id.button_4).setOnClickListener(time);
      findViewById(R.id.button_5).setOnClickListener(time);
      findViewById(R.id.button_6).setOnClickListener(time);
      findViewById(R.id.button_7).setOnClickListener(time);
      findViewById(R.id.button_8).setOnClickListener(time);
      findViewById(R.id.button_9).setOnClickListener(time);

   }
   
   
   // this method is called when the Start button or the Stop/Clear button is pressed
	@Override
	public void onClick(View v) 
   {  
      View startButton = findViewById(R.id.button_start);
      
      if ( v == startButton ) {
         // startCountdown reports whether counting actually began. Start is disabled only in that
         // case.
         if( time.startCountdown() ) startButton.setEnabled(false);
      }
      if ( v == findViewById(R.id.button_stop_clear) ) {
         
         // Stop/Clear works in two stages: the first press pauses a running countdown, the next
         // press clears it.
         if( time.isCounting() ) { 
            time.pause();
            startButton.setEnabled(true);
         } else {
            time.clear();
            CompoundButton screenLock = (CompoundButton)findViewById(R.id.screen_lock);
            // After a clear, Start stays disabled while the screen-lock switch is on, so clearing
            // cannot undo the lock.
            if(screenLock == null || !screenLock.isChecked())
               startButton.setEnabled(true);
         }
         
         //if using RingService, stop it
         final Intent intent = new Intent ( this, RingService.class );
         Log.d(TAG, "Stopping RingService.");
         stopService(intent);
         
         
         timeView.stopFlashing();
      }
      
      
      
   }
   
   //////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////
   
   
   //===========================================================================================
   //Called when countdown is finished.
   //     Flickers ON/OFF the TIME display at 0.4S intervals (unless repeating)
   //            till user is back: i.e., asks for a NEW value OR clears the display
   @Override
   public void onTimerFinished( long howLongAgoInMs ) 
   {   
      Log.d(TAG, "onTimerFinished()");
      // A repeating timer goes round again, so only a one-shot countdown flashes at zero.
      if( !time.isRepeating() ) {
         timeView.startFlashing();
      }
      
      CompoundButton screenLock = (CompoundButton)findViewById(R.id.screen_lock);
      
      // time.discard() runs in onPause. A discarded timer that reaches zero rings nothing here,
      // because a countdown still running at pause is left to the alarm set in onPause.
      if( !time.discarded ) {   //surpressing notification if timer was discarded
         if( !time.isRepeating() && (screenLock == null || !screenLock.isChecked() ) )
            findViewById(R.id.button_start).setEnabled(true);
         
         //start ring service
         final Intent intent = new Intent ( this, RingService.class );
         // Stopping first makes the ring start over. Without it, startService on a running service
         // would only be delivered again to the existing instance.
         stopService(intent);  //to stop looping
         startService(intent);   //restart for a fresh start
      }
      
      
   }
   /////////////////////////////////////////////////////////////////////////////////////
   
   
   
   
   
   /************************************************************************************************************
    *		Safety-measure against accidental screen touches: while the screen lock switch is on,
    *				the numeral buttons, the volume switch and the Start and Stop/Clear buttons
    *						are disabled. Turning the switch off enables them again.
    ************************************************************************************************************/
   private void lockScreen( boolean lock )
   {
      // screenLocked gates setNumeralButtonsEnabled, so timer callbacks cannot re-enable the
      // numerals while locked.
      screenLocked = lock;
      findViewById(R.id.button_0).setEnabled( ! lock );
      findViewById(R.id.button_1).setEnabled( ! lock );
      findViewById(R.id.button_2).setEnabled( ! lock );
      findViewById(R.id.button_3).setEnabled( ! lock );
      findViewById(R.id.button_4).setEnabled( ! lock );
      findViewById(R.id.button_5).setEnabled( ! lock );
      findViewById(R.id.button_6).setEnabled( ! lock );
      findViewById(R.id.button_7).setEnabled( ! lock );
      findViewById(R.id.button_8).setEnabled( ! lock );
      findViewById(R.id.button_9).setEnabled( ! lock );
      
      View volumeChoice = findViewById(R.id.volume_switch);
      if( volumeChoice != null ) volumeChoice.setEnabled( ! lock );
      
      findViewById(R.id.button_start).setEnabled( ! lock );
      

      // Stop/Clear is disabled too, so while locked a countdown can only be changed after turning
      // the switch off.
      findViewById(R.id.button_stop_clear).setEnabled( ! lock );
   }
   
   /**
    * Reached through NumeralButtonEnabler on the main thread. It is ignored while the screen lock
    * is on.
    */
   public void setNumeralButtonsEnabled( boolean enable ) {
      if( ! screenLocked ) {
         findViewById(R.id.button_0).setEnabled( enable );
         findViewById(R.id.button_1).setEnabled( enable );
         findViewById(R.id.button_2).setEnabled( enable );
         findViewById(R.id.button_3).setEnabled( enable );
         findViewById(R.id.button_4).setEnabled( enable );
         findViewById(R.id.button_5).setEnabled( enable );
         findViewById(R.id.button_6).setEnabled( enable );
         findViewById(R.id.button_7).setEnabled( enable );
         findViewById(R.id.button_8).setEnabled( enable );
         findViewById(R.id.button_9).setEnabled( enable );
      }
   }
   
   /////////////////////////////////////////////////////////////
////////////////
/////////
   @Override
   @SuppressLint("NewApi")
   public void onPause()
   {
      super.onPause();
      if( true ) Log.d(TAG, "PAUSING ACTIVITY");
      
      ///////////
      if( time.isCounting() ) {
         AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
         // This is used as an ELAPSED_REALTIME_WAKEUP trigger, so it must be measured on
         // SystemClock.elapsedRealtime(), as the log lines compare.
         final long alarmTime = time.getFinishTime();
         final Intent intent = new Intent(TimeoutReceiver.COUNTDOWN_FINISHED);
         Assert.assertNotNull(intent);
         // The action and request code -1 must match cancelTimerAlarms, or the cancel will not
         // find this alarm.
         final PendingIntent pendingIntent = PendingIntent.getBroadcast( this, -1, intent, 0 );
         Log.d(TAG, "Setting alarm to sound on end of countdown.");
         // From API 19, set() may be deferred and batched; setExact keeps the alert on time.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, String.format("SETTING ONE-TIME EXACT ALARM; current elapsed-real-time:  %d, alarm time: %d", SystemClock.elapsedRealtime(), alarmTime));
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
         } else {
            Log.d(TAG, String.format("SETTING ONE-TIME ALARM; current elapsed-real-time:  %d, alarm time: %d", SystemClock.elapsedRealtime(), alarmTime));
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, pendingIntent);
         }

      }
      final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

      // State is saved before discard(), so onResume can rebuild an equivalent timer from the
      // preferences.
      time.saveState(pref);
      timeView.saveState( pref );
      time.discard();
      
      if( true ) Log.d(TAG, "ACTIVITY PAUSED");    
   }
////////
///////////////
////////////////////////////////////////////////////////////////////
   
   /////////////////////////////////////////////////////////////
   ////////////////  RESUME
   /////////////////////////////
   @Override
   public void onResume()
   {
      if( true ) Log.d(TAG, "ACTIVITY RESUMED");
      super.onResume();
      
      // The activity is in front again, so the alarm from onPause is removed and the new timer
      // takes over.
      cancelTimerAlarms();
      
      // time is null on the first resume after onCreate.
      if(time != null) time.discard();
      
      // A fresh timer is built on every resume. The numeral buttons still point at the old one
      // until connectButtonsToTimer re-points them.
      time = new ActivityIntervalTimer(timeView, this);
      time.setOnTimeEditableListener(this);
      
     
      
      connectButtonsToTimer();
      // The repeat setting is applied before the saved state is loaded and before isRepeating() is
      // read below.
      getPrefs();
      
      final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
      
      time.loadFromPref( pref );
      timeView.loadFromPref( pref );

      // A one-shot countdown that ran out while away is cleared, and the display flashes until the
      // user acknowledges it.
      if( !time.isRepeating() && time.isFinished() ) {
         time.clear();
         timeView.startFlashing();
      }
      
      if( time.isCounting() ) findViewById(R.id.button_start).setEnabled(false);   //disable Start button if necessary
  
   }
   
   /**
    * Builds the same PendingIntent as onPause (same action, request code -1) so that cancel
    * matches it.
    */
   private void cancelTimerAlarms() {
      Log.d(TAG, "CANCELLING TIMER ALARMS");
      final AlarmManager alarmManager = ((AlarmManager)getSystemService(ALARM_SERVICE));
      final Intent intent = new Intent(TimeoutReceiver.COUNTDOWN_FINISHED);
      final PendingIntent pendingIntent = PendingIntent.getBroadcast( this, -1, intent, 0 );
      alarmManager.cancel(pendingIntent);
   }
///////////////////////////////////////////
   @Override
   public void onStart()
   {
      if( true ) Log.d(TAG, "ACTIVITY STARTED");
      super.onStart();
   }
/////////////////////////////////
   @Override
   public void onStop()
   {
      super.onStop();
      if( true ) Log.d(TAG, "ACTIVITY STOPPED");
   }
////////////////////////////////////////////////////////////////////////////////
////////////
     
   
   //called in onResume()
   private void getPrefs()
   {
      final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
      
      time.setRepeat( settings.getBoolean("pref_repeat", false) );
      Log.d(TAG, "Repeat is "+time.isRepeating());
      Log.d(TAG, "Repeat is in the settings:"+settings.getBoolean("pref_repeat", false));
      
      setVolumeFromPref();
   }
   
   public void setVolumeFromPref() {
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      boolean volumeHigh = prefs.getBoolean( "volume_high", false );   //volume for alerts is low by default
      
      CompoundButton volumeSwitch = (CompoundButton) findViewById(R.id.volume_switch);
      // setChecked fires onCheckedChanged when the state changes, which writes the same value back
      // to the preferences.
      if( volumeSwitch != null ) volumeSwitch.setChecked(volumeHigh);
   }
   
   
   
   /////////////////////////////////////////////////////////////
   @Override
     protected void onSaveInstanceState( Bundle outState ) 
     {
        Log.d(TAG, "Saving state.");
        super.onSaveInstanceState(outState);
     }
   
   
   ////////////////////////////////////////////////////////////////
   @SuppressWarnings("unused")
   //Maps a ring-sound preference value to its raw sound resource
   public static int getSoundResourceFromPrefChoice( String soundResourceChoice )
   {
      int soundResID = R.raw.alarm_1s;  //defaulting to 1-second alarm as default. 
                                       //Only if string is bogus, i.e. user sets to non-existent value, i.e. bug.
      if( soundResourceChoice.equals("one") ) {
         soundResID = R.raw.alarm_1s;
      }
      else if( soundResourceChoice.equals("chime") ) {
         soundResID = R.raw.alarm_chime2;
      }
      else if( soundResourceChoice.equals("four") ) {
         soundResID = R.raw.alarm_4s;
      }
      else if( soundResourceChoice.equals("twenty") ) {
         soundResID = R.raw.alarm_20s;
      }
      else if( soundResourceChoice.equals("one-min") ) {
         soundResID = R.raw.alarm_60s;
      }
      else if( soundResourceChoice.equals("intervals") ) {
         soundResID = R.raw.alarm_intervals;
      }
      else if( soundResourceChoice.equals("continuous") ) {
         soundResID = R.raw.alarm_continuous;
      }
      else {
         // Assert.fail throws, so an unrecognised choice never returns the default above. A null
         // choice throws NullPointerException at the first equals.
         Assert.fail("No valid sound resource chosen.");
      }
      return soundResID;
   }
   //////////////////////////////////
   
   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if( buttonView == findViewById(R.id.volume_switch) ) {
         final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
         final SharedPreferences.Editor editor = prefs.edit();
         Log.d(TAG, "setting volume to"+isChecked);
         editor.putBoolean("volume_high", isChecked);
         // commit() writes synchronously, before this method returns.
         editor.commit();
      }
      if( buttonView == findViewById(R.id.screen_lock) ) {
         lockScreen( isChecked );
      }
   }
   
   
   //////////////////////////////////////////////////
   //for Settings menu
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      
      switch (item.getItemId()) {
      case R.id.ring_settings:
         openPreferences();
         break;

      default: 
         break;
      }
      
      // Returns true for every item, so all items count as handled.
      return true;
   }
   
   private void openPreferences() {
      Intent intent = new Intent(this,Prefs.class);
      startActivity(intent);
   }
   
   
   // the timer is telling MainActivity whether numeral buttons are editable
   @Override
   public void onTimeEditable(boolean value) {
      // Posting through the handler created in onCreate runs the button change on the main thread,
      // whatever thread calls this.
      handler.post(new NumeralButtonEnabler(this, value));
   }
   
   
}   ///////////////////////////END OF CLASS MainActivity
