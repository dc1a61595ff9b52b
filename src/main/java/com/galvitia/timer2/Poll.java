package com.galvitia.timer2;

import java.util.TimerTask;

/**
 * A TimerTask that calls poll() on every run, on the Timer's thread, not the UI thread.
 */
public class Poll extends TimerTask {
   private Poller decrementable;
   
   public Poll( Poller decrementable ) {
      this.decrementable = decrementable;
   }
   
   @Override
   public void run() {
      decrementable.poll();
   }

}
