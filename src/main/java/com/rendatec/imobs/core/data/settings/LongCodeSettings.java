/*
 * Holds one int flag, isValidSimCheck, which starts at 0 and is reached through
 * GenSettings.getLongCodeSettings.
 */
package com.rendatec.imobs.core.data.settings;

public class LongCodeSettings
{
	private int isValidSimCheck = 0 ;

	public int getIsValidSimCheck() {
		return isValidSimCheck;
	}

	public void setIsValidSimCheck(int isValidSimCheck) {
		this.isValidSimCheck = isValidSimCheck;
	}
	
	
}
