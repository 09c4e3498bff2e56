/*
 * Names a template and maps string keys to GCMTemplateFields source and destination pairs. It is
 * stored as a value in the templates map of GcmMsgSetting.
 */
package com.rendatec.imobs.core.data.settings;

import java.util.HashMap;

public class GcmTemplate
{
	private String name;
	/**
	 * Stays null until setGcmFields runs.
	 */
	private HashMap<String, GCMTemplateFields> gcmFields;
	public String getName() {
		return name;
	}
	public HashMap<String, GCMTemplateFields> getGcmFields() {
		return gcmFields;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	public void setGcmFields(HashMap<String, GCMTemplateFields> gcmFields) {
		this.gcmFields = gcmFields;
	}
	
}
