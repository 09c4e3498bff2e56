/*
 * Queues log records in a local DBLog store and pushes them to a server through JSONParser,
 * deleting records only after the server reports success. The single instance from GetInstance
 * creates a runnable that drains general logs as one batch, device logs one by one and usage logs
 * as one batch. It runs first after 60 seconds on a background HandlerThread and then every
 * LogPushInterval minutes. AddUsageLog and StartPushCurrentDeviceInfo add records, and HandleLogQ
 * requests an extra drain.
 */
package com.rendatec.imobs.core.Log;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBLog;
import com.rendatec.imobs.core.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogQManager {

    private static final String REAL_TIME_LOGGING = "realtime_logging";
    /**
     * Minutes between drains; 10 gives 10 * 60 * 1000 = 600000 ms in the runnable.
     */
    private static int LogPushInterval = 10;
    private static Context mContext;
    private static DBLog mdbLog;
    private static LogQManager logQManager;
    private Timer timer;
    private static Runnable runnable;
    /**
     * Shared handler, built once on its own thread while it is still null.
     */
    private static Handler handler;
    private imobiClient mwsClient;

    private LogQManager(Context context, imobiClient wsClient) {
        mContext = context;

        mwsClient = wsClient;

        mdbLog = DBLog.GetInstance(context);
        InitlizeLogQ();
    }


    private void DeleteDeviceLOGs(ContentValues log) {
        String ids = log.getAsString("ID");
        mdbLog.DeleteDeviceLogs(ids);
    }

    /**
     * Joins the IDs with commas, so records with IDs 3, 4 and 7 give "3,4,7", and deletes them in
     * one store call.
     */
    private void DeleteLOGs(List<ContentValues> logs) {
        String ids = "";
        for (int i = 0; i < logs.size(); i++) {
            ContentValues log = logs.get(i);
            if (ids.length() > 0)
                ids += "," + log.getAsString("ID");
            else
                ids = log.getAsString("ID");
        }
        mdbLog.DeleteLogs(ids);
    }

    /**
     * Same comma-joined delete for usage records; any failure is printed and swallowed.
     */
    private void DeleteUsageLOGs(List<ContentValues> logs) {
        try {
            String ids = "";
            for (int i = 0; i < logs.size(); i++) {
                ContentValues log = logs.get(i);
                if (ids.length() > 0)
                    ids += "," + log.getAsString("ID");
                else
                    ids = log.getAsString("ID");
            }
            mdbLog.DeleteUsageLogs(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their
     * arguments.
     */
    public static LogQManager GetInstance(Context context, imobiClient wsClient) {
        if (logQManager == null)
            logQManager = new LogQManager(context, wsClient);
        return logQManager;
    }

    /**
     * Sends each device record's DATA separately and deletes only those the server accepted, so
     * failed ones wait for the next drain; always returns true.
     */
    private boolean HandleDeviceLog() {
        try {
            List<ContentValues> logs = mdbLog.GetDeviceLogs();
            int count = logs.size();
            JSONParser jsonParser = JSONParser.GetInstance(mContext);
            if (count > 0) {
                for (int i = 0; i < logs.size(); i++) {
                    ContentValues log = logs.get(i);
                    if (jsonParser.JsonLogData(log.getAsString("DATA")).isSuccess())
                        DeleteDeviceLOGs(log);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends all pending general log records as one JSON object under Data and deletes them
     * together on success; a failed send keeps every record and returns false.
     */
    private boolean HandleLogQFile() {
        boolean success = true;
        try {
            List<ContentValues> logs = mdbLog.GetLogs();
            int count = logs.size();
            if (count > 0) {
                JSONObject joQData = new JSONObject();
                JSONArray jaLogData = new JSONArray();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                for (int i = 0; i < logs.size(); i++) {
                    ContentValues log = logs.get(i);
                    // Each record becomes an array of ID, TAG, MODE, MESSAGE, the time as text and
                    // the raw LOGTIME, in that order.
                    JSONArray jaLog = new JSONArray();
                    jaLog.put(log.get("ID"));
                    jaLog.put(log.get("TAG"));
                    jaLog.put(log.get("MODE"));
                    jaLog.put(log.get("MESSAGE"));
                    // LOGTIME is read as epoch milliseconds and formatted in the device's default
                    // time zone.
                    jaLog.put(sdf.format(new Date(log.getAsLong("LOGTIME"))));
                    jaLog.put(log.get("LOGTIME"));
                    jaLogData.put(jaLog);
                }
                joQData.put("Data", jaLogData);
                JSONParser jsonParser = JSONParser.GetInstance(mContext);
                if (jsonParser.JsonLogData(joQData.toString()).isSuccess())
                    DeleteLOGs(logs);
                else
                    success = false;
            }
            // After a successful batch of 10 or more, fetches and sends again: a batch of 12 leads
            // to another round, while a batch of 9 ends the loop.
            if (success && count >= 10)
                success = HandleLogQFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Like HandleLogQFile, but for usage records sent under UsageData, with the same repeat-on-10
     * rule.
     */
    private boolean HandleUsageLog() {
        boolean success = true;
        try {
            List<ContentValues> logs = mdbLog.GetUsageLogs();
            int count = logs.size();
            if (count > 0) {
                JSONObject jObj = new JSONObject();
                JSONArray jArr = new JSONArray();
                for (int i = 0; i < logs.size(); i++) {
                    ContentValues log = logs.get(i);
                    JSONArray jLog = new JSONArray();
                    jLog.put(log.get("ID"));
                    jLog.put(log.get("ITEMID"));
                    jLog.put(log.get("TYPE"));
                    jLog.put(log.get("TIME"));
                    jLog.put(log.get("FIELDID"));
                    jLog.put(log.get("FIELDVALUE"));
                    jLog.put(log.get("LATITUDE"));
                    jLog.put(log.get("LONGITUDE"));
                    jArr.put(jLog);
                }
                jObj.put("UsageData", jArr);
                JSONParser jsonParser = JSONParser.GetInstance(mContext);
                if (jsonParser.JsonUsageLogData(jObj.toString()).isSuccess())
                    DeleteUsageLOGs(logs);
                else
                    success = false;
            }
            if (success && count >= 10)
                success = HandleUsageLog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private void InitlizeLogQ() {
        runnable = new Runnable() {
            @Override
            public void run() {
                HandleLogQFile();
                HandleDeviceLog();
                HandleUsageLog();
                // Reposts itself whatever the drains returned, so the cycle keeps running every
                // 600000 ms at the default interval.
                handler.postDelayed(runnable, LogPushInterval * 60 * 1000);
            }
        };

        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("HandlerThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            handler.postDelayed(runnable, 60000);
        }

    }

    public void AddUsageLog(String itemId, String type, String fieldId, String value, String Latitude, String Longitude) {
        try {
            // Usage times are stored as dd/MM/yyyy HH:mm:ss text, unlike the epoch milliseconds
            // sent for general logs.
            String logtime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date().getTime());
            DBLog dbLog = DBLog.GetInstance(mContext);
            dbLog.UsageLog(itemId, type, logtime, fieldId, value, Latitude, Longitude);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the given string straight to the server without queuing it; the result is ignored.
     */
    public boolean HandleDeviceLog(String session) {
        try {
            JSONParser jsonParser = JSONParser.GetInstance(mContext);
            jsonParser.JsonLogData(session).isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Schedules one more run of the shared runnable 5000 ms from now on the existing handler.
     */
    public void HandleLogQ() {
        if (handler == null)
            handler = new Handler();
        handler.postDelayed(runnable, 5 * 1000);
    }

    /**
     * True when the realtime_logging preference is "1" or empty, and false for any other value.
     */
    public boolean RealTimeLoggerEnabled() {
        String value = utility.ReadPreferences(REAL_TIME_LOGGING, mContext);
        return value.equals("1") || value.equals("");
    }

    /**
     * Stores the session JSON as a device log first, so it survives a failed send, then requests a
     * drain.
     */
    public void StartPushCurrentDeviceInfo(JSONObject jObjSession) {
        try {
            mdbLog.LogDeviceLog(jObjSession.toString());
            HandleLogQ();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
