/*
 * Extends BaseSettings with a screen id and a control id string. GenSettingManager fetches these
 * from a map keyed by type, keyName and screen id.
 */
package com.rendatec.imobs.core.data.settings;

public class ScreenSettings extends  BaseSettings {
	
	private int screenId;
	private String controlId;	
	
	public String getControlId() {
		return controlId;
	}
	
	public int getScreenId() {
		return screenId;
	}
	
	public void setControlId(String controlId) {
		this.controlId = controlId;
	}
	
	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}
}
