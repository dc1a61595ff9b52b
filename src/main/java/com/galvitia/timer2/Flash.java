/*
 * Wraps a Flashable as a Runnable whose run calls its flash method.
 */
package com.galvitia.timer2;

public class Flash implements Runnable{
	Flashable flashable;
	public Flash(Flashable f){ flashable = f; }

	public void run() {
		flashable.flash();
	}
}
