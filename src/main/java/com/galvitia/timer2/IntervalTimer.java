/*
 * Runs one countdown at a time and tracks whether it is counting, paused, finished or cleared,
 * saving that state in SharedPreferences. While a countdown runs, a java.util.Timer runs a Poll
 * task for this object every pollInterval milliseconds. When poll finds no time left, it posts a
 * SendFinished to the Handler and stops polling. A Countdown keeps its start time on two clocks
 * together with its length, and an empty Countdown means nothing is running. pause keeps only the
 * remaining milliseconds, and resume starts a new Countdown from them.
 */
package com.galvitia.timer2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.Timer;

import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertNotNull;
import static junit.framework.Assert.assertTrue;

public class IntervalTimer implements Poller{
	private final String TAG = "IntervalTimer";
	private Timer timer = null;
	private final int pollInterval;
	protected Countdown countdown;
	protected final Object memberAccessMutex = new Object();
	/**
	 * Remaining milliseconds while paused; -1 means not paused, and isPaused relies on that.
	 */
	protected long pausedRemainingTime = -1L;
	protected final OnTimerFinishedListener onFinishListener;
	protected boolean finished = false;
	/**
	 * Created in the constructor, so posted runnables run on the Looper of the thread that built
	 * the timer.
	 */
	protected Handler handler;
	protected boolean discarded = false;

	public static class Countdown {
		/**
		 * A start time of -1 marks an empty Countdown, which isCounting reports as not counting.
		 */
		protected long startTimeAsElapsed = -1L;
		protected long startTimeAsAbsolute = -1L;
		protected long countdownInterval = -1L;
		/**
		 * Lowest remaining time read so far from the wall clock, used to detect that clock going
		 * backward.
		 */
		protected long previousRemainingMillis = Long.MAX_VALUE;
		protected final Object memberAccessMutex = new Object();
		
		public Countdown(){}
		
		public Countdown(long interval){
			this.startTimeAsElapsed = SystemClock.elapsedRealtime();
			this.startTimeAsAbsolute = System.currentTimeMillis();
			this.countdownInterval = interval;
		}
		
		public Countdown(SharedPreferences pref, boolean repeat) {
			startTimeAsElapsed = pref.getLong("savedStateAsElapsed", -1L);
			startTimeAsAbsolute = pref.getLong("savedStateAsAbsolute", -1L);
			countdownInterval = pref.getLong("countdownInterval", -1L);

			// Moves an expired repeating countdown forward by whole intervals until some time
			// remains; a length of 60000 saved 150000 ms ago moves twice, leaving about 30000.
			if(repeat){
				while(isCounting() && this.getRemainingTime() <= 0){
					startTimeAsElapsed += this.getInterval();
					startTimeAsAbsolute += this.getInterval();
				}
			}
		}
		
		public void checkInvariant(){
			synchronized(memberAccessMutex){
				if(startTimeAsElapsed >= 0L){
					assertTrue(startTimeAsAbsolute > 0);
					assertTrue(countdownInterval > 0); 
				}
			}
		}
		
		public boolean isCounting(){
			synchronized(memberAccessMutex){ return startTimeAsElapsed >= 0L; }
		}
		
		public long getInterval(){
			assertTrue(isCounting());
			return countdownInterval;
		}
		
		public long getRemainingTime(){
			assertTrue(isCounting());
			return remainingTime();
		}
		
		private long remainingTime(){
			assertTrue("getRemainingMillis() called when not counting.", isCounting());

			long remainingMillis;
			long elapsedMillis;
			long previousRemainingMillisCopy;

			synchronized(memberAccessMutex){
				elapsedMillis = System.currentTimeMillis() - startTimeAsAbsolute;
				remainingMillis = countdownInterval - elapsedMillis;
				previousRemainingMillisCopy = previousRemainingMillis; 
			}

			// The wall clock is used first, but a reading above the length or above the previous
			// reading means it went back; with length 60000, setting the clock back 10 s after 5 s
			// gives 65000 and switches to the time since boot.
			if(remainingMillis > countdownInterval || remainingMillis > previousRemainingMillisCopy){
				synchronized(memberAccessMutex){
					elapsedMillis = SystemClock.elapsedRealtime() - startTimeAsElapsed;
					remainingMillis = countdownInterval - elapsedMillis;
				}
			} else{
				synchronized(memberAccessMutex){
					// Updated only on the wall-clock path, so later checks compare wall-clock
					// readings with each other.
					previousRemainingMillis = remainingMillis;
				}
			}

			return remainingMillis;
		}

		public void saveState(SharedPreferences pref) {
			SharedPreferences.Editor e = pref.edit();
			e.putLong("savedStateAsElapsed", startTimeAsElapsed);
			e.putLong("savedStateAsAbsolute", startTimeAsAbsolute);
			e.putLong("countdownInterval", countdownInterval);
			e.commit();
		}
	}

	public IntervalTimer(SharedPreferences pref, boolean repeat, OnTimerFinishedListener onTimerFinishedListener, int pollInterval){
		super();

		assertNotNull(onTimerFinishedListener);
		assertTrue(pollInterval > 0);

		this.handler = new Handler();
		this.pollInterval = pollInterval;
		this.onFinishListener = onTimerFinishedListener;

		loadFromPref(pref, repeat);
	}
	
	// Constructor for ActivityIntervalTimer.
	public IntervalTimer(OnTimerFinishedListener onTimerFinishedListener, int pollInterval){
		super();

		assertTrue("IntervalTimer given a null listener.", onTimerFinishedListener != null);
		assertTrue(pollInterval > 0);

		this.handler = new Handler();
		this.pollInterval = pollInterval;
		this.onFinishListener = onTimerFinishedListener;

		// Starts with an empty Countdown, so a new timer is in the cleared state.
		countdown = new Countdown();
	}

	public void checkInvariant(){
		assertNotNull("onFinishListener is null.", onFinishListener);
		// Being counting and having a polling Timer must go together.
		assertTrue(countdown.isCounting() && timer != null || !countdown.isCounting() && timer == null);
	}

	public Countdown getCountdown(){
		assertFalse(discarded);
		return countdown; 
	}

	public boolean isCounting(){
		assertFalse(discarded);
		return countdown.isCounting();
	}

	public boolean isPaused(){
		assertFalse(discarded);
		// A pausedRemainingTime of 0 still counts as paused, since only -1 marks the unpaused
		// state.
		return !isCounting() && pausedRemainingTime > -1;
	}

	public boolean isFinished(){
		assertFalse(discarded);
		return finished;
	}

	public boolean isCleared(){
		assertFalse(discarded);
		return !isCounting() && !isPaused() && !isFinished();
	}

	public void saveState(SharedPreferences pref){
		assertFalse(discarded);
		Log.d(TAG, "Saving state of timer.");
		countdown.saveState(pref);

		SharedPreferences.Editor e = pref.edit();
		e.putLong("pausedRemainingTime", pausedRemainingTime);
		e.putBoolean("finished", finished);
		e.commit();
	}

	public void loadFromPref(SharedPreferences pref, boolean repeat){
		assertFalse(discarded);

		Log.d(TAG, "Loading state of timer.");

		// Missing keys give the cleared state: not paused, not finished, empty countdown.
		pausedRemainingTime = pref.getLong("pausedRemainingTime", -1L);
		finished = pref.getBoolean("finished", false);
		countdown = new Countdown(pref, repeat);

		// Polls once before starting the Timer, so a countdown that ran out while saved finishes
		// at once; a subclass's poll runs here too.
		poll();
		if(countdown.isCounting()){
			createPollingTimer();
		}
	}

	public void doCountdown(Countdown newCountdown){
		assertFalse(discarded);
		assertNotNull(newCountdown);
		assertTrue(newCountdown.isCounting());

		this.countdown = newCountdown;
		this.pausedRemainingTime = -1;
		this.createPollingTimer();
	}

	public synchronized void clear(){
		assertFalse(discarded);
		Log.d(TAG, "clear()");
		countdown = new Countdown();
		stopPolling();
		pausedRemainingTime = -1L;
		finished = false;
	}

	public synchronized void pause(){
		assertFalse(discarded);
		assertTrue(isCounting());
		// Reads the remaining time before the countdown is emptied, so resume can continue from
		// it.
		pausedRemainingTime = countdown.getRemainingTime();
		countdown = new Countdown();
		stopPolling();
	}

	public void resume(){
		assertFalse(discarded);
		assertTrue(isPaused());
		// The resumed Countdown takes the remaining time as its whole length with a fresh start
		// time, so getInterval then returns that shorter length.
		countdown = new Countdown(pausedRemainingTime);
		pausedRemainingTime = -1;
		createPollingTimer();
	}

	private void createPollingTimer(){
		assertFalse(discarded);
		// Cancels any earlier Timer, so at most one Timer polls this object.
		stopPolling();

		this.timer = new Timer();
		// The first poll runs at once, then one every pollInterval ms on the Timer's own thread.
		this.timer.schedule(new Poll(this), 0, pollInterval);
	}

	protected void stopPolling(){
		if(timer != null){
			timer.cancel();
			// cancel stops future runs, and purge removes the cancelled tasks from the Timer's
			// queue.
			timer.purge();
			timer = null;
		}
	}

	public void discard(){
		stopPolling();
		// Most public methods assert on this flag, while poll simply returns.
		discarded = true;
	}

	public synchronized void poll(){
		if(discarded || !isCounting()){
			return;
		}

		long remainingMillis = countdown.getRemainingTime();
		if(remainingMillis <= 0){
			// The base class always reports an overshoot of 0 and never repeats.
			handler.post(new SendFinished(onFinishListener, 0L));
			pausedRemainingTime = -1;
			countdown = new Countdown();
			stopPolling();
			finished = true;
		}
	}
}
