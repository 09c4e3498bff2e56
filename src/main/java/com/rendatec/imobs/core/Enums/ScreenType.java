/*
 * Screen kinds with integer codes read by getValue; codes run 0 to 15, but 11 (0xb) is not
 * assigned.
 */
package com.rendatec.imobs.core.Enums;

public enum ScreenType {
	Default(0),
	Screen(0x1),
	Menu(0x2),
	Search(0x3),
	Report(0x4),
	Register(0x5),
	ReportEx(0x6),
	GMap(0x7),
	Message(0x8),
	Noke(0x9),
	Nokeorg(0xa),
	IMScreen(0xc),
	List(0xd),
	html(0xe),
	IMMapScreen(0xf);

	private final int id;

	private ScreenType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
