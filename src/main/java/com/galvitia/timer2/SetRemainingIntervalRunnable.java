/*
 * Runnable that, when run, passes the interval given at construction to the IntervalManager's
 * setInterval.
 */
package com.galvitia.timer2;

public class SetRemainingIntervalRunnable implements Runnable {
	IntervalManager intervalManager;
	HMSinterval interval;
	
	public SetRemainingIntervalRunnable(IntervalManager intervalManager, HMSinterval interval) {
		this.intervalManager = intervalManager;
		this.interval = interval;
	}
	
	public void run () {
		intervalManager.setInterval(interval);
	}
}
