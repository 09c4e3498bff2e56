/*
 * Performs a refresh in two phases. doInBackground calls imobiClient.Refresh and keeps the
 * returned IMobiWsObject in a field. onPostExecute, on the UI thread, passes that object with the
 * original arguments to RefreshExecute and finishes the activity when it returns true. The login
 * command skips the second phase.
 */
package com.rendatec.imobs.core.data.ws;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.data.IM_Request;

import java.util.HashMap;

public class RefreshAsync extends AsyncParser {

	
	private String mcommand,mdata;
	private HashMap<String, String> mattrCollection;
	private String[] mScreenIds;
	private IM_Request mim_Request;
	private IMobiWsObject mIMobiWsObject;
	private String mItemId;
	
	public RefreshAsync(AppBase activity, imobiClient client, String command, String data,
			HashMap<String, String> attrCollection, String[] ScreenIds, IM_Request im_request, String ItemId) {
		super(activity, client);
		mcommand=command;
		mdata=data;
		mattrCollection=attrCollection;
		mScreenIds=ScreenIds;
		mim_Request=im_request;
		mItemId=ItemId;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {
			if(activityRef.get()!=null){
			// Stays null if the activity is gone or Refresh throws, and RefreshExecute then
			// receives null.
			mIMobiWsObject= this.client.Refresh(activityRef.get(),mcommand, mdata, mattrCollection, mScreenIds, mim_Request, mItemId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(!mcommand.equals("login"))
			if(activityRef.get()!=null)
			{
				// A true result from RefreshExecute closes the current activity.
				if(this.client.RefreshExecute(mIMobiWsObject, activityRef.get(), mcommand, mdata, mattrCollection, mScreenIds, mim_Request))
					activityRef.get().finish();
			}
		
	}
	

}
