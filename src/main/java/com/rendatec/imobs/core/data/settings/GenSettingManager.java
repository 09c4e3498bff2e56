/*
 * Loads the app-wide GenSettings from the first row that DBSettings returns, parses its Settings
 * column through JSONParser, and caches the result in a static field shared by all callers.
 * GetGenSettings fills the cache only while it is null, and GetDBGenSettings reloads it on every
 * call. The two lookup methods build a composite key and read it from the cached maps.
 * UpdateSettings writes raw settings text to the table and leaves the cache as it is.
 */
package com.rendatec.imobs.core.data.settings;

import android.content.ContentValues;
import android.content.Context;

import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.database.DBSettings;

import java.util.HashMap;
import java.util.List;

public class GenSettingManager {

	private Context mContext;
	/**
	 * Created on the first GetInstance call, and a Context passed on later calls is ignored
	 * because the first one is kept.
	 */
	private static GenSettingManager mGenSettingManager;
	private static GenSettings mGenSettings;

	private GenSettingManager(Context context) {
		mContext = context;
	}

	public static GenSettingManager GetInstance(Context context) {
		if (mGenSettingManager == null) {
			mGenSettingManager = new GenSettingManager(context);
		}
		return mGenSettingManager;
	}

	public static GenSettings getmGenSettings() {
		return mGenSettings;
	}

	public static void setmGenSettings(GenSettings mGenSettings) {
		GenSettingManager.mGenSettings = mGenSettings;
	}
	/**
	 * Always gets the item from the database
	 */
	public GenSettings GetDBGenSettings() {
		// If the table has no rows the cache is not changed, so the earlier object, or null, is
		// returned.
		List<ContentValues> settingsList = DBSettings.GetInstance(mContext).GetSettings();
		if (settingsList.size() > 0) {
			ContentValues item = settingsList.get(0);
			String settings = item.getAsString("Settings");
			mGenSettings = JSONParser.GetInstance(mContext).GetImobiVersionbjectFromJson(settings).getGenSettings();
		}
		return mGenSettings;
	}

	public FieldSettings GetFieldClickInterval(int screenId, String fieldId) {
		GetGenSettings();
		if (mGenSettings != null) {
			HashMap<String, FieldSettings> fieldSettings = mGenSettings.getFieldSettingsarray();
			if (fieldSettings != null) {
				// The key is the field id, an underscore, then the screen id. For example, fieldId
				// "12" with screenId 5 gives "12_5", and a key that is not in the map returns
				// null.
				String key = fieldId + "_" + screenId;
				FieldSettings item = fieldSettings.get(key);
				return item;
			}
		}
		return null;
	}

	public GenSettings GetGenSettings() {
		if (mGenSettings == null) {
			List<ContentValues> settingsList = DBSettings.GetInstance(mContext).GetSettings();
			if (settingsList.size() > 0) {
				ContentValues item = settingsList.get(0);
				String settings = item.getAsString("Settings");
				mGenSettings = JSONParser.GetInstance(mContext).GetImobiVersionbjectFromJson(settings).getGenSettings();
			}
		}
		return mGenSettings;
	}

	public ScreenSettings GetScreenSettings(int screenId, String keyName, String type) {
		GetGenSettings();
		if (mGenSettings != null) {
			HashMap<String, ScreenSettings> screenSettings = mGenSettings.getScreenSettingsArray();
			if (screenSettings != null) {
				// For example, type "btn", keyName "save" and screenId 3 give the key
				// "btn_save_3".
				String key = type + "_" + keyName + "_" + screenId;
				ScreenSettings item = screenSettings.get(key);
				return item;
			}
		}
		return null;
	}

	public void UpdateSettings(String settings) {
		DBSettings dbSettings = DBSettings.GetInstance(mContext);
		List<ContentValues> settingsList = dbSettings.GetSettings();
		// Updates when the table has a row and inserts when it has none. The static cache is not
		// refreshed, so GetGenSettings keeps returning the older object until GetDBGenSettings or
		// setmGenSettings replaces it.
		if (settingsList.size() > 0) {
			dbSettings.UpdateSettings(settings);
		} else {
			dbSettings.InsertSettings(settings);
		}
	}

}
