package com.rendatec.imobs.core.session;

import android.content.Context;

import com.rendatec.imobs.core.IMobiApp;

/**
 * Session values set by menu commands (setsession) and read by [getsession:key] tags. They live
 * in the process-wide IMobiApp session map, so they last until cleared or the process ends.
 */
public class SessionHandler {
    private static SessionHandler mSessionHandler;

    private SessionHandler() {
    }

    public static SessionHandler GetInstance(Context context) {
        if (mSessionHandler == null)
            mSessionHandler = new SessionHandler();
        return mSessionHandler;
    }

    public void ClearSession() {
        IMobiApp.GetInstance().GetSession().clear();
    }

    /**
     * Null when the key was never set.
     */
    public Object GetSession(String key) {
        return IMobiApp.GetInstance().GetSession().get(key);
    }

    public void SetSession(String key, Object value) {
        IMobiApp.GetInstance().GetSession().put(key, value);
    }
}
