/*
 * Keeps a queue of pending submissions in the imsubmitq table, where each row holds a key, the
 * request text and an update time. InsertSubmit adds a row, GetSubmitQ and GetSubmitQBykey read
 * rows back, and DeleteSubmitQ removes the rows for a key.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class DBSubmitQ {

    private DatabaseHelper databaseHelper;
    private Context mcontext;

    public DBSubmitQ(Context mcontext) {

        this.mcontext = mcontext;


        // Gets the helper through the same GetInstance call and arguments used by DBSubListLookup
        // and DBUtility.
        this.databaseHelper = DatabaseHelper.GetInstance(mcontext,"",null,0);
    }

    public void DeleteSubmitQ(String key) {
        String where = "mkey = ?";
        String[] whereArgs = new String[] { key };
        this.databaseHelper.Delete("imsubmitq", where, whereArgs);
    }

    public List<ContentValues> GetSubmitQ() {

        String[] COLS = new String[]{"mkey","mrequest", "updatetime"};

        // A null selection and null arguments return every queued row.
        return this.databaseHelper.Select("imsubmitq", COLS, null, null);
    }

    public List<ContentValues> GetSubmitQBykey(String key) {

        String[] COLS = new String[]{"mkey","mrequest", "updatetime"};
        String Select = "mkey=?";
        String[] selectionArgs = {String.valueOf(key)};
        return this.databaseHelper.Select("imsubmitq", COLS, Select, selectionArgs);
    }

    public void InsertSubmit(String key, String jsonString, String crntTime) {

        jsonString = jsonString.replaceAll("\"","\\\"");
        ContentValues contentValues = new ContentValues();
        contentValues.put("mkey", key);
        contentValues.put("mrequest", jsonString);
        contentValues.put("updatetime", crntTime);

        this.databaseHelper.Insert("imsubmitq", contentValues);
    }


}
