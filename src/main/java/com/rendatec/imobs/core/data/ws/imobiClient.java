/*
 * Acts as the app's shared gateway to the server and to device state. GetInstance creates one
 * client, which builds the service URL, subscribes to location updates and requests the messaging
 * token, while static fields hold the current GPS fix, user id, domain and authentication flags
 * that the other methods read. Login, navigation and search methods look first in CacheManager,
 * the lookup database or saved files, then ask JSONParser when UseJson is set or a SOAP request
 * otherwise, store what returns and hand screens to the shared RequestHandler. processScreen
 * pre-loads the lookups a screen's XML needs and reports progress. Listeners added through the
 * Add...Event methods receive GPS changes from the location callback and connection status from
 * most server calls, and navigation results are delivered only while their request key is still in
 * mRequestArrayList.
 */
package com.rendatec.imobs.core.data.ws;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Base64;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Enums.LoginType;
import com.rendatec.imobs.core.Enums.ScreenType;
import com.rendatec.imobs.core.FieldInfo;
import com.rendatec.imobs.core.IMobiCtrl;
import com.rendatec.imobs.core.IMobiSearchResult;
import com.rendatec.imobs.core.IMobiVersionResult;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Imsession;
import com.rendatec.imobs.core.Log.LogQManager;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.RequestHandler;
import com.rendatec.imobs.core.Screenbase;
import com.rendatec.imobs.core.Util.DataUsageManager;
import com.rendatec.imobs.core.Util.Date.DateManager;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.XMLReader;
import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_LoginResponse;
import com.rendatec.imobs.core.data.IM_RegisterResult;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.IM_RequestNavigate;
import com.rendatec.imobs.core.data.IM_RequestSearch;
import com.rendatec.imobs.core.data.ImobiConnectionManager;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.imAuthData;
import com.rendatec.imobs.core.data.imFile;
import com.rendatec.imobs.core.data.lookup.IM_Lookup;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.ws.util.IMobiWsObjectResponse;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.database.DBFieldVersionTrack;
import com.rendatec.imobs.core.database.DBLookup;
import com.rendatec.imobs.core.database.DBScreen;
import com.rendatec.imobs.core.database.DBScreenVersionTrack;
import com.rendatec.imobs.core.database.DBSubListLookup;
import com.rendatec.imobs.core.database.DatabaseHelper;
import com.rendatec.imobs.core.imsyncclient.imSyncClientManager;
import com.rendatec.imobs.core.location.GeoFenceManager;
import com.rendatec.imobs.core.location.imobi_LocationListenerV2;
import com.rendatec.imobs.core.sms.SMSListener;
import com.rendatec.imobs.core.ui.ImobiMain;
import com.rendatec.imobs.core.ui.ImobiMain2;
import com.rendatec.imobs.core.utility;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * GetInstance builds either this class or IMobiClientWS depending on WSClient, and both are handed
 * out as imobiClient. The protected constructor and helpers (parseSoapObject(s), processScreen,
 * getScreenType, getScreenTypeOrDefault) are therefore reachable from IMobiClientWS.
 */
public class imobiClient {

    /**
     * Sent as the "domain" property of every SOAP call in this class. GetDomain sets it from the
     * saved "dm" file, or from the given default when that file is empty.
     */
    public static String Domain="";
    /**
     * The one shared client, returned by GetInstance and GetRunningInstance. It stays null until
     * the first GetInstance call, and the three-argument GetInstance can replace it.
     */
    private static imobiClient m_imobiClient ;
    /**
     * Receives the screens produced by login, navigation and registration. The two-argument
     * GetInstance keeps the first non-null handler it is given, while the three-argument form
     * overwrites it, even with null, each time it rebuilds the client.
     */
    private static RequestHandler m_requestHandler;
    /**
     * Server app version taken from GetVersion or from the saved "lvr" file. It is 0.0 when
     * offline or not yet known.
     */
    private static double Version;
    private static String mUserid="";
    public static String Serverdomain = "";
    public static String Serverprotocol = "https";
    public static String SSLName = "";
    /**
     * Both ServerURL and URL are computed once at class load, from the still-empty Serverdomain.
     * InilizeUrl recomputes them, so Serverprotocol and Serverdomain must be set before a client
     * is constructed.
     */
    public static String ServerURL = "https://" + Serverdomain;
    public static String ServerEndPoint="/imobiwsv3";
    /**
     * Endpoint for every SOAP call made here. InilizeUrl rebuilds it as ServerURL followed by
     * ServerEndPoint.
     */
    public static String URL = ServerURL + ServerEndPoint;
    private static String Path;
    private static String msimNo;
    private static String mimeNo;
    /**
     * Build number of the newest release. HasNewVersionAvailable compares it with the installed
     * versionCode and with the database version.
     */
    private static int mBuild=0;
    private static float mAccuracy=0;
    /**
     * Last accepted fix, written by the location callback. A latitude or longitude of exactly 0
     * means no usable fix. Navigatev2, Navigate, Sendlocation, SaveStatus and SetLookups read
     * these values.
     */
    private static double latitude=0;
    private static double longitude=0;
    private static long mGPSTime=0;
    private static String mGPSprovider="";
    /**
     * Both listener lists are static, so listeners registered on one client keep receiving events
     * after GetInstance builds another. The constructor creates a list only when it is still null.
     */
    private static ArrayList<ConnectionStatus> mConnectionStatusList;
    private static ArrayList<GPSStatusEvent> mGPSStatusEventList;
    protected HashMap<String, IMobiCtrl> fieldMap;
    public static String ServerJsonUrl = "";
    /**
     * Starts true. GetVersion sets it false when the server's reply is not enabled, and true again
     * when it is.
     */
    private static boolean isAuthenticated = true;
    private static String unAuthenticateMessage = "";
    public static String UserFolder;
    public static String UploadUrl = "";
    public static String ImageUrl = "";
    public static String ApplicationName = "iManager";
    /**
     * Copied into GZipHttpTransportSE by LoginV2 and by the SOAP branch of GetImobiSettings.
     */
    public static boolean UseGzip = true;
    public static String mGCM_SENDER_ID= "";
    /**
     * Chooses the implementation in GetInstance: 1 builds imobiClient itself, and any other value,
     * including the default 2, builds IMobiClientWS.
     */
    public static int WSClient= 2;
    /**
     * Selects the JSONParser path over the SOAP path in most request methods. Login, registration
     * and item-data calls go through JSONParser whatever this is set to.
     */
    public static boolean UseJson = true;
    public static boolean isdebug = false;
    public static boolean isdebugBuild = false;
    public static boolean mEnableGpsService = true;
    public DownloadProgress OnDownloadProgress;
    public RegisterKeyInterface OnRegisterKey;
    public RegisterKeyInterfaceV2 OnRegisterKeyV2;
    private imobi_LocationListenerV2 mlocationlistener;
    private GeoFenceManager mGeoFenceManager;
    /**
     * Keys of navigations whose callers still want the result. Navigatev2 and Navigate deliver a
     * screen only if its key is present and then remove it, and RemoveKey or HandleBack drop a key
     * to cancel delivery.
     */
    public ArrayList<String> mRequestArrayList ;
    /**
     * Static so that InitilizeLocations, on any client, can unregister the callback created by an
     * earlier call before it registers a new one.
     */
    private static imobi_LocationListenerV2.onlocationChangeListener mlocationChangeListener;
    public static int MobileNoLength = -1;
    private SMSListener smsListener ;
    /**
     * Cached by InitilizeSync; it is true when the general settings' EnableSync value equals 1.
     */
    private static boolean EnableSync = false;
    public static boolean misEmulator;
    private static boolean misLogin;
    public ConnectionStatus OnConnectionStatus;
    public static LoginType LoginType_2 = LoginType.Sim;
    private static NamedNodeMap childNode = null;
    /**
     * 10*60*1000 milliseconds, that is 600000 ms or ten minutes.
     */
    public static int LocationResetInterval = 10*60*1000;
    public Context context;
    public static boolean isMockRunning = false;

    /**
     * Protected; clients are obtained through GetInstance. The listener lists are created before
     * anything else because SetGPSStatus and SetOnlineStatus iterate them without a null check.
     * InilizeUrl runs before any request is possible, so URL already reflects the "hst" override.
     */
    protected imobiClient(Context context)
    {
        this.context = context;

        mRequestArrayList = new ArrayList<>();
        if (mConnectionStatusList == null) mConnectionStatusList  = new ArrayList<ConnectionStatus>();
        if (mGPSStatusEventList == null) mGPSStatusEventList= new ArrayList<GPSStatusEvent>();
        InilizeUrl();
        InitilizeLocations(context,false);

        GetSysInfo(context);

        // The token arrives asynchronously in onGcmKeyTask. A login that runs before the task
        // completes sends whatever registration id SaveManager already held.
        GetFcmKey();
    }

    /**
     * Resets the stored fix to the no-fix state: zero coordinates, accuracy and time, and an empty
     * provider. It also clears DateManager.hasShownMessage.
     */
    public static void ClearGPSData()
    {
        latitude=0;
        longitude=0;
        mAccuracy=0;
        mGPSprovider="";
        mGPSTime=0;
        DateManager.hasShownMessage  = false;
    }

    /**
     * Tests for a mock location in three stages and stops at the first positive. First, the global
     * ALLOW_MOCK_LOCATION setting differing from "0". Then, on API 18 (JELLY_BEAN_MR2) and above,
     * the AppOps MOCK_LOCATION mode for this uid and ImobiMain2.PACKAGE_NAME. Finally, the fix's
     * own isFromMockProvider flag. Below API 18 only the setting is consulted. If anything throws,
     * for example because the setting is absent, the method returns the value reached so far.
     */
    @SuppressLint("NewApi")
    private boolean CheckMocklocation(Location location) {
        boolean mockEnabled = false;
        try {
            mockEnabled  = !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            if(mockEnabled)
                return mockEnabled;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                return mockEnabled;
            else {
                try {
                    // If the AppOps check fails it is printed and leaves mockEnabled false, so the
                    // location's own flag still decides.
                    AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    mockEnabled  = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), ImobiMain2.PACKAGE_NAME)== AppOpsManager.MODE_ALLOWED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(mockEnabled)
                return mockEnabled;
            else
                return location.isFromMockProvider();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mockEnabled;
    }

    /**
     * Each entry has the form "screenid:liveversion". For example, "12:5" against a stored VERSION
     * of 4 passes screen 12 to GCMCommandHandler.DeletePage, while an equal or lower live version,
     * or a screen id not stored locally, is left alone. After the loop, if the general settings
     * enable sync and the device is online, checkForScreenVersioning runs.
     */
    private void CheckScreenVersions(String[] screens,Context context) {
        try
        {
            DBScreen db  =   DBScreen.GetInstance(context);
            DBScreenVersionTrack.GetInstance(context);
            for(String screenid: screens)
            {
                // An entry without a colon or with a non-numeric version throws here, and the
                // catch abandons the remaining entries and the sync check.
                String[] sc = screenid.split(":");
                List<ContentValues>  list = db.GetScreensById(sc[0]);
                if(list!=null && list.size() > 0)
                {
                    int version  = list.get(0).getAsInteger("VERSION");
                    int liveversion = Integer.parseInt(sc[1]);
                    if(liveversion > version)
                    {
                        GCMCommandHandler gh = GCMCommandHandler.GetInstance(context.getApplicationContext());
                        gh.DeletePage(new String[]{"0", "11", sc[0]});
                    }
                }
            }
            // When the general settings are null, the sync check is skipped silently.
            GenSettings genSettings = GenSettingManager.GetInstance(context).GetGenSettings();
            if(genSettings!=null) {
                if (genSettings.getEnableSync() == 1
                        && isOnline(context)) {
                    checkForScreenVersioning();

                } else {
                    Log.d("TEST_S","SyncDisabled");
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d("TEST_S","CheckScreenVersions  exceptions: "+ex.getMessage());
        }

    }

    /**
     * Builds a cache key from the navigation argument values with Arrays.toString, so {"7","x"}
     * gives "[7, x]". Null or empty argument values give "", and the report file is then named by
     * the screen id alone.
     */
    private String GenerateKey(NavigateArgs navargs)
    {
        return (navargs!=null && navargs.getArgvalues()!=null && navargs.getArgvalues().length > 0) ? Arrays.toString(navargs.getArgvalues()): "";
    }

    /**
     * A non-empty "dm" file overrides Defaultdomain. An empty read falls back to the default.
     */
    public static void GetDomain(Context context,String Defaultdomain)
    {
        String domain = FileManager.ReadFile(context, "dm");
        if (domain.length() > 0)
            Domain = domain;
        else {
            Domain = Defaultdomain;
        }
    }

    /**
     * Creates the shared client lazily on the first call. A later call never rebuilds it; it only
     * supplies a handler when none is set yet.
     */
    public static imobiClient GetInstance(Context context, RequestHandler requestHandler)
    {
        if (m_imobiClient == null) {
            m_imobiClient = (WSClient == 1) ? new imobiClient(context) : new IMobiClientWS(context);
            m_requestHandler = requestHandler;
        }
        if (m_requestHandler == null )
            m_requestHandler = requestHandler;

        return m_imobiClient;
    }

    /**
     * With isversion2 true it always builds a fresh client, which re-runs URL, location and token
     * setup, and replaces the handler. Static state such as the fix and the listener lists carries
     * over.
     */
    public static imobiClient GetInstance(Context context, RequestHandler requestHandler, boolean isversion2) {

        if (m_imobiClient == null || isversion2) {
            m_imobiClient = (WSClient == 1) ? new imobiClient(context) : new IMobiClientWS(context);
            m_requestHandler = requestHandler;
        }
        return m_imobiClient;
    }

    public static void ResetInstance() {
    }

    public static imobiClient GetRunningInstance()
    {
        return m_imobiClient;
    }

    private void RegisterGCM(String senderId) {
    }

    /**
     * The device identifier is read once per construction and exposed by getMimeNo.
     */
    private void GetSysInfo(Context context) {
        mimeNo = SystemInfo.GetInstance(context).GetImieNo();
    }

    public static String getPath() {
        return Path;
    }

    public static void setPath(String path) {
        Path = path;
    }

    public static float getmAccuracy() {
        return mAccuracy;
    }

    public static String getmGPSprovider() {
        return mGPSprovider;
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static boolean isIsMockRunning() {
        return isMockRunning;
    }

    public static void setIsMockRunning(boolean isMockRunning) {
        imobiClient.isMockRunning = isMockRunning;
    }

    /**
     * Converts the objects in order, so result index i matches vector element i. An empty vector
     * gives an empty array.
     */
    protected IMobiWsObject[] parseSoapObjects(Vector<SoapObject> soapObjects) {

        int size = soapObjects.size();
        IMobiWsObject[] imWsObjects = new IMobiWsObject[size];
        for (int i = 0; i < size; i++) {
            imWsObjects[i] = parseSoapObject(soapObjects.get(i));
        }
        return imWsObjects;
    }

    /**
     * id is read unconditionally, so a SOAP object without it throws. settings, type, updateddate
     * and script are copied only when they are present and non-null.
     */
    protected IMobiWsObject parseSoapObject(SoapObject pSomeObject) {
        IMobiWsObject imObject = new IMobiWsObject();
        imObject.setId(pSomeObject.getProperty("id").toString());

        if(pSomeObject.hasProperty("settings")){
            if(pSomeObject.getProperty("settings")!=null){
                // Settings arrive Base64 encoded. After decoding, the "anyType{}" text that ksoap2
                // prints for an empty element is removed, so an empty settings element becomes "".
                imObject.setSettings(DecodeSettings(pSomeObject.getProperty("settings").toString()).replace("anyType{}",""));
            }
        }
        if(pSomeObject.hasProperty("type")){
            if(pSomeObject.getProperty("type")!=null){
                imObject.setType(pSomeObject.getProperty("type").toString());
            }
        }
        if(pSomeObject.hasProperty("updateddate")){
            if(pSomeObject.getProperty("updateddate")!=null){
                imObject.setUpdateddate(pSomeObject.getProperty("updateddate").toString());
            }
        }
        if(pSomeObject.hasProperty("script")){
            if(pSomeObject.getProperty("script")!=null){
                imObject.setScript(pSomeObject.getProperty("script").toString());
            }
        }

        return imObject;
    }

    /**
     * If Base64 decoding fails, the input is returned unchanged, so settings sent as plain text
     * pass through. The decoded bytes become a String in the platform default charset.
     */
    private String DecodeSettings(String settings) {
        String deco = settings;
        try
        {
            byte[] data = Base64.decode(settings);
            deco = new String(data);
        }
        catch (Exception e)
        {
            Logger.Log(e);
        }
        return deco;
    }

    /**
     * Notifies every registered GPSStatusEvent in the order they were added. A listener that
     * throws is logged and does not stop the others. The list is static, so listeners added on any
     * client are called.
     */
    public void SetGPSStatus(GPSStatus status,double latitude,double longitude,float accuracy,long gpstime,String gpsprovider) {
        Log.d("GPSSTATUS", "SetGPSStatus : " + gpsprovider + "," + latitude + "," + longitude);

        for (GPSStatusEvent st:mGPSStatusEventList) {
            try {
                st.OnGPSStateChange(status, latitude, longitude,accuracy,gpstime,gpsprovider);
            }
            catch (Exception e)
            {
                Logger.Log(e);
            }
        }
    }

    // Preloads the lookups a screen needs and reports progress; returns item data when an item id is given.
    protected IMobiData processScreen(Activity cnt,String docString, boolean isrefresh,String formid) {
        IMobiData iMobiData = null;
        try
        {
            DocumentBuilderFactory domFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(docString));
            Document doc = builder.parse(is);
            // The screen type decides the work. Menu, IMScreen and IMMapScreen only report
            // progress, Screen pre-loads field and subform lookups and can fetch item data, and
            // GMap pre-loads the search lookups.
            ScreenType screenType = utility.GetScreenType(doc);
            if(screenType==ScreenType.Menu)
            {
                NodeList line = doc.getElementsByTagName("Form").item(0).getChildNodes();
                // A menu fetches nothing; each child of the first Form only advances progress, so
                // 4 children report 1/4 up to 4/4.
                for (int lc = 0; lc < line.getLength(); lc++) {
                    line.item(lc).getAttributes();
                    if (OnDownloadProgress != null)
                        OnDownloadProgress.Progress(line.getLength(), lc + 1);
                }
            }
            else if(screenType==ScreenType.Screen)
            {
                String id = doc.getElementsByTagName("Form").item(0).getAttributes().getNamedItem("id").getNodeValue();
                NodeList fields = doc.getElementsByTagName("field");
                int fieldCount = fields.getLength();
                boolean isOnline;
                for (int lc = 0; lc < fieldCount; lc++)
                {
                    NamedNodeMap attr=fields.item(lc).getAttributes();
                    // Only fields that carry a dt attribute are handled and counted for progress.
                    // Fields without it are skipped without a progress call, so the last reported
                    // step can stay below fieldCount.
                    if(attr.getNamedItem("dt")!=null){
                        String fieldid=attr.getNamedItem("fld").getNodeValue();
                        // On refresh the field's saved filtered lookup files, named "fl_" plus the
                        // field id, are deleted first, so older filtered results are not reused.
                        if(isrefresh) {
                            FileManager.RemoveAllFile(context, FileType.FilterLookup, "fl_" + fieldid);
                        }
                        String dt = attr.getNamedItem("dt").getNodeValue();
                        String searchKey="";
                        if(attr.getNamedItem("cc")!=null){
                            searchKey=attr.getNamedItem("cc").getNodeValue();
                        }

                        // Only these dt codes get their dropdown pre-loaded. Every other code only
                        // advances progress.
                        if(dt.equals("4") || dt.equals("110") || dt.equals("112") || dt.equals("113") || dt.equals("16") || dt.equals("111") || dt.equals("126")){
                            // Without an online attribute the field loads from local storage. A
                            // refresh forces online regardless of the attribute.
                            if(attr.getNamedItem("online")!=null)
                                isOnline=Boolean.parseBoolean(attr.getNamedItem("online").getNodeValue());
                            else
                                isOnline=false;
                            if(isrefresh)
                                isOnline=isrefresh;
                            // Even an online field stays offline until its sync interval has
                            // passed since its LASTUPDATE, provided both values are recorded.
                            // Fields without them keep the online request.
                            if(isOnline)
                                isOnline = validateSyncInterval(isOnline,fieldid);
                            // The returned lookup is discarded. The call is made so that the
                            // dropdown database and cache are filled before the screen is shown.
                            Search(null, fieldid, "dropdown", "", isOnline,searchKey,"");
                        }
                        if (OnDownloadProgress != null)
                            OnDownloadProgress.Progress(fieldCount, lc + 1);
                    }
                }
                // Subforms are pre-loaded the same way through their fld attribute. Their online
                // flag is not checked against a sync interval, and a subform without fld only
                // advances progress.
                NodeList subformfields = doc.getElementsByTagName("subform");
                int subformfieldcount = subformfields.getLength();
                for (int sfc = 0; sfc < subformfieldcount; sfc++)
                {
                    boolean sOnline = false;
                    NamedNodeMap subattr=subformfields.item(sfc).getAttributes();
                    if(subattr.getNamedItem("online")!=null)
                        sOnline=Boolean.parseBoolean(subattr.getNamedItem("online").getNodeValue());
                    if(subattr.getNamedItem("fld")!=null)
                    {
                        String datafield=subattr.getNamedItem("fld").getNodeValue();
                        if(isrefresh)
                            FileManager.RemoveAllFile(context,FileType.FilterLookup,"fl_"+datafield);
                        Search(null,datafield,"dropdown","",(isrefresh)?isrefresh:sOnline,"","");
                    }
                    if (OnDownloadProgress != null)
                        OnDownloadProgress.Progress(subformfieldcount, sfc + 1);
                }
                // A non-empty formid is the item id split from a "screen:item" navigation. The
                // data for that item on this Form's id is fetched and becomes the return value.
                if(formid.length()>0){
                    if (OnDownloadProgress != null)
                        OnDownloadProgress.SetMessage("Fetching data...");
                    iMobiData = GetItemDataFromServer(id,formid);
                }

            }
            else if(screenType==ScreenType.GMap)
            {
                // Map screens scan the children of the first search element. For dt codes 4, 16
                // and 126 a "lookup" search is loaded, going online only on refresh.
                NodeList rootNodes = doc.getElementsByTagName("search");
                if(rootNodes.getLength()>0) {
                    NodeList fields = rootNodes.item(0).getChildNodes();
                    for (int i = 0; i < fields.getLength(); i++) {
                        NamedNodeMap attr = fields.item(i).getAttributes();
                        String datatype = attr.getNamedItem("dt").getNodeValue();
                        String fieldid = attr.getNamedItem("id").getNodeValue();
                        if (datatype.equals("4") || datatype.equals("16") || datatype.equals("126")) {
                            Search(null, fieldid, "lookup", "", isrefresh,"","");
                        }
                    }
                }

            }
            else if (screenType == ScreenType.IMScreen || screenType == ScreenType.IMMapScreen)
            {
                // For these screen types nothing is loaded; each imicon element only advances
                // progress.
                NodeList rootNodes = doc.getElementsByTagName("imicon");
                int len = rootNodes.getLength();
                if(len>0) {
                    for (int i = 0; i < len; i++) {
                        rootNodes.item(i).getAttributes();
                        if (OnDownloadProgress != null)
                            OnDownloadProgress.Progress(len, i + 1);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any parse or lookup failure is logged and ends processing. The return value stays
            // null unless item data had already been fetched.
            Logger.Log(e);
        }
        return iMobiData;
    }

    /**
     * Parses the XML string and returns ScreenType.Default when parsing fails, which includes an
     * empty string. LoginV2 relies on this when no screen was obtained.
     */
    protected ScreenType getScreenType(String docString){
        ScreenType screentype = ScreenType.Default;
        try
        {
            DocumentBuilderFactory domFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(docString));
            Document doc = builder.parse(is);
            screentype = utility.GetScreenType(doc);
        }
        catch (Exception e)
        {
            Logger.Log(e);
        }
        return screentype;
    }

    /**
     * Returns the value of the first direct text child, skipping element and other child nodes. A
     * null node, or a node without a text child, gives "".
     */
    private static String getTextNodeValue(final Node cNode) {
        if (cNode != null) {
            if (cNode.hasChildNodes()) {
                Node firstChild = cNode.getFirstChild();
                while (firstChild != null) {
                    if (firstChild.getNodeType() == Node.TEXT_NODE) {
                        return firstChild.getNodeValue();
                    }
                    firstChild = firstChild.getNextSibling();
                }
            }
        }
        return "";
    }

    /**
     * Serialises a node without the XML declaration and with indentation. SetLookups stores the
     * result as an item's mResult, and SaveToDatabase stores it in the EXTRA_ATTRIBUTE column. It
     * returns "" if the transformer cannot be created or fails.
     */
    private String GetNodeXMl(Node node) {
        try {
            StringWriter sw = new StringWriter();
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.transform(new DOMSource(node), new StreamResult(sw));
            Log.i("Node", sw.toString());
            return sw.toString();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same serialisation as GetNodeXMl, but it returns the writer itself, which holds whatever was
     * written before any failure.
     */
    private StringWriter GetParentNode(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer tr = TransformerFactory.newInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.transform(new DOMSource(node), new StreamResult(sw));
            Log.i("Node", sw.toString());
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return sw;
    }

    public static boolean IsAuthenticated() {
        return isAuthenticated;
    }

    public static String GetUnAuthenticatedMessage(){return  unAuthenticateMessage;}

    public static double getVersion()
    {
        return Version;
    }

    public static void setVersion(double pVersion)
    {
        Version = pVersion;
    }

    public static String getUserid() {
        return mUserid;
    }

    public static int getmBuild() {
        return mBuild;
    }

    public static void setmBuild(int m_Build) {
        mBuild = m_Build;
    }

    /**
     * Also derives UserFolder as the Base64 of the id's UTF-8 bytes. If that throws, mUserid has
     * already changed but UserFolder keeps its previous value.
     */
    public static void setUserid(String mUserid) {
        imobiClient.mUserid = mUserid;

        try {
            UserFolder  =   Base64.encodeBytes(mUserid.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getmGPSTime() {
        return mGPSTime;
    }

    public static boolean isMisLogin() {
        return misLogin;
    }

    public static void setMisLogin(boolean pmisLogin)
    {
        misLogin=pmisLogin;
    }

    public void InilizeUrl()
    {
        String domain = FileManager.ReadplainFile(context, "hst");
        if(domain.length()>0)
        {
            Serverdomain = domain;
            ServerURL = "http://" + Serverdomain + "/";
        }
        else
            ServerURL = Serverprotocol+"://"+Serverdomain;
        URL =  ServerURL  + ServerEndPoint;
    }

    /**
     * isDeviceListner selects GetInstanceV2 over GetInstance. The callback left by an earlier
     * call, kept in the static mlocationChangeListener, is removed before the replacement is added
     * and the listener is subscribed. Failures are only printed.
     */
    public void InitilizeLocations(Context context,boolean isDeviceListner)
    {
        try {
            mlocationlistener=(isDeviceListner) ?  imobi_LocationListenerV2.GetInstanceV2(context,isDeviceListner) : imobi_LocationListenerV2.GetInstance(context);
            if (mlocationChangeListener != null)
                mlocationlistener.RemoveLocationChangeListener(mlocationChangeListener);
            mlocationChangeListener = new imobi_LocationListenerV2.onlocationChangeListener() {
                @Override
                public void onlocationChange(Location location) {

                    try {

                        // Accuracy, time and provider are refreshed on every callback. Listeners
                        // are told only when the coordinates change, so the same position repeated
                        // sends no status.
                        mAccuracy = location.getAccuracy();
                        mGPSTime = location.getTime();
                        mGPSprovider = location.getProvider();
                        if((location.getLatitude() !=latitude)|| (location.getLongitude()!=longitude))
                        {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            // A fix with either coordinate exactly 0 is reported as NotAvailable
                            // rather than as a position.
                            if(latitude != 0 && longitude!=0) {
                                if(!CheckMocklocation(location))
                                    SetGPSStatus(GPSStatus.Availabe,latitude,longitude,location.getAccuracy(),location.getTime(),location.getProvider());
                                else
                                {
                                    // A mocked fix is blanked, so the getters report 0,0 and an
                                    // empty provider, and a later real fix differs from it and is
                                    // reported. Listeners receive Mocked with zero coordinates but
                                    // the mock fix's accuracy, time and provider.
                                    latitude=0;
                                    longitude=0;
                                    mGPSprovider="";
                                    SetGPSStatus(GPSStatus.Mocked,latitude,longitude,location.getAccuracy(),location.getTime(),location.getProvider());
                                }
                            }
                            else {
                                SetGPSStatus(GPSStatus.NotAvailable,latitude,longitude,location.getAccuracy(),location.getTime(),location.getProvider());
                            }
                        }

                    }catch (Exception ex)
                    {

                    }
                }
                @Override
                public void OnReset() {
                    latitude = 0;
                    longitude = 0;
                    SetGPSStatus(GPSStatus.NotAvailable, latitude, longitude, 0, 0, "");
                }

                @Override
                public void GPSStatusChange(GPSStatus status) {
                    if (status == GPSStatus.NotAvailable) {

                        latitude = 0;
                        longitude = 0;
                    }

                    SetGPSStatus(status, latitude, longitude, 0, 0, "");
                }
            };

            mlocationlistener.AddLocationChangeListener(mlocationChangeListener);
            mlocationlistener.Subscribe();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Reads the general settings' EnableSync flag and, when it equals 1, starts the sync client
     * with the numeric user id, Domain and ServerJsonUrl. The user id must already be numeric; an
     * empty or non-numeric id throws in Integer.valueOf and is only printed.
     */
    public void InitilizeSync() {

        try
        {
            EnableSync = GenSettingManager.GetInstance(context).GetGenSettings().getEnableSync() == 1;
            if(EnableSync) {
                imSyncClientManager.GetInstance(context).Initilize(Integer.valueOf(mUserid), Domain, ServerJsonUrl);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a search screen locally as XML from searchArgs and passes it to the request handler
     * under screen id "0", in the same way as a screen received from the server. Values are placed
     * into the XML exactly as given.
     */
    public void InitSearch(SearchArgs searchArgs)
    {
        StringBuilder navpara = new StringBuilder();

        String screen = "<imobi><screen><Form type=\"search\">" +
                "<field id=\"" + searchArgs.getFieldid() + "\" searchtype=\"" + searchArgs.getSearchType() +"\"></field>" +
                "<title>" + searchArgs.getCaption() + "</title>" +
                "<style>" + searchArgs.getSearchStyle() + "</style>" +
                "<nscreen>" + searchArgs.getNscreen() + "</nscreen>" +
                "<search>"+searchArgs.getHasSearch()+"</search>"+
                "<prvscreen>"+ searchArgs.getPrevScreen() +"</prvscreen>";
        // Each navigation field becomes a navField element carrying its current value, for example
        // id 12 with value 4 gives <navField id="12" val="4" />.
        if(searchArgs.getNavFields()!=null) {
            navpara.setLength(0);
            for(Map.Entry<String,FieldInfo> o:searchArgs.getNavFields().entrySet())
            {
                navpara.append("<navField id=\"");
                navpara.append(o.getKey());
                navpara.append("\" val=\"");
                navpara.append(o.getValue().getmFieldValue());
                navpara.append("\" />");
            }
            screen+=navpara;
        }

        // The online element is added only when getOnline() is exactly the string "true".
        if(searchArgs.getOnline()!=null && searchArgs.getOnline().equals("true"))
            screen += "<online>"+searchArgs.getOnline()+"</online>";
        screen+= "</Form></screen></imobi>";
        IMobiWsObject iMobiWsObject= new IMobiWsObject();
        iMobiWsObject.setSettings(screen);

        m_requestHandler.HandleRequest("0", "",null,iMobiWsObject,searchArgs.getActivity(),false,false,null,null,null);
    }

    /**
     * Creates the manager once and runs Initilize again on every call.
     */
    public void InitilizeGeoFenceManager()
    {
        if(mGeoFenceManager==null)
            mGeoFenceManager=new GeoFenceManager(context);
        mGeoFenceManager.Initilize();
    }

    /**
     * Falls back to the plain listener when none was assigned, which happens when
     * InitilizeLocations threw before it could assign one.
     */
    public void SubcribeGPSUpdates()
    {
        try
        {
            if(mlocationlistener==null)
                mlocationlistener=imobi_LocationListenerV2.GetInstance(context);
            mlocationlistener.Subscribe();
        }
        catch (Exception e)
        {
            Log.e("IMOBI","SubcribeGPSUpdates",e);
        }
    }

    /**
     * With no listener created, the call throws NullPointerException, which is caught and logged.
     */
    public void UnSubcribeAllUpdates(){
        try
        {
            mlocationlistener.UnSubscribeAllUpdates();
        }
        catch (Exception e)
        {
            Log.e("IMOBI","UnSubcribeGPSUpdates",e);
        }
    }

    public void UnSubcribeGPSUpdates()
    {
        try{
            mlocationlistener.UnSubscribe();
        }catch (Exception e)
        {
            Log.e("IMOBI","UnSubcribeGPSUpdates",e);
        }
    }

    /**
     * Sends the stored fix with the given id through the SOAP "location" command, whatever UseJson
     * is set to. Errors are logged.
     */
    public void Sendlocation(String LocId)
    {

        try {
            SystemInfo s = SystemInfo.GetInstance(context);
            String data = "<navigate><imei>" + s.GetImieNo() + "</imei>" +
                    "<lat>" + latitude + "</lat><long>" + longitude + "</long><id>"+LocId+"</id>+<uid>" + getUserid() + "</uid></navigate>";
            Request("location", data);
        } catch (Exception e) {

            Logger.Log(e);
        }
    }

    /**
     * Logs in by user name through JSONParser. On success it caches the default screen and the
     * other screens, sets the user id, pre-loads the default screen's lookups, shows it through
     * the handler, and then stores the credentials and starts sync, SMS and connection helpers.
     * The response is returned even when it reports failure. A null response throws at the success
     * check and is returned as null.
     */
    public IM_LoginResponse LoginByUserName(Activity cnt,String pUsername,String pPassword,boolean forceUpdate,boolean isPersist)
    {
        IM_LoginResponse loginResponse = null;

        try {
            loginResponse=JSONParser.GetInstance(cnt).JsonLoginByUserName(pUsername,pPassword);
            if(loginResponse.success)
            {
                IMobiWsObject secondScreen=loginResponse.defaultscreen;
                CacheManager cachemanager=CacheManager.GetInstance(cnt);
                cachemanager.SaveDefaultScreen(-1, loginResponse.defaultscreen);
                cachemanager.SaveScreens(loginResponse.settings);
                // The user id is set before processScreen and the handler run, because requests
                // built from here on read it through getUserid.
                setUserid(Integer.toString(loginResponse.userid));
                processScreen(cnt, loginResponse.defaultscreen.getSettings(), false, "");
                m_requestHandler.HandleRequest("login", null, loginResponse.defaultscreen, cnt,true,false,forceUpdate,null,null);
                ImobiConnectionManager.SendStatus();
                setMisLogin(true);
                if (mGCM_SENDER_ID.length() > 0) {
                    RegisterGCM(mGCM_SENDER_ID);
                }
                SystemInfo systeminfo = SystemInfo.GetInstance(context);
                DBAuthentication dbAuthentication=DBAuthentication.GetInstance(cnt);
                new imAuthData(Integer.parseInt(mUserid), systeminfo.GetImieNo(), "", "");
                dbAuthentication.InsertAuthentication(pUsername, loginResponse.username, pPassword, isPersist ? 1 : 0);
                dbAuthentication.InsertUserInfo(Integer.toString(loginResponse.userid),loginResponse.username);
                InitilizeSync();
                smsListener = SMSListener.GetInstance();
                ImobiConnectionManager.GetInstance(context);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return  loginResponse;
    }

    /**
     * Adds the request time in a 12-hour format (hh with the a marker) and RequestType "Login" to
     * the device log, then queues it through LogQManager. LoginV2 calls it after each successful
     * server login.
     */
    private void PushDeviceLog(Activity activity)
    {
        try {
            JSONObject deviceJson=DataUsageManager.GetSystemLog(activity);
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            deviceJson.put("Requestreceivedtime",df.format(new Date()));
            deviceJson.put("RequestType","Login");
            LogQManager.GetInstance(activity,null).StartPushCurrentDeviceInfo(deviceJson);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs in with a mobile number; pPassword carries up to two SIM numbers as "sim1,sim2". A
     * matching stored login reuses the cached default screen, otherwise the server is asked.
     * Returns true once the shown screen is not a registration screen. Errors before that point
     * show a message on ImobiMain or ImobiMain2 and return false.
     */
    public boolean LoginV2(Activity cnt, String pUsername, String pPassword, boolean isFromSplash) {

        IM_LoginResponse loginResponse = null;
        boolean isSuccess = false;
        try {
            GZipHttpTransportSE ht = new GZipHttpTransportSE(URL,180000);
            ht.gzip=UseGzip;
            DBAuthentication dbAuthentication = DBAuthentication.GetInstance(cnt);
            imAuthData authData = dbAuthentication.GetAuthenticationData();
            CacheManager cmanager = CacheManager.GetInstance(cnt);

            String mobileNo = pUsername;
            // For "A,B" simNo1 is A and simNo2 is B. With one number simNo2 stays "~", and an
            // empty string gives simNo1 "" because split returns one empty element.
            String[] simArray = pPassword.split(",");
            String simNo1 = "~";
            String simNo2 = "~";
            int simLength = simArray.length;
            if (simLength > 0)
                simNo1 = simArray[0];
            if (simLength>1)
                simNo2 = simArray[1];
            IMobiWsObject iMobiWsObject = null;
            // The cache is bypassed when the call comes from the splash screen, which is how
            // Refresh calls it, so that path always calls JsonLogin. Otherwise the stored SIM list
            // must contain either number.
            if(!isFromSplash && authData!=null && (authData.getSimNo().contains(simNo1) || authData.getSimNo().contains(simNo2)))
            {
                // The stored mobile must equal pUsername, or pUsername must be empty while a
                // stored mobile exists.
                if(authData.getMobileno().equals(pUsername) || (pUsername.isEmpty() && !authData.getMobileno().isEmpty()))
                {

                    iMobiWsObject = cmanager.GetDefaultScreen();
                    if (iMobiWsObject != null) {
                        ScreenType type = getScreenType(iMobiWsObject.getSettings());
                        // A cached registration screen is not reused, which forces a server login.
                        if(type == ScreenType.Register)
                        {
                            iMobiWsObject = null;
                        }
                    }
                    // With an empty username, the stored mobile number is used for the rest of the
                    // login.
                    if(pUsername.isEmpty())
                    {
                        mobileNo = authData.getMobileno();
                    }
                }
            }

            // A cached screen with empty settings is also replaced by a server login.
            if (iMobiWsObject == null || iMobiWsObject.getSettings().length() == 0) {
                String GCMKey = "";
                // The messaging token saved by onGcmKeyTask is sent with the login.
                if (SaveManager.GetInstance(context) != null)
                    GCMKey = SaveManager.getRegistrationId();
                loginResponse = JSONParser.GetInstance(cnt).JsonLogin(mobileNo, pPassword,GCMKey);
                // A null response, for example when the server cannot be reached, falls back to
                // the cached default screen, which may itself be null.
                if(loginResponse == null) {
                    iMobiWsObject = cmanager.GetDefaultScreen();
                }
                else {
                    iMobiWsObject = loginResponse.defaultscreen;
                    iMobiWsObject.setUserid(String.valueOf(loginResponse.userid));
                    iMobiWsObject.setUsermobile(loginResponse.mobile);
                    iMobiWsObject.setUsername(loginResponse.username);
                    PushDeviceLog(cnt);
                }

                String settings =iMobiWsObject!=null?iMobiWsObject.getSettings():"";
                ScreenType screenType =getScreenType(settings);

                // A registration screen is not stored as the default screen, so the next login
                // asks the server again. Only the response's screen list is kept.
                if(screenType!=ScreenType.Register)
                {
                    cmanager.SaveDefaultScreen(-1, iMobiWsObject);
                    if (loginResponse != null) {
                        cmanager.SaveScreens(loginResponse.settings);
                        setUserid(String.valueOf(loginResponse.userid));
                    }
                    dbAuthentication.InsertUserInfo(iMobiWsObject);
                }
                else if (loginResponse != null && loginResponse.settings != null) {
                    cmanager.SaveScreens(loginResponse.settings);
                }
                cmanager.GetStartupScreen(false);
            }

            if (iMobiWsObject != null)
                processScreen(cnt, iMobiWsObject.getSettings(), false, "");

            // The handler shows the screen and returns its type. For a registration screen the
            // bookkeeping below is skipped and false is returned.
            ScreenType stype = m_requestHandler.HandleRequest("login", null, iMobiWsObject, cnt, true, false, isFromSplash, null, null);
            if (stype != ScreenType.Register) {
                // With no mobile number known, it is taken from the server response and written to
                // the "imobidata" file, which Refresh reads back for a splash login. This path
                // needs loginResponse; a cached-only login without a number throws here and
                // returns false.
                if (mobileNo.length() <= 0) {
                    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder            builder = domFactory.newDocumentBuilder();
                    InputSource         is = new InputSource();
                    is.setCharacterStream(new StringReader(iMobiWsObject.getSettings()));
                    // The parse result is discarded, but malformed screen XML throws here, before
                    // the mobile number is stored.
                    builder.parse(is);
                    mobileNo = loginResponse.mobile;
                    mUserid = String.valueOf(loginResponse.userid);

                    if(mobileNo.length() > 0)
                        imFile.Write(context,"imobidata",mobileNo);
                }

                // Marks the session as logged in before the credentials are stored with the device
                // id, mobile number and SIM list.
                ImobiConnectionManager.SendStatus();
                isSuccess = true;
                setMisLogin(true);
                if (mGCM_SENDER_ID.length() > 0)
                    RegisterGCM(mGCM_SENDER_ID);
                SystemInfo s = SystemInfo.GetInstance(context);
                dbAuthentication.InsertAuthentication(new imAuthData(Integer.parseInt(mUserid), s.GetImieNo(), mobileNo, pPassword));

                ImobiConnectionManager.GetInstance(context);
                smsListener = SMSListener.GetInstance();
                InitilizeSync();
                ImobiConnectionManager.GetInstance(context);
            }
            // Reached only without an exception, so listeners are told online even when a
            // registration screen was shown.
            SetOnlineStatus(true);
            return isSuccess;
        }
        catch (ConnectException  | SocketTimeoutException e) {
            Log.d("TEST_S", "Ex1 " + e.getMessage());
            SetOnlineStatus(false);
            Logger.Log(e);
            if(cnt instanceof ImobiMain) {
                ((ImobiMain) cnt).OnError("Something went wrong! \nPlease check your internet connection");
            }
            if(cnt instanceof ImobiMain2) {
                ((ImobiMain2) cnt).OnError("Something went wrong! \nPlease check your internet connection");
                return isSuccess;
            }
            return isSuccess;

        }
        catch (Exception e)
        {
            Logger.Log(e);
            if(loginResponse != null) {
                String res = loginResponse.response;
                if (res != null && res.contains("java.security.cert.CertPathValidatorException")) {
                    Log.d("TEST_S", "SSL exception");
                    if (cnt instanceof ImobiMain) {
                        ((ImobiMain) cnt).onErrorForExit("SSL certificate validation failure \n Please try again");
                    }
                    if (cnt instanceof ImobiMain2) {
                        ((ImobiMain2) cnt).onErrorForExit("SSL certificate validation failure \n Please try again");
                    }
                    return isSuccess;
                }

                if (cnt instanceof ImobiMain) {
                    ((ImobiMain) cnt).OnError("Something went wrong! \nPlease check your internet connection");
                }
                if (cnt instanceof ImobiMain2) {
                    ((ImobiMain2) cnt).OnError("Something went wrong! \nPlease check your internet connection");
                    return isSuccess;
                }
                return isSuccess;
            }

            if(cnt instanceof ImobiMain) {
                ((ImobiMain) cnt).OnError("Something went wrong! \nPlease check your internet connection");
            }
            if(cnt instanceof ImobiMain2) {
                ((ImobiMain2) cnt).OnError("Something went wrong! \nPlease check your internet connection");
                return isSuccess;
            }
            return isSuccess;
        }
    }

    /**
     * Resolves a screen for navigation and delivers it to the handler together with the navigate
     * request XML built here. The sources are tried in order: the saved report for the same screen
     * and arguments, the screen cache, and then JsonNavigate. The request key is removed at the
     * end.
     */
    public void Navigatev2(Activity cnt ,NavigateArgs navArgs) throws UnsupportedEncodingException {

        IMobiWsObject iMobiWsObject = null;
        // A report saved for this screen and argument list is reused when the activity already
        // shows the same screen. The file is named by the screen id plus GenerateKey.
        if(cnt instanceof Screenbase && ((Screenbase)cnt).getScreenid().equals(navArgs.getScreenid()))
        {
            String hash = GenerateKey(navArgs);
            Object reportObject = FileManager.ReadObjectFile(context, FileType.ReportTemp, navArgs.getScreenid(), navArgs.getScreenid() + hash);
            if (reportObject != null)
                iMobiWsObject = (IMobiWsObject) reportObject;
        }
        IMobiData iMobiData = null;

        SystemInfo s = SystemInfo.GetInstance(cnt);

        double lat = navArgs.getLat();
        double lang = navArgs.getLang();
        // A zero latitude or longitude in the arguments is replaced by the stored fix.
        if(navArgs.getLat() == 0)
            lat =  latitude ;
        if(navArgs.getLang() == 0 )
            lang = longitude;
        String screenid = navArgs.getScreenid();
        String mItemid = "";
        // An id such as "15:204" is split into screen "15" and item "204". navArgs is updated to
        // the bare screen id, the item is added to the request, and it is passed to processScreen
        // to fetch the item's data.
        if(screenid.contains(":")) {
            String[] item = screenid.split(":");
            mItemid = item[1];
            screenid =item[0];
            navArgs.setScreenid(screenid);
        }

        // Only the field text is URL-encoded (UTF-8); every other value is inserted as it is.
        String data = "<navigate><imei>" + s.GetImieNo() + "</imei>" +
                "<save><field id=\""+navArgs.getFieldid()+"\""+" val=\""+ URLEncoder.encode(navArgs.getFieldText(),"UTF-8") +"\" >"+navArgs.getFieldValue()+"</field></save>"+
                "<screen>" + screenid + "</screen>"+
                "<online>" + navArgs.getOnline() + "</online>"+
                "<lat>" + lat + "</lat><long>" + lang + "</long><uid>" + getUserid() + "</uid>" +
                "<style>" + navArgs.getSearchStyle() + "</style>" +
                "<skv>" + navArgs.getSearchValue() + "</skv>";
        // The item element is added only for ids written as "screen:item".
        if(mItemid.length()>0){
            data+="<item>"+mItemid+"</item>";
        }
        // Every entry of the field collection becomes a navfld element carrying its value and
        // field type.
        if(navArgs.getFieldCollection()!=null && navArgs.getFieldCollection().size() > 0)
        {
            for(Map.Entry<String,FieldInfo> o:navArgs.getFieldCollection().entrySet())
            {
                FieldInfo fieldInfo = o.getValue();
                data += "<navfld id=\"" + o.getKey() + "\" val=\""+fieldInfo.getmFieldValue()+"\" type=\""+fieldInfo.getMfieldType()+"\"></navfld>";
            }
        }

        data+="<search>"+navArgs.getHasSearch()+"</search></navigate>";
        if(iMobiWsObject == null) {
            ScreenType screenType=ScreenType.Default;

            CacheManager cach = CacheManager.GetInstance(cnt);
            iMobiWsObject = cach.GetScreen(screenid);
            // A cached screen whose settings fail to parse is dropped and fetched again.
            if(iMobiWsObject!=null && new XMLReader(iMobiWsObject.getSettings()).isSucces() == false )
                iMobiWsObject = null;
            if(iMobiWsObject==null)
            {
                if(UseJson)
                {
                    iMobiWsObject=JSONParser.GetInstance(cnt).JsonNavigate(navArgs);
                    // Dropdowns that come with the screen are written to the lookup database at
                    // once. screenType is read here only when dropdowns were included; otherwise
                    // it stays Default, and the screen is cached below.
                    if(iMobiWsObject!=null && iMobiWsObject.getDropDowns()!=null){
                        screenType=utility.GetScreenType(new XMLReader(iMobiWsObject.getSettings()).getDoc());
                        for (IMobiWsObject.DropDown dropDown : iMobiWsObject.getDropDowns()) {
                            SaveToDatabase(dropDown.getSettings(), dropDown.getRelatedColumns());
                        }
                    }
                    if(iMobiWsObject!=null) {
                        SetOnlineStatus(true);
                    }
                }
            }
            else {

                screenType = utility.GetScreenType(new XMLReader(iMobiWsObject.getSettings()).getDoc());
                // A cached screen that contains "Request:org." or is a Report is fetched again
                // with the argument form of JsonNavigate. Because screenType still holds Report,
                // such a report is neither cached nor processed below.
                if (iMobiWsObject.getSettings().contains("Request:org.") || screenType == ScreenType.Report) {
                    if (UseJson) {
                        iMobiWsObject = JSONParser.GetInstance(cnt).JsonNavigate(screenid, navArgs.getFieldid(), navArgs.getFieldValue(), navArgs.getArgs(), navArgs.getArgvalues());
                        if (iMobiWsObject != null && iMobiWsObject.getDropDowns() != null) {
                            for (IMobiWsObject.DropDown dropDown : iMobiWsObject.getDropDowns()) {
                                SaveToDatabase(dropDown.getSettings(), dropDown.getRelatedColumns());
                            }
                        }
                    }
                }
            }

            // Screens with settings are cached under the bare screen id and their lookups
            // pre-loaded. iMobiData receives the item data when an item id was given.
            if (iMobiWsObject != null && iMobiWsObject.getSettings().length() > 0 && screenType != ScreenType.Report) {
                cach.SaveScreen(screenid, iMobiWsObject);
                iMobiData = processScreen(cnt, iMobiWsObject.getSettings(), false, mItemid);
            }
        }

        // If HandleBack or RemoveKey has already dropped the request key, nothing is delivered.
        // Otherwise the field collection is attached to the screen object before it is handed
        // over.
        if(iMobiWsObject!=null && iMobiWsObject.getSettings().length() > 0 && mRequestArrayList.contains(navArgs.getRequestkey())  && cnt !=null) {
            iMobiWsObject.setFieldHashMap(navArgs.getFieldCollection());

            IM_RequestNavigate navrequest = new IM_RequestNavigate();
            navrequest.setCommand("navigate");
            navrequest.setRequest(data);
            navrequest.setmIMobiData(iMobiData);
            navrequest.setSavefieldid(navArgs.getFieldid());
            navrequest.setSavefieldvalue(navArgs.getFieldValue());
            navrequest.setSaveSubfieldid(navArgs.getSubfieldid());
            navrequest.setSaveSubfieldvalue(navArgs.getSubfieldValue());
            navrequest.setScreenid(screenid);
            navrequest.setArgs(navArgs.getArgs());
            navrequest.setArgvalues(navArgs.getArgvalues());
            navrequest.setNavigateArgs(navArgs);
            m_requestHandler.HandleRequest(screenid, "navigate", navrequest, iMobiWsObject, cnt,false, false, navArgs.getAttrCollection(), navArgs.getnScreensIds(),navArgs);
        }

        // The key is removed whether or not the screen was delivered, so a second result for the
        // same key is ignored.
        RemoveKey(navArgs.getRequestkey());
    }

    public void NavigateHome(Activity cnt)
    {
        try {
            m_requestHandler.HandleHome(cnt);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Shows a screen that was already fetched, without another request. When the settings parse,
     * the handler shows it, and for "navigate" the screen is cached again under the id read from
     * the request XML's screen element. Returns false for a null object, empty settings, a Default
     * screen type or an exception, and true otherwise, including settings that did not parse.
     */
    public  boolean RefreshExecute(final IMobiWsObject mobiWsObject, final Activity cnt, final String command, final String data, final HashMap<String, String> mattrcol, final  String[] nscreens, IM_Request navrequest)
    {
        boolean result = false;
        if(mobiWsObject!=null){
            try {
                if(mobiWsObject.getSettings().length() > 0)
                {
                    XMLReader req = new XMLReader(mobiWsObject.getSettings());
                    if(req.isSucces())
                    {
                        ScreenType screenType = m_requestHandler.HandleRequest(command, navrequest, mobiWsObject, cnt, false, false,true, mattrcol, nscreens);
                        // A Default type means the handler did not recognise the screen, so
                        // nothing is cached.
                        if (screenType == ScreenType.Default)
                            return result;

                        if(command.equals("navigate"))
                        {
                            XMLReader xmlReader = new XMLReader(data);
                            String screen = xmlReader.GetValue("screen");
                            CacheManager cacheManager = CacheManager.GetInstance(cnt);
                            cacheManager.SaveScreen(screen,mobiWsObject);
                        }
                    }
                    result = true;
                }
            }
            catch (Exception e){}
        }
        return result;
    }

    /**
     * Fetches the current screen again. For "login" it repeats LoginV2 as a splash login,
     * refreshes the settings and returns null. Otherwise it tries JsonNavigate for navigate
     * requests, falls back to the SOAP Request, refreshes the settings and re-processes the screen
     * with refresh set, which deletes filtered lookup files and asks for online lookups subject to
     * sync intervals.
     */
    public IMobiWsObject Refresh(Activity cnt, String command, String data,final HashMap<String, String> mattrcol,final  String[] nscreens, IM_Request navrequest,String formid)
    {

        IMobiWsObject iMobiWsObject = null;

        if(command.equals("login"))
        {
            String mobiledata=imFile.Read(cnt,"imobidata");
            SystemInfo systeminfo = SystemInfo.GetInstance(cnt);
            // The two SIM numbers are joined as "sim1,sim2", the format LoginV2 splits.
            String simno = systeminfo.GetSimNo1() + "," + systeminfo.GetSimNo2();
            LoginV2(cnt,mobiledata,simno,true);
            GetImobiSettings(true);
        }
        else
        {

            if (UseJson) {

                JSONParser jp = JSONParser.GetInstance(cnt);

                // navrequest must be non-null here. Only navigate requests of type
                // IM_RequestNavigate take the JSON path.
                if (navrequest.getCommand().equals("navigate") && navrequest instanceof IM_RequestNavigate) {
                    IM_RequestNavigate navigaterequest = (IM_RequestNavigate) navrequest;
                    iMobiWsObject = jp.JsonNavigate(navigaterequest.getScreenid(), navigaterequest.getSavefieldid(), navigaterequest.getSavefieldvalue(), navrequest.getArgs(), navrequest.getArgvalues());
                    if (iMobiWsObject != null && iMobiWsObject.getDropDowns() != null) {
                        new XMLReader(iMobiWsObject.getSettings());
                        for (IMobiWsObject.DropDown dropDown : iMobiWsObject.getDropDowns()) {
                            SaveToDatabase(dropDown.getSettings(), dropDown.getRelatedColumns());
                        }
                    }
                }
            }
            // Progress is reported as step 1 of 2 after the screen request and step 2 of 2 after
            // the settings refresh.
            if (OnDownloadProgress != null)
                OnDownloadProgress.Progress(2,1);
            if(iMobiWsObject==null) {
                // Request never returns null, since failures give empty settings, so processScreen
                // below always receives a string; an empty one only logs a parse error.
                iMobiWsObject = Request(command,data);
            }
            GetImobiSettings(true);
            if (OnDownloadProgress != null)
                OnDownloadProgress.Progress(2,2);
            processScreen(cnt, iMobiWsObject.getSettings() ,true,formid);
        }
        return iMobiWsObject;
    }

    /**
     * Parses a lookup result into an IM_Lookup. The root carries id and distance, and each child
     * carries name and id. A child with id "0" supplies the empty-entry text instead of a list
     * item. Items recorded in the "rl_" access map within the last 24 hours are left out, older
     * records are removed from the map, and the map is saved back.
     */
    public IM_Lookup SetLookups(String fieldId, String docString) {
        IM_Lookup iLookup = new IM_Lookup();
        try {

            ArrayList<Lookup> lookups = new ArrayList<>();
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(docString));
            HashMap<String,Date> lookupAccessTime  = null;
            // The access map file is keyed by the fieldId argument, while the lookup's own id
            // comes from the root element's id attribute.
            Object obj= FileManager.ReadObjectFile(context, "rl_" + fieldId);
            if(obj!=null)
                lookupAccessTime = (HashMap<String,Date>)obj;

            // The raw text is stored before parsing, so a parse failure still returns an IM_Lookup
            // that holds the text but no items.
            iLookup.setmResult(docString);
            Document doc = builder.parse(is);

            Node root = doc.getDocumentElement();
            NamedNodeMap rootAttr = root.getAttributes();
            String fieldid = rootAttr.getNamedItem("id").getNodeValue();
            iLookup.setFieldid(rootAttr.getNamedItem("id").getNodeValue());
            // A missing or non-numeric distance attribute throws and leaves the lookup without
            // items.
            iLookup.setmDistance(Integer.parseInt(rootAttr.getNamedItem("distance").getNodeValue()));
            NodeList fields = root.getChildNodes();
            int cnt = fields.getLength();
            for (int ct = 0; ct < cnt; ct++) {

                Node n = fields.item(ct);
                NamedNodeMap attr = n.getAttributes();
                String name = attr.getNamedItem("name").getNodeValue();
                String id = attr.getNamedItem("id").getNodeValue();
                if(id.equals("0")) {
                    iLookup.setmEmptyId("0");
                    iLookup.setmEmptyText(name);
                }
                else {
                    Lookup lk = new Lookup(name, id);
                    // Items with both lat and long receive a distance in metres from the stored
                    // fix, or -1 when there is no fix. Only the stored latitude is tested for a
                    // fix.
                    if(attr.getNamedItem("lat") !=null && attr.getNamedItem("long")!=null) {
                        lk.setLat(attr.getNamedItem("lat").getNodeValue());
                        lk.setLng(attr.getNamedItem("long").getNodeValue());
                        double clatitude = Double.parseDouble(lk.getLat());
                        double clongitude = Double.parseDouble(lk.getLng());
                        double distance;
                        // With the stored fix at 10.0,20.0 and an item at 10.1,20.0, gps2m gives
                        // about 11111 m.
                        if(latitude !=0) {
                            double mlatitude = getLatitude();
                            double mlongitude = getLongitude();
                            distance = gps2m(mlatitude, mlongitude, clatitude, clongitude);
                        }
                        else {
                            distance = -1;
                        }
                        lk.setDistance(distance);
                    }
                    Node pNode=attr.getNamedItem("PARENTID");
                    if(pNode!=null)
                        lk.setmParentId(pNode.getNodeValue());
                    Node nscr = attr.getNamedItem("nscreen");
                    if (nscr != null)
                        lk.setnScreen(nscr.getNodeValue());
                    Node uid = attr.getNamedItem("uid");
                    if(uid!=null)
                        lk.setmUID(uid.getNodeValue());

                    // Both "type" and "TYPE" set the item type. When both are present the
                    // uppercase one wins because it is applied second.
                    Node type = attr.getNamedItem("type");
                    if(type!=null)
                        lk.setmType(Integer.parseInt(type.getNodeValue()));

                    Node Ltype = attr.getNamedItem("TYPE");
                    if(Ltype!=null)
                        lk.setmType(Integer.parseInt(Ltype.getNodeValue()));

                    String nodeXml = GetNodeXMl(n);
                    lk.setfieldid(fieldid);
                    lk.setmResult(nodeXml);

                    boolean isAdded = true;
                    if(lookupAccessTime!=null)
                    {
                        // The access map is keyed by the item's uid when it has one, otherwise by
                        // its id.
                        String key = lk.getId();
                        if(lk.getmUID()!=null && lk.getmUID().length() > 0)
                            key = lk.getmUID();
                        if(lookupAccessTime.containsKey(key))
                        {
                            Date accessDate = lookupAccessTime.get(key);
                            long diff = new Date().getTime() - accessDate.getTime();
                            // Division truncates to whole hours. At 23 h 59 min diffHours is 23
                            // and the item stays hidden; at 30 h it is 30, so the item is listed
                            // again and its record removed.
                            long diffHours = diff / (60 * 60 * 1000);
                            // entries accessed within the last 24 hours are left out
                            if(diffHours < 24)
                                isAdded = false;
                            else
                                lookupAccessTime.remove(key);
                        }
                    }
                    if(isAdded)
                        lookups.add(lk);
                }
            }
            // The map is written back whether or not records were removed.
            iLookup.setLookup(lookups);
            FileManager.SaveFileToSD(context,"rl_"+fieldId ,lookupAccessTime);
        } catch (SAXException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return iLookup;
    }

    /**
     * Fetches one page of a server lookup list through JSON; with UseJson off it returns null. The
     * parsed result is cached with SaveLookup and is then filtered by parentId when that has the
     * form "KEY=VALUE".
     */
    public IM_Lookup ListSearch(AppBase cnt, String fieldId, String type, String keyword, String searchFilter, String lat, String longi, boolean isOnline, int pageIndex, String parentId) {
        SystemInfo s = SystemInfo.GetInstance(cnt);
        String data = "<search><imei>" + s.GetImieNo() + "</imei><type>" + type + "</type><field>" + fieldId + "</field><keyword>" + keyword + "</keyword><lat>" + lat + "</lat><long>" + longi + "</long><sk></sk><sv></sv><uid>" + getUserid() + "</uid></search>";
        IM_Lookup lookup = null;
        try {

            String settings = "";
            String cmd = "search";

            CacheManager cm = CacheManager.GetInstance(cnt);
            if (UseJson) {

                IM_RequestSearch iRequest = new IM_RequestSearch();
                iRequest.setCommand(cmd);
                iRequest.setRequest(data);
                iRequest.setFieldId(fieldId);
                iRequest.setSearchType(type);
                iRequest.setSearchKey("");
                iRequest.setSearchValue("");
                // A filter without "=" or without a value leaves the search key and value empty;
                // "CITY=4" sets key CITY and value 4.
                if (searchFilter.length() > 0) {
                    String[] strs = searchFilter.split("=");
                    if (strs.length > 1) {
                        String parentField = strs[0];
                        String parentValue = strs[1];

                        iRequest.setSearchKey(parentField);
                        iRequest.setSearchValue(parentValue);
                    }
                }
                iRequest.setmPageIndex(pageIndex);
                iRequest.setmKeyWord(keyword);
                iRequest.setLatitude(lat);
                iRequest.setLongitude(longi);

                IMobiSearchResult searchResult = JSONParser.GetInstance(cnt).JsonSearch(iRequest);
                if (searchResult != null) {
                    SetOnlineStatus(true);
                    settings = searchResult.getResult();
                }
            }
            // SaveLookup is called before the parent filter is applied.
            if (settings.length() > 0) {
                lookup = SetLookups(fieldId, settings);

                cm.SaveLookup(fieldId, lookup);
                // Key TYPE keeps items whose numeric type equals the value, and any other key
                // keeps items whose parent id equals it. For example, "TYPE=3" keeps only type 3
                // items.
                if(parentId.length() > 0)
                {
                    String[] strs = parentId.split("=");
                    if(strs.length > 1) {
                        String parentField = strs[0];
                        String parentValue = strs[1];
                        ArrayList<Lookup> filteredList = new ArrayList<>();
                        for (Lookup lk : lookup.getLookup()) {
                            try {
                                // An item without a parent id, or a TYPE value that is not a
                                // number, throws inside the per-item try and is left out.
                                if (parentField.equals("TYPE")) {
                                    if (lk.getmType() == Integer.parseInt(parentValue)) {
                                        filteredList.add(lk);
                                    }
                                } else if (lk.getmParentId().equals(parentValue))
                                    filteredList.add(lk);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        lookup.setLookup(filteredList);
                    }
                }
            }

        } catch (Exception e) {
            Logger.Log(e);
        }
        return lookup;
    }

    /**
     * Returns parent and child lists for a location lookup. Unless mForceUpdate is set, the cached
     * copy for this caption and page is tried first, and a hit is rebuilt into a result marked as
     * cached. With no cached copy and isOnline false, JsonLocationSearch is called with iRequest.
     * With no cached copy and isOnline true, null is returned.
     */
    public  IMobiSearchResult LocationLookupSearch(IM_RequestSearch iRequest,AppBase cnt,String fieldId,String caption,String type,String keyword,boolean mForceUpdate,String sk,String sv,int pageIndex,boolean isOnline)
    {
        IMobiSearchResult searchResult = null ;
        try {

            boolean isFromCache = false;
            SystemInfo s = SystemInfo.GetInstance(cnt);
            String data = "<search><imei>" + s.GetImieNo()+"</imei><type>"+type+"</type><field>"+fieldId+"</field><keyword>"+keyword+"</keyword>"
                    +"<sk>"+sk+"</sk><sv>"+sv+"</sv><uid>" + getUserid() + "</uid></search>";

            GetInstance(null, null);
            CacheManager cm = CacheManager.GetInstance(cnt);
            IMobi_lookup lk = null;
            // isFromCache is only read when a cached copy was found.
            if(!mForceUpdate) {
                lk = cm.GetLocationLookup(fieldId,caption,pageIndex);
                isFromCache = true;
            }
            // Both lists from the server are parsed, and the sub-list table's stored rows for
            // these parents are deleted before the new parent and child rows are bulk-inserted.
            if(lk==null && !isOnline){
                searchResult = JSONParser.GetInstance(context).JsonLocationSearch(iRequest);
                if(searchResult!=null){
                    try {
                        IM_Lookup parentList = SetLookups(fieldId,searchResult.getResult());
                        IM_Lookup childList = SetLookups(fieldId,searchResult.getmChildResult());
                        searchResult.setmParentList(parentList);
                        searchResult.setmChildList(childList);
                        DBSubListLookup dbSubListLookup = DBSubListLookup.GetInstance(context);
                        dbSubListLookup.DeleteLookupDetails(parentList.getFieldid(),childList.getFieldid(),parentList.getLookup());
                        dbSubListLookup.BulkInsert(parentList.getLookup(),childList.getLookup());

                    }catch (Exception e){
                        Logger.Log(e);
                    }
                }

            }
            else if (lk != null) {
                IM_RequestSearch searchRequest = new IM_RequestSearch();
                searchRequest.setCommand("search");
                searchRequest.setRequest(data);
                searchRequest.setFieldId(fieldId);
                searchRequest.setSearchType(type);
                searchRequest.setSearchKey(sk);
                searchRequest.setSearchValue(sv);
                // A cache hit is rebuilt into the same shape as a server result: empty settings,
                // raw parent and child text, and both lists parsed by SetLookups.
                searchResult = new IMobiSearchResult();
                searchResult.setmSettings("");
                searchResult.setResult(lk.getResult());
                searchResult.setmChildResult(lk.getChildResult());

                IM_Lookup imlk = SetLookups(fieldId,searchResult.getResult());
                IM_Lookup imChildlk = SetLookups(fieldId,searchResult.getmChildResult());
                searchResult.setmParentList(imlk);
                searchResult.setmChildList(imChildlk);
                searchResult.setCached(isFromCache);
            }

        }
        catch (Exception e)
        {
            Logger.Log(e);
        }
        return searchResult;
    }

    /**
     * Great-circle distance in metres by the spherical law of cosines. t1+t2 equals cos(lat
     * a)·cos(lat b)·cos(lng a − lng b), t3 adds sin(lat a)·sin(lat b), and the resulting angle is
     * scaled by a radius of 6366000 m.
     */
    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double pk = 180 / Math.PI;

        double a1 = lat_a / pk;
        double a2 = lng_a / pk;
        double b1 = lat_b / pk;
        double b2 = lng_b / pk;

        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        // Capping the sum at 1 keeps rounding from pushing acos out of its domain, so identical
        // points give 0 rather than NaN.
        double tt = Math.acos(Math.min(1.0, t1 + t2 + t3));

        // For two points on the equator 1 degree apart, tt is acos(cos 1°) = 0.017453 rad, which
        // gives about 111108 m.
        return (6366000 * tt);
    }

    /**
     * When offline, the cached lookup is returned if its settings are non-empty; the filtered one
     * is used when sk is set. Otherwise, or when online, JsonSearch is asked and its result
     * supplies the settings, properties and script of the cached lookup object, which is returned.
     * lat and longi are only placed into the request XML.
     */
    public IMobi_lookup Search(AppBase cnt, String fieldId, String type, String keyword, String lat, String longi, boolean isOnline, String sk, String sv) {
        SystemInfo s = SystemInfo.GetInstance(cnt);
        String data = "<search><imei>" + s.GetImieNo() + "</imei><type>" + type + "</type><field>" + fieldId + "</field><keyword>" + keyword + "</keyword><lat>" + lat + "</lat><long>" + longi + "</long><sk>" + sk + "</sk><sv>" + sv + "</sv><uid>" + getUserid() + "</uid></search>";
        IMobi_lookup lookup =null;
        try {

            String settings = "";

            CacheManager cm = CacheManager.GetInstance(cnt);
            // Offline first: a cached lookup with settings ends the call here, so no request is
            // made.
            if (isOnline == false) {
                if (sk.length() > 0)
                    lookup = cm.GetFilterlookup(fieldId, sv);
                else
                    lookup = cm.Getlookup(fieldId);
                settings = lookup.getmSettings();
            }
            if (settings != null && settings.length() != 0)
                return lookup;

            IMobiSearchResult searchResult = null;
            // With UseJson off and settings still empty, the length check below returns the lookup
            // found so far.
            if (UseJson) {
                IM_RequestSearch iRequest = new IM_RequestSearch();
                iRequest.setCommand("search");
                iRequest.setRequest(data);
                iRequest.setFieldId(fieldId);
                iRequest.setSearchType(type);
                iRequest.setSearchKey(sk);
                iRequest.setSearchValue(sv);

                searchResult = JSONParser.GetInstance(cnt).JsonSearch(iRequest);
                if (searchResult != null) {
                    SetOnlineStatus(true);
                }
                settings = searchResult.getResult();
            }
            if (settings.length() <= 0)
                return lookup;

            // A search key routes the server result into the filtered lookup for sv, and sv is
            // recorded on that lookup.
            if (sk.length() > 0) {
                lookup = cm.GetFilterlookup(fieldId, sv);
                lookup.getLookupSettings().mSearchValue = sv;
                if (searchResult != null)
                    lookup.setProperties(searchResult.getmSettings());
                lookup.getLookupSettings().mScript = searchResult.getmScript();
                lookup.setmSettings(context, settings);
            } else {
                lookup = cm.Getlookup(fieldId);
                if (searchResult != null)
                    lookup.setProperties(searchResult.getmSettings());
                lookup.setmSettings(context, settings);
                lookup.getLookupSettings().mScript = searchResult.getmScript();
            }

        } catch (Exception e) {
            Logger.Log(e);
        }
        return lookup;
    }

    /**
     * Loads lookup data for one field. Dropdowns live in the lookup database, other types live in
     * the CacheManager cache, and the server is asked when neither source yields settings or rows.
     */
    public IMobi_lookup Search(AppBase cnt, String fieldid, String fieldtype, String searchtext, boolean isonline, String sk, String sv) {

        SystemInfo s = SystemInfo.GetInstance(cnt);
        String data = "<search><imei>" + s.GetImieNo() + "</imei><type>" + fieldtype + "</type><field>" + fieldid + "</field><keyword>" + searchtext + "</keyword><sk>" + sk + "</sk><sv>" + sv + "</sv><uid>" + getUserid() + "</uid></search>";
        IMobi_lookup lookup = null;
        try {
            CacheManager cm = CacheManager.GetInstance(cnt);
            // A new lookup object is filled from the stored dropdown rows when rows exist and
            // isonline is false. Otherwise, when UseJson is set, the server result is written
            // through SaveToDatabase.
            if (fieldtype.equals("dropdown")) {

                lookup = new IMobi_lookup(context, "lookup");

                DBLookup dblookup = DBLookup.GetInstance(context);
                List<ContentValues> list = dblookup.GetDropDown(fieldid);
                if (!list.isEmpty() && !isonline) {
                    lookup.setContentValuesList(list);
                }
                else if (UseJson && (lookup.getContentValuesList() == null || lookup.getContentValuesList().isEmpty())) {

                    IM_RequestSearch iRequest = new IM_RequestSearch();
                    iRequest.setCommand(fieldtype);
                    iRequest.setRequest(data);
                    iRequest.setFieldId(fieldid);
                    iRequest.setSearchType(fieldtype);
                    iRequest.setSearchKey(sk);
                    iRequest.setSearchValue(sv);
                    iRequest.setOnline(isonline);

                    IMobiSearchResult searchResult = JSONParser.GetInstance(cnt).JsonSearch(iRequest);
                    if(searchResult!=null){
                        SetOnlineStatus(true);
                    }

                    lookup = new IMobi_lookup(context, "lookup");
                    // The search key sk is passed as SaveToDatabase's related-columns argument. A
                    // null search result passes null, which yields an empty list.
                    lookup.setContentValuesList(SaveToDatabase(searchResult != null ? searchResult.getResult() : null, sk));
                    // Each id in the result's deleted list is removed from the stored rows, and
                    // the rows are then read again so the lookup reflects the deletions.
                    if(searchResult!=null && searchResult.getDeletedList()!=null && searchResult.getDeletedList().length()!=0 ){

                        for(int d=0;d<searchResult.getDeletedList().length();d++){
                            dblookup.DeleteDropDownItem(String.valueOf(searchResult.getDeletedList().get(d)), fieldid);
                        }
                        lookup.setContentValuesList(dblookup.GetDropDown(fieldid));
                    }
                }
            }
            else if (sk.length() > 0 && isonline == false)
                lookup = cm.GetFilterlookup(fieldid, sv);
            else if (!fieldtype.equals("lookup") && !fieldtype.equals("list") && !fieldtype.equals("search") && !fieldtype.equals("keyword") || isonline)
                lookup = null;
            else
                lookup = cm.Getlookup(fieldid);

            // For types other than dropdown, a search key while offline reads the filtered cache.
            // Types outside lookup, list, search and keyword, or any online request, start from
            // null (&& binds tighter than ||, so isonline alone is enough), and the rest read the
            // plain cache. The server is asked here only when the lookup has neither settings nor
            // rows, including a dropdown that came back empty. A "message" result updates the
            // message lookup and leaves lookup unchanged.
            if ((lookup == null || lookup.getmSettings() == null || lookup.getmSettings().length() == 0)
                    && (lookup == null || lookup.getContentValuesList() == null || lookup.getContentValuesList().isEmpty())) {
                IMobiSearchResult searchResult = null;
                if (UseJson) {
                    IM_RequestSearch iRequest = new IM_RequestSearch();
                    iRequest.setCommand("search");
                    iRequest.setRequest(data);
                    iRequest.setFieldId(fieldid);
                    iRequest.setSearchType(fieldtype);
                    iRequest.setSearchKey(sk);
                    iRequest.setSearchValue(sv);

                    searchResult = JSONParser.GetInstance(cnt).JsonSearch(iRequest);
                    if (searchResult != null) {
                        SetOnlineStatus(true);
                    } else {
                        SetOnlineStatus(false);
                    }
                }
                if(searchResult!=null && searchResult.getResult().length() > 0) {
                    if (fieldtype.equals("message")) {
                        cm.UpdateMessageLookup(fieldid,searchResult.getResult());
                    }
                    else if (sk.length() > 0) {
                        lookup = cm.GetFilterlookup(fieldid, sv);
                        lookup.setProperties(searchResult.getmSettings());
                        lookup.setmSettings(context, searchResult.getResult());
                        if (searchResult.getmScript() != null && searchResult.getmScript().length() > 0)
                            lookup.getLookupSettings().mScript = searchResult.getmScript();
                    } else {
                        lookup = cm.Getlookup(fieldid);
                        lookup.setProperties(searchResult.getmSettings());
                        lookup.setmSettings(context, searchResult.getResult());
                        if (searchResult.getmScript() != null && searchResult.getmScript().length() > 0)
                            lookup.getLookupSettings().mScript = searchResult.getmScript();
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return lookup;
    }

    /**
     * Like the seven-argument form, but dropdown rows are read filtered by relatedColumns, sk and
     * sv. Stored rows are kept even when isonline is set, and the server is asked only when
     * isonline is true and nothing matched.
     */
    public IMobi_lookup Search(AppBase cnt, String fieldid, String fieldtype, String searchtext, boolean isonline, String sk, String sv, String relatedColumns) {

        SystemInfo s = SystemInfo.GetInstance(cnt);
        String data = "<search><imei>" + s.GetImieNo() + "</imei><type>" + fieldtype + "</type><field>" + fieldid + "</field><keyword>" + searchtext + "</keyword><sk>" + sk + "</sk><sv>" + sv + "</sv><uid>" + getUserid() + "</uid></search>";
        IMobi_lookup lookup = null;
        try {
            CacheManager cm = CacheManager.GetInstance(cnt);
            if (fieldtype.equals("dropdown")){

                lookup = new IMobi_lookup(context, "lookup");

                DBLookup dblookup = DBLookup.GetInstance(context);
                // Matching stored rows are used as they are, whatever isonline is.
                List<ContentValues> list = dblookup.GetDropDown(fieldid, relatedColumns, sk, sv);
                if (!list.isEmpty()) {
                    lookup.setContentValuesList(list);
                }
                if(UseJson && isonline && (lookup.getContentValuesList() == null || lookup.getContentValuesList().isEmpty())) {

                    IM_RequestSearch iRequest = new IM_RequestSearch();
                    iRequest.setCommand(fieldtype);
                    iRequest.setRequest(data);
                    iRequest.setFieldId(fieldid);
                    iRequest.setSearchType(fieldtype);
                    iRequest.setSearchKey(sk);
                    iRequest.setSearchValue(sv);

                    IMobiSearchResult searchResult = JSONParser.GetInstance(cnt).JsonSearch(iRequest);
                    if(searchResult!=null){
                        SetOnlineStatus(true);
                    } else {
                        SetOnlineStatus(false);
                    }

                    // The server result is written with relatedColumns and then read back with the
                    // same filter, so lookup holds only the matching rows, or none.
                    lookup = new IMobi_lookup(context, "lookup");
                    SaveToDatabase(searchResult.getResult(), relatedColumns);
                    List<ContentValues> updatedList = dblookup.GetDropDown(fieldid, relatedColumns, sk, sv);
                    if (!updatedList.isEmpty()) {
                        lookup.setContentValuesList(updatedList);
                    }
                }
            }
            else if (sk.length() > 0 && isonline == false)
                lookup = cm.GetFilterlookup(fieldid, sv);
            else if (!fieldtype.equals("lookup") && !fieldtype.equals("list") && !fieldtype.equals("search") && !fieldtype.equals("keyword") || isonline)
                lookup = null;
            else
                lookup = cm.Getlookup(fieldid);

            // Only "lookup" fields fall back to a server search here. Other types return what the
            // cache gave, or null.
            if((lookup == null || lookup.getmSettings()==null || lookup.getmSettings().length() ==0) && fieldtype.equals("lookup")){
                IMobiSearchResult searchResult = null;
                if (UseJson) {
                    IM_RequestSearch iRequest = new IM_RequestSearch();
                    iRequest.setCommand("search");
                    iRequest.setRequest(data);
                    iRequest.setFieldId(fieldid);
                    iRequest.setSearchType(fieldtype);
                    iRequest.setSearchKey(sk);
                    iRequest.setSearchValue(sv);

                    searchResult = JSONParser.GetInstance(cnt).JsonSearch(iRequest);
                    if(searchResult!=null){
                        SetOnlineStatus(true);
                    }
                }
                if(searchResult!=null && searchResult.getResult().length() > 0) {
                    if (fieldtype.equals("message")) {
                        cm.UpdateMessageLookup(fieldid,searchResult.getResult());
                    }
                    else if (sk.length() > 0) {
                        lookup = cm.GetFilterlookup(fieldid, sv);
                        lookup.setProperties(searchResult.getmSettings());
                        lookup.setmSettings(context, searchResult.getResult());
                        if (searchResult.getmScript() != null && searchResult.getmScript().length() > 0)
                            lookup.getLookupSettings().mScript = searchResult.getmScript();
                    } else {
                        lookup = cm.Getlookup(fieldid);
                        lookup.setProperties(searchResult.getmSettings());
                        lookup.setmSettings(context, searchResult.getResult());
                        if (searchResult.getmScript() != null && searchResult.getmScript().length() > 0)
                            lookup.getLookupSettings().mScript = searchResult.getmScript();
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return lookup;
    }

    /**
     * Turns a dropdown XML result into ContentValues rows and stores them for the field. Writing
     * depends on the field's dropdown properties, as described below. Returns the rows, or the
     * full stored list after an incremental write; a null or unparsable input gives an empty list,
     * or the rows built before the failure.
     */
    public List<ContentValues> SaveToDatabase(String settings,String getrelatedcolumns)
    {
        List<ContentValues> list = new ArrayList<ContentValues>();
        if(settings != null)
        {
            try
            {
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = domFactory.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(settings));
                Document doc = builder.parse(is);
                Node root=doc.getDocumentElement();
                NodeList fields=root.getChildNodes();
                NamedNodeMap rootAttr = root.getAttributes();
                // The root id attribute is the numeric field id copied into each row's FIELDID.
                // Each child needs name and id attributes.
                int fieldid =Integer.parseInt(rootAttr.getNamedItem("id").getNodeValue());
                String[] cc={};
                int relcount = 0;
                if(getrelatedcolumns!=null && getrelatedcolumns.length()>0){
                    // A leading and a trailing comma are stripped, so ",t.city,t.zone," becomes
                    // "t.city,t.zone". REL1 and REL2 are then read from the child attributes
                    // "city" and "zone", because everything up to the last dot is dropped.
                    getrelatedcolumns = getrelatedcolumns.replaceAll(",$","").replaceFirst("^,","");
                    cc = getrelatedcolumns.split(",");
                    // at most 5 related columns are stored
                    if(cc.length < 5)
                        relcount = cc.length;
                    else
                        relcount = 5;

                }
                for(int i=0;i<fields.getLength();i++){
                    Node item = fields.item(i);
                    NamedNodeMap attrs = item.getAttributes();
                    String value = attrs.getNamedItem("name").getNodeValue();
                    String fromserver = attrs.getNamedItem("id").getNodeValue();
                    // The child's whole XML goes into EXTRA_ATTRIBUTE, so attributes without their
                    // own column are kept.
                    String extraAttr = GetNodeXMl(item);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("EXTRA_ATTRIBUTE", extraAttr);
                    contentValues.put("ID", fromserver);
                    contentValues.put("VALUE", value);
                    contentValues.put("FIELDID", fieldid);
                    if(attrs.getNamedItem("vf") !=null)
                        contentValues.put("VF", attrs.getNamedItem("vf").getNodeValue());
                    // Only rows with a positive id receive REL values; an id of 0 or below is
                    // stored without them. A related attribute missing from an item throws, and
                    // the database is then left unwritten.
                    if(Integer.parseInt(fromserver) > 0)
                    {
                        for(int c=0;c<relcount;c++)
                            contentValues.put("REL"+(c+1),attrs.getNamedItem(cc[c].replaceAll(".*\\.","")).getNodeValue());
                    }
                    list.add(contentValues);
                }

                DBLookup dbLookup = DBLookup.GetInstance(context);
                List<ContentValues> dropdownprops = dbLookup.GetDropDownProps(String.valueOf(fieldid));
                boolean hasInteval = false, hasLastRun = false;
                // When the field has dropdown properties, LASTUPDATE is stamped below even if the
                // list is empty.
                if (!dropdownprops.isEmpty()) {
                    String interval;
                    interval = dropdownprops.get(0).getAsString("SYNCINTERVAL");
                    String lastRun;
                    lastRun = dropdownprops.get(0).getAsString("LASTUPDATE");
                    if (interval != null)
                        hasInteval = true;
                    if (lastRun != null)
                        hasLastRun = true;
                    // saved from the server now: the sync interval counts from here
                    ContentValues lastUpdate = new ContentValues();
                    lastUpdate.put("LASTUPDATE", new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss").format(new Date()));
                    dbLookup.UpdateDropDownProps(String.valueOf(fieldid), lastUpdate);
                    // hasLastRun was read before the stamp was written, so the first save after
                    // properties appear replaces the whole set, while later saves merge: each
                    // received id is deleted and re-inserted, other stored rows stay, and the full
                    // stored list is returned.
                    if (hasInteval && hasLastRun) {

                        for(ContentValues item : list){
                            dbLookup.DeleteDropDownItem(item.getAsString("ID"), String.valueOf(fieldid));
                        }
                        dbLookup.InsertDropDown(list);
                        list = dbLookup.GetDropDown(String.valueOf(fieldid));
                        return list;
                    }else if(list.isEmpty()){
                        return list;
                    }
                    else {
                        // Without both properties, an empty result leaves the table untouched and
                        // a non-empty one replaces all of the field's rows.
                        dbLookup.RemoveDropdown(fieldid);
                        dbLookup.InsertDropDown(list);
                    }

                }

                else if (list.isEmpty())
                    return list;

                else {
                    // A field with no dropdown properties is always fully replaced when rows
                    // arrive.
                    dbLookup.RemoveDropdown(fieldid);
                    dbLookup.InsertDropDown(list);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Decides whether a field may go online now; processScreen calls it only with isOnline true.
     * Without dropdown properties, or when SYNCINTERVAL or LASTUPDATE is missing, isOnline is
     * returned as given. Failures are logged and also keep isOnline.
     */
    private boolean validateSyncInterval(boolean isOnline,String id) {

        try {
            DBLookup dbLookup = DBLookup.GetInstance(context);
            List<ContentValues> dropdownprops = dbLookup.GetDropDownProps(id);
            if (!dropdownprops.isEmpty()) {
                String interval;
                interval = dropdownprops.get(0).getAsString("SYNCINTERVAL");
                String lastRun;
                lastRun = dropdownprops.get(0).getAsString("LASTUPDATE");
                if (interval != null && lastRun != null) {
                    // The interval is trimmed and split on single spaces, so "1 Day 06:30" gives
                    // three words. One to three words go to checkDateIsAfter, and any other count
                    // keeps the field offline.
                    String[] strings = interval.trim().split(" ");
                    if (strings.length >= 1 && strings.length < 4)
                        isOnline = checkDateIsAfter(lastRun, strings, id, isOnline);
                    else
                        isOnline = false;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return isOnline;
    }

    /**
     * Adds the interval to the last run and returns true once the current time is past it. "30
     * Minute" after a 10:00 run gives 10:30, so the result is true at 10:45 and false at 10:20.
     * Units match regardless of case. A parse failure or a missing word returns isOnline.
     */
    private boolean checkDateIsAfter(String lastRun, String[] strings,String id,boolean isOnline){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy_HH:mm:ss");

            Date currentCalanderTime = Calendar.getInstance().getTime();
            Date date = sdf.parse(lastRun);
            Calendar calendar = Calendar.getInstance();
            // An unrecognised unit leaves calendar at its creation time, which is not earlier than
            // currentCalanderTime, so the result is false.
            if (strings[1].equalsIgnoreCase("Minute")) {
                calendar.setTime(date);
                calendar.add(Calendar.MINUTE, Integer.parseInt(strings[0]));
            } else if (strings[1].equalsIgnoreCase("Hour")) {
                calendar.setTime(date);
                calendar.add(Calendar.HOUR, Integer.parseInt(strings[0]));

            } else if (strings[1].equalsIgnoreCase("Day")) {
                calendar.setTime(date);
                calendar.add(Calendar.DATE, Integer.parseInt(strings[0]));
                // For days, the clock is then set to the given local time; "1 Day 06:30" means
                // 06:30 on the next day, with the seconds of the last run kept.
                String[] localTIme = strings[2].split(":");
                calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(localTIme[0]));
                calendar.set(Calendar.MINUTE,Integer.parseInt(localTIme[1]));
                Log.d("@tagT","updatedCalender "+calendar.getTime());
            }
            // Strictly after: at exactly the computed time the field stays offline.
            if(currentCalanderTime.compareTo(calendar.getTime())>0){
                Log.i("@tagT","Current = "+currentCalanderTime+" occurs after Last = "+calendar.getTime()+" fieldId = "+id);
                return true;
            }else{
                Log.i("@tagT","Current = "+currentCalanderTime+" occurs before Last = "+calendar.getTime()+" fieldId = "+id);
                return false;
            }
        }catch (Exception e){
            Logger.error(e);
        }
        return isOnline;
    }

    /**
     * Starts screen and field version updates only when SaveManager's image and queue counts add
     * up to zero or less. Each Utility flag is set before work is handed to FileUtil and is reset
     * here only when there is nothing to do; a call made while a flag is set logs and skips that
     * part.
     */
    public void checkForScreenVersioning() {
        try {
            int queueCount = SaveManager.getmImgCount() + SaveManager.getmQCount();
            DBScreenVersionTrack screenTrack = DBScreenVersionTrack.GetInstance(context);
            DBFieldVersionTrack fieldTrack = DBFieldVersionTrack.GetInstance(context);
            String message;
            if (queueCount <= 0) {
                List<String> screens = new ArrayList<>();
                // The screen part is independent of the field part; a running screen update does
                // not stop the field check below.
                if (!Utility.isScreenVersionUpdating) {
                    Utility.isScreenVersionUpdating = true;
                    List screenIds = screenTrack.getScreenIds();
                    Log.d("TEST_S", "screenTrack : " + screenIds.size());
                    if (screenIds.size() > 0) {
                        for (int i = 0; i < screenIds.size(); i++) {
                            screens.add(((ContentValues) screenIds.get(i)).getAsString("screenid"));
                        }
                    } else {
                        Log.d("TEST_S", "Screen IDs from Track table : 0");
                    }
                    if (screens.size() > 0) {
                        FileUtil.updateScreenVersion(screens, context);
                    } else {
                        Utility.isScreenVersionUpdating = false;
                    }
                } else {
                    Log.d("TEST_S", "ScreenVersion already running");
                }
                // Both branches of the field check return early, so the closing log line covers
                // only a running field update or a non-empty queue.
                if (!Utility.isFieldVersionUpdating) {
                    Utility.isFieldVersionUpdating = true;
                    List fieldIds = fieldTrack.getFieldIds();
                    Log.d("TEST_S", "fieldTrack : " + fieldIds.size());
                    if (fieldIds.size() > 0) {
                        FileUtil.updateFieldData(fieldIds, context);
                        return;
                    }
                    Utility.isFieldVersionUpdating = false;
                    return;
                }
                message = "FieldVersion already running";
            } else {
                message = "Queue Conut : " + queueCount;
            }
            Log.d("TEST_S", message);
        } catch (Exception e) {
            Logger.error(e);
            Log.d("TEST_S", "checkForScreenVersioning : " + e.getMessage());
        }
    }

    public HashMap<String, IMobiCtrl> getFieldMap() {
        return fieldMap;
    }

    /**
     * Delegates to the location listener set by InitilizeLocations or SubcribeGPSUpdates.
     */
    public Location getcurrentBestLocation() {
        return mlocationlistener.getcurrentBestLocation();
    }

    public GeoFenceManager getmGeoFenceManager() {
        return mGeoFenceManager;
    }

    public void setmGeoFenceManager(GeoFenceManager mGeoFenceManager) {
        this.mGeoFenceManager = mGeoFenceManager;
    }

    public void RemoveGPSStatusEvent(GPSStatusEvent gpsStatusEvent)
    {
        mGPSStatusEventList.remove(gpsStatusEvent);
    }
    /**
     * Duplicates are ignored here, whereas AddConnectStatusEvent adds the same listener again, and
     * it is then notified once per addition.
     */
    public void AddGPSStatusEvent(GPSStatusEvent gpsStatusEvent) {
        if(!mGPSStatusEventList.contains(gpsStatusEvent))
            mGPSStatusEventList.add(gpsStatusEvent);
    }
    /**
     * ArrayList.remove drops one occurrence, so a listener added twice must be removed twice.
     */
    public void RemoveConnectStatusEvent(ConnectionStatus conStatus)
    {
        mConnectionStatusList.remove(conStatus);
    }
    public void AddConnectStatusEvent(ConnectionStatus conStatus) {
        mConnectionStatusList.add(conStatus);
    }

    /**
     * Dropping a key cancels delivery of the pending navigation it names. An absent key is a
     * no-op.
     */
    public void RemoveKey(String key)
    {
        try {
            mRequestArrayList.remove(key);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Called after most server calls, with true for a reply and false for a failure. A listener
     * that throws is logged and the others still run.
     */
    public void SetOnlineStatus(boolean status)
    {
        for (ConnectionStatus st:mConnectionStatusList)
            try {
                st.OnConnectionStatus(status);
            }
            catch (Exception e)
            {
                Logger.Log(e);
            }
    }

    public void HandleBack(Activity cnt,boolean isbottom,String activetyid) {
        HandleBack(cnt,isbottom,false,activetyid);
    }

    /**
     * First cancels the activity's pending navigation. An activity started with an "islogin"
     * extra, or a capture, asks before exiting; confirming stops GPS updates, runs
     * CleanAllBeforeExit and closes all activities, which requires the activity to be an AppBase.
     * Any other activity simply finishes.
     */
    public void HandleBack(final Activity cnt,boolean isbottom,boolean isCapture,String activetyid)
    {
        try {
            RemoveKey(activetyid);
            if(cnt.getIntent().getSerializableExtra("islogin")!=null || isCapture)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
                builder.setMessage("Are you sure you want to exit?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                UnSubcribeGPSUpdates();
                                CleanAllBeforeExit();
                                ((AppBase)cnt).closeAllActivities();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                cnt.finish();
            }
        }
        catch (Exception e)
        {
            Logger.Log(e);
        }
    }

    /**
     * Logs off the connection manager, detaches this client's location callback, removes the
     * "hasversionChecked" session entry and cancels outstanding JSON requests, in that order. A
     * failure in one step skips the later ones.
     */
    public void CleanAllBeforeExit() {
        try
        {
            ImobiConnectionManager.LogOff();
            if (mlocationlistener != null)
                mlocationlistener.RemoveLocationChangeListener(mlocationChangeListener);
            Imsession.RemoveSession(context,"hasversionChecked");
            JSONParser.GetInstance(context).CancelAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports an app status together with the installed versionName and versionCode and the stored
     * fix. The JSON path sets the online status from the reply. The SOAP path sends an XML status
     * message with the position written as lat:lng.
     */
    public void SaveStatus(int status)
    {
        try{

            String PACKAGE_NAME = context.getApplicationContext().getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            String build = pInfo.versionName;
            int ver = pInfo.versionCode;

            if(UseJson) {

                if(JSONParser.GetInstance(context).JsonStatus(build, ver, status, getLatitude(), getLongitude(), AppBase.getCurrentScreen())){
                    SetOnlineStatus(true);
                }
                else{
                    SetOnlineStatus(false);
                }
            } else {
                SystemInfo s = SystemInfo.GetInstance(null);
                Request("status", "<imobi><cmd>Status</cmd><imei>" + s.GetImieNo() + "</imei><uid>" + getUserid() + "</uid><domain>" + Domain + "</domain><ver>" + ver + "</ver><build>" + build + "</build><stat>" + status + "</stat><latlng>" + getLatitude() + ":" + getLongitude() + "</latlng></imobi>");
            }
        }

        catch (Exception e)
        {
            Logger.Log(e);
        }
    }

    /**
     * Returns the decoded server reply, or "" when the request fails, because Request turns every
     * error into empty settings.
     */
    public String SaveLog(String msg)
    {
        String status="";
        SystemInfo s = SystemInfo.GetInstance(context);
        String data="<navigate><imei>"+s.GetImieNo()+"</imei><ver>"+ DatabaseHelper.APP_Version+"</ver><msg>"+msg+"</msg><uid>"+ getUserid() +"</uid></navigate>";
        status= Request("log",data).getSettings();

        return status;
    }

    /**
     * Reports received and sent byte counts through the SOAP "usage" command.
     */
    public void SaveDataUsage(Context cnt,long pRecivedBytes,long psentBytes)
    {
        SystemInfo s = SystemInfo.GetInstance(cnt);
        String data="<navigate><imei>"+s.GetImieNo()+"</imei><send>"+ psentBytes +"</send><recived>"+pRecivedBytes+"</recived><uid>" + getUserid() +"</uid></navigate>";
        Request("usage",data);
    }

    /**
     * Sends data as one saved field through the SOAP "save" command. Returns true when the reply
     * is non-empty, so a failed request gives false.
     */
    public boolean SendSystemInfo(String data)
    {

        SystemInfo s = SystemInfo.GetInstance(null);
        String req="<navigate><imei>"+s.GetImieNo()+"</imei><save><field id=\"-200\" val=\"\" >"+data+"</field></save><uid>" + getUserid() +"</uid></navigate>";
        String setStr= Request("save",req).getSettings();
        if(setStr.length()>0)
            return true;
        else
            return false;
    }

    /**
     * SOAP Save call with domain, form id, data, field names and field values. On failure it
     * returns "Save:" followed by the exception message instead of throwing.
     */
    public String Save(String pFormid, String pData, String[] pFields, String[] pFiles) {
        SoapSerializationEnvelope soapEnvelope;
        PropertyInfo propertyInfo;
        String response;

        try
        {
            SoapObject transaction=new SoapObject("http://jspark.ws.mobile", "Save");

            propertyInfo = new PropertyInfo();
            propertyInfo.setName("domain");
            propertyInfo.setValue(Domain);
            propertyInfo.setType(String.class);
            transaction.addProperty(propertyInfo);

            propertyInfo=new PropertyInfo();
            propertyInfo.setName("formid");
            propertyInfo.setValue(pFormid);
            propertyInfo.setType(String.class);
            transaction.addProperty(propertyInfo);
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("data");
            propertyInfo.setValue(pData);
            propertyInfo.setType(String.class);
            transaction.addProperty(propertyInfo);
            propertyInfo=new PropertyInfo();
            propertyInfo.setName("fields");
            propertyInfo.setValue(pFields);
            propertyInfo.setType(String.class);
            transaction.addProperty(propertyInfo);
            propertyInfo=new PropertyInfo();
            propertyInfo.setName("fieldValues");
            propertyInfo.setValue(pFiles);
            propertyInfo.setType(String.class);
            transaction.addProperty(propertyInfo);
            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.setOutputSoapObject(transaction);
            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.call("http://jspark.ws.mobile/Save", soapEnvelope);
            SoapPrimitive resultstring = (SoapPrimitive)soapEnvelope.getResponse();
            response=resultstring.toString();
        }
        catch (Exception e)
        {
            Logger.Log(e);
            response="Save:"+ e.getMessage();
        }
        return response;
    }

    /**
     * Wraps caller-built XML with the device id and user id in a navigate element and sends it as
     * "saveex". Returns "" on failure.
     */
    public String SaveData(String data)
    {
        SystemInfo s = SystemInfo.GetInstance(context);
        String req = "<navigate><imei>" + s.GetImieNo() + "</imei><uid>" + getUserid() + "</uid>" + data + "</navigate>";
        return Request("saveex", req).getSettings();
    }

    /**
     * Fetches a message lookup through the SOAP "search" command, whatever UseJson is set to.
     * Returns "" on failure.
     */
    public String GetMessageLookupFromServer(Context cnt,String fieldId)
    {
        String settings = "";
        SystemInfo s = SystemInfo.GetInstance(cnt);
        String data = "<search><imei>" + s.GetImieNo() + "</imei><field>" + fieldId + "</field><type>message</type><uid>" + getUserid() +
                "</uid></search>";
        settings = Request("search",data).getSettings();
        return settings;

    }

    /**
     * Returns the raw lookup text. The JSON path gives "" when the search returns null, and the
     * SOAP path gives "" on failure.
     */
    public String GetLookupFromServer(String fieldId,String fieldtype)
    {
        String settings = "";

        String data = "<search><imei>" + SystemInfo.GetInstance(context).GetImieNo() + "</imei><type>" + fieldtype + "</type><field>" + fieldId + "</field><keyword></keyword><uid>" + getUserid() + "</uid></search>";
        String cmd = "search";

        if (UseJson) {

            IM_RequestSearch iRequest = new IM_RequestSearch();
            iRequest.setCommand(cmd);
            iRequest.setRequest(data);
            iRequest.setFieldId(fieldId);
            iRequest.setSearchType(fieldtype);
            JSONParser parser = JSONParser.GetInstance(context);
            Log.d("@tag", "GetLookupFromServer() fieldid =" + fieldId);
            IMobiSearchResult result = parser.JsonSearch(iRequest);
            settings = result != null ? result.getResult() : "";
        } else
            settings = Request(cmd,data).getSettings();
        return settings;

    }

    /**
     * In this class RequestV4 returns null, so the SOAP branch makes no cache update. Failures are
     * logged.
     */
    public void GetDataLookupRefarencesFromServer()
    {
        try
        {
            if(UseJson) {
                JSONParser.GetInstance(context).JsonDataLookupRef();
            }
            else {
                IMobiWsObjectResponse dataLookupRef = RequestV4("DataLookupRef", "<search><imei>" + SystemInfo.GetInstance(context).GetImieNo() + "</imei><uid>" + getUserid() + "</uid></search>");
                if(dataLookupRef!=null)
                    CacheManager.GetInstance(null).UpdateDataLookupRef(dataLookupRef);
            }
        }
        catch (Exception e)
        {
            Logger.Log(e);
        }
    }

    /**
     * Same confirmation as HandleBack, but it is always shown and no request key is removed.
     * Exceptions in the confirm action are printed.
     */
    public void HandleExit(final Activity cnt)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
        builder.setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            UnSubcribeGPSUpdates();
                            CleanAllBeforeExit();
                            ((AppBase)cnt).closeAllActivities();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Navigates by screen id alone. The cache is tried first, then JsonNavigate or the SOAP
     * Request. The screen is delivered through the handler only while actId is a pending key, and
     * actId is removed at the end.
     */
    public void Navigate(Activity cnt,String screenId,String actId,String searchstring)
    {
        String getItemId = "";
        SystemInfo s = SystemInfo.GetInstance(cnt);
        // "15:204" is split into screen "15" and item "204", and the item is added to the request
        // XML.
        if(screenId.contains(":")) {
            String[] item = screenId.split(":");
            getItemId = item[1];
            screenId =item[0];
        }
        String data = "<navigate><imei>" + s.GetImieNo() + "</imei>" + "<screen>" + screenId + "</screen>" +
                "<lat>" + latitude + "</lat><long>" + longitude + "</long><uid>" + getUserid() + "</uid><search>"+searchstring+"</search>";
        if(getItemId.length()>0){
            data+="<item>"+getItemId+"</item>";
        }

        data+="</navigate>";
        IMobiData iMobiData=null;

        // set when the screen was fetched through the JSON API; only such screens are cached
        boolean isFromJson = false;
        IMobiWsObject imobiWsObject;

        CacheManager cacmanager = CacheManager.GetInstance(cnt);
        imobiWsObject = cacmanager.GetScreen(screenId);
        if(imobiWsObject==null)
        {
            if(UseJson)
            {
                imobiWsObject = JSONParser.GetInstance(cnt).JsonNavigate(screenId,"","",null,null);
                if(imobiWsObject!=null && imobiWsObject.getDropDowns()!=null) {
                    for (IMobiWsObject.DropDown dropDown : imobiWsObject.getDropDowns()) {
                        SaveToDatabase(dropDown.getSettings(), dropDown.getRelatedColumns());
                    }
                }
                if(imobiWsObject!=null) {
                    SetOnlineStatus(true);
                }
                isFromJson = true;
            }
            else
            {
                imobiWsObject = Request("navigate", data);
            }
        }
        // screenType is taken from the settings before any refetch.
        if(imobiWsObject!=null){
            ScreenType screenType = utility.GetScreenType(new XMLReader(imobiWsObject.getSettings()).getDoc());
            // A screen containing "Request:org." is fetched again unless it already came from JSON
            // with non-empty settings other than "null".
            if((!isFromJson || imobiWsObject.getSettings().length()== 0 || imobiWsObject.getSettings().equals("null")) && imobiWsObject.getSettings().contains("Request:org.")) {
                if (UseJson) {
                    imobiWsObject = JSONParser.GetInstance(cnt).JsonNavigate(screenId, "", "", null, null);
                    isFromJson = true;
                }
                else
                    imobiWsObject = Request("navigate", data);
            }
            if (imobiWsObject !=null && imobiWsObject.getSettings().length() > 0 && screenType != ScreenType.Report && isFromJson)
                cacmanager.SaveScreen(screenId, imobiWsObject);
            // A Report screen is removed from the cache instead of being processed. Other screens
            // have their lookups pre-loaded and item data fetched.
            if (screenType == ScreenType.Report)
                cacmanager.DeleteScreen(screenId);
            else if (imobiWsObject != null)
                iMobiData = processScreen(cnt, imobiWsObject.getSettings(), false,getItemId);
        }
        // A null context also skips delivery.
        if(cnt!=null && mRequestArrayList.contains(actId)) {
            IM_RequestNavigate navrequest = new IM_RequestNavigate();
            navrequest.setCommand("navigate");
            navrequest.setRequest(data);
            navrequest.setmIMobiData(iMobiData);
            navrequest.setScreenid(screenId);
            navrequest.setSavefieldid("");
            navrequest.setSavefieldvalue("");
            m_requestHandler.HandleRequest(screenId, "navigate",navrequest,imobiWsObject, cnt,false,false,null,null,null);
        }
        RemoveKey(actId);
    }

    /**
     * JSON only; returns null when UseJson is off or the call fails.
     */
    public IMobiData GetItemDataFromServer(String screenId,String itemId)
    {
        IMobiData iMobiData=null;
        try {
            if(UseJson){
                iMobiData=JSONParser.GetInstance(context).JsonGetData(screenId,itemId);
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
        return iMobiData;
    }

    /**
     * Registers through JSON. For a Mobile login whose result code is 0, the returned default
     * screen, with the user's id, mobile and name attached, is shown as a login under screen id
     * "0". Returns the result, or null when registration throws.
     */
    public IM_RegisterResult Register(Activity cnt,String body,LoginType loginType)
    {
        IM_RegisterResult registerResult = null;
        try {
            registerResult =JSONParser.GetInstance(context).JsonRegister(body);
            if (loginType == LoginType.Mobile && registerResult!=null && registerResult.getResult() == 0){
                IM_Request navrequest = new IM_Request();
                navrequest.setCommand("login");
                navrequest.setRequest(body);
                IMobiWsObject explorerScreen=registerResult.getLoginResponse().defaultscreen;
                explorerScreen.setUserid(String.valueOf(registerResult.getLoginResponse().userid));
                explorerScreen.setUsermobile(registerResult.getLoginResponse().mobile);
                explorerScreen.setUsername(registerResult.getLoginResponse().username);
                m_requestHandler.HandleRequest("0", "login",navrequest, explorerScreen, cnt, true,false,null,null,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registerResult;
    }

    /**
     * Registration without any follow-up; returns null when JsonRegister throws.
     */
    public IM_RegisterResult RegisterV2(String body)
    {
        IM_RegisterResult registerResult = null;
        try {
            registerResult  =JSONParser.GetInstance(context).JsonRegister(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registerResult;
    }

    /**
     * Unlike RegisterKey, it does not show the screen itself. On success it stores user info when
     * the reply has a UserName, pre-loads the screen's lookups and passes the login request and
     * screen to OnRegisterKeyV2, after which RegisterHandlerV2 can show them. A null reply returns
     * false without a callback. Missing keys throw JSONException to the caller.
     */
    public boolean RegisterKeyV2(Activity cnt, String body,String mobileno) throws JSONException {
        boolean isSuccess = false;
        JSONObject jsonObject = JSONParser.GetInstance(context).JsonRegisterKey(body);
        if(jsonObject!=null){
            String settings = jsonObject.getString("settings");
            // Settings starting with "<Error", or equal to "null", mean the key was refused.
            if(settings.startsWith("<Error")||settings.equals("null")){
                if(OnRegisterKeyV2 !=null)
                    OnRegisterKeyV2.OnRegisterCompleteV2(false,"",null,null);
                return  false;
            }else {
                IM_Request navrequest = new IM_Request();
                navrequest.setCommand("login");
                navrequest.setRequest(body);
                IMobiWsObject defaultScreen = new IMobiWsObject();
                defaultScreen.setSettings(settings);
                defaultScreen.setScript(jsonObject.getString("script"));
                defaultScreen.setUserid(jsonObject.getString("userid"));

                // The screen id is set only when the reply includes Screenid.
                if(jsonObject.has("Screenid"))
                    defaultScreen.setId(jsonObject.getString("Screenid"));
                if(jsonObject.has("UserName")) {
                    Log.d("TEST_S","RegisterKeyV2 username :"+jsonObject.getString("UserName"));
                    DBAuthentication.GetInstance(context).InsertUserInfo(jsonObject.getString("userid"),jsonObject.getString("UserName"),mobileno);
                }

                processScreen(cnt, settings, false, "");
                if(OnRegisterKeyV2!=null)
                    OnRegisterKeyV2.OnRegisterCompleteV2(true,jsonObject.getString("userid"),navrequest,defaultScreen);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Shows the screen passed on by OnRegisterKeyV2 as a login under screen id "0".
     */
    public void RegisterHandlerV2(Activity cnt,IM_Request m_request,IMobiWsObject m_mobiWsObject){
        m_requestHandler.HandleRequest("0", "login",m_request, m_mobiWsObject, cnt,true,false,null,null,null);
    }

    /**
     * Returns the settings string, including the error text on refusal, or "" for a null reply. On
     * success the callback fires before the lookups are pre-loaded and the screen is shown as a
     * login.
     */
    public String RegisterKey(Activity cnt, String body) throws JSONException
    {
        JSONObject jsonObject = JSONParser.GetInstance(context).JsonRegisterKey(body);
        String settings="";
        if(jsonObject!=null)
        {
            settings = jsonObject.getString("settings");
            if(settings.startsWith("<Error")||settings.equals("null")){
                if(OnRegisterKey !=null)
                    OnRegisterKey.OnRegisterComplete(false,"");
                return  settings;
            }
            IM_Request navrequest = new IM_Request();
            navrequest.setCommand("login");
            navrequest.setRequest(body);
            IMobiWsObject defaultScreen = new IMobiWsObject();
            defaultScreen.setSettings(settings);
            defaultScreen.setScript(jsonObject.getString("script"));
            defaultScreen.setUserid(jsonObject.getString("userid"));
            if(jsonObject.has("Screenid"))
                defaultScreen.setId(jsonObject.getString("Screenid"));

            if(OnRegisterKey!=null)
                OnRegisterKey.OnRegisterComplete(true,jsonObject.getString("userid"));
            processScreen(cnt, settings, false, "");
            m_requestHandler.HandleRequest("0", "login",navrequest, defaultScreen, cnt,true,false,null,null,null);
        }
        return  settings;

    }

    /**
     * Returns true only when JsonRegisterFCM reports success. Exceptions give false.
     */
    public boolean RegisterFCM(String regkey, String Imobidata,String username)
    {
        boolean issuccess=false;
        Log.d("TEST_S","RegisterFCM ");
        try {

            boolean isRegSucess =JSONParser.GetInstance(context).JsonRegisterFCM(regkey,Imobidata,username);
            if(isRegSucess){
                issuccess=true;
            }
        } catch (Exception e) {
            Log.d("TEST_S","RegisterFCM : "+e.getMessage());
            e.printStackTrace();
        }
        return  issuccess;
    }

    /**
     * Returns the user name found for the key, or null when the call throws.
     */
    public String RegisterCheckingWithUserkey(String body)
    {
        String UserName = null;
        try {
            UserName =JSONParser.GetInstance(context).JsonRegisterLongCode(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UserName;
    }

    /**
     * Registers through the SOAP "register" command and returns the decoded reply, or "" on
     * failure.
     */
    public String Register(Context cnt, String pBody) {

        String response = "";

        response=  Request("register", pBody).getSettings();
        return  response;
    }

    /**
     * Asks Firebase for the instance id token without blocking; onGcmKeyTask stores it when the
     * task completes. Failures that occur while starting the request are only printed.
     */
    public void GetFcmKey()
    {
        try
        {
            FirebaseInstanceId
                    .getInstance()
                    .getInstanceId()
                    .addOnCompleteListener(task -> onGcmKeyTask(task));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A failed task is logged and leaves any stored id unchanged. A successful task with a result
     * stores the token through SaveManager, where LoginV2 and GetVersion read it.
     */
    private void  onGcmKeyTask(Task<InstanceIdResult> task)
    {
        if(!task.isSuccessful())
        {
            Log.d("IMAPP GCM","GCM Key Task failed!");
        }
        else
        {
            if(task.getResult()!=null)
            {
                String gcmKey = task.getResult().getToken();
                SaveManager.storeRegistrationId(context,gcmKey,false);
            }
        }
    }

    /**
     * Returns null in this class; its callers here check for null.
     */
    public IMobiWsObjectResponse RequestV4(String command,String data) {
        return null;
    }

    /**
     * General SOAP call. The payload is Base64 encoded (option 2) and sent as RequestV2 with
     * domain and command, using a 180000 ms timeout, and the Base64 reply is decoded into the
     * returned object's settings. Every exception is dropped, so the result is never null and
     * carries empty settings on failure.
     */
    public IMobiWsObject Request(String command,String data) {
        IMobiWsObject mobiWsObject = new IMobiWsObject();
        String resultstring="";
        SoapSerializationEnvelope soapEnvelope;
        PropertyInfo propertyInfo;

        try{
            String encodedData= Base64.encodeBytes(data.getBytes(), 2);
            SoapObject transaction = new SoapObject("http://jspark.ws.mobile", "RequestV2");

            propertyInfo = new PropertyInfo();
            propertyInfo.setName("domain");
            propertyInfo.setValue(Domain);
            propertyInfo.setType(String.class);
            transaction.addProperty(propertyInfo);

            propertyInfo=new PropertyInfo();
            propertyInfo.setName("command");
            propertyInfo.setValue(command);
            propertyInfo.setType(String.class);
            transaction.addProperty(propertyInfo);
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("data");
            propertyInfo.setValue(encodedData);
            propertyInfo.setType(String.class);
            transaction.addProperty(propertyInfo);
            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnvelope.setOutputSoapObject(transaction);
            HttpTransportSE ht = new HttpTransportSE(URL,180000);
            ht.call("http://jspark.ws.mobile/RequestV2", soapEnvelope);
            SoapPrimitive rststring=(SoapPrimitive)soapEnvelope.getResponse();

            resultstring=new String(Base64.decode(rststring.toString()));

        } catch (Exception e) {
        }
        // Only settings are filled; id, type and script stay unset.
        mobiWsObject.setSettings(resultstring);
        return  mobiWsObject;

    }

    /**
     * Fetches the settings of all screens, by JSON or by a gzip-capable SOAP call, saves them with
     * CacheManager.SaveScreens and reports online. A refused connection or a timeout reports
     * offline; either way a failure returns null.
     */
    public IMobiWsObject[] GetImobiSettings(boolean forceUpdate)
    {

        IMobiWsObject[] result =null;
        try{

            CacheManager cacheManager=CacheManager.GetInstance(context);
            if(UseJson)
            {
                result = JSONParser.GetInstance(context).JsonSettings();
            }
            else{

                SoapObject request = new SoapObject("http://jspark.ws.mobile", "GetimobiSettings");
                SystemInfo s = SystemInfo.GetInstance(context);
                String data = "<navigate><imei>" + s.GetImieNo() + "</imei><uid>" + getUserid() + "</uid></navigate>";
                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("domain");
                propertyInfo.setValue(Domain);
                propertyInfo.setType(String.class);
                request.addProperty(propertyInfo);

                propertyInfo = new PropertyInfo();
                propertyInfo.setName("data");
                propertyInfo.setValue(data);
                propertyInfo.setType(String.class);
                request.addProperty(propertyInfo);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // ksoap2's dotNet mode is switched on for this call only.
                envelope.dotNet=true;
                envelope.setOutputSoapObject(request);

                GZipHttpTransportSE ht = new GZipHttpTransportSE(URL,180000);
                ht.gzip=UseGzip;
                ht.call("http://jspark.ws.mobile/GetimobiSettings",envelope,null);
                SoapObject response = (SoapObject)envelope.getResponse();
                Vector<SoapObject> list = new Vector<SoapObject>();
                // Each response property is one screen object and is parsed with parseSoapObjects.
                for (int i = 0; i < response.getPropertyCount(); i++)
                    list.add((SoapObject) response.getProperty(i));

                result =parseSoapObjects(list);
            }
            cacheManager.SaveScreens(result);
            SetOnlineStatus(true);
        }
        catch (ConnectException | SocketTimeoutException e){
            SetOnlineStatus(false);
        }
        catch (Exception e)
        {
            Logger.Log(e);
        }

        return  result;

    }

    /**
     * Sends the cache's last update time with the device id. The response is either a single
     * SoapObject or a Vector of them, and both are saved as screens. The last update time is saved
     * even when the response is null.
     */
    public void GetAppSettings(Context cnt, boolean forceUpdate)
    {
        try {
            CacheManager cacheManager = CacheManager.GetInstance(cnt);
            cacheManager.NeedtoUpdate();
            SoapObject request = new SoapObject("http://jspark.ws.mobile", "GetApplicationSettingsV2");
            String data = "<navigate><imei>" + SystemInfo.GetInstance(cnt).GetImieNo() + "</imei><lastupdate>"
                    + CacheManager.getMlastupdate() + "</lastupdate></navigate>";
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("domain");
            propertyInfo.setValue(Domain);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            propertyInfo = new PropertyInfo();
            propertyInfo.setName("data");
            propertyInfo.setValue(data);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            new HttpTransportSE(URL).call("http://jspark.ws.mobile/GetApplicationSettingsV2", envelope);
            if (envelope.getResponse() != null) {
                cacheManager.SaveScreens(envelope.getResponse().getClass().equals(SoapObject.class)
                        ? new IMobiWsObject[]{parseSoapObject((SoapObject) envelope.getResponse())}
                        : parseSoapObjects((Vector) envelope.getResponse()));
            }
            cacheManager.SaveLastUpdate();
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Requests the settings of one item by type and id, Base64 encoded, and caches the one or many
     * screen objects returned. A null response throws and is logged.
     */
    public void GetSettings(String ptype,String pid)
    {
        try{
            CacheManager cacheManager = CacheManager.GetInstance(context);
            SoapObject request = new SoapObject("http://jspark.ws.mobile", "RequestSettings");

            SystemInfo s = SystemInfo.GetInstance(context);

            String data = "<navigate><imei>" + s.GetImieNo() +"</imei><id>"+pid+"</id><type>"+ptype+"</type></navigate>";

            data= Base64.encodeBytes(data.getBytes(), 2);

            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("domain");
            propertyInfo.setValue(Domain);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);
            propertyInfo=new PropertyInfo();
            propertyInfo.setName("data");
            propertyInfo.setValue(data);
            propertyInfo.setType(String.class);
            request.addProperty(propertyInfo);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.setOutputSoapObject(request);
            HttpTransportSE ht =new HttpTransportSE(URL);
            ht.call("http://jspark.ws.mobile/RequestSettings",soapEnvelope);
            cacheManager.SaveScreens(soapEnvelope.getResponse().getClass().equals(SoapObject.class)
                    ? new IMobiWsObject[]{parseSoapObject((SoapObject) soapEnvelope.getResponse())}
                    : parseSoapObjects((Vector) soapEnvelope.getResponse()));
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Works only when online. It sends the messaging registration id and the install and update
     * times. An enabled reply applies version, path, build and general settings, checks screen
     * versions, runs any server commands and, when ServerTimeCheck is 1, passes the server date
     * and GPS time tolerance to DateManager.CheckDateDiff. A reply that is not enabled marks the
     * client unauthenticated with an empty message. Offline, version and path are cleared and null
     * is returned.
     */
    public IMobiVersionResult GetVersion(Context cnt)
    {
        String lastUpdateTime = "0";
        // isOnline also tells the connection listeners the result.
        boolean online = isOnline(cnt);
        double version = 0.0;
        String path = "";
        IMobiVersionResult versionResult = null;
        if (online) {
            try {
                String registrationId = SaveManager.GetInstance(cnt) != null ? SaveManager.getRegistrationId() : "";
                int build = 0;
                String firstInstallTime = "0";
                try {
                    firstInstallTime = String.valueOf(cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).firstInstallTime);
                    lastUpdateTime = String.valueOf(cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).lastUpdateTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.Log(e);
                }
                versionResult = JSONParser.GetInstance(cnt).JsonVersion(registrationId, firstInstallTime, lastUpdateTime);
                if (versionResult.isEnabled()) {
                    try {
                        // A bad version string keeps version at 0.0 but still lets screen and
                        // command handling run.
                        version = Double.parseDouble(versionResult.getVersion());
                        path = versionResult.getPath();
                        build = versionResult.getMbuild();
                        if (versionResult.getGenSettings() != null) {
                            GenSettingManager.setmGenSettings(versionResult.getGenSettings());
                            InitilizeSync();
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    CheckScreenVersions(versionResult.getScreenVersions(), cnt);
                    if (versionResult.getGCMCommands().length() > 0) {
                        // Commands are separated by "#", so "a#b" gives two commands.
                        String[] commands = versionResult.getGCMCommands().split("#");
                        GCMCommandHandler.GetInstance(cnt.getApplicationContext()).HandleGCMCommands(commands);
                    }
                    DateManager dateManager = DateManager.getInstance(cnt);
                    if (GenSettingManager.getmGenSettings().getServerTimeCheck() == 1) {
                        int gpstimeCheckTolarance = GenSettingManager.getmGenSettings().getGpstimeCheckTolarance();
                        dateManager.CheckDateDiff(versionResult.getDate(), gpstimeCheckTolarance);
                    }
                    isAuthenticated = true;
                } else {
                    isAuthenticated = false;
                    unAuthenticateMessage = "";
                }
                // These also run for a reply that is not enabled, storing 0.0, "" and 0.
                setVersion(version);
                setPath(path);
                setmBuild(build);
                SetOnlineStatus(true);
                versionResult.isSuccess();
                DBAuthentication.GetInstance(cnt)
                        .InsertUserInfo(Integer.toString(versionResult.getUserid()), versionResult.getUsername(),
                                versionResult.getUsermobile());
            } catch (Exception e) {
                Logger.Log(e);
            }
        } else {
            setVersion(0.0);
            setPath("");
        }
        return versionResult;
    }

    /**
     * Decides whether a newer build exists, using the saved "lvr" values when they are newer than
     * the database version and asking the server otherwise. Returns a result whose hasNewVersion
     * flag is set when the build exceeds the installed versionCode.
     */
    public IMobiVersionResult HasNewVersionAvailable(Context cnt, boolean forceCheck)
    {
        IMobiVersionResult versionResult = new IMobiVersionResult();
        double databaseVersion = DBAuthentication.GetInstance(cnt).GetDatabaseVersion();
        String path = getPath();
        String savedVersion;
        double version;
        int build;
        // "lvr" holds "version,path,build". For "2.5,P,41" with database version 40, 41 is greater
        // than 40, so the saved values are used without asking the server; with installed
        // versionCode 40, hasNewVersion is then set.
        if (!forceCheck && (savedVersion = FileManager.ReadFile(cnt, "lvr")).length() > 0) {
            String[] parts = savedVersion.split(",");
            version = Double.parseDouble(parts[0]);
            path = parts[1];
            if (parts.length > 2) {
                build = Integer.parseInt(parts[2]);
                versionResult.setSuccess(true);
            } else {
                build = 0;
            }
        } else {
            version = 0.0;
            build = 0;
        }
        // A saved build that is not above the database version, forceCheck, an empty file or a
        // two-part entry (build 0) all lead to GetVersion, whose result replaces versionResult.
        if (build <= databaseVersion) {
            versionResult = GetVersion(cnt);
            build = getmBuild();
            path = getPath();
            version = getVersion();
        } else {
            // Saved values are applied to the static version, path and build.
            setVersion(version);
            setPath(path);
            setmBuild(build);
        }
        try {
            // A null context skips the comparison. A lookup failure is printed and leaves the flag
            // unset.
            if (cnt != null
                    && build > cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionCode) {
                versionResult.setHasNewVersion(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saved back only when there is a build and a path, so an offline check does not overwrite
        // a good entry with empty values.
        if (build > 0 && path.length() > 0) {
            FileManager.SaveFileToSD(cnt, "lvr", version + "," + path + "," + build);
        }
        return versionResult;
    }

    /**
     * The JSON path pages through the lookup by pIndex, honouring pRefresh. With UseJson off,
     * RequestV4 gives null in this class.
     */
    public IMobiWsObjectResponse GetDataLookupFromServer(String pField, int pIndex, boolean pRefresh) {
        return UseJson ? JSONParser.GetInstance(context).JsonDataLookup(pField,pIndex,pRefresh)
                : RequestV4("DataLookup", "<search><imei>" + SystemInfo.GetInstance(context).GetImieNo() + "</imei><index>" + pIndex + "</index><field>" + pField + "</field><refresh>" + pRefresh + "</refresh><uid>" + getUserid() + "</uid></search>");
    }

    /**
     * Returns "" in this class.
     */
    public String GetGmapData(Context pcnt, int mapType, String fieldId, String mapData, JSONArray args) {
        return "";
    }

    /**
     * Returns "" in this class.
     */
    public String GetReport(Context pcnt, String reportId, String reportData) {
        return "";
    }

    /**
     * Counts a network that is connected or still connecting as online. Besides answering, it
     * sends the result to every connection listener.
     */
    public boolean isOnline(Context cnt) {
        ConnectivityManager cm =
                (ConnectivityManager)cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean iconnectstatus = false;
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            iconnectstatus = true;

        }
        SetOnlineStatus(iconnectstatus);

        return iconnectstatus;
    }

    /**
     * Same as getScreenType; returns Default when the settings do not parse.
     */
    protected ScreenType getScreenTypeOrDefault(String pSettings) {
        return getScreenType(pSettings);
    }

    public static String getMimeNo() {
        return mimeNo;
    }

    public interface UIInterface {
        View CreateRegistrationInterface(Context context);
    }

    /**
     * Implemented by GPS listeners added with AddGPSStatusEvent. SetGPSStatus calls it with zero
     * coordinates for NotAvailable, Mocked and reset events.
     */
    public interface GPSStatusEvent {
        public void OnGPSStateChange(GPSStatus status,double latitude,double longitude ,float accuracy,long gtime,String gpsProvider);
    }

    /**
     * Registered with AddConnectStatusEvent. SetOnlineStatus calls it with true after a server
     * reply and false after a failure.
     */
    public interface ConnectionStatus {
        public void OnConnectionStatus(boolean status);
    }

    /**
     * RegisterKey calls it with false and "" for a refused key, and with true and the new user id
     * on success.
     */
    public interface RegisterKeyInterface {
        public void OnRegisterComplete(boolean status,String userid);
    }

    /**
     * RegisterKeyV2 calls it. On failure the request and screen are null; on success they can be
     * passed to RegisterHandlerV2.
     */
    public interface RegisterKeyInterfaceV2 {
        public void OnRegisterCompleteV2(boolean status, String userid, IM_Request navrequest, IMobiWsObject m_mobiWsObject);
    }

    /**
     * Progress receives a total and a 1-based current step: processScreen reports per element, and
     * Refresh reports two steps. SetMessage is called before item data is fetched.
     */
    public interface DownloadProgress {
        void Progress(int total, int current);

        void SetMessage(String message);
    }

    public interface LookupSearchCallback {
        void onSearchCompletedCallback(IMobiSearchResult result);
    }
}
