/*
 * Runs a countdown whose length the user types in digit by digit on buttons and sees through a
 * RemainingTimeDisplay. Digits go into an IntervalManager only while the timer is cleared.
 * startCountdown turns the displayed total into a Countdown, and poll then posts display updates
 * and the finish notice to the Handler. With repeat on, an expired countdown restarts with the
 * last typed length, or with the running length if none was typed. An OnTimeEditableListener is
 * told when typing becomes allowed or blocked. saveState and loadFromPref add the displayed
 * seconds and the last typed length to the base class's saved state.
 */
package com.galvitia.timer2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertTrue;

public class ActivityIntervalTimer extends IntervalTimer implements View.OnClickListener{
	private final String TAG = "ActivityIntervalTimer";
	/**
	 * Milliseconds between polls, so the display refreshes about ten times a second.
	 */
	private static final int POLL_INTERVAL = 100;
	/**
	 * Length in milliseconds of the latest countdown started from typed digits, or -1 if there has
	 * been none.
	 */
	private long lastUserSpecifiedInterval;
	private boolean repeat = false;
	IntervalManager intervalManager; // could be private
	private final RemainingTimeDisplay timeDisplay;
	private OnTimeEditableListener onTimeEditableListener = null;

	public interface OnTimeEditableListener{
		void onTimeEditable(boolean editable);
	}
	
	public ActivityIntervalTimer(RemainingTimeDisplay timeDisplay, OnTimerFinishedListener onFinishListener) {
		super(onFinishListener, POLL_INTERVAL);

		if(timeDisplay == null){ throw new NullPointerException(); }
		this.timeDisplay = timeDisplay;
		
		lastUserSpecifiedInterval = -1;
		handler = new Handler();

		// Initialize TimeDisplay
		intervalManager = new IntervalManager(new HMSinterval(0));
		// The listener is attached after construction, so the initial zero interval is not sent to
		// the display.
		intervalManager.setOnIntervalChangeListener(timeDisplay);
	}

	public void setOnTimeEditableListener(OnTimeEditableListener l){
		assertFalse(discarded);
		onTimeEditableListener = l;
	}

	public boolean startCountdown(){
		assertFalse(discarded);

		// Returns false without starting when a countdown is already running or the display reads
		// zero.
		if (isCounting() || isZero()){
			return false;
		}
		
		doCountdown(new Countdown(millisOnDisplay()));
		return true;
	}
	
	public boolean isZero(){
		assertFalse(discarded);
		return intervalManager.getInterval().getTotalSeconds() == 0L;
	}

	/**
	 * Runs on the polling Timer's thread, so display changes are posted to the handler; it is
	 * synchronized with clear and pause on this object.
	 */
	public synchronized void poll(){
		if(discarded || !isCounting()){
			return;
		}

		long remainingMillis = countdown.getRemainingTime();
		// An overshoot under 300 ms still counts as a fresh finish: remaining -120 sends 120, but
		// at remaining -5000, as after a restore, the notice and editable callback are skipped.
		long lingerTime = 300;
		if(remainingMillis <= 0){
			if(remainingMillis > -lingerTime){
				handler.post(new SendFinished(onFinishListener, Math.abs(remainingMillis)));
				notifyOnTimeEditableListener(true);
			}

			if(repeat){
				// For example, typing 00:01:30 before the first start stores 90000 here, so every
				// repeat lasts 90 s.
				long nextCountdownInterval = lastUserSpecifiedInterval;
				if(nextCountdownInterval == -1){
					nextCountdownInterval = countdown.getInterval();
				}

				doCountdown(new Countdown(nextCountdownInterval));
			} else{
				handler.post(new SetRemainingIntervalRunnable(intervalManager, new HMSinterval(0)));
				pausedRemainingTime = -1L;
				// An empty Countdown makes isCounting false, which together with finished puts the
				// timer in the finished state, where typed digits are ignored.
				countdown = new Countdown();
				stopPolling();
				finished = true;
			}
		} else{
			// Rounds up so the display shows 1 until the very end; 1500 ms shows 2 and 1 ms shows
			// 1.
			handler.post(new SetRemainingIntervalRunnable(intervalManager, new HMSinterval((long)Math.ceil(((double)remainingMillis) / 1000))));
		}
	}

	// Handle clicks on the digit buttons
	public void onClick(View v) { 
		Button b = (Button)v;

		Integer pushedDigit;
		try{
			// Button text that is not a whole number is ignored.
			pushedDigit = Integer.valueOf((String) b.getText());
		} catch(NumberFormatException ex){
			return;
		}

		// Rejects values outside 0..9, such as 12, which shiftInDigit would assert against.
		if(pushedDigit < 0 || pushedDigit >= 10){
			return;
		}

		// Digits are accepted only when the timer is not counting, paused or finished; clear
		// returns it to that state.
		if(isCleared()){
			Log.d(TAG, "Shifting in digit.");
			intervalManager.shiftInDigit(pushedDigit);
		} else{
			Log.d(TAG, "Not shifting in digit.");
		}
	}
	
	@Override
	public void doCountdown(Countdown newCountdown){
		Log.d(TAG, "doCountdown(); repeat=" + repeat);
		super.doCountdown(newCountdown);
		notifyOnTimeEditableListener(false);
	}

	private void notifyOnTimeEditableListener(boolean isEditable){
		if(onTimeEditableListener != null){ onTimeEditableListener.onTimeEditable(isEditable); }		
	}

	public void clear(){
		super.clear();
		notifyOnTimeEditableListener(true);
		handler.post(new SetRemainingIntervalRunnable(intervalManager, new HMSinterval(0,0,0)));
	}

	public void setRepeat(boolean repeat){
		assertFalse(discarded);
		Log.d(TAG, "Setting repeat to " + repeat);
		this.repeat = repeat;
	}

	public boolean isRepeating(){
		assertFalse(discarded);
		return repeat;
	}

	public long getLastUserSpecifiedInterval(){
		assertFalse(discarded);
		return lastUserSpecifiedInterval;
	}
	
	/**
	 * Turns the displayed H:M:S into milliseconds, e.g. 00:02:05 gives 125000, and records it as
	 * the repeat length only when the digits were typed.
	 */
	private long millisOnDisplay(){
		synchronized(memberAccessMutex){
			HMSinterval intervalOnDisplay = intervalManager.getInterval();
			long millisOnDisplay = intervalOnDisplay.getTotalSeconds() * 1000L;

			if (intervalManager.isTimeUserSpecified()){
				lastUserSpecifiedInterval = millisOnDisplay;
			}

			return millisOnDisplay;
		}
	}
	
	public void saveState(SharedPreferences pref){
		super.saveState(pref);
		SharedPreferences.Editor e = pref.edit();
		// Stored as total seconds, which loadFromPref passes back to the seconds-based HMSinterval
		// constructor.
		e.putLong("interval", intervalManager.getInterval().getTotalSeconds());
		e.putLong("lastUserSpecifiedInterval", lastUserSpecifiedInterval);
		e.commit();
	}
	
	public void loadFromPref(SharedPreferences pref){
		// The base load builds the Countdown with the current repeat flag, so repeat must be set
		// first for expired repeating cycles to be skipped; it also runs this class's poll.
		super.loadFromPref(pref, isRepeating());
		
		lastUserSpecifiedInterval = pref.getLong("lastUserSpecifiedInterval", -1L);
		if(isCounting()){
			Log.d(TAG, "Timer is counting and thus polling.");
		} else if(isPaused()){
			Log.d(TAG, "loadFromPref(): Countdown was paused.");
			Log.d(TAG, "pausedRemainingTime " + pausedRemainingTime);
			// Paused time is rounded up to whole seconds, e.g. 2300 ms shows 00:00:03.
			long pausedTimeCeiling = (int)Math.ceil((float)pausedRemainingTime/1000.0);
			intervalManager.setInterval(new HMSinterval(pausedTimeCeiling));
		} else{
			if(isFinished()){
				Log.d(TAG, "loadFromPref(): Countdown was finished.");
				intervalManager.setInterval(new HMSinterval(0,0,0));
			}

			long intervalInMilliSeconds = pref.getLong("interval", 0L);
			intervalManager.setInterval(new HMSinterval(intervalInMilliSeconds));
		}
	}	
	
	public long getFinishTime(){
		assertFalse(discarded);
		assertTrue(isCounting());
		
		// Adds the remaining time to the time since boot, giving the finish instant on the
		// elapsedRealtime clock.
		return countdown.getRemainingTime() + SystemClock.elapsedRealtime();
	}
	
	public long getRepeatInterval(){
		assertFalse(discarded);
		assertTrue(isRepeating());
		
		return countdown.getInterval();
	}
}
