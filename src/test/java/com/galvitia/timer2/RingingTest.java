/*
 * Checks what happens when a countdown reaches zero and how RingService plays. It covers the
 * one-shot finish that flashes and rings, repeat restarting from the typed time, the settings
 * screen opened from the menu, the mapping from ring choice to sound, the alarm volume set while
 * ringing and restored afterwards, and how a looping sound and a one-off sound end. Settings are
 * written to the default preferences before the activity or service is built. RingService is built
 * either from the recorded start intent or with no intent.
 */
package com.galvitia.timer2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import junit.framework.AssertionFailedError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finish, repeat, the settings, the volume and the ringing. */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {

   private Application app;
   private SharedPreferences settings;
   private ActivityController<MainActivity> controller;
   private MainActivity activity;
   private RemainingTimeDisplay display;

   @Before
   public void setUp() throws Exception {
      app = RuntimeEnvironment.getApplication();
      settings = PreferenceManager.getDefaultSharedPreferences(app);
      // Registers real sound lengths, so the one-off sound in the last test ends on time.
      Device.knowSounds(app);
   }

   private void openTimer() {
      controller = Robolectric.buildActivity(MainActivity.class).setup();
      activity = controller.get();
      display = activity.findViewById(R.id.time_display);
   }

   @After
   public void leave() {
      if (controller != null) controller.pause();   // stops the app's polling thread
   }

   /**
    * Consumes one recorded start, so calling it twice checks for two separate starts.
    */
   private void assertRingServiceStarted() {
      assertEquals(RingService.class.getName(),
            shadowOf(app).getNextStartedService().getComponent().getClassName());
   }

   @Test
   public void aOneShotFinishFlashesEnablesStartAndRings() throws Exception {
      openTimer();
      // The display's child at index 1 is taken as the colon, whose colour changes while flashing.
      // Its colour before the countdown is kept to check that it comes back.
      TextView colon = (TextView) display.getChildAt(1);
      int colour = colon.getCurrentTextColor();
      Device.press(activity, R.id.button_2, R.id.button_start);
      // 2.5 s is past the 2 s countdown, with time left over for the finish to be handled.
      Device.pass(2500);
      assertEquals("00H:00M:00S", Device.shown(display));
      assertTrue(display.isFlashing());
      assertTrue(activity.findViewById(R.id.button_start).isEnabled());
      assertRingServiceStarted();

      Set<Integer> colours = new HashSet<>();
      // Sampling every 100 ms for a second sees exactly two colours, so the flash alternates
      // between two.
      for (int step = 0; step < 10; step++) {
         Device.pass(100);
         colours.add(colon.getCurrentTextColor());
      }
      assertEquals(2, colours.size());

      Device.press(activity, R.id.button_7);
      assertEquals("00H:00M:00S", Device.shown(display));
      Thread.sleep(450);   // the next flash is posted and waits on the main thread
      // Stop/Clear ends the flashing and restores the colon's colour, even with a flash already
      // posted.
      Device.press(activity, R.id.button_stop_clear);
      assertFalse(display.isFlashing());
      assertEquals(colour, colon.getCurrentTextColor());
   }

   @Test
   public void repeatStartsAgainFromTheTypedTimeWithoutFlashing() throws Exception {
      // Repeat is stored before the activity is built.
      settings.edit().putBoolean("pref_repeat", true).commit();
      openTimer();
      Device.press(activity, R.id.button_2, R.id.button_start);
      Device.pass(2000);
      // At the finish, repeat reloads the typed 2 s. By now 2100 ms have passed since Start, so
      // about 1.9 s remain, shown as 02S.
      assertEquals("00H:00M:02S", Device.shown(display));
      assertFalse(display.isFlashing());
      assertFalse(activity.findViewById(R.id.button_start).isEnabled());
      assertRingServiceStarted();
      Device.pass(2000);
      // The second interval finishes too and records a second start of the ring service.
      assertRingServiceStarted();
   }

   @Test
   public void settingsOpenFromTheMenuWithTheirDefaults() {
      openTimer();
      // Clicking the menu item only records the intent, and Prefs is then built from it.
      shadowOf(activity).clickMenuItem(R.id.ring_settings);
      Intent opened = shadowOf(app).getNextStartedActivity();
      assertEquals(Prefs.class.getName(), opened.getComponent().getClassName());

      Prefs prefs = Robolectric.buildActivity(Prefs.class, opened).setup().get();
      ListPreference ringSound = (ListPreference) prefs.findPreference("pref_ring_sound");
      // With nothing stored, the ring sound defaults to one and repeat is unchecked.
      assertEquals("one", ringSound.getValue());
      assertArrayEquals(new String[] { "one", "chime", "four", "twenty", "one-min", "intervals", "continuous" },
            ringSound.getEntryValues());
      assertFalse(((CheckBoxPreference) prefs.findPreference("pref_repeat")).isChecked());
   }

   @Test
   public void eachRingChoiceHasItsOwnSoundAndAnUnknownOneFails() {
      Set<Integer> sounds = new HashSet<>();
      for (String choice : app.getResources().getStringArray(R.array.pref_ring_entryValues))
         sounds.add(MainActivity.getSoundResourceFromPrefChoice(choice));
      assertEquals(7, sounds.size());
      // An unknown choice fails inside getSoundResourceFromPrefChoice with AssertionFailedError.
      assertThrows(AssertionFailedError.class, () -> MainActivity.getSoundResourceFromPrefChoice("two"));
   }

   @Test
   public void ringingSetsTheAlarmVolumeAsSwitchedAndPutsItBack() throws Exception {
      openTimer();
      AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
      int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
      // A known starting volume, so the restore after ringing can be checked.
      audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);

      Device.press(activity, R.id.volume_switch);
      assertTrue(settings.getBoolean("volume_high", false));
      // Built without an intent: the service reads volume_high itself.
      ServiceController<RingService> ring = Robolectric.buildService(RingService.class).create().startCommand(0, 1);
      assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
      ring.destroy();
      // Destroying the service puts back the volume that was set before ringing.
      assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));

      Device.press(activity, R.id.volume_switch);
      ring = Robolectric.buildService(RingService.class).create().startCommand(0, 1);
      // With the switch off, the volume is 40% of the maximum, truncated. For example, a maximum
      // of 7 gives 2.
      assertEquals((int) (max * 0.4f), audio.getStreamVolume(AudioManager.STREAM_ALARM));
      ring.destroy();
   }

   @Test
   public void aLoopingSoundRingsUntilStoppedAndStoresWhereItStopped() throws Exception {
      settings.edit().putString("pref_ring_sound", "continuous").commit();
      ServiceController<RingService> ring = Robolectric.buildService(RingService.class).create().startCommand(0, 1);
      Device.pass(2000);
      // A looping sound is still playing after 2 s, so the service has not stopped itself.
      assertFalse(shadowOf(ring.get()).isStoppedBySelf());
      ring.destroy();
      // The stop position and time go to the MainActivity preferences file, not to the default
      // preferences.
      SharedPreferences stored = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
      assertTrue(stored.contains("playbackPosition"));
      assertTrue(stored.contains("playbackHaltTime"));
   }

   @Test
   public void anotherSoundPlaysOnceAndStopsTheService() throws Exception {
      settings.edit().putString("pref_ring_sound", "four").commit();
      ServiceController<RingService> ring = Robolectric.buildService(RingService.class).create().startCommand(0, 1);
      assertFalse(shadowOf(ring.get()).isStoppedBySelf());
      Device.pass(1500);
      // The sound's registered length runs out within 1.5 s, and the service then stops itself.
      assertTrue(shadowOf(ring.get()).isStoppedBySelf());
   }
}
