/*
 * Tracks which screens still need refreshing in the imScreenTrack table. insertScreenId adds a
 * screen with its old version, a timestamp and an updated flag of 0. getScreenIds lists the
 * screens whose flag is still 0, and updateScreenStatus later writes the new flag, version and
 * timestamp for a screen. Like the other database classes, it is a lazily created singleton over
 * the shared DatabaseHelper.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class DBScreenVersionTrack {
	private static DBScreenVersionTrack mDBSettings;
	private Context mcontext;
	private DatabaseHelper databaseHelper;
	private DBScreenVersionTrack(Context context) {
		mcontext = context;
		databaseHelper = DatabaseHelper.GetInstance(mcontext, "", null, 0);
	}

	public static DBScreenVersionTrack GetInstance(Context context) {
		if (mDBSettings == null)
			mDBSettings = new DBScreenVersionTrack(context);
		return mDBSettings;
	}

	public List<ContentValues> GetScreen(String screenId) {	

		return databaseHelper.Select("imScreenTrack", new String[] {"screenid"}, "screenid=?", new String[] { screenId });
	}

	public List<ContentValues> GetScreenId2() {

		// Uses the raw-query overload of Select with no WHERE clause, so it returns the screenid
		// of every tracked row whatever its updated flag.
		return databaseHelper.Select("SELECT screenid FROM imScreenTrack");
	}

	public List<ContentValues> getFirstScreen() {	

		// Reads the row whose id is 1, without filtering on the updated flag.
		return databaseHelper.Select("imScreenTrack", new String[] {"screenid"}, "id=?", new String[] { String.valueOf(1) });

	}

	public List<ContentValues> getScreenIds() {
		return databaseHelper.Select("imScreenTrack", new String[]{"screenid"}, "updated=?", new String[]{String.valueOf(0)});
	}

	public void insertScreenId(String screenId, int version, String timestamp){
		ContentValues values = new ContentValues();
		values.put("screenid", screenId);
		values.put("oldVersion", version);
		values.put("timestamp", timestamp);
		values.put("updated",0);

		databaseHelper.Insert("imScreenTrack", values);
	}




	/**
	 * Matches rows by screenid; passing updated 1 takes the screen out of the list that
	 * getScreenIds returns.
	 */
	public void updateScreenStatus(String screenId,int version,int updated, String timestamp)
	{
		ContentValues values = new ContentValues();
		values.put("updated",updated);
		values.put("oldVersion",version);
		values.put("timestamp", timestamp);
		databaseHelper.Update("imScreenTrack", values, "screenid= ?", new String[] { screenId });
	}
}
