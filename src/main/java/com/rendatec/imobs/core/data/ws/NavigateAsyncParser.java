/*
 * Runs a screen navigation request off the UI thread through imobiClient. The static mLastNavigate
 * keeps one navigation active: starting a new task cancels the previous one. Cancelling asks
 * JSONParser to cancel the request tagged "sc" plus the screen id. The NavigateArgs constructor
 * leads to Navigatev2, the string constructor to Navigate.
 */
package com.rendatec.imobs.core.data.ws;

import android.app.Activity;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.NavigateArgs;

public class NavigateAsyncParser extends AsyncParser{

	private String mScreenId, mrequestKey, mhasSearch;
	private NavigateArgs mNavigateArgs;
	/**
	 * Shared by all instances; set in onPreExecute and cleared on normal completion.
	 */
	public static NavigateAsyncParser mLastNavigate;
	
	public  NavigateAsyncParser(AppBase activity, imobiClient client, String ScreenId, String requestKey, String HasSearch) {
		super(activity, client);
		mScreenId = ScreenId;
		mrequestKey=requestKey;
		mhasSearch=HasSearch;
	}
	
	public  NavigateAsyncParser(Activity activity, imobiClient client, NavigateArgs args) {
		super(activity, client);
		mNavigateArgs=args;
		// The screen id is copied so onCancelled can build the cancel tag.
		mScreenId=mNavigateArgs.getScreenid();
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		// Errors are logged and swallowed, and the result is always an empty string.
		if(!isCancelled())
			if(activityRef.get()!=null)
			{
				try {
					if(mNavigateArgs!=null)
					this.client.Navigatev2(activityRef.get(), mNavigateArgs);
					else
					{
						this.client.Navigate(activityRef.get(), mScreenId, mrequestKey, mhasSearch);
					}
				} catch (Exception e) {
					
					Logger.error(e);
					e.printStackTrace();
				}
			}
		return "";
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mLastNavigate=null;
	}
	
	
	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		try {
			if(activityRef.get()!=null)
				JSONParser.GetInstance(activityRef.get()).Cancel("sc"+mScreenId);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if(mLastNavigate!=null)
			{
				mLastNavigate.cancel(true);
			}
			mLastNavigate=this;
			// A "back" target calls onBackPressed before the background work, which then still
			// passes the same args to Navigatev2.
			if(mNavigateArgs!=null)
			if(mNavigateArgs.getScreenid().equals("back"))
			{
				if(activityRef.get()!=null){
				activityRef.get().onBackPressed();
				}
			}
			
		} catch (Exception e) {
			
			Logger.error(e);
			e.printStackTrace();
		}
		
	}

}
