/*
 * Timer task that, when it fires, asks its Flashable to schedule a flash.
 */
package com.galvitia.timer2;

import java.util.TimerTask;

public class ScheduleFlash extends TimerTask {

	Flashable flashable;
	
	public ScheduleFlash(Flashable f) {
		this.flashable = f;
	}
	
	@Override
	public void run() {
		flashable.scheduleFlash();
	}
}
