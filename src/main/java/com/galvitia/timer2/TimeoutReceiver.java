/*
 * Handles the broadcast sent when a countdown ends. When repeat is on in the settings, it first
 * schedules the same broadcast again one countdownInterval later. It then takes a partial wake
 * lock and starts RingService to play the sound. RingService releases the lock in its onDestroy,
 * which is why the lock sits in a static field.
 */
package com.galvitia.timer2;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import junit.framework.Assert;

public class TimeoutReceiver extends BroadcastReceiver {

	private static final String TAG = "TimeoutReceiver";

	public final static String COUNTDOWN_FINISHED = 
			"com.galvitia.timer2.action.COUNTDOWN_FINISHED";
	
	// Static so it outlives onReceive(); RingService releases it.
	public static PowerManager.WakeLock wakeLock = null;
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d(TAG, "TimeoutReceiver() received intent...");

		// Any other action does nothing.
		if (intent.getAction().equals(COUNTDOWN_FINISHED)) 
		{
			Log.d(TAG, "COUNTDOWN_FINISHED action received!");
			AlarmManager alarmManager = (AlarmManager) 
					context.getSystemService(Context.ALARM_SERVICE);

			SharedPreferences pref = 
					PreferenceManager.getDefaultSharedPreferences(context);
			boolean repeating = pref.getBoolean("pref_repeat", false);
			
			if (repeating) 
			{
				// Schedule next alarm.
				long currentTime = SystemClock.elapsedRealtime();
				// Measured from now on the elapsed-real-time clock, which ELAPSED_REALTIME_WAKEUP
				// also uses; with no saved interval, the next alarm is due at once.
				long finishTime = currentTime + pref.getLong("countdownInterval", 0L);
				Intent alarmIntent = new Intent(COUNTDOWN_FINISHED);
				Assert.assertNotNull(intent);
				// Request code -1 with no flags, so each scheduling builds the pending intent the
				// same way.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, -1, alarmIntent, 0);
				Log.d(TAG, "Setting alarm to sound on end of countdown.");
				// From KitKat on, set may be delayed and batched, so setExact keeps the repeat on
				// time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Log.d(TAG,
							String.format("SETTING ONE-TIME EXACT ALARM; current elapsed-real-time:  %d, alarm time: %d", 
									SystemClock.elapsedRealtime(), finishTime));
					alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, finishTime, pendingIntent);
				} else {
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, finishTime, pendingIntent);
				}
				
			} 

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Each broadcast replaces the static lock with a new one.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TimeoutReceiver");
			wakeLock.acquire();
			
			Intent newIntent = new Intent(context, RingService.class);
            context.startService(newIntent);
		}
	}

}
