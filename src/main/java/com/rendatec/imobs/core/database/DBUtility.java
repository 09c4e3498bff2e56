/*
 * Gives one lazily created instance that wraps DatabaseHelper for maintenance and raw queries.
 * ClearAllDbData empties most tables. Select runs any query and returns its rows as a JSON array
 * of objects with string values.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Set;

public class DBUtility {

	private static DBUtility instance = null;

	public static synchronized DBUtility GetInstance(Context context) {
		if (instance == null) {
			instance = new DBUtility(context);
		}

		return instance;
	}

	private Context mcontext;
	private DatabaseHelper databaseHelper;

	private DBUtility(Context context) {
		this.mcontext = context;

		this.databaseHelper = DatabaseHelper.GetInstance(context,"",null,0);
	}


	/**
	 * Lists every table in sqlite_master and deletes its rows, except that imImageQ, imsubmitq and
	 * imAuthentication are skipped and imSettings keeps the rows with ID 1 and 3. An exception
	 * ends the loop, so later tables are left as they were.
	 */
	public void ClearAllDbData() {
		try {
			String selectQry = "SELECT name FROM sqlite_master WHERE type='table'";

			List<ContentValues> arrValues = this.databaseHelper.Select(selectQry);

			for(ContentValues value : arrValues) {
				String tabName = value.getAsString("name");
				if (tabName.equals("imImageQ") || tabName.equals("imsubmitq") || tabName.equals("imAuthentication")) {
					continue;
				}

				// %S upper-cases the table name, so imLookup becomes IMLOOKUP. This still matches
				// because SQLite table names are case-insensitive.
				String delQry = String.format("DELETE FROM %S", tabName);

				if(tabName.equals("imSettings"))
					delQry = String.format("DELETE FROM %S WHERE ID NOT IN (1,3)",tabName);

				boolean Idel =this.databaseHelper.ExecuteQuery(delQry);
				Log.d("TEST_S", Idel + "");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Returns false both when the helper reports false and when it throws.
	 */
	public boolean ExecuteQuery(String query)
	{
		try {

			return this.databaseHelper.ExecuteQuery(query);

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	public JSONArray Select(String query)
	{
		JSONArray jsonArray = null;
		try {

			jsonArray = new JSONArray();

			List<ContentValues> arrValues = this.databaseHelper.Select(query);

			for(ContentValues value : arrValues) {

				JSONObject rowObj = new JSONObject();

				Set<String> keySet = value.keySet();

				for (String key: keySet){

					// Every value is stored as a string, so 12 comes back as "12". A SQL NULL
					// makes the value null, and putting a null removes that key from the row
					// object.
					rowObj.put(key, value.getAsString(key));
				}

				jsonArray.put(rowObj);
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Unlike ExecuteQuery, this method rethrows failures as a RuntimeException, so callers
			// never receive null.
			throw new RuntimeException(ex);
		}
		return jsonArray;
	}

}
