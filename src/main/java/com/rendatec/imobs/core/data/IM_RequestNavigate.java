/*
 * Extends the base request with a target screen id and two id/value pairs, one for a field and one
 * for a subfield. All five are plain strings, null until set.
 */
package com.rendatec.imobs.core.data;

public class IM_RequestNavigate extends IM_Request{

	/**
	 * Fixed so that serialized navigate requests still read back after unrelated code changes,
	 * provided the fields stay compatible.
	 */
	private static final long serialVersionUID = -6422924009430803795L;
	private String mScreenid;
	private String mSavefieldid;
	private String mSavefieldvalue;
	private String mSaveSubfieldid;
	private String mSaveSubfieldvalue;
	
	public String getSaveSubfieldid() {
		return mSaveSubfieldid;
	}



	public String getSaveSubfieldvalue() {
		return mSaveSubfieldvalue;
	}



	public String getSavefieldid() {
		return mSavefieldid;
	}



	public String getSavefieldvalue() {
		return mSavefieldvalue;
	}



	public String getScreenid() {
		return mScreenid;
	}



	public void setSaveSubfieldid(String mSaveSubfieldid) {
		this.mSaveSubfieldid = mSaveSubfieldid;
	}



	public void setSaveSubfieldvalue(String mSaveSubfieldvalue) {
		this.mSaveSubfieldvalue = mSaveSubfieldvalue;
	}



	public void setSavefieldid(String mSavefieldid) {
		this.mSavefieldid = mSavefieldid;
	}



	public void setSavefieldvalue(String mSavefieldvalue) {
		this.mSavefieldvalue = mSavefieldvalue;
	}



	public void setScreenid(String _screenid) {
		mScreenid = _screenid;
	}

	
	
}
