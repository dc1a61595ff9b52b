package com.galvitia.timer2;

public interface OnTimerFinishedListener {
   
   /**
    * Called when a countdown reaches zero, with its length in milliseconds.
    */
   public void onTimerFinished( long howLongItRanForInMs );

}
