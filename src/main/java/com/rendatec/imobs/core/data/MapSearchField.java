/*
 * Pairs a field name and a data-type string with the View that holds its value, all left null
 * until set.
 */
package com.rendatec.imobs.core.data;

import android.view.View;

public class MapSearchField {
	private String mDataType;
	private String mField;
	private View mView;	
	
	public String getmDataType() {
		return mDataType;
	}
	public String getmField() {
		return mField;
	}
	public View getmView() {
		return mView;
	}
	public void setmDataType(String mDataType) {
		this.mDataType = mDataType;
	}
	public void setmField(String mField) {
		this.mField = mField;
	}
	public void setmView(View mView) {
		this.mView = mView;
	}	
}
