/*
 * Checked exception whose getMessage returns the constructor's text; Throwable's own message stays
 * null.
 */
package com.rendatec.imobs.core.exception;

public class IMobiConnectionException extends Exception {
	
	String message="";
	public IMobiConnectionException(String text)
	{
		super();
		message=text;
	}
	
	@Override
	public String getMessage() {
		return message;
	}

}
