/*
 * Keeps one shared object that reads and writes the lookup and drop-down tables (imLookup,
 * imLookupDetails, imDropDown, imDropDownProps) through a DatabaseHelper fetched once in the
 * constructor. Most methods build a selection with ? placeholders plus a matching argument array
 * and hand both to the helper's Select, Insert, Update or Delete. Many of them catch exceptions,
 * print them and return an empty list or zero rather than throwing. BulkInsert loads
 * imLookupDetails rows from JSON in one transaction, and the four-argument GetDropDown narrows
 * drop-down rows by related REL columns.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBLookup {

    private DatabaseHelper databaseHelper;
    /**
     * Created lazily on the first GetInstance call; the Context passed that first time is kept for
     * as long as the instance lives, and contexts passed later are ignored.
     */
    private static DBLookup instance;
    private Context mcontext;

    private DBLookup(Context context) {
        this.mcontext = context;
        databaseHelper = DatabaseHelper.GetInstance(mcontext, "", null, 0);
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot each build their own
     * instance.
     */
    public static synchronized DBLookup GetInstance(Context context) {
        if (instance == null)
            instance = new DBLookup(context);
        return instance;
    }

    /**
     * Values are bound by position, so every object must carry all nine string keys and the
     * table's ten columns must be in this order. A missing key makes getString throw, the
     * exception is caught, and the transaction ends unmarked, so the whole batch is rolled back.
     * For example, if the third of three objects lacks "lat", the first two rows are discarded
     * too.
     */
    public void BulkInsert(String fieldid, JSONArray values) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        SQLiteStatement statement = null;
        try {
            String sql = "INSERT INTO imLookupDetails VALUES (?,?,?,?,?,?,?,?,?,?);";
            statement = db.compileStatement(sql);
            db.beginTransaction();
            for (int i = 0; i < values.length(); i++) {
                JSONObject object = values.getJSONObject(i);
                // The one compiled statement is reused for every row, so bindings left from the
                // previous row are cleared before the new values are bound.
                statement.clearBindings();
                statement.bindString(1, fieldid);
                statement.bindString(2, object.getString("id"));
                statement.bindString(3, object.getString("name"));
                statement.bindString(4, object.getString("lat"));
                statement.bindString(5, object.getString("lng"));
                statement.bindString(6, object.getString("rid"));
                statement.bindString(7, object.getString("uid"));
                statement.bindString(8, object.getString("screenIds"));
                statement.bindString(9, object.getString("visiblefields"));
                statement.bindString(10, object.getString("data"));
                statement.execute();
            }
            // Only a transaction marked successful is committed by endTransaction; if this line is
            // never reached, every row inserted in the loop is rolled back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (statement != null)
                statement.close();
        }
    }

    public void DeleteDropDownItem(String id, String fieldId) {
        String[] whereArgs = {fieldId, id};
        databaseHelper.Delete("imDropDown", "FIELDID = ? and ID = ?", whereArgs);
    }

    public void DeleteLookupDetails(String fieldid) {
        String[] queryArgs = {fieldid};
        databaseHelper.Delete("imLookupDetails", "FieldId = ?", queryArgs);
    }

    public List<ContentValues> GetDropDown(String fieldId) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        try {
            String columns[] = {"ID", "VALUE", "VF", "EXTRA_ATTRIBUTE"};
            String[] queryArgs = {fieldId};
            values = databaseHelper.Select("imDropDown", columns, "FIELDID = ?", queryArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    public List<ContentValues> GetDropDown(String fieldId, String id) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        try {
            String columns[] = {"ID", "VALUE", "VF", "EXTRA_ATTRIBUTE"};
            String[] queryArgs = {fieldId, id};
            values = databaseHelper.Select("imDropDown", columns, "FIELDID = ? AND ID = ?", queryArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    /**
     * Each name in rid gets a 1-based REL column number from its position. Each condition field
     * found among those names adds a REL placeholder. Example: rid "t.a,t.b,t.c", conditionFields
     * "x.b,x.c" and conditionValues "5,7" give rf [a,b,c], the filter "AND ( REL2 = ? AND REL3 = ?
     * OR ID = 0 )" and the args [fieldId,"5","7"]. If any of the three inputs is null or empty,
     * the query falls back to the one-argument overload.
     */
    public List<ContentValues> GetDropDown(String fieldId, String rid, String conditionFields, String conditionValues) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        try {
            if (rid != null && rid.length() > 0 && conditionFields != null && conditionFields.length() > 0 && conditionValues != null && conditionValues.length() > 0) {
                // Strip any table prefix so related fields can be matched by column name
                String[] rf = rid.split(",");
                int i = 0;
                for (String s : rf)
                    rf[i++] = s.replaceAll(".*\\.", "");

                String[] columns = {"ID", "VALUE", "VF", "EXTRA_ATTRIBUTE"};
                String selection = "";
                String fields[] = conditionFields.split(",");
                String[] queryArgs = new String[(conditionValues.split(",")).length + 1];
                boolean hasRel = false;
                boolean hasCondition = false;
                for (String f : fields) {
                    // indexOf gives -1 when the name is absent, so adding 1 makes 0 mean "not
                    // related" and makes 1 upward the REL column suffix.
                    int relIndex = Arrays.asList(rf).indexOf(f.replaceAll(".*\\.", "")) + 1;
                    if (relIndex > 0) {
                        hasCondition = true;
                        if (selection.isEmpty())
                            selection = "AND ( ";

                        if (!hasRel) {
                            selection = selection.concat("REL" + relIndex);
                            hasRel = true;
                        } else
                            selection = selection.concat(" AND ").concat("REL" + relIndex);
                        selection = selection.concat(" = ?");
                    }
                }
                // Because AND binds tighter than OR, a row with ID 0 matches no matter what its
                // REL values are, so it stays in every filtered result.
                if (!selection.isEmpty() && hasCondition)
                    selection = selection.concat(" OR ID = 0 )");

                queryArgs[0] = fieldId;
                for (i = 0; i < (conditionValues.split(",")).length; i++) {
                    queryArgs[i + 1] = (conditionValues.split(","))[i];
                }
                values = databaseHelper.Select("imDropDown", columns, "FIELDID = ?" + selection, queryArgs, "ID ASC", null);
                Log.d("TEST_S","vlues size : "+values.size());
            } else
                values = GetDropDown(fieldId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    public List<ContentValues> GetDropDownProps(String fieldId) {
        List<ContentValues> values = new ArrayList<ContentValues>();
        try {
            String columns[] = {"ID", "FIELDID", "SYNCINTERVAL", "LASTUPDATE"};
            String[] queryArgs = {fieldId};
            values = databaseHelper.Select("imDropDownProps", columns, "FIELDID = ?", queryArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    /**
     * The filter is wrapped in % on both sides, so it matches anywhere in textvalue. A % or _
     * inside textfilter also acts as a LIKE wildcard. At most 50 rows are returned, in idValue order.
     */
    public List<ContentValues> GetFilteredLookup(String fieldid, String textfilter) {
        // Java string concatenation turns a null textfilter into "%null%", so it becomes a literal
        // search for the text "null".
        String[] queryArgs = {fieldid, "%" + textfilter + "%"};
        String columns[] = {"idValue", "textvalue"};
        return databaseHelper.Select("imLookupDetails", columns, "FieldId = ? and textvalue like ? ", queryArgs, "idValue ASC", "50");
    }

    public List<ContentValues> GetLookup(String fieldid) {
        String[] queryArgs = {fieldid};
        String columns[] = {"FieldId", "cnt", "SYNCED", "PAGEINDEX"};
        return databaseHelper.Select("imLookup", columns, "FieldId = ?", queryArgs, "FieldId ASC", null);
    }

    public List<ContentValues> GetLookupDetails(String fieldid, String idvalue) {
        String[] queryArgs = {fieldid, idvalue};
        String columns[] = {"idValue", "textvalue", "lat", "long", "SCREENIDS", "VF", "DATA"};
        return databaseHelper.Select("imLookupDetails", columns, "FieldId = ? and idValue = ?", queryArgs, "50");
    }

    /**
     * Returns 0 both when no rows exist and when the query fails, because the exception is caught
     * and cnt keeps its starting value.
     */
    public int GetRowCount(String fieldid) {
        int cnt = 0;
        try {
            String[] queryArgs = {fieldid};
            // The tab characters are plain whitespace to SQLite and do not change the query.
            String query = "SELECT COUNT(*)\tFROM imLookupDetails WHERE \tFieldId = ?";
            cnt = databaseHelper.SelectCountQuery(query, queryArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cnt;
    }

    public void InsertDropDown(List<ContentValues> dropDownValues) {
        try {
            databaseHelper.Insert("imDropDown", dropDownValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void InsertDropDownProps(ContentValues valuesm) {
        try {
            databaseHelper.Insert("imDropDownProps", valuesm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every key is read before the single Insert, so a missing key throws JSONException first and
     * no partial imLookup row is written. Note that the key "notsetid" is stored in the NOTESETID
     * column, and "count" is stored in cnt as a string.
     */
    public void InsertLookup(JSONObject object) {
        ContentValues values = new ContentValues();
        try {
            values.put("FIELDID", object.getString("fieldid"));
            values.put("HEADERS", object.getString("headers"));
            values.put("NSCREEN", object.getString("nscreen"));
            values.put("TITLE", object.getString("title"));
            values.put("DISTANCE", object.getString("distance"));
            values.put("RF", object.getString("relatedFields"));
            values.put("NOTESETID", object.getString("notsetid"));
            values.put("notsetText", object.getString("notsetText"));
            values.put("cnt", object.getString("count"));
            databaseHelper.Insert("imLookup", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing a null where clause deletes every imDropDown row for all fields. The imLookup and
     * imLookupDetails tables are not touched.
     */
    public void RemoveAllLookupValues() {
        try {
            databaseHelper.Delete("imDropDown", null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The int id is turned into a string and matched against FieldId, so this removes every
     * drop-down row of that field rather than a single item.
     */
    public void RemoveDropdown(int id) {
        try {
            String[] whereArgs = {String.valueOf(id)};
            databaseHelper.Delete("imDropDown", "FieldId = ?", whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void RemoveDropdownProps(String fieldid) {
        try {
            String[] whereArgs = {String.valueOf(fieldid)};
            databaseHelper.Delete("imDropDownProps", "FieldId = ?", whereArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears imLookupDetails for every field at once, whereas DeleteLookupDetails removes the rows
     * of one field only.
     */
    public void RemoveLookupDetails() {
        try {
            databaseHelper.Delete("imLookupDetails", null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike most methods here, this has no try/catch, so any exception from Update reaches the
     * caller, as with the two Delete methods and the three lookup queries.
     */
    public void UpdateDropDownProps(String fieldId, ContentValues values) {
        String[] queryArgss = {fieldId};
        databaseHelper.Update("imDropDownProps", values, "FIELDID = ?", queryArgss);
    }
}
