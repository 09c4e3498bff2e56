/*
 * Screen-level settings kinds coded 0 to 2, read through getValue.
 */
package com.rendatec.imobs.core.Enums;

public enum ScreenSettingsType {
	Default(0),
	ClickInterval(0x1),
	RefreshInterval(0x2);

	private final int id;

	private ScreenSettingsType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
