/*
 * Timer task that, when it fires, calls the listener's onTimerFinished with the howLongAgo value
 * given at construction, just as SendFinished does as a Runnable.
 */
package com.galvitia.timer2;

import java.util.TimerTask;

public class TimerFinishedTask extends TimerTask {

	OnTimerFinishedListener listener;
	private long howLongAgo;
	
    public TimerFinishedTask(OnTimerFinishedListener listener, long howLongAgo) {
    	this.listener=listener;
		this.howLongAgo=howLongAgo;
    }

    public void run() {
        
		listener.onTimerFinished(howLongAgo);

    }
}
