/*
 * Checks what MainActivity does across pause, resume and rebuilding. It covers the exact finish
 * alarm scheduled when the activity is left while counting, how a paused or finished countdown is
 * restored, and what the alarm does when it fires while the activity is away. Each test builds its
 * activity through openTimer, and leave pauses whichever controller is current. The last test
 * calls IntervalTimer.Countdown directly on saved preferences, to show how the remaining time is
 * derived from the saved elapsed and wall-clock starts.
 */
package com.galvitia.timer2;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving and coming back, and the alarm while away. */
@RunWith(RobolectricTestRunner.class)
public class AwayTest {

   private Application app;
   private SharedPreferences settings;
   /**
    * Robolectric's record of AlarmManager, read to see which alarm the app scheduled or cancelled.
    */
   private ShadowAlarmManager alarms;
   /**
    * Replaced on every openTimer, so after rebuild it drives the new activity, and leave pauses
    * only that one.
    */
   private ActivityController<MainActivity> controller;
   private MainActivity activity;

   @Before
   public void setUp() throws Exception {
      app = RuntimeEnvironment.getApplication();
      settings = PreferenceManager.getDefaultSharedPreferences(app);
      alarms = shadowOf(app.getSystemService(AlarmManager.class));
      Device.knowSounds(app);
   }

   private void openTimer() {
      controller = Robolectric.buildActivity(MainActivity.class).setup();
      activity = controller.get();
   }

   /** Android destroys the activity and builds it anew, as on turning the screen. */
   private void rebuild() {
      // The old activity goes through pause, stop and destroy, which saves its state and ends its
      // polling before the new one is built and reads that state.
      controller.pause().stop().destroy();
      openTimer();
   }

   @After
   public void leave() {
      if (controller != null) controller.pause();   // stops the app's polling thread
   }

   private RemainingTimeDisplay display() {
      return activity.findViewById(R.id.time_display);
   }

   @Test
   public void pauseWhileCountingSetsTheFinishAlarmAndResumeCarriesOn() throws Exception {
      openTimer();
      Device.press(activity, R.id.button_5);
      // Read before Start is clicked, so the 5 s countdown should finish exactly 5000 ms after
      // this elapsed time.
      long started = SystemClock.elapsedRealtime();
      Device.press(activity, R.id.button_start);
      controller.pause();
      ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
      assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
      assertEquals(started + 5000, alarm.getTriggerAtMs());
      // A zero window makes this an exact alarm, not one the system may batch.
      assertEquals(0, alarm.getWindowLengthMs());

      Device.pass(1000);
      // Resuming must cancel the finish alarm. Counting also went on while paused: 5000 − 100 −
      // 1000 − 1000 leaves about 2900 ms, shown as 03S.
      controller.resume();
      assertNull(alarms.peekNextScheduledAlarm());
      assertFalse(activity.findViewById(R.id.button_start).isEnabled());
      Device.pass(1000);
      assertEquals("00H:00M:03S", Device.shown(display()));
   }

   @Test
   public void aPausedCountdownComesBackShowingItsTime() throws Exception {
      openTimer();
      Device.press(activity, R.id.button_5, R.id.button_start);
      Device.pass(1000);
      // A single Stop/Clear pauses the count with about 3.9 s left, and the rebuilt activity shows
      // 04S. That value is unchanged after a further second, and Start is enabled to resume.
      Device.press(activity, R.id.button_stop_clear);
      rebuild();
      Device.pass(1000);
      assertEquals("00H:00M:04S", Device.shown(display()));
      assertTrue(activity.findViewById(R.id.button_start).isEnabled());
   }

   @Test
   public void aOneShotThatRanOutWhileAwayComesBackClearedAndFlashing() throws Exception {
      openTimer();
      Device.press(activity, R.id.button_2, R.id.button_start);
      controller.pause();
      // Moves the main clock 5 s past the 2 s countdown while polling is stopped, so the countdown
      // has already expired when the activity resumes.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      controller.resume();
      Device.pass(100);
      assertEquals("00H:00M:00S", Device.shown(display()));
      assertTrue(display().isFlashing());
      // Typing works straight away because the finished one-shot came back cleared; the 3 shifts
      // in as 03S.
      Device.press(activity, R.id.button_3);
      assertEquals("00H:00M:03S", Device.shown(display()));
   }

   @Test
   public void aFlashingDisplayFlashesAgainWhenRebuilt() throws Exception {
      openTimer();
      Device.press(activity, R.id.button_1, R.id.button_start);
      // 1.5 s is past the 1 s countdown, so it has finished and is flashing before the first
      // rebuild.
      Device.pass(1500);
      rebuild();   // the finished one-shot is cleared and flashes again by onResume's own rule
      rebuild();   // now only the display's saved "flashing" brings it back
      assertTrue(display().isFlashing());
   }

   @Test
   public void theAlarmWhileAwaySetsTheNextWithRepeatAndRingsUnderAWakeLock() throws Exception {
      // Repeat is stored before the activity is built.
      settings.edit().putBoolean("pref_repeat", true).commit();
      openTimer();
      Device.press(activity, R.id.button_2, R.id.button_start);
      controller.pause();
      ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
      // 1900 ms plus the 100 ms after Start puts the clock exactly at the 2 s trigger when the
      // alarm is sent here.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
      alarm.operation.send();
      // Runs the broadcast that send() queued on the main thread.
      shadowOf(Looper.getMainLooper()).idle();

      // With repeat on, the receiver schedules the next finish a full 2 s interval from now.
      assertEquals(SystemClock.elapsedRealtime() + 2000, alarms.getNextScheduledAlarm().getTriggerAtMs());
      assertTrue(TimeoutReceiver.wakeLock.isHeld());
      // The wake lock stays held until RingService has run. Starting and destroying the service
      // recorded by the receiver releases it.
      Robolectric.buildService(RingService.class, shadowOf(app).getNextStartedService())
            .create().startCommand(0, 1).destroy();
      assertFalse(TimeoutReceiver.wakeLock.isHeld());
      // Resumed so that leave's pause acts on a running activity.
      controller.resume();
   }

   @Test
   public void aRestoredCountdownGoesByTheWallClockAndAnExpiredOneRollsForwardOrFinishes() {
      // Moves the clocks 5 minutes on, so that subtracting 150 s still gives positive saved times.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
      // In the app, Robolectric's wall clock reads its uptime.
      settings.edit()
            .putLong("savedStateAsElapsed", SystemClock.elapsedRealtime() - 150000)
            .putLong("savedStateAsAbsolute", SystemClock.uptimeMillis() - 150000)
            .putLong("countdownInterval", 60000).commit();
      // The start was saved 150 s ago with a 60 s interval. With the flag true, the expired
      // countdown rolls forward: 150 mod 60 = 30 s into the third interval, leaving 30000 ms.
      assertEquals(30000, new IntervalTimer.Countdown(settings, true).getRemainingTime());
      // With false, the same save is left expired: 60000 − 150000 = −90000.
      assertEquals(-90000, new IntervalTimer.Countdown(settings, false).getRemainingTime());
      assertTrue(new IntervalTimer(settings, false, ms -> { }, 100).isFinished());

      // After a reboot the elapsed clock starts again below the saved start.
      settings.edit().putLong("savedStateAsElapsed", SystemClock.elapsedRealtime() + 3600000)
            .putLong("savedStateAsAbsolute", SystemClock.uptimeMillis() - 10000).commit();
      // The saved elapsed start now lies ahead of the elapsed clock, so the wall-clock save from
      // 10 s ago is used: 60 − 10 = 50 s remain.
      assertEquals(50000, new IntervalTimer.Countdown(settings, false).getRemainingTime());
   }
}
