/*
 * Adds a field id to BaseSettings. GenSettingManager finds these under a fieldId_screenId key.
 */
package com.rendatec.imobs.core.data.settings;

public class FieldSettings extends BaseSettings
{
	private int fieldid;

	public int getFieldid() {
		return fieldid;
	}

	public void setFieldid(int fieldid) {
		this.fieldid = fieldid;
	}
	
	
}
