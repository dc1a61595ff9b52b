/*
 * Keeps the interval being shown and typed as separate hour, minute and second fields, and tells a
 * registered listener after every change. setInterval replaces the whole interval and marks it as
 * not typed by the user. shiftInDigit pushes a new digit in from the right and marks the interval
 * as typed. getState and restoreState carry only that flag in a Bundle.
 */
package com.galvitia.timer2;

import android.os.Bundle;

import static junit.framework.Assert.assertTrue;

public class IntervalManager{
	private int hours;
	private int minutes;
	private int seconds;
	private OnIntervalChangeListener listener;
	private boolean timeIsUserSpecified = false;

	public IntervalManager(HMSinterval interval){
		this.setInterval(interval);
		listener = null;
	}
	
	public void setOnIntervalChangeListener(OnIntervalChangeListener listener){
		this.listener = listener;
	}
	
	public HMSinterval getInterval(){
		return new HMSinterval(hours, minutes, seconds);
	}

	public void setInterval(HMSinterval interval){		
		hours = interval.getHoursSection();
		minutes = interval.getMinutesSection();
		seconds = interval.getSecondsSection();
		
		if(listener != null){
			listener.onIntervalChange(getInterval());
		}
		
		// The flag is cleared after the listener runs, so during the callback isTimeUserSpecified
		// still returns the old value.
		timeIsUserSpecified = false;
	}
	
	public void shiftInDigit(int digit){
		assertTrue(digit >= 0 && digit < 10);
		
		shiftDigitsLeft();
		seconds += digit;
		
		if(listener != null){
			listener.onIntervalChange(getInterval());
		}
		
		// Marks the interval as typed, which is how ActivityIntervalTimer decides whether to
		// record it as the repeat length.
		timeIsUserSpecified = true;
		
		assertTrue(!(hours >= 100 || minutes >= 100 || seconds >= 100));
	}
	
	private void shiftDigitsLeft(){
		// Shifts the six digits HHMMSS one place left and puts a zero on the right, so 01:23:45
		// becomes 12:34:50 and shiftInDigit then adds the digit to give 12:34:56; the hours' tens
		// digit is dropped.
		int[] digits = new int[]{0, seconds%10, seconds/10, minutes%10, minutes/10, hours%10};
		
		seconds = digits[0] + 10 * digits[1];
		minutes = digits[2] + 10 * digits[3];
		hours = digits[4] + 10 * digits[5];
		
		if(hours > 99){
			hours = 99;
		}
	}
	
	public boolean isTimeUserSpecified(){
		return timeIsUserSpecified;
	}
	
	public interface OnIntervalChangeListener{
		void onIntervalChange(HMSinterval interval);
	}

	public Bundle getState(){
		Bundle b = new Bundle();
		b.putBoolean("com.galvitia.timer2.IntervalManager.timeIsUserSpecified", timeIsUserSpecified);
		return b;
	}
	
	public void restoreState(Bundle b){
		timeIsUserSpecified = b.getBoolean("com.galvitia.timer2.IntervalManager.timeIsUserSpecified");
	}
}
