/*
 * Holds the state of one dialog form: its id, title, a map of field controls keyed by string, the
 * container view of its sub-form, the form's own control and a visibility flag. Setters store the
 * given references directly, so changes the owner makes to a map after setmFeldMap show through
 * getmFeldMap.
 */
package com.rendatec.imobs.core;

import android.view.View;

import java.util.HashMap;

public class DialogFormControl {
    private String mFormId;
    private String mTitle;
    private HashMap<String,IMobiCtrl> mFeldMap;
	private View mSubFormContainer;
    private IMobiCtrlBase mformCtrl;
    private boolean misVisible;

	public boolean isMisVisible() {
		return misVisible;
	}

	public void setMisVisible(boolean misVisible) {
		this.misVisible = misVisible;
	}

	public IMobiCtrlBase getMformCtrl() {
		return mformCtrl;
	}

	public void setMformCtrl(IMobiCtrlBase mformCtrl) {
		this.mformCtrl = mformCtrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public HashMap<String, IMobiCtrl> getmFeldMap() {
		return mFeldMap;
	}

	public void setmFeldMap(HashMap<String, IMobiCtrl> mFeldMap) {
		this.mFeldMap = mFeldMap;
	}

	public String getmFormId() {
		return mFormId;
	}

    public void setmFormId(String mFormId) {
		this.mFormId = mFormId;
	}

	public View getmSubFormContainer() {
		return mSubFormContainer;
	}

	public void setmSubFormContainer(View mSubFormContainer) {
		this.mSubFormContainer = mSubFormContainer;
	}
}
