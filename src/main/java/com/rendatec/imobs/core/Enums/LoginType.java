/*
 * Login methods coded 0 to 3, with UnKnown as 0; getValue returns the code.
 */
package com.rendatec.imobs.core.Enums;

public enum LoginType {
	UnKnown(0),
	Sim(0x1),
	UserPassword(0x2),
	Mobile(0x3);

	private final int id;

	private LoginType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
