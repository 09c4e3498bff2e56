/*
 * Kinds of on-screen control, each with an integer code from 0 to 6 returned by getValue.
 */
package com.rendatec.imobs.core.Enums;

public enum ControlType {
	Default(0),
	Button(0x1),
	Field(0x2),
	ImageButton(0x3),
	SubForm(0x4),
	DialogForm(0x5),
	SubFormV2(0x6);

	private final int id;

	private ControlType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
