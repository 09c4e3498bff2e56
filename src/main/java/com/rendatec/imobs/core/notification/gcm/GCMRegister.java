/*
 * Keeps a push registration ID in private shared preferences tied to the app's versionCode, and
 * passes the held ID to a registered callback. A stored ID is returned only while the stored
 * versionCode equals the installed one, so after an upgrade the lookup yields an empty string.
 * storeRegistrationId writes the ID and the current versionCode together, and getRegistrationId
 * later compares exactly that pair.
 */
package com.rendatec.imobs.core.notification.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class GCMRegister {
    public static final String EXTRA_MESSAGE = "message";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Static, so each constructor call replaces the sender ID seen by every instance.
     */
    private static String mSenderId = "";

    /**
     * Target of sendRegistrationIdToBackend; while it is null that call does nothing.
     */
    public GCMRegisterCallBack ONGCMRegister;
    String registrationId;
    private Context mContext;
    private Timer timer;

    public GCMRegister(Context context, String SenderId) {
        new AtomicInteger();
        mContext = context;
        mSenderId = SenderId;
    }

    /**
     * Reads versionCode of the installed package; a NameNotFoundException is rethrown unchecked,
     * so callers need no catch.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(Globals.PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(
                Globals.PREFS_PROPERTY_REG_ID, "");
        // No stored ID ends the lookup before the version check.
        if (registrationId == null || registrationId.equals("")) {
            Log.i(Globals.TAG, "Registration not found.");
            return "";
        }

        // The MIN_VALUE default makes a missing stored version count as a mismatch, since Android
        // version codes are positive.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);

        int currentVersion = getAppVersion(context);
        // Example: stored 5, installed 6 gives "", so the ID is treated as absent after the
        // upgrade.
        if (registeredVersion != currentVersion) {
            Log.i(Globals.TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context              application's context.
     * @param registrationId_local registration ID
     */
    private void storeRegistrationId(Context context, String registrationId_local) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(Globals.TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Globals.PREFS_PROPERTY_REG_ID, registrationId_local);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, so both keys are saved before the method returns.
        editor.commit();
    }

    public void sendRegistrationIdToBackend() {
        if (ONGCMRegister != null)
            ONGCMRegister.OnRegister(registrationId);
    }

    /**
     * Implemented by the caller to receive the ID, which may be null as passed.
     */
    public interface GCMRegisterCallBack {
        public void OnRegister(String id);
    }
}
