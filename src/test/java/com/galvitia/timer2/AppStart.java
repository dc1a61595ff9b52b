/*
 * Drives one activity from system properties: it resolves the activity class by simple name,
 * clicks the named views or menu items, then steps the clock for the requested seconds while
 * watching for services the app starts or stops. Each started RingService is built and started
 * here, and a later stop request destroys the last one built. Afterwards it prints the time
 * display, the enabled state of every R.id view, any preference values, the ring service's state
 * and any activity the app launched. Finally it draws the decor view into a PNG.
 */
package com.galvitia.timer2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, which stands in for the device.
 *   mvn test -Dtest=AppStart -Dactivity=MainActivity -Dpress=button_1,button_3,button_0,button_start -Dseconds=2
 * builds and sets up the activity, presses the views or menu items named, lets the seconds pass,
 * then prints what is on the screen and what the app started, and saves target/ACTIVITY.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

   @Test
   public void start() throws Exception {
      // Sound lengths are registered before anything can play, so each sound ends after its real
      // length.
      Application app = RuntimeEnvironment.getApplication();
      Device.knowSounds(app);
      // Only the simple name is given, since the package is prefixed here. An unknown name throws
      // ClassNotFoundException, and a class that is not an Activity throws ClassCastException from
      // asSubclass.
      String name = System.getProperty("activity", "MainActivity");
      Activity activity = Robolectric.buildActivity(
            Class.forName("com.galvitia.timer2." + name).asSubclass(Activity.class)).setup().get();

      // An empty or absent property splits to a single empty string, which the next line skips.
      for (String id : System.getProperty("press", "").split(",")) {
         if (id.isEmpty()) continue;
         // A name that is not a view in this layout falls through to clickMenuItem, so options
         // menu items such as ring_settings can be pressed as well.
         int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
         View view = activity.findViewById(res);
         System.out.println("press " + id);
         if (view != null) view.performClick();
         else shadowOf(activity).clickMenuItem(res);
         // The 100 ms after each press lets the app react before the next one.
         Device.pass(100);
      }

      // Android starts the services that the app asks for; Robolectric only records them.
      ServiceController<RingService> ring = null;
      // Fractional seconds are allowed and are rounded up to whole 100 ms steps. For example, 2.5
      // gives 2500 ms, which is 25 steps, and 0.05 gives one step.
      long ms = (long) (Double.parseDouble(System.getProperty("seconds", "0")) * 1000);
      for (long passed = 0; passed < ms; passed += 100) {
         Device.pass(100);
         // The stopped-service record is consumed on every tick. It destroys the ring only once
         // one has been built.
         if (shadowOf(app).getNextStoppedService() != null && ring != null) ring.destroy();
         Intent started = shadowOf(app).getNextStartedService();
         if (started != null) {
            System.out.println("started service " + started.getComponent().getShortClassName());
            // Building from the recorded intent runs onCreate and then onStartCommand. ring keeps
            // only the latest service, so the next stop destroys that one.
            ring = Robolectric.buildService(RingService.class, started).create().startCommand(0, 1);
            // The alarm volume is read just after the service starts, once ringing has set it.
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            System.out.println("alarm volume " + audio.getStreamVolume(AudioManager.STREAM_ALARM)
                  + " of " + audio.getStreamMaxVolume(AudioManager.STREAM_ALARM));
         }
      }

      RemainingTimeDisplay display = activity.findViewById(R.id.time_display);
      if (display != null) {
         // The unit letters are stripped, so 00H:01M:30S prints as 00:01:30.
         System.out.println("display " + Device.shown(display).replaceAll("[HMS]", "")
               + (display.isFlashing() ? ", flashing" : ""));
      }
      // Every id in R.id is tried, but only views present in this activity are printed.
      for (Field field : R.id.class.getFields()) {
         if (field.getType() != int.class) continue;   // Robolectric's own field in an instrumented class
         View view = activity.findViewById(field.getInt(null));
         if (view != null && !(view instanceof RemainingTimeDisplay))
            System.out.println(field.getName() + (view.isEnabled() ? " enabled" : " disabled"));
      }
      if (activity instanceof PreferenceActivity) {
         PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
         for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // The stored value is null when nothing has been saved under the key.
            System.out.println("setting " + preference.getKey() + " (" + preference.getTitle() + ") = "
                  + preference.getSharedPreferences().getAll().get(preference.getKey()));
         }
      }
      // isStoppedBySelf tells whether the service called stopSelf, as a sound that plays once
      // does.
      if (ring != null) System.out.println("RingService " + (shadowOf(ring.get()).isStoppedBySelf() ? "stopped itself" : "ringing"));
      // Only the first activity the app started is reported.
      Intent next = shadowOf(app).getNextStartedActivity();
      if (next != null) System.out.println("started activity " + next.getComponent().getShortClassName());

      View root = activity.getWindow().getDecorView();
      // The decor view already has its laid-out size from setup(). NATIVE graphics mode lets draw
      // produce real pixels.
      Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(shot));
      // The target directory must already exist, as it does after a Maven build, or
      // FileOutputStream throws.
      try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
         shot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
   }
}
