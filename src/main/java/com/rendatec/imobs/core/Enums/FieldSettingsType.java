/*
 * Settings kinds for a field, coded 0 and 1 and exposed through getValue.
 */
package com.rendatec.imobs.core.Enums;

public enum FieldSettingsType {
	Default(0),
	ClickInterval(0x1);

	private final int id;

	private FieldSettingsType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
