/*
 * Checked exception storing its text in its own field, which getMessage returns.
 */
package com.rendatec.imobs.core.exception;

public class IMobiException extends Exception {
	private static final long serialVersionUID = 3770463267947888072L;
	String message="";
	public IMobiException(String text)
	{
		super();
		message=text;
	}
	
	@Override
	public String getMessage() {
		return message;
	}

}
