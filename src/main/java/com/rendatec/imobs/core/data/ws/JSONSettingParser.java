/*
 * Builds a GenSettings object from a settings JSON response. GetGenSettingsFromJson reads the
 * GenSetting object and copies its optional scalar keys. It then passes the same GenSettings and
 * JSON to a chain of private helpers, each filling one group: notification messages, field and
 * screen rule maps, location API, GPS alert, screen logging, sync fields, two-factor, long code
 * and force update. Each helper has its own try block, so a missing or malformed group usually
 * leaves only that group unset. The sync-field helper also starts a sync through SyncManager, so
 * parsing has that side effect; getScreenVersions is a separate public reader.
 */
package com.rendatec.imobs.core.data.ws;

import android.content.Context;
import android.util.Log;

import com.rendatec.imobs.core.data.settings.FieldSettings;
import com.rendatec.imobs.core.data.settings.GCMTemplateFields;
import com.rendatec.imobs.core.data.settings.GcmHeader;
import com.rendatec.imobs.core.data.settings.GcmMsgSetting;
import com.rendatec.imobs.core.data.settings.GcmTemplate;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.settings.LocationApiSettings;
import com.rendatec.imobs.core.data.settings.LongCodeSettings;
import com.rendatec.imobs.core.data.settings.ScreenSettings;
import com.rendatec.imobs.core.data.settings.TwoFactorSetting;
import com.rendatec.imobs.core.imsyncclient.SyncManager;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSettingParser {

	/**
	 * Only gates the parse-time log at the end of GetGenSettingsFromJson.
	 */
	private boolean debug = false;
	private String TAG = "JSON";
	/**
	 * Used only to obtain the SyncManager instance when sync fields are present.
	 */
	private Context mContext;

	public JSONSettingParser(Context context, boolean debugMode) {
		debug = debugMode;
		mContext = context;
	}

	/**
	 * Returns the screenversions entries as text, or null when the key is absent or unreadable;
	 * optString converts each element, so a numeric entry 3 becomes "3".
	 */
	public String[] getScreenVersions(JSONObject jsonSettings) {

		try {
			if (jsonSettings.has("screenversions")) {
				JSONArray jsonDataArrray = jsonSettings
						.getJSONArray("screenversions");

				if (jsonDataArrray != null) {
					String[] values = new String[jsonDataArrray.length()];

					for (int i = 0; i < values.length; i++) {
						values[i] = jsonDataArrray.optString(i);
					}
					return values;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The GpsAlert value is stored as the raw string; an absent key leaves the setting untouched.
	 */
	private void GetGPSEnableAlertSettings(GenSettings setting,
			JSONObject jsonSettings) {
		try {
			if (jsonSettings.has("GpsAlert")) {
				setting.setSetGpsAlertSetting(jsonSettings
						.getString("GpsAlert"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The group is read with getString and parsed again, so it may arrive as a nested object or as
	 * a JSON text string. Each key is optional and a missing one keeps the GenSettings default,
	 * but a value that is not an int throws and skips every key after it.
	 */
	private void GetForceUpdateSettings(GenSettings setting,
			JSONObject jsonSettings) {

		try {
			JSONObject jForceUpdate = new JSONObject(
					jsonSettings.getString("ForceUpdateSettings"));
			if(jForceUpdate.has("forceUpdateScreen"))
			setting.setForceUpdateScreen(jForceUpdate.getInt("forceUpdateScreen"));
			if(jForceUpdate.has("playStoreUrl"))
			setting.setPlayStoreUrl(jForceUpdate.getString("playStoreUrl"));
			if(jForceUpdate.has("androidAppVersion"))
			setting.setNewAppVersion(jForceUpdate.getInt("androidAppVersion"));
			if(jForceUpdate.has("enableForceUpdate"))
			setting.setIsForceUpdateEnable(jForceUpdate.getInt("enableForceUpdate"));
			if(jForceUpdate.has("forceUpdateMandatory"))
				setting.setIsForceUpdateMandatory(jForceUpdate.getInt("forceUpdateMandatory"));
			if(jForceUpdate.has("forceUpdateInterval"))
				setting.setForce_update_interval(jForceUpdate.getInt("forceUpdateInterval"));
			if(jForceUpdate.has("forceUpdateIntervalType"))
				setting.setForce_update_interval_type(jForceUpdate.getInt("forceUpdateIntervalType"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * issimauthenabled is required: if the group or that key is missing, the exception is dropped
	 * without logging and no LongCodeSettings is assigned.
	 */
	private void GetLongCodeSettings(GenSettings setting,
			JSONObject jsonSettings) {
		try {
			JSONObject jLongCodeSetting = new JSONObject(
					jsonSettings.getString("LongCodeSettings"));
			LongCodeSettings longCodeSettings = new LongCodeSettings();

			longCodeSettings.setIsValidSimCheck(jLongCodeSetting
					.getInt("issimauthenabled"));

			setting.setLongCodeSettings(longCodeSettings);
			Log.i("@tag", " LongCodeSettings " + longCodeSettings.getIsValidSimCheck());
		} catch (Exception e) {

		}
	}

	/**
	 * Only the value 1 enables screen logging; any other int disables it, and a missing key leaves
	 * the flag as it was.
	 */
	private void GetScreenLogSettings(GenSettings setting,
			JSONObject jsonSettings) {
		try {
			setting.setEnablescreenLogging((jsonSettings.getInt("ScrLog") == 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SyncFields is a comma-separated string, e.g. "12,15" gives ["12","15"], which is stored and
	 * immediately handed to SyncManager to sync. An empty string stores nothing and starts no
	 * sync.
	 */
	private void GetSyncFieldSettings(GenSettings setting,
			JSONObject jsonSettings) {
		try {
			String AllSyncFields = jsonSettings.getString("SyncFields");

			if (AllSyncFields.length() > 0) {
				String[] SyncFields = AllSyncFields.split(",");
				setting.setSynFieilds(SyncFields);
				SyncManager.GetInstance(mContext).Sync(SyncFields);
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parsed from its string form like the force-update group; the TwoFactorSetting is assigned
	 * only after the whole group object is built.
	 */
	private void GetTwoFactorSettings(GenSettings setting,
			JSONObject jsonSettings) {
		try {

			// Get TwoFactor Setting
			JSONObject jTwoFact = new JSONObject(
					jsonSettings.getString("TwoFactorSettings"));
			TwoFactorSetting twoFactor = GetTwoFactSettings(jTwoFact);
			setting.setTwoFactorSetting(twoFactor);

		} catch (Exception e) {
			Log.d("TEST_S", e.getMessage());
		}
	}

	/**
	 * Never returns null; missing keys keep TwoFactorSetting defaults, and a wrongly typed value
	 * stops reading later keys while the partly filled object is still returned.
	 */
	private TwoFactorSetting GetTwoFactSettings(JSONObject jsonSettings) {
		TwoFactorSetting twofactorSetting = new TwoFactorSetting();
		try {

			if (jsonSettings.has("auth_enabled"))
				twofactorSetting.setAuth_enabled(jsonSettings
						.getInt("auth_enabled"));

			if (jsonSettings.has("auth_interval"))
				twofactorSetting.setAuth_interval(jsonSettings
						.getInt("auth_interval"));
			if (jsonSettings.has("auth_type"))
				twofactorSetting.setAuth_type(jsonSettings.getInt("auth_type"));
			if (jsonSettings.has("auth_interval_type"))
				twofactorSetting.setAuth_interval_type(jsonSettings
						.getInt("auth_interval_type"));
			if (jsonSettings.has("auth_mandatory"))
				twofactorSetting.setAuth_mandatory(jsonSettings
						.getInt("auth_mandatory"));
			if (jsonSettings.has("auth_screenid"))
				twofactorSetting.setAuth_screen(jsonSettings
						.getString("auth_screenid"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return twofactorSetting;
	}

	/**
	 * Reads the SNSet array; if it is missing the exception is printed and screen settings stay
	 * unset.
	 */
	private void GetScreenSettings(GenSettings setting, JSONObject jsonSettings) {
		try {
			setting.setScreenSettingsArray(GetScreenSettings(jsonSettings
					.getJSONArray("SNSet")));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys each entry as ScreenId_Controlid_SettingsId, e.g. screen 4, control "save", setting 2
	 * gives "4_save_2", and a repeated key keeps the last entry. An empty array returns null
	 * rather than an empty map, and an entry lacking a required key ends the loop, returning the
	 * entries parsed before it.
	 */
	private HashMap<String, ScreenSettings> GetScreenSettings(
			JSONArray aScreenSettings) {
		HashMap<String, ScreenSettings> screenSettings = null;
		try {
			if (aScreenSettings.length() > 0) {
				screenSettings = new HashMap<String, ScreenSettings>();
			}
			for (int indx = 0; indx < aScreenSettings.length(); indx++) {
				JSONObject screenSetting = aScreenSettings.getJSONObject(indx);
				ScreenSettings settings = new ScreenSettings();

				settings.setScreenId(screenSetting.getInt("ScreenId"));
				settings.setSettingsId(screenSetting.getInt("SettingsId"));
				settings.setControlId(screenSetting.getString("Controlid"));
				settings.setSettingsValue(screenSetting
						.getString("SettingsValue"));
				settings.setMessage(screenSetting.getString("MSG"));

				screenSettings.put(settings.getScreenId() + "_"
						+ settings.getControlId() + "_" + settings.getSettingsId(),
						settings);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return screenSettings;
	}

	/**
	 * Reads the FLDSet array; any failure is ignored without logging.
	 */
	private void GetFieldSettings(GenSettings setting, JSONObject jsonSettings) {
		try {
			setting.setFieldSettingsarray(GetfieldSettings(jsonSettings
					.getJSONArray("FLDSet")));

		} catch (Exception e) {

		}

	}

	/**
	 * Builds keys like "7_3" for field 7 and setting 3, with a repeated key keeping the last
	 * entry. An empty array yields null, and a bad entry returns only the entries already read.
	 */
	private HashMap<String, FieldSettings> GetfieldSettings(
			JSONArray aFieldSettings) {
		HashMap<String, FieldSettings> fieldSettings = null;
		try {
			if (aFieldSettings.length() > 0)
				fieldSettings = new HashMap<String, FieldSettings>();
			for (int indx = 0; indx < aFieldSettings.length(); indx++) {
				JSONObject fieldSetting = aFieldSettings.getJSONObject(indx);
				FieldSettings settings = new FieldSettings();

				settings.setFieldid(fieldSetting.getInt("Fieldid"));
				settings.setSettingsId(fieldSetting.getInt("SettingsId"));
				settings.setSettingsValue(fieldSetting
						.getString("SettingsValue"));
				settings.setMessage(fieldSetting.getString("MSG"));

				// Keyed by field id and settings id
				fieldSettings.put(
						settings.getFieldid() + "_" + settings.getSettingsId(),
						settings);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return fieldSettings;
	}

	/**
	 * url, method and name are required and data and provider are optional; the settings object is
	 * assigned only after the required keys succeed, so a failure leaves the previous location
	 * settings in place.
	 */
	private void GetLocationApiSettings(GenSettings setting,
			JSONObject jsonSettings) {
		LocationApiSettings api = new LocationApiSettings();
		try {

			if (jsonSettings.has("LocationApi")) {
				JSONObject locationSetting;
				locationSetting = new JSONObject(
						jsonSettings.getString("LocationApi"));
				api.setUrl(locationSetting.getString("url"));
				api.setMethod(locationSetting.getString("method"));
				api.setName(locationSetting.getString("name"));

				if (locationSetting.has("data"))
					api.setData(locationSetting.getString("data"));

				if (locationSetting.has("provider"))
					api.setProvider(locationSetting.getString("provider"));

				setting.setLocationApiSettings(api);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * GcmMsg is read with getJSONObject; any failure is ignored and the message settings stay
	 * unset.
	 */
	private void GetGcmSettings(GenSettings setting, JSONObject jsonSettings) {
		try {
			JSONObject gcm = jsonSettings.getJSONObject("GcmMsg");
			setting.setGcmMessage(GetGcmMessageSettings(gcm));
		} catch (Exception e) {

		}

	}

	/**
	 * Headers are keyed by Name. Templates are read only when at least one header exists, and a
	 * failing header leaves headers unset and templates unread. A missing Hdrs array still returns
	 * an empty, non-null GcmMsgSetting.
	 */
	private GcmMsgSetting GetGcmMessageSettings(JSONObject aGcmMsg) {
		GcmMsgSetting gcm = new GcmMsgSetting();

		try {
			JSONArray headers = aGcmMsg.getJSONArray("Hdrs");
			JSONObject header;
			if (headers.length() > 0) {
				HashMap<String, GcmHeader> gcmheaders = new HashMap<String, GcmHeader>();
				GcmHeader header1;
				for (int indx = 0; indx < headers.length(); indx++) {
					header1 = new GcmHeader();
					header = headers.getJSONObject(indx);
					header1.setNotification(header.getBoolean("Notif"));
					header1.setMaxCount(header.getInt("MaxCnt"));
					header1.setName(header.getString("Name"));
					header1.setMaxDay(header.getInt("MaxDays"));
					gcmheaders.put(header1.getName(), header1);
				}
				gcm.setHeaders(gcmheaders);
				GetGCMTemplates(aGcmMsg, gcm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gcm;
	}

	/**
	 * Templates are keyed by name, and each template's fields are keyed by dest, so two fields
	 * with the same dest keep the last. The template map is assigned only after every template
	 * parses, so one bad entry drops all templates.
	 */
	private void GetGCMTemplates(JSONObject aGcmMsg, GcmMsgSetting gcm) {
		try {
			JSONArray templates = aGcmMsg.getJSONArray("templ");
			JSONObject template;
			HashMap<String, GcmTemplate> gcmtemplates;
			if (templates.length() > 0) {
				gcmtemplates = new HashMap<String, GcmTemplate>();
				GcmTemplate template1;
				for (int indx = 0; indx < templates.length(); indx++) {
					template1 = new GcmTemplate();
					template = templates.getJSONObject(indx);
					template1.setName(template.getString("name"));
					JSONArray fields = template.getJSONArray("gcmtfields");
					JSONObject field = null;
					HashMap<String, GCMTemplateFields> gcmfields = new HashMap<String, GCMTemplateFields>();
					GCMTemplateFields field1;
					for (int indx1 = 0; indx1 < fields.length(); indx1++) {
						field = fields.getJSONObject(indx1);
						field1 = new GCMTemplateFields();
						field1.setSource(field.getString("src"));
						field1.setDestination(field.getString("dest"));
						gcmfields.put(field1.getDestination(), field1);
					}
					template1.setGcmFields(gcmfields);
					gcmtemplates.put(template1.getName(), template1);
				}
				gcm.setTemplates(gcmtemplates);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Always returns a GenSettings; without a GenSetting key it comes back with defaults only.
	 * Every scalar key below is optional.
	 */
	public GenSettings GetGenSettingsFromJson(JSONObject json) {

		JSONObject jsonSettings;
		GenSettings genSetting = new GenSettings();

		// Start of the timing shown in the debug log.
		long time = new Date().getTime();
		try {

			if (json.has("GenSetting")) {
				jsonSettings = json.getJSONObject("GenSetting");

				if (jsonSettings.has("GpsTimeChk"))
					genSetting.setGpstimeCheck(jsonSettings
							.getInt("GpsTimeChk"));
				if (jsonSettings.has("GPStimeChkTol"))
					genSetting.setGpstimeCheckTolarance(jsonSettings
							.getInt("GPStimeChkTol"));
				if (jsonSettings.has("SVRTimeChk"))
					genSetting.setServerTimeCheck(jsonSettings
							.getInt("SVRTimeChk"));
				if (jsonSettings.has("SVRTimeChkTol"))
					genSetting.setServertimeCheckTolarance(jsonSettings
							.getInt("SVRTimeChkTol"));
				if (jsonSettings.has("StatChkIntvl"))
					genSetting
							.setStatusCheckInterval(jsonSettings.getInt("StatChkIntvl"));
				if (jsonSettings.has("GpsFetchIntvl"))
					genSetting.setGpsCheckInterval(jsonSettings
							.getInt("GpsFetchIntvl"));
				if (jsonSettings.has("GpsPushIntvl"))
					genSetting.setGpsPushInternal(jsonSettings.getInt("GpsPushIntvl"));
				if (jsonSettings.has("EnableSync"))
					genSetting.setEnableSync(jsonSettings.getInt("EnableSync"));

				if (jsonSettings.has("GpsSubIntvl"))
					genSetting.setGpsSubScriptionInterval(jsonSettings
							.getInt("GpsSubIntvl"));

				if (jsonSettings.has("GpsFetchDistance"))
					genSetting.setGpsFetchDistance(jsonSettings
							.getInt("GpsFetchDistance"));
				if (jsonSettings.has("EnableNativeDateCheck"))
					genSetting.setEnableNativeDateCheck(jsonSettings
							.getInt("EnableNativeDateCheck"));

				if (jsonSettings.has("PreventScreenOff"))
					genSetting.setPreventScreenOff(jsonSettings
							.getInt("PreventScreenOff"));
				
				if (jsonSettings.has("EnablePIP"))
					genSetting.setEnablePIP(jsonSettings
							.getInt("EnablePIP"));

				if (jsonSettings.has("EnableTimeZoneCheck"))
					genSetting.setEnableNetworkTimezone(jsonSettings
							.getInt("EnableTimeZoneCheck"));

				// Nested try, so a malformed GPSFencing block cannot stop the helper calls below.
				// fieldid is set before radius is read, so a missing radius still keeps the field
				// id.
				try {
					if (jsonSettings.has("GPSFencing")
							&& jsonSettings.getJSONObject("GPSFencing") != null) {
						JSONObject gpsGeoFencing = jsonSettings
								.getJSONObject("GPSFencing");
						genSetting.setGeoFenceFieldId(gpsGeoFencing
								.getInt("fieldid"));
						genSetting
								.setGeoFenceRadius(gpsGeoFencing.getInt("radius"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Each helper catches its own exceptions, so a failing group normally does not
				// stop later groups. GetSyncFieldSettings triggers a sync as soon as it runs,
				// before the two-factor, long-code and force-update groups are read.
				GetGcmSettings(genSetting, jsonSettings);
				GetFieldSettings(genSetting, jsonSettings);
				GetScreenSettings(genSetting, jsonSettings);
				GetLocationApiSettings(genSetting, jsonSettings);

				GetGPSEnableAlertSettings(genSetting, jsonSettings);
				GetScreenLogSettings(genSetting, jsonSettings);
				GetSyncFieldSettings(genSetting, jsonSettings);
				GetTwoFactorSettings(genSetting, jsonSettings);
				GetLongCodeSettings(genSetting, jsonSettings);
				GetForceUpdateSettings(genSetting,jsonSettings);
			}
			long tickFinal = new Date().getTime();
			// Wrapping the difference in a Date and calling getTime returns the same millisecond
			// count.
			Date d = new Date(tickFinal - time);
			if (debug)
				Log.d(TAG, "Parsing time = " + d.getTime() + " msec");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return genSetting;
	}

}
