/*
 * Holds an enable flag and, when run, passes it to MainActivity.setNumeralButtonsEnabled;
 * MainActivity.onTimeEditable posts one through its Handler.
 */
package com.galvitia.timer2;

public class NumeralButtonEnabler implements Runnable {
   
   MainActivity activity;
   boolean buttonState;
   
   NumeralButtonEnabler( MainActivity activity, boolean buttonState ) {
      this.activity = activity;
      this.buttonState = buttonState;
   }
   
   @Override
   public void run() {
      activity.setNumeralButtonsEnabled( buttonState );
   }

}
