/*
 * Records per-field tracking data in the imFieldTrack table: screen id, version, an updated flag,
 * a timestamp and cc notes. A single lazily created instance is kept in a static field. Rows with
 * updated equal to 0 are the ones getFieldIds returns. updateFieldStatus and getField locate rows
 * by fieldid, while deleteFieldIds removes rows by screen id.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class DBFieldVersionTrack {
    private static DBFieldVersionTrack mDBSettings;
    private DatabaseHelper databaseHelper;
    private Context mcontext;

    private DBFieldVersionTrack(Context context) {
        mcontext = context;
        databaseHelper = DatabaseHelper.GetInstance(mcontext, "", null, 0);
    }

    public static DBFieldVersionTrack GetInstance(Context context) {
        if (mDBSettings == null)
            mDBSettings = new DBFieldVersionTrack(context);

        return mDBSettings;
    }

    public void deleteFieldIds(String screenId) {
        databaseHelper.Delete("imFieldTrack", "screenid = ?", new String[]{screenId});
    }

    /**
     * Returns only the fieldid column; an empty list means no row has that id.
     */
    public List<ContentValues> getField(String feildId) {
        return databaseHelper.Select(
                "imFieldTrack",
                new String[]{"fieldid"}, "fieldid=?", new String[]{feildId});
    }

    /**
     * Picks rows whose updated value equals the string "0".
     */
    public List<ContentValues> getFieldIds() {
        return databaseHelper.Select(
                "imFieldTrack",
                new String[]{"fieldid,cc"}, "updated=?", new String[]{String.valueOf(0)});
    }

    /**
     * Adds a row without checking for an existing fieldid, so repeated calls can leave duplicate
     * rows.
     */
    public void insertField(String screenId, int version, String fieldId, int updated,
                            String timestamp, String cc) {
        ContentValues cv = new ContentValues();
        cv.put("screenid", screenId);
        cv.put("fieldid", fieldId);
        cv.put("version", version);
        cv.put("updated", updated);
        cv.put("timestamp", timestamp);
        cv.put("cc", cc);

        databaseHelper.Insert("imFieldTrack", cv);
    }

    /**
     * Empty Version, screenId or ccNotes leave those columns as they are, while updated and
     * timestamp are always written. None of the three may be null, since equals is called on each.
     * Version arrives here as a string, but insertField takes it as an int.
     */
    public void updateFieldStatus(String screenId, String Version, String fieldId,
                                  int updated, String timestamp, String ccNotes) {
        ContentValues cv = new ContentValues();
        cv.put("updated", updated);

        if (!Version.equals("")) {
            cv.put("version", Version);
        }
        cv.put("updated", updated);
        cv.put("timestamp", timestamp);

        if (!screenId.equals("")) {
            cv.put("screenid", screenId);
        }

        if (!ccNotes.equals("")) {
            cv.put("cc", ccNotes);
        }

        databaseHelper.Update("imFieldTrack", cv,
                "fieldid= ?", new String[]{fieldId});
    }
}
