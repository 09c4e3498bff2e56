package com.rendatec.imobs.core.data.ws;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Base64;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rendatec.imobs.core.IMobiSaveResult;
import com.rendatec.imobs.core.IMobiSearchResult;
import com.rendatec.imobs.core.IMobiVersionResult;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_AuthOtpReqResult;
import com.rendatec.imobs.core.data.IM_LoginResponse;
import com.rendatec.imobs.core.data.IM_RegisterResult;
import com.rendatec.imobs.core.data.IM_RequestSearch;
import com.rendatec.imobs.core.data.IM_Settings;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.util.IMobiWsObjectResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the server's JSON calls. Every call is an HTTP POST of a JSON object to
 * imobiClient.ServerJsonUrl + a call name ("login", "navigate", "search", ...). The object always
 * carries "domain", "userkey" (device id) and "uid" (user id) besides the call's own keys; a
 * payload the caller hands over ready-made goes under "data". Replies are JSON; result classes are
 * filled by Gson from keys equal to their field names (a leading "m" before a capital is dropped).
 * With encryption on, both directions send {"val":"<Base64 of AES(json)>"} instead of the JSON.
 * Calls are tagged ("l" login, "sc"+screen, "fl"+field, "s" status, "v" version) so that Cancel
 * can abort the connection of a running call. A failed call returns null (false for the boolean
 * calls).
 */
public class JSONParser {

	private static JSONParser mJSONParser;
	private static Context mContext;
	private static boolean mEnableEncription = false;
	// placeholder key, the same scheme as imsyncclient's WebServiceHandler (AES, Base64 without padding)
	private static byte[] jsonkey = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	private static final int TIMEOUT = 180000;

	private final Map<String, HttpURLConnection> mRunning = new ConcurrentHashMap<>();
	private final Gson mGson;

	public JSONParser() {
		FieldNamingStrategy naming = field -> {
			String name = field.getName();
			return (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) ? name.substring(1) : name;
		};
		mGson = new GsonBuilder().setFieldNamingStrategy(naming).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	}

	public static JSONParser GetInstance(Context context) {
		if (mJSONParser == null)
			mJSONParser = new JSONParser();
		if (context != null && mContext == null)
			mContext = context.getApplicationContext();
		return mJSONParser;
	}

	public static void setAppContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public static void setEnableEncription(boolean enable) {
		mEnableEncription = enable;
	}

	public void Cancel(String tag) {
		HttpURLConnection connection = mRunning.remove(tag);
		if (connection != null)
			connection.disconnect();
	}

	public void CancelAll() {
		for (String tag : mRunning.keySet())
			Cancel(tag);
	}

	//region registration and login

	public IM_RegisterResult JsonRegister(String body) {
		try {
			return mGson.fromJson(Post("register", Data(body), null), IM_RegisterResult.class);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public JSONObject JsonRegisterKey(String body) {
		try {
			return new JSONObject(Post("registerkey", Data(body), null));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public String JsonRegisterLongCode(String body) {
		try {
			return new JSONObject(Post("registerlongcode", Data(body), null)).optString("UserName", null);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public boolean JsonRegisterFCM(String regkey, String imobidata, String username) {
		try {
			JSONObject request = Request();
			request.put("regkey", regkey);
			request.put("mobile", imobidata);
			request.put("username", username);
			return new JSONObject(Post("registerfcm", request, null)).optBoolean("Success");
		} catch (Exception e) {
			Logger.Log(e);
		}
		return false;
	}

	public boolean JsonSaveGCMKey(String key) {
		try {
			JSONObject request = Request();
			request.put("key", key);
			return new JSONObject(Post("gcmkey", request, null)).optBoolean("Success");
		} catch (Exception e) {
			Logger.Log(e);
		}
		return false;
	}

	public boolean JsonGCMUpdate(String data) {
		try {
			return new JSONObject(Post("gcmupdate", Data(data), null)).optBoolean("Success");
		} catch (Exception e) {
			Logger.Log(e);
		}
		return false;
	}

	public IM_LoginResponse JsonLogin(String mobileNo, String simNos, String gcmKey) {
		try {
			JSONObject request = Request();
			request.put("mobile", mobileNo);
			request.put("sims", simNos);
			request.put("gcmkey", gcmKey);
			return LoginResponse("login", request);
		} catch (SSLException e) {
			// the reply text tells the caller about a certificate failure
			IM_LoginResponse response = new IM_LoginResponse();
			response.response = e.toString();
			return response;
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public IM_LoginResponse JsonLoginByUserName(String userName, String password) {
		try {
			JSONObject request = Request();
			request.put("username", userName);
			request.put("password", password);
			return LoginResponse("loginuser", request);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	private IM_LoginResponse LoginResponse(String call, JSONObject request) throws Exception {
		String reply = Post(call, request, "l");
		IM_LoginResponse response = mGson.fromJson(reply, IM_LoginResponse.class);
		response.response = reply;
		return response;
	}

	public IM_AuthOtpReqResult JsonAuth(String json) {
		try {
			return mGson.fromJson(Post("auth", Data(json), null), IM_AuthOtpReqResult.class);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public JSONObject JsonResetPassword(JSONObject resetRequest) {
		try {
			JSONObject request = Request();
			request.put("data", resetRequest);
			return new JSONObject(Post("resetpassword", request, null));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	//endregion

	//region settings, screens and item data

	public IMobiWsObject[] JsonSettings() {
		try {
			return mGson.fromJson(Post("settings", Request(), "l"), IMobiWsObject[].class);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public IMobiWsObject JsonNavigate(String screenId, String fieldId, String fieldValue, String[] args, String[] argValues) {
		try {
			JSONObject request = Request();
			request.put("screen", screenId);
			request.put("fieldid", fieldId);
			request.put("fieldvalue", fieldValue);
			request.put("args", Array(args));
			request.put("argvalues", Array(argValues));
			request.put("lat", imobiClient.getLatitude());
			request.put("lng", imobiClient.getLongitude());
			return mGson.fromJson(Post("navigate", request, "sc" + screenId), IMobiWsObject.class);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public IMobiWsObject JsonNavigate(NavigateArgs navArgs) {
		try {
			JSONObject request = Request();
			request.put("screen", navArgs.getScreenid());
			request.put("fieldid", navArgs.getFieldid());
			request.put("fieldvalue", navArgs.getFieldValue());
			request.put("fieldtext", navArgs.getFieldText());
			request.put("subfieldid", navArgs.getSubfieldid());
			request.put("subfieldvalue", navArgs.getSubfieldValue());
			request.put("args", Array(navArgs.getArgs()));
			request.put("argvalues", Array(navArgs.getArgvalues()));
			request.put("online", navArgs.getOnline());
			request.put("search", navArgs.getHasSearch());
			request.put("skv", navArgs.getSearchValue());
			request.put("style", navArgs.getSearchStyle());
			JSONArray navFields = new JSONArray();
			if (navArgs.getFieldCollection() != null) {
				for (Map.Entry<String, FieldInfo> entry : navArgs.getFieldCollection().entrySet()) {
					JSONObject navField = new JSONObject();
					navField.put("id", entry.getKey());
					navField.put("val", entry.getValue().getmFieldValue());
					navField.put("type", entry.getValue().getMfieldType());
					navFields.put(navField);
				}
			}
			request.put("navfields", navFields);
			request.put("lat", navArgs.getLat() != 0 ? navArgs.getLat() : imobiClient.getLatitude());
			request.put("lng", navArgs.getLang() != 0 ? navArgs.getLang() : imobiClient.getLongitude());
			return mGson.fromJson(Post("navigate", request, "sc" + navArgs.getScreenid()), IMobiWsObject.class);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public IMobiData JsonGetData(String screenId, String itemId) {
		try {
			JSONObject request = Request();
			request.put("screen", screenId);
			request.put("item", itemId);
			return mGson.fromJson(Post("itemdata", request, "sc" + screenId), IMobiData.class);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public IMobiVersionResult JsonVersion(String gcmRegId, String firstInstallTime, String lastUpdateTime) {
		try {
			JSONObject request = Request();
			request.put("gcmkey", gcmRegId);
			request.put("firstinstall", firstInstallTime);
			request.put("lastupdate", lastUpdateTime);
			String reply = Post("version", request, "v");
			// GenSettingManager reads its settings back from this stored reply
			GenSettingManager.GetInstance(mContext).UpdateSettings(reply);
			return GetImobiVersionbjectFromJson(reply);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public IMobiVersionResult GetImobiVersionbjectFromJson(String json) {
		IMobiVersionResult result = new IMobiVersionResult();
		try {
			JSONObject reply = new JSONObject(json);
			result.setUserid(reply.optInt("Userid"));
			result.setUsermobile(reply.optString("Usermobile"));
			result.setUsername(reply.optString("Username"));
			if (reply.has("Date"))
				result.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reply.getString("Date")));
			result.setVersion(reply.optString("Version", "0"));
			result.setPath(reply.optString("Path"));
			result.setMbuild(reply.optInt("mbuild"));
			result.setGCMCommands(reply.optString("GCMCommands"));
			result.setSuccess(reply.optBoolean("Success"));
			result.setEnabled(reply.optBoolean("Enabled", true));
			JSONSettingParser settingParser = new JSONSettingParser(mContext, false);
			result.setGenSettings(settingParser.GetGenSettingsFromJson(reply));
			result.setScreenVersions(settingParser.getScreenVersions(reply));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return result;
	}

	public IM_Settings GetSystemSettingsFromJson(String json) {
		IM_Settings settings = new IM_Settings();
		try {
			JSONObject system = new JSONObject(json);
			settings.setVersionCheckInterval(system.optInt("versionCheckInterval", settings.getVersionCheckInterval()));
			settings.setRegisterScreen(system.optString("registerScreen"));
			settings.setmLongCodeNumber(system.optString("longCodeNumber"));
			settings.setIssimauthenabled(system.optBoolean("issimauthenabled"));
			settings.setSimauthcontent(system.optString("simauthcontent"));
			settings.setRegScreens(system.optString("regscreens"));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return settings;
	}

	/**
	 * Header groups for the web calls of the scripts, kept in the system settings (s_202) as
	 * "headers": {"group": {"Header-Name": "value"}}.
	 */
	public ArrayMap<String, String> GetJsonHeaders(String groupName) {
		ArrayMap<String, String> headers = new ArrayMap<>();
		try {
			JSONObject group = new JSONObject(FileManager.ReadFile(mContext, "s_202")).getJSONObject("headers").getJSONObject(groupName);
			JSONArray names = group.names();
			for (int i = 0; names != null && i < names.length(); i++)
				headers.put(names.getString(i), group.getString(names.getString(i)));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return headers;
	}

	//endregion

	//region lookups

	public IMobiSearchResult JsonSearch(IM_RequestSearch searchRequest) {
		return Search("search", searchRequest);
	}

	public IMobiSearchResult JsonLocationSearch(IM_RequestSearch searchRequest) {
		return Search("locationsearch", searchRequest);
	}

	private IMobiSearchResult Search(String call, IM_RequestSearch searchRequest) {
		try {
			JSONObject request = Request();
			request.put("command", searchRequest.getCommand());
			request.put("request", searchRequest.getRequest());
			request.put("fieldid", searchRequest.getFieldId());
			request.put("searchtype", searchRequest.getSearchType());
			request.put("searchkey", searchRequest.getSearchKey());
			request.put("searchvalue", searchRequest.getSearchValue());
			request.put("keyword", searchRequest.getmKeyWord());
			request.put("pageindex", searchRequest.getmPageIndex());
			request.put("lastid", searchRequest.getLastid());
			request.put("online", searchRequest.isOnline());
			request.put("lat", searchRequest.getLatitude());
			request.put("lng", searchRequest.getLongitude());
			JSONObject reply = new JSONObject(Post(call, request, "fl" + searchRequest.getFieldId()));
			IMobiSearchResult result = new IMobiSearchResult();
			result.setResult(reply.optString("Result"));
			result.setmSettings(reply.optString("Settings"));
			result.setmScript(reply.optString("Script"));
			result.setmChildResult(reply.optString("ChildResult"));
			result.setmChildSettings(reply.optString("ChildSettings"));
			result.setDeletedList(reply.optJSONArray("deletedList"));
			result.setLastSyncDate(reply.optString("LastSyncDate", null));
			return result;
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public IMobiWsObjectResponse JsonDataLookup(String fieldId, int index, boolean refresh) {
		try {
			JSONObject request = Request();
			request.put("fieldid", fieldId);
			request.put("index", index);
			request.put("refresh", refresh);
			return WsObjectResponse(Post("datalookup", request, "fl" + fieldId));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public void JsonDataLookupRef() {
		try {
			CacheManager.GetInstance(mContext).UpdateDataLookupRef(WsObjectResponse(Post("datalookupref", Request(), null)));
		} catch (Exception e) {
			Logger.Log(e);
		}
	}

	private IMobiWsObjectResponse WsObjectResponse(String json) throws Exception {
		JSONObject reply = new JSONObject(json);
		IMobiWsObjectResponse response = new IMobiWsObjectResponse();
		response.setItemid(reply.optString("Itemid"));
		response.setIndex(reply.optInt("Index"));
		response.setItemCount(reply.optInt("ItemCount"));
		if (reply.has("WsObjects"))
			response.setIMobiWsObject(mGson.fromJson(reply.getJSONArray("WsObjects").toString(), IMobiWsObject[].class));
		return response;
	}

	//endregion

	//region saves, logs and status

	public IMobiSaveResult JsonSave(String data) {
		return SaveResult("save", data);
	}

	public IMobiSaveResult JsonSaveImage(String json) {
		return SaveResult("saveimage", json);
	}

	public IMobiSaveResult JsonLogData(String json) {
		return SaveResult("log", json);
	}

	public IMobiSaveResult JsonUsageLogData(String json) {
		return SaveResult("usagelog", json);
	}

	public IMobiSaveResult JsonSaveGPSData(String json) {
		return SaveResult("gps", json);
	}

	private IMobiSaveResult SaveResult(String call, String data) {
		try {
			return mGson.fromJson(Post(call, Data(data), null), IMobiSaveResult.class);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public JSONObject SaveTimeSpent(JSONObject timeSpent) {
		try {
			JSONObject request = Request();
			request.put("data", timeSpent);
			return new JSONObject(Post("timespent", request, null));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public JSONObject JsonTrackInfo(String json) {
		try {
			return new JSONObject(Post("trackinfo", Data(json), null));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public boolean JsonStatus(String build, int versionCode, int status, double latitude, double longitude, String currentScreen) {
		try {
			JSONObject request = Request();
			request.put("build", build);
			request.put("version", versionCode);
			request.put("status", status);
			request.put("lat", latitude);
			request.put("lng", longitude);
			request.put("screen", currentScreen);
			return new JSONObject(Post("status", request, "s")).optBoolean("Success");
		} catch (Exception e) {
			Logger.Log(e);
		}
		return false;
	}

	//endregion

	//region maps, reports and charts

	public String JsonGmap(JSONObject map) {
		try {
			JSONObject request = Request();
			request.put("data", map);
			return Post("gmap", request, null);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public JSONObject JsonReport(int reportId, String[] args, String param1, String param2) {
		try {
			JSONObject request = Request();
			request.put("reportid", reportId);
			request.put("args", Array(args));
			request.put("param1", param1);
			request.put("param2", param2);
			return new JSONObject(Post("report", request, null));
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	public String JsonChart(String chartType, String chartId) {
		try {
			JSONObject request = Request();
			request.put("type", chartType);
			request.put("chartid", chartId);
			return Post("chart", request, null);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	//endregion

	//region plain web calls of the scripts and map controls

	/** GET with the given headers; with a field name the value of that key of the JSON reply. */
	public String get(String url, String fieldName, ArrayMap<String, String> headers) {
		try {
			return Field(Web(url, "GET", null, headers), fieldName);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return "";
	}

	/** POST of postData with the given headers; with a field name the value of that key of the JSON reply. */
	public String post(String url, String postData, String fieldName, ArrayMap<String, String> headers) {
		try {
			return Field(Web(url, "POST", postData, headers), fieldName);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return "";
	}

	public String getPoliLinePoints(String url) {
		try {
			return Web(url, "GET", null, null);
		} catch (Exception e) {
			Logger.Log(e);
		}
		return null;
	}

	private String Field(String reply, String fieldName) throws Exception {
		if (fieldName == null || fieldName.length() == 0)
			return reply;
		return new JSONObject(reply).optString(fieldName);
	}

	private String Web(String url, String method, String body, ArrayMap<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod(method);
		if (headers != null) {
			for (int i = 0; i < headers.size(); i++)
				connection.setRequestProperty(headers.keyAt(i), headers.valueAt(i));
		}
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream os = connection.getOutputStream()) {
				os.write(body.getBytes("UTF-8"));
			}
		}
		return Read(connection);
	}

	//endregion

	//region transport

	private JSONObject Request() throws Exception {
		JSONObject request = new JSONObject();
		request.put("domain", imobiClient.Domain);
		request.put("userkey", imobiClient.getMimeNo());
		request.put("uid", imobiClient.getUserid());
		return request;
	}

	/** A ready-made payload: JSON text goes in as JSON, anything else as text. */
	private JSONObject Data(String payload) throws Exception {
		JSONObject request = Request();
		String text = payload == null ? "" : payload.trim();
		if (text.startsWith("{"))
			request.put("data", new JSONObject(text));
		else if (text.startsWith("["))
			request.put("data", new JSONArray(text));
		else
			request.put("data", payload);
		return request;
	}

	private JSONArray Array(String[] values) {
		JSONArray array = new JSONArray();
		if (values != null)
			for (String value : values)
				array.put(value);
		return array;
	}

	private String Post(String call, JSONObject request, String tag) throws Exception {
		String body = request.toString();
		if (mEnableEncription)
			body = new JSONObject().put("val", Encrypt(body)).toString();
		HttpURLConnection connection = (HttpURLConnection) new URL(imobiClient.ServerJsonUrl + call).openConnection();
		if (tag != null)
			mRunning.put(tag, connection);
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream os = connection.getOutputStream()) {
				os.write(body.getBytes("UTF-8"));
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(call + ": HTTP " + connection.getResponseCode());
			String reply = Read(connection);
			if (mEnableEncription && reply.startsWith("{")) {
				JSONObject wrapped = new JSONObject(reply);
				if (wrapped.length() == 1 && wrapped.has("val"))
					reply = Decrypt(wrapped.getString("val"));
			}
			return reply;
		} finally {
			if (tag != null)
				mRunning.remove(tag, connection);
		}
	}

	private static String Read(HttpURLConnection connection) throws IOException {
		InputStream is = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is != null) {
			byte[] buffer = new byte[8192];
			int read;
			try {
				while ((read = is.read(buffer)) != -1)
					bos.write(buffer, 0, read);
			} finally {
				is.close();
			}
		}
		return bos.toString("UTF-8");
	}

	static String Encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(jsonkey, "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP | Base64.NO_PADDING);
	}

	static String Decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(jsonkey, "AES"));
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP | Base64.NO_PADDING)), "UTF-8");
	}

	//endregion
}
