/*
 * Kinds of stored file, coded 1 through 13 (0x1 to 0xd) with no zero entry; getValue returns the
 * code.
 */
package com.rendatec.imobs.core.Enums;

public enum FileType {
	Settings(0x1),
	SaveQ(0x2),
	DataLookUp(0x3),
	Custom(0x4),
	FilterLookup(0x5),
	SaveJQ(0x6),
	GCMQ(0x7),
	CustomData(0x8),
	GCMCommand(0x9),
	GCMMSG(0xa),
	ReportTemp(0xb),
	TrackInfo(0xc),
	ASave(0xd);

	private final int id;

	private FileType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
