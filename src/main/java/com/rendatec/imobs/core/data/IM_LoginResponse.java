/*
 * Public-field holder for a login reply; userid starts at 0 and success at false.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.IMobiWsObject;

public class IM_LoginResponse {
	public String response;
	public String message;
	public String username;
	public String mobile;
	public String domain;
	public int userid=0;
	public boolean success=false;
	public IMobiWsObject defaultscreen;
	public IMobiWsObject[] settings;

}
