/*
 * General settings kinds; codes run 1 to 5 then jump to 10 for GCMInBOX, and getValue returns
 * them.
 */
package com.rendatec.imobs.core.Enums;

public enum GenSettingsType {
	StatusUpdationInterval(0x1),
	GPSTimeChecking(0x2),
	GPSTimeTolarance(0x3),
	ServerTimeChecking(0x4),
	ServerTimeTolarance(0x5),
	GCMInBOX(0xa);

	private final int id;

	private GenSettingsType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
