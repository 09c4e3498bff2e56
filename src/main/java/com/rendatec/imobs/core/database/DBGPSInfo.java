/*
 * Buffers location fixes and network data in local tables. imGPSInfo holds GPS readings with
 * provider, accuracy, event code, API data and an error flag. imNetworkinfo holds URL and data
 * pairs, and imLastValidGps keeps one row with the time of the last valid fix. Reads return rows
 * with their ID column, and the delete methods remove rows by those IDs. One instance is created
 * lazily under a synchronized getter and shared.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DBGPSInfo {

    private static DBGPSInfo instance;
    private DatabaseHelper databaseHelper;

    private Context mcontext;

    private DBGPSInfo(Context ctx) {
        this.mcontext = ctx;
        databaseHelper = DatabaseHelper.GetInstance(mcontext, "", null, 0);
    }

    public static synchronized DBGPSInfo GetInstance(Context ctx) {
        if (instance == null)
            instance = new DBGPSInfo(ctx);

        return instance;
    }

    public void DeleteCellInfo(int id) {
        // The id is an int, so only a number can be concatenated into this statement.
        String query = "DELETE FROM imNetworkinfo WHERE ID = " + id;
        databaseHelper.ExecuteQuery(query);
    }

    public void DeleteGPSinfo(String arrid) {

        // arrid is placed inside IN(...) as it is, so it must be a comma-separated list of IDs
        // such as "3,4,7".
        String strQuery = "delete from imGPSInfo where id in(" + arrid + ");";

        databaseHelper.ExecuteQuery(strQuery);
    }

    public List<ContentValues> GetDbCellInfo() {
        List<ContentValues> contentValuesList =
                databaseHelper.Select("imNetworkinfo",
                        new String[]{"ID",
                                "DATA", "URL", "TAGTIME"},
                        null, null, "ID", "10");
        return contentValuesList;
    }

    /**
     * If the count query fails, the error is printed and 0 is returned; the long count is narrowed
     * to int.
     */
    public int GetGPSInfoCount() {
        long recordCount = 0;
        try {
            String strQuery = "SELECT COUNT(*) AS RECORDS FROM  imGPSInfo";
            recordCount = databaseHelper.SelectCountQuery(strQuery, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (int) recordCount;
    }

    public List<ContentValues> GetGPSInfos() {

        List<ContentValues> contentValuesList =
                databaseHelper.Select("imGPSInfo",
                        new String[]{"ID",
                                "GPSLAT", "GPSLNG", "GPSTIME", "GPSPROV", "ACCURACY", "TAGGEDTIME", "GPSEVENT", "API_DATA", "HASERROR"},
                        null, null, "ID", "10");
        return contentValuesList;
    }

    public void InsertCellInfo(String URL, String DATA) {
        ContentValues cv = new ContentValues();

        try {
            // TAGTIME is the current local time as yyyy-MM-dd HH:mm:ss text; insert failures are
            // printed and the row is dropped.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String TAGTIME = simpleDateFormat.format(new Date());

            cv.put("URL", URL);
            cv.put("DATA", DATA);
            cv.put("TAGTIME", TAGTIME);

            databaseHelper.Insert("imNetworkinfo", cv);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void InsertGPSInfo(double LAT, double LNG, long GPSTIME, String GPSPROV, float ACCURACY, long TAGGEDTIME, int GPSEVENT, String GPSAPI, int hasError) {
        ContentValues cv = new ContentValues();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // GPSTIME and TAGGEDTIME arrive as epoch milliseconds and are stored as yyyy-MM-dd
            // HH:mm:ss text in the device's time zone.
            String tagTime = simpleDateFormat.format(new Date(GPSTIME));
            String taggedTime = simpleDateFormat.format(new Date(TAGGEDTIME));

            cv.put("GPSLAT", LAT);
            cv.put("GPSLNG", LNG);
            cv.put("GPSTIME", tagTime);
            cv.put("GPSPROV", GPSPROV);
            cv.put("ACCURACY", ACCURACY);
            cv.put("TAGGEDTIME", taggedTime);
            cv.put("GPSEVENT", GPSEVENT);
            // New rows start with STATUS 0, a column that GetGPSInfos does not read back.
            cv.put("STATUS", 0);
            cv.put("API_DATA", GPSAPI);
            cv.put("HASERROR", hasError);

            databaseHelper.Insert("imGPSInfo", cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void UpdateLastValidGpsInfo() {
        // The fixed ID 1 with INSERT OR REPLACE keeps a single row that each call overwrites;
        // SQLite's datetime() with no arguments gives the current UTC time.
        String query = "INSERT OR REPLACE INTO imLastValidGps(ID,LASTUPDATE) VALUES(1,datetime())";
        databaseHelper.ExecuteQuery(query);
    }


}
