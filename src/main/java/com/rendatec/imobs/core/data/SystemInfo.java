/*
 * Gathers device identity and hardware details in one shared instance and formats them as XML or
 * JSON. GetInstance creates the instance once. It loads the stored key from the "UID" preferences
 * into the four identity fields, records model and SDK level, and fetches the advertising id on a
 * background thread. GenerateKey, GenerateKeyForLongCode, setUniqueKey and ReInitilize replace the
 * identity values, and the report builders read them, so the key sent depends on which of these
 * ran last. SIM subscription ids come from SubscriptionManager for slots 0 and 1 unless a stored
 * key overrides them.
 */
package com.rendatec.imobs.core.data;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.ImobiMain2;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SystemInfo {
    /**
     * Name of the private preferences file holding the keys "uid", "simSlotId" and
     * "simCarrierName".
     */
    private static String PREFS_UID = "UID";
    /**
     * The single shared instance, created on the first GetInstance call.
     */
    private static SystemInfo mSystemInfo;
    TelephonyManager telephonyManager;
    private Context mcontext;
    /**
     * Every method that sets these four identity fields assigns all of them at once and with the
     * same value, either the stored "uid" or a newly set key.
     */
    private String mImei1Id;
    private String mImei2Id;
    private String mModel;
    private boolean mSim1Available = false;
    private boolean mSim2Available = false;
    private String msimid1;
    private String msimid2;
    private int versionsdk;
    /**
     * Stays "" until the background fetch started by SetFirebaseId succeeds. Reports built
     * earlier, or after a failed fetch, carry "".
     */
    private String firebaeAdId = "";

    /**
     * Loads the stored key into the identity fields and records model and SDK level. Then it
     * starts the advertising id fetch, which finishes later on its own thread.
     */
    private SystemInfo(Context context) {
        this.mcontext = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        GetIdentitiesV2();
        SetSystemInfo();
        SetFirebaseId();
    }

    /**
     * Builds a new key from the mobile number and the current time in milliseconds, so each call
     * yields a different key; e.g. mobile 12345 gives the text "12345:<millis>" before Base64
     * encoding. Without NO_WRAP the encoder ends its output with a newline, which trim() removes.
     * The key is saved as "uid" and copied into the identity fields.
     */
    private void GenerateKey(String mobile) {
        String s = String.format("%s:%s", mobile, Calendar.getInstance().getTimeInMillis());
        String base64 = Base64.encodeToString(s.getBytes(), Base64.NO_PADDING).trim();
        SharedPreferences.Editor sp = this.mcontext.getSharedPreferences(PREFS_UID, Context.MODE_PRIVATE).edit();
        sp.putString("uid", base64);
        sp.apply();
        SetUniqueuKey(base64);
    }

    /**
     * Stores the given value as the key unchanged, together with the slot id and carrier name that
     * GetSimSlotId and GetCarrierName read back. ReInitilize then reloads the fields from
     * preferences. Because apply() updates the in-memory preferences at once, it reads the value
     * just written.
     */
    private void GenerateKeyForLongCode(String base64, String simSlotId, String simcarriername) {
        SharedPreferences.Editor sp = this.mcontext.getSharedPreferences(PREFS_UID, Context.MODE_PRIVATE).edit();
        sp.putString("uid", base64);
        sp.putString("simSlotId", simSlotId);
        sp.putString("simCarrierName", simcarriername);
        sp.apply();
        SetUniqueuKey(base64);
        ReInitilize();
    }

    public static String GetCarrierName(Context mContext) {
        return mContext.getSharedPreferences(PREFS_UID, Context.MODE_PRIVATE).getString("simCarrierName", "");
    }

    /**
     * Each field gets the stored "uid", or "" when none is stored, so before any key is saved all
     * four are empty.
     */
    private void GetIdentitiesV2() {
        mImei1Id = !GetInstanceId(this.mcontext).isEmpty() ? GetInstanceId(this.mcontext) : "";
        mImei2Id = !GetInstanceId(this.mcontext).isEmpty() ? GetInstanceId(this.mcontext) : "";
        msimid1 = !GetInstanceId(this.mcontext).isEmpty() ? GetInstanceId(this.mcontext) : "";
        msimid2 = !GetInstanceId(this.mcontext).isEmpty() ? GetInstanceId(this.mcontext) : "";
    }

    /**
     * Creates the instance lazily. The context passed on the first call is the one the instance
     * keeps, and contexts passed later are ignored.
     */
    public static SystemInfo GetInstance(Context context) {
        if (mSystemInfo == null) {
            mSystemInfo = new SystemInfo(context);
        }
        return mSystemInfo;
    }

    /**
     * Returns the stored key, or "" when no key has been saved.
     */
    public static String GetInstanceId(Context mContext) {
        return mContext.getSharedPreferences(PREFS_UID, Context.MODE_PRIVATE).getString("uid", "");
    }

    public static String GetSimSlotId(Context mContext) {
        return mContext.getSharedPreferences(PREFS_UID, Context.MODE_PRIVATE).getString("simSlotId", "");
    }

    /**
     * AdvertisingIdClient must not be called on the main thread, so the fetch runs on a new
     * HandlerThread. That thread quits after its single posted task.
     */
    private void SetFirebaseId() {
        HandlerThread mHandlerThread = new HandlerThread("FADID_THREAD");
        mHandlerThread.start();
        Handler mHandler = new Handler(mHandlerThread.getLooper());
        mHandler.post(() -> {fetchFirebaseAdId(); mHandlerThread.quit();});
    }

    /**
     * Sets the key in the in-memory fields only; callers that need it kept write it to preferences
     * themselves.
     */
    private void SetUniqueuKey(String key) {
        mImei1Id = key;
        mImei2Id = key;
        msimid1 = key;
        msimid2 = key;
    }

    private void fetchFirebaseAdId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mcontext);
            firebaeAdId = adInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the first two identity fields with a comma, e.g. "K,K" for key K.
     */
    public String GetImieNo() {
        return mImei1Id + ',' + mImei2Id;
    }

    public String GetImieNo1() {
        return mImei1Id;
    }

    public String GetSimNo1() {
        return msimid1;
    }

    public String GetSimNo2() {
        return msimid2;
    }

    /**
     * With the SIM check disabled, returns the held SIM identities as "a,b", turning null into "".
     * Otherwise it asks SubscriptionManager through GetSubscriptionInfoV2.
     */
    public String GetSimNos() {
        if (ImobiMain2.disableSimCheck) {
            if (msimid1 == null) msimid1 = "";
            if (msimid2 == null) msimid2 = "";
            return msimid1 + ',' + msimid2;
        } else {
            return GetSubscriptionInfoV2();
        }
    }

    /**
     * Returns "" below API 22, where SubscriptionManager.from does not exist. For slots 0 and 1,
     * each part is the stored key if one exists, otherwise the slot's subscription id, otherwise
     * "". The parts are always comma-joined: with no key, sub id 3 in slot 0 and an empty slot 1
     * give "3,". If a slot query throws, "" is returned.
     */
    public String GetSubscriptionInfo() {
        String lod_str;
        String hi_str = "";
        Object id = GetInstanceId(mcontext);
        if (Build.VERSION.SDK_INT < 22) {
            return hi_str;
        }
        SubscriptionManager subscriptionManager = SubscriptionManager.from(mcontext);
        try {
            SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            SubscriptionInfo subscriptionInfo1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
            if (subscriptionInfo != null) {
                hi_str = ((String) id).length() > 0 ? (String) id : String.valueOf(subscriptionInfo.getSubscriptionId());
            } else {
                hi_str = ((String) id).length() > 0 ? (String) id : "";
            }
            if (subscriptionInfo1 != null) {
                lod_str = ((String) id).length() > 0 ? (String) id : String.valueOf(subscriptionInfo1.getSubscriptionId());
            } else {
                lod_str = ((String) id).length() > 0 ? (String) id : "";
            }
            return hi_str + ',' + lod_str;
        } catch (SecurityException securityException) {
            securityException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return hi_str;
    }

    @SuppressLint("MissingPermission")
    public String GetSubscriptionInfoV2() {
        String lod_str;
        String hi_str = "";
        Object id;
        id = GetInstanceId(mcontext);
        SubscriptionManager subscriptionManager;
        subscriptionManager = SubscriptionManager.from(mcontext);
        SubscriptionInfo hi_subInfo, lod_subInfo;
        try {
            hi_subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            lod_subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
            if (hi_subInfo != null) {
                hi_str = ((String) id).length() > 0 ? (String) id : String.valueOf(hi_subInfo.getSubscriptionId());
            }
            if (lod_subInfo != null) {
                if (!hi_str.isEmpty()) {
                    lod_str = ((String) id).length() > 0 ? ((String) id) : String.valueOf(lod_subInfo.getSubscriptionId());
                    hi_str = hi_str + "," + lod_str;
                } else {
                    lod_str = ((String) id).length() > 0 ? ((String) id) : String.valueOf(lod_subInfo.getSubscriptionId());
                    hi_str = lod_str;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hi_str;
    }

    /**
     * Concatenates the identities, the mobile number and the Build fields into one XML string,
     * with imei and simid each holding a comma-separated pair.
     */
    public String GetSystemInfo(String mobileNo) {
        String Info = "";
        try {
            Info = "<SystemInfo><imei>" + mImei1Id + "," + mImei2Id + "</imei>" + "<simid>" + msimid1 + "," + msimid2 + "</simid>" + "<mobile>" + mobileNo + "</mobile>" + "<board>" + Build.BOARD + "</board>" + "<bootloader>" + Build.BOOTLOADER + "</bootloader>" + "<brand>" + Build.BRAND + "</brand>" + "<device>" + Build.DEVICE + "</device>" + "<harware>" + Build.HARDWARE + "</harware>" + "<manufacturer>" + Build.MANUFACTURER + "</manufacturer>" + "<model>" + Build.MODEL + "</model>" + "<product>" + Build.PRODUCT + "</product>" + "<versionsdk>" + Build.VERSION.SDK_INT + "</versionsdk>" + "</SystemInfo>";

        } catch (Exception e) {
            throw e;
        }
        return Info;
    }

    /**
     * Builds a base document from the identities, key and mobile number, then parses it. It then
     * appends location, advertising id and verification mode elements and serialises the result
     * with indentation. Each location element is appended even when reading the location throws,
     * for example with no running client, and is then left empty. If the concatenated text is not
     * well-formed XML, parsing throws and the exception propagates unchanged through sneakyThrow.
     */
    public String GetSystemInfo(String mobileNo, String uniqueKey, boolean isVerificationMode) {
        String systemInfoXml;
        try {
            String baseXml = "<SystemInfo><imei>" + this.mImei1Id + "," + this.mImei2Id + "</imei>" + "<simid>" + this.msimid1 + "," + this.msimid2 + "</simid>" + "<rkey>" + uniqueKey + "</rkey>" + "<mobile>" + mobileNo + "</mobile>" + "</SystemInfo>";
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(new ByteArrayInputStream(baseXml.getBytes()));
            Element rootEle = doc.getDocumentElement();
            Element el = doc.createElement("latitude");
            try {
                el.setTextContent(String.valueOf(imobiClient.GetRunningInstance().getcurrentBestLocation().getLatitude()));
            } catch (Exception e) {
                Logger.error(e);
            }
            rootEle.appendChild(el);
            el = doc.createElement("longitude");
            try {
                el.setTextContent(String.valueOf(imobiClient.GetRunningInstance().getcurrentBestLocation().getLongitude()));
            } catch (Exception e) {
                Logger.error(e);
            }
            rootEle.appendChild(el);
            el = doc.createElement("accuracy");
            try {
                el.setTextContent(String.valueOf(imobiClient.GetRunningInstance().getcurrentBestLocation().getAccuracy()));
            } catch (Exception e) {
                Logger.error(e);
            }
            rootEle.appendChild(el);
            el = doc.createElement("provider");
            try {
                el.setTextContent(String.valueOf(imobiClient.GetRunningInstance().getcurrentBestLocation().getProvider()));
            } catch (Exception e) {
                Logger.error(e);
            }
            rootEle.appendChild(el);
            el = doc.createElement("firebaseid");
            el.setTextContent(firebaeAdId);
            rootEle.appendChild(el);
            el = doc.createElement("verificationMode");
            el.setTextContent(String.valueOf(isVerificationMode));
            rootEle.appendChild(el);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer trnf = transformerFactory.newTransformer();
            trnf.setOutputProperty("method", "xml");
            trnf.setOutputProperty("indent", "yes");
            StringWriter writer = new StringWriter();
            StreamResult str_res = new StreamResult(writer);
            DOMSource docSource = new DOMSource(doc.getDocumentElement());
            trnf.transform(docSource, str_res);
            systemInfoXml = writer.toString();
        } catch (Exception exception) {
            throw sneakyThrow(exception);
        }
        return systemInfoXml;
    }

    /**
     * On API 28 and above, or when the device reports the named system feature, the identity
     * fields are replaced first. A non-empty mobile number generates and stores a new time-based
     * key on every call, while an empty one reloads the stored key. Otherwise the fields are sent
     * as they are held. mobileNo must not be null, since length() is called outside the try.
     */
    public JSONObject GetSystemInfoJson(String mobileNo) {
        JSONObject _systemInfoMap = new JSONObject();
        if ((Build.VERSION.SDK_INT >= 28) || this.mcontext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            if (mobileNo.length() > 0) GenerateKey(mobileNo);
            else SetUniqueuKey(GetInstanceId(mcontext));
        }
        try {
            _systemInfoMap.accumulate("imei1", mImei1Id);
            _systemInfoMap.accumulate("imei2", mImei2Id);
            _systemInfoMap.accumulate("sim1", msimid1);
            _systemInfoMap.accumulate("sim2", msimid2);
            _systemInfoMap.accumulate("mobile", mobileNo);
            _systemInfoMap.accumulate("board", Build.BOARD);
            _systemInfoMap.accumulate("bootloader", Build.BOOTLOADER);
            _systemInfoMap.accumulate("brand", Build.BRAND);
            _systemInfoMap.accumulate("device", Build.DEVICE);
            _systemInfoMap.accumulate("harware", Build.HARDWARE);
            _systemInfoMap.accumulate("manufacturer", Build.MANUFACTURER);
            _systemInfoMap.accumulate("model", Build.MODEL);
            _systemInfoMap.accumulate("product", Build.PRODUCT);
            _systemInfoMap.accumulate("versionsdk", Build.VERSION.SDK_INT);
            // With a null telephonyManager this throws, and the outer catch returns the object
            // holding only the fields added so far.
            _systemInfoMap.accumulate("ntwkoper", this.telephonyManager.getNetworkOperatorName());
            // Signal data comes from the first reported cell only and is added just for GSM or LTE
            // cells. Any other cell type, or a null or empty cell list, leaves the two signal keys
            // out.
            if (ContextCompat.checkSelfPermission(this.mcontext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    CellInfo cellInfo = this.telephonyManager.getAllCellInfo().get(0);
                    if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm strengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        _systemInfoMap.accumulate("sgnlstrength", strengthGsm.getDbm());
                        _systemInfoMap.accumulate("sgnllevel", strengthGsm.getLevel());
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte strengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        _systemInfoMap.accumulate("sgnlstrength", strengthLte.getDbm());
                        _systemInfoMap.accumulate("sgnllevel", strengthLte.getLevel());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return _systemInfoMap;
    }

    /**
     * Has no API level check. A non-empty mobile number is stored as the key itself, not encoded,
     * along with the slot id and carrier name; an empty one reloads the stored key. The rest
     * matches GetSystemInfoJson, except that ntwkoper is skipped when telephonyManager is null.
     */
    public JSONObject GetSystemInfoJsonForLongCode(String mobileNo, String simSlotId, String simCarderName) {
        JSONObject _systemInfoMap = new JSONObject();
        if (mobileNo.length() > 0) GenerateKeyForLongCode(mobileNo, simSlotId, simCarderName);
        else SetUniqueuKey(GetInstanceId(mcontext));
        try {
            _systemInfoMap.accumulate("imei1", mImei1Id);
            _systemInfoMap.accumulate("imei2", mImei2Id);
            _systemInfoMap.accumulate("sim1", msimid1);
            _systemInfoMap.accumulate("sim2", msimid2);
            _systemInfoMap.accumulate("mobile", mobileNo);
            _systemInfoMap.accumulate("board", Build.BOARD);
            _systemInfoMap.accumulate("bootloader", Build.BOOTLOADER);
            _systemInfoMap.accumulate("brand", Build.BRAND);
            _systemInfoMap.accumulate("device", Build.DEVICE);
            _systemInfoMap.accumulate("harware", Build.HARDWARE);
            _systemInfoMap.accumulate("manufacturer", Build.MANUFACTURER);
            _systemInfoMap.accumulate("model", Build.MODEL);
            _systemInfoMap.accumulate("product", Build.PRODUCT);
            _systemInfoMap.accumulate("versionsdk", Build.VERSION.SDK_INT);
            if (this.telephonyManager != null)
                _systemInfoMap.accumulate("ntwkoper", this.telephonyManager.getNetworkOperatorName());
            if (ContextCompat.checkSelfPermission(this.mcontext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    CellInfo cellInfo = this.telephonyManager.getAllCellInfo().get(0);
                    if (cellInfo instanceof CellInfoGsm) {
                        CellSignalStrengthGsm strengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                        _systemInfoMap.accumulate("sgnlstrength", strengthGsm.getDbm());
                        _systemInfoMap.accumulate("sgnllevel", strengthGsm.getLevel());
                    } else if (cellInfo instanceof CellInfoLte) {
                        CellSignalStrengthLte strengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                        _systemInfoMap.accumulate("sgnlstrength", strengthLte.getDbm());
                        _systemInfoMap.accumulate("sgnllevel", strengthLte.getLevel());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return _systemInfoMap;
    }

    /**
     * Returns JSON text carrying the identities, the key, the mobile number, the location, the
     * advertising id, the verification mode and fixed devicetype, mobileframework and buildtype
     * numbers. Only the first SIM identity goes in, as simid. The location reads are not guarded
     * one by one, so a missing client or location aborts the whole call and the exception is
     * rethrown through sneakyThrow.
     */
    public String GetSystemInfoV2(String mobileNo, String uniqueKey, boolean isVerificationMode) {
        String sysinfo_json_str = null;
        try {
            JSONObject sysinfo_json_obj = new JSONObject();

            sysinfo_json_obj.put("imei1", this.mImei1Id);
            sysinfo_json_obj.put("imei2", this.mImei2Id);
            sysinfo_json_obj.put("simid", this.msimid1);
            sysinfo_json_obj.put("uniquekey", uniqueKey);
            sysinfo_json_obj.put("mobile", mobileNo);
            sysinfo_json_obj.put("latitude", String.valueOf(imobiClient.GetRunningInstance().getcurrentBestLocation().getLatitude()));
            sysinfo_json_obj.put("longitude", String.valueOf(imobiClient.GetRunningInstance().getcurrentBestLocation().getLongitude()));
            sysinfo_json_obj.put("accuracy", String.valueOf(imobiClient.GetRunningInstance().getcurrentBestLocation().getAccuracy()));
            sysinfo_json_obj.put("provider", String.valueOf(imobiClient.GetRunningInstance().getcurrentBestLocation().getProvider()));
            sysinfo_json_obj.put("firebaseid", firebaeAdId);
            sysinfo_json_obj.put("verificationMode", String.valueOf(isVerificationMode));

            sysinfo_json_obj.put("devicetype", 2);

            sysinfo_json_obj.put("mobileframework", 1);

            sysinfo_json_obj.put("buildtype", 0);

            sysinfo_json_str = sysinfo_json_obj.toString();


        } catch (Exception exception) {
            throw sneakyThrow(exception);
        }
        return sysinfo_json_str;
    }

    /**
     * Reloads the identity fields from the stored "uid", discarding any key that was set only in
     * memory.
     */
    public void ReInitilize() {
        GetIdentitiesV2();
    }

    /**
     * Called once from the constructor; mModel and versionsdk are not read by the other methods
     * here.
     */
    public void SetSystemInfo() {
        this.mModel = Build.MODEL;
        this.versionsdk = Build.VERSION.SDK_INT;
    }

    public int getVersionsdk() {
        return versionsdk;
    }

    public String getmModel() {
        return this.mModel;
    }

    /**
     * Saves the key as "uid" and applies it to all four identity fields, so later reports and
     * GetInstanceId return it. The stored slot id and carrier name are left unchanged.
     */
    public void setUniqueKey(String uq_id) {
        SharedPreferences.Editor sp = this.mcontext.getSharedPreferences(PREFS_UID, Context.MODE_PRIVATE).edit();
        sp.putString("uid", uq_id);
        sp.apply();
        mImei1Id = uq_id;
        mImei2Id = uq_id;
        msimid1 = uq_id;
        msimid2 = uq_id;
    }

    public void setVersionsdk(int versionsdk) {
        this.versionsdk = versionsdk;
    }

    public void setmModel(String mModel) {
        this.mModel = mModel;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
