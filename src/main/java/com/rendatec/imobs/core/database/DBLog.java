/*
 * Buffers three kinds of records through DatabaseHelper: messages in imlog via LOG, raw device
 * data in imDevicelog via LogDeviceLog, and item usage events in imusagelog via the UsageLog
 * overloads. Each table has a Get method that passes "ID" and "10" to Select, and a Delete method
 * that takes ID values as text and builds its SQL by string concatenation.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class DBLog {

    private static DBLog instance = null;
    private Context mcontext;
    private DatabaseHelper databaseHelper;

    private DBLog(Context context)
    {
        this.mcontext = context;
        databaseHelper = DatabaseHelper.GetInstance(context, "", null, 0);
    }

    public static synchronized DBLog GetInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBLog(context);
        }

        return instance;
    }


    public void DeleteDeviceLogs(String list)
    {
        // Uses "=" rather than IN, so list must hold one id. For example "42" gives "delete from
        // imDevicelog where id =42;".
        String q = "delete from imDevicelog where id =" + list +";";
        databaseHelper.ExecuteQuery(q);
    }

    public void DeleteLogs(String list)
    {
        // Expects comma-separated ids. For example "3,5" gives "delete from imlog where id
        // in(3,5);". imusagelog is handled the same way below.
        String q = "delete from imlog where id in(" + list +");";
        databaseHelper.ExecuteQuery(q);
    }

    public void DeleteUsageLogs(String list)
    {
        String q = "delete from imusagelog where id in(" + list +");";
        databaseHelper.ExecuteQuery(q);
    }


    public List<ContentValues> GetDeviceLogs()
    {
        String[] columns = new String[] {"ID", "DATA"};
        String table = "imDevicelog";
        // Passes null selection and arguments, so no row filter is applied, only the "ID" and "10"
        // arguments.
        return databaseHelper.Select(table, columns, null, null, "ID", "10");
    }

    public List<ContentValues> GetLogs()
    {
        String[] columns = new String[] {"ID", "TAG", "MODE", "MESSAGE", "LOGTIME"};
        String table = "imlog";
        return databaseHelper.Select(table, columns, null, null, "ID", "10");
    }

    public List<ContentValues> GetUsageLogs()
    {
        String[] columns = new String[] {"ID", "ITEMID", "TYPE", "TIME", "FIELDID", "FIELDVALUE", "LATITUDE", "LONGITUDE"};
        String table = "imusagelog";
        return databaseHelper.Select(table, columns, null, null, "ID", "10");
    }


    /**
     * LOGTIME is not written here even though GetLogs reads it. Returns the long from
     * DatabaseHelper.Insert.
     */
    public long LOG(String tag, String mode, String message)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("TAG", tag);
        initialValues.put("MODE", mode);
        initialValues.put("MESSAGE", message);

        return databaseHelper.Insert("imlog", initialValues);
    }

    public void LogDeviceLog(String data)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("DATA", data);

        databaseHelper.Insert("imDevicelog", initialValues);
    }

    /**
     * Leaves FIELDID, FIELDVALUE, LATITUDE and LONGITUDE unset, although GetUsageLogs still
     * requests those columns.
     */
    public long UsageLog(String requestId, String type, String time)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("ITEMID", requestId);
        initialValues.put("TYPE", type);
        initialValues.put("TIME", time);

        return databaseHelper.Insert("imusagelog", initialValues);
    }

    /**
     * Coordinates are passed and stored as strings, not numbers.
     */
    public long UsageLog(String requestId, String type, String time, String fieldId, String value, String latitude, String longitude)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("ITEMID", requestId);
        initialValues.put("TYPE", type);
        initialValues.put("TIME", time);
        initialValues.put("FIELDID", fieldId);
        initialValues.put("FIELDVALUE", value);
        initialValues.put("LATITUDE", latitude);
        initialValues.put("LONGITUDE", longitude);

        return databaseHelper.Insert("imusagelog", initialValues);
    }
}
