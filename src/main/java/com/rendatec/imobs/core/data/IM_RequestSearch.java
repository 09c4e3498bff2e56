/*
 * Extends the base request with search settings: type, key and value, a keyword, a field id,
 * coordinates and accuracy as text, a last id, an online flag and a page index. Values are only
 * stored and returned; nothing here checks or converts them.
 */
package com.rendatec.imobs.core.data;

public class IM_RequestSearch extends IM_Request {

	private static final long serialVersionUID = 2711476315402754074L;
	private String mSearchType;
	private String mSearchKey;
	private String mSearchValue;
	private String mAccuracy;
	private String mLatitude;
	private String mLongitude;
	/**
	 * Starts as an empty string, while the other text fields start null.
	 */
	private String mKeyWord = "";
	private String mfieldId;
	/**
	 * Starts at 0 until setLastid is called.
	 */
	private int mlastid;

	/**
	 * Starts false until setOnline is called.
	 */
	private boolean isOnline;
	/**
	 * Starts at -1 rather than 0 until setmPageIndex is called.
	 */
	private int mPageIndex = -1;



	public String getAccuracy() {
		return mAccuracy;
	}
	public String getFieldId() {
		return mfieldId;
	}
	public int getLastid() {
		return mlastid;
	}
	public String getLatitude() {
		return mLatitude;
	}
	public String getLongitude() {
		return mLongitude;
	}
	public String getSearchKey() {
		return mSearchKey;
	}
	public String getSearchType() {
		return mSearchType;
	}
	public String getSearchValue() {
		return mSearchValue;
	}
	public String getmKeyWord() {
		return mKeyWord;
	}

	public int getmPageIndex() {
		return mPageIndex;
	}
	
	public boolean isOnline() {
		return isOnline;
	}
	public void setAccuracy(String accuracy) {
		mAccuracy = accuracy;
	}
	public void setFieldId(String fieldId) {
		mfieldId = fieldId;
	}
	public void setLastid(int lastid) {
		this.mlastid = lastid;
	}
	public void setLatitude(String latitude) {
		mLatitude = latitude;
	}
	public void setLongitude(String longitude) {
		mLongitude = longitude;
	}
	/**
	 * The parameter shares the field's name, so this. is needed to assign the field.
	 */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public void setSearchKey(String searchKey) {
		mSearchKey = searchKey;
	}
	public void setSearchType(String searchType) {
		mSearchType = searchType;
	}
	public void setSearchValue(String searchValue) {
		mSearchValue = searchValue;
	}
	public void setmKeyWord(String keyWord) {
		mKeyWord = keyWord;
	}
	public void setmPageIndex(int pageIndex) {
		mPageIndex = pageIndex;
	}
	
	
	
}
