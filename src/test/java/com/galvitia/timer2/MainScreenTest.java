/*
 * Checks MainActivity's main screen as a user meets it. It covers the labels and controls present
 * on opening, how typed digits build the time, which keys Start disables, how Stop/Clear first
 * pauses and then clears, and how the screen lock disables every control. Each test builds a fresh
 * activity, clicks through Device so the polling thread and main looper keep up, and reads the
 * display back as text.
 */
package com.galvitia.timer2;

import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, typing, Start, Stop/Clear and the screen lock. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

   /**
    * Each index equals its digit, so DIGITS[3] is button_3, which opensOnTheTimer relies on.
    */
   static final int[] DIGITS = { R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
         R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9 };

   /**
    * Built anew before each test by open.
    */
   private ActivityController<MainActivity> controller;
   private MainActivity activity;

   @Before
   public void open() {
      controller = Robolectric.buildActivity(MainActivity.class).setup();
      activity = controller.get();
   }

   @After
   public void leave() {
      controller.pause();   // stops the app's polling thread
   }

   private String display() {
      return Device.shown(activity.findViewById(R.id.time_display));
   }

   private void assertEnabled(boolean enabled, int... ids) {
      // Checks the ids in order and fails at the first mismatch.
      for (int id : ids) assertEquals(enabled, activity.findViewById(id).isEnabled());
   }

   @Test
   public void opensOnTheTimer() {
      assertEquals("00H:00M:00S", display());
      for (int digit = 0; digit < 10; digit++)
         assertEquals(String.valueOf(digit), Device.shown(activity.findViewById(DIGITS[digit])));
      assertEquals("Start", Device.shown(activity.findViewById(R.id.button_start)));
      assertEquals("Stop/Clear", Device.shown(activity.findViewById(R.id.button_stop_clear)));
      assertTrue(activity.findViewById(R.id.volume_switch) instanceof CompoundButton);
      assertTrue(activity.findViewById(R.id.screen_lock) instanceof CompoundButton);
      assertNotNull(activity.getActionBar());
      RoboMenu menu = new RoboMenu(activity);
      // Called directly on a RoboMenu, so the menu is inflated without being shown.
      activity.onCreateOptionsMenu(menu);
      assertEquals("Settings", menu.findItem(R.id.ring_settings).getTitle());
   }

   @Test
   public void digitsShiftInFromTheRightOnlyWhileCleared() throws Exception {
      // Digits enter at the right as seconds: 1, 3, 0 gives 000130, shown as 00H:01M:30S.
      Device.press(activity, R.id.button_1, R.id.button_3, R.id.button_0);
      assertEquals("00H:01M:30S", display());
      // Only about 200 ms pass after Start, so the count still shows 01M:30S, and the 5 typed
      // while counting changed nothing.
      Device.press(activity, R.id.button_start, R.id.button_5);
      assertEquals("00H:01M:30S", display());
      // A paused count is not cleared, so the 5 is still ignored.
      Device.press(activity, R.id.button_stop_clear, R.id.button_5);
      assertEquals("00H:01M:30S", display());
   }

   @Test
   public void aSeventhDigitPushesOutTheTensOfHours() throws Exception {
      // Of the seven digits, only the last six are kept: 234567. They are shown as typed, so 67
      // seconds is not carried into minutes.
      Device.press(activity, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5,
            R.id.button_6, R.id.button_7);
      assertEquals("23H:45M:67S", display());
   }

   @Test
   public void startCountsDownWithTheKeysDisabled() throws Exception {
      // Start with a zero time does nothing, and the keys stay enabled.
      Device.press(activity, R.id.button_start);
      assertEnabled(true, R.id.button_start);
      assertEnabled(true, DIGITS);

      // 3000 − 100 − 1000 leaves about 1900 ms, shown as 02S.
      Device.press(activity, R.id.button_3, R.id.button_start);
      assertEnabled(false, R.id.button_start);
      assertEnabled(false, DIGITS);
      Device.pass(1000);
      assertEquals("00H:00M:02S", display());
   }

   @Test
   public void stopPausesThenClears() throws Exception {
      Device.press(activity, R.id.button_5, R.id.button_start);
      Device.pass(1000);
      // The first Stop/Clear pauses. It re-enables Start and asks RingService to stop.
      Device.press(activity, R.id.button_stop_clear);
      assertEnabled(true, R.id.button_start);
      assertEquals(RingService.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
      // While paused, the time stays at about 3.9 s, shown as 04S.
      Device.pass(1000);
      assertEquals("00H:00M:04S", display());

      // Start resumes from the paused time: 3.9 − 0.1 − 1.0 leaves about 2.8 s, shown as 03S.
      Device.press(activity, R.id.button_start);
      Device.pass(1000);
      assertEquals("00H:00M:03S", display());

      // A second Stop/Clear on a paused count clears it to zero.
      Device.press(activity, R.id.button_stop_clear, R.id.button_stop_clear);
      assertEquals("00H:00M:00S", display());
      assertEnabled(true, R.id.button_start);
      assertEnabled(true, DIGITS);
   }

   @Test
   public void screenLockDisablesTheControlsUntilTurnedOff() throws Exception {
      // The lock turns off every other control, but screen_lock itself stays usable, since the
      // second press unlocks.
      Device.press(activity, R.id.screen_lock);
      assertEnabled(false, DIGITS);
      assertEnabled(false, R.id.volume_switch, R.id.button_start, R.id.button_stop_clear);

      Device.press(activity, R.id.screen_lock);
      assertEnabled(true, DIGITS);
      assertEnabled(true, R.id.volume_switch, R.id.button_start, R.id.button_stop_clear);
   }
}
