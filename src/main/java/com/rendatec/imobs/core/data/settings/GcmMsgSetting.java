/*
 * Groups two string-keyed maps, one of GcmHeader and one of GcmTemplate, and is reached through
 * GenSettings.getGcmMessage.
 */
package com.rendatec.imobs.core.data.settings;

import java.util.HashMap;

public class GcmMsgSetting
{
	/**
	 * Both maps stay null until their setters run, so either getter can return null.
	 */
	private HashMap<String, GcmHeader> headers;
	public HashMap<String, GcmHeader> getHeaders() {
		return headers;
	}
	private HashMap<String, GcmTemplate> templates;
	public HashMap<String, GcmTemplate> getTemplates() {
		return templates;
	}
	public void setHeaders(HashMap<String, GcmHeader> headers) {
		this.headers = headers;
	}
	public void setTemplates(HashMap<String, GcmTemplate> templates) {
		this.templates = templates;
	}
	
	
}
