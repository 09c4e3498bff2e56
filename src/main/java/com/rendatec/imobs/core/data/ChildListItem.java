/*
 * Holds one child row of an expandable list: an id, a name, coordinates kept as text, and several
 * free-form text slots, each read and written through a paired getter and setter.
 * ExtendedListAdapter reads getName to fill the [NAME] placeholder and getSettings as the template
 * the row is built from.
 */
package com.rendatec.imobs.core.data;

public class ChildListItem {
	/**
	 * Every text field here starts as an empty string rather than null, so string methods can be
	 * called on it before any setter runs; mScreenId alone starts null.
	 */
	String itemId="", name="", latitude="", longitude="", fieldid="",settings="",parentId = "",others = "",result="";
	private String mScreenId;
	public String getFieldid() {
		return fieldid;
	}
	public String getId() {
		return itemId;
	}
	public String getLatitude() {
		return latitude;
	}
	
	public String getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getOthers() {
		return others;
	}

	public String getParent_id() {
		return parentId;
	}

	
	public String getResult() {
		return result;
	}
	public String getSettings() {
		return settings;
	}
	public String getmScreenId() {
		return mScreenId;
	}
	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}
	public void setId(String itemId) {
		this.itemId = itemId;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOthers(String others) {
		this.others = others;
	}
	public void setParent_id(String parentId) {
		this.parentId = parentId;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public void setSettings(String settings) {
		this.settings = settings;
	}
	public void setmScreenId(String mScreenId) {
		this.mScreenId = mScreenId;
	}

}
