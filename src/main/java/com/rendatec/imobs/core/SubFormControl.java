/*
 * Holds the state of one sub form instance: its instance number, container view, form id,
 * visibility flag, and a map from string keys to its IMobiCtrl controls. It only stores these
 * values, and every field stays null, zero or false until its setter is called.
 */
package com.rendatec.imobs.core;

import android.view.View;

import java.util.HashMap;

public class SubFormControl {	
	
	//Sub form instance number parameter/argument value
	private int minstance; 
	private View mSubFormContainer;
	private HashMap<String, IMobiCtrl> mFeldMap;
	private String mFormId;
	/**
	 * Only stored here; nothing in this class applies it to the container view.
	 */
	private boolean misVisible;
	
	 public int getMinstance() {
		return minstance;
	}

	public void setMinstance(int minstance) {
		this.minstance = minstance;
	}
	
	public HashMap<String, IMobiCtrl> getmFeldMap() {
		return mFeldMap;
	}
	
	public void setmFeldMap(HashMap<String, IMobiCtrl> mFeldMap) {
		this.mFeldMap = mFeldMap;
	}
	
	public String getFormId() {
		return mFormId;
	}
	
	public void setFormId(String mFormId) {
		this.mFormId = mFormId;
	}
	
	public View getSubFormContainer() {
		return mSubFormContainer;
	}
	
	public void setSubFormContainer(View mSubFormContainer) {
		this.mSubFormContainer = mSubFormContainer;
	}
	
	public boolean isMisVisible() {
		return misVisible;
	}
	
	public void setMisVisible(boolean misVisible) {
		this.misVisible = misVisible;
	}

}
