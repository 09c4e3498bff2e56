/*
 * Settings kinds coded 1, 2 and 4; getValue returns the code.
 */
package com.rendatec.imobs.core.Enums;

public enum SettingsType {
	Welcome(0x1),
	ModuleInfo(0x2),
	SimError(0x4);

	private final int id;

	private SettingsType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
