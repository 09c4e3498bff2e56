/*
 * Runs the app's startup in the background: it reads the cached login type, asks the client for
 * the FCM key, loads either the login screen or the startup screen markup from the cache, and
 * builds a View from it with UIBuilder. Progress and error messages go to the OnStartup listener
 * during doInBackground, and onComplete gets the built view and login type from onPostExecute.
 * ONStartup is used without a null check, so it has to be assigned before the task runs.
 */
package com.rendatec.imobs.core.data.ws;

import android.util.Log;
import android.view.View;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.LoginType;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.imAuthData;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.ui.UIBuilder;

public class StartupAsync extends AsyncParser {

    /**
     * Callbacks for the caller; onProgress and OnError are called inside doInBackground, and
     * onComplete is called from onPostExecute.
     */
    public interface OnStartup {
        void onProgress(String message);

        void onComplete(View view, LoginType thisloginType);

        void OnError(String message);
    }

    private View mView;
    private LoginType mLoginType;

    public OnStartup ONStartup;

    public StartupAsync(AppBase activity, imobiClient client) {
        super(activity, client);
        showProgressEnabled = false;
    }

    @Override
    protected String doInBackground(String... strings) {
        // If the activity is gone, the task returns at once with mView and mLoginType still null,
        // and onPostExecute then passes those nulls to onComplete.
        if (activityRef.get() == null)
            return "";
        CacheManager mCache = CacheManager.GetInstance(activityRef.get());
        String strHTML;

        ONStartup.onProgress("Downloading settings...");

        mLoginType = mCache.GetLoginType();

        client.GetFcmKey();

        if (mLoginType == LoginType.UserPassword) {
            strHTML = mCache.GetLoginScreen();

            // Empty cached markup reports an error and leaves mView null; onComplete is still
            // called afterwards with a null view.
            if (strHTML.length() <= 0) {
                ONStartup.OnError("There was a problem in starting up. \nCheck your network connection.");
            } else {
                ONStartup.onProgress("Setting up, Please wait...");
                UIBuilder uiBuilder = new UIBuilder(activityRef.get(), null);
                mView = uiBuilder.Build(strHTML);
            }
        } else {
            // For other login types, the stored device authentication row supplies the client's
            // user id when such a row exists.
            imAuthData authData = DBAuthentication.GetInstance(activityRef.get()).GetAuthenticationData();

            if (authData != null) {
                client.setUserid(String.valueOf(authData.getId()));
            }

            strHTML = mCache.GetStartupScreen(false);

            Log.d("TEST",strHTML);

            if (strHTML.length() <= 0) {
                ONStartup.OnError("There was a problem in starting up. \nCheck your network connection.");
            } else {
                ONStartup.onProgress("Setting up, Please wait...");
                UIBuilder uiBuilder = new UIBuilder(activityRef.get(), null);
                mView = uiBuilder.Build(strHTML);
            }
        }

        // Written to a static field of imobiClient, so every instance sees it; this happens even
        // when screen loading failed.
        imobiClient.LoginType_2 = mLoginType;
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        ONStartup.onComplete(mView, mLoginType);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        activityRef.get();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Cancellation reaches the shared JSONParser only while the activity is still reachable.
        if (activityRef.get() != null) {
            JSONParser.GetInstance(activityRef.get()).Cancel("l");
        }
    }
}
