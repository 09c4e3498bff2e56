/*
 * Keeps GPS track data in two tables through DatabaseHelper. ImTrackInfoMain holds header rows
 * keyed by REFID and a clock-based MASTER_ID. ImTrackInfo holds individual fixes that link back to
 * a header by REFID, TRACKTYPE and MASTER_ID. InsertTrackMain returns the master id that the long
 * InsertGPSInfo overload stores with each fix, and those fixes start with SYNCED 0. The unsent-fix
 * reads return ID values that UpdateGPSInfoAsSynced takes to flag rows as 1. ClearAllGpsInfo and
 * ClearSyncedGPSInfo then delete flagged rows. GetInstance hands out one shared object.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBGeoTrack {

    /**
     * Created lazily by GetInstance; the context of the first caller is the one kept for the life
     * of the instance.
     */
    private static DBGeoTrack instance = null;
    private long masterId = 0;
    private Context mcontext;
    private DatabaseHelper databaseHelper;

    private DBGeoTrack(Context context)
    {
        this.mcontext = context;
        // Uses the same GetInstance arguments as the other DB classes in this package.
        databaseHelper = DatabaseHelper.GetInstance(context, "", null, 0);
    }

    /**
     * Uses the current wall-clock time in milliseconds since the epoch as the id, which equals
     * System.currentTimeMillis(). Two tracks started within the same millisecond therefore get the
     * same value.
     */
    private long GenerateMasterId(){
        Calendar calander = Calendar.getInstance();
        Date date = calander.getTime();
        long number = date.getTime();
        return number;
    }

    /**
     * Synchronized, so two threads calling it first at once cannot each construct an instance.
     * After the first call the context argument is ignored and the cached object is returned.
     */
    public static synchronized DBGeoTrack GetInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBGeoTrack(context);
        }

        return instance;
    }

    /**
    * Clear all gps info marked as synced
     * */
    public void ClearAllGpsInfo()
    {
        String table = "ImTrackInfo";
        // Only rows already flagged SYNCED 1 are removed; fixes still waiting to be sent (SYNCED
        // 0) survive.
        String whereClause = "SYNCED= ? ";
        String[] whereArgs = new String[] {
                String.valueOf(1)
        };
        databaseHelper.Delete(table, whereClause, whereArgs);
    }

    /**
     * Clear all track main table
     * */
    public void ClearAllTrackMain()
    {
        String table = "ImTrackInfoMain";
        // No filter is passed here, unlike ClearTrackMain, which limits the delete to one REFID.
        String whereClause = null;
        String[] whereArgs = null;
        databaseHelper.Delete(table, whereClause, whereArgs);
    }

    public void ClearGPSInfo(String refId)
    {
        String table = "ImTrackInfo";
        // Removes every fix of the reference whatever its SYNCED value, unlike ClearSyncedGPSInfo.
        String whereClause = "REFID= ? ";
        String[] whereArgs = new String[] {
                String.valueOf(refId)
        };
        databaseHelper.Delete(table, whereClause, whereArgs);
    }

    public void ClearSyncedGPSInfo(String requestId)
    {
        String table = "ImTrackInfo";
        // Combines the SYNCED 1 filter of ClearAllGpsInfo with a REFID filter, so unsent fixes of
        // the same reference are kept.
        String whereClause = "SYNCED =1 AND REFID= ? ";
        String[] whereArgs = new String[] {
                String.valueOf(requestId)
        };
        databaseHelper.Delete(table, whereClause, whereArgs);
    }

    public void ClearTrackMain(String refId)
    {
        String table = "ImTrackInfoMain";
        String whereClause = "REFID = ? ";
        String[] whereArgs = new String[] {
                String.valueOf(refId)
        };
        databaseHelper.Delete(table, whereClause, whereArgs);
    }

    public List<ContentValues> GetGPSInfoMain(String refId)
    {
        String[] columns = new String[] {"REFID", "CHAINAGENO, DISTANCE, TRACKTYPE, MASTER_ID"};
        String table = "ImTrackInfoMain";
        String selection = "REFID= ? ";
        String[] selectionArgs = new String[] {
                String.valueOf(refId),
        };

        return databaseHelper.Select(table, columns, selection, selectionArgs, "ID", "");
    }

    /**
     * Return gps infos which is not synced
     *
     * */
    public List<ContentValues> GetGPSInfos()
    {
        String[] columns = new String[] {"ID", "REFID", "GPSLAT", "GPSLNG", "GPSTIME", "GPSPROV", "CHAINAGE", "TRACKSTATE", "TRACKSEQ", "TRACKTYPE", "MASTER_ID", "UID", "PATHTXT"};
        String table = "ImTrackInfo";
        // The selection has no placeholders, so an empty argument array is passed.
        String selection = "SYNCED =0";
        String[] selectionArgs = new String[] {
        };

        // Passes "100" as the last Select argument, where the per-reference reads pass "". Each
        // row also carries MASTER_ID, UID and PATHTXT along with the position fields.
        return databaseHelper.Select(table, columns, selection, selectionArgs, "ID", "100");
    }

    public List<ContentValues> GetGPSInfos(String refId, String chainage, long masterId)
    {
        String[] columns = new String[] {"ID", "REFID", "GPSLAT", "GPSLNG", "GPSTIME", "GPSPROV", "CHAINAGE", "TRACKSTATE", "TRACKSEQ"};
        String table = "ImTrackInfo";
        // The chainage parameter fills the TRACKTYPE placeholder, and masterId is bound as text.
        // Fixes written with the short InsertGPSInfo overload have no MASTER_ID or TRACKTYPE
        // stored and are not matched here.
        String selection = "REFID= ? AND TRACKTYPE = ? AND MASTER_ID = ?";
        String[] selectionArgs = new String[] {
                String.valueOf(refId),
                String.valueOf(chainage),
                String.valueOf(masterId)
        };

        return databaseHelper.Select(table, columns, selection, selectionArgs, "ID", "");
    }


    public List<ContentValues> GetGPSInfosforSync(String refId, String trackType)
    {
        String[] columns = new String[] {"ID", "REFID", "GPSLAT", "GPSLNG", "GPSTIME", "GPSPROV", "CHAINAGE", "TRACKSTATE", "TRACKSEQ", "TRACKTYPE", "MASTER_ID", "UID"};
        String table = "ImTrackInfo";
        // Unsent fixes for one reference and track type. The returned ID column is what
        // UpdateGPSInfoAsSynced expects in its list.
        String selection = "SYNCED =0 AND REFID= ? AND TRACKTYPE=?";
        String[] selectionArgs = new String[] {
                String.valueOf(refId),
                String.valueOf(trackType),
        };

        return databaseHelper.Select(table, columns, selection, selectionArgs, "ID", "");
    }

   public long GetMasterId(String refId)
   {
       List<ContentValues> columnsList = new ArrayList<ContentValues>();
       String[] columns = new String[] {
               "ID"
       };
       String table = "ImTrackInfoMain";
       String selection = "REFID = ?";
       String[] selectionArgs = new String[] {
               refId
       };

       // Select is called without the two trailing arguments used by the other reads in this
       // class.
       columnsList = databaseHelper.Select(table, columns, selection, selectionArgs);
       int id = 0;
       // With no header row for refId the method returns 0. Otherwise it takes the ID column of
       // the first row, reading it as an int before widening it to the long result.
       if(!columnsList.isEmpty()){
           id = columnsList.get(0).getAsInteger("ID").intValue();
       }
       return id;
   }

    /**
     * Writes a fix already marked SYNCED 1. It is never returned by the unsent reads and is
     * removed by ClearAllGpsInfo. Any exception is printed and swallowed, so the caller gets no
     * signal of failure.
     */
    public void InsertGPSInfo(int refId, double latitude, double longitude)
    {
        ContentValues initialValues = new ContentValues();
        try {
            initialValues.put("REFID", refId);
            initialValues.put("GPSLAT", latitude);
            initialValues.put("GPSLNG", longitude);
            initialValues.put("SYNCED", 1);
            databaseHelper.Insert("ImTrackInfo", initialValues);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }


    }

    /**
     * Writes a fix with SYNCED 0 so it shows up in GetGPSInfos and GetGPSInfosforSync until
     * flagged. masterId should be the value InsertTrackMain returned for the track, so that the
     * three-key GetGPSInfos finds the fix.
     */
    public void InsertGPSInfo(int refId, double latitude, double longitude, String time, String provider, float accuracy, int trackType, int chainage, int trackState, int trackSeq, long masterId, String uid, String pathtxt)
    {
        ContentValues initialValues = new ContentValues();
        try {
            initialValues.put("MASTER_ID", masterId);
            initialValues.put("REFID", refId);
            initialValues.put("GPSLAT", latitude);
            initialValues.put("GPSLNG", longitude);
            initialValues.put("GPSTIME", time);
            initialValues.put("GPSPROV", provider);
            initialValues.put("TRACKTYPE", trackType);
            initialValues.put("SYNCED", 0);
            initialValues.put("CHAINAGE", chainage);
            initialValues.put("TRACKSTATE", trackState);
            initialValues.put("TRACKSEQ", trackSeq);
            initialValues.put("UID", uid);
            initialValues.put("PATHTXT", pathtxt);
            databaseHelper.Insert("ImTrackInfo", initialValues);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The id is generated before the row is built. If Insert throws, the exception is only printed
     * and the generated id is still returned. 0 is returned only if GenerateMasterId itself fails.
     */
    public long InsertTrackMain(int refId, int trackType, int distance, int chainageNo, String uid){
        ContentValues initialValues = new ContentValues();
        long masterId = 0;
        try {
            masterId = GenerateMasterId();
            initialValues.put("REFID", refId);
            initialValues.put("TRACKTYPE", trackType);
            initialValues.put("DISTANCE", distance);
            initialValues.put("CHAINAGENO", chainageNo);
            initialValues.put("MASTER_ID", masterId);
            initialValues.put("UID", uid);
            databaseHelper.Insert("ImTrackInfoMain", initialValues);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return masterId;

    }

    public void UpdateEncodePath(String encodedPath, int trackId){
        ContentValues args = new ContentValues();
        args.put("PATHTXT", encodedPath);
        // Sets PATHTXT on every header row with that REFID, across all of its master ids.
        databaseHelper.Update("ImTrackInfoMain",args, "REFID = ?",new String[]{ String.valueOf(trackId)});
    }

    public void UpdateChainageNo(int trackId, int chainageNo, long masterId){
        ContentValues args = new ContentValues();
        args.put("CHAINAGENO", chainageNo);
        // masterId is compared against the ID column, the same column GetMasterId reads. Only one
        // header of the reference is updated.
        databaseHelper.Update("ImTrackInfoMain", args, "REFID = ? AND ID = ?", new String[]{String.valueOf(trackId), String.valueOf(masterId)});
    }

    public void UpdateGPSInfoAsSynced(String ids)
    {
        ContentValues newValues = new ContentValues();
        newValues.put("SYNCED", 1);

        // The ids string is placed directly into the IN list. For example "3,4,7" gives "ID
        // IN(3,4,7)", so no whereArgs are passed.
        String whereClause = "ID IN("+ids+")";

        databaseHelper.Update("ImTrackInfo", newValues, whereClause, null);
    }


}
