/*
 * Stores settings strings in imSettings, keyed by ID. The overloads without an id work on row 1,
 * while the int overloads address any row, and deleteSettings removes a row by its ID. Callers
 * reach it through the lazily created singleton, which keeps the first Context it is given.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class DBSettings {
	private static DBSettings mDBSettings;
	private Context mcontext;
	private DatabaseHelper databaseHelper;
	private DBSettings(Context context) {
		mcontext = context;
		databaseHelper = DatabaseHelper.GetInstance(mcontext, "", null, 0);
	}

	public static DBSettings GetInstance(Context context) {
		if (mDBSettings == null)
			mDBSettings = new DBSettings(context);
		return mDBSettings;
	}
	
	public List<ContentValues> GetSettings() {
		return databaseHelper.Select("imSettings", new String[] {"settings" }, "ID=?", new String[] { "1" });
	}

	public List<ContentValues> GetSettings(int id) {
		return databaseHelper.Select("imSettings", new String[] {"settings" }, "ID=?", new String[] { String.valueOf(id) });
	}

	/**
	 * Pairs with the no-argument GetSettings, which reads this row 1 back.
	 */
	public void InsertSettings(String settings) {
		ContentValues values = new ContentValues();
		values.put("ID", 1);
		values.put("settings", settings);
		databaseHelper.Insert("imSettings", values);
	}
	public void InsertSettings(int id,String settings) {
		ContentValues values = new ContentValues();
		values.put("ID", String.valueOf(id));
		values.put("settings", settings);
		databaseHelper.Insert("imSettings", values);
	}
	/**
	 * Matches row 1 and writes the same ID back along with the new settings, so the key stays 1.
	 */
	public void UpdateSettings(String settings) {
		ContentValues values = new ContentValues();
		values.put("settings", settings);
		values.put("ID", "1");
		databaseHelper.Update("imSettings", values, "ID= ?",
				new String[] { "1" });
	}
	public void UpdateSettings(int id, String settings) {
		ContentValues values = new ContentValues();
		values.put("settings", settings);
		databaseHelper.Update("imSettings", values, "ID= ?",
				new String[] { String.valueOf(id) });
	}
	public void deleteSettings(String id){
		databaseHelper.Delete("imSettings", "ID = ?", new String[] { String.valueOf(id) });
	}
}
