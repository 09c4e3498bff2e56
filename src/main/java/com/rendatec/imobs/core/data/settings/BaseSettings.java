/*
 * Holds the fields shared by ScreenSettings and FieldSettings: an int id, a value string and a
 * message string. Each is set and read as given, with no checks.
 */
package com.rendatec.imobs.core.data.settings;

public class BaseSettings {

	private String message;
	private int settingsId;
	private String settingsValue;
		

	public String getMessage() {
		return message;
	}

	public int getSettingsId() {
		return settingsId;
	}
	public String getSettingsValue() {
		return settingsValue;
	}
	
	
	public void setMessage(String message) {
		this.message = message;
	}
	public void setSettingsId(int settingsId) {
		this.settingsId = settingsId;
	}
	
	public void setSettingsValue(String settingsValue) {
		this.settingsValue = settingsValue;
	}
}
