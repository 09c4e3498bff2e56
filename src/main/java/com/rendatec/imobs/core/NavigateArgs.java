/*
 * Holds the parameters of one navigation: target screens, the field and subfield chosen, search
 * settings, argument arrays, coordinates and related flags. It implements Serializable so the
 * whole object can go through Java serialization, which succeeds only if the FieldInfo values
 * stored in fieldCollection are serializable too. The accessors store and return references
 * directly, so arrays and maps set by one caller can still be changed through those references
 * afterwards.
 */
package com.rendatec.imobs.core;

import java.io.Serializable;
import java.util.HashMap;

public class NavigateArgs implements Serializable {

	
	/**
	 * Stored as given; no copy is made.
	 */
	private String[] nScreensIds;
	private String screenid;
	private String fieldid;
	private String fieldText;
	private String fieldValue;
	
	private String subfieldid;
	private String subfieldText;
	private String subfieldValue;
	/**
	 * Keyed by string; serializing this object also serializes every FieldInfo value.
	 */
	private HashMap<String, FieldInfo> fieldCollection;
	private HashMap<String, String> attrCollection;
	private boolean isPopup;
	/**
	 * Stored as text; nothing here parses it.
	 */
	private String hasSearch;
	private String searchStyle;
	/**
	 * The only field with a non-null default: an unset search value reads as an empty string,
	 * while the other strings read as null.
	 */
	private String searchValue="";
	private String[] args;
	private String[] argvalues;
	private String feedback_screenid;
	private String screenData;
	private String requestkey;
	/**
	 * Kept as a String rather than a boolean; nothing here interprets it.
	 */
	private String online;
	private boolean msingleInstance;
	
	/**
	 * Both default to 0.0 when never set.
	 */
	private double lat;
	private double lang;
	
	/**
	 * Returns the stored array itself, so changes to it are visible to every holder.
	 */
	public String[] getArgs() {
		return args;
	}
	public void setArgs(String[] args) {
		this.args = args;
	}
	public String getFieldid() {
		return fieldid;
	}
	public void setFieldid(String fieldid) {
		this.fieldid = fieldid;
	}
	public String getFieldText() {
		return fieldText;
	}
	public void setFieldText(String fieldText) {
		this.fieldText = fieldText;
	}
	public String getFeedback_screenid() {
		return feedback_screenid;
	}
	public void setFeedback_screenid(String feedback_screenid) {
		this.feedback_screenid = feedback_screenid;
	}
	public String[] getnScreensIds() {
		return nScreensIds;
	}
	public void setnScreensIds(String[] nScreensIds) {
		this.nScreensIds = nScreensIds;
	}
	/**
	 * Returns the live map; entries added through it change this object.
	 */
	public HashMap<String, FieldInfo> getFieldCollection() {
		return fieldCollection;
	}
	public void setFieldCollection(HashMap<String, FieldInfo> fieldCollection) {
		this.fieldCollection = fieldCollection;
	}
	public boolean isPopup() {
		return isPopup;
	}
	public void setPopup(boolean isPopup) {
		this.isPopup = isPopup;
	}
	public String getHasSearch() {
		return hasSearch;
	}
	public void setHasSearch(String hasSearch) {
		this.hasSearch = hasSearch;
	}
	public String getSearchStyle() {
		return searchStyle;
	}
	public void setSearchStyle(String searchStyle) {
		this.searchStyle = searchStyle;
	}
	public String getFieldValue() {
		return fieldValue;
	}
	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
	public String getSearchValue() {
		return searchValue;
	}
	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}
	public String getSubfieldid() {
		return subfieldid;
	}
	public void setSubfieldid(String subfieldid) {
		this.subfieldid = subfieldid;
	}
	public String getSubfieldText() {
		return subfieldText;
	}
	public void setSubfieldText(String subfieldText) {
		this.subfieldText = subfieldText;
	}
	public String getSubfieldValue() {
		return subfieldValue;
	}
	public void setSubfieldValue(String subfieldValue) {
		this.subfieldValue = subfieldValue;
	}
	public String getScreenData() {
		return screenData;
	}
	public void setScreenData(String screenData) {
		this.screenData = screenData;
	}
	public String getScreenid() {
		return screenid;
	}
	public void setScreenid(String screenid) {
		this.screenid = screenid;
	}
	public String getRequestkey() {
		return requestkey;
	}
	public void setRequestkey(String requestkey) {
		this.requestkey = requestkey;
	}
	public HashMap<String, String> getAttrCollection() {
		return attrCollection;
	}
	public void setAttrCollection(HashMap<String, String> attrCollection) {
		this.attrCollection = attrCollection;
	}
	public String getOnline() {
		return online;
	}
	public void setOnline(String online) {
		this.online = online;
	}
	public boolean isMsingleInstance() {
		return msingleInstance;
	}
	public void setMsingleInstance(boolean msingleInstance) {
		this.msingleInstance = msingleInstance;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLang() {
		return lang;
	}
	public void setLang(double lang) {
		this.lang = lang;
	}
	public String[] getArgvalues() {
		return argvalues;
	}
	public void setArgvalues(String[] argvalues) {
		this.argvalues = argvalues;
	}
	
}
