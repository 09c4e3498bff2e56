/*
 * Process-wide singleton that starts at most one AsyncDBLookup per field id and relays their
 * progress to per-field listeners. Every task it starts shares one relay listener. At call time
 * the relay looks up whatever listener AddOnStatusUpdate stored for that field, so a screen may
 * register before or after the sync begins.
 */
package com.rendatec.imobs.core.data.lookup;

import android.content.Context;

import java.util.HashMap;

public class DBLookupManager {
    private static HashMap<String, AsyncDBLookup> dbSyncHash;
    private static HashMap<String, OnStatusUpdate> dbStatusHash;
    private OnStatusUpdate onStatusUpdate;
    private Context mContext;
    private static DBLookupManager mdbLookupManager;

    /**
     * The context from the first call is kept for all later tasks; contexts passed to later calls
     * are ignored.
     */
    public static DBLookupManager GetInstance(Context context) {
        if (DBLookupManager.mdbLookupManager == null) {
            DBLookupManager.mdbLookupManager = new DBLookupManager(context);
        }
        return DBLookupManager.mdbLookupManager;
    }

    private DBLookupManager(Context context) {
        dbSyncHash = new HashMap<String, AsyncDBLookup>();
        dbStatusHash = new HashMap<String, OnStatusUpdate>();
        mContext = context;
        onStatusUpdate = new OnStatusUpdate() {
            @Override
            public void SetStatus(String fieldId, double count, double rowCount) {
                // Updates for fields with no registered listener are dropped, and listener errors
                // are only printed.
                if (DBLookupManager.dbStatusHash.containsKey(fieldId)) {
                    try {
                        OnStatusUpdate statusUpdate = DBLookupManager.dbStatusHash.get(fieldId);
                        statusUpdate.SetStatus(fieldId, count, rowCount);
                    } catch (Exception EX) {
                        EX.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Without pForce, any existing entry blocks a new sync, even one whose task has finished. With
     * pForce the old task is only removed from the map, not cancelled, and a new one starts.
     */
    public void SyncLookup(String fieldId, boolean pForce) {
        if (!DBLookupManager.dbSyncHash.containsKey(fieldId) || pForce) {
            if (DBLookupManager.dbSyncHash.containsKey(fieldId))
                DBLookupManager.dbSyncHash.remove(fieldId);
            AsyncDBLookup dbLookup = new AsyncDBLookup(fieldId, mContext);
            dbLookup.setOnStatusUpdate(onStatusUpdate);
            // AsyncTask.execute must be called on the main thread, so SyncLookup must be called
            // there too.
            dbLookup.execute();
            dbSyncHash.put(fieldId, dbLookup);
        }
    }

    /**
     * One listener per field: a later call replaces the earlier listener.
     */
    public void AddOnStatusUpdate(String fieldId, OnStatusUpdate pOnStatusUpdate) {
        DBLookupManager.dbStatusHash.put(fieldId, pOnStatusUpdate);
    }

    public interface OnStatusUpdate {
        void SetStatus(String fieldId, double count, double rowCount);
    }
}
