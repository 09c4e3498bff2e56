/*
 * Sources of a GPS event, coded 1 to 4 and returned by getValue.
 */
package com.rendatec.imobs.core.Enums;

public enum GPSEventType {
	GPSEVENT(0x1),
	TIMER(0x2),
	SERVICEAPI(0x3),
	SCHEDULERAPI(0x4);

	private final int id;

	private GPSEventType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
