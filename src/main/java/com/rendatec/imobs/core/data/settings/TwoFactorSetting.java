/*
 * Holds the two-factor options within GenSettings: five int fields that start at 0 and one screen
 * string. Each field has a plain getter and setter.
 */
package com.rendatec.imobs.core.data.settings;

public class TwoFactorSetting
{
	private int auth_enabled = 0;
	/**
	 * The only field without an initializer, so it reads as null until setAuth_screen runs.
	 */
	private String auth_screen;
	private int auth_interval = 0;
	private int auth_interval_type = 0;
	private int auth_type = 0;
	/**
	 * Values are stored exactly as given, because no setter checks ranges.
	 */
	private int auth_mandatory = 0;		
	
	
	public int getAuth_enabled() {
		return auth_enabled;
	}
	public int getAuth_interval() {
		return auth_interval;
	}
	public int getAuth_interval_type() {
		return auth_interval_type;
	}
	public int getAuth_mandatory() {
		return auth_mandatory;
	}
	public String getAuth_screen() {
		return auth_screen;
	}
	public int getAuth_type() {
		return auth_type;
	}
	public void setAuth_enabled(int auth_enabled) {
		this.auth_enabled = auth_enabled;
	}
	public void setAuth_interval(int auth_interval) {
		this.auth_interval = auth_interval;
	}
	public void setAuth_interval_type(int auth_interval_type) {
		this.auth_interval_type = auth_interval_type;
	}
	public void setAuth_mandatory(int auth_mandatory) {
		this.auth_mandatory = auth_mandatory;
	}
	public void setAuth_screen(String auth_screen) {
		this.auth_screen = auth_screen;
	}
	public void setAuth_type(int auth_type) {
		this.auth_type = auth_type;
	}
	
	
}
