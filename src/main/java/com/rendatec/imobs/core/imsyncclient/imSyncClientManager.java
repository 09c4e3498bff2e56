/*
 * Runs a background loop that pulls server tables into local sync tables for one stored user and
 * sends back the outcome of each row. The singleton first loads known table settings from the
 * local database and then the saved user id, domain and URL. It starts an IMSyncTask when the user
 * id is positive and no task is running. Each round posts the user id and domain with the previous
 * acknowledgements. It then creates or alters the local table the response describes and applies
 * its rows. The loop ends at the first round that yields nothing, and then isSyncing is cleared.
 */
package com.rendatec.imobs.core.imsyncclient;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.rendatec.imobs.core.imsyncclient.database.SyncDatabaseHandler;
import com.rendatec.imobs.core.imsyncclient.sync.SyncSettings;
import com.rendatec.imobs.core.imsyncclient.sync.SyncStatus;
import com.rendatec.imobs.core.imsyncclient.ws.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class imSyncClientManager {

	private Context mContext;
	private int mUserid;
	private String mDoamin;
	private static imSyncClientManager mimSyncClientManager = null;
	/**
	 * Table settings keyed by master id, filled from the database at construction and extended as
	 * new tables arrive.
	 */
	private HashMap<Integer, SyncSettings> mSyncSettingsList;
	private static final String PREFS_NAME = "IMSync";
	/**
	 * Static; the sync endpoint is this value followed by "sync".
	 */
	private static String murl = "";
	private boolean isSyncing = false;
	public class IMSyncTask extends AsyncTask {
		/**
		 * Obtained with the URL current when the task object is created.
		 */
		private SyncDatabaseHandler mSyncDatabaseHandler = SyncDatabaseHandler.GetInstance(
				mContext, murl);

		/**
		 * If an element cannot be read, the entries from that point on stay null.
		 */
		private String[] ConvertToStringArray(JSONArray inputArray) {
			String outArray[] = new String[inputArray.length()];
			try {
				for (int i = 0; i < inputArray.length(); i++) {
					outArray[i] = inputArray.get(i).toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return outArray;
		}

		/**
		 * Creates the local table for a master id seen for the first time and registers its
		 * settings. On any failure it returns null and registers nothing, and the batch is still
		 * applied.
		 */
		private SyncSettings CreateSyncSettings(JSONObject jsonObject) {
			SyncSettings mSyncSettings = null;
			try {
				int masterid = jsonObject.getInt("masterid");
				String tableName = jsonObject.getString("tableName");
				int version = jsonObject.getInt("version");
				String columns[] = ConvertToStringArray(jsonObject
						.getJSONArray("columns"));
				String datatypes[] = ConvertToStringArray(jsonObject
						.getJSONArray("datatypes"));
				mSyncDatabaseHandler.CreateSyncTable(masterid, tableName,
						columns, datatypes, version);
				mSyncSettings = new SyncSettings();
				mSyncSettings.setVersion(version);
				mSyncSettings.setTableName(tableName);
				mSyncSettings.setSettingsId(masterid);
				mSyncSettings.setColumns(columns);
				mSyncSettingsList.put(masterid,
						mSyncSettings);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mSyncSettings;
		}

		/**
		 * Returns null when the response is empty or is not a JSON object, which ends the sync
		 * loop.
		 */
		private JSONObject GetSyncData(JSONObject postData) {
			WebServiceHandler webServiceHandler = new WebServiceHandler(
					mContext);
			String strWSResult = webServiceHandler.GetSyncData(murl + "sync",
					postData);
			if (strWSResult.length() > 0) {
				try {
					JSONObject responseJSON = new JSONObject(strWSResult);
					return responseJSON;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Rows carry the id and status first, so column i takes row element i+2. For columns NAME
		 * and CODE, the row [7,1,"x","y"] gives NAME=x and CODE=y. Failures are rethrown so the
		 * caller marks the row Error.
		 */
		private boolean PopulateColumnData(JSONArray jsonData,
				String[] columnNames, ContentValues dataCV) throws JSONException {
			try {
				// the first two entries are the row id and its sync status
				for (int i = 0; i < columnNames.length; i++) {
					String columnValue = jsonData.getString(i + 2);
					dataCV.put(columnNames[i], columnValue);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		/**
		 * Builds one [id, status] acknowledgement per row: Synched when the row applied, Error
		 * otherwise. If the row itself could not be read, the pair holds only Error.
		 */
		private JSONArray ProcessSyncData(String tablName,
				JSONArray jsonArraySyncData, String[] columnNames) {
			SyncDatabaseHandler syncDatabaseHandler = SyncDatabaseHandler
					.GetInstance(mContext,murl);
			JSONArray resyncData = new JSONArray();
			for (int i = 0; i < jsonArraySyncData.length(); i++) {
				JSONArray resyncArray = new JSONArray();
				try {
					JSONArray jsonData = jsonArraySyncData.getJSONArray(i);
					int dataId = jsonData.getInt(0);
					// The code is used as an ordinal into SyncStatus, so the enum order must match
					// the server's codes. An out-of-range code throws, and the row is acknowledged
					// as Error.
					SyncStatus syncStatus = SyncStatus.values()[jsonData
							.getInt(1)];
					ContentValues cv = new ContentValues();
					resyncArray.put(dataId);
					switch (syncStatus) {
					case Added:
					case Pending:
						// Added and Pending rows are inserted under the server id with status
						// Synched; Modified rows are matched on ID and updated without it.
						cv.put("ID", jsonData.getInt(0));
						PopulateColumnData(jsonData, columnNames, cv);
						cv.put("SYNCSTATUS", SyncStatus.Synched.getValue());
						syncDatabaseHandler.Insert(tablName, cv);
						break;
					case Deleted:
						syncDatabaseHandler.DeleteData(tablName, dataId);
						break;
					case Modified:
						PopulateColumnData(jsonData, columnNames, cv);
						cv.put("SYNCSTATUS", SyncStatus.Synched.getValue());
						syncDatabaseHandler.Update(tablName, cv, "ID = ?",
								new String[] { String.valueOf(dataId) });
						break;
					default:
						break;
					}
					resyncArray.put(SyncStatus.Synched.getValue());
				} catch (Exception e) {
					e.printStackTrace();
					resyncArray.put(SyncStatus.Error.getValue());
				}
				resyncData.put(resyncArray);
			}
			return resyncData;
		}

		/**
		 * Performs one round and returns {masterid, data} carrying the acknowledgements, which
		 * becomes the next request body. Rows are mapped with the columns from this response, not
		 * the stored settings.
		 */
		private JSONObject SyncData(JSONObject postData) {
			JSONObject jsonObject = GetSyncData(postData);
			if (jsonObject != null) {
				try {
					int masterid = jsonObject.getInt("masterid");
					SyncSettings settings = mSyncSettingsList.get(masterid);

					int version = jsonObject.getInt("version");
					if (settings == null) {
						settings = CreateSyncSettings(jsonObject);
					}
					// Only a higher version alters the table; for a table just created both
					// versions are equal, so nothing runs.
					if (settings != null && version > settings.getVersion()) {
						UpdateSyncSettings(jsonObject, settings);
					}
					JSONArray jsonData = jsonObject.getJSONArray("data");
					JSONArray dataResync = ProcessSyncData(jsonObject
							.getString("tableName"), jsonData,
							ConvertToStringArray(jsonObject
									.getJSONArray("columns")));
					JSONObject resyncList = new JSONObject();
					resyncList.put("masterid", masterid);
					resyncList.put("data", dataResync);
					return resyncList;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		private void UpdateSyncSettings(JSONObject jsonObject,
				SyncSettings settings) {
			try {
				JSONArray syncColumns = jsonObject.getJSONArray("columns");
				int version = jsonObject.getInt("version");
				String columns[] = ConvertToStringArray(syncColumns);
				String datatypes[] = ConvertToStringArray(jsonObject
						.getJSONArray("datatypes"));
				mSyncDatabaseHandler.UpdateTableDef(settings.getSettingsId(),
						settings.getTableName(), settings.getColumns(), columns,
						datatypes, version);
				settings.setVersion(version);
				settings.setColumns(columns);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			JSONObject postData;
			// Set here as well as in Initilize; onPostExecute clears it on the main thread once
			// the loop ends.
			isSyncing = true;
			try {
				postData = new JSONObject();
				postData.put("userid", mUserid);
				postData.put("domain", mDoamin);
				do {
					postData = SyncData(postData);
					if (postData == null)
						break;
					// userid and domain are added again because SyncData returns a new object
					// without them.
					postData.put("userid", mUserid);
					postData.put("domain", mDoamin);
				} while (true);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			isSyncing = false;
		}
	}

	/**
	 * Keeps a single user row: stored details are deleted before the new row is inserted.
	 */
	private void SaveUserSettings(int userid, String domian, String url) {
		ContentValues cv = new ContentValues();
		cv.put("USERID", userid);
		cv.put("DOMAIN", domian);
		cv.put("URL", url);
		SyncDatabaseHandler dbHandler= SyncDatabaseHandler.GetInstance(mContext, murl);
		dbHandler.DeleteUserDetails();
		dbHandler.Insert("imsynmasteruserinfo", cv);
	}

	private void getSyncSettings() {
		mSyncSettingsList = new HashMap<Integer, SyncSettings>();
		SyncDatabaseHandler syncDatabaseHandler = SyncDatabaseHandler
				.GetInstance(mContext,murl);
		List<ContentValues> syncSettingList = syncDatabaseHandler
				.SelectSynSettings();
		for (ContentValues cv : syncSettingList) {
			SyncSettings syncSetting = new SyncSettings();
			syncSetting.setVersion(cv.getAsInteger("VERSION"));
			syncSetting.setTableName(cv.getAsString("TABLENAME"));
			syncSetting.setSettingsId(cv.getAsInteger("SETTINGSID"));
			List<ContentValues> columnLis = syncDatabaseHandler
					.SelectSynDetails(syncSetting.getSettingsId());
			ArrayList<String> cList = new ArrayList<String>();
			for (ContentValues newCV : columnLis) {
				cList.add(newCV.getAsString("COLUMNNAME"));
			}
			syncSetting.setColumns(cList.toArray(new String[0]));
			mSyncSettingsList.put(syncSetting.getSettingsId(), syncSetting);
		}

	}

	private imSyncClientManager(Context context) {
		mContext = context;
		getSyncSettings();
		Initilize();
	}

	public static imSyncClientManager GetInstance(Context context) {
		if (mimSyncClientManager == null) {
			mimSyncClientManager = new imSyncClientManager(context);
		}
		return mimSyncClientManager;
	}

	/**
	 * Reads the first stored user row only while no user id is set.
	 */
	public void Initilize() {
		if (mUserid == 0) {
			SyncDatabaseHandler syncDatabaseHandler = SyncDatabaseHandler
					.GetInstance(mContext,murl);
			List<ContentValues> syncSettingList = syncDatabaseHandler
					.SelectSynUserDetails();
			if (syncSettingList.size() > 0) {
				ContentValues cv = syncSettingList.get(0);
				mUserid = cv.getAsInteger("USERID");
				mDoamin = cv.getAsString("DOMAIN");
				murl = cv.getAsString("URL");
			}
		}
		if (mUserid > 0 && !isSyncing) {
			isSyncing = true;
			new IMSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Persists the details before starting, so a later Initilize() can reload them from the
	 * database.
	 */
	public void Initilize(int userid, String domain, String url) {
		mUserid = userid;
		mDoamin = domain;
		murl = url;
		SaveUserSettings(userid, domain, url);
		if (mUserid > 0 && !isSyncing) {
			isSyncing = true;
			new IMSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
