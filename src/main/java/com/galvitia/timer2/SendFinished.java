/*
 * Runnable that tells its listener a timer finished, passing the howLongAgo value fixed at
 * construction.
 */
package com.galvitia.timer2;

public class SendFinished implements Runnable {

	private OnTimerFinishedListener listener;
	private long howLongAgo;
	
	public SendFinished(OnTimerFinishedListener listener, long howLongAgo) {
		this.listener=listener;
		this.howLongAgo=howLongAgo;
	}

	@Override
	public void run() {
		listener.onTimerFinished(howLongAgo);
	}
}
