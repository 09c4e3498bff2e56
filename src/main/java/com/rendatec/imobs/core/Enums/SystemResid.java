/*
 * Fixed resource ids exposed through getValue: Dummy is 9999, Title through Back run 100001 to
 * 100012, and LoginText through ScreenVersion run 200001 to 200004; no two constants share an id.
 */
package com.rendatec.imobs.core.Enums;

public enum SystemResid {
	Dummy(9999),
	Title(100001),
	Home(100002),
	UIContainer(100003),
	QStatus(100004),
	OnlineImage(100005),
	OnlineStatusText(100006),
	GPSImage(100007),
	GPSStatusText(100008),
	Refesh(100009),
	GPSLat(100010),
	GPSLong(100011),
	Back(100012),
	LoginText(200001),
	LoginPassoword(200002),
	LoginRemember(200003),
	ScreenVersion(200004);

	private final int id;

	private SystemResid(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
