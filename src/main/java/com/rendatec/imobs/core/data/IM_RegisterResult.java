/*
 * Holds the outcome of a registration: a result code, a message, SMS sender ids as one string, and
 * an embedded login response.
 */
package com.rendatec.imobs.core.data;

public class IM_RegisterResult {
	/**
	 * Stays null until setLoginResponse is called.
	 */
	private IM_LoginResponse mLoginResponse;
	private String SmsSenderIds;	
	private String Message;
	/**
	 * As an int field, starts at 0 until setResult is called.
	 */
	private int result;
	
	public IM_LoginResponse getLoginResponse() {
		return mLoginResponse;
	}
	public String getMessage() {
		return Message;
	}
	public int getResult() {
		return result;
	}
	public String getSmsSenderIds() {
		return SmsSenderIds;
	}
	public void setLoginResponse(IM_LoginResponse loginResponse) {
		mLoginResponse = loginResponse;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setSmsSenderIds(String smsSenderIds) {
		SmsSenderIds = smsSenderIds;
	}
	
}
