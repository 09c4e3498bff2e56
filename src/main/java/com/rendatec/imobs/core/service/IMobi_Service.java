package com.rendatec.imobs.core.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rendatec.imobs.core.Base64;
import com.rendatec.imobs.core.Enums.GPSEventType;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.imAuthData;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.ws.HttpUtility;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.database.DBGPSInfo;
import com.rendatec.imobs.core.database.DBSettings;
import com.rendatec.imobs.core.database.DatabaseHelper;
import com.rendatec.imobs.core.location.imobi_LocationListenerV2;
import com.rendatec.imobs.core.ui.ImobiMain2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMobi_Service extends Service {
    private static Location mlastLocation;
    private static imobi_LocationListenerV2 mlocationlistener;
    private static Timer gpsTimer;
    private static Handler uploadHandler;
    private Calendar lastUpdate = Calendar.getInstance();
    private Calendar lastUPload = Calendar.getInstance();
    private Calendar lastSettingsDate = Calendar.getInstance();
    private int gpsfetchInterval = 0;
    private int gpsPushInterval = 60*60;
    private String apiUrl = "";
    private String apiMethod = "";
    private String providerName = "";
    private String postData = "";
    private String apiProvider = "";
    private DBGPSInfo dbGPSInfo;
    private boolean isUploadrunning = false;
    private static boolean isRunning = false;
    private static boolean isConnected = false;
    public static String PACKAGE_NAME = "";
    AlarmManager alarmManager;
    BroadcastReceiver stateReceiver;
    BroadcastReceiver timeTickReceiver;
    PendingIntent alarmIntent;
    int notificationId = 1001;

    private Notification BuildNotification() {
        PackageManager manager = getPackageManager();
        String pkgName = getPackageName();
        String versionName = "";

        int icon = 0;
        Intent intent = manager.getLaunchIntentForPackage(pkgName);

        try {

            // If the package is not found, icon stays 0 and versionName stays empty.
            icon = manager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).icon;
            versionName = manager.getPackageInfo(pkgName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String userName = GetUserDetails();

        StringBuilder greetingsBuilder = new StringBuilder();
        GenerateGreeting(userName, greetingsBuilder);

        String channelId = "imobi-01";
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelId, "Imobi Channel", importance);
            // The sound is turned off on the channel, because Android ignores a per-notification
            // sound on API 26 and above. Once a channel is created, its sound and importance no
            // longer change.
            mChannel.setSound(null, null);
            nm.createNotificationChannel(mChannel);
        }
        int serviceStartedMsg = R.string.service_started;
        CharSequence text = getString(serviceStartedMsg);
        // The alternate text applies when ImobiMain2.EnableAdditionalPermission is set.
        if(ImobiMain2.EnableAdditionalPermission)
            text = getString(R.string.location_service_is_running);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this, channelId)
                .setOngoing(false)
                .setContentTitle(getAppLable(this) + " "+ versionName)
                .setContentText(text)
                .setTicker(getAppLable(this) + getString(serviceStartedMsg))
                .setSubText(greetingsBuilder.toString())
                .setSmallIcon(icon)
                .setSound(null);



        return notificationBuilder.build();
    }

    private void CheckGPS() {
        try {
            if (mlocationlistener != null) {
                Date checkincurrent = new Date();

                // Intervals are in seconds. For example, a value of 30 means 30,000 ms must pass
                // since lastUpdate. With 0 this check always passes.
                if (checkincurrent.getTime() - lastUpdate.getTimeInMillis() >= gpsfetchInterval * 1000) {

                    Location lastLocation = mlocationlistener.getcurrentBestLocation();
                    // A mocked fix is never stored. A 0,0 row with provider "Mocked" is saved
                    // instead and a tower lookup is queued.
                    if (CheckMocklocation(lastLocation)) {
                        Location lctn = new Location("Mocked");
                        lctn.setLatitude(Double.valueOf("0"));
                        lctn.setLongitude(Double.valueOf("0"));
                        lctn.setAccuracy(0);
                        lctn.setTime(new Date().getTime());
                        SaveGPSInfo(lctn, GPSEventType.TIMER, "", 0);
                        FetchTowerLocation();
                        return;
                    }
                    // A missing fix, or one equal to the last saved one, means no new GPS data.
                    // The stored log entry is "GPS OFF" when the GPS provider is disabled and "NO
                    // GPS" otherwise.
                    if (lastLocation == null || lastLocation.equals(mlastLocation)) {
                        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean gpsenabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        StartLog(!gpsenabled ? "GPS OFF" : "NO GPS");
                        FetchTowerLocation();
                        lastUpdate = Calendar.getInstance();
                        return;
                    } else {
                        Log.d("IMobi_Service", "GPS data fetched");

                        // A non-zero latitude counts as a valid fix. SaveSettings stores it as
                        // mlastLocation, persists it and resets lastUpdate.
                        if (lastLocation.getLatitude() != 0) {
                            if (mlastLocation == null)
                                SaveGPSInfo(lastLocation, GPSEventType.TIMER, "", 0);
                            else
                                SaveGPSInfo(lastLocation, GPSEventType.TIMER, "", 0);
                            SaveSettings(lastLocation);
                            UpdateLastValidGpsTime();
                            return;
                        } else {
                            // A zero-latitude fix is still stored, then falls through to a tower
                            // lookup.
                            SaveGPSInfo(lastLocation, GPSEventType.TIMER, "", 0);
                            lastUpdate = Calendar.getInstance();
                        }
                    }
                    FetchTowerLocation();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private boolean CheckMocklocation(Location location) {
        boolean isMock = false;
        try {
            isMock = !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            if (!isMock) {
                try {
                    AppOpsManager opsManager;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        opsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isMock) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        isMock = location.isFromMockProvider();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMock;
    }

    private void CheckSettings() {
        try {
            Date current = new Date();
            // Settings are reread at most once an hour (3,600,000 ms).
            if (current.getTime() - lastSettingsDate.getTimeInMillis() > 3600 * 1000) {
                GenSettingManager gsm = GenSettingManager.GetInstance(this);
                GenSettings settings = gsm.GetDBGenSettings();
                if (settings != null) {
                    SetLocationApi(settings);
                    gpsfetchInterval = settings.getGpsCheckInterval();
                    // The upload tick reads gpsPushInterval on every run, so a new value applies
                    // from the next tick.
                    if (gpsPushInterval != settings.getGpsPushInternal()) {
                        gpsPushInterval = settings.getGpsPushInternal();
                        InitilizeUploadTimer(true);
                    } else {
                        if (gpsfetchInterval <= 0) {
                            if (gpsTimer != null) {
                                gpsTimer.cancel();
                                gpsTimer = null;
                            }
                        }
                    }
                }
                lastSettingsDate = Calendar.getInstance();

                DBAuthentication auth = DBAuthentication.GetInstance(this);
                imAuthData data = auth.GetAuthenticationData();
                // Location tracking starts only after authentication data with a positive id
                // exists.
                if (data != null && data.getId() > 0) {
                    InitilizeLocation();
                }
            }
            Log.d("IMobi_Service", "CheckSettings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void DeleteCellInfo(int id) {
        dbGPSInfo.DeleteCellInfo(id);
    }

    private void DeleteGPSInfo(List<ContentValues> gpsList) {
        try {
            // Joins the row IDs with commas, for example rows 4, 5 and 9 give "4,5,9".
            String ids = "";
            for (int i = 0; i < gpsList.size(); i++) {
                ContentValues gpsInfoRecoed = gpsList.get(i);
                if (ids.length() > 0)
                    ids += "," + gpsInfoRecoed.getAsString("ID");
                else
                    ids = gpsInfoRecoed.getAsString("ID");
            }
            dbGPSInfo.DeleteGPSinfo(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void FetchTowerLocation() {

        try {

            final TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // No tower lookup without a ready SIM or while airplane mode is on; only a marker row
            // is stored.
            if(!(mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) || isAirplaneModeOn()){
                StartLog("SIM_NA/AIRPLANE_MODE_ON");
                return;
            }

            String networkOperator = "";
            String networkOperatorName = "";
            String mnc = "";
            String mcc = "";
            String lac = "";
            String cid = "";
            String radioType = "";
            // A non-GSM cell location or a null result throws here. The exception is caught below
            // and stored through LogException.
            GsmCellLocation location = (GsmCellLocation) mTelephonyManager.getCellLocation();
            networkOperator = mTelephonyManager.getNetworkOperator();
            // The network operator string is MCC (3 digits) followed by MNC. For example, "310260"
            // gives mcc "310" and mnc "260". An empty operator string throws and is caught below.
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
            lac = String.valueOf(location.getLac());
            cid = String.valueOf(location.getCid());
            radioType = GetRadioType(mTelephonyManager.getNetworkType());
            networkOperatorName = mTelephonyManager.getNetworkOperatorName();
            apiUrl = apiUrl.replace("[MCC]", mcc);
            apiUrl = apiUrl.replace("[MNC]", mnc);
            apiUrl = apiUrl.replace("[LAC]", lac);
            apiUrl = apiUrl.replace("[CELLID]", cid);

            if(apiUrl.contains("[SEARCH]")){

                String searchString =GetSearchString();
                apiUrl = apiUrl.replace("[SEARCH]", searchString);
            }

            String _url = apiUrl;
            if (postData != null) {
                // The placeholders are replaced together with their surrounding quotes, so the
                // values become bare JSON numbers: "mcc":"[MCC]" becomes "mcc":310. [RADIOTYPE]
                // and [CARRIER] keep their quotes and stay strings. The result must still parse as
                // a JSON object on the next line.
                postData = postData.replace("\"[MCC]\"", mcc);
                postData = postData.replace("\"[MNC]\"", mnc);
                postData = postData.replace("\"[LAC]\"", lac);
                postData = postData.replace("\"[CELLID]\"", cid);
                postData = postData.replace("[RADIOTYPE]", radioType);
                postData = postData.replace("[CARRIER]", networkOperatorName);
                JSONObject jsonObject = new JSONObject(postData);
                JSONArray cellsInfo = GetNearCellInfoArray();
                // cellTowers is added only when at least one neighbouring GSM, LTE or WCDMA cell
                // was read.
                if(cellsInfo.length() >0 ){
                    jsonObject.put("cellTowers",cellsInfo);
                    postData = jsonObject.toString();
                }

                // The request is only queued here, not sent. UpdateTowerLocations sends queued
                // rows later, and only while isConnected is true.
                dbGPSInfo.InsertCellInfo(_url, postData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogException(e.getMessage());

        }

    }

    private void GenerateGreeting(String userName, StringBuilder sb) {
        try {
            Calendar now = Calendar.getInstance();
            int curTime = now.get(Calendar.HOUR_OF_DAY);
            // Names of one character get no "Hi" prefix.
            if (userName != null && userName.length() > 1) {
                String firstChar = userName.substring(0, 1).toUpperCase();
                userName = firstChar + userName.substring(1);
                sb.append("Hi " + userName + ", ");
            }

            // Hours 0–11 give morning, 12–16 afternoon, and 17–23 evening.
            if (curTime < 12 && curTime >= 00)
                sb.append("Good Morning!");
            else if (curTime < 17 && curTime >= 12)
                sb.append("Good Afternoon!");
            else
                sb.append("Good Evening!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two response shapes are accepted. One is {"result":200,"data":{"lat","lon","range"}} with
     * string values. The other is {"location":{"lat","lng"},"accuracy"}. A non-200 result gives
     * 0,0 with accuracy 0. An unparseable response leaves only the provider name and the time set.
     */
    private Location GetLocationFromJson(String response, Date time) {
        Location lo = new Location(this.providerName);
        lo.setTime(time.getTime());
        try {
            JSONObject joResponse = new JSONObject(response);
            if (joResponse.has("result")) {
                if (joResponse.getInt("result") == 200) {
                    JSONObject joData = joResponse.getJSONObject("data");
                    if (joData.has("lat"))
                        lo.setLatitude(Double.valueOf(joData.getString("lat")));
                    if (joData.has("lon"))
                        lo.setLongitude(Double.valueOf(joData.getString("lon")));
                    if (joData.has("range"))
                        lo.setAccuracy(Float.parseFloat(joData.getString("range")));
                }
                else{
                    lo.setLatitude(Double.valueOf("0"));
                    lo.setLongitude(Double.valueOf("0"));
                    lo.setAccuracy(Float.parseFloat("0"));

                }
            } else if (joResponse.has("location")) {
                JSONObject joData = joResponse.getJSONObject("location");
                if (joData.has("lat"))
                    lo.setLatitude(joData.getDouble("lat"));
                if (joData.has("lng")) {
                    lo.setLongitude(joData.getDouble("lng"));
                }
                if (joResponse.has("accuracy")) {
                    lo.setAccuracy(joResponse.getInt("accuracy"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lo;
    }

    private JSONArray GetNearCellInfoArray() {

        JSONArray cellArray = new JSONArray();
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cellInfo = tm.getAllCellInfo();

            // At most 6 cells are reported, taken in the order the platform returns them.
            int loopCount = cellInfo.size() < 6 ? cellInfo.size() : 6;
            for (int i = 0; i < loopCount; i++) {
                JSONObject cellInfoData = new JSONObject();
                CellInfo info = cellInfo.get(i);
                int mcc = -1;
                int mnc = -1;
                int cellId = -1;
                int lac = -1;
                int signalStg = -1;
                if (info instanceof CellInfoGsm) {
                    CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
                    CellIdentityGsm identityGsm = ((CellInfoGsm) info).getCellIdentity();
                    cellId = identityGsm.getCid();
                    lac = identityGsm.getLac();
                    mcc = identityGsm.getMcc();
                    mnc = identityGsm.getMnc();
                    signalStg = gsm.getDbm();

                    cellInfoData.put("cellId", cellId);
                    cellInfoData.put("locationAreaCode", lac);
                    cellInfoData.put("mobileCountryCode", mcc);
                    cellInfoData.put("mobileNetworkCode", mnc);
                    cellInfoData.put("signalStrength", signalStg);


                } else if (info instanceof CellInfoLte) {
                    CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
                    CellIdentityLte identityLte = ((CellInfoLte) info).getCellIdentity();
                    cellId = identityLte.getCi();
                    lac = identityLte.getTac();
                    mcc = identityLte.getMcc();
                    mnc = identityLte.getMnc();
                    signalStg = lte.getDbm();

                    cellInfoData.put("cellId", cellId);
                    cellInfoData.put("locationAreaCode", lac);
                    cellInfoData.put("mobileCountryCode", mcc);
                    cellInfoData.put("mobileNetworkCode", mnc);
                    cellInfoData.put("signalStrength", signalStg);

                } else if (info instanceof CellInfoWcdma) {
                    CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                    CellIdentityWcdma identityWcdma = ((CellInfoWcdma) info).getCellIdentity();
                    cellId = identityWcdma.getCid();
                    lac = identityWcdma.getLac();
                    mcc = identityWcdma.getMcc();
                    mnc = identityWcdma.getMnc();
                    signalStg = wcdma.getDbm();

                    cellInfoData.put("cellId", cellId);
                    cellInfoData.put("locationAreaCode", lac);
                    cellInfoData.put("mobileCountryCode", mcc);
                    cellInfoData.put("mobileNetworkCode", mnc);
                    cellInfoData.put("signalStrength", signalStg);
                } else {
                    // unsupported cell types are skipped
                    continue;
                }

                cellArray.put(cellInfoData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogException(e.getMessage());
        }
        return cellArray;
    }

    private String GetRadioType(int type) {
        String radioType = "";

        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                radioType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                radioType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                // All three EVDO revisions report "EVDO0". Any type not listed gives an empty
                // string.
                radioType = "EVDO0";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                radioType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                radioType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                radioType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                radioType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                radioType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                radioType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                radioType = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                radioType = "GSM";
                break;
        }
        return radioType;
    }

    /**
     * Builds "mcc,mnc,lac,cid,dbm;" for each cell, for example "404,45,1234,5678,-85;", and
     * returns it Base64-encoded.
     */
    private String GetSearchString() {
        String exactSearch = "";
        StringBuilder wifiInfo = new StringBuilder();

        JSONArray cellInfo = GetNearCellInfoArray();
        for (int i = 0; i < cellInfo.length(); i++) {
            try {
                JSONObject cell = cellInfo.getJSONObject(i);
                wifiInfo.append(String.valueOf(cell.getInt("mobileCountryCode")));
                wifiInfo.append(",");
                wifiInfo.append(String.valueOf(cell.getInt("mobileNetworkCode")));
                wifiInfo.append(",");
                wifiInfo.append(String.valueOf(cell.getInt("locationAreaCode")));
                wifiInfo.append(",");
                wifiInfo.append(String.valueOf(cell.getInt("cellId")));
                wifiInfo.append(",");
                wifiInfo.append(String.valueOf(cell.getInt("signalStrength")));
                wifiInfo.append(";");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        byte[] wifiInfobytes = wifiInfo.toString().getBytes();
        exactSearch = Base64.encodeBytes(wifiInfobytes);
        exactSearch =exactSearch.replaceAll(";$","");
        return exactSearch;
    }

    private String GetUserDetails() {
        DBAuthentication authentication = DBAuthentication.
                GetInstance(this);
        List<ContentValues> userList = authentication.GetUserInfo();
        // Uses the first user row. With no rows the greeting has no name.
        if (userList.size() > 0) {
            ContentValues records = userList.get(0);
            return records.getAsString("USERNAME");
        } else
            return "";
    }

    private void InitilizeLocation() {
        // Registers the listener only once per process, since mlocationlistener is static. Later
        // calls from CheckSettings do nothing.
        if (mlocationlistener == null) {

            mlocationlistener = imobi_LocationListenerV2.GetInstance(this);
            StartLog("Started");
            mlocationlistener.AddLocationChangeListener(new imobi_LocationListenerV2.onlocationChangeListener() {
                @Override
                public void onlocationChange(Location location) {
                    try {
                        // Listener fixes are stored only while gpsfetchInterval is positive. The
                        // first fix after start is stored at once; later ones only once more than
                        // the interval has passed.
                        if (gpsfetchInterval > 0) {
                            if (!CheckMocklocation(location)) {
                                if (mlastLocation == null) {
                                    lastUpdate = Calendar.getInstance();
                                    SaveGPSInfo(location, GPSEventType.GPSEVENT, "", 0);
                                    mlastLocation = location;
                                    SaveLocationTODB(mlastLocation);
                                } else {
                                    Date checkincurrent = new Date();
                                    if (checkincurrent.getTime() - lastUpdate.getTimeInMillis() > gpsfetchInterval * 1000) {
                                        lastUpdate = Calendar.getInstance();
                                        SaveGPSInfo(location, GPSEventType.GPSEVENT, "", 0);
                                        mlastLocation = location;
                                        SaveLocationTODB(mlastLocation);
                                    }
                                }

                                // Only fixes with both latitude and longitude other than zero
                                // update the last-valid-GPS time.
                                if (location.getLongitude() != 0 && location.getLatitude() != 0)
                                    UpdateLastValidGpsTime();
                                // A 0,0 fix is treated as no fix, and a tower lookup is queued at
                                // most once per interval.
                                if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                                    Date checkincurrent = new Date();
                                    if (checkincurrent.getTime() - lastUpdate.getTimeInMillis() > gpsfetchInterval * 1000)
                                        FetchTowerLocation();
                                }

                            } else {
                                Date checkincurrent = new Date();
                                if (checkincurrent.getTime() - lastUpdate.getTimeInMillis() > gpsfetchInterval * 1000) {
                                    Location lctn = new Location("Mocked");
                                    lctn.setLatitude(Double.valueOf("0"));
                                    lctn.setLongitude(Double.valueOf("0"));
                                    lctn.setAccuracy(0);
                                    lctn.setTime(new Date().getTime());
                                    SaveGPSInfo(lctn, GPSEventType.GPSEVENT, "", 0);
                                    FetchTowerLocation();
                                }
                            }
                        }
                        Log.d("IMobi_Service", "onlocationChange : " + gpsfetchInterval + " : " +
                                location.getLatitude() + "," + location.getLongitude());
                        Logger.Log("IMobi_Service", "onlocationChange : " + gpsfetchInterval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void GPSStatusChange(GPSStatus status) {

                }

                @Override
                public void OnReset() {

                }
            });
            Log.d("IMobi_Service", "InitilizeLocation ");
            Logger.Log("IMobi_Service", "InitilizeLocation");
        }
    }

    private void InitilizeServer() {
        // Moving the date back 24 hours makes the first CheckSettings pass its one-hour gate
        // immediately.
        lastSettingsDate.add(Calendar.HOUR_OF_DAY, -24);
        Context context = getApplicationContext();
        FileManager.SetKey(context);
        imobiClient.WSClient = 2;
        imobiClient.UseGzip = true;
        imobiClient.UseJson = true;
        // dbGPSInfo must be set before CheckSettings, because StartLog and SaveGPSInfo write
        // through it.
        dbGPSInfo = DBGPSInfo.GetInstance(context);
        CheckSettings();
        InitilizeUploadTimer(false);

    }

    private void InitilizeUploadTimer(boolean reload) {

        if (uploadHandler == null) {
            uploadHandler = new Handler();
            LogTOFile("Log Started", "hdlr");
            // One loop per process, because uploadHandler is static. The first tick comes after 10
            // s, then one every 6 s. Queued tower lookups are dispatched on every tick, while
            // uploads are gated by gpsPushInterval.
            uploadHandler.postDelayed(new Runnable() {
                public void run() {


                    UpdateTowerLocations();

                    // isUploadrunning keeps a second AsyncTask from starting while an upload and
                    // settings reload is still in progress.
                    if (!isUploadrunning) {
                        isUploadrunning = true;
                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected String doInBackground(String... strings) {

                                try {
                                    Date checkincurrent = new Date();
                                    // Example with the default push interval of 3600 s: an upload
                                    // needs more than 3,600,000 ms since lastUPload. onCreate
                                    // moves lastUPload 15 minutes back, so the first upload comes
                                    // about 45 minutes after start.
                                    if (checkincurrent.getTime() - lastUPload.getTimeInMillis() > gpsPushInterval * 1000) {
                                        UploadGPSInfo();
                                        CheckSettings();
                                        lastUPload = Calendar.getInstance();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                isUploadrunning = false;
                                return null;
                            }
                        }.execute();
                    }
                    uploadHandler.postDelayed(this, 1000 * 6);
                }
            }, 1000 * 10);

        }
        Log.d("IMobi_Service", "InitilizeUploadTimer");
    }

    private void InitilzeGPSCheck() {
        final Handler handler = new Handler();
        LogTOFile("Log Started", "hdlr");
        handler.postDelayed(new Runnable() {
            public void run() {
                Runnable dosomething = new Runnable() {
                    @Override
                    public void run() {
                        LogTOFile(".", "hdlr");
                        CheckGPS();
                    }
                };
                dosomething.run();
                handler.postDelayed(this, 1000 * 60);
            }
        }, 1000 * 5);
    }

    /**
     * Settings row 2 holds "lat,lng,time,provider,accuracy,lastUpdate" in that index order. Any
     * malformed field throws before mlastLocation is assigned, so mlastLocation is left unchanged.
     */
    private void LoadLocationfromDB() {
        try {
            DBSettings settings = DBSettings.GetInstance(this);
            List<ContentValues> records = settings.GetSettings(2);
            if (records.size() > 0) {
                ContentValues cv = records.get(0);
                String data = cv.getAsString("Settings");
                String[] split = data.split(",");
                Location lastLoc = new Location(split[3]);
                lastLoc.setLatitude(Double.parseDouble(split[0]));
                lastLoc.setLongitude(Double.parseDouble(split[1]));
                lastLoc.setTime(Long.parseLong(split[2]));
                lastLoc.setAccuracy(Float.parseFloat(split[4]));
                lastUpdate = Calendar.getInstance();
                lastUpdate.setTimeInMillis(Long.parseLong(split[5]));
                mlastLocation = lastLoc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LogException(String e) {
        try {
            // Exceptions are stored as 0,0 GPS rows with provider "Exception" and the message as
            // API data, so they are uploaded together with the fixes.
            dbGPSInfo.InsertGPSInfo(0D, 0D, new Date().getTime(), "Exception", 0f, new Date().getTime(), 0, e, 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void LogTOFile(String log, String flag) {
    }

    private void SaveGPSInfo(Location location, GPSEventType type, String apiData, int hasError) {
        try {
            dbGPSInfo.InsertGPSInfo(location.getLatitude(),
                    location.getLongitude(),
                    location.getTime(),
                    location.getProvider(),
                    location.getAccuracy(),
                    new Date().getTime(),
                    type.getValue(), apiData, hasError
            );
            int cnt = dbGPSInfo.GetGPSInfoCount();
            String loc = location.getLatitude()
                    + "," + location.getLongitude()
                    + "," + location.getTime()
                    + "," + location.getProvider()
                    + "," + location.getAccuracy()
                    + "," + type.getValue() + "cnt: " + cnt;

            Log.d("IMobi_Service", "SaveGPSInfo :" + loc);
            String line = "GPS Saved";
            // The "gloc" file is overwritten each time, so it holds only the latest saved fix.
            FileManager.SavePlainFileToSD(this.getApplicationContext(), "gloc", loc, false);


            LogTOFile(line, type.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps a single settings row with id 2: update it if present, insert it otherwise.
     */
    private void SaveLocationTODB(Location mLastLocation) {
        try {
            String loc = mLastLocation.getLatitude()
                    + "," + mLastLocation.getLongitude()
                    + "," + mLastLocation.getTime()
                    + "," + mLastLocation.getProvider()
                    + "," + mLastLocation.getAccuracy()
                    + "," + lastUpdate.getTime();

            DBSettings settings = DBSettings.GetInstance(this);
            List<ContentValues> records = settings.GetSettings(2);
            if (records.size() > 0) {
                settings.UpdateSettings(2, loc);
            } else
                settings.InsertSettings(2, loc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SaveSettings(Location lastLocation) {
        mlastLocation = lastLocation;
        SaveLocationTODB(mlastLocation);
        lastUpdate = Calendar.getInstance();

    }

    private void SetLocationApi(GenSettings settings) {
        try {
            this.apiUrl = settings.getLocationApiSettings().getUrl();
            this.apiMethod = settings.getLocationApiSettings().getMethod();
            this.providerName = settings.getLocationApiSettings().getName();
            this.postData = settings.getLocationApiSettings().getData();
            this.apiProvider = settings.getLocationApiSettings().getProvider();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status messages become 0,0 GPS rows with the message as the provider, and are also appended,
     * with a timestamp, to the "gpschecklog" file.
     */
    private void StartLog(String msg) {
        try {
            dbGPSInfo.InsertGPSInfo(0D,
                    0D,
                    new Date().getTime(),
                    msg,
                    0f,
                    new Date().getTime(),
                    0, "", 0
            );

            Log.d("IMobi_Service", msg);
            FileManager.SavePlainFileToSD(this.getApplicationContext(), "gloc", "GPS Started", false);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String now = f.format(new Date());
            FileManager.SavePlainFileToSD(this.getApplicationContext(), "gpschecklog", now + "-" + msg + "\n", true);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void UpateTimerTickRecever() {
        timeTickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_TIME_TICK arrives every minute and rebuilds the notification so the
                // greeting follows the time of day.
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    UpdateGreetings();

                }
            }
        };

        registerReceiver(timeTickReceiver, new IntentFilter(
                Intent.ACTION_TIME_TICK));
    }

    private void UpdateApiLocation(final int id, final String data, final String url, Date date) {

        // Single-element arrays let the anonymous AsyncTask write values that the enclosing method
        // declared final.
        final Location[] lctn = {null};
        final int[] hasErrow = {0};
        try {
            new AsyncTask<Object, Void, String>() {

                String url = "";
                int cellInfoId = 0;

                @Override
                protected String doInBackground(Object... objects) {
                    url = (String) objects[0];
                    cellInfoId = (int) objects[1];
                    String strResponse = "";
                    try {
                        HttpsURLConnection conn = null;
                        String method = apiMethod;
                        // apiMethod is read when the request is sent, not when it was queued. A
                        // settings reload in between changes the method used.
                        if (method.toUpperCase().equals("GET")) {
                            conn = HttpUtility.SendGETRequest(url);
                        } else {
                            JSONObject jdata = new JSONObject(data);
                            conn = HttpUtility.SendPOSTRequest(url, jdata);
                        }

                        BufferedReader reader;

                        // For status 400 and above the body is read from the error stream, so the
                        // server's error text still ends up in the stored response.
                        if (conn.getResponseCode() >= 400) {
                            reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                        } else {
                            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        }

                        String line;
                        StringBuffer response = new StringBuffer();

                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }

                        strResponse = response.toString();
                    } catch (Exception e) {

                        e.printStackTrace();
                        hasErrow[0] = 1;
                        // On any send or read failure the exception message takes the place of the
                        // response text, and the row is flagged as an error.
                        strResponse = e.getMessage();
                    }
                    return strResponse;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    JSONObject apiData = null;
                    try {
                        apiData = new JSONObject();
                        apiData.put("url", url);
                        apiData.put("data", data);
                        apiData.put("response", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs on the main thread. The result is stored as a SERVICEAPI row with
                    // the request and response attached. The queued cell row is deleted even when
                    // hasErrow is 1, so a failed lookup is not sent again.
                    lctn[0] = GetLocationFromJson(result, date);
                    SaveGPSInfo(lctn[0], GPSEventType.SERVICEAPI, apiData.toString(), hasErrow[0]);
                    DeleteCellInfo(cellInfoId);
                }
            }.execute(url, id);


        } catch (Exception e) {
            e.printStackTrace();
            LogException(e.getMessage());
        }
    }

    private void UpdateGreetings() {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = BuildNotification();

            nm.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void UpdateLastValidGpsTime() {
        if (dbGPSInfo == null)
            dbGPSInfo = DBGPSInfo.GetInstance(getApplicationContext());
        dbGPSInfo.UpdateLastValidGpsInfo();

    }

    private void UpdateTowerLocations() {
        Looper.getMainLooper();
        // isConnected is maintained by stateReceiver in setup.
        if (isConnected) {
            List<ContentValues> cellInfos = dbGPSInfo.GetDbCellInfo();
            if (cellInfos.size() > 0) {
                for (int i = 0; i < cellInfos.size(); i++) {
                    try {
                        ContentValues info = cellInfos.get(i);

                        int id = info.getAsInteger("ID");
                        String data = info.getAsString("DATA");
                        String url = info.getAsString("URL");
                        String tagTime = info.getAsString("TAGTIME");

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // TAGTIME must be "yyyy-MM-dd HH:mm:ss". A row that fails to parse is
                        // skipped on this pass and the error is logged.
                        Date date = format.parse(tagTime);

                        UpdateApiLocation(id, data, url, date);

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogException(e.getMessage());
                    }
                }
            }

        }
    }

    private void UploadGPSInfo() {
        try {
            List<ContentValues> gpsDetails = dbGPSInfo.GetGPSInfos();
            if (gpsDetails.size() > 0) {
                JSONObject jObject = new JSONObject();
                JSONArray data = new JSONArray();
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int i = 0; i < gpsDetails.size(); i++) {
                    ContentValues values = gpsDetails.get(i);
                    JSONArray jo = new JSONArray();
                    // Each row is a positional array. The order is ID, lat, lng, GPS time,
                    // provider, accuracy, tagged time, event, API data, error flag, so the
                    // receiving side depends on this order.
                    jo.put(values.get("ID"));
                    jo.put(values.get("GPSLAT"));
                    jo.put(values.get("GPSLNG"));
                    jo.put(values.getAsString("GPSTIME"));
                    jo.put(values.get("GPSPROV"));
                    jo.put(values.get("ACCURACY"));
                    jo.put(values.getAsString("TAGGEDTIME"));
                    jo.put(values.get("GPSEVENT"));
                    jo.put(values.get("API_DATA"));
                    jo.put(values.get("HASERROR"));
                    data.put(jo);

                }
                jObject.put("Data", data);
                JSONParser jParser = JSONParser.GetInstance(this);
                if (jParser.JsonSaveGPSData(jObject.toString()).isSuccess()) {
                    // Rows are deleted only after the server reports success. The recursive call
                    // then sends the next batch, and stops when the table is empty or an upload
                    // fails.
                    DeleteGPSInfo(gpsDetails);
                    Log.d("IMobi_Service", "GPS data Uploaded");
                    Logger.Log("IMobi_Service", "GPS data Uploaded");
                    UploadGPSInfo();
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
            LogException(e.getMessage());
        }
    }

    private boolean isAirplaneModeOn() {

            // From API 17 the airplane-mode flag is read from Settings.Global instead of
            // Settings.System.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Settings.System.getInt(getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            } else {
                return Settings.Global.getInt(getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            }


    }

    public static boolean isIsRunning() {
        return isRunning;
    }

    private void setup() {
            LogTOFile("Alarm Started", "Alm");
            stateReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    LogTOFile(".", "Alm");
                    // The repeating alarm broadcasts an action equal to the package name, so
                    // CheckGPS runs on the main thread about once a minute.
                    if (intent.getAction().equals(ImobiMain2.PACKAGE_NAME)) {
                        Runnable dosomething = new Runnable() {
                            @Override
                            public void run() {
                                CheckGPS();
                            }
                        };
                        dosomething.run();

                    } else if (intent.getAction().equals("com.rendatec.imobs.core.IMOBI_CONNECTED")) {
                        isConnected = true;
                        Log.d("iMapp UAT", "Network connected");
                    } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Without an active network the service counts as disconnected.
                        isConnected = false;
                        NetworkInfo active = manager.getActiveNetworkInfo();
                        if (active != null) {
                            isConnected = manager.getActiveNetworkInfo().isConnected();
                        }
                    }

                }
            };

            IntentFilter filter = new IntentFilter(ImobiMain2.PACKAGE_NAME);
            filter.addAction("com.rendatec.imobs.core.IMOBI_CONNECTED");
            filter.addAction(ImobiMain2.PACKAGE_NAME);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Not exported, so apart from system broadcasts only this app's own broadcasts reach
            // the receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stateReceiver, filter);
            }

            Intent mIntent;
            // From API 31 a PendingIntent must declare its mutability.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                mIntent = new Intent(ImobiMain2.PACKAGE_NAME);
                alarmIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                mIntent = new Intent(ImobiMain2.PACKAGE_NAME);
                alarmIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);
            }


            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    }

    public String getAppLable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // "iMapp" is the label used when application info cannot be read.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "iMapp");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Log.d("IMobi_Service", "Service Created..");
            // If startForeground is refused, onCreate returns before any setup, and isRunning
            // stays false.
            Notification notification = BuildNotification();
            try {
                startForeground(notificationId, notification);
            } catch (SecurityException e1) {
                return;
            }

            PackageManager manager = getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // The manifest must provide "domain" application metadata. A missing metadata bundle
            // throws a NullPointerException that this method does not catch.
            imobiClient.Domain = bundle.getString("domain");

            ImobiMain2.setPACKAGE_NAME(getApplicationContext().getPackageName());
            DatabaseHelper.APP_Version = manager.getPackageInfo(getPackageName(), 0).versionName;

            // The last location and lastUpdate are restored before tracking starts, so the first
            // listener fix is judged against the saved time.
            LoadLocationfromDB();
            DBAuthentication authentication = DBAuthentication
                    .GetInstance(this);
            imAuthData authData = authentication.GetAuthenticationData();
            InitilizeServer();


            lastUPload.add(Calendar.MINUTE, -15);
            if (authData != null && authData.getId() > 0) {
                imobiClient.setUserid(Integer.toString(authData.getId()));
                InitilizeLocation();
            }

                // setup must run before the alarm is scheduled, because it creates alarmManager
                // and alarmIntent.
                setup();

            // The first alarm fires 5 s after start, then every 60 s.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000,
                    1000 * 60, alarmIntent);
            isRunning = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isRunning = !true;

        }
        Logger.Log("IMobi_Service", "service Created...");
    }

    @Override
    public void onDestroy() {
        try {
            alarmManager.cancel(alarmIntent);
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isRunning = false;
            super.onDestroy();
            Log.w("IMobi_Service", "service distroyed...");
            Logger.Log("IMobi_Service", "service distroyed...");
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        UpateTimerTickRecever();
        // START_STICKY has the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Tells local listeners that the task was removed from recents.
        Intent closeIntent = new Intent("call.response.intent");
        closeIntent.putExtra("status_io", "hangup_from_recent");
        LocalBroadcastManager.getInstance(this).sendBroadcast(closeIntent);
    }
}
