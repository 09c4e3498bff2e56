/*
 * Holds process-wide app state in one lazily created instance: a session map, a field-value map,
 * cached menu views, saved instance-state strings, a captured bitmap, a scanned-code string, and
 * per-field maps of IMobiCtrl objects. Callers reach all of it through GetInstance. The
 * collections are created on first access, so each getter returns a live shared map that callers
 * change directly. Creating the instance also installs an uncaught-exception handler that logs
 * through Logger and then passes the error to the handler that was the default before it.
 */
package com.rendatec.imobs.core;

import android.graphics.Bitmap;
import android.view.View;

import com.rendatec.imobs.core.Log.Logger;

import java.util.HashMap;

public class IMobiApp {
    /**
     * Static and public, so other code can read it directly, but it stays null until GetSession
     * first runs.
     */
    public static HashMap<String, Object> mSession;
    private static IMobiApp mIMobiApp;
    private static HashMap<String, String> mfieldValueCollection = null;
    private HashMap<String, HashMap<String, IMobiCtrl>> mfieldMap;
    private Bitmap mCapturedImage;
    private HashMap<String, View> mCacheMenus;
    private HashMap<String, String> mSaveInstanceState;
    private String mcaptbarode;
    /**
     * Runs once, on the first GetInstance call. Field initializers run before this body, so
     * defaultUEH already holds the previous default handler when this line replaces it.
     */
    private IMobiApp() {
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
    }
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Logger.error(ex);
            defaultUEH.uncaughtException(thread, ex);
        }
    };
    private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

    public static IMobiApp GetInstance() {
        if (mIMobiApp == null) {
            mIMobiApp = new IMobiApp();
        }
        return mIMobiApp;
    }

    /**
     * Clears every saved-state entry, not only the one for key; key only selects which entry of
     * the field map to remove.
     */
    public void ClearSaveInstanceState(String key) {
        if (mSaveInstanceState != null) {
            mSaveInstanceState.clear();
        }
        if(mfieldMap!=null)
        {
            mfieldMap.remove(key);
            System.gc();
        }
    }
    public HashMap<String, String> GetFielValue() {
        if (mfieldValueCollection == null) {
            mfieldValueCollection = new HashMap<String, String>();
        }
        return mfieldValueCollection;
    }

    public HashMap<String, View> GetMenuItems() {
        if (mCacheMenus == null) {
            mCacheMenus = new HashMap<String, View>();
        }
        return mCacheMenus;
    }

    public HashMap<String, Object> GetSession() {
        if (mSession == null) {
            mSession = new HashMap<String, Object>();
        }
        return mSession;
    }

    public Bitmap getmCapturedImage() {
        return mCapturedImage;
    }

    public void setmCapturedImage(Bitmap mCapturedImage) {
        this.mCapturedImage = mCapturedImage;
    }

    public String getSaveInstanceState(String key) {
        if (mSaveInstanceState != null) {
            return mSaveInstanceState.get(key);
        }
        return null;
    }

    public void setSaveInstanceState(String key, String value) {
        if (mSaveInstanceState == null) {
            mSaveInstanceState = new HashMap<String, String>();
        }
        mSaveInstanceState.put(key, value);
    }

    public HashMap<String, String> getSaveInstanceState() {
        return mSaveInstanceState;
    }

    public String getMcaptbarode() {
        return mcaptbarode;
    }
    public void setMcaptbarode(String mcaptbarode) {
        this.mcaptbarode = mcaptbarode;
    }

    /**
     * Looks up by fieldId alone. On a miss it returns a new empty map that is not stored in
     * mfieldMap, so later puts into that map are not seen by the next lookup.
     */
    public HashMap<String, IMobiCtrl> getMfieldMap(String fieldId, String formId) {
        if (mfieldMap == null)
            mfieldMap = new HashMap<String, HashMap<String, IMobiCtrl>>();
        HashMap<String,IMobiCtrl> tmp= mfieldMap.get(fieldId);
        if(tmp!=null)
            return tmp;
        else
            return new HashMap<String, IMobiCtrl>();
    }
    public void setMfieldMap(String fieldId, HashMap<String, IMobiCtrl> mfieldMap) {
    }
}
