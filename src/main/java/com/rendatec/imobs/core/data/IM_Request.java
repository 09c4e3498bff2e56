/*
 * Serializable request holder: a command name, request text, navigation arguments, a data object
 * and two string arrays for argument names and values. IM_RequestNavigate and IM_RequestSearch add
 * their own fields on top.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.data.ws.IMobiData;

import java.io.Serializable;

public class IM_Request implements Serializable {	
	/**
	 * Changing this id makes previously serialized requests fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Serializing a request throws NotSerializableException if this or mNavigateArgs is set to an
	 * object that is not Serializable.
	 */
	private IMobiData mIMobiData;
	private String command;
	private String request;
	private NavigateArgs mNavigateArgs;	
	/**
	 * Arrays are stored as given with no length check; callers pair names and values by index.
	 */
	private String[] args;
	private String[] argvalues;
	public String[] getArgs() {
		return args;
	}
	public String[] getArgvalues() {
		return argvalues;
	}
	public String getCommand() {
		return command;
	}
	public NavigateArgs getNavigateArgs() {
		return mNavigateArgs;
	}
	public String getRequest() {
		return request;
	}
	public IMobiData getmIMobiData() {
		return mIMobiData;
	}
	public void setArgs(String[] _args) {
		args = _args;
	}
	public void setArgvalues(String[] _argvalues) {
		argvalues = _argvalues;
	}
	public void setCommand(String _command) {
		command = _command;
	}
	public void setNavigateArgs(NavigateArgs _navigateArgs) {
		mNavigateArgs = _navigateArgs;
	}
	public void setRequest(String _request) {
		request = _request;
	}
	public void setmIMobiData(IMobiData _IMobiData) {
		mIMobiData = _IMobiData;
	}
	
}
