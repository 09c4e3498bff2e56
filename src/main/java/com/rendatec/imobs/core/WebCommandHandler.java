/*
 * Connects a hidden WebView that runs configured JavaScript to the native screen that hosts it.
 * The constructor loads the raw handler page into an off-screen WebView, with the current screen
 * script spliced in at a placeholder, and exposes this object to the page as "imobi". Calls run
 * both ways. The Execute-style builders assemble a "javascript:" URL that declares context
 * variables (_screenid, _formid, _fieldid, _fieldvalue and others) from the current AppBase, then
 * post it to the main thread for loadUrl. The page in turn calls the @JavascriptInterface methods
 * to read and set form controls, query lookups, drive the GeoTracker, draw on maps, navigate,
 * store files and start video calls. The static mScript is a prefix that most builders prepend and
 * then reset to "", so each value is used once. An inner BroadcastReceiver forwards tracking and
 * location broadcasts to page callbacks; SetGeoTracker and SetScreenbase register it again, and
 * Destroy releases both the WebView and the receiver.
 */
package com.rendatec.imobs.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.common.collect.EvictingQueue;
import com.google.gson.JsonObject;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.commandhandlers.BaseCommandHandler;
import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.LookupAdapter;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.lookup.IMobi_DataLookup;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.GlideApp;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.database.DBFeedback;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.database.DBLookup;
import com.rendatec.imobs.core.database.DBScreen;
import com.rendatec.imobs.core.database.DBSubListLookup;
import com.rendatec.imobs.core.database.DBUtility;
import com.rendatec.imobs.core.location.GeoTracker;
import com.rendatec.imobs.core.service.LocationUpdaterService;
import com.rendatec.imobs.core.ui.BottomSheetDialog;
import com.rendatec.imobs.core.ui.CameraFinalActivity;
import com.rendatec.imobs.core.ui.CameraXActivity;
import com.rendatec.imobs.core.ui.ImobiCameraV2;
import com.rendatec.imobs.core.ui.ctrl.IM_GMap;
import com.rendatec.imobs.core.ui.ctrl.IMobi_CtrlBase;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_OptionGroup;
import com.rendatec.imobs.core.ui.ctrl.IMobi_RatingCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.ui.ctrl.ImBadge;
import com.rendatec.imobs.core.ui.util.MenuAttributeBuilder;
import com.rendatec.imobs.faceunlock.ui.main.FaceRegisterActivity;
import com.rendatec.imobs.videoCall.Utils.VideoCallResult;
import com.rendatec.imobs.videoCall.services.VideoCallService;
import com.rendatec.imobs.videoCall.ui.CallActivity;
import com.sample.jitsi.model.UserList;
import com.sample.jitsi.utils.CommonUtils;
import com.sample.jitsi.utils.Constants;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebCommandHandler {

    // Filter for the five actions the inner receiver handles. It is built once per instance by
    // createIntentFilter and passed to registerReceiver each time the receiver is registered
    // again.
    public final IntentFilter INTENT_FILTER = createIntentFilter();
    // Script text prepended to the next assembled page script. It is static, so all instances
    // share it, and most builders reset it to "" afterwards, making it a one-shot prefix set
    // through setScript.
    private static String mScript = "";
    private static WebCommandHandler mWebCommandHandler;
    // Receives the success flag and message that the page reports through ExecuteOnBeforeReturn.
    // While it is null, those reports are dropped.
    public OnBeforeExecutehandler BeforeExecutehandler;

    // Each ShowWaitDialog call creates a new dialog here, and HideWaitDialog dismisses whichever
    // dialog this field holds at that moment.
    private Dialog progressDialog;
    // The screen every script builder reads its context variables from. SetScreenbase replaces it
    // when another screen becomes started.
    private AppBase mAppbase;
    // Off-screen engine that runs the handler page. It is replaced when its renderer is killed and
    // set to null by Destroy, after which posted scripts can no longer run.
    private WebView mWebView;
    // Optional view supplied through setmReportWebView; GetReport writes into it only once it has
    // been set.
    private WebView mReportWebView;

    // Controls keyed by control id, supplied by setmCtrlBasehashList. The map, badge, text, image,
    // attribute and visibility methods look controls up here, so it has to be set before the page
    // calls them.
    private HashMap<String, IMobi_CtrlBase> mCtrlBasehashList;
    private GeoTracker mGeoTracker;
    // Holds only the ten most recently recorded scripts; adding an eleventh evicts the oldest. Log
    // writes this history next to a page-side message so the script behind an error can be traced.
    private Queue<String> lastExecutedScriptQueue = EvictingQueue.create(10);
    // One receiver per handler. It is unregistered and registered again whenever the screen or
    // tracker changes, so it is never registered twice.
    private IMBroadcastReceiver broadcastReceiver = new IMBroadcastReceiver();

    // Sets up the engine, wires its callbacks, loads the handler page and links the GeoTracker;
    // the page's first script calls are only answered once this has run.
    public WebCommandHandler(AppBase appbase) {
        mAppbase = appbase;

        // On first run the DEBUG preference is still empty, so it is written as "false" and
        // imobiClient.isdebug is cleared. A value that is already stored is left as it is.
        if (ReadPrefs("DEBUG").equals("")) {
            SetDebug(false);
        }

        // Created on the application context, so the engine holds no reference to the screen
        // Activity. InitWebView, which runs after a renderer loss, builds on the AppBase instead.
        mWebView = new WebView(appbase.getApplicationContext());

        // Remote inspection of the page is switched on only for debuggable builds on KitKat or
        // newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (appbase.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Page script reaches this object as window.imobi; only methods marked
        // @JavascriptInterface are visible to it.
        mWebView.addJavascriptInterface(this, "imobi");
        // Configure related browser settings
        mWebView.clearAnimation();
        // Disk cache, form data, history and find-in-page matches are cleared, so the handler page
        // starts without anything left over from an earlier engine.
        mWebView.clearCache(true);
        mWebView.clearFocus();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        // JavaScript has to be on, because every exchange with the page is a javascript: URL
        // passed to loadUrl. DOM storage is turned on along with it.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page console messages are copied to logcat under the tag "imobi", with the source and
        // line that produced them.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // to get console logs
                Log.d("imobi", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // From here on, runOrQueueScript loads scripts at once instead of holding them.
                pageLoaded = true;

                // Each held script is posted to the main looper in the order it was queued. The
                // list is then replaced by a new one, so scripts are not replayed on a later page
                // finish.
                Handler handler = new Handler(Looper.getMainLooper());

                for (String script : pendingScripts) {
                    handler.post(() -> mWebView.loadUrl(script));
                }
                pendingScripts = new ArrayList<>();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Only a renderer killed by the system (API 26 or higher, didCrash false) is
                // handled. A crash, or an older platform, returns false, and the platform then
                // ends the app process.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash()) {
                    // The renderer was killed by the system rather than crashing:
                    // rebuild the WebView from scratch.

                    if (mWebView != null) {
                        // The dead view is destroyed and dropped before the replacement is built,
                        // so that nothing posts scripts to it.
                        mWebView.destroy();
                        mWebView = null;
                    }
                    // Builds a fresh view into mWebView with the same settings, console logging
                    // and "imobi" interface as the constructor.
                    InitWebView(mAppbase);

                    // Reloads the handler page with the current screen script put in place of the
                    // //[screen_script] marker, exactly as the constructor does.
                    String _scripts = getwebhandlerSrc();
                    if (mAppbase.getMresponse() != null && mAppbase.getMresponse().getScript() != null) {
                        _scripts = _scripts.replace("//[screen_script]", mAppbase.getMresponse().getScript());
                        Log.d("TEST_S", "PIP status " + Utility.isPIPEnabled);
                        // Unless Utility.isPIPEnabled is set, the screen script is cleared once it
                        // has been spliced in, so a later reload does not insert it again.
                        if (!Utility.isPIPEnabled)
                            mAppbase.getMresponse().setScript("");
                    }
                    // A null encoding makes loadData treat the page text as given.
                    mWebView.loadData(_scripts, "text/html", null);
                    // Starts the location service again if it is not running, and registers the
                    // receiver again.
                    SetGeoTracker();
                    // Returning true tells the platform the loss was handled, so the app keeps
                    // running with the new view.
                    return true;
                }

                return false;
            }
        });

        // Splicing is plain text replacement. For example, a resource containing
        // "<script>//[screen_script]</script>" and a screen script "init();" give
        // "<script>init();</script>". With no response or no script, the marker stays a harmless
        // JavaScript comment.
        String _scripts = getwebhandlerSrc();
        if (mAppbase.getMresponse() != null && mAppbase.getMresponse().getScript() != null) {
            _scripts = _scripts.replace("//[screen_script]", mAppbase.getMresponse().getScript());
            Log.d("TEST_S", "PIP status " + Utility.isPIPEnabled);
            // The same clearing rule as the renderer path: without Utility.isPIPEnabled the screen
            // script is used once.
            if (!Utility.isPIPEnabled) {
                mAppbase.getMresponse().setScript("");
            }
        }

        // onPageFinished, which sets pageLoaded, fires some time after this call, so early Execute
        // calls are queued in the meantime.
        mWebView.loadData(_scripts, "text/html", null);
        // Runs after the load has started. It starts LocationUpdaterService if needed and
        // registers the broadcast receiver.
        SetGeoTracker();

    }

    // Used only after a renderer loss. It sets the Chrome client but no WebViewClient, so the new
    // view has console logging but not the page-finish or renderer-loss callbacks set in the
    // constructor.
    private void InitWebView(AppBase appbase) {
        mWebView = new WebView(appbase);
        mWebView.addJavascriptInterface(this, "imobi");
        // Configure related browser settings
        mWebView.clearAnimation();
        mWebView.clearCache(true);
        mWebView.clearFocus();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // to get console logs
                Log.d("imobi", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    // Returns the handler the screen already holds; nothing is created here.
    public static WebCommandHandler getInstance(AppBase appbase) {
        return appbase.getWebCommandhandler();
    }

    public static String getScript() {
        return mScript;
    }

    // Sets the prefix that the next assembled script will start with; most builders clear it again
    // after one use.
    public static void setScript(String script) {
        mScript = script;
    }

    // Scripts arriving before the page has finished loading are queued and run in onPageFinished
    List<String> pendingScripts = new ArrayList<>();
    // Set only by the constructor's onPageFinished. Only Execute(String, String) consults it,
    // through runOrQueueScript; every other builder loads its script directly.
    boolean pageLoaded = false;

    // Runs on the main thread, posted from Execute(String, String). Before the first page finish
    // the script waits in pendingScripts; after it, the script is loaded at once.
    private void runOrQueueScript(String script) {
        if (pageLoaded == false) {
            pendingScripts.add(script);
        } else {
            mWebView.loadUrl(script);
        }
    }

    public void setmCtrlBasehashList(HashMap<String, IMobi_CtrlBase> mCtrlBasehashList) {
        this.mCtrlBasehashList = mCtrlBasehashList;
    }

    // Returns the handler page text that the constructor and the renderer-loss path splice the
    // screen script into.
    public String getwebhandlerSrc() {
        return ReadFile();
    }

    /**
     * Reads the handler page from
     * R.raw.webcommandhandler
     */
    private String ReadFile() {
        // Returns "" if the resource cannot be read, in which case the WebView loads an empty page
        // and no page functions exist.
        String result = "";
        try {
            InputStream stream = mAppbase.getResources().openRawResource(R.raw.webcommandhandler);
            // available() is taken as the whole size of the raw resource, one read fills the
            // buffer, and the bytes are decoded with the platform default charset.
            byte[] b = new byte[stream.available()];
            stream.read(b);
            stream.close();
            result = new String(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public HashMap<String, IMobi_CtrlBase> getmCtrlBasehashList() {
        return mCtrlBasehashList;
    }

    // Called from the page to start an outgoing video call. It pairs user ids with tokens and
    // reads the signed-in user, then copies the call options into an Intent for CallActivity. The
    // call is started only when the device is online, the overlay permission is granted and
    // VideoCallService is not already running. Settings.canDrawOverlays needs API 23, hence the
    // @RequiresApi.
    @JavascriptInterface
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void launchVideoCall(String roomName, String userResponseId[], String userResponsetokens[], int isScreenShot, boolean isScreenshotWithoutPermission, boolean disableAudioButtons, boolean disableVideoButtons, String extraDetails) {

        ArrayList<UserList> users = new ArrayList<>();
        // Ids and tokens are paired by index, and the loop runs over the token array, so
        // userResponseId must hold at least as many entries.
        for (int k = 0; k < userResponsetokens.length; k++) {
            UserList user = new UserList(userResponseId[k],
                    userResponsetokens[k]);
            users.add(user);
        }

        String meetingType = "video";
        String dCount;
        // Two or more tokens give "multiple", one gives "single"; no tokens also gives "single".
        dCount = users.size() > 1 ? "multiple" : "single";

        String token = CommonUtils.INSTANCE.getFcmKey(mAppbase);

        try {
            // The first row of stored user info supplies the caller name and id. With no rows,
            // both stay "".
            List<ContentValues> userinfo = DBAuthentication.GetInstance(mAppbase).GetUserInfo();
            String userName = "";
            String sourceId = "";
            if (userinfo.size() > 0) {
                userName = userinfo.get(0).getAsString("USERNAME");
                userinfo.get(0).getAsString("USERMOBILE");

                sourceId = userinfo.get(0).getAsString("USERID");
                // A missing name becomes "unknown" so the call screen always has a caller name to
                // show.
                if (userName == null) {
                    userName = "unknown";
                }
            }

            Intent intent = new Intent(mAppbase, CallActivity.class);

            intent.putExtra("meetingType", meetingType);
            intent.putExtra("member_count", dCount);
            intent.putExtra("meeting_room_id", roomName);
            intent.putExtra("user_tokens", users);
            intent.putExtra("userName", userName);
            intent.putExtra("CURRENT_USER_NAME", userName);
            intent.putExtra("source_id", sourceId);
            intent.putExtra("status_io", "outgoing");
            intent.putExtra("fcm_token", token);
            intent.putExtra("isScreenShot", isScreenShot);
            intent.putExtra("setVideoButton", disableVideoButtons);
            intent.putExtra("setAudioButton", disableAudioButtons);

            // Optional options JSON. screenShotSize and the start and end field ids are copied
            // only when present. showInfoInitiator, showInfoReceiver, urlInfoInitiator,
            // urlInfoReceiver and webviewHeight are read without checks, so all five must be
            // present; otherwise JSONException ends the method through the catch below, which
            // shows it as a toast.
            if (extraDetails != null && !extraDetails.isEmpty()) {
                JSONObject jsonObject = new JSONObject(extraDetails);
                if (jsonObject.has("screenShotSize")) {
                    intent.putExtra("isScreenShotSize", jsonObject.getInt("screenShotSize"));
                }
                if (jsonObject.has("videoCallStartField")) {
                    intent.putExtra("videoCallStartField", jsonObject.getString("videoCallStartField"));
                }
                if (jsonObject.has("videoCallEndField")) {
                    intent.putExtra("videoCallEndField", jsonObject.getString("videoCallEndField"));
                }
                intent.putExtra("showInfoInitiator", jsonObject.getBoolean("showInfoInitiator"));
                intent.putExtra("showInfoReceiver", jsonObject.getBoolean("showInfoReceiver"));
                intent.putExtra("urlInfoInitiator", jsonObject.getString("urlInfoInitiator"));
                intent.putExtra("urlInfoReceiver", jsonObject.getString("urlInfoReceiver"));
                intent.putExtra("webviewHeight", jsonObject.getInt("webviewHeight"));

                // When enableApiFcm is present, the call data carries the caller's numeric id
                // (USERID parsed as an integer), destination_id, both API endpoints and the API
                // token. The token is also stored in Constants as the auth key.
                if (jsonObject.has("enableApiFcm")) {

                    JsonObject videoCallJson = new JsonObject();
                    videoCallJson.addProperty("source_id", Integer.parseInt(sourceId));
                    videoCallJson.addProperty("destination_id", jsonObject.getInt("destination_id"));
                    videoCallJson.addProperty("submitDataApi", jsonObject.getString("submitDataApi"));
                    videoCallJson.addProperty("receiveDataApi", jsonObject.getString("receiveDataApi"));
                    videoCallJson.addProperty("dataApiToken", jsonObject.getString("dataApiToken"));
                    videoCallJson.addProperty("enableApiFcm", jsonObject.getInt("enableApiFcm"));
                    Constants.INSTANCE.setAuthKey(jsonObject.getString("dataApiToken"));

                    if (jsonObject.has("formId")) {
                        videoCallJson.addProperty("formId", jsonObject.getInt("formId"));
                    }

                    intent.putExtra("video_call_extra_data", videoCallJson.toString());
                    // the api token is kept out of the log
                    JsonObject logJson = videoCallJson.deepCopy();
                    logJson.remove("dataApiToken");
                    Log.i("@tag", "VIDEO_CALL_JSON_DATA " + logJson.toString());
                    // Marks the current flow in Constants; the else branch sets the same flag to
                    // true.
                    Constants.INSTANCE.setOldVersionDetected(false);

                } else { // use old version for sending fcm
                    JsonObject videoCallJson = new JsonObject();
                    videoCallJson.addProperty("source_id", 987654321);
                    videoCallJson.addProperty("destination_id", 987654321);
                    videoCallJson.addProperty("submitDataApi", "");
                    videoCallJson.addProperty("receiveDataApi", "");
                    videoCallJson.addProperty("dataApiToken", "");
                    videoCallJson.addProperty("enableApiFcm", 0);
                    Constants.INSTANCE.setAuthKey("");
                    Constants.INSTANCE.setOldVersionDetected(true);

                    if (jsonObject.has("formId")) {
                        videoCallJson.addProperty("formId", jsonObject.getInt("formId"));
                    }

                    intent.putExtra("video_call_extra_data", videoCallJson.toString());
                }
            }

            // Checks run in order: network first, then overlay permission, then whether a call
            // service is already running. Only when all three pass is the call started.
            if (CommonUtils.INSTANCE.isNetworkConnected(mAppbase)) {

                final int REQUEST_PERMISSION_KEY = 0;
                // When permission is missing, the settings screen opens and a toast explains why.
                // The call itself is not started on this path, so the page has to call again once
                // the permission has been granted.
                if (!Settings.canDrawOverlays(mAppbase)) {
                    Intent in = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mAppbase.getPackageName()));
                    mAppbase.startActivityForResult(in, REQUEST_PERMISSION_KEY);
                    Toast.makeText(mAppbase, "Please allow this permission to show screenshot widget", Toast.LENGTH_LONG).show();
                } else { // permission is already granted
                    // A call that is still running blocks a new one with an alert.
                    if (VideoCallService.isRunning) {
                        AlertDialog alertDialog = new AlertDialog.Builder(mAppbase).create();
                        alertDialog.setTitle("Alert");
                        alertDialog.setMessage("Please finish your previous call!");

                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        // Set before launching; videoCallBack clears it again when the call result
                        // arrives.
                        if (isScreenshotWithoutPermission) {
                            mAppbase.preventBackStatus = true;
                        }
                        startVideoCallActivity(intent);
                    }
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(mAppbase).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage("Couldn't place call.Make sure your phone has an internet connection and try again.");

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mAppbase, e.toString(), Toast.LENGTH_LONG).show();
        }
    }


    // Prepares and launches the call screen. The stored call times and the Constants call flags
    // are reset, and this object subscribes to EventBus so that videoCallBack receives the
    // VideoCallResult. Then CallActivity is launched through the activity result registry.
    // videoCallBack unsubscribes, so each launch pairs one register with one unregister.
    private void startVideoCallActivity(Intent intent) {
        // Clearing these first means a stale start or end time from an earlier call is never read
        // back.
        SavePrefs("VIDEOCALL_START", "");
        SavePrefs("VIDEOCALL_END", "");
        // Has to happen before the launch, because the result arrives as an EventBus event and not
        // through the activity result callback, which is empty.
        EventBus.getDefault().register(this);
        Constants.INSTANCE.setRingingTriggered(false);
        Constants.INSTANCE.setAcceptTriggered(false);
        Constants.INSTANCE.setBusyTriggered(false);
        Constants.INSTANCE.setRejectTriggered(false);
        Constants.INSTANCE.setMeetingVisible(false);
        Constants.INSTANCE.setThisOutgoingVideoCall(true);
        Constants.INSTANCE.setThisDeviceSuccessfullyJoinedInMeeting(false);

        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Registered under the fixed key "videocall" on the UI thread, because the
                // registry and the launch both need the main thread.
                mAppbase.getActivityResultRegistry().register("videocall", new ActivityResultContracts.StartActivityForResult(), result -> {
                    }
                ).launch(intent);
            }
        });

    }


    // Called from videoCallBack. It calls the page function CallVideoCallBack with the start and
    // end times, after declaring the usual screen context, with mScript in front. The times are
    // inserted inside single quotes.
    public void videocallBack(String startTime, String endTime) {
        final String _script = "javascript:" + WebCommandHandler.mScript +
                ";var _screenid ='" + mAppbase.getScreenid() + "';" +
                "var _formid =" + mAppbase.formId + ";" +
                "var _fieldid='" + mAppbase.fieldId + "'; " +
                "var _fieldvalue='" + mAppbase.fieldValue + "';" +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';" +
                "CallVideoCallBack('" + startTime + "','" + endTime + "');";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Errors from loadUrl are ignored here, for example when Destroy has already set
                // the view to null.
                try {
                    mWebView.loadUrl(_script);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * OnSave scripts with onComplete Command
     *
     * @param script
     * @param fieldsender
     * @param onCompleteMsg
     */
    @JavascriptInterface
    public void ExecuteOnComplete(final String script, final IMobiCtrl fieldsender, String onCompleteMsg) {
        // Declares _oncompletemessage, and _fieldid taken from the sender control without quotes,
        // ahead of the caller's script. For example, message "Saved" and field 42 give "var
        // _oncompletemessage='Saved'; var _fieldid = 42;" followed by the script. Unlike most
        // builders, it neither prepends nor clears mScript.
        try {

            final String _script = "javascript: " +
                "var _oncompletemessage='" + onCompleteMsg + "'; " +
                "var _fieldid = " + fieldsender.getFieldId() + ";" +
                script;

            // Recorded before posting, so that Log can report the script even if it fails inside
            // the page.
            lastExecutedScriptQueue.add(_script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param beforeScript script run before the defaults are set
     * @param script       scripts in config
     * @param formId       form id
     */
    @JavascriptInterface
    public void ExecuteOnBefore(final String beforeScript, String script, String formId) {
        // The order of steps matters. mScript and beforeScript run first; then _success and
        // _message defaults and the screen context are declared; then the config script runs; and
        // last comes the page function ExecuteOnBeforeReturn. The Java method of the same name is
        // the route by which a result reaches BeforeExecutehandler.
        try {
            final String _script = "javascript:" + mScript + "; " +
                "var _seqid='';" +
                beforeScript +
                "; var _success = true; var _message = true; " +
                "var _screenid ='" + mAppbase.getScreenid() + "';" +
                "var _lat = " + imobiClient.getLatitude() + ";" +
                "var _lng = " + imobiClient.getLongitude() + ";" +
                "var _formid =" + formId + ";" +
                "var _fieldid='" + mAppbase.fieldId + "';" +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "'; " +
                "var _fieldvalue='" + mAppbase.fieldValue + "';" +
                script + ";" +
                "ExecuteOnBeforeReturn();";

            lastExecutedScriptQueue.add(_script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when building failed, so the prefix is used at most once.
        mScript = "";
    }

    /**
     * @param beforeScript script run before the defaults are set
     * @param script       scripts in config
     */
    @JavascriptInterface
    public void ExecuteSearchOnBefore(final String beforeScript, String script, String displayField, String typedValue) {

        try {
            // Same layout as ExecuteOnBefore, but for a search field. _formid is 0, _fieldid is
            // the display field, _fieldvalue is the text the user typed, and _fieldText is empty.
            // For example, displayField "city" and typed "pu" give "var _fieldid='city';" and "var
            // _fieldvalue='pu';".
            final String _script = "javascript:" + mScript + "; " +
                beforeScript +
                "; var _success = true; var _message = ''; " +
                "var _screenid ='" + mAppbase.getScreenid() + "';" +
                "var _lat = " + imobiClient.getLatitude() + ";" +
                "var _lng = " + imobiClient.getLongitude() + ";" +
                "var _formid =0;" +
                "var _fieldid='" + displayField + "';" +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldText=''; " +
                "var _fieldvalue='" + typedValue + "';" +
                script + ";" +
                "ExecuteOnBeforeReturn();";

            lastExecutedScriptQueue.add(_script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in the other builders, the prefix is dropped whether or not the script was posted.
        mScript = "";
    }

    /**
     * @param script
     */
    @JavascriptInterface
    public void ExecuteSingle(String script) {
        // Runs the script with only the _success and _message defaults and no screen context.
        // mScript is not prepended, but it is still cleared at the end.
        try {
            final String _script = "javascript: " +
                "var _success = true; var _message='';" +
                script;

            lastExecutedScriptQueue.add(script);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        mScript = "";
    }

    /**
     * @param script       script should execute
     * @param executeempty appended after script
     */
    @JavascriptInterface
    public void Executeex(final String script, final String executeempty) {
        // Declares the same screen context as Execute(String, String), without _seqid, and
        // surrounds it with the caller's script and executeempty. It loads directly, without
        // waiting for the first page finish.
        try {
            final String _script = "javascript:" + mScript +
                "; var _screenid ='" + mAppbase.getScreenid() + "';" +
                "var _formid =" + mAppbase.formId + ";" +
                "var _fieldid='" + mAppbase.fieldId + "';" +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';" +
                "var _fieldvalue='" + mAppbase.fieldValue + "';" +
                script + ";" +
                executeempty + ";" + script + executeempty + ";";
            lastExecutedScriptQueue.add(_script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after every call, as in the other builders.
        mScript = "";
    }

    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(mAppbase, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the script once the page has loaded
     *
     * @param script     scripts in config
     * @param nextScript appended after script
     */
    @JavascriptInterface
    public void Execute(final String script, String nextScript) {
        try {
            // The only builder that goes through runOrQueueScript, so its scripts are held until
            // the first page finish and then replayed instead of being lost. For example, an empty
            // mScript, screen "S1", form 4, script "a()" and next "b()" give "javascript:; var
            // _seqid=''; var _screenid ='S1';var _formid =4;" followed by the other variables and
            // "a();b();".
            final String _script = "javascript:" + mScript +
                "; var _seqid=''; var _screenid ='" + mAppbase.getScreenid() + "';" +
                "var _formid =" + mAppbase.formId + ";" +
                "var _fieldid='" + mAppbase.fieldId + "';" +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';" +
                "var _fieldvalue='" + mAppbase.fieldValue + "';" +
                script + ";" +
                nextScript + ";";

            lastExecutedScriptQueue.add(_script);

            // The post puts the pageLoaded check on the main thread, where onPageFinished also
            // updates the queue, so both always see the same list.
            new Handler(Looper.getMainLooper()).post(() -> runOrQueueScript(_script));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mScript = "";
    }

    /**
     * script evaluate
     *
     * @param script
     * @param currentFieldID sender field
     */
    @JavascriptInterface
    public void Execute(final String script, final IMobiCtrl currentFieldID) {
        try {
            // Form id, field id and _instance come from the sender control instead of the screen;
            // _listid and _fieldvalue still come from the screen.
            final String _script = "javascript:" + mScript +
                "; var _screenid ='" + mAppbase.getScreenid() + "';" +
                "var _formid =" + currentFieldID.getFormid() + ";" +
                "var _fieldid='" + currentFieldID.getFieldId() + "'; " +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldvalue='" + mAppbase.fieldValue + "';" +
                "var _instance=" + currentFieldID.getInstance() + ";" +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';" +
                script.replaceAll("\"", "\\\"") + ";";

            lastExecutedScriptQueue.add(_script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });
            // Both the shared prefix and the screen's stored script are cleared, but only when
            // everything above succeeded, because these resets sit inside the try.
            mScript = "";
            mAppbase.getMresponse().setScript("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Load Menu Data
     * MenuLoad returns data to the page through ExecuteMenuLoadReturn
     *
     * @param menuItem
     * @param script
     */
    @JavascriptInterface
    public void ExecuteMenuLoad(AppBase appBase, final Menuitem menuItem, String script) {
        try {
            // Builds a menu in the page. _menu starts as a new Menu(), then the screen script from
            // appBase and the menu script run with it in scope, and finally the page's
            // ExecuteMenuLoadReturn receives the item id and _menu. Single quotes in the menu
            // script become double quotes, e.g. title='Edit' turns into title="Edit". This builder
            // does not record the script and does not clear mScript.
            final String script1 = "javascript:" + mScript +
                "; var _screenid ='" + mAppbase.getScreenid() + "';" +
                "var _formid =" + mAppbase.formId + ";" +
                "var _fieldid='" + mAppbase.fieldId + "'; " +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _lat = " + imobiClient.getLatitude() + ";" + "var _lng = " + imobiClient.getLongitude() + ";" +
                "var _fieldvalue='" + mAppbase.fieldValue + "'; " +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "'; " +
                "var _menu = new Menu(); " + appBase.response.getScript() + ";" +
                script.replaceAll("'", "\"") +
                "; ExecuteMenuLoadReturn('" + menuItem.getId() + "', _menu);";

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void Execute(String script) {
        try {
            final String script1 = "javascript:" + mScript +
                "; var _screenid ='" + mAppbase.getScreenid() + "';" +
                "var _formid =" + mAppbase.formId + ";" +
                "var _fieldid='" + mAppbase.fieldId + "'; " +
                "var _fieldvalue='" + mAppbase.fieldValue + "';" +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';" +
                script.replaceAll("\"", "\\\"") + ";";

            lastExecutedScriptQueue.add(script1);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        mScript = "";
    }

    @JavascriptInterface
    public void ExecuteMenuLoadReturn(String menuId, String[] menu) {
        // Called back by the page with the menu as a string array. The attributes are applied on
        // the UI thread to the view registered for menuId in IMobiApp; an unknown id is ignored.
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = IMobiApp.GetInstance().GetMenuItems().get(menuId);
                if (view != null) {
                    MenuAttributeBuilder.SetAttributes(mAppbase, view, menuId, menu);
                }
            }
        });
    }

    // Reads a control's current value as text for the page. Navigation fields handed to the screen
    // take precedence. Otherwise the control is found with GetIMobiCtrl and read according to its
    // datatype code. Unknown codes, missing controls and exceptions all give "".
    private String GetFieldValue(String formId, int sequenceid, String fieldId) {

        String str = "";
        try {
            // A navigation field with this id wins even when a form control with the same id
            // exists.
            if (mAppbase.getmNavigateFields() != null &&
                mAppbase.getmNavigateFields().size() > 0 &&
                mAppbase.getmNavigateFields().containsKey(fieldId)) {
                str = mAppbase.getmNavigateFields().get(fieldId).getmFieldValue();
            } else {


                IMobiCtrl imobiCtrl = GetIMobiCtrl(formId, sequenceid, fieldId);
                if (imobiCtrl != null) {
                    View[] ctrls = imobiCtrl.getCtrl();

                    if (imobiCtrl.getDatatype().equals("2") ||
                        imobiCtrl.getDatatype().equals("3") ||
                        imobiCtrl.getDatatype().equals("7") ||
                        imobiCtrl.getDatatype().equals("104")
                    ) {
                        TextView fld = (TextView) ctrls[2];
                        // Code 7 shares the text branch but is not read, so it always returns "".
                        if (!imobiCtrl.getDatatype().equals("7")) {
                            str = ((EditText) fld).getText().toString();
                        }
                    } else if (imobiCtrl.getDatatype().equals("4") ||
                        imobiCtrl.getDatatype().equals("109") ||
                        imobiCtrl.getDatatype().equals("125")) {
                        Spinner fld = ((Spinner) ctrls[2]);
                        // Spinner codes return the selected item id as decimal text, e.g. selected
                        // id 12 gives "12". With nothing selected, the platform reports
                        // INVALID_ROW_ID, giving "-9223372036854775808".
                        str = Long.toString(fld.getSelectedItemId());
                    } else if (imobiCtrl.getDatatype().equals("5") ||
                        imobiCtrl.getDatatype().equals("6")) {
                        str = ((Button) ctrls[2]).getText().toString();
                    } else if (imobiCtrl.getDatatype().equals("103")) {
                        str = ((ToggleButton) ctrls[2]).getText().toString();
                    } else if (imobiCtrl.getDatatype().equals("107") ||
                        imobiCtrl.getDatatype().equals("108")) {
                        // Codes 107 and 108 keep their text in the fourth view of the control
                        // array, not the third.
                        TextView fld = (TextView) ctrls[3];
                        str = fld.getText().toString();
                    } else if (imobiCtrl.getDatatype().equals("112") ||
                        imobiCtrl.getDatatype().equals("113") ||
                        imobiCtrl.getDatatype().equals("114")) {
                        // Option-group and rating codes report the value the control stores
                        // itself, not text read from a view.
                        str = imobiCtrl.getSelectedValue();
                    } else if (imobiCtrl.getDatatype().equals("16") ||
                        imobiCtrl.getDatatype().equals("126")) {
                        str = String.valueOf(imobiCtrl.getSelectedItem());
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;

    }

    // Resolves a field id to its control in up to three places. With a non-empty form id and a
    // positive sequence id, it looks in that sub-form row. Otherwise it looks in the open dialog
    // form, if mDialogFormid is non-empty. If nothing was found either way, it falls back to the
    // screen's main field map. For example, ("12", 2, "f1") checks row 2 of sub-form 12 first and
    // then the main map. Errors are logged and give null.
    IMobiCtrl GetIMobiCtrl(String formId, int sequenceid, String fieldId) {
        IMobiCtrl imobiCtrl = null;
        try {
            if (formId.length() > 0 && sequenceid > 0) {
                if (mAppbase.getSubFormHastable() != null) {
                    SubFormControlList subFormControlList = mAppbase.getSubFormHastable().get(formId);
                    if (subFormControlList != null) {
                        SubFormControl subFormControl = subFormControlList.GetSubFormControl(sequenceid);
                        if (subFormControl != null) {

                            imobiCtrl = subFormControl.getmFeldMap().get(fieldId);
                        }
                    }
                }
            } else {
                // Reached for calls with an empty form id or a sequence id of 0; the dialog form
                // is searched only while one is open.
                String dialogFormId = mAppbase.mDialogFormid;
                if (dialogFormId.length() > 0) {
                    if (mAppbase.dialogFormControls != null) {
                        DialogFormControl mSubFormControl = mAppbase.dialogFormControls.get(mAppbase.mDialogFormid);
                        if (mSubFormControl != null) {
                            imobiCtrl = mSubFormControl.getmFeldMap().get(fieldId);
                        }
                    }
                }
            }

            // Fallback shared by both branches, so a sub-form or dialog miss still finds a
            // main-screen field with the same id.
            if (imobiCtrl == null) {
                if (mAppbase.getFieldMap() != null) {
                    imobiCtrl = mAppbase.getFieldMap().get(fieldId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }
        return imobiCtrl;
    }

    // Both overloads hand off to the UI thread through SetFieldValue, since the bridge thread may
    // not touch views.
    @JavascriptInterface
    public void SetField(final String formId, final int sequenceid, final String fieldId, final String text) {
        Log.d("TEST_S", "SET FIELD 2");
        SetFieldValue(formId, sequenceid, fieldId, text);
    }

    // An empty form id and sequence 0 make GetIMobiCtrl skip sub-forms, so this form reaches the
    // dialog form or the main screen.
    @JavascriptInterface
    public void SetField(String fieldId, String text) {
        Log.d("TEST_S", "SET FIELD 1");
        SetFieldValue("", 0, fieldId, text);
    }

    // Calls the private SetFieldEnable directly on the bridge thread, whereas
    // SetFieldEnable(String, int) posts to the UI thread first.
    @JavascriptInterface
    public void SetSubFormFieldEnable(String formId, int sequenceid, String fieldId, int enable) {

        SetFieldEnable(formId, sequenceid, fieldId, enable);
    }

    @JavascriptInterface
    public void SetFieldEnable(String fieldId, int control) {
        // Copied into finals so the runnable can capture them.
        final String _fieldId = fieldId;
        final int _control = control;
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetFieldEnable("", 0, _fieldId, _control);

            }
        });
    }

    /**
     * Set Value with formId and SeqNo
     *
     * @param formId
     * @param sequenceId
     * @param fieldId
     * @param text
     */
    private void SetFieldValue(final String formId, final int sequenceId, final String fieldId, final String text) {
        // Only moves the write to the UI thread; all lookup and type handling happens in
        // SetFieldValueInternal.
        final String _fieldId = fieldId;
        final String _text = text;
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetFieldValueInternal(formId, sequenceId, _fieldId, _text);
            }
        });
    }

    // Returns the index of the first item whose name equals value, or 0, the first item, when none
    // match. The adapter must be set and hold Lookup items.
    private int GetSpinnerTextIndex(Spinner spinner, String value) {
        int _index = 0;

        int count = spinner.getAdapter().getCount();
        for (int k = 0; k < count; k++) {
            Lookup lookup = (Lookup) spinner.getItemAtPosition(k);
            if (lookup.getName().equals(value)) {
                _index = k;
                break;
            }
        }
        return _index;
    }

    // Same search, but by Lookup id. No match, no adapter, or any error gives 0, so an unknown
    // value selects the first entry.
    private int GetSpinnerIndex(Spinner spinner, String value) {
        int index = 0;
        try {
            if (spinner.getAdapter() != null) {
                int count = spinner.getAdapter().getCount();
                for (int k = 0; k < count; k++) {
                    Lookup lookup = (Lookup) spinner.getItemAtPosition(k);
                    if (lookup.getId().equals(value)) {
                        index = k;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return index;
    }


    // Must run on the UI thread because it changes views. It finds the control and writes the text
    // according to the datatype code; codes that are not listed are ignored. Failures are logged
    // and leave the control as it was.
    public void SetFieldValueInternal(String formId, int sequenceid, String fieldId, String text) {
        try {
            final IMobiCtrl imobiCtrl = GetIMobiCtrl(formId, sequenceid, fieldId);
            if (imobiCtrl != null) {
                View[] ctrls = imobiCtrl.getCtrl();
                if (imobiCtrl.getDatatype().equals("2") ||
                    imobiCtrl.getDatatype().equals("3") ||
                    imobiCtrl.getDatatype().equals("7") ||
                    imobiCtrl.getDatatype().equals("104")
                ) {
                    TextView textView = (TextView) ctrls[2];
                    if (!imobiCtrl.getDatatype().equals("7")) {
                        // Cursor handling: if the old cursor was past 0 and still lies inside the
                        // new text, it moves back one; otherwise it goes to the end. For example,
                        // cursor 5 with new text "hello world" (11 characters) gives 4, and cursor
                        // 0 gives 11.
                        int selection = textView.getSelectionStart();
                        // Literal backslash-n pairs sent from script become real line breaks.
                        String value = text.replaceAll("\\\\n", "\n");
                        ((EditText) textView).setText(value);
                        if (selection > 0 && value.length() > selection) {
                            selection--;
                        } else {
                            selection = value.length();
                        }
                        ((EditText) textView).setSelection(selection);
                    } else {
                        // Read-only code 7 is redrawn only when the text differs. Both escaped and
                        // real line breaks become <br> before HTML parsing, so "a\nb" shows on two
                        // lines.
                        if (!textView.getText().toString().equals(text)) {
                            textView.setText(Html.fromHtml(text.replaceAll("\\\\n", "<br>").replaceAll("\\n", "<br>"))
                                , TextView.BufferType.NORMAL);
                        }
                    }
                } else if (imobiCtrl.getDatatype().equals("16")) {
                    ((IMobi_DropDown)imobiCtrl.getIMobi_control()).SetField(text);
                }else if (imobiCtrl.getDatatype().equals("126")) {
                    // Code 126 shows a lookup item as an image and a name. The child at index 0 is
                    // the image and the child at index 1 is the name.
                    Log.d("TEST_S", "SetField : " + text);
                    final LinearLayout lookupParent = (LinearLayout) ctrls[2];
                    final TextView lookupTaxt = (TextView) lookupParent.getChildAt(1);
                    final ImageView lookupImage = (ImageView) lookupParent.getChildAt(0);
                    // The IMG_PATH attribute comes from the dropdown row's extra attributes, and
                    // GetLookupExtraAttrV2 returns "" when it is missing.
                    String image_path = GetLookupExtraAttrV2(imobiCtrl.getFieldId(), text, "IMG_PATH");
                    // A path is loaded with Glide, centre-cropped. An empty path hides the image
                    // but keeps its space in the layout, because INVISIBLE is used rather than
                    // GONE.
                    if (lookupImage != null && !image_path.isEmpty()) {
                        lookupImage.setVisibility(View.VISIBLE);

                        Glide.with(mAppbase)
                                .load(image_path)
                                .centerCrop()
                                .into(lookupImage);
                    } else {
                        lookupImage.setVisibility(View.INVISIBLE);
                    }
                    // The label is the lookup's "name" attribute for this key, resolved through
                    // GetLookupAttr's chain of caches and tables.
                    lookupTaxt.setText(GetLookupAttr(imobiCtrl.getFieldId(), text, "name"));
                }
                else if (imobiCtrl.getDatatype().equals("111")) {
                    ((IMobi_DropDown)imobiCtrl.getIMobi_control()).SetFieldText(text);
                } else if (imobiCtrl.getDatatype().equals("101")) {

                    // Code 101: the text is a key into the image queue table. Only a stored string
                    // longer than 100 characters is decoded and shown as a 40dp thumbnail, and the
                    // key becomes the view's tag. An empty key or a shorter string leaves the view
                    // unchanged.
                    ImageView imageView = (ImageView) ctrls[3];
                    if (text.length() > 0) {
                        try {
                            DBImageQ dbImageQ = DBImageQ.GetInstance(mAppbase);
                            String _str = dbImageQ.GetImageBase64(text);
                            if (_str.length() > 100) {
                                byte[] byteArray = Base64.decode(_str);
                                Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                int px = mAppbase.dpToPx(40);
                                imageView.setImageBitmap(mAppbase.scaleBitmap(bmp, px, px));
                                imageView.setTag(text);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.Log(ex);
                            imageView.setImageDrawable(null);
                            // A message containing "space is not enough" is reported as a lack of
                            // storage; any other failure gets a generic retry message. In both
                            // cases the image is cleared.
                            if (ex.getMessage().contains("space is not enough")) {
                                String msg = "Space is not available to store image";
                                mAppbase.ShowAlert("Error", msg);
                            } else {
                                mAppbase.ShowAlert("Error", "Unable to process image. Please try again");
                            }
                            return;
                        }

                    }
                } else if (imobiCtrl.getDatatype().equals("106")) {
                    // Code 106 follows the same path as 101, but also makes the image visible once
                    // it has been set.
                    ImageView imageView = (ImageView) ctrls[3];
                    if (text.length() > 0) {
                        try {
                            DBImageQ dbImageQ = DBImageQ.GetInstance(mAppbase);
                            String _str = dbImageQ.GetImageBase64(text);

                            if (_str.length() > 100) {
                                byte[] byteArray = Base64.decode(_str);
                                Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                int px = mAppbase.dpToPx(40);
                                imageView.setImageBitmap(mAppbase.scaleBitmap(bmp, px, px));
                                imageView.setTag(text);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.Log(ex);
                            imageView.setImageDrawable(null);
                            if (ex.getMessage().contains("space is not enough")) {
                                String msg = "Space is not available to store image";
                                mAppbase.ShowAlert("Error", msg);
                            } else {
                                mAppbase.ShowAlert("Error", "Unable to process image. Please try again");
                            }
                            return;
                        }
                    }
                } else if (imobiCtrl.getDatatype().equals("4") ||
                    imobiCtrl.getDatatype().equals("109") ||
                    imobiCtrl.getDatatype().equals("125")) {

                    // The raw value is stored on the control as both edit and selected value
                    // before selecting. An unknown value therefore selects index 0 while the
                    // control still holds the requested value.
                    Spinner spinner = ((Spinner) ctrls[2]);
                    int index = GetSpinnerIndex(spinner, text);
                    imobiCtrl.setEditValue(text);
                    imobiCtrl.setSelectedValue(text);
                    spinner.setSelection(index);
                } else if (imobiCtrl.getDatatype().equals("110")) {

                    // Code 110 matches by item name instead of id, and, unlike the V2 method, does
                    // not store the selected value.
                    Spinner spinner = ((Spinner) ctrls[2]);
                    int _index = GetSpinnerTextIndex(spinner, text);
                    spinner.setSelection(_index);
                } else if (imobiCtrl.getDatatype().equals("103")) {
                    ToggleButton btnboolean = ((ToggleButton) ctrls[2]);
                    // Only the exact text "1" checks the toggle; anything else, including "true",
                    // unchecks it.
                    if (text.equals("1")) {
                        btnboolean.setChecked(true);
                    } else {
                        btnboolean.setChecked(false);
                    }
                } else if (imobiCtrl.getDatatype().equals("107") ||
                    imobiCtrl.getDatatype().equals("108")) {
                    // Codes 107 and 108 write to the fourth view of the control array, the same
                    // view GetFieldValue reads.
                    TextView textView = (TextView) ctrls[3];
                    textView.setText(text);
                } else if (imobiCtrl.getDatatype().equals("5") ||
                    imobiCtrl.getDatatype().equals("6") ||
                    imobiCtrl.getDatatype().equals("8")) {

                    ((Button) ctrls[2]).setText(text);
                } else if (imobiCtrl.getDatatype().equals("112") ||
                    imobiCtrl.getDatatype().equals("113")) {
                    // Option groups and rating controls apply the value through their own
                    // SetField.
                    IMobi_OptionGroup iMobi_optionGroup = (IMobi_OptionGroup) imobiCtrl.getIMobi_control();
                    iMobi_optionGroup.SetField(text);
                } else if (imobiCtrl.getDatatype().equals("114")) {
                    IMobi_RatingCtrl iMobi_ratingCtrl = (IMobi_RatingCtrl) imobiCtrl.getIMobi_control();
                    iMobi_ratingCtrl.SetField(text);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }


    // A narrower variant with a switch that covers spinner, option-group, dropdown and
    // lookup-image codes. Every other code reaches default and is left unchanged. Like the older
    // method, it must run on the UI thread.
    public void SetFieldValueInternalV2(String formId, int sequenceid, String fieldId, String text) {
        try {
            final IMobiCtrl imobiCtrl = GetIMobiCtrl(formId, sequenceid, fieldId);
            if (imobiCtrl != null) {
                View[] ctrls = imobiCtrl.getCtrl();

                switch (imobiCtrl.getDatatype()) {
                    case "4":
                    case "109":
                    case "125": {
                        Spinner spinner = ((Spinner) ctrls[2]);
                        int _index = GetSpinnerIndex(spinner, text);
                        imobiCtrl.setEditValue(text);
                        imobiCtrl.setSelectedValue(text);
                        spinner.setSelection(_index);
                        break;
                    }
                    case "110": {
                        Spinner spinner = ((Spinner) ctrls[2]);

                        int _index = GetSpinnerTextIndex(spinner, text);
                        spinner.setSelection(_index);
                        // Unlike SetFieldValueInternal, code 110 here also stores the text as the
                        // selected value.
                        imobiCtrl.setSelectedValue(text);
                        break;
                    }
                    case "112":
                    case "113": {
                        IMobi_OptionGroup iMobi_optionGroup = (IMobi_OptionGroup) imobiCtrl.getIMobi_control();
                        // Option groups use SetValueV2 here instead of SetField.
                        iMobi_optionGroup.SetValueV2(text);
                        break;
                    }
                    case "16":
                    case "111":

                        // Codes 16 and 111 ignore the text and re-apply the control's own current
                        // selected item to the dropdown.
                        Log.d("TEST_S", "SetFieldValueInternalV2 " + imobiCtrl.getFieldId() + " " + imobiCtrl.getSelectedValue());
                        ((IMobi_DropDown) imobiCtrl.getIMobi_control()).SetField(String.valueOf(imobiCtrl.getSelectedItem()));
                        break;

                    case "126":
                        Log.d("TEST_S", "SetField : " + text);
                        final LinearLayout lookupParent = (LinearLayout) ctrls[2];
                        final TextView lookupTaxt = (TextView) lookupParent.getChildAt(1);
                        final ImageView lookupImage = (ImageView) lookupParent.getChildAt(0);
                        String image_path = GetLookupExtraAttrV2(imobiCtrl.getFieldId(), text, "IMG_PATH");
                        if (lookupImage != null && !image_path.isEmpty()) {
                            lookupImage.setVisibility(View.VISIBLE);

                            Glide.with(mAppbase)
                                    .load(image_path)
                                    .centerCrop()
                                    .into(lookupImage);
                        } else {
                            lookupImage.setVisibility(View.INVISIBLE);
                        }
                        lookupTaxt.setText(GetLookupAttr(imobiCtrl.getFieldId(), text, "name"));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            Log.d("TEST_S", "SetFieldValueInternalV2 ex " + ex.getMessage());
            ex.printStackTrace();
            Logger.error(ex);
        }
    }


    /**
     * Set Field Enable or disable
     *
     * @param formId
     * @param seqNo
     * @param fieldId
     * @param enable  0=false, 1 = true
     */
    private void SetFieldEnable(String formId, int seqNo, String fieldId, int enable) {
        // Enables or disables a control according to its datatype code. enable must be exactly 1
        // to enable; any other number disables. Code 7 and codes that are not listed are left as
        // they are, and errors are only printed.
        try {
            IMobiCtrl imobiCtrl = GetIMobiCtrl(formId, seqNo, fieldId);
            boolean _visible = false;
            if (enable == 1) {
                _visible = true;
            }
            if (imobiCtrl != null) {
                View[] ctrls = imobiCtrl.getCtrl();

                if (imobiCtrl.getDatatype().equals("2") ||
                    imobiCtrl.getDatatype().equals("3") ||
                    imobiCtrl.getDatatype().equals("7") ||
                    imobiCtrl.getDatatype().equals("104")
                ) {
                    TextView fld = (TextView) ctrls[2];
                    if (!imobiCtrl.getDatatype().equals("7")) {
                        ((EditText) fld).setEnabled(_visible);
                    }
                } else if (imobiCtrl.getDatatype().equals("4") ||
                    imobiCtrl.getDatatype().equals("109") ||
                    imobiCtrl.getDatatype().equals("125")) {
                    Spinner fld = ((Spinner) ctrls[2]);
                    fld.setEnabled(_visible);
                } else if (imobiCtrl.getDatatype().equals("5") ||
                    imobiCtrl.getDatatype().equals("6")) {
                    ((Button) ctrls[2]).setEnabled(_visible);
                } else if (imobiCtrl.getDatatype().equals("103")) {
                    ToggleButton btn = ((ToggleButton) ctrls[2]);
                    btn.setEnabled(_visible);
                } else if (imobiCtrl.getDatatype().equals("107") ||
                    imobiCtrl.getDatatype().equals("108")) {
                    TextView fld = (TextView) ctrls[3];
                    fld.setEnabled(_visible);
                } else if (imobiCtrl.getDatatype().equals("112") ||
                    imobiCtrl.getDatatype().equals("113")) {
                    IMobi_OptionGroup optionGroup = (IMobi_OptionGroup) imobiCtrl.getIMobi_control();
                    optionGroup.SetEnabled(_visible);
                } else if (imobiCtrl.getDatatype().equals("114")) {
                    IMobi_RatingCtrl iMobi_ratingCtrl = (IMobi_RatingCtrl) imobiCtrl.getIMobi_control();
                    iMobi_ratingCtrl.SetEnabled(_visible);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //region [LOOKUP]
    public String GetDbLookupAttr(String lookupName, String key, String attrName) {
        String value = "";
        Lookup lookup = CacheManager.GetInstance(null).GetDbLookup(lookupName, key);
        if (lookup != null) {
            value = lookup.GetLookupAttr(attrName);
        }
        return value;
    }

    // Parses an XML fragment and returns one attribute of its root element. For example, <item
    // id="3" code="A1"/> with "code" gives "A1". Parse errors and missing attributes give "".
    public String GetLookupAttr(String xml, String attrName) {
        String rValue = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
            NamedNodeMap nodeMap = doc.getDocumentElement().getAttributes();
            if (nodeMap.getNamedItem(attrName) != null) {
                rValue = nodeMap.getNamedItem(attrName).getNodeValue();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }
        return rValue;
    }

    // Resolves a lookup attribute in falling order. First a search-filtered cached lookup, when
    // the screen has a search value; else the full cached lookup. If that yields nothing and key
    // is non-empty, the sub-list table is tried, then the dropdown table. For "name" the row's
    // NAME or VALUE column is used directly; any other attribute is read from the XML in its
    // RESULT column.
    @JavascriptInterface
    public String GetLookupAttr(String lookupName, String key, String attrName) {
        String str = "";
        try {
            IMobi_lookup imobiLookup = null;
            CacheManager cacheManager = CacheManager.GetInstance(null);
            if (mAppbase.getmSearchValue() != null && mAppbase.getmSearchValue().length() > 0) {
                imobiLookup = cacheManager.GetFilterlookup(lookupName, mAppbase.getmSearchValue());
            }
            // A filtered result without settings counts as missing, so the full lookup is used
            // instead.
            if (imobiLookup == null || imobiLookup.getmSettings() == null) {
                imobiLookup = cacheManager.Getlookup(lookupName);
            }
            if (imobiLookup != null) {
                str = imobiLookup.GetLookupAttr(lookupName, key, attrName);
            }
            if (str.length() == 0) {
                DBSubListLookup dbSubListLookup = DBSubListLookup.GetInstance(mAppbase);
                DBLookup dbLookup = DBLookup.GetInstance(mAppbase);
                // An empty key skips both tables, so the result stays "".
                if (key.length() > 0) {
                    List<ContentValues> list = dbSubListLookup.GetLookup(lookupName, key);
                    if (list != null && list.size() > 0) {
                        if (attrName.equals("name")) {
                            str = list.get(0).getAsString("NAME");
                        } else {
                            if (list.get(0).containsKey("RESULT")) {
                                String resultXML = list.get(0).getAsString("RESULT");
                                str = GetLookupAttr(resultXML, attrName);
                            }
                        }
                    } else {
                        //DROPDOWN
                        list = dbLookup.GetDropDown(lookupName, key);
                        if (list != null && list.size() > 0) {
                            if (attrName.equals("name")) {
                                str = list.get(0).getAsString("VALUE");
                            } else {
                                if (list.get(0).containsKey("RESULT")) {
                                    String resultXML = list.get(0).getAsString("RESULT");
                                    str = GetLookupAttr(resultXML, attrName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }
        return str;
    }

    // Returns its result to the page asynchronously. The attribute is read from the
    // EXTRA_ATTRIBUTE XML of the first dropdown row for this key, and the value is passed to the
    // page's lookupextraAttrCallback. If there is no row or no such attribute, the exception is
    // only logged and the callback is never called.
    @JavascriptInterface
    public void GetLookupExtraAttr(String lookupname, String key, String attrName) {
        try {
            DBLookup dbLookup = DBLookup.GetInstance(mAppbase);
            List<ContentValues> list = dbLookup.GetDropDown(lookupname, key);
            ContentValues contentValues = list.get(0);
            String extraAttr = contentValues.getAsString("EXTRA_ATTRIBUTE");
            Document doc = GetDocument(extraAttr, lookupname);
            NamedNodeMap nodeMap = doc.getDocumentElement().getAttributes();
            nodeMap.getNamedItem(attrName).getNodeValue();
            String _script = "javascript:" + mScript + ";lookupextraAttrCallback('" + nodeMap.getNamedItem(attrName).getNodeValue() + "');";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl(_script);
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex.getMessage());
        }
        mScript = "";
    }

    // Synchronous form that returns the value directly. Any failure returns "" and also clears
    // mScript; the code 126 branches rely on that "" to hide the image.
    @JavascriptInterface
    public String GetLookupExtraAttrV2(String lookupname, String key, String attrName) {
        try {
            DBLookup dbLookup = DBLookup.GetInstance(mAppbase);
            List<ContentValues> list = dbLookup.GetDropDown(lookupname, key);
            ContentValues contentValues = list.get(0);
            String extraAttr = contentValues.getAsString("EXTRA_ATTRIBUTE");
            Document doc = GetDocument(extraAttr, lookupname);
            NamedNodeMap nodeMap = doc.getDocumentElement().getAttributes();
            return String.valueOf(nodeMap.getNamedItem(attrName).getNodeValue());
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex.getMessage());
            mScript = "";
            return "";
        }
    }



    /**
     * Get lookup Value from webservice
     *
     * @param lookupName  - web servicelookup name
     * @param returnAttr  - attribute to return
     * @param filterQuery - attribute=value
     * @return
     */
    @JavascriptInterface
    public String GetLookupValue(String lookupName, String returnAttr, String filterQuery) {
        // Bridge entry; the lookup is fetched through imobiClient.Search on the calling thread.
        return GetLookupValue(mAppbase, lookupName, returnAttr, filterQuery);
    }

    // Fetches the lookup's settings XML and scans the root's children for the first whose filter
    // attribute matches, ignoring case. filterQuery has the form "attr=value": for example,
    // "code=ab" matches an element with code="AB" and returns its returnAttr. No match, or any
    // error, gives "".
    private String GetLookupValue(AppBase appBase, String lookupName, String returnAttr, String filterQuery) {
        String str = "";
        try {
            imobiClient imClient = imobiClient.GetInstance(appBase, null);
            IMobi_lookup imobiLookup = imClient.Search(appBase, lookupName, "lookup", "", false, "", "");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(imobiLookup.getmSettings()));
            Document doc = db.parse(is);

            // Only the first two parts of the split are used, so a query without "=" throws and
            // yields "".
            String[] search = filterQuery.split("=");

            NodeList nList = doc.getDocumentElement().getChildNodes();
            for (int k = 0; k < nList.getLength(); k++) {
                Node node = nList.item(k);
                NamedNodeMap nodeMap = node.getAttributes();
                if (nodeMap.getNamedItem(search[0]) != null
                    && nodeMap.getNamedItem(search[0]).getNodeValue().toLowerCase().equals(search[1].toLowerCase())
                    && nodeMap.getNamedItem(returnAttr) != null) {
                    return nodeMap.getNamedItem(returnAttr).getNodeValue();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }
        return str;
    }

    @JavascriptInterface
    public boolean CheckGeoVisible(String lookupname, String key, double distanceinmetres) {
        boolean isVisible = false;
        try {
            String lat = "";
            String lang = "";
            IMobi_lookup imobiLookup = CacheManager.GetInstance(null).Getlookup(lookupname);
            if (imobiLookup != null && imobiLookup.getLookupSettings() != null) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(imobiLookup.getmSettings()));
                    Document doc = db.parse(is);
                    NodeList nList = doc.getDocumentElement().getChildNodes();
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node nNode = nList.item(i);
                        // Text and comment nodes between elements are skipped; only elements carry
                        // an id.
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            NamedNodeMap nodeMap = nNode.getAttributes();
                            String idValue = nodeMap.getNamedItem("id").getNodeValue();
                            if (idValue.equals(key)) {
                                if (nodeMap.getNamedItem("llat") != null) {
                                    lat = nodeMap.getNamedItem("llat").getNodeValue();
                                }
                                if (nodeMap.getNamedItem("llong") != null) {
                                    lang = nodeMap.getNamedItem("llong").getNodeValue();
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.Log(ex);
                }
            }
            // The table is consulted only when the cached XML gave no latitude.
            if (lat.length() == 0) {
                DBSubListLookup dbSubListLookup = DBSubListLookup.GetInstance(mAppbase);
                List<ContentValues> list = dbSubListLookup.GetLookup(lookupname, key);
                if (list != null && list.size() > 0) {
                    lat = list.get(0).getAsString("LATITUDE");
                    lang = list.get(0).getAsString("LONGITUDE");
                }
            }
            if (lat.length() > 0 && lang.length() > 0) {
                double _lat = Double.parseDouble(lat);
                double _lang = Double.parseDouble(lang);
                double distance1 = Utility.gps2m(_lat, _lang, imobiClient.getLatitude(), imobiClient.getLongitude());
                // The comparison is strict, so an item exactly at the limit counts as not visible.
                // For example, 499.9 m against a limit of 500 is visible, and 500 m is not.
                if (distance1 < distanceinmetres) {
                    isVisible = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isVisible;
    }

    // Bridge to DBUtility.ClearAllDbData; failures are only printed.
    @JavascriptInterface
    public void ClearDb() {
        try {
            DBUtility dbUtility = DBUtility.GetInstance(mAppbase);
            dbUtility.ClearAllDbData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // lookupName must be numeric for the second call. A non-numeric name throws to the page after
    // the dropdown properties have already been removed.
    @JavascriptInterface
    public void DeleteDropDownProps(String lookupName) {
        DBLookup dbLookup = DBLookup.GetInstance(mAppbase);
        dbLookup.RemoveDropdownProps(lookupName);
        dbLookup.RemoveDropdown(Integer.parseInt(lookupName));
    }

    //endregion

    @JavascriptInterface
    public void OnUserBack() {
        // The route methods below are thin bridges to the GeoTracker singleton set up by
        // SetGeoTracker. Each one swallows exceptions, so a page call never fails even before the
        // tracker exists.
        try {
            mGeoTracker.OnUserBack();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }

    @JavascriptInterface
    public String GetTrackLatLong() {
        try {
            // The return value is always "". The receiver below passes positions from
            // ACTION_LASTLOCATION broadcasts to the page's GetTrackLatLongCallBack.
            mGeoTracker.GetTrackLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void SetRouteProvider(String providers) {
        try {
            mGeoTracker.SetProviders(providers);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SetChainAgeNo(int startChainage) {
        try {
            mGeoTracker.setmChainageNo(startChainage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // The patrol overloads differ only in the GeoTracker entry point: passing a search id selects
    // StartPetrolV2.
    @JavascriptInterface
    public void StartPetrol(int trackRefId, int interval) {
        try {
            mGeoTracker.StartPetrol(trackRefId, interval);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StartPetrol(int trackRefId, int interval, String searchId) {
        try {
            mGeoTracker.StartPetrolV2(trackRefId, interval, searchId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StartRouteAudit(int trackRefId, int interval) {
        try {
            // The two-argument form starts with track mode 0.
            mGeoTracker.Start(trackRefId, interval, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StartRouteAudit(int trackRefId, int interval, String searchId, int fixLocation) {
        try {
            // With a search id and fixLocation, the V2 start is used, again with track mode 0.
            mGeoTracker.StartV2(trackRefId, interval, 0, searchId, fixLocation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StartRouteAudit(int trackRefId, int interval, int trackMode) {
        try {
            mGeoTracker.Start(trackRefId, interval, trackMode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StartRouteAudit(int trackRefId, int interval, int trackMode, String searchId, int fixLocation) {
        try {
            // Full form, passing the caller's track mode along with the search id and fixLocation.
            mGeoTracker.StartV2(trackRefId, interval, trackMode, searchId, fixLocation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StopRouteAudit(int refid) {
        // refid is not used; stopping clears the tracker exactly as ClearRouteAudit does.
        try {
            mGeoTracker.Clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void PauseRoute() {
        try {
            mGeoTracker.Pause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean ResumeRoute(int refid) {
        try {
            // If resuming throws, the page is still told true.
            return mGeoTracker.Resume(refid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    @JavascriptInterface
    public void LoadPetrolingData(int refid) {
        try {
            mGeoTracker.LoadPetrolingData(refid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SaveRouteAudit(int refid, int distance) {
        try {
            // The short form saves with track mode 1 and an empty search id.
            SaveManager.GetInstance(mAppbase).SaveTrack(refid, distance, 1, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SaveRouteAudit(int refid, int distance, int trackmode, String searchid) {
        try {
            SaveManager.GetInstance(mAppbase).SaveTrack(refid, distance, trackmode, searchid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SaveTrackData(int refid, int distance, int trackmode, String searchid) {
        try {
            // Makes the same call as the four-argument SaveRouteAudit.
            SaveManager.GetInstance(mAppbase).SaveTrack(refid, distance, trackmode, searchid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void PreCheckPetroling(int RefId, int DateRefId) {
        try {
            // Only DateRefId reaches the tracker. Nothing is returned here; the receiver's
            // ACTION_PETROLVALIDATE branch is where a validity result reaches the page.
            mGeoTracker.CheckPetrolValid(DateRefId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public String LoadRouteData(int refId) {
        try {
            // The one-argument form uses pick mode 1. Both forms return "" on error.
            return mGeoTracker.LoadTrackData(refId, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public String LoadRouteData(int refId, int TrackPickMode) {
        try {
            return mGeoTracker.LoadTrackData(refId, TrackPickMode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void ClearRouteAudit() {
        try {
            mGeoTracker.Clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void InitGeoTracker(String settings) {
        try {
            // The settings text is handed to GeoTracker.Init unchanged.
            mGeoTracker.Init(settings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ReSubscribeGps() {
        try {
            // Location settings are re-read first, so that the fresh GPS subscription uses them.
            // All updates are dropped before GPS is subscribed again.
            mAppbase.ReadLocationSettings();
            imobiClient client = imobiClient.GetInstance(mAppbase, null);
            if (client != null) {
                try {
                    client.UnSubcribeAllUpdates();
                    client.SubcribeGPSUpdates();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(ex);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }

    @JavascriptInterface
    public void LoadInFullScreen(final String ctrlId) {
        // Only a control that is an IMobi_Webview can go full screen; any other id is ignored.
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
                if (imobi_ctrlBase instanceof IMobi_Webview) {
                    IMobi_Webview iMobi_webview = ((IMobi_Webview) imobi_ctrlBase);
                    iMobi_webview.LoadInFullScreen();
                }
            }
        });
    }

    @JavascriptInterface
    public void HideField(String fieldId) {
        final String _fieldId = fieldId;
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobiCtrl imobiCtrl = GetIMobiCtrl("", 0, _fieldId);
                if (imobiCtrl != null) {
                    imobiCtrl.getPCtrl().setVisibility(View.GONE);
                    imobiCtrl.setVisible(false);
                    if (imobiCtrl.getDatatype().equals("109") ||
                        imobiCtrl.getDatatype().equals("125")) {
                        LinearLayout linearLayout = imobiCtrl.getPCtrl().getRootView().findViewById(Integer.parseInt(imobiCtrl.getFormid()));
                        if (linearLayout != null) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void ShowField(String fieldId) {
        final String _fieldId = fieldId;
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobiCtrl imobiCtrl = GetIMobiCtrl("", 0, _fieldId);
                if (imobiCtrl != null) {
                    imobiCtrl.getPCtrl().setVisibility(View.VISIBLE);
                    imobiCtrl.setVisible(true);
                    if (imobiCtrl.getDatatype().equals("109") ||
                        imobiCtrl.getDatatype().equals("125")) {
                        LinearLayout linearLayout = imobiCtrl.getPCtrl().getRootView().findViewById(Integer.parseInt(imobiCtrl.getFormid()));
                        if (linearLayout != null) {
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void HideSubField(final String formId, int sequenceid, final String fieldId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobiCtrl imobiCtrl = GetIMobiCtrl(formId, sequenceid, fieldId);
                if (imobiCtrl != null) {
                    imobiCtrl.getPCtrl().setVisibility(View.GONE);
                    imobiCtrl.setVisible(false);
                    if (imobiCtrl.getDatatype().equals("109") ||
                        imobiCtrl.getDatatype().equals("125")) {
                        LinearLayout linearLayout = imobiCtrl.getPCtrl().getRootView().findViewById(Integer.parseInt(imobiCtrl.getFormid()));
                        if (linearLayout != null) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void ShowSubField(final String formId, int sequenceid, final String fieldId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobiCtrl imobiCtrl = GetIMobiCtrl(formId, sequenceid, fieldId);
                if (imobiCtrl != null) {
                    imobiCtrl.getPCtrl().setVisibility(View.VISIBLE);
                    imobiCtrl.setVisible(true);
                    if (imobiCtrl.getDatatype().equals("109") ||
                        imobiCtrl.getDatatype().equals("125")) {
                        LinearLayout linearLayout = imobiCtrl.getPCtrl().getRootView().findViewById(Integer.parseInt(imobiCtrl.getFormid()));
                        if (linearLayout != null) {
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    // Only code 4 spinners are affected. The adapter is told which values to show, then detached
    // and attached again, which makes the spinner rebuild its items from the adapter. Errors are
    // printed.
    private void ShowFieldValue(final String formId, int sequenceid, final String fieldId, final String values) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IMobiCtrl imobiCtrl = GetIMobiCtrl(formId, sequenceid, fieldId);
                    if (imobiCtrl != null) {
                        View[] ctrls = imobiCtrl.getCtrl();
                        if (imobiCtrl.getDatatype().equals("4")) {
                            Spinner spinner = ((Spinner) ctrls[2]);
                            LookupAdapter lookupAdapter = (LookupAdapter) spinner.getAdapter();
                            lookupAdapter.SetVisibleValues(values);
                            spinner.setAdapter(null);
                            spinner.setAdapter(lookupAdapter);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // Passes sequence 0, so GetIMobiCtrl skips sub-forms and uses the dialog form or the main map.
    @JavascriptInterface
    public void ShowFieldValue(String formId, String fieldId, String values) {
        ShowFieldValue(formId, 0, fieldId, values);
    }

    @JavascriptInterface
    public void ShowSubFieldValue(String formId, int sequenceid, String fieldId, String values) {
        ShowFieldValue(formId, sequenceid, fieldId, values);
    }

    // Counterpart of ShowFieldValue: the adapter is given values to hide, then attached again the
    // same way.
    private void HideFieldValue(final String formId, int sequenceid, final String fieldId, final String values) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IMobiCtrl imobiCtrl = GetIMobiCtrl(formId, sequenceid, fieldId);
                    if (imobiCtrl != null) {
                        View[] ctrls = imobiCtrl.getCtrl();
                        if (imobiCtrl.getDatatype().equals("4")) {
                            Spinner spinner = ((Spinner) ctrls[2]);
                            LookupAdapter lookupAdapter = (LookupAdapter) spinner.getAdapter();
                            lookupAdapter.SetHiddenValues(values);
                            spinner.setAdapter(null);
                            spinner.setAdapter(lookupAdapter);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void HideFieldValue(String formId, String fieldId, String values) {
        HideFieldValue(formId, 0, fieldId, values);
    }

    @JavascriptInterface
    public void HideSubFieldValue(String formId, int sequenceid, String fieldId, String values) {
        HideFieldValue(formId, sequenceid, fieldId, values);
    }

    // Uses path id 1 and the default colour #05b1fb. Coordinates are parsed with Double.valueOf,
    // so bad text throws and is swallowed.
    @JavascriptInterface
    public void DrawPath(String ctrlId, String latitude, String longitude) {
        try {
            String color = "#05b1fb";
            final IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
            if (imobi_ctrlBase instanceof IM_GMap) {
                ((IM_GMap) imobi_ctrlBase).DrawPath(1, Double.valueOf(latitude), Double.valueOf(longitude), color);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void DrawPath(int pathId, String ctrlId, String latitude, String longitude, String color) {
        // The colour may come with or without "#"; for example, "ff0000" becomes "#ff0000".
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        try {
            final IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
            if (imobi_ctrlBase instanceof IM_GMap) {
                ((IM_GMap) imobi_ctrlBase).DrawPath(pathId, Double.valueOf(latitude), Double.valueOf(longitude), color);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @JavascriptInterface
    public void DrawPathJson(String ctrlId, String json) {
        try {
            String color = "#05b1fb";
            final IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
            if (imobi_ctrlBase instanceof IM_GMap) {
                ((IM_GMap) imobi_ctrlBase).DrawPath(1, json, color);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void DrawPathJson(int pathId, String ctrlId, String json, String color) {
        try {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            final IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
            if (imobi_ctrlBase instanceof IM_GMap) {
                ((IM_GMap) imobi_ctrlBase).DrawPath(pathId, json, color);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void DrawEncodedPath(final int pathCode, String ctrlId, String encodedPath, String color) {
        try {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            final IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
            if (imobi_ctrlBase instanceof IM_GMap) {
                ((IM_GMap) imobi_ctrlBase).DrawPathEncoded(pathCode, encodedPath, color);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void AddMarker(String ctrlId, String latitude, String longitude, String title) {
        try {
            final IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
            if (imobi_ctrlBase instanceof IM_GMap) {
                ((IM_GMap) imobi_ctrlBase).AddMarker(Double.valueOf(latitude), Double.valueOf(longitude), title, "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void AddMarker(String ctrlId, String latitude, String longitude, String title, String description) {
        try {
            final IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
            if (imobi_ctrlBase instanceof IM_GMap) {
                ((IM_GMap) imobi_ctrlBase).AddMarker(Double.valueOf(latitude), Double.valueOf(longitude), title, description);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ClearMap(String ctrlId) {
        try {
            final IMobi_CtrlBase imobi_ctrlBase = mCtrlBasehashList.get(ctrlId);
            if (imobi_ctrlBase instanceof IM_GMap) {
                ((IM_GMap) imobi_ctrlBase).Clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Opens a map app through a geo: URI. For example, latitude 12.9, longitude 77.6 and title
    // Depot give geo:0,0?q=12.9,77.6(Depot).
    @JavascriptInterface
    public void ShowDirection(String title, String latitide, String longitude) {
        final  String _latitide = latitide;
        final String _longitude = longitude;
        final  String _title = title;
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String locationName = String.format("geo:0,0?q=%s,%s(%s)", _latitide, _longitude, _title);
                Uri location = Uri.parse(locationName);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                // NEW_TASK lets the map app start in its own task.
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAppbase.startActivity(mapIntent);
            }
        });

    }

    // Posts the map query type, field, value and current position as JSON through
    // JSONParser.JsonGmap, and returns the response text to the page. Returns "" on error.
    @JavascriptInterface
    public String GetGmapData(int mapQType, String fieldId, String fieldValue) {
        String str = "";
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("mapid", mapQType);
            jsonParam.put("fieldid", fieldId);
            jsonParam.put("fieldValue", fieldValue);
            jsonParam.put("lat", imobiClient.getLatitude());
            jsonParam.put("lng", imobiClient.getLongitude());
            str = JSONParser.GetInstance(mAppbase).JsonGmap(jsonParam);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }
        return str;
    }

    // Returns the report result as JSON text, or "" on error.
    @JavascriptInterface
    public String RunReport(int queryid, String[] sqlParams, String fromdate, String todate) {
        String str = "";
        try {
            str = JSONParser.GetInstance(mAppbase).JsonReport(queryid, sqlParams, fromdate, todate).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    @JavascriptInterface
    public void GetReport(final String reportid, final String extraParams) {
        // The report is fetched inside runOnUiThread, so the request runs on the main thread. It
        // is loaded only when a report view has been set and the content is non-empty.
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imobiClient imobiclient = imobiClient.GetInstance(mAppbase, null);
                String content = imobiclient.GetReport(mAppbase, reportid, extraParams);
                if (mReportWebView != null && content.length() > 0) {
                    mReportWebView.loadData(content, "text/html", null);
                }
            }
        });
    }

    // Returns the captured image only when the current screen is one of the three camera
    // activities; any other screen gives "".
    @JavascriptInterface
    public String GetImage() {
        String result = "";
        if (mAppbase instanceof CameraFinalActivity || mAppbase instanceof ImobiCameraV2 || mAppbase instanceof CameraXActivity) {
            result = mAppbase.GetCapturedImage();
        }
        return result;
    }

    // Returns the version code with ".A" appended; for example, 57 becomes "57.A". API 28 and
    // above use the long code. Returns "0" if package info cannot be read.
    @JavascriptInterface
    public String GetVersionCode() {
        String versionName;
        try {
            PackageInfo pinfo = mAppbase.getPackageManager().getPackageInfo(mAppbase.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionName = String.valueOf(pinfo.getLongVersionCode()) + ".A";
            } else {
                versionName = pinfo.versionCode + ".A";
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            versionName = "0";
        }
        return versionName;
    }

    // Returns "width,height" in pixels of the default display, e.g. "1080,2340", or "" on error.
    @JavascriptInterface
    public String GetScreenDim() {
        String str = "";
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mAppbase.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            str = String.valueOf(displayMetrics.widthPixels) + "," + String.valueOf(displayMetrics.heightPixels);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    @JavascriptInterface
    public String GetSdkVersion() {
        String version;
        version = String.valueOf(Build.VERSION.SDK_INT);
        return version;
    }

    // Opens the screen as a popup; the trailing true is the only difference from the other
    // NavigateV2 call.
    @JavascriptInterface
    public void LoadPopupScreen(String screenid, String keyvalue, String param) {

        mAppbase.NavigateV2(screenid, keyvalue, param, true);
    }

    @JavascriptInterface
    public void Navigate(String screen) {
        // Navigates with no keys or values and both flags false.
        mAppbase.Navigate(screen, null, null, false, false);
    }

    @JavascriptInterface
    public void NavigateV2(String screen, String[] keys, String[] values) {
        // keys and values are passed to Navigate as parallel arrays.
        mAppbase.Navigate(screen, keys, values, false, false);
    }

    @JavascriptInterface
    public void LoadEdit(String screenId, String keyValue) {

        // Screen id and key are joined as "screen:key"; for example, LoadEdit("15", "301")
        // navigates to "15:301".
        mAppbase.Navigate(screenId + ":" + keyValue, null, null, false, false);
    }

    @JavascriptInterface
    public void LoadEditScreens(String[] screenId, String[] keyValue) {
        // Rewrites the caller's array in place, pairing entries by index. keyValue must be at
        // least as long as screenId; for example, ["15","16"] with ["1","2"] become
        // ["15:1","16:2"].
        for (int k = 0; k < screenId.length; k++) {
            screenId[k] += ":" + keyValue[k];
        }
        mAppbase.Navigate(screenId);
    }

    @JavascriptInterface
    public void LoadScreen(String screenId, String routeId, String machineId, String machineName, String assetId) {

        mAppbase.NavigateV2(screenId, routeId, machineId, false, machineName, assetId);

    }

    @JavascriptInterface
    public void CloseActivites(String activities) {
        // Names are comma-separated; a single name with no comma gives a one-element list.
        String[] names = activities.split(",");
        if (names.length > 0) {
            ArrayList<String> list = new ArrayList<>(Arrays.asList(names));
            mAppbase.CloseActivites(list);
        }
    }

    @JavascriptInterface
    public String ListFiles(String type) throws JSONException {
        File dir;
        // "1" lists the internal files directory; any other value lists the cache directory. The
        // result is the JSON text from FileUtil.ListDir.
        if (type.equals("1")) {
            dir = mAppbase.getFilesDir();
        } else {
            dir = mAppbase.getCacheDir();
        }
        return FileUtil.ListDir(mAppbase, dir.getAbsolutePath()).toString();
    }

    @JavascriptInterface
    public void SaveTempFile(String filename, String data) {
        try {
            // Delegates to FileManager.SaveTempFile; errors are only printed, so the page gets no
            // failure signal.
            FileManager.SaveTempFile(mAppbase, filename, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @JavascriptInterface
    public String ReadTempFile(String filename) {
        String data = "";
        try {
            // Returns "" when the file cannot be read.
            data = FileManager.GetInstance().ReadTempFile(mAppbase, filename).getData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    @JavascriptInterface
    public void SaveFile(String filename, String data) {
        try {
            // Writes through FileManager as a FileType.Custom file; errors are only printed.
            FileManager.GetInstance().SaveFileToSD(mAppbase, FileType.Custom, filename, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String ReadFile(String filename) {
        // Shares its name with the private ReadFile() above, which reads the handler page. This
        // overload reads a custom file through FileManager.
        return FileManager.ReadFile(mAppbase, FileType.Custom, filename);
    }

    @JavascriptInterface
    public void DeleteFile(String filename) {
        FileManager.DeleteFile(mAppbase, FileType.Custom, filename);
    }

    @JavascriptInterface
    public void DeleteFileDir(String dirPath, String filename, String filtertype, boolean deleteDir) {
        // The arguments are reordered for FileManager, which takes the file name before the
        // directory path.
        FileManager.DeleteFileDir(mAppbase, filename, dirPath, filtertype, deleteDir);
    }

    //region [SEND SMS]

    @JavascriptInterface
    public void SendSMS(String mobile, String message) {
        // Opens a messaging app with the number and body filled in; the message is not sent from
        // here.
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", message);
            sendIntent.setData(Uri.parse("sms:" + mobile));
            mAppbase.startActivity(sendIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }
    }

    //endregion

    @JavascriptInterface
    public void SetCompleteMessage(String message) {
        // Only screens that implement IOnCompleteHandler receive the message; all others ignore
        // it.
        if (mAppbase instanceof IOnCompleteHandler) {
            IOnCompleteHandler onCompleteHandler = (IOnCompleteHandler) mAppbase;
            onCompleteHandler.SetOnCompleteMessage(message);
        }
    }

    @JavascriptInterface
    public String GetLatLong() {
        // Returns imobiClient's last position, e.g. "12.97,77.59".
        String str = Double.toString(imobiClient.getLatitude()) + "," + Double.toString(imobiClient.getLongitude());
        return str;
    }

    @JavascriptInterface
    public void SetDebug(boolean enable) {
        // Stored as "true" or "false" and applied to the client flag straight away. The
        // constructor calls this with false when nothing is stored.
        SavePrefs("DEBUG", String.valueOf(enable));
        imobiClient.isdebug = enable;
    }

    @JavascriptInterface
    public String ReadPrefs(String key) {
        return mAppbase.ReadPreferences(key);
    }

    // Both preference methods go through AppBase, so the page and native code share the same
    // values, such as DEBUG and the video-call times.
    @JavascriptInterface
    public void SavePrefs(String key, String value) {
        mAppbase.SavePreferences(key, value);
    }

    @JavascriptInterface
    public void SetBadge(final String fieldId, final String text) {
        // Applies the text only to controls that are ImBadge; any other control is ignored.
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IMobi_CtrlBase ctrlBase = mCtrlBasehashList.get(fieldId);
                    if (ctrlBase instanceof ImBadge) {
                        ImBadge badge = (ImBadge) ctrlBase;
                        badge.SetBadgeText(text);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void SetLayoutParm(String fieldId, String height, String width) {
        // Replaces the view's layout params with a new object of the same LayoutParams class,
        // built from the two parsed integers. Margins and rules in the old params are not carried
        // over. Views whose params are of any other class are left unchanged.
        try {
            final String _fieldId = fieldId;
            final String _height = height;
            final String _width = width;

            mAppbase.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMobi_CtrlBase imobiCtrl = mCtrlBasehashList.get(_fieldId);
                    if (imobiCtrl instanceof View) {
                        View view = (View) imobiCtrl;
                        ViewGroup.LayoutParams lp = null;
                        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            lp = new RelativeLayout.LayoutParams(Integer.parseInt(_height), Integer.parseInt(_width));
                        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            lp = new LinearLayout.LayoutParams(Integer.parseInt(_height), Integer.parseInt(_width));
                        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            lp = new FrameLayout.LayoutParams(Integer.parseInt(_height), Integer.parseInt(_width));
                        } else if (view.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                            lp = new ConstraintLayout.LayoutParams(Integer.parseInt(_height), Integer.parseInt(_width));
                        } else if (view.getLayoutParams() instanceof AbsListView.LayoutParams) {
                            lp = new AbsListView.LayoutParams(Integer.parseInt(_height), Integer.parseInt(_width));
                        }
                        if (lp != null) {
                            view.setLayoutParams(lp);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void UpdateVersion(String path) {
        // Stores the path on imobiClient before the Updater activity starts.
        imobiClient.setPath(path);
        Intent intent = new Intent(mAppbase, Updater.class);
        mAppbase.startActivity(intent);
    }

    @JavascriptInterface
    public void SetText(final String ctrlId, final String imageName) {
        // Sets the text by two routes. First on the registered control, if it is a TextView; then
        // on any view in the screen whose numeric id equals ctrlId. The second route parses ctrlId
        // as an integer view id.
        try {
            IMobi_CtrlBase iMobi_baseCtrl = mCtrlBasehashList.get(ctrlId);
            if (iMobi_baseCtrl instanceof TextView) {
                final IMobi_CtrlBase _baseCtrl = iMobi_baseCtrl;
                mAppbase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) _baseCtrl).setText(imageName);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
        try {
            final String sText = imageName;
            final String sControl = ctrlId;
            mAppbase.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = mAppbase.findViewById(Integer.parseInt(sControl));
                    if (view != null) {
                        ((TextView) view).setText(sText);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }

    /**
     * @param ctrlId based on ctrl instance
     * @param url    location of image which need to be displayed
     */
    @JavascriptInterface
    public void SetImage(String ctrlId, String url) {
        // Only controls that are ImageViews are handled. The image is loaded with Glide using the
        // application context and without animation.
        try {
            IMobi_CtrlBase iMobiBaseCtrl = mCtrlBasehashList.get(ctrlId);
            if (iMobiBaseCtrl instanceof ImageView) {
                ImageView imageView = (ImageView) iMobiBaseCtrl;

                GlideApp
                        .with(mAppbase.getApplicationContext())
                        .load(url)
                        .dontAnimate()
                        .into(imageView);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }

    }

    @JavascriptInterface
    public void SetAttribute(final String ctrlId, final String attribute, final String value) {
        // Delegates to a new WebAttributeHelper on the UI thread, passing the control map.
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new WebAttributeHelper().SetAttribute(mCtrlBasehashList, ctrlId, attribute, value);
            }
        });
    }

    @JavascriptInterface
    public void SetError(String fieldId, String message) {
        // Searches only the main field map; sub-form and dialog fields are not found here.
        IMobiCtrl imobiCtrl = mAppbase.getFieldMap().get(fieldId);
        if (imobiCtrl != null) {
            imobiCtrl.setErrorMsg(message);
        }
    }

    //region [CONTROL]

    /**
     * @param ctrlId
     * set visible
     */
    @JavascriptInterface
    public void ShowView(String ctrlId) {
        // Calls the control's own Show on the UI thread; unknown ids are ignored.
        final String _ctrlId = ctrlId;
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCtrlBasehashList.containsKey(_ctrlId)) {
                    mCtrlBasehashList.get(_ctrlId).Show();
                }
            }
        });
    }

    /**
     * @param ctrlId
     * @return viewstatus visible/inviewstatus
     */
    @JavascriptInterface
    public boolean IsViewVisible(String ctrlId) {
        // Only VISIBLE counts as visible. INVISIBLE and GONE both report false, as do unknown ids
        // and controls that are not Views.
        boolean visible = false;

        try {
            IMobi_CtrlBase iMobiBaseCtrl = mCtrlBasehashList.get(ctrlId);

            if (iMobiBaseCtrl instanceof View) {
                if (((View) iMobiBaseCtrl).getVisibility() == View.VISIBLE) {
                    visible = true;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
        return visible;
    }

    /**
     * @param ctrlId
     * set inviewstatus
     */
    @JavascriptInterface
    public void HideView(String ctrlId) {
        // Calls the control's own Hide on the UI thread; unknown ids are ignored.
        final String _ctrlId = ctrlId;
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCtrlBasehashList.containsKey(_ctrlId)) {
                    mCtrlBasehashList.get(_ctrlId).Hide();
                }
            }
        });
    }

    @JavascriptInterface
    public void HideControl(final int viewId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = mAppbase.findViewById(viewId);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void ShowControl(final int viewId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = mAppbase.findViewById(viewId);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    //endregion

    /**
     * Calls the url and passes the response to WebGetCallback
     *
     * @param url
     */
    @JavascriptInterface
    public void WebGet(final String url, final String content, final String type, final String param, final String key) {
        // Sends a GET or POST through JSONParser with the headers for key, shows a wait dialog
        // while it runs, and passes the response and the elapsed whole seconds to WebGetCallback.
        // The type is matched ignoring case. Any other type sends nothing and reports "".
        final String postData = content;
        final String urlParam = param;
        final String reqType = type;
        final String jsonKey = key;
        final String weburl = url;


        // A one-element array, so the runnable can write the response into an effectively final
        // variable.
        final String[] responseData = {""};
        // Posted to the calling thread's looper, so the request runs on that thread after this
        // method returns, not on the main thread.
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAppbase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowWaitDialog();
                    }
                });
                ArrayMap<String, String> requestHeaders = GetJsonHeaders(jsonKey);
                JSONParser jsonParser = JSONParser.GetInstance(mAppbase);
                Date date = Calendar.getInstance().getTime();
                if (reqType.toUpperCase().equals("GET")) {
                    responseData[0] = jsonParser.get(weburl, urlParam, requestHeaders);

                } else if (reqType.toUpperCase().equals("POST")) {
                    responseData[0] = jsonParser.post(weburl, postData, urlParam, requestHeaders);
                }
                Date sdate = Calendar.getInstance().getTime();

                // Elapsed time truncated to whole seconds; for example, 2,750 ms gives "2".
                long milliSeconds = sdate.getTime() - date.getTime();
                String timesa = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(milliSeconds));


                //execute javascript
                String content = responseData[0];
                String seconds = timesa;
                WebGetCallback(content, seconds);


                mAppbase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HideWaitDialog();
                    }
                });
            }
        });
    }

    /**
     * @param response api response
     * @param duration
     */
    public void WebGetCallback(String response, String duration) {
        // Both values become JavaScript string literals through toJsStringLiteral, so quotes, line
        // breaks and "%" in the response cannot break the javascript: URL. For example, a response
        // "ok" with duration "2" gives javascript:WebGetCallback("ok","2");.
        try {
            final String _script = "javascript:WebGetCallback(" + toJsStringLiteral(response) + "," + toJsStringLiteral(duration) + ");";


            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
        mScript = "";
    }

    /**
     * Logs a message from the page together with the recently executed scripts
     */
    @JavascriptInterface
    public void Log(String message) {
        Logger.Log("Javascript: " + message);
        // copyOf with String[].class turns the queue's Object[] into the String[] that
        // TextUtils.join expects.
        String lastScripts = TextUtils.join("/*#*/", Arrays.copyOf(
                lastExecutedScriptQueue.toArray(),
                lastExecutedScriptQueue.size(), String[].class
        ));
        Logger.Log("Last 10 executed scripts: " + lastScripts);

        try {
            // Each call starts its own HandlerThread, and the device-info push runs there.
            HandlerThread scriptPusherThread = new HandlerThread("Script Log Pusher");
            scriptPusherThread.start();
            new Handler(scriptPusherThread.getLooper()).post(() -> {
                new BaseCommandHandler().PushCurrentDeviceInfo(
                        "JavaScript Log", true);
            });

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    @JavascriptInterface
    public void ExecuteMenuOnBefore(final String beforeScript, String script, String screenId) {
        try {
            String str = "javascript:" + mScript + "; " + beforeScript + "; " + "var _success = true; var _message = true; ";
            if (screenId.length() > 0) {
                str += "var _screenid ='" + screenId + "';";
            }

            str += "var _success = true; var _message='';" +
                "var _lat = " + imobiClient.getLatitude() + ";" +
                "var _lng = " + imobiClient.getLongitude() + ";" +
                "var _formid =" + mAppbase.formId + ";" +
                "var _fieldid='" + mAppbase.fieldId + "';" +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "'; " +
                "var _fieldvalue='" + mAppbase.fieldValue + "';" +
                script + ";" +
                "ExecuteOnBeforeReturn();";

            final String _script = str;
            lastExecutedScriptQueue.add(_script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The prefix is cleared whether or not posting succeeded.
        mScript = "";
    }

    @JavascriptInterface
    public void ExecuteOnBeforeReturn(boolean success, String message) {
        if (BeforeExecutehandler != null) {
            final boolean _success = success;
            final String _message = message;
            mAppbase.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BeforeExecutehandler.OnBeforeReturn(_success, _message);
                }
            });

        }
    }


    /**
     * Clear Gcm Message
     *
     * @param ids
     */
    @JavascriptInterface
    public void DeleteMessages(String ids) {
        // Forwards the id list to GCMCommandHandler, obtained with the application context.
        GCMCommandHandler gcmCommandHandler = GCMCommandHandler.GetInstance(mAppbase.getApplicationContext());
        gcmCommandHandler.DeleteMessages(ids);
    }

    /**
     * All messages should mark as read
     *
     * @param ids
     */
    @JavascriptInterface
    public void ReadAllMessages(String ids) {
        // Forwards the ids to GCMCommandHandler so they are marked read.
        GCMCommandHandler gcmCommandHandler = GCMCommandHandler.GetInstance(mAppbase.getApplicationContext());
        gcmCommandHandler.ReadAllMessages(ids);
    }

    /**
     * Execute Gcm Message
     *
     * @param ids
     * @param categoryid
     */
    @JavascriptInterface
    public void ExecuteCommand(String ids, String[] categoryid) {
        // Runs the stored commands for these ids and categories; errors are only printed.
        try {
            GCMCommandHandler gcmCommandHandler = GCMCommandHandler.GetInstance(mAppbase.getApplicationContext());
            gcmCommandHandler.ExecuteCommand(ids, categoryid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Calls the page function CallGCMCommandCallBack, with success passed as quoted text (for
    // example, 1 becomes '1'), after declaring the screen context with mScript in front.
    public void GcmCommandCallBack(int success, String commandid, String notifRefId) {
        try {
            final String _script = "javascript:" + mScript +
                "; var _screenid ='" + mAppbase.getScreenid() +
                "';" +
                "var _formid =" + mAppbase.formId + ";" +
                "var _fieldid='" + mAppbase.fieldId + "'; " +
                "var _fieldvalue='" + mAppbase.fieldValue + "';" +
                "var _listid='" + mAppbase.fieldId + "'; " +
                "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';" +
                "CallGCMCommandCallBack('" + success + "','" + commandid + "','" + notifRefId + "');";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(_script);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mScript = "";
    }


    /**
     * @param id
     * @param data
     * @param extradata
     */
    public void GcmMessage(String id, String data, String extradata) {
        final String _script = "javascript:" + mScript + "; " +
            "var _screenid =" + mAppbase.getScreenid() +
            "';" +
            "var _formid =" + mAppbase.formId + ";" +
            "var _fieldid='" + mAppbase.fieldId + "'; " +
            "var _fieldvalue='" + mAppbase.fieldValue + "';" +
            "var _listid='" + mAppbase.fieldId + "'; " +
            "var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';" +
            "GcmMessage('" + id + "','" + data + "','" + extradata.replaceAll("\"", "\\\"") + "');";
    }

    @JavascriptInterface
    public void SetFeedback(String id, String screenId, String status, String dates) {
        try {
            DBFeedback dbFeedback = new DBFeedback(mAppbase);
            boolean insert = false;
            if (dates.length() > 0) {
                Calendar currentCalendar = Calendar.getInstance();
                String[] _dates = dates.split(" ");
                // Needs a space-separated second part, e.g. "day 7"; "day" alone throws and is
                // only logged.
                String timedata = _dates[1];
                List<ContentValues> list = dbFeedback.GetFeedbackSettings(id);
                if (list.size() > 0) {
                    ContentValues contentValues = list.get(0);
                    Calendar savedCalendar = Calendar.getInstance();
                    savedCalendar.setTimeInMillis(contentValues.getAsLong("last_submittime"));

                    switch (_dates[0].toLowerCase()) {
                        case "day": {
                            // Compares calendar fields within a year. For example, "day 7" with
                            // the last submit on day 100 updates from day-of-year 107 onwards;
                            // week and month work the same way with their own fields.
                            if (currentCalendar.get(Calendar.DAY_OF_YEAR) >= (savedCalendar.get(Calendar.DAY_OF_YEAR) + Integer.parseInt(timedata))) {
                                insert = true;
                            }
                            break;
                        }
                        case "week": {
                            if (currentCalendar.get(Calendar.WEEK_OF_YEAR) >= (savedCalendar.get(Calendar.WEEK_OF_YEAR) + Integer.parseInt(timedata))) {
                                insert = true;
                            }
                            break;
                        }
                        case "month": {
                            if (currentCalendar.get(Calendar.MONTH) >= (savedCalendar.get(Calendar.MONTH) + Integer.parseInt(timedata))) {
                                insert = true;
                            }
                            break;
                        }
                        // in_week "1,3" updates only in weeks 1 and 3 of the month, and at most
                        // once per week. savedWeek stays -1 when the saved month differs, so the
                        // first listed week of a new month always qualifies.
                        case "in_week": {
                            String[] weeks = timedata.split(",");
                            int currentWeek = currentCalendar.get(Calendar.WEEK_OF_MONTH);
                            int savedWeek = -1;
                            if (currentCalendar.get(Calendar.MONTH) == savedCalendar.get(Calendar.MONTH)) {
                                savedWeek = savedCalendar.get(Calendar.WEEK_OF_MONTH);
                            }
                            if (ArrayUtils.contains(weeks, String.valueOf(currentWeek))
                                && currentWeek > savedWeek) {
                                insert = true;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (insert) {
                        dbFeedback.UpdateFeedbackStatus(id, screenId, "1", status);
                    }
                } else {
                    // The first submission under in_week is recorded only inside a listed week;
                    // the other units record it at once.
                    if (_dates[0].toLowerCase().equals("in_week")) {
                        String[] weeks = timedata.split(",");
                        if (ArrayUtils.contains(weeks, String.valueOf(currentCalendar.get(Calendar.WEEK_OF_MONTH)))) {
                            insert = true;
                        } else {
                            insert = false;
                        }
                    } else {
                        insert = true;
                    }
                    if (insert) {
                        dbFeedback.InsertFeedback(id, screenId, "1", status);
                    }
                }

            } else {
                dbFeedback.InsertFeedback(id, screenId, "1", status);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }
    }


    public void Destroy() {
        // Releases the WebView and unregisters the receiver. Scripts posted afterwards find
        // mWebView null; the builders that catch errors inside the runnable ignore that.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        UnRegisterBroadcastReceiver();
    }

    public WebView getmReportWebView() {
        return mReportWebView;
    }

    public void setmReportWebView(WebView mReportWebView) {
        this.mReportWebView = mReportWebView;
    }

    //region [INNER CLASSES]
    public interface OnBeforeExecutehandler {
        /**
         * Called on the UI thread with the success flag and message reported by the page.
         */
        void OnBeforeReturn(boolean success, String message);
    }

    public interface IOnCompleteHandler {
        /**
         * Implemented by screens that want the on-complete message; SetCompleteMessage checks for
         * it before calling.
         */
        void SetOnCompleteMessage(String message);
    }

    // Turns tracking broadcasts into page calls, each posted to the main looper with mScript in
    // front. Numbers are inserted as they are, text inside single quotes, and the JSON payload as
    // received.
    public class IMBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("lmdi.imobi.ACTION_TRACKEDLATLONG")) {
                    double nLatitude = intent.getDoubleExtra("lat", 0.0D);
                    double nLongitude = intent.getDoubleExtra("lng", 0.0D);
                    int mode = intent.getIntExtra("tracktype", 0);
                    // Speed is truncated to an int; for example, 12.9 becomes 12.
                    int speedInt = (int) intent.getFloatExtra("speed", 0.0F);
                    final String _script = "javascript:" + mScript + ";SentGeoTracker('" + nLatitude + "','" + nLongitude + "'," + mode + ",'" + speedInt + "');";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.loadUrl(_script);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    });

                } else if (intent.getAction().equals("lmdi.imobi.ACTION_TRACKEDJSON")) {
                    String json = intent.getStringExtra("json");
                    final String _script = "javascript:" + mScript + ";SentGeoTrackerJson('" + json + "');";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.loadUrl(_script);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    });


                } else if (intent.getAction().equals("lmdi.imobi.ACTION_PETROLVALIDATE")) {
                    boolean petrolValid = intent.getBooleanExtra("valid", false);
                    boolean isTrackOnGoing = intent.getBooleanExtra("trackAvailable", false);
                    final String _script = "javascript:" + mScript + ";PreCheckPetrolingCallBack(" + petrolValid + "," + isTrackOnGoing + ");";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.loadUrl(_script);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    });


                } else if (intent.getAction().equals("lmdi.imobi.ACTION_LASTLOCATION")) {
                    // Without a location extra, the page receives 0, 0 and an empty provider.
                    double latitude = 0, longitude = 0;
                    String lastProvider = "";
                    Parcelable dataLocation = intent.getParcelableExtra("location");
                    if (dataLocation != null) {
                        Location location = (Location) dataLocation;
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            lastProvider = location.getProvider();
                        }
                    }

                    final String _script = "javascript:" + mScript + ";GetTrackLatLongCallBack(" + latitude + ", " + longitude + ",'" + lastProvider + "');";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.loadUrl(_script);
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    });

                } else if (intent.getAction().equals("lmdi.imobi.ACTION_TRACKTERMINATE")) {
                    try {
                        // still in the foreground: keep the receiver registered
                        if (mAppbase.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                                && mAppbase.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            return;
                        }
                        // Outside the resumed state the receiver unregisters itself;
                        // UnRegisterBroadcastReceiver also sends this action just before
                        // unregistering.
                        mAppbase.unregisterReceiver(broadcastReceiver);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //endregion

    //region [HELP FUNCTIONS]

    private Document GetDocument(String lookupXML, String lookupname) {
        // Parses lookup XML. If parsing fails, it falls back to an empty <list id="..."> document
        // for lookupname, so callers get a root element with only that id. Only a failure to
        // create the parser returns null.
        Document doc = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(lookupXML));
            try {
                doc = db.parse(is);
            } catch (Exception ex) {
                is.setCharacterStream(new java.io.StringReader("<list id=\"" + lookupname + "\"></list>"));
                doc = db.parse(is);
            }
        } catch (Exception ex) {
            Logger.Log(ex);
        }
        return doc;
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    // Returns an empty map if JSONParser throws, so the request is still sent, without headers.
    private ArrayMap<String, String> GetJsonHeaders(String key) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        try {
            headers = JSONParser.GetInstance(mAppbase).GetJsonHeaders(key);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return headers;
    }

    //endregion

    private void UnRegisterBroadcastReceiver() {
        // Sends ACTION_TRACKTERMINATE first, then unregisters. Unregistering a receiver that is
        // not registered throws IllegalArgumentException, which is caught, so repeated calls only
        // print a stack trace.
        try {

            Intent intent = new Intent("lmdi.imobi.ACTION_TRACKTERMINATE");
            mAppbase.sendBroadcast(intent);
            mAppbase.unregisterReceiver(broadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void registerReceiver() {

        try {
            // Unregistering first means the same receiver is never registered twice with the
            // current screen.
            UnRegisterBroadcastReceiver();
            mAppbase.registerReceiver(broadcastReceiver, INTENT_FILTER);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    // The five actions handled by IMBroadcastReceiver.onReceive; an action added here also needs a
    // branch there.
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lmdi.imobi.ACTION_TRACKEDLATLONG");
        intentFilter.addAction("lmdi.imobi.ACTION_TRACKEDJSON");
        intentFilter.addAction("lmdi.imobi.ACTION_PETROLVALIDATE");
        intentFilter.addAction("lmdi.imobi.ACTION_LASTLOCATION");
        intentFilter.addAction("lmdi.imobi.ACTION_TRACKTERMINATE");
        return intentFilter;
    }

    public void SetScreenbase(AppBase appbase) {
        // Switches to the new screen only if it is at least STARTED (RESUMED implies STARTED). The
        // receiver moves from the old screen's context to the new one; otherwise mAppbase is left
        // unchanged.
        if (appbase.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
                || appbase.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            UnRegisterBroadcastReceiver();
            mAppbase = appbase;
            registerReceiver();
        }

    }

    public void SetGeoTracker() {
        // Starts LocationUpdaterService as a foreground service when GeoTracker reports it is not
        // running, then registers the receiver again. The tracker instance is fetched on every
        // call.
        mGeoTracker = GeoTracker.GetInstance(mAppbase.getApplicationContext());
        if (!mGeoTracker.isServiceRunning(LocationUpdaterService.class)) {
            try {
                Intent intent = new Intent(mAppbase, LocationUpdaterService.class);
                ContextCompat.startForegroundService(mAppbase, intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        registerReceiver();
    }




    private void ShowWaitDialog() {
        try {
            // Each call builds a new untitled dialog that cannot be cancelled, from
            // custom_dialog_progress, with a transparent window and white "Please wait..." text,
            // and replaces the previous reference.
            progressDialog = new Dialog(mAppbase);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_dialog_progress);
            TextView tv = progressDialog.findViewById(R.id.progress_tv);
            tv.setText("Please wait...");
            tv.setTextColor(ContextCompat.getColor(mAppbase, R.color.colorWhite));
            tv.setTextSize(19);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }

    private void HideWaitDialog() {
        try {
            // Errors, including the case where no dialog has been shown yet, are caught and
            // logged.
            progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }

    }

    @JavascriptInterface
    public void SetBack(boolean status) {
        // Passes the page's wish to block or allow the back action on to the screen.
        mAppbase.SetDisableBack(status);
    }

    @JavascriptInterface
    public String GetField(String fldid) {
        // Empty form id and sequence 0: main screen, open dialog form, or navigation fields.
        return GetFieldValue("", 0, fldid);
    }

    @JavascriptInterface
    public String GetSubFormField(String formId, int sequenceid, String fldid) {
        // Reads a field inside a sub-form row, falling back to the main screen as GetIMobiCtrl
        // does.
        return GetFieldValue(formId, sequenceid, fldid);
    }


    @JavascriptInterface
    public String GetDataLookupValue(String lookupName, String lookupGroup, String filterValue, String returnField) {
        String output = "";
        try {

            // Returns "" when the data lookup is not cached or on error.
            IMobi_DataLookup imobi_dataLookup = (IMobi_DataLookup) CacheManager.GetInstance(null).GetDatalookup(lookupName);
            if (imobi_dataLookup != null) {
                output = imobi_dataLookup.GetLookupItem(lookupGroup, filterValue, returnField);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }

        return output;
    }

    @JavascriptInterface
    public void SetDataLookupValue(String lookupName, String operation, String lookupGroup, String filterValue, String returnField) {
        try {

            // Changes an item in a cached data lookup; nothing happens when the lookup is not
            // cached.
            IMobi_DataLookup imobi_dataLookup = (IMobi_DataLookup) CacheManager.GetInstance(null).GetDatalookup(lookupName);

            if (imobi_dataLookup != null) {
                imobi_dataLookup.SetLookupItem(operation, lookupGroup, filterValue, returnField);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }
    }

    @JavascriptInterface
    public String DBSelect(String query) {
        String output = "";
        try {
            DBUtility dbUtility = DBUtility.GetInstance(mAppbase);
            output = dbUtility.Select(query).toString();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return output;
    }

    @JavascriptInterface
    public void resetAppData() {
        try {
            Log.d("TEST_S", "resetAppData");
            DBScreen dbScreen = DBScreen.GetInstance(mAppbase);
            dbScreen.DeleteScreens();
            dbScreen.DeleteAllLookup();


            DBLookup dbLookup = DBLookup.GetInstance(mAppbase);
            dbLookup.RemoveAllLookupValues();
            dbLookup.RemoveLookupDetails();
            DBSubListLookup dbSubList = DBSubListLookup.GetInstance(mAppbase);
            dbSubList.DeleteAllSubLookup();

            ShowAlert(GenSettingManager.getmGenSettings().getInfoTitle(), GenSettingManager.getmGenSettings().getAppResetSuccessMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST_S", "resetApplicationData : " + e.getMessage());
            Logger.Log(e);
            ShowAlert(GenSettingManager.getmGenSettings().getInfoTitle(), GenSettingManager.getmGenSettings().getAppResetFailMessage());
        }
    }



    // EventBus delivers the call result on the main thread. Times are epoch milliseconds. When a
    // start time and a start field are given, the field is filled in dd-MM-yyyy HH:mm:ss in local
    // time, and the end field too when named. The raw times are then stored, the page callback
    // runs, and the subscription ends.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoCallBack(VideoCallResult videoCallResult) {
        Log.i("@tag", "Event bus - VideoCallResult");
        // Releases the back block set in launchVideoCall.
        mAppbase.preventBackStatus = false;
        String videocallstart = videoCallResult.getStartTime();
        String videocallend = videoCallResult.getEndTime();
        String videocallfield1 = videoCallResult.getStartField();
        String videocallfield2 = videoCallResult.getEndField();

        try {
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();

            System.out.println(dateFormat.format(cal.getTime()));
            if (!videocallstart.isEmpty()) {
                if (!videocallfield1.isEmpty()) {
                    cal.setTimeInMillis(Long.parseLong(videocallstart));
                    SetField(videocallfield1, dateFormat.format(cal.getTime()));

                    if (!videocallfield2.isEmpty()) {
                        // The end time is parsed only when an end field is named, so an empty end
                        // time is never parsed.
                        cal.setTimeInMillis(Long.parseLong(videocallend));
                        SetField(videocallfield2, dateFormat.format(cal.getTime()));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.Log(ex);
        }

        SavePrefs("VIDEOCALL_START", videocallstart);
        SavePrefs("VIDEOCALL_END", videocallend);
        // The page is called back only when the call produced a start time.
        if (!videocallstart.isEmpty()) videocallBack(videocallstart, videocallend);

        // Ends the subscription made in startVideoCallActivity, so exactly one result is handled
        // per call.
        EventBus.getDefault().unregister(this);
    }


    @JavascriptInterface
    public void launchFaceRecognition(String faceId, String mode, String hideCamera) {

        // An empty faceId shows a warning. Otherwise FaceRegisterActivity opens with mode "1",
        // whatever the mode argument says, and hideCamera is only logged.
        Log.i("@tag", "mode "+mode+" hideCamera "+hideCamera+" face id "+faceId);

        if(faceId == null || faceId.isEmpty() || faceId == "" ) {
            ShowAlert("Warning","Please register your face first!");
        } else {
            mAppbase.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Registered under the fixed key "facelogin". A success alert appears only for
                    // RESULT_OK with the status extra equal to "success"; everything else shows
                    // the failure alert.
                    ActivityResultLauncher<Intent> faceLogin = mAppbase.getActivityResultRegistry().register("facelogin", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                String status = data.getStringExtra("status");
                                if (status.equals("success")) {
                                    ShowAlert("Success", "Face recognised!");
                                } else {
                                    ShowAlert("Failed", "Face not recognised!");
                                }
                            } else {
                                ShowAlert("Failed", "Face not recognised!");
                            }
                        }
                    });

                    Intent intent = new Intent(mAppbase, FaceRegisterActivity.class);
                    intent.putExtra("value", faceId);
                    intent.putExtra("mode","1");
                    // REORDER_TO_FRONT brings an existing FaceRegisterActivity forward instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    faceLogin.launch(intent);
                }
            });
        }
    }

    @JavascriptInterface
    public void onExit() {
        Log.d("TEST_S", "onExit ");
        // Closes every activity the screen tracks.
        mAppbase.closeAllActivities();
    }

    @JavascriptInterface
    public void onPlayStore() {
        Log.d("TEST_S", "onPlayStore "+GenSettingManager.getmGenSettings().getPlayStoreUrl());
        // Opens the configured store URL only when it is set and some installed app can handle it.
        if (GenSettingManager.getmGenSettings().getPlayStoreUrl() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GenSettingManager.getmGenSettings().getPlayStoreUrl()));
            if (intent.resolveActivity(mAppbase.getPackageManager()) != null) {
                mAppbase.startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void ShowAlert(final String title, final String message) {
        // Runs on the UI thread; errors from showing the alert are printed and ignored.
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAppbase.ShowAlert(title, message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void ShowBottomSheet(String title, String content, String positiveText, String negativeText, boolean dismissible) {
        // Shown only while the screen is RESUMED; at any other time the call is silently dropped.
        if (mAppbase.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            new BottomSheetDialog(mAppbase, null, title, content, positiveText, negativeText, dismissible)
                    .show(mAppbase.getSupportFragmentManager(), "IMAPP_BOTTOM_SHEET");
        }
    }

    @JavascriptInterface
    public void ShareLog(boolean share) {
        // The logcat capture is taken before the log is shared, so the shared log includes it.
        Logger.extractLogcat(mAppbase);
        Logger.ShareLog(share, mAppbase);
    }


}
