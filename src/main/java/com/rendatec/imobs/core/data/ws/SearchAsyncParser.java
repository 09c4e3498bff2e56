/*
 * Runs SearchableActivity.GetResult on a background thread. The static searchAsyncParser keeps
 * only the newest search active: onPreExecute cancels the previous task and registers this one,
 * and onPostExecute clears it. Cancelling asks JSONParser to cancel the request tagged "fl" plus
 * the field id.
 */
package com.rendatec.imobs.core.data.ws;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.SearchableActivity;

public class SearchAsyncParser extends AsyncParser {
	public static SearchAsyncParser searchAsyncParser;
	private String mQuery,mFieldId;
	private boolean mrefresh;
	private SearchableActivity mSearchableActivity;

	public SearchAsyncParser(AppBase activity, imobiClient client,String query, boolean refresh,String FieldId) {
		super(activity, client);
		// The cast throws ClassCastException unless the activity is a SearchableActivity.
		this.mSearchableActivity=(SearchableActivity) activity;
		this.mQuery=query;
		this.mrefresh=refresh;
		mFieldId=FieldId;
	}

	@Override
	protected String doInBackground(String... params) {
		// Cancellation is checked only once, before GetResult starts.
		if(!isCancelled())
		mSearchableActivity.GetResult(mQuery, mrefresh);
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		searchAsyncParser=null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
	
	@Override
	protected void onCancelled() {
		
		super.onCancelled();
		try {
			if(activityRef.get()!=null)
				JSONParser.GetInstance(activityRef.get()).Cancel("fl"+mFieldId);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(searchAsyncParser!=null){
			searchAsyncParser.cancel(true);
		}
		searchAsyncParser=this;
		}
		
	
}
