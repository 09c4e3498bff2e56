/*
 * Tracks feedback scheduling per screen in the imschedule table: the feedback screen tied to a
 * screen id, a show flag, extra values, and the last submit time in epoch milliseconds. Each
 * construction creates a new object rather than a shared one. Every method catches exceptions and
 * logs them through Logger. After a failure the reads return null, so callers have to handle null
 * as well as an empty list.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import com.rendatec.imobs.core.Log.Logger;

import java.util.Calendar;
import java.util.List;

public class DBFeedback {

    private final DatabaseHelper databaseHelper;
    private Context mContext;

    public DBFeedback(Context context) {
        mContext = context;
        databaseHelper = DatabaseHelper.GetInstance(mContext, "", null, 0);
    }

    public List<ContentValues> GetFeedbackPendingScreen() {
        try {
            // show_screen is compared with the string "1", so only rows flagged for display are
            // returned.
            List<ContentValues> values = databaseHelper
                    .Select("imschedule",
                            new String[]{"screenid", "feedback_screen", "show_screen", "extra_values", "last_submittime"},
                            "show_screen=?", new String[]{"1"}, "last_submittime", "1");
            return values;
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }
    }

    /**
     * Matches on screenid; the result can be empty, or hold more than one row if InsertFeedback
     * was called twice for the same id.
     */
    public List<ContentValues> GetFeedbackSettings(String screenName) {
        try {
            List<ContentValues> values = databaseHelper
                    .Select("imschedule", new String[]{"screenid", "show_screen", "extra_values", "last_submittime"}, "screenid=?", new String[]{screenName});
            return values;
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        }
    }

    /**
     * Inserts without checking for an existing row with this screenid; the Update methods change
     * rows that are already there.
     */
    public void InsertFeedback(String screenid, String fb_screen, String show_screen, String extra_values) {
        try {
            ContentValues values = new ContentValues();
            values.put("screenid", screenid);
            values.put("feedback_screen", fb_screen);
            values.put("show_screen", show_screen);
            values.put("extra_values", extra_values);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            // getTime().getTime() is the current time in milliseconds since the epoch, stored as a
            // long.
            values.put("last_submittime", cal.getTime().getTime());
            databaseHelper.Insert("imschedule", values);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Changes only the show flag and refreshes last_submittime on every row with this screenid;
     * nothing happens if there is none.
     */
    public void UpdateFeedbackStatus(String screenid, String show_screen) {
        try {
            ContentValues values = new ContentValues();
            values.put("show_screen", show_screen);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            values.put("last_submittime", cal.getTime().getTime());
            databaseHelper.Update("imschedule", values, "screenid=?", new String[]{screenid});
        } catch (Exception ex) {
            Logger.error(ex);
        }

    }

    /**
     * Overwrites feedback_screen, show_screen and extra_values and refreshes the submit time,
     * still matching by screenid only.
     */
    public void UpdateFeedbackStatus(String screenid, String fb_screen, String show_screen, String extra_values) {
        try {
            ContentValues values = new ContentValues();
            values.put("feedback_screen", fb_screen);
            values.put("show_screen", show_screen);
            values.put("extra_values", extra_values);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            values.put("last_submittime", cal.getTime().getTime());
            databaseHelper.Update("imschedule", values, "screenid=?", new String[]{screenid});
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
