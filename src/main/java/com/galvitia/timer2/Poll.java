/*
 * Timer task that calls its Poller's poll() each time the schedule runs it.
 */
package com.galvitia.timer2;

import java.util.TimerTask;

public class Poll extends TimerTask {
   private Poller poller;
   
   public Poll( Poller poller ) {
      this.poller = poller;
   }
   
   @Override
   public void run() {
      poller.poll();
   }

}
