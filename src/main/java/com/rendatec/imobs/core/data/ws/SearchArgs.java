/*
 * Mutable holder for the parameters of a search, with one getter and one setter per field. It does
 * no validation and sets no defaults, so any field not set reads as null.
 */
package com.rendatec.imobs.core.data.ws;

import android.app.Activity;

import com.rendatec.imobs.core.FieldInfo;

import java.util.HashMap;

public class SearchArgs {
	
	private String fieldid;
	private String hasSearch;
	private String prevScreen;
	private String nscreen;
	private String caption;
	private String searchStyle;
	private Activity activity;
	/**
	 * online and hasSearch are kept as text, not booleans; this class does not interpret them.
	 */
	private String online;
	private String searchType;
	/**
	 * The map is stored and returned as the same instance, so changes made through the getter are
	 * seen by every holder of this object.
	 */
	private HashMap<String, FieldInfo> navFields;
	public String getFieldid() {
		return fieldid;
	}
	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}
	public String getHasSearch() {
		return hasSearch;
	}
	public void setHasSearch(String hasSearch) {
		this.hasSearch = hasSearch;
	}
	public String getPrevScreen() {
		return prevScreen;
	}
	public void setPrevScreen(String prevScreen) {
		this.prevScreen = prevScreen;
	}
	public String getNscreen() {
		return nscreen;
	}
	public void setNscreen(String nscreen) {
		this.nscreen = nscreen;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getSearchStyle() {
		return searchStyle;
	}
	public void setSearchStyle(String searchStyle) {
		this.searchStyle = searchStyle;
	}
	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	public String getOnline() {
		return online;
	}
	public void setOnline(String online) {
		this.online = online;
	}
	public String getSearchType() {
		return searchType;
	}
	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
	public HashMap<String, FieldInfo> getNavFields() {
		return navFields;
	}
	public void setNavFields(HashMap<String, FieldInfo> navFields) {
		this.navFields = navFields;
	}
	
}
