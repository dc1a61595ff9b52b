package com.galvitia.timer2;

public interface OnTimerFinishedListener {
   
   /**
    * Called when a countdown reaches zero, with how many milliseconds ago that was.
    */
   public void onTimerFinished( long howLongAgoInMs );

}
