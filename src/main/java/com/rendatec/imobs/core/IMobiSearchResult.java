/*
 * Carries the outcome of a search or sync call: script and settings text, parent and child lookup
 * lists with their result strings, a cached flag, a last-sync date string and a list of deleted
 * entries. Callers fill it through setters and read it back through the matching getters; nothing
 * here parses or checks the values.
 */
package com.rendatec.imobs.core;

import com.rendatec.imobs.core.data.lookup.IM_Lookup;

import java.io.Serializable;

import org.json.JSONArray;

public class  IMobiSearchResult implements Serializable{
	private static final long serialVersionUID = 2627322932279228753L;
	private String mScript;
	private IM_Lookup mParentList,mChildList;
	private String mChildSettings;
	private String mSettings;
	private String mResult, mChildResult;
	private boolean isCached;
	/**
	 * Marked transient, so Java serialization skips it: after an instance is written and read
	 * back, this field is null and must be set again before use.
	 */
	private transient JSONArray deletedList;
	private String LastSyncDate;
	public JSONArray getDeletedList() {
		return deletedList;
	}
	public String getLastSyncDate() {
		return LastSyncDate;
	}
	public String getResult() {
		return mResult;
	}
	public IM_Lookup getmChildList() {
		return mChildList;
	}
	public String getmChildResult() {
		return mChildResult;
	}
	public String getmChildSettings() {
		return mChildSettings;
	}
	public IM_Lookup getmParentList() {
		return mParentList;
	}
	public String getmScript() {
		return mScript;
	}
	public String getmSettings() {
		return mSettings;
	}
	public boolean isCached() {
		return isCached;
	}
	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}
	public void setDeletedList(JSONArray deletedList) {
		this.deletedList = deletedList;
	}
	public void setLastSyncDate(String lastSyncDate) {
		LastSyncDate = lastSyncDate;
	}
	public void setResult(String mResult) {
		this.mResult = mResult;
	}
	public void setmChildList(IM_Lookup mChildList) {
		this.mChildList = mChildList;
	}
	public void setmChildResult(String mChildResult) {
		this.mChildResult = mChildResult;
	}
	public void setmChildSettings(String mChildSettings) {
		this.mChildSettings = mChildSettings;
	}
	public void setmParentList(IM_Lookup mParentList) {
		this.mParentList = mParentList;
	}
	public void setmScript(String mScript) {
		this.mScript = mScript;
	}
	public void setmSettings(String mSettings) {
		this.mSettings = mSettings;
	}
}
