/*
 * Shared constants: preference file and key names, log tag and a message time-to-live.
 */
package com.rendatec.imobs.core.notification.gcm;

public class Globals {
    /**
     * 60*60*24*28 = 2,419,200 seconds, i.e. 28 days.
     */
    public static final long GCM_TIME_TO_LIVE = 60L * 60L * 24L * 28L;
    public static final String PREFS_NAME = "GCM_DEMO";
    public static final String IM_PREFS = "im_prefs";
    public static final String TAG = "GCM";
    public static final String PREFS_PROPERTY_REG_ID = "registration_id";
    public static final String PREFS_PROPERTY_REG_ID_UPDATED = "gcm_updated";

}
