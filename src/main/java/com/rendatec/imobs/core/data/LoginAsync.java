/*
 * Runs a user-name login through imobiClient on AsyncParser's background path, with a progress
 * indicator enabled. doInBackground stores the response, and onPostExecute then shows an alert
 * with the server's message if the login failed.
 */
package com.rendatec.imobs.core.data;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.data.ws.AsyncParser;
import com.rendatec.imobs.core.data.ws.imobiClient;

public class LoginAsync extends AsyncParser
{

	private String mLoginName;
	private String mPassword;
	private boolean mRemember;
	private IM_LoginResponse mloginResponse;
	
	public LoginAsync(AppBase context, imobiClient client,String loginName,String password,boolean remember)
	{
		super(context, client);
		this.showProgressEnabled = true;
		this.mLoginName = loginName;
		this.mPassword = password;
		this.mRemember = remember;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		// Skips the call if the activity is gone, leaving mloginResponse null.
		if(this.activityRef.get() != null)
		{
			mloginResponse = this.client.LoginByUserName(this.activityRef.get(),  this.mLoginName ,  this.mPassword,  false , this.mRemember);
		}

	    return "";
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// Alerts only when a response exists and it reports failure; success and a skipped call
		// show nothing here.
		if(this.activityRef.get() != null && mloginResponse!=null &&!mloginResponse.success)
		{
			((AppBase)this.activityRef.get()).ShowAlert("Login Error", mloginResponse.message);
		}
	}


}
