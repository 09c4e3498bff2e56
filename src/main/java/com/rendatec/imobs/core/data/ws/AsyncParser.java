package com.rendatec.imobs.core.data.ws;

import android.app.Activity;
import android.os.AsyncTask;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Log.Logger;

import java.lang.ref.WeakReference;

/**
 * Base of the background server tasks. The activity is held weakly; with showProgressEnabled the
 * activity's progress dialog (id 1) is shown while the task runs. Run on its own, the task is the
 * SIM login of the startup screen: LoginV2 with the stored mobile number and the SIM numbers.
 */
public class AsyncParser extends AsyncTask<String, Integer, String> {

	protected WeakReference<Activity> activityRef;
	protected imobiClient client;
	protected boolean showProgressEnabled = true;
	private String mMobileNo;
	private String mSimNos;

	public AsyncParser(Activity activity, imobiClient client) {
		this.activityRef = new WeakReference<>(activity);
		this.client = client;
	}

	public AsyncParser(Activity activity, imobiClient client, String mobileNo, String simNos) {
		this(activity, client);
		mMobileNo = mobileNo;
		mSimNos = simNos;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			if (activityRef.get() != null)
				client.LoginV2(activityRef.get(), mMobileNo, mSimNos, false);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgressEnabled && activityRef.get() instanceof AppBase && !activityRef.get().isFinishing())
			activityRef.get().showDialog(1);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		ClearProgress();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		ClearProgress();
	}

	private void ClearProgress() {
		if (showProgressEnabled && activityRef.get() instanceof AppBase)
			((AppBase) activityRef.get()).ClearProgressDialog();
	}
}
