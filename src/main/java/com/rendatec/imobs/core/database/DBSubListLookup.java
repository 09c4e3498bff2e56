/*
 * Reads and writes lookup rows in the imSubListLookup table and per-field settings rows in
 * imLookup, all through the DatabaseHelper obtained in the constructor. Bulk loads reuse one
 * compiled INSERT statement inside a single transaction. Deletes and most selects build SQL text
 * and hand it to ExecuteQuery or Select. The geographic queries filter or order rows by LATITUDE
 * and LONGITUDE, and the paged queries turn a page index into a LIMIT offset. Field ids, parent
 * lists and child filters are spliced into the SQL unquoted, so callers must pass text that is
 * already valid SQL, such as plain numbers.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.rendatec.imobs.core.data.ChildListItem;
import com.rendatec.imobs.core.data.Lookup;

import java.util.ArrayList;
import java.util.List;

public class DBSubListLookup {

	private Context mcontext;
	private static DBSubListLookup instance = null;
	/**
	 * Only the first call creates the object, so the context from that call is kept and contexts
	 * passed later are ignored.
	 */
	public static synchronized DBSubListLookup GetInstance(Context mcontext) {
		if (instance == null) {
			instance = new DBSubListLookup(mcontext);
		}

		return instance;
	}

	private DatabaseHelper databaseHelper;

	public DBSubListLookup(Context mcontext) {

		this.mcontext = mcontext;

		this.databaseHelper = DatabaseHelper.GetInstance(mcontext,"",null,0);
	}

	/**
	 * Inserts every entry of values and then every entry of notsetvalue in one transaction. If any
	 * bind or execute throws, setTransactionSuccessful is skipped and endTransaction rolls back
	 * all rows. The exception is only printed, so the caller is not told.
	 */
	public void BulkInsert(ArrayList<Lookup> values,ArrayList<Lookup> notsetvalue){
		// The insert is positional with twelve placeholders, so the bind order below must follow
		// the table's column order exactly.
		String LIN_LOOKUPINSERT = "INSERT INTO imSubListLookup VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
        SQLiteDatabase db = null;
		SQLiteStatement stmt = null;
		try {

			db = databaseHelper.getWritableDatabase();
			// The statement is compiled once and reused for each row, with clearBindings dropping
			// the previous row's values.
			stmt = db.compileStatement( LIN_LOOKUPINSERT );


			db.beginTransaction();
			for(int i = 0 ; i < values.size(); i ++)
			{
				stmt.clearBindings();

				// Null or empty coordinates become "0", a null parent becomes "0", and a null
				// nScreen becomes an empty string.
				String latitude = "0";
				String longitude = "0";
				String parent_id = "0";
				String nScreen = "";

				if (values.get(i).getLat() != null && values.get(i).getLat().length() > 0){
					latitude = values.get(i).getLat();
				}

				if (values.get(i).getLng() != null && values.get(i).getLng().length() > 0){
					longitude = values.get(i).getLng();;
				}
				if(values.get(i).getmParentId() != null){
					parent_id = values.get(i).getmParentId();
				}
				if(values.get(i).getnScreen() != null){
					nScreen = values.get(i).getnScreen();

				}

				// bindString rejects null on Android, so getId, getfieldid, getName, getmResult
				// and getmUID must be non-null. Otherwise the whole batch rolls back.
				stmt.bindString(1,values.get(i).getId());
				stmt.bindString(2,values.get(i).getfieldid());
				stmt.bindString(3,values.get(i).getName());
				stmt.bindString(4,latitude);
				stmt.bindString(5,longitude);
				stmt.bindString(6,"");
				stmt.bindString(7,"");
				stmt.bindString(8,values.get(i).getmResult());
				stmt.bindString(9,parent_id );
				stmt.bindString(10,nScreen);
				// The numeric type is stored as text, so type 2 is written as "2".
				stmt.bindString(11,String.valueOf(values.get(i).getmType()));
				stmt.bindString(12,values.get(i).getmUID() );

				stmt.execute();
			}

			// The second list is optional: when it is null, only the first list is inserted.
			if (notsetvalue != null){
				for(int i = 0 ; i < notsetvalue.size(); i ++)
				{
					stmt.clearBindings();

					String latitude = "0";
					String longitude = "0";
					String parent_id = "0";
					String nScreen = "";

					// Only null is replaced here. An empty latitude or longitude is stored as an
					// empty string, not "0" as in the first loop.
					if (notsetvalue.get(i).getLat() != null){
						latitude = notsetvalue.get(i).getLat();
					}
					if (notsetvalue.get(i).getLng() != null ){
						longitude = notsetvalue.get(i).getLng();
					}
					if(notsetvalue.get(i).getmParentId() != null){
						parent_id = notsetvalue.get(i).getmParentId();
					}
					if(notsetvalue.get(i).getnScreen() != null){
						nScreen = notsetvalue.get(i).getnScreen();
					}

					stmt.bindString(1,notsetvalue.get(i).getId());
					stmt.bindString(2,notsetvalue.get(i).getfieldid());
					stmt.bindString(3,notsetvalue.get(i).getName());
					stmt.bindString(4,latitude);
					stmt.bindString(5,longitude);
					stmt.bindString(6,"");
					stmt.bindString(7,"");
					stmt.bindString(8,notsetvalue.get(i).getmResult());
					stmt.bindString(9,parent_id );
					stmt.bindString(10,nScreen);
					// These rows always get type "0", whatever their own type is.
					stmt.bindString(11,"0" );
					stmt.bindString(12,notsetvalue.get(i).getmUID() );

					stmt.execute();
				}
			}

			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Holds the list from the last BulkInsertSubList call. Each call replaces it, and only that
	 * method reads it.
	 */
	ArrayList<ChildListItem> childItems = new ArrayList<ChildListItem>();
	/**
	 * Inserts child items into the eight named columns in one transaction, so any other columns
	 * take their default values. Any failure rolls back the whole batch and is only printed.
	 */
	public void BulkInsertSubList(ArrayList<ChildListItem> json) {

		childItems = json;
		String LIN_SUBLOOKUPINSERT = "INSERT INTO imSubListLookup (ID,FIELDID,NAME,LATITUDE,LONGITUDE,SETTINGS,OTHERS,PARENTID) VALUES (?,?,?,?,?,?,?,?);";
		SQLiteDatabase db = null;
		SQLiteStatement stmt = null;
		try {

			db = databaseHelper.getWritableDatabase();
			db.beginTransaction();
			stmt = db.compileStatement( LIN_SUBLOOKUPINSERT );
			for (int i = 0; i < json.size(); i++) {


				stmt.clearBindings();

				// getFieldid must be non-null. Items whose field id is "0" get a generated ID
				// equal to their 1-based list position, so the third item gets "3". Other items
				// keep their own ID.
				if(childItems.get(i).getFieldid().equals("0")){
					stmt.bindString(1, String.valueOf(i+1));}
				else{
					stmt.bindString(1, childItems.get(i).getId());
                }
				stmt.bindString(2, childItems.get(i).getFieldid());
				stmt.bindString(3, childItems.get(i).getName());
				stmt.bindString(4, childItems.get(i).getLatitude());
				stmt.bindString(5, childItems.get(i).getLongitude());
				stmt.bindString(6, childItems.get(i).getSettings());
				stmt.bindString(7, childItems.get(i).getOthers());
				stmt.bindString(8, childItems.get(i).getParent_id());
                stmt.execute();

			}
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
			db.endTransaction();
		}
	}

	public void DeleteAllSubLookup()
	{
		// Removes every row of the sub-list table, for all field ids.
		String delQry = String.format("DELETE FROM imSubListLookup");
		this.databaseHelper.ExecuteQuery(delQry);

	}
	public void DeleteLookup(String ID)
	{
		// This overload deletes from imLookup, the settings table, not from the sub-list table.
		String delQry = String.format("DELETE FROM imLookup WHERE FieldId = %s ", ID);
		this.databaseHelper.ExecuteQuery(delQry);
	}
	public boolean DeleteLookup(String ID, String Parentid)
	{
		// The second argument is matched against ID, not PARENTID. The result is whatever the
		// helper's ExecuteQuery reports.
		String delQry = String.format("DELETE FROM imSubListLookup WHERE FieldId = %s  AND ID = %S", ID, Parentid);
		return  this.databaseHelper.ExecuteQuery(delQry);
	}
	/**
	 * Deletes the listed rows of field ID, then the rows of field paraentid whose PARENTID is one
	 * of those same ids. For example, ids 4 and 7 are joined to "4,7" and used in both IN clauses.
	 */
	public void DeleteLookupDetails(String ID, String paraentid,ArrayList<Lookup> Parentid)
	{
		String[] ids = new String[Parentid.size()];
		for (int i =  0; i < Parentid.size(); i++) {
			ids[i] = Parentid.get(i).getId();
		}
		String Parentid1 = TextUtils.join(",", ids );
		String delQry = String.format("DELETE FROM imSubListLookup WHERE FieldId = %s AND ID IN (%s) ; ", ID, Parentid1);
		this.databaseHelper.ExecuteQuery(delQry);
		delQry = String.format("DELETE FROM imSubListLookup WHERE FieldId = %s AND PARENTID IN(%s); ", paraentid, Parentid1);
		this.databaseHelper.ExecuteQuery(delQry);
	}


	public void DeleteSubLookup(String ParentId)
	{
		// The argument is matched against FieldId, so this clears every row of that field.
		String delQry = String.format("DELETE FROM imSubListLookup WHERE FieldId = %s ", ParentId);
		this.databaseHelper.ExecuteQuery(delQry);
	}

	public List<ContentValues> GetChildLookup(String FieldID, String Parent) {

		// Parent is placed inside IN (...) as given, so it can be one id or a comma-separated list
		// such as "3,5".
		String slctQry = "SELECT ID,NAME,FIELDID,SETTINGS,OTHERS,RESULT, LONGITUDE, LATITUDE,NSCREEN FROM imSubListLookup WHERE FIELDID = " + FieldID + " AND PARENTID IN (" + Parent + ")";

		return this.databaseHelper.Select(slctQry);
	}

	/**
	 * Returns rows of one field whose coordinates lie strictly inside the given box. The result
	 * can also be narrowed by a raw SQL condition and a NAME substring.
	 */
	public List<ContentValues> GetLocationLookup(String fieldid,String childfitler, String name, double latitudeMin,double latitudeMax,double longitudeMin,double longitudeMax) {

		String filer="";
		// childfitler is a raw SQL condition joined with AND. An empty string adds nothing, but a
		// null would throw.
		if(childfitler.length() > 0)
			filer = " AND " + childfitler;

		String slctQry = "SELECT ID,NAME,FIELDID,SETTINGS,OTHERS,RESULT, LONGITUDE, LATITUDE,NSCREEN FROM imSubListLookup " +
				"WHERE FIELDID = " + fieldid + filer + " AND LATITUDE > " + latitudeMin + "  AND LATITUDE < " + latitudeMax + " AND LONGITUDE > " + longitudeMin + " AND LONGITUDE <  " + longitudeMax ;

		// A non-empty name switches to a query that also requires NAME to contain it.
		if (name.length() > 0) {
			// quotes in the search text are doubled so they stay inside the SQL literal
			slctQry = "SELECT ID,NAME,FIELDID,SETTINGS,OTHERS,RESULT, LONGITUDE, LATITUDE,NSCREEN FROM imSubListLookup " +
					"WHERE FIELDID = " + fieldid + filer + " AND NAME LIKE '%" + name.replace("'", "''") + "%' AND " +
					"LATITUDE > " + latitudeMin + "  AND LATITUDE < " + latitudeMax + " AND LONGITUDE > " + longitudeMin + " AND LONGITUDE <  " + longitudeMax ;

		}
		return this.databaseHelper.Select(slctQry);
	}

	public List<ContentValues> GetLookup(String fieldid, double latitudeMin,double latitudeMax,double longitudeMin,double longitudeMax) {


		// Uses the same box filter as GetLocationLookup, but the values are bound instead of
		// concatenated. Each bound is passed as its String.valueOf text, so 12.5 becomes "12.5".
		String[] selectionArgs = {fieldid, String.valueOf(latitudeMin),String.valueOf(latitudeMax), String.valueOf(longitudeMin),String.valueOf(longitudeMax)};
		String[] COLS = new String[]{"ID", "NAME", "FIELDID", "SETTINGS", "OTHERS","RESULT","LATITUDE", "LONGITUDE","NSCREEN"};
		String selection  = "FIELDID = ? AND LATITUDE > ?  AND LATITUDE < ? AND LONGITUDE > ? AND LONGITUDE < ?" ;

		return this.databaseHelper.SelectLookup("imSubListLookup", COLS,selection, selectionArgs);
	}

	public List<ContentValues> GetLookup(String FieldID, String id) {

		String slctQry = "SELECT ID,NAME,FIELDID,SETTINGS,OTHERS,RESULT, LONGITUDE, LATITUDE,NSCREEN FROM imSubListLookup WHERE FIELDID = " + FieldID + " AND ID = " + id;
		return 	this.databaseHelper.Select(slctQry);
	}


	public List<ContentValues> GetLookup(String fieldid, String name,int pageIndex) {

		// Here pageIndex is 1-based with 20 rows per page. Page 1 gives "0,20", and page 3 gives
		// "40,20", which skips 40 rows and returns the next 20.
		int start = (pageIndex -1) * 20;
		String limit = String.valueOf(start)+ ",20";
		String slctQry = "SELECT ID,NAME,FIELDID,SETTINGS,OTHERS,RESULT, LONGITUDE, LATITUDE,NSCREEN FROM imSubListLookup WHERE FIELDID = " + fieldid + " LIMIT " + limit;
		if (name.length() > 0) {
			slctQry = "SELECT ID,NAME,FIELDID,SETTINGS,OTHERS,RESULT, LONGITUDE, LATITUDE,NSCREEN FROM imSubListLookup WHERE FIELDID = " + fieldid + " AND NAME LIKE '%" + name.replace("'", "''") + "%' LIMIT " + limit;
		}
		return this.databaseHelper.Select(slctQry);
	}

	public List<ContentValues> GetLookup(String fieldid, String name,String childfitler, int pageIndex,double latitude,double longitude) {

		// Here pageIndex is 0-based with 200 rows per page. Page 0 gives "0,200", and page 2 gives
		// "400,200".
		int start = pageIndex * 200;
		String filer="";
		if(childfitler.length() > 0)
			filer = " AND " + childfitler;

		String limit = String.valueOf(start)+ ",200";
		// Sorts by latitude distance first and uses longitude distance only to break ties; this is
		// not true distance. For example, a row 0.1 off in latitude and 5 off in longitude comes
		// before one that is 0.2 off in latitude and 0 off in longitude.
		String slctQry = "SELECT ID,NAME,FIELDID,SETTINGS,OTHERS,RESULT, LONGITUDE, LATITUDE,NSCREEN FROM imSubListLookup WHERE FIELDID = " + fieldid + filer + " ORDER BY  ABS(LATITUDE- " + latitude + "),ABS(LONGITUDE - "+ longitude + ") LIMIT " + limit;
		if (name.length() > 0) {
			slctQry = "SELECT ID,NAME,FIELDID,SETTINGS,OTHERS,RESULT, LONGITUDE, LATITUDE,NSCREEN FROM imSubListLookup WHERE FIELDID = " + fieldid + filer + " AND NAME LIKE '%" + name.replace("'", "''") + "%' ORDER BY  ABS(LATITUDE- " + latitude + "),ABS(LONGITUDE - "+ longitude + ") LIMIT " + limit;
		}
		return this.databaseHelper.Select(slctQry);
	}
	/**
	 * Reads back the distance and not-set columns that the four-argument InsertLookup stores in
	 * imLookup for a field.
	 */
	public List<ContentValues> GetLookupMaindetails(String fieldid) {

		String slctQry = "FIELDID = ? " ;
		String[] COLS = new String[]{"FIELDID", "DISTANCE", "NOTESETID", "notsettext"};

		String[] selectionArgs={fieldid};
		return this.databaseHelper.SelectLookup("imLookup",COLS,slctQry, selectionArgs);
	}

	public int GetRowCount(String fieldid) {

 		int iRowCnt = 0;
		// Any exception yields 0, so a result of 0 can mean either no rows or a failed query.
		try {
			String slctQry = "SELECT COUNT(*)\tFROM imSubListLookup WHERE \tFIELDID = ?";
			String[] selectionArgs={fieldid};
			iRowCnt = this.databaseHelper.SelectCountQuery(slctQry, selectionArgs);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return iRowCnt;
	}

	/**
	 * This overload writes settings and LastUpdate to imLookup. The next one writes DISTANCE,
	 * NOTESETID and notsetText instead.
	 */
	public void InsertLookup(int fieldid, String settings, String lastupdate) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("fieldid", fieldid);
		contentValues.put("settings", settings);
		contentValues.put("LastUpdate", lastupdate);

		this.databaseHelper.Insert("imLookup", contentValues);
	}

	public void InsertLookup(String fieldid, int distance, String notesetid,String notsettext) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("FIELDID", fieldid);
		contentValues.put("DISTANCE", distance);
		contentValues.put("NOTESETID", notesetid);
		contentValues.put("notsetText", notsettext);
		this.databaseHelper.Insert("imLookup", contentValues);
	}

	/**
	 * Inserts one sub-list row and stores skip in NSCREEN. It returns false only when Insert
	 * throws, and true otherwise.
	 */
	public boolean InsertLookup(int id, int fieldid, String name, String latitude, String longitude,String Result,int parentid,String skip) {

		boolean Result1 = true;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("ID", id);
			contentValues.put("FIELDID", fieldid);
			contentValues.put("NAME", name);
			contentValues.put("LATITUDE", latitude);
			contentValues.put("LONGITUDE", longitude);
			contentValues.put("RESULT", Result);
			contentValues.put("PARENTID", parentid);
			contentValues.put("NSCREEN", skip);

			this.databaseHelper.Insert("imSubListLookup", contentValues);
			Result1 = true;
		} catch (Exception e) {

			e.printStackTrace();
			Result1 = false;
		}
		return Result1;
	}


	/**
	 * Sets the sync flag and last page index on the imLookup rows for a field. If no row has that
	 * field id, nothing changes.
	 */
	public void UpdateSyncStatus(String fieldid, int synced, int pageIndex) {

		ContentValues values = new ContentValues();
		values.put("SYNCED", synced);
		values.put("PAGEINDEX", pageIndex);

		String where = "FIELDID = ?";
		String[] whereArgs = new String[] { fieldid };
		this.databaseHelper.Update("imLookup", values, where, whereArgs);
	}
}
