package com.galvitia.timer2;

/**
 * poll() runs on a Timer thread through Poll, not on the UI thread.
 */
public interface Poller {
   
   //poll the time, decrement the time, sound the alarm if zero
   public void poll();
   
   
}
