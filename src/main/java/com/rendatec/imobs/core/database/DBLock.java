/*
 * Stores lock settings per item as ITEMID and SETTINGS pairs in the lock table through the shared
 * DatabaseHelper. InsertLock adds a row, GetLockS reads the SETTINGS of the rows for an item, and
 * DeleteLockInfo removes every row of that item.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class DBLock {

    private static DBLock instance = null;
    private DatabaseHelper databaseHelper;
    Context context;

    private DBLock(Context context)
    {
        this.context = context;
        databaseHelper = DatabaseHelper.GetInstance(context, "",null,0);
    }

    /**
     * Synchronized lazy creation; the context of the first call is the one kept.
     */
    public static synchronized DBLock GetInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DBLock(context);
        }

        return instance;
    }

    public void DeleteLockInfo(String itemId)
    {
        String table = "imNokeLocks";
        String whereClause = "ITEMID= ?";
        String[] whereArgs = new String[] {
                itemId
        };
        databaseHelper.Delete(table, whereClause, whereArgs);
    }

    /**
     * InsertLock never replaces an existing row, so an item can have several rows. Each one comes
     * back as its own ContentValues holding only SETTINGS.
     */
    public List<ContentValues> GetLockS(String itemId)
    {
        String[] columns = new String[] {"SETTINGS"};
        String table = "imNokeLocks";
        String selection = "ITEMID = ?";
        String[] selectionArgs = new String[] {
                itemId
        };

        return databaseHelper.Select(table, columns, selection, selectionArgs);
    }

    /**
     * Any exception is printed and swallowed, so a failed insert is invisible to the caller.
     */
    public void InsertLock(String itemId, String settings)
    {
        ContentValues initialValues = new ContentValues();
        try
        {
            initialValues.put("ITEMID", itemId);
            initialValues.put("SETTINGS", settings);

            databaseHelper.Insert("imNokeLocks", initialValues);
        }
        catch (Exception CA)
        {
            CA.printStackTrace();
        }
    }


}
