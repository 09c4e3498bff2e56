/*
 * Gives the app one shared access point for several local tables: screen definitions in imScreen
 * (one row can be flagged as the default), lookup settings in imLookup with their detail rows in
 * imLookupDetails, messages in imMsgLookup, module info, a queue of save requests in imsaveq, and
 * last-update records in imversion. Each method builds a ContentValues, or a selection with ?
 * placeholders and an argument array, and hands it to the shared DatabaseHelper. Read methods
 * return the helper's List of ContentValues, one entry per matching row. Callers get the instance
 * through GetInstance before any other call.
 */
package com.rendatec.imobs.core.database;

import android.content.ContentValues;
import android.content.Context;

import com.rendatec.imobs.core.data.SaveItem;

import java.util.List;

public class DBScreen {
	/**
	 * Single instance shared by every caller of GetInstance, created lazily on first use.
	 */
	private static DBScreen mdbScreen;
	private Context mcontext;
	private DatabaseHelper databaseHelper;
	private DBScreen(Context context) {
		mcontext = context;
		databaseHelper = DatabaseHelper.GetInstance(mcontext, "", null, 0);
	}

	public static DBScreen GetInstance(Context context) {
		// The context given on the first call is the one kept; later calls return the existing
		// instance and ignore their argument.
		if (mdbScreen == null)
			mdbScreen = new DBScreen(context);
		return mdbScreen;
	}

	public List<ContentValues> GetScreensById(String screenId) {	

		return databaseHelper.Select("imScreen", new String[] {"screenid","settings","version" }, "screenid=?", new String[] { String.valueOf(screenId) });
	}

	/**
	 * Writes through the helper's Replace and fills the integer version column, whereas the String
	 * overload below calls Insert and fills LastUpdate instead of version.
	 */
	public void InsertScreen(String screenId, String settings, int version) {
		ContentValues values = new ContentValues();
		values.put("screenid", screenId);
		values.put("settings", settings);
		values.put("version", version);
		databaseHelper.Replace("imScreen", values);
	}
	public void InsertScreen(String screenId, String settings, String version) {
		ContentValues values = new ContentValues();
		values.put("screenid", screenId);
		values.put("settings", settings);
		values.put("LastUpdate", version);
		databaseHelper.Insert("imScreen", values);
	}
	/**
	 * Matches rows by screenid and rewrites only settings and version, so the screenid itself
	 * stays the same.
	 */
	public void UpdateScreen(String name, String settings, int version) {
		ContentValues values = new ContentValues();
		values.put("settings", settings);
		values.put("version", version);
		databaseHelper.Update("imScreen", values, "screenid = ?",new String[] { name });
	}
	
	public void UpdateScreen(String name, String settings, String version) {
		ContentValues values = new ContentValues();
		values.put("settings", settings);
		values.put("LastUpdate", version);
		databaseHelper.Update("imScreen", values, "screenid = ?",new String[] { name });
	}
	/**
	 * Selects rows whose DEFAULT_SCREEN column equals 1, the flag that InsertDefaultScreen sets.
	 */
	public List<ContentValues> GetDefaultScreen() {
		return databaseHelper.Select("imScreen", new String[] {"screenid", "settings", "version" }, "DEFAULT_SCREEN = ?", new String[] { "1" });
	}

	/**
	 * Marks the row as default by storing 1 in default_screen, the column that GetDefaultScreen,
	 * DeletedefaultScreen and UpdateDefaultScreen filter on.
	 */
	public void InsertDefaultScreen(String screenId, String settings, int version) {
		ContentValues values = new ContentValues();
		values.put("screenid", screenId);
		values.put("settings", settings);
		values.put("version", version);
		values.put("default_screen", 1);
		databaseHelper.Replace("imScreen", values);
	}
	
	public void DeleteScreen(String screenId) {
		databaseHelper.Delete("imScreen", "screenid = ?",
				new String[] { screenId });
	}
	
	public void DeletedefaultScreen() {
		databaseHelper.Delete("imScreen", "DEFAULT_SCREEN = ?",
				new String[] { "1" });
	}
	
	public void DeleteScreens() {
		databaseHelper.Delete("imScreen",null,null);
	}
	/**
	 * Targets the row flagged as default rather than matching a screen id, so screenid, settings
	 * and version are overwritten on whichever row carries the flag.
	 */
	public void UpdateDefaultScreen(int id, int screenId, String settings, int version) {
		ContentValues values = new ContentValues();
		values.put("screenid", screenId);
		values.put("settings", settings);
		values.put("version", version);
		databaseHelper.Update("imScreen", values, "DEFAULT_SCREEN = ?",
				new String[] { String.valueOf(1) });
	}
	
	public void InsertLookup(int fieldId,String settings, String version) {
		ContentValues values = new ContentValues();
		values.put("fieldid", fieldId);
		values.put("settings", settings);
		values.put("LastUpdate", version);
		databaseHelper.Insert("imLookup", values);
		
	}
	/**
	 * The fieldid written back equals the one matched, so the key does not change; only settings
	 * and LastUpdate take new values.
	 */
	public void UpdateLookup(int fieldId, String settings, String version) {
		ContentValues values = new ContentValues();
		values.put("fieldid", fieldId);
		values.put("settings", settings);
		values.put("LastUpdate", version);
		databaseHelper.Update("imLookup", values, "fieldid = ?",new String[] { String.valueOf(fieldId) });
		
	}
	public List<ContentValues> GetLookup(int field) {	

		return databaseHelper.Select("imLookup", new String[] {"fieldid","settings","LastUpdate" }, "fieldid=?", new String[] { String.valueOf(field) });
	}
	
	public void AddModuleInfo(int type, String settings)
	{
		ContentValues values = new ContentValues();
		values.put("LoginType", type);
		values.put("Settings", settings);
		databaseHelper.Insert("imModuleInfo", values);
	}
	
	public void DeleteModuleInfo()
	{
		databaseHelper.Delete("imModuleInfo", null, null);
	}
	public List<ContentValues> GetModuleInfo() {	

		return databaseHelper.Select("imModuleInfo", new String[] {"LoginType","Settings","LastUpdate" }, "",null);
	}	
	public List<ContentValues> GetSaveItems()
	{
		return databaseHelper.Select("imsaveq", new String[] {"ID","mrequest","mtitle","mrepsonse","message","msuccess","mprocessed"});
	}
	/**
	 * Queues a save request. The id is parsed to an integer, so a non-numeric id throws
	 * NumberFormatException before anything is written. Response and message start empty and both
	 * flags start at 0, to be filled in later by UpdateSaveItem.
	 */
	public void InsertSaveItem(SaveItem saveItem)
	{
		ContentValues values = new ContentValues();
		values.put("ID", Integer.parseInt(saveItem.getId()));
		values.put("mrequest", saveItem.getMrequest());
		values.put("mtitle", saveItem.getTitle());
		values.put("mrepsonse","");
		values.put("message", "");
		values.put("msuccess", 0);
		values.put("mprocessed", 0);

		databaseHelper.Insert("imsaveq", values);
	}
	public void DeleteSaveItem(String id)
	{
		databaseHelper.Delete("imsaveq", "ID = ?",
				new String[] { String.valueOf(id) });
		
	}
	/**
	 * Records the outcome of a queued request, storing the two booleans as 1 or 0 to match the 0
	 * defaults set on insert.
	 */
	public void UpdateSaveItem(String id, SaveItem saveItem)
	{
		ContentValues values = new ContentValues();
		values.put("mrepsonse", saveItem.getMrepsonse());
		values.put("message", saveItem.getMessage());
		values.put("msuccess", saveItem.isMsuccess()?1:0);
		values.put("mprocessed", saveItem.isMprocessed()?1:0);
		databaseHelper.Update("imsaveq", values, "ID = ?",
				new String[] { String.valueOf(id)});
		
	}
	/**
	 * Stores the helper's current version number next to the given timestamp; UpdatelastUpdate
	 * later changes only the timestamp of a row found by its ID.
	 */
	public void InsertlastUpdate(String lastUpdate) {
		ContentValues values = new ContentValues();
		values.put("version", databaseHelper.GetVersion());
		values.put("LastUpdate",lastUpdate);
		databaseHelper.Insert("imversion", values);
		
	}
	public void UpdatelastUpdate(int id, String lastUpdate) {
		ContentValues values = new ContentValues();
		values.put("LastUpdate",lastUpdate);
		databaseHelper.Update("imversion", values, "ID = ?",new String[] {String.valueOf(id)});
		
	}
	public List<ContentValues> GetLastUpdate() {	

		return databaseHelper.Select("imversion", new String[] {"ID","version","LastUpdate" }, null, null);
	}
	public List<ContentValues> GetLookupDetails() {	

		return databaseHelper.Select("imLookupDetails", new String[] {"FieldId","idValue","textvalue","lat","long" }, "", null);
	}
	public List<ContentValues> GetMessageLookup() {	

		return databaseHelper.Select("imMsgLookup", new String[] {"FieldId","idValue","textvalue","day","hasRead" }, "", null);
	}
	/**
	 * Returns the messages for one FieldId; the two-argument overload below narrows this to a
	 * single message by idValue.
	 */
	public List<ContentValues> GetMessageLookup(String PersId) {	

		return databaseHelper.Select("imMsgLookup", new String[] {"FieldId","idValue","textvalue","day","hasRead" }, "FieldId = ?", new String[] { PersId });
	}
	public List<ContentValues> GetMessageLookup(String PersId, String messageId) {	

		return databaseHelper.Select("imMsgLookup", new String[] {"FieldId","idValue","textvalue","day","hasRead" }, "FieldId = ? AND idValue = ?", new String[] { PersId,messageId });
	}
	public List<ContentValues> GetLookupDetails(String screenId) {	

		return databaseHelper.Select("imLookupDetails", new String[] {"FieldId","idValue","textvalue","lat","long" }, "FieldId = ?", new String[] { screenId });
	}
	public List<ContentValues> GetLookupDetails(String screenId, String orderId) {	
		
		return databaseHelper.Select("imLookupDetails", new String[] {"FieldId","idValue","textvalue","lat","long" }, "FieldId = ? AND idValue = ?", new String[] { screenId,orderId });
	}
	public void UpdateMessageLookup(String screenId, String orderId, ContentValues values) {	

		databaseHelper.Update("imMsgLookup", values, "FieldId = ? AND idValue = ?", new String[] { screenId,orderId });
	}
	/**
	 * Flags one message as read by setting hasRead to 1; AddMessageLookup inserts messages with
	 * hasRead 0.
	 */
	public void UpdateMessageLookupRead(String screenId, String orderId) {	
		ContentValues values = new ContentValues();
		values.put("hasRead", 1);
		databaseHelper.Update("imMsgLookup", values, "FieldId = ? AND idValue = ?", new String[] { screenId,orderId });
	}

	public void UpdateLookupDetails(String screenId, String orderId,String text, String lat, String lng) {	
		ContentValues values = new ContentValues();
		values.put("textvalue", text);
		values.put("lat", lat);
		values.put("long", lng);
		databaseHelper.Update("imLookupDetails", values, "FieldId = ? AND idValue = ?", new String[] { screenId,orderId });
	}

	public void AddLookupDetails(String screenId, String orderId,String text, String lat, String lng) {	
		ContentValues values = new ContentValues();
		values.put("FieldId", screenId);
		values.put("idValue", orderId);
		values.put("textvalue", text);
		values.put("lat", lat);
		values.put("long", lng);
		databaseHelper.Insert("imLookupDetails", values);
	}
	public void AddMessageLookup(String screenId, String msgId,String text, int day) {	
		ContentValues values = new ContentValues();
		values.put("FieldId", screenId);
		values.put("idValue", msgId);
		values.put("textvalue", text);
		values.put("day", day);
		values.put("hasRead", 0);
		databaseHelper.Insert("imMsgLookup", values);
	}
	public void DeleteLookupDetails(String screenId) {
		databaseHelper.Delete("imLookupDetails", "FieldId=?",
				new String[] { screenId });
		
	}
	public void DeleteLookupDetails(String screenId, String orderId) {
		databaseHelper.Delete("imLookupDetails", "FieldId=? AND idValue = ?",
				new String[] { screenId,orderId });
		
	}
	public void DeleteMessageLookupItem(String screenId, String msgId) {
		databaseHelper.Delete("imMsgLookup", "FieldId=? AND idValue = ?",
				new String[] { screenId,msgId });
		
	}
	/**
	 * Unlike DeleteMessageLookupItem, the second argument is compared against the day column, and
	 * rows whose day differs are removed: DeleteMessageLookup("5", "3") deletes every message of
	 * field 5 except those with day 3.
	 */
	public void DeleteMessageLookup(String screenId, String msgId) {
		databaseHelper.Delete("imMsgLookup", "FieldId=? AND day <> ?",
				new String[] { screenId,msgId });
		
	}
	public void DeleteMessageLookup() {
		databaseHelper.Delete("imMsgLookup",null,null);
	}
	public void DeleteAllLookup() {
		databaseHelper.Delete("imLookup",null,null);
	}
	
	/**
	 * Reads only the version column for one screen, a narrower form of GetScreensById.
	 */
	public List<ContentValues> getScreenVersion(String screenId) {

		return databaseHelper.Select("imScreen", new String[] {"VERSION"}, "screenid=?", new String[] { screenId });
	}
}
