/*
 * Holds a duration as hours, minutes and seconds, each from 0 to 99. It can be built from the
 * three parts or from total seconds, and two intervals are equal when their total seconds match.
 */
package com.galvitia.timer2;

import static junit.framework.Assert.assertTrue;

public class HMSinterval {
	int hours;
	int minutes;
	int seconds;
	
	public HMSinterval(int hoursIn, int minutesIn, int secondsIn){
		assertTrue(hoursIn >= 0 && minutesIn >= 0 && secondsIn >= 0);
		assertTrue(hoursIn < 100 && minutesIn < 100 && secondsIn < 100);
		
		this.hours = hoursIn;
		this.minutes = minutesIn;
		this.seconds = secondsIn;
	}
	
	public HMSinterval(long totalSeconds){
		assertTrue(totalSeconds >= 0L);
		assertTrue(totalSeconds <= (99*3600) + (99 * 60) + 99);
		
		// Splits the seconds in the usual way, then borrows when hours pass 99: the largest value,
		// 362439, gives 100:40:39, then 99:100:39, then 99:99:99.
		this.seconds = (int)(totalSeconds % 60);
		this.minutes = (int)((totalSeconds/60) % 60);
		this.hours = (int)(totalSeconds/(60*60));
		
		if(hours > 99){
			hours -= 1;
			minutes += 60;
			if(minutes > 99){
				minutes -= 1;
				seconds += 60;
			}
		}
		
		assertTrue(!(hours >= 100 || minutes >= 100 || seconds >= 100));
	}

	public int getHoursSection(){ return hours; }
	public int getMinutesSection(){ return minutes; }
	public int getSecondsSection(){ return seconds; }
	public long getTotalSeconds(){ return seconds + 60*minutes + 60*60*hours; }
	
	@Override
	public boolean equals(Object o){
		if(!(o instanceof HMSinterval)){ return false; }
		
		HMSinterval comp = (HMSinterval)o;
		
		// Because only the totals are compared, 00:01:60 equals 00:02:00.
		if(comp.getTotalSeconds() == this.getTotalSeconds()) { return true; }
		
		return false;		
	}
}
