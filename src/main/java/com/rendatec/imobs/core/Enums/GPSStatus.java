/*
 * GPS status values coded 0 to 3, starting at Searching, read with getValue.
 */
package com.rendatec.imobs.core.Enums;

public enum GPSStatus {
	Searching(0),
	NotAvailable(0x1),
	Availabe(0x2),
	Mocked(0x3);

	private final int id;

	private GPSStatus(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
