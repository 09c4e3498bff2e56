package com.rendatec.imobs.core.commandhandlers;

import android.app.Activity;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.ws.imobiClient;

/**
 * The menu's "reset" command: removes every downloaded setting, cached file and database row,
 * ends the session with the server and closes the app's activities, so the next start downloads
 * everything again.
 */
public class ResetCommandHandler {
    private final Activity mActivity;

    public ResetCommandHandler(Activity activity) {
        mActivity = activity;
    }

    public void Reset() {
        try {
            Commandhandler.GetInstance(mActivity).RemoveAllSettings();
            imobiClient.GetInstance(mActivity, null).CleanAllBeforeExit();
            ((AppBase) mActivity).closeAllActivities();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }
}
