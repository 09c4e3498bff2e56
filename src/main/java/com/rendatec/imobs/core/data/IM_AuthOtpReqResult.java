/*
 * Holds a message and a numeric result code; getResult and setResult use the Success field, which
 * starts at 0.
 */
package com.rendatec.imobs.core.data;

public class IM_AuthOtpReqResult {

	private String Message;
	private int Success=0;
	
	public String getMessage() {
		return Message;
	}
	public int getResult() {
		return Success;
	}
	public void setMessage(String _message) {
		Message = _message;
	}
	public void setResult(int _success) {
		Success = _success;
	}
	
	
}
