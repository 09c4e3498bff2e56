package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rendatec.imobs.core.notification.gcm.GcmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Message storage and in-process listeners for received GcmMessage objects, as a process-wide
 * singleton.
 */
public class DBMessage {

    /**
     * Static, so cached unread counts are shared by every caller.
     */
    private static HashMap<String, Integer> messageCOunt = new HashMap<String, Integer>();
    private DatabaseHelper databaseHelper;
    private static DBMessage instance;
    private Context mcontext;
    private ArrayList<MessageEvent> mMessageEvents = new ArrayList<MessageEvent>();

    public interface MessageEvent {
        void OnReceive(GcmMessage message);
    }

    private DBMessage(Context context) {
        this.mcontext = context;
        databaseHelper = DatabaseHelper.GetInstance(mcontext, "", null, 0);
    }

    public static synchronized DBMessage GetInstance(Context context) {
        if (instance == null)
            instance = new DBMessage(context);
        return instance;
    }

    /**
     * A null array gives "". ["a","b"] gives "a,b".
     */
    private String convertToCommaDelimited(String[] list) {
        String ret = "";
        for (int i = 0; list != null && i < list.length; i++) {
            ret += list[i];
            if (i < list.length - 1)
                ret += ',';
        }
        return ret;
    }

    public void AddMessageEvents(MessageEvent event) {
        mMessageEvents.add(event);
    }

    /**
     * Keeps only the newest count rows, by id, for the header. Example: count 3 with ids 1 to 5
     * keeps 5, 4 and 3 and deletes 1 and 2. A count of 0 selects no ids, min() is NULL, and
     * nothing is deleted.
     */
    public void DeleteMessageByDays(int count, String header) {
        // Escape quotes since the header is embedded in a SQL literal
        String safeHeader = header == null ? null : header.replace("'", "''");
        String query = "delete from imMsgLookup where id <(select min(id) from (select  id from imMsgLookup where HEADER = '" + safeHeader + "' order by id desc limit " + count + ")) and HEADER = '" + safeHeader + "' ";
        databaseHelper.ExecuteQuery(query);
    }

    public void DeleteMessages(String header) {
        String[] whereArgs = {header};
        databaseHelper.Delete("imMsgLookup", "HEADER = ?", whereArgs);
    }

    public void DeleteMesssage(int ScreenId) {
        String[] whereArgs = {String.valueOf(ScreenId)};
        databaseHelper.Delete("imScreen", "ID = ?", whereArgs);
    }

    public List<ContentValues> GetMessages(String header, String from, String imei) {
        // Here header is bound as one value and is not split on commas. An empty from means no
        // sender filter.
        String selection = from.length() > 0 ? "HEADER in(?) AND SENDERID in (?)" : "HEADER in(?) ";
        String[] queryArgs = from.length() > 0 ? new String[]{header, from} : new String[]{header};

        List<ContentValues> values = databaseHelper.SelectMessages(selection, queryArgs);
        return values;
    }

    public Cursor GetMessagesCursor(String header, String from, String imei) {
        // A comma-separated header list becomes OR'd clauses. Example: "a,b" with from "x" gives
        // "( HEADER = ? OR HEADER = ?) AND SENDERID in (?)" with args [a, b, x].
        String fields[] = header.split(",");
        String selection = "";
        for (String f : fields)
            selection = selection.length() > 0 ? selection += " OR HEADER = ?" : " HEADER = ?";
        selection = "(" + selection + ")";
        if (from.length() > 0)
            selection += " AND SENDERID in (?)";

        String[] queryArgs = from.length() > 0 ? new String[fields.length + 1] : new String[fields.length];
        int i = 0;
        for (String h : fields)
            queryArgs[i++] = h;
        if (from.length() > 0)
            queryArgs[i] = from;

        return databaseHelper.SelectMessagesCursor(selection, queryArgs);
    }

    public int GetUnReadMessageCount(String header[], boolean force) {
        String selection = "";
        for (String f : header)
            selection = selection.length() > 0 ? selection += " OR HEADER = ?" : " HEADER = ?";
        selection = "(" + selection + ")";
        String str = convertToCommaDelimited(header);

        int cnt = 0;
        // force always re-queries the database and stores the fresh count.
        if (force || !messageCOunt.containsKey(selection)) {
            cnt = databaseHelper.SelectUnreadCountMessages(selection, header);
            messageCOunt.put(str, cnt);
        } else
            cnt = messageCOunt.get(str);
        return cnt;
    }

    public long InsertMessage(String imei, GcmMessage message) {
        ContentValues values = new ContentValues();
        values.put("HEADER", message.getmHeader());
        values.put("SENDERID", message.getmSenderId());
        values.put("MESSAGE", message.getmMessage());
        values.put("HASREAD", message.getmHasRead());
        long nId = databaseHelper.Insert("imMsgLookup", values);
        return nId;
    }

    public void RaiseMessageEvent(GcmMessage message) {
        for (int i = 0; i < mMessageEvents.size(); i++) {
            try {
                // A failing listener is ignored so the remaining listeners are still called.
                mMessageEvents.get(i).OnReceive(message);
            } catch (Exception ex) {
            }
        }
    }

    public void RmoveMessageEvents(MessageEvent event) {
        mMessageEvents.remove(event);
    }

    public void SaveCommand(String id, String command) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("COMMAND", command);
        databaseHelper.Replace("imGcmCommand", values);
    }

    public void UpdateMessagesASRead(String header) {
        ContentValues values = new ContentValues();
        // Read state is stored as the string "1".
        values.put("HASREAD", "1");
        String[] queryArgs = {header};
        databaseHelper.Update("imMsgLookup", values, "HEADER = ?", queryArgs);
    }

    public void UpdateMesssage(String id, String isread) {
        ContentValues values = new ContentValues();
        values.put("HASREAD", isread);
        String[] queryArgs = {id};
        databaseHelper.Update("imMsgLookup", values, "ID = ?", queryArgs);
    }
}
