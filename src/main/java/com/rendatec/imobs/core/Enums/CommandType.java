/*
 * Fixed list of command kinds, each carrying an integer code that getValue returns. Codes mostly
 * rise by one from 0, but two pairs share a code, so a number alone cannot always pick one
 * constant.
 */
package com.rendatec.imobs.core.Enums;

public enum CommandType {
	Default(0),
	Register(0x1),
	Save(0x2),
	Cancel(0x3),
	/**
	 * RegisterKey reuses code 0x1 from Register.
	 */
	RegisterKey(0x1),
	SaveClear(0x4),
	DeleteLookup(0x5),
	Submit(0x6),
	RefreshLookup(0x7),
	RefreshPage(0x8),
	RefreshALL(0x9),
	RemoveLoookup(0xa),
	RemovePage(0xb),
	Removeallsettings(0xc),
	Format(0xd),
	UnlockGPS(0xe),
	AddLookup(0xf),
	DeleteMesageLookup(0x10),
	RefreshMesageLookup(0x11),
	RemoveFile(0x12),
	SystemInfo(0x13),
	Clear(0x14),
	AutoNavigate(0x15),
	Navigate(0x16),
	Home(0x17),
	Refresh(0x18),
	SaveLocation(0x19),
	GetDistance(0x1a),
	SetSession(0x1b),
	GetSession(0x1c),
	ClearSession(0x1d),
	GetLookup(0x1e),
	/**
	 * setField and SaveFile both carry 0x1f, so any mapping from code back to constant has to
	 * choose between them.
	 */
	setField(0x1f),
	SaveFile(0x1f),
	ReadFile(0x20),
	Execute(0x21),
	RefreshDataLookup(0x22),
	GetDataLookup(0x23),
	Sum(0x24),
	DeleteDataLookup(0x25),
	ShowAlert(0x26),
	GetSettings(0x27),
	GCMCommand(0x28),
	DeleteMessage(0x29),
	MarkAsRead(0x2a),
	ShowDirection(0x2b),
	StartSevice(0x2c),
	RunningApps(0x2d),
	GetFile(0x2e),
	GetSysInfo(0x2f),
	GetDeviceInfo(0x30),
	RefreshDBLookup(0x31),
	DeleteLookupV2(0x32),
	InsertLookupV2(0x33),
	UpdateLookupV2(0x34),
	GetLogs(0x35),
	ExecuteScript(0x36),
	Notify(0x37);

	private final int id;

	private CommandType(int value) {
		id = value;
	}

	public int getValue() {
		return id;
	}
}
