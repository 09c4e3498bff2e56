/*
 * Records geofence events in imGEOFence through the shared DatabaseHelper. InsertTimeSpent adds
 * rows with STATUS "2". The GetGeoFences overloads read rows by STATUS, optionally also by
 * REQUESTID, and DeleteGeoFences removes a single row by its ID.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class DBGeofence {

    private static DBGeofence instance = null;
    private Context mcontext;
    private DatabaseHelper databaseHelper;

    private DBGeofence(Context context)
    {
        this.mcontext = context;
        databaseHelper = DatabaseHelper.GetInstance(context, "", null, 0);
    }

    /**
     * Synchronized lazy creation; the first caller's context is kept and later ones are ignored.
     */
    public static synchronized DBGeofence GetInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBGeofence(context);
        }

        return instance;
    }

    public void DeleteGeoFences(int id)
    {
        String whereClause = "ID = ?";
        String[] whereArgs = new String[] {
                String.valueOf(id)
        };
        databaseHelper.Delete("imGEOFence", whereClause, whereArgs);
    }

    public List<ContentValues> GetGeoFences(int top)
    {
        String[] columns = new String[] {"ID", "REQUESTID", "EVENTTYPE", "EVENTTIME"};
        String whereClause = "STATUS = ? ";
        // The int argument is bound to the STATUS placeholder as text, so passing 2 matches rows
        // written by InsertTimeSpent. "50" is passed as the last Select argument.
        String[] whereArgs = new String[] {
                String.valueOf(top)
        };

        return databaseHelper.Select("imGEOFence", columns, whereClause, whereArgs, "50");
    }


    public List<ContentValues> GetGeoFences(String requestId, int top)
    {
        String[] columns = new String[] {"ID", "REQUESTID", "EVENTTYPE", "EVENTTIME"};
        // Same as the single-argument overload, with the rows narrowed to one REQUESTID.
        String whereClause = "REQUESTID = ? and STATUS = ? ";
        String[] whereArgs = new String[] {
                requestId,
                String.valueOf(top)
        };

        return databaseHelper.Select("imGEOFence", columns, whereClause, whereArgs, "50");
    }


    public void InsertTimeSpent(String requestId, int eventType, String occurredTime)
    {
        ContentValues initialValues = new ContentValues();
        try {
            initialValues.put("REQUESTID", requestId);
            initialValues.put("EVENTTYPE", eventType);
            initialValues.put("EVENTTIME", occurredTime);
            // Status is stored as the string "2". Any exception from building or inserting the row
            // is printed and not rethrown.
            initialValues.put("STATUS", "2");
            databaseHelper.Insert("imGEOFence", initialValues);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }


    }


}
