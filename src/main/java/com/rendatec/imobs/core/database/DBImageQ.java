/*
 * Queues form images in imImageQ through DatabaseHelper. Rows are created by InsertImage or
 * InsertImageFileAttachment with AUTOSAVE "0". SetAutoSave flags a row, SetData replaces its DATA,
 * and SetSaved marks it ISSAVED "1". GetImages returns only rows with ISSAVED "1", and
 * RemoveUnsavedImages deletes rows where both ISSAVED and AUTOSAVE are "0". The single-row lookups
 * return one column as a string, or "" when no row has that ID.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class DBImageQ {
    private static DBImageQ mDBImageQ = null;
    /**
     * Creates the single instance on first call. Later calls return it and ignore their context.
     */
    public static DBImageQ GetInstance(Context context)
    {
        if (mDBImageQ == null)
        {
            mDBImageQ = new DBImageQ(context);
        }

        return mDBImageQ;
    }

    private Context mcontext;
    private DatabaseHelper databaseHelper;

    private DBImageQ(Context context)
    {
        this.mcontext = context;
        databaseHelper = DatabaseHelper.GetInstance(context, "", null, 0);
    }

    public void DeleteImageQ(String id)
    {
        String table = "imImageQ";
        String whereClause = "ID= ?";
        String[] whereArgs = new String[] {
                String.valueOf(id)
        };
        databaseHelper.Delete(table, whereClause, whereArgs);
    }

    public String GetImageBase64(String id)
    {
        List<ContentValues> objs;

        String[] columns = new String[] {"DATA"};
        String table = "imImageQ";
        String selection = "ID=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };

        // Returns the DATA of the first matching row converted with toString, or "" when the list
        // is empty.
        objs = databaseHelper.Select(table, columns, selection, selectionArgs);
        if(objs.size() > 0){
            return objs.get(0).get("DATA").toString();
        } else{
            return "";
        }

    }

    public String GetImageData(String id)
    {
        List<ContentValues> objs;

        // Requests seven columns but returns only DATA, so the result is the same as
        // GetImageBase64.
        String[] columns = new String[] {"ID","INSTANCEID", "FIELDID", "FORMDID", "PREFIX", "DATA", "FIELDATTR"};
        String table = "imImageQ";
        String selection = "ID=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };

        objs = databaseHelper.Select(table, columns, selection, selectionArgs);
        if(objs.size() > 0){
            return objs.get(0).get("DATA").toString();
        } else{
            return "";
        }

    }

    public String GetTag(String id)
    {
        List<ContentValues> objs;

        String[] columns = new String[] {"ID","INSTANCEID", "FIELDID", "FORMDID", "PREFIX", "DATA", "FIELDATTR", "TAG"};
        String table = "imImageQ";
        String selection = "ID=?";
        String[] selectionArgs = new String[] {
                String.valueOf(id)
        };

        objs = databaseHelper.Select(table, columns, selection, selectionArgs);
        if(objs.size() > 0){
            // Returns the TAG column. Among the inserts shown here, only InsertImageFileAttachment
            // sets it.
            return objs.get(0).get("TAG").toString();
        } else{
            return "";
        }

    }

    public List<ContentValues> GetImages(){
        String[] columns = new String[] {"ID","INSTANCEID", "FIELDID", "FORMDID", "PREFIX", "DATA", "FIELDATTR", "TAG", "JSON_DATA"};
        String table = "imImageQ";
        // Only rows marked saved are returned. Unlike the single-row lookups, every column comes
        // back, including TAG and JSON_DATA.
        String selection = "ISSAVED=?";
        String[] selectionArgs = new String[] {
                "1"
        };

        return databaseHelper.Select(table, columns, selection, selectionArgs);

    }

    /**
     * ISSAVED is not set here. The long produced by DatabaseHelper.Insert is returned unchanged.
     */
    public long InsertImage(String instanceId, String fieldId, String formId, String base64Image, String prefix, String fieldAttr)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("INSTANCEID", instanceId);
        initialValues.put("FIELDID", fieldId);
        initialValues.put("FORMDID", formId);
        initialValues.put("PREFIX", prefix);
        initialValues.put("DATA", base64Image);
        initialValues.put("FIELDATTR", fieldAttr);
        // AUTOSAVE "0" keeps the row eligible for RemoveUnsavedImages until SetAutoSave or
        // SetSaved changes one of the two flags.
        initialValues.put("AUTOSAVE", "0");
        return databaseHelper.Insert("imImageQ", initialValues);
    }

    /**
     * Same as InsertImage, but also stores TAG and JSON_DATA, which GetTag and GetImages read
     * back.
     */
    public long InsertImageFileAttachment(String instanceId, String fieldId, String formId, String base64Image, String prefix, String fieldAttr, String tag, String jsonData)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put("INSTANCEID", instanceId);
        initialValues.put("FIELDID", fieldId);
        initialValues.put("FORMDID", formId);
        initialValues.put("PREFIX", prefix);
        initialValues.put("DATA", base64Image);
        initialValues.put("FIELDATTR", fieldAttr);
        initialValues.put("AUTOSAVE", "0");
        initialValues.put("TAG", tag);
        initialValues.put("JSON_DATA", jsonData);
        return databaseHelper.Insert("imImageQ", initialValues);
    }

    public int RemoveUnsavedImages()
    {
        String table = "imImageQ";
        String whereClause = "ISSAVED= ? AND AUTOSAVE = ?";

        String[] whereArgs = new String[] {
                "0",
                "0"
        };

        // Returns the count from Delete. A row with either flag set to "1" is kept.
        return databaseHelper.Delete(table, whereClause, whereArgs);
    }

    public int SetAutoSave(String id)
    {
        ContentValues args = new ContentValues();
        args.put("AUTOSAVE", "1");
        // AUTOSAVE "1" protects the row from RemoveUnsavedImages even while ISSAVED is still "0".
        // Returns the Update result.
        return databaseHelper.Update("imImageQ", args, "ID=?", new String[] {String.valueOf(id)} );
    }

    public int SetData(String id, String data)
    {
        ContentValues args = new ContentValues();
        args.put("DATA", data);
        return databaseHelper.Update("imImageQ", args, "ID=?", new String[] {String.valueOf(id)} );
    }

    /**
     * Besides setting ISSAVED "1", this overwrites INSTANCEID and FIELDATTR with the values given
     * at save time. From then on GetImages includes the row.
     */
    public int SetSaved(String id, String instanceId, String fieldAttr)
    {
        ContentValues args = new ContentValues();
        args.put("ISSAVED", "1");
        args.put("FIELDATTR", fieldAttr);
        args.put("INSTANCEID", instanceId);
        return databaseHelper.Update("imImageQ", args, "ID=?", new String[] {String.valueOf(id)} );
    }

}
