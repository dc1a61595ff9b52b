/*
 * An object that can flash now or schedule a flash for later.
 */
package com.galvitia.timer2;

public interface Flashable {
	void scheduleFlash();
	void flash();
}
