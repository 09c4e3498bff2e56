/*
 * Bridges an HTML/JavaScript script engine and the native Android screens. A WebView built in code
 * loads a raw HTML template and exposes this object to the page as "imobi". Through its
 * @JavascriptInterface methods, page scripts read and set form fields, drive map, badge and view
 * controls, run GPS route tracking, query lookups and the local database, and open other screens.
 * Native code runs script the other way by building "javascript:" URLs, usually prefixed with the
 * shared static mScript and context variables such as _screenid and _fieldvalue, and posting
 * loadUrl to the main looper. Results that arrive later, from web requests, push-command callbacks
 * and location broadcasts, reach page functions such as WebGetCallback and SentGeoTracker the same
 * way. SetScreenbase has to supply the current AppBase before most bridge methods can work, since
 * nearly all of them go through mAppbase.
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

import com.google.android.gms.common.util.ArrayUtils;
import com.google.common.collect.EvictingQueue;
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
import com.rendatec.imobs.core.data.ws.GlideApp;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.database.DBFeedback;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.database.DBLookup;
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
import com.rendatec.imobs.videoCall.ui.CallActivity;
import com.sample.jitsi.model.UserList;
import com.sample.jitsi.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebCommandHandler2 {

    // Script text shared by every instance. Most Execute builders put it in front of the generated
    // JavaScript and then reset it to "", so a pending snippet rides along with the next command
    // only once.
    private static String mScript = "";
    private static WebCommandHandler2 mWebCommandHandler;
    // Current screen activity, assigned only in SetScreenbase. Field lookups, dialogs, navigation,
    // UI-thread posting and broadcast registration all go through it, so it has to be set before
    // scripts call into the bridge.
    private AppBase mAppbase;
    private GeoTracker mGeoTracker;
    // Keeps at most the 10 most recent generated scripts; adding an eleventh drops the oldest.
    // Log() prints this history, so a report from the page shows what ran just before it.
    private Queue<String> lastExecutedScriptQueue = EvictingQueue.create(10);
    // The script engine. It is replaced with a new instance when its renderer is killed, so code
    // reads the field at the moment of use rather than keeping its own reference.
    private WebView mWebView;
    private Context context;
    // Optional second WebView supplied through setmReportWebView; only GetReport writes HTML into
    // it.
    private WebView mReportWebView;
    // Maps view id strings to custom controls. The map, badge, text, image, layout and visibility
    // bridge methods look controls up here by the id the script passes.
    private HashMap<String, IMobi_CtrlBase> mCtrlBasehashList;

    // Receives the outcome of the ExecuteOnBefore family of scripts; when it is null,
    // ExecuteOnBeforeReturn drops the result.
    public OnBeforeExecutehandler BeforeExecutehandler;
    // A single receiver instance is reused for every registration, so UnRegisterBroadcastReceiver
    // always removes the same object that registerReceiver added.
    private IMBroadcastReceiver broadcastReceiver = new IMBroadcastReceiver();
    // Spinner dialog shared by ShowWaitDialog and HideWaitDialog. Each Show builds a new Dialog
    // and overwrites this reference, so only the latest one can be dismissed.
    private Dialog progressDialog;

    // Builds the WebView, installs renderer-loss recovery, loads the HTML template and starts
    // location tracking. An empty DEBUG preference, meaning no value stored yet, leads to
    // SetDebug(false), which resets imobiClient's static debug flag.
    public WebCommandHandler2(Context context) {
        this.context = context;
        String isdebug = utility.ReadPreferences("DEBUG", context);
        if (isdebug.equals("")) {
            SetDebug(false);
        }
        // InitWebView has to run before setWebViewClient, because it creates the mWebView instance
        // the client is attached to.
        InitWebView(context);
        // If the renderer process dies,
        // we need to remake the object
        mWebView.setWebViewClient(new WebViewClient() {
            // The platform calls this when the page's renderer process goes away. Returning true
            // tells WebView the app has dealt with it; returning false leaves the default handling
            // in place, which terminates the app.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // RenderProcessGoneDetail.didCrash needs API 26, so on older versions the method
                // reports the loss as unhandled.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (!detail.didCrash()) {
                        // Renderer was killed because the system ran out of memory.
                        // The app can recover gracefully by creating a new WebView instance
                        // in the foreground.
                        if (mWebView != null) {
                            // A WebView whose renderer is gone cannot be reused. It is destroyed,
                            // and a new one is built with the same "imobi" bridge and settings.
                            mWebView.destroy();
                            mWebView = null;
                        }
                        InitWebView(context);

                        // Reloading the template restores the page functions the bridge calls
                        // into, such as WebGetCallback. Any pending screen script from the current
                        // response is put in once at the "//[screen_script]" marker and then
                        // cleared, so a later reload does not run it again.
                        String strHtml = WebCommandHandler2.this.getwebhandlerSrc();

                        if (mAppbase != null && mAppbase.getMresponse() != null && mAppbase.getMresponse().getScript() != null) {
                            strHtml = strHtml.replace("//[screen_script]", mAppbase.getMresponse().getScript());
                            mAppbase.getMresponse().setScript("");
                        }

                        mWebView.loadData(strHtml, "text/html", null);

                        // SetGeoTracker starts the location service if it is not running and
                        // registers the receiver again, so broadcasts reach the new page.
                        SetGeoTracker();

                        // Return true to signal that the app handled the failure
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }

        });

        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of WebView contents is switched on only when FLAG_DEBUGGABLE is set
            // in the application flags.
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Same load sequence as the recovery path: the raw template, an optional one-time screen
        // script at the marker, then loadData as text/html.
        String strHtml = WebCommandHandler2.this.getwebhandlerSrc();

        if (mAppbase != null && mAppbase.getMresponse() != null && mAppbase.getMresponse().getScript() != null) {
            strHtml = strHtml.replace("//[screen_script]", mAppbase.getMresponse().getScript());
            mAppbase.getMresponse().setScript("");
        }

        mWebView.loadData(strHtml, "text/html", null);
        SetGeoTracker();
    }

    // Returns a field's current value as text for scripts. A matching entry in the navigate-fields
    // map wins over any control; otherwise the control found by GetIMobiCtrl is read according to
    // its datatype code. Unlisted codes, datatype 7, missing controls and any exception all give
    // "".
    private String GetFieldValue(String subFormName, int rowIndex, String fieldName) {
        String mFieldValue = "";
        try {
            if (mAppbase.getmNavigateFields() != null && mAppbase.getmNavigateFields().size() > 0 && mAppbase.getmNavigateFields().containsKey(fieldName)) {
                mFieldValue = mAppbase.getmNavigateFields().get(fieldName).getmFieldValue();
            } else {
                IMobiCtrl imobiCtrl = GetIMobiCtrl(subFormName, rowIndex, fieldName);
                if (imobiCtrl != null) {
                    View[] ctrls = imobiCtrl.getCtrl();
                    // ctrls is the control's view array. For these codes index 2 holds the input
                    // view, while codes 107 and 108 keep their text at index 3.
                    if (imobiCtrl.getDatatype().equals("2") || imobiCtrl.getDatatype().equals("3") || imobiCtrl.getDatatype().equals("7") || imobiCtrl.getDatatype().equals("104")) {
                        TextView textView = (TextView) ctrls[2];
                        if (!imobiCtrl.getDatatype().equals("7")) {
                            mFieldValue = ((EditText) textView).getText().toString();
                        }
                    } else if (imobiCtrl.getDatatype().equals("4") || imobiCtrl.getDatatype().equals("109") || imobiCtrl.getDatatype().equals("125")) {
                        Spinner spinner = (Spinner) ctrls[2];
                        // Spinner values are the selected item id as text; for example, an item
                        // with id 12 gives "12". With no selection, Spinner reports its
                        // invalid-row id, Long.MIN_VALUE.
                        mFieldValue = Long.toString(spinner.getSelectedItemId());
                    } else if (imobiCtrl.getDatatype().equals("5") || imobiCtrl.getDatatype().equals("6")) {
                        Button button = (Button) ctrls[2];
                        mFieldValue = button.getText().toString();
                    } else if (imobiCtrl.getDatatype().equals("103")) {
                        ToggleButton toggleButton = (ToggleButton) ctrls[2];
                        mFieldValue = toggleButton.getText().toString();
                    } else if (imobiCtrl.getDatatype().equals("107") || imobiCtrl.getDatatype().equals("108")) {
                        TextView textView = (TextView) ctrls[3];
                        mFieldValue = textView.getText().toString();
                    } else if (imobiCtrl.getDatatype().equals("112") || imobiCtrl.getDatatype().equals("113") || imobiCtrl.getDatatype().equals("114")) {
                        mFieldValue = imobiCtrl.getSelectedValue();
                    } else if (imobiCtrl.getDatatype().equals("16") || imobiCtrl.getDatatype().equals("126")) {
                        Object chItem = imobiCtrl.getSelectedItem();
                        // String.valueOf turns a null selection into the text "null" rather than
                        // "".
                        mFieldValue = String.valueOf(chItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFieldValue;
    }

    // Finds the control for a field name. A non-empty subFormName with a positive rowIndex
    // searches that sub-form row; otherwise the active dialog form is searched when mDialogFormid
    // is non-empty. Whichever branch ran, a miss falls back to the screen's main field map, so a
    // name that also exists on the main form resolves there when the row or dialog lacks it.
    // Returns null when nothing matches or on error.
    private IMobiCtrl GetIMobiCtrl(String subFormName, int rowIndex, String fieldName) {
        IMobiCtrl imobiCtrl = null;
        try {
            // Row indexes of 0 or below never reach the sub-form lookup; callers pass 0 to mean
            // the field is not in a sub-form.
            if (subFormName.length() > 0 && rowIndex > 0) {
                if (mAppbase.getSubFormHastable() != null) {
                    SubFormControlList subFormControlList = mAppbase.getSubFormHastable().get(subFormName);
                    if (subFormControlList != null) {
                        SubFormControl subFormControl = subFormControlList.GetSubFormControl(rowIndex);
                        if (subFormControl != null) {
                            imobiCtrl = subFormControl.getmFeldMap().get(fieldName);
                        }
                    }
                }
            } else {
                //find in dialog form
                if (mAppbase.mDialogFormid.length() > 0) {
                    if (mAppbase.dialogFormControls != null) {
                        DialogFormControl dialogFormControl = mAppbase.dialogFormControls.get(mAppbase.mDialogFormid);
                        if (dialogFormControl != null) {
                            imobiCtrl = dialogFormControl.getmFeldMap().get(fieldName);
                        }
                    }
                }
            }
            if (imobiCtrl == null) {
                if (mAppbase.getFieldMap() != null) {
                    imobiCtrl = mAppbase.getFieldMap().get(fieldName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
        return imobiCtrl;
    }

    // Fetches the header name/value pairs configured under GroupName through JSONParser. On error,
    // the empty map created here is returned, so the request goes out without extra headers.
    private ArrayMap<String, String> GetJsonHeaders(String GroupName) {
        ArrayMap<String, String> JsonHeaders = new ArrayMap<String, String>();
        try {
            JSONParser jsonParser = JSONParser.GetInstance(mAppbase);
            JsonHeaders = jsonParser.GetJsonHeaders(GroupName);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
        return JsonHeaders;
    }

    // Runs a lookup web call, parses its settings XML and returns attribute attrName from the
    // first direct child of the root whose filter attribute matches. ItemKey has the form
    // "attribute=value"; for example, "code=A1" picks the first child whose code attribute equals
    // "a1" ignoring case. Returns "" when nothing matches or any step throws, including an ItemKey
    // without "=".
    private String GetLookupValue(AppBase mAppbase, String webMethodName, String attrName, String ItemKey) {
        String Value = "";
        try {
            imobiClient _imobiClient = imobiClient.GetInstance(mAppbase, null);
            IMobi_lookup lookup = _imobiClient.Search(mAppbase, webMethodName, "lookup", "", false, "", "");

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(lookup.getmSettings()));
            Document doc = documentBuilder.parse(is);
            String[] arrFilter = ItemKey.split("=");
            Node rootElement = doc.getDocumentElement();
            NodeList nList = rootElement.getChildNodes();
            for (int i = 0; i < nList.getLength(); i++) {
                Node childNode = nList.item(i);
                NamedNodeMap attributes = childNode.getAttributes();
                Node tmentItem = attributes.getNamedItem(arrFilter[0]);
                if (tmentItem != null) {
                    String strAttrValue = tmentItem.getNodeValue();
                    if (strAttrValue.toLowerCase().equals(arrFilter[1].toLowerCase())) {
                        if (attributes.getNamedItem(attrName) != null) {
                            Value = attributes.getNamedItem(attrName).getNodeValue();
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
        return Value;
    }

    // Returns the adapter position whose Lookup id equals myString. On no match, a missing adapter
    // or an item that is not a Lookup, it returns 0, so callers end up selecting the first item.
    private int GetSpinnerIndex(Spinner spinner, String myString) {
        int index = 0;
        try {
            if (spinner.getAdapter() != null) {
                int count = spinner.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    Lookup value = (Lookup) spinner.getItemAtPosition(i);
                    if (value.getId().equals(myString)) {
                        index = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    // Same search as GetSpinnerIndex but by Lookup display name. It expects an adapter to be set,
    // and it also falls back to position 0 when nothing matches.
    private int GetSpinnerTextIndex(Spinner spinner, String myString) {
        int index = 0;
        int count = spinner.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            Lookup value = (Lookup) spinner.getItemAtPosition(i);
            if (value.getName().equals(myString)) {
                index = i;
                break;
            }
        }

        return index;
    }

    // Filters values out of a datatype 4 dropdown through its LookupAdapter; other datatypes are
    // left alone. The work runs on the UI thread because it touches the spinner and its adapter.
    private void HideFieldValue(final String subFormName, final int rowIndex, final String fieldName, final String hiddenValues) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IMobiCtrl imobiCtrl = GetIMobiCtrl(subFormName, rowIndex, fieldName);
                    if (imobiCtrl != null) {
                        View[] ctrls = imobiCtrl.getCtrl();
                        if (imobiCtrl.getDatatype().equals("4")) {
                            Spinner spinner = (Spinner) ctrls[2];
                            LookupAdapter lookupAdapter = (LookupAdapter) spinner.getAdapter();
                            lookupAdapter.SetHiddenValues(hiddenValues);
                            // Clearing and re-setting the adapter makes the spinner rebuild its
                            // item views from the adapter's new filter state.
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

    // Dismisses the dialog made by ShowWaitDialog. If Show never ran, the reference is null and
    // the resulting exception is caught and logged.
    private void HideWaitDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    // Creates the script-engine WebView and exposes this object to page JavaScript as
    // window.imobi; only methods marked @JavascriptInterface are reachable from the page. Cache,
    // history, focus and form data are cleared so each instance starts from the template alone,
    // and DOM storage and JavaScript are enabled.
    private void InitWebView(Context context) {
        mWebView = new WebView(context);
        mWebView.addJavascriptInterface(this, "imobi");

        mWebView.clearAnimation();
        mWebView.clearCache(true);
        mWebView.clearFocus();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page console output goes to Logcat under tag "imobi" with its line number and source.
        // Apart from the Log bridge method, this is where script errors show up.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.d("imobi", cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                return super.onConsoleMessage(cmsg);
            }
        });
    }

    // Wrapper used by Execute(String, String); it loads through whatever mWebView holds when the
    // posted runnable runs.
    private void LoadUrl(String strHtml) {
        mWebView.loadUrl(strHtml);
    }

    // Reads the whole raw webcommandhandler resource into a string, using a buffer sized by
    // available(). On failure it returns "", and the WebView then loads an empty page.
    private String ReadFile() {
        String _retval = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(R.raw.webcommandhandler);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            _retval = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _retval;
    }

    // Enables or disables a field's input: isenabled 1 enables it and any other number disables
    // it. The widget is chosen by datatype as in GetFieldValue, while option groups 112/113 and
    // rating 114 use their own SetEnabled. It touches views directly, so the public SetFieldEnable
    // posts it to the UI thread.
    private void SetFieldEnable(String subFormName, int rowIndex, String fieldName, int isenabled) {
        try {
            IMobiCtrl imobiCtrl = GetIMobiCtrl(subFormName, rowIndex, fieldName);
            boolean bIsenable = false;
            if (isenabled == 1) {
                bIsenable = true;
            }

            if (imobiCtrl != null) {
                View[] ctrls = imobiCtrl.getCtrl();
                if (imobiCtrl.getDatatype().equals("2") || imobiCtrl.getDatatype().equals("3") || imobiCtrl.getDatatype().equals("7") || imobiCtrl.getDatatype().equals("104")) {
                    TextView textView = (TextView) ctrls[2];
                    if (!imobiCtrl.getDatatype().equals("7")) {
                        ((EditText) textView).setEnabled(bIsenable);
                    }
                } else if (imobiCtrl.getDatatype().equals("4") || imobiCtrl.getDatatype().equals("109") || imobiCtrl.getDatatype().equals("125")) {
                    Spinner spinner = (Spinner) ctrls[2];
                    spinner.setEnabled(bIsenable);
                } else if (imobiCtrl.getDatatype().equals("5") || imobiCtrl.getDatatype().equals("6")) {
                    Button button = (Button) ctrls[2];
                    button.setEnabled(bIsenable);
                } else if (imobiCtrl.getDatatype().equals("103")) {
                    ToggleButton toggleButton = (ToggleButton) ctrls[2];
                    toggleButton.setEnabled(bIsenable);
                } else if (imobiCtrl.getDatatype().equals("107") || imobiCtrl.getDatatype().equals("108")) {
                    TextView textView = (TextView) ctrls[3];
                    textView.setEnabled(bIsenable);
                } else if (imobiCtrl.getDatatype().equals("112") || imobiCtrl.getDatatype().equals("113")) {
                    IMobi_OptionGroup optionGroup = (IMobi_OptionGroup) imobiCtrl.getIMobi_control();
                    optionGroup.SetEnabled(bIsenable);
                } else if (imobiCtrl.getDatatype().equals("114")) {
                    IMobi_RatingCtrl ratingCtrl = (IMobi_RatingCtrl) imobiCtrl.getIMobi_control();
                    ratingCtrl.SetEnabled(bIsenable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Posts the write to the UI thread, since JavaScript interface calls arrive on a background
    // thread and views may only be changed on the UI thread.
    private void SetFieldValue(final String subFormName, final int rowIndex, final String fieldName, final String value) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetFieldValueInternal(subFormName, rowIndex, fieldName, value);
            }
        });
    }

    // Counterpart of HideFieldValue: marks values visible again through SetVisibleValues on the
    // dropdown's LookupAdapter, then rebinds the adapter.
    private void ShowFieldValue(final String subFormName, final int rowIndex, final String fieldName, final String hiddenValues) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IMobiCtrl imobiCtrl = GetIMobiCtrl(subFormName, rowIndex, fieldName);
                    if (imobiCtrl != null) {
                        View[] ctrls = imobiCtrl.getCtrl();
                        if (imobiCtrl.getDatatype().equals("4")) {
                            Spinner spinner = (Spinner) ctrls[2];
                            LookupAdapter lookupAdapter = (LookupAdapter) spinner.getAdapter();
                            lookupAdapter.SetVisibleValues(hiddenValues);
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

    // Shows a non-cancelable dialog with no title, a white "Please wait..." label and a
    // transparent window background. WebGet pairs it with HideWaitDialog once the request and its
    // callback are done.
    private void ShowWaitDialog() {
        try {
            progressDialog = new Dialog(mAppbase);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_dialog_progress);
            TextView progressMessageTV = (TextView)
                    progressDialog.findViewById(R.id.progress_tv);
            String progressMessage = "Please wait...";
            progressMessageTV.setText(progressMessage);
            progressMessageTV.setTextColor(ContextCompat.getColor(mAppbase, R.color.colorWhite));
            progressMessageTV.setTextSize(19);

            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    // Unregistering a receiver that is not registered throws IllegalArgumentException. The catch
    // turns that into a no-op, so this can be called at any time.
    private void UnRegisterBroadcastReceiver() {
        try {
            mAppbase.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getScript() {
        return mScript;
    }

    public static void setScript(String mScript) {
        WebCommandHandler2.mScript = mScript;
    }

    // Adds a marker to the map registered under mapid; ids that are not maps are ignored. lat and
    // lng arrive as strings and are parsed with Double.valueOf, so text like "12.5" works, and
    // unparsable text throws and is caught.
    @JavascriptInterface
    public void AddMarker(String mapid, String lat, String lng, String title) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
            if (_ctrlBase instanceof IM_GMap) {
                IM_GMap map = (IM_GMap) _ctrlBase;
                map.AddMarker(Double.valueOf(lat), Double.valueOf(lng), title, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same as the four-argument AddMarker, but passes the subtitle instead of "".
    @JavascriptInterface
    public void AddMarker(String mapid, String lat, String lng, String title, String subTitle) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
            if (_ctrlBase instanceof IM_GMap) {
                IM_GMap map = (IM_GMap) _ctrlBase;
                map.AddMarker(Double.valueOf(lat), Double.valueOf(lng), title, subTitle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reports whether a lookup item's stored coordinates lie closer than distance to the device's
    // last known position. Coordinates come first from the cached lookup XML, from llat/llong on
    // the element whose id matches, and otherwise from the LATITUDE/LONGITUDE columns of the
    // sub-list table. Missing coordinates or any error give false.
    @JavascriptInterface
    public boolean CheckGeoVisible(String lookupname, String id, double distance) {
        boolean isVisible = false;
        try {

            String lat = "";
            String lng = "";
            CacheManager cacheManager = CacheManager.GetInstance(null);
            IMobi_lookup mLookup = cacheManager.Getlookup(lookupname);
            if (mLookup != null && mLookup.getLookupSettings() != null) {
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = null;
                try {
                    documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(mLookup.getmSettings()));
                    Document doc = documentBuilder.parse(is);
                    Node rootElement = doc.getDocumentElement();
                    NodeList nList = rootElement.getChildNodes();
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node node = nList.item(i);
                        // Only element children carry attributes, so whitespace text nodes between
                        // elements are skipped here.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            NamedNodeMap attributes = node.getAttributes();
                            String keyAttr = attributes.getNamedItem("id").getNodeValue();
                            if (keyAttr.equals(id)) {
                                lat = (attributes.getNamedItem("llat") != null) ? attributes.getNamedItem("llat").getNodeValue() : "";
                                lng = (attributes.getNamedItem("llong") != null) ? attributes.getNamedItem("llong").getNodeValue() : "";
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.Log(e);
                }
            }

            // The database fallback runs only when the XML gave no latitude, including when the
            // lookup is not cached at all.
            if (lat.length() == 0) {
                DBSubListLookup dbSubListLookup = DBSubListLookup.GetInstance(mAppbase);
                List<ContentValues> itemValues = dbSubListLookup.GetLookup(lookupname, id);
                if (itemValues != null && itemValues.size() > 0) {
                    lat = itemValues.get(0).getAsString("LATITUDE");
                    lng = itemValues.get(0).getAsString("LONGITUDE");
                }
            }


            if (lat.length() > 0 && lng.length() > 0) {
                // The comparison is strict, so a computed distance equal to the limit counts as
                // not visible; for example, a limit of 100 and a result of 100.0 give false.
                double _distance = Utility.gps2m(Double.parseDouble(lat), Double.parseDouble(lng), imobiClient.getLatitude(), imobiClient.getLongitude());
                if (_distance < distance)
                    isVisible = true;
                else
                    isVisible = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVisible;
    }

    // Asks DBUtility to clear all stored data; any error is printed and ignored.
    @JavascriptInterface
    public void ClearDb() {
        try {
            DBUtility dbUtility = DBUtility.GetInstance(mAppbase);
            dbUtility.ClearAllDbData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Removes everything drawn on the named map through IM_GMap.Clear; ids that are not map
    // controls do nothing.
    @JavascriptInterface
    public void ClearMap(String mapid) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
            if (_ctrlBase instanceof IM_GMap) {
                IM_GMap map = (IM_GMap) _ctrlBase;
                map.Clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ClearRouteAudit() {
        try {
            mGeoTracker.Clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Takes a comma-separated list such as "A,B" and passes ["A","B"] to AppBase.CloseActivites.
    // split drops trailing empty strings, so only input made solely of commas, such as ",,", skips
    // the call; "" still yields one empty name.
    @JavascriptInterface
    public void CloseActivites(String activities) {
        String[] strArr = activities.split(",");

        if (strArr.length > 0) {
            ArrayList<String> lstStrings = new ArrayList<>(Arrays.asList(strArr));
            mAppbase.CloseActivites(lstStrings);
        }
    }

    // Runs the given SQL through DBUtility.Select and returns the result in its toString form, or
    // "" on error.
    @JavascriptInterface
    public String DBSelect(String sql) {
        String json = "";
        try {
            DBUtility dbUtility = DBUtility.GetInstance(mAppbase);
            json = dbUtility.Select(sql).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    // Deletes a file of type FileType.Custom by name through FileManager.
    @JavascriptInterface
    public void DeleteFile(String filename) {
        FileManager.DeleteFile(mAppbase, FileType.Custom, filename);
    }

    // The argument order differs from this method's: the file name goes before mPath in the
    // FileManager call.
    @JavascriptInterface
    public void DeleteFileDir(String mPath, String filename, String folderName, boolean recurse) {
        FileManager.DeleteFileDir(mAppbase, filename, mPath, folderName, recurse);
    }

    // Delegates to the GCMCommandHandler singleton, obtained with the application context rather
    // than the activity.
    @JavascriptInterface
    public void DeleteMessages(String pkListAsString) {
        GCMCommandHandler gcmCommandHandler = GCMCommandHandler.GetInstance(mAppbase.getApplicationContext());
        gcmCommandHandler.DeleteMessages(pkListAsString);
    }

    // Destroys the WebView, sets the field to null and then unregisters the broadcast receiver
    // from the current activity.
    public void Destroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }

        UnRegisterBroadcastReceiver();
    }

    // Draws a path from an encoded path string on the named map; pathType and color are passed
    // through unchanged.
    @JavascriptInterface
    public void DrawEncodedPath(int pathType, String mapid, String path, String color) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
            if (_ctrlBase instanceof IM_GMap) {
                IM_GMap map = (IM_GMap) _ctrlBase;
                map.DrawPathEncoded(pathType, path, color);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Extends a path on the named map to one coordinate pair. Both strings are parsed before the
    // map call, so bad input throws and is caught without drawing.
    @JavascriptInterface
    public void DrawPath(int pathType, String mapid, String lat, String lng, String color) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
            if (_ctrlBase instanceof IM_GMap) {
                IM_GMap map = (IM_GMap) _ctrlBase;
                double _lat = Double.valueOf(lat);
                double _lng = Double.valueOf(lng);
                map.DrawPath(pathType, _lat, _lng, color);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shortcut for DrawPath with path type 1 and colour "#05b1fb".
    @JavascriptInterface
    public void DrawPath(String mapid, String lat, String lng) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
            if (_ctrlBase instanceof IM_GMap) {
                IM_GMap map = (IM_GMap) _ctrlBase;
                double _lat = Double.valueOf(lat);
                double _lng = Double.valueOf(lng);
                map.DrawPath(1, _lat, _lng, "#05b1fb");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Passes a JSON path description to the map with the caller's type and colour.
    @JavascriptInterface
    public void DrawPathJson(int pathType, String mapid, String json, String color) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
            if (_ctrlBase instanceof IM_GMap) {
                IM_GMap map = (IM_GMap) _ctrlBase;
                map.DrawPath(pathType, json, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shortcut with path type 1 and colour "#05b1fb", like the three-argument DrawPath.
    @JavascriptInterface
    public void DrawPathJson(String mapid, String json) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
            if (_ctrlBase instanceof IM_GMap) {
                IM_GMap map = (IM_GMap) _ctrlBase;
                map.DrawPath(1, json, "#05b1fb");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs a bare script in the WebView. It is wrapped as "javascript:...;" and loaded on the main
    // looper, since WebView methods must be called on its thread. Unlike most variants it does not
    // put mScript in front, but it still clears mScript afterwards.
    @JavascriptInterface
    public void Execute(String _script) {
        try {
            final String script = "javascript:" + _script.replaceAll("\"", "\\\"") + ";";
            lastExecutedScriptQueue.add(script);
            // Posting means the script runs after this method returns. The text has already been
            // built by then, so clearing the static snippet below does not affect it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCommandHandler2.setScript("");
    }

    // Runs script with the context of defFieldControl. Ahead of the caller's code, the generated
    // text declares _screenid, _formid, _fieldid, _fieldvalue, _instance and _fieldText, so the
    // script can read them as variables; for example, form id 7 and field "F1" produce "var
    // _formid =7;var _fieldid='F1';". Both the static snippet and the response script are cleared
    // after posting.
    @JavascriptInterface
    public void Execute(String _script, IMobiCtrl defFieldControl) {
        try {
            // _formid and _instance are inserted without quotes, so they must be valid JavaScript
            // literals such as numbers, while the other values sit inside single quotes.
            final String script = "javascript:" + WebCommandHandler2.getScript() + "; var _screenid ='" + mAppbase.getScreenid() + "';var _formid =" + defFieldControl.getFormid() + ";var _fieldid='" + defFieldControl.getFieldId() + "'; var _fieldvalue='" + mAppbase.fieldValue + "';var _instance=" + defFieldControl.getInstance() + ";var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';" + _script.replaceAll("\"", "\\\"") + ";";
            lastExecutedScriptQueue.add(script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script);
                }
            });
            WebCommandHandler2.setScript("");
            mAppbase.getMresponse().setScript("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Variant that uses the activity's formId and fieldId and declares an empty _seqid. The
    // screenId text is added as a separate statement after the script.
    @JavascriptInterface
    public void Execute(String _script, String screenId) {
        try {
            final String script = "javascript:" + WebCommandHandler2.getScript() + "; var _seqid=''; var _screenid ='" + mAppbase.getScreenid() + "';var _formid =" + mAppbase.formId + ";var _fieldid='" + mAppbase.fieldId + "';var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';var _fieldvalue='" + mAppbase.fieldValue + "';" + _script + ";" + screenId + ";";
            lastExecutedScriptQueue.add(script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LoadUrl(script);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCommandHandler2.setScript("");
    }

    // Passes a task id and body array on to GCMCommandHandler.ExecuteCommand; exceptions are
    // printed and ignored.
    @JavascriptInterface
    public void ExecuteCommand(String taskId, String GCmBody[]) {
        try {
            GCMCommandHandler gcmCommandHandler = GCMCommandHandler.GetInstance(mAppbase.getApplicationContext());
            gcmCommandHandler.ExecuteCommand(taskId, GCmBody);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Builds a menu-load script. It declares the context variables and the current position as
    // _lat and _lng, creates _menu with the page's Menu constructor, and runs the response script
    // and then the caller's script. It ends by calling the page function ExecuteMenuLoadReturn
    // with the menu item id and _menu. Single quotes in the caller's script are replaced by double
    // quotes before insertion.
    @JavascriptInterface
    public void ExecuteMenuLoad(AppBase appbase, Menuitem menuitem, String script) {
        try {
            final String _script = "javascript:" + WebCommandHandler2.getScript() + "; var _screenid ='" + mAppbase.getScreenid() + "';var _formid =" + mAppbase.formId + ";var _fieldid='" + mAppbase.fieldId + "'; var _lat = " + imobiClient.getLatitude() + ";var _lng = " + imobiClient.getLongitude() + ";var _fieldvalue='" + mAppbase.fieldValue + "'; var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "'; var _menu = new Menu(); " + appbase.response.getScript() + ";" + script.replaceAll("'", "\"") + "; ExecuteMenuLoadReturn('" + menuitem.getId() + "', _menu);";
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

    // Receives the page's menu answer. It looks up the menu view registered under menuId in
    // IMobiApp and, on the UI thread, applies args through MenuAttributeBuilder; unknown ids are
    // ignored.
    @JavascriptInterface
    public void ExecuteMenuLoadReturn(String menuId, String args[]) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = IMobiApp.GetInstance().GetMenuItems().get(menuId);
                if (view != null) {
                    MenuAttributeBuilder.SetAttributes(mAppbase, view, menuId, args);
                }

            }
        });
    }

    // Builds a check script run before a menu action. _scriptParams runs first, _screenid is
    // declared only when screenid is non-empty, and the text ends with the page's
    // ExecuteOnBeforeReturn(), which reports the outcome.
    @JavascriptInterface
    public void ExecuteMenuOnBefore(String _scriptParams, String _script, String screenid) {
        try {
            String script = "javascript:" + WebCommandHandler2.getScript() + "; " + _scriptParams + "; var _success = true; var _message = true; ";
            if (screenid.length() > 0) {
                script += "var _screenid ='" + screenid + "';";
            }
            // Declaring _success and _message again after _scriptParams resets anything it
            // assigned to them, so only _script decides the reported outcome.
            script += "var _success = true; var _message='';var _lat = " + imobiClient.getLatitude() + ";var _lng = " + imobiClient.getLongitude() + ";var _formid =" + mAppbase.formId + ";var _fieldid='" + mAppbase.fieldId + "';var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "'; var _fieldvalue='" + mAppbase.fieldValue + "';" + _script + ";ExecuteOnBeforeReturn();";
            final String script2 = script;
            lastExecutedScriptQueue.add(script2);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCommandHandler2.setScript("");
    }

    // Same shape as ExecuteMenuOnBefore, but it takes an explicit formId, always declares
    // _screenid from the activity and starts _seqid empty.
    @JavascriptInterface
    public void ExecuteOnBefore(String _scriptParams, String _script, String formId) {
        try {
            // Here the defaults come after _scriptParams, so values it gives _success or _message
            // are overwritten before _script runs.
            String script = "javascript:" + WebCommandHandler2.getScript() + "; var _seqid='';" + _scriptParams + "; var _success = true; var _message = true; var _screenid ='" + mAppbase.getScreenid() + "';var _lat = " + imobiClient.getLatitude() + ";var _lng = " + imobiClient.getLongitude() + ";var _formid =" + formId + ";var _fieldid='" + mAppbase.fieldId + "';var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "'; var _fieldvalue='" + mAppbase.fieldValue + "';" + _script + ";ExecuteOnBeforeReturn();";
            final String script2 = script;
            lastExecutedScriptQueue.add(script2);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCommandHandler2.setScript("");
    }

    // Entry point for the page's answer to an OnBefore script; the result goes to
    // BeforeExecutehandler on the UI thread. The field is read again inside the runnable, so a
    // handler swapped in before it runs receives the result instead.
    @JavascriptInterface
    public void ExecuteOnBeforeReturn(boolean success, String message) {
        if (BeforeExecutehandler != null) {
            mAppbase.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BeforeExecutehandler.OnBeforeReturn(success, message);
                }
            });
        }
    }

    // Declares _oncompletemessage and _fieldid and then runs _scriptParams. The message goes
    // inside single quotes, while the field id is inserted unquoted.
    @JavascriptInterface
    public void ExecuteOnComplete(String _scriptParams, IMobiCtrl defFieldControl, String mMessage) {
        try {
            final String script = "javascript: var _oncompletemessage='" + mMessage + "'; var _fieldid = " + defFieldControl.getFieldId() + ";" + _scriptParams;
            lastExecutedScriptQueue.add(script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Variant for search fields. _formid is fixed at 0 and _fieldText is empty, and the field id
    // and value come from the arguments rather than the activity.
    @JavascriptInterface
    public void ExecuteSearchOnBefore(String _scriptParams, String _script, String fieldid, String fieldValue) {
        try {
            String script = "javascript:" + WebCommandHandler2.getScript() + "; " + _scriptParams + "; var _success = true; var _message = ''; var _screenid ='" + mAppbase.getScreenid() + "';var _lat = " + imobiClient.getLatitude() + ";var _lng = " + imobiClient.getLongitude() + ";var _formid =0;var _fieldid='" + fieldid + "';var _fieldText=''; var _fieldvalue='" + fieldValue + "';" + _script + ";ExecuteOnBeforeReturn();";
            lastExecutedScriptQueue.add(script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCommandHandler2.setScript("");
    }

    // Minimal wrapper that declares _success and _message before the script. The history queue
    // records the caller's script without this prefix.
    @JavascriptInterface
    public void ExecuteSingle(String _script) {
        try {
            final String script = "javascript: var _success = true; var _message='';" + _script;
            lastExecutedScriptQueue.add(_script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCommandHandler2.setScript("");
    }

    // The generated text runs _script, then extraParams as its own statement, then _script and
    // extraParams joined. For example, "f" and "(1)" end as "f;(1);f(1);", so the last statement
    // calls f with the extra arguments.
    @JavascriptInterface
    public void Executeex(String _script, String extraParams) {
        try {
            final String script = "javascript:" + WebCommandHandler2.getScript() + "; var _screenid ='" + mAppbase.getScreenid() + "';var _formid =" + mAppbase.formId + ";var _fieldid='" + mAppbase.fieldId + "';var _fieldText='" + mAppbase.fieldText.replaceAll("\"", "\\\"") + "';var _fieldvalue='" + mAppbase.fieldValue + "';" + _script + ";" + extraParams + ";" + _script + extraParams + ";";
            lastExecutedScriptQueue.add(script);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(script);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCommandHandler2.setScript("");
    }

    // Passes a push-command result to the page function CallGCMCommandCallBack. The command code
    // goes in quotes as text, and the token and message go through toJsString, so quotes or line
    // breaks in them stay inside their literals.
    public void GcmCommandCallBack(int commandCode, String gcmToken, String gcmMessage) {
        try {
            final String javascript = "javascript:; CallGCMCommandCallBack('" + commandCode + "'," + toJsString(gcmToken) + "," + toJsString(gcmMessage) + ");";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(javascript);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebCommandHandler2.setScript("");
    }

    public void GcmMessage(String strFromGid, String strFromGdisplayname, String strGMessage) {
    }

    // Reads an item attribute from a cached data lookup by name. Returns "" when the lookup is not
    // cached or on error.
    @JavascriptInterface
    public String GetDataLookupValue(String lookupname, String lookupValue, String attr, String key) {
        String _result = "";
        try {
            CacheManager cacheManager = CacheManager.GetInstance(null);
            IMobi_DataLookup dataLookup = (IMobi_DataLookup) cacheManager.GetDatalookup(lookupname);
            if (dataLookup != null) {
                _result = dataLookup.GetLookupItem(lookupValue, attr, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
        return _result;
    }

    // Reads attribute key from the Lookup that CacheManager returns for lookupName and value; ""
    // when there is none.
    public String GetDbLookupAttr(String lookupName, String value, String key) {
        String _result = "";
        CacheManager cacheManager = CacheManager.GetInstance(null);
        Lookup _imobi_lookup = cacheManager.GetDbLookup(lookupName, value);
        if (_imobi_lookup != null)
            _result = _imobi_lookup.GetLookupAttr(key);
        return _result;
    }

    // Shortcut for fields outside sub-forms. The empty sub-form name and row 0 send GetIMobiCtrl
    // to the dialog form and then the main field map.
    @JavascriptInterface
    public String GetField(String fieldName) {
        String _retval = GetFieldValue("", 0, fieldName);
        return _retval;
    }

    // Wraps the map id, field id, instance value and current position into a JSON object and
    // returns JSONParser's JsonGmap result for it; "" on error.
    @JavascriptInterface
    public String GetGmapData(int formid, String fieldId, String instance) {
        String result = "";
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("mapid", formid);
            jobj.put("fieldid", fieldId);
            jobj.put("fieldValue", instance);
            jobj.put("lat", imobiClient.getLatitude());
            jobj.put("lng", imobiClient.getLongitude());

            JSONParser jsonParser = JSONParser.GetInstance(mAppbase);
            result = jsonParser.JsonGmap(jobj);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
        return result;
    }

    // Only the camera activities hold a captured image; on any other screen this returns "".
    @JavascriptInterface
    public String GetImage() {
        String imgAsBase64 = "";
        if (mAppbase instanceof CameraFinalActivity || mAppbase instanceof ImobiCameraV2 || mAppbase instanceof CameraXActivity) {
            imgAsBase64 = mAppbase.GetCapturedImage();
        }
        return imgAsBase64;
    }


    // Returns the current position as "lat,lng", for example "12.5,77.25", from imobiClient's
    // static coordinates.
    @JavascriptInterface
    public String GetLatLong() {
        return Double.toString(imobiClient.getLatitude()) + "," + Double.toString(imobiClient.getLongitude());
    }

    // Parses xmlValue and returns attribute key of its root element; for example, key "code" on <i
    // code="A"/> gives "A". Returns "" when the attribute is absent or the text is not XML.
    public String GetLookupAttr(String xmlValue, String key) {
        String _retval = "";
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlValue));
            Document doc = documentBuilder.parse(is);
            Node rootElement = doc.getDocumentElement();
            NamedNodeMap attributes = rootElement.getAttributes();
            if (attributes.getNamedItem(key) != null) {
                _retval = attributes.getNamedItem(key).getNodeValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
        return _retval;
    }

    // Resolves a lookup attribute from four sources in order: the cached lookup filtered by the
    // activity's search value, the plain cached lookup, the sub-list table and the dropdown table.
    // Each later source is tried only while the result is still "". For the tables, key "name"
    // reads the NAME or VALUE column, and any other key parses the stored RESULT XML with the
    // two-argument GetLookupAttr.
    @JavascriptInterface
    public String GetLookupAttr(String lookupname, String value, String key) {
        String _result = "";
        try {
            IMobi_lookup imobi_lookup = null;
            CacheManager cacheManager = CacheManager.GetInstance(null);

            if (mAppbase.getmSearchValue() != null && mAppbase.getmSearchValue().length() > 0) {
                imobi_lookup = cacheManager.GetFilterlookup(lookupname, mAppbase.getmSearchValue());
            }

            // A filtered lookup with no settings counts as a miss, so the unfiltered cache is used
            // instead.
            if (imobi_lookup == null || imobi_lookup.getmSettings() == null) {

                imobi_lookup = cacheManager.Getlookup(lookupname);
            }

            if (imobi_lookup != null) {
                _result = imobi_lookup.GetLookupAttr(lookupname, value, key);
            }

            if (_result.length() == 0) {
                DBSubListLookup _dbSubListLookup = DBSubListLookup.GetInstance(mAppbase);
                DBLookup _dbLookup = DBLookup.GetInstance(mAppbase);
                // An empty value skips both database queries, leaving the result "".
                if (value.length() > 0) {
                    List<ContentValues> itemValues = _dbSubListLookup.GetLookup(lookupname, value);
                    if (itemValues != null && itemValues.size() > 0) {
                        if (key.equals("name")) {
                            _result = itemValues.get(0).getAsString("NAME");
                        } else {
                            if (itemValues.get(0).containsKey("RESULT")) {
                                String tempresult = itemValues.get(0).getAsString("RESULT");
                                _result = GetLookupAttr(tempresult, key);
                            }
                        }
                    } else {
                        itemValues = _dbLookup.GetDropDown(lookupname, value);
                        if (itemValues != null && itemValues.size() > 0) {
                            if (key.equals("name")) {
                                _result = itemValues.get(0).getAsString("VALUE");
                            } else {
                                if (itemValues.get(0).containsKey("RESULT")) {
                                    String tempresult = itemValues.get(0).getAsString("RESULT");
                                    _result = GetLookupAttr(tempresult, key);
                                }
                            }
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
        return _result;
    }

    // Bridge form of the private overload, run against the current activity.
    @JavascriptInterface
    public String GetLookupValue(String webMethodName, String attrName, String ItemKey) {
        return GetLookupValue(mAppbase, webMethodName, attrName, ItemKey);
    }

    // Fetches report HTML through imobiClient on the UI thread and shows it in mReportWebView.
    // Nothing happens when there is no report view or the output is empty.
    @JavascriptInterface
    public void GetReport(final String screenid, final String reportname) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String output = "";
                imobiClient _imobiClient = imobiClient.GetInstance(mAppbase, null);
                output = _imobiClient.GetReport(mAppbase, screenid, reportname);
                if (mReportWebView != null && output.length() > 0) {
                    mReportWebView.loadData(output, "text/html", null);
                }
            }
        });
    }

    // Returns the default display's width and height in pixels as "width,height", for example
    // "1080,2340"; "" on error.
    @JavascriptInterface
    public String GetScreenDim() {
        String screendim = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            mAppbase.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screendim = String.valueOf(dm.widthPixels) + "," + String.valueOf(dm.heightPixels);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return screendim;
    }

    @JavascriptInterface
    public String GetSdkVersion() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    // Reads a sub-form cell. rowIndex must be above 0 for the sub-form to be searched; otherwise
    // this behaves like GetField.
    @JavascriptInterface
    public String GetSubFormField(String subFormName, int rowIndex, String fieldName) {
        String _retval = GetFieldValue(subFormName, rowIndex, fieldName);
        return _retval;
    }


    // Asks GeoTracker for a location and returns "" at once. Coordinates reach the page through
    // the receiver's ACTION_LASTLOCATION branch, which calls GetTrackLatLongCallBack.
    @JavascriptInterface
    public String GetTrackLatLong() {
        try {
            mGeoTracker.GetTrackLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Returns the app version code with ".A" appended; for example, 42 gives "42.A". From API 28
    // the long version code is used, and "0" is returned if the package info cannot be read.
    @JavascriptInterface
    public String GetVersionCode() {
        try {
            PackageInfo pInfo = mAppbase.getPackageManager().getPackageInfo(mAppbase.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                return pInfo.getLongVersionCode() + ".A";
            else
                return pInfo.versionCode + ".A";
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "0";
    }


    // viewId is an Android view id looked up in the activity's layout, unlike HideView, which
    // looks in the control map.
    @JavascriptInterface
    public void HideControl(final int viewId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = mAppbase.findViewById(viewId);
                if (view != null)
                    view.setVisibility(View.GONE);
            }
        });
    }

    // Hides the field's parent view and records it as not visible. For datatypes 109 and 125 the
    // control's form id is also used as a view id, and the LinearLayout found under the root view
    // with that id is hidden too.
    @JavascriptInterface
    public void HideField(final String fieldName) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobiCtrl imobiCtrl = GetIMobiCtrl("", 0, fieldName);
                if (imobiCtrl != null) {
                    imobiCtrl.getPCtrl().setVisibility(View.GONE);
                    imobiCtrl.setVisible(false);
                    if (imobiCtrl.getDatatype().equals("109") || imobiCtrl.getDatatype().equals("125")) {
                        int formId = Integer.parseInt(imobiCtrl.getFormid());
                        LinearLayout view = (LinearLayout) imobiCtrl.getPCtrl().getRootView().findViewById(formId);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    // With rowIndex 0, GetIMobiCtrl does not search subFormName; the dialog form and the main
    // field map are used instead.
    @JavascriptInterface
    public void HideFieldValue(String subFormName, String fieldName, String hiddenValues) {
        HideFieldValue(subFormName, 0, fieldName, hiddenValues);
    }

    // Same as HideField, but the control is looked up in the given sub-form row.
    @JavascriptInterface
    public void HideSubField(final String subFormName, final int rowIndex, final String fieldName) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobiCtrl imobiCtrl = GetIMobiCtrl(subFormName, rowIndex, fieldName);
                if (imobiCtrl != null) {
                    imobiCtrl.getPCtrl().setVisibility(View.GONE);
                    imobiCtrl.setVisible(false);
                    if (imobiCtrl.getDatatype().equals("109") || imobiCtrl.getDatatype().equals("125")) {
                        int formId = Integer.parseInt(imobiCtrl.getFormid());
                        LinearLayout view = (LinearLayout) imobiCtrl.getPCtrl().getRootView().findViewById(formId);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void HideSubFieldValue(String subFormName, int rowIndex, String fieldName, String hiddenValues) {
        HideFieldValue(subFormName, rowIndex, fieldName, hiddenValues);
    }

    // Calls Hide on a mapped control on the UI thread; unknown ids are ignored.
    @JavascriptInterface
    public void HideView(final String viewId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCtrlBasehashList.containsKey(viewId)) {
                    IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(viewId);
                    _ctrlBase.Hide();
                }

            }
        });
    }

    // Passes the interval text unchanged to GeoTracker.Init.
    @JavascriptInterface
    public void InitGeoTracker(String interval) {
        try {
            mGeoTracker.Init(interval);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // True only when the mapped control is itself a View and is VISIBLE. INVISIBLE, GONE, unknown
    // ids and controls that are not Views all give false.
    @JavascriptInterface
    public boolean IsViewVisible(String viewid) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(viewid);
            if (_ctrlBase instanceof View) {
                if (((View) _ctrlBase).getVisibility() == View.VISIBLE) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
        return false;
    }

    // location "1" lists the internal files directory, and any other value lists the cache
    // directory. The result is FileUtil's listing as text.
    @JavascriptInterface
    public String ListFiles(String location) throws JSONException {
        File path;
        if (location.equals("1"))
            path = mAppbase.getFilesDir();
        else
            path = mAppbase.getCacheDir();
        return FileUtil.ListDir(mAppbase, path.getAbsolutePath()).toString();
    }

    // Opens a screen for editing, using the id form "screenId:formId", for example "12:345".
    @JavascriptInterface
    public void LoadEdit(String screenId, final String formId) {
        mAppbase.Navigate(screenId + ":" + formId, null, null, false, false);
    }

    // Joins each screen id with the form id at the same index, in place; for example, ["3","4"]
    // and ["10","11"] become ["3:10","4:11"]. It then navigates to all of them. formids must be at
    // least as long as screenids.
    @JavascriptInterface
    public void LoadEditScreens(String screenids[], String formids[]) {
        for (int i = 0; i < screenids.length; i++) {
            screenids[i] = screenids[i] + ":" + formids[i];
        }
        mAppbase.Navigate(screenids);
    }

    // Asks an IMobi_Webview control to show itself full screen; other controls are ignored.
    @JavascriptInterface
    public void LoadInFullScreen(final String viewId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobi_CtrlBase ctrlBase = mCtrlBasehashList.get(viewId);
                if (ctrlBase instanceof IMobi_Webview) {
                    IMobi_Webview _webView = (IMobi_Webview) ctrlBase;
                    _webView.LoadInFullScreen();
                }
            }
        });
    }

    @JavascriptInterface
    public void LoadPetrolingData(int trackid) {
        try {
            mGeoTracker.LoadPetrolingData(trackid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void LoadPopupScreen(String extraString, String parentScreen, String parentScreenFormId) {
        mAppbase.NavigateV2(extraString, parentScreen, parentScreenFormId, true);
    }

    // Returns route data for track type 1; "" on error.
    @JavascriptInterface
    public String LoadRouteData(int trackid) {
        String jsonString = "";
        try {
            jsonString = mGeoTracker.LoadTrackData(trackid, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    @JavascriptInterface
    public String LoadRouteData(int trackid, int trackType) {
        String jsonString = "";
        try {
            jsonString = mGeoTracker.LoadTrackData(trackid, trackType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    @JavascriptInterface
    public void LoadScreen(String extraString, String parentScreen, String parentScreenFormId, String actionId, String parentScreenFieldId) {
        mAppbase.NavigateV2(extraString, parentScreen, parentScreenFormId, false, actionId, parentScreenFieldId);
    }

    @JavascriptInterface
    public void Log(String message) {
        Logger.Log("Javascript: " + message);
        Logger.Log("Last 10 executed scripts: " + TextUtils.join("/*#*/", Arrays.copyOf(lastExecutedScriptQueue.toArray(), lastExecutedScriptQueue.size(), String[].class)));

        try {
            HandlerThread handlerThread = new HandlerThread("Script Log Pusher");
            handlerThread.start();
            new Handler(handlerThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BaseCommandHandler baseCommandHandler = new BaseCommandHandler();
                    baseCommandHandler.PushCurrentDeviceInfo("JavaScript Log", true);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }


    @JavascriptInterface
    public void Navigate(String screenid) {
        mAppbase.Navigate(screenid, null, null, false, false);
    }

    // Navigates to one screen or a set of screens with matching form ids; AppBase.Navigate decides
    // how the arguments are used.
    @JavascriptInterface
    public void NavigateV2(String singleScreen, String[] mutipleScreens, String formIds[]) {
        mAppbase.Navigate(singleScreen, mutipleScreens, formIds, false, false);
    }

    @JavascriptInterface
    public void OnUserBack() {
        try {
            mGeoTracker.OnUserBack();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    @JavascriptInterface
    public void PauseRoute() {
        try {
            mGeoTracker.Pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void PreCheckPetroling(int routeId, int petrolId) {
        try {
            mGeoTracker.CheckPetrolValid(petrolId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reloads location settings, then unsubscribes all location updates before subscribing to GPS
    // updates again. A failure in the second step is logged apart from the first.
    @JavascriptInterface
    public void ReSubscribeGps() {
        try {
            mAppbase.ReadLocationSettings();
            imobiClient _imobiClient = imobiClient.GetInstance(mAppbase, null);
            if (_imobiClient != null) {
                try {
                    _imobiClient.UnSubcribeAllUpdates();
                    _imobiClient.SubcribeGPSUpdates();

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(e);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }

    @JavascriptInterface
    public void ReadAllMessages(String pkListAsString) {
        GCMCommandHandler gcmCommandHandler = GCMCommandHandler.GetInstance(mAppbase.getApplicationContext());
        gcmCommandHandler.ReadAllMessages(pkListAsString);
    }

    @JavascriptInterface
    public String ReadFile(String filename) {
        String strResult = FileManager.ReadFile(mAppbase, FileType.Custom, filename);
        return strResult;
    }


    // Reads a preference through the activity's ReadPreferences.
    @JavascriptInterface
    public String ReadPrefs(String key) {
        String value = mAppbase.ReadPreferences(key);
        return value;
    }

    // Returns the data of a temp file saved through SaveTempFile; "" when it cannot be read.
    @JavascriptInterface
    public String ReadTempFile(String filename) {
        String _result = "";
        try {
            FileManager fileManager = FileManager.GetInstance();
            _result = fileManager.ReadTempFile(mAppbase, filename).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _result;

    }

    // Resumes tracking and returns GeoTracker's answer about GPS being enabled; if that call
    // throws, true is returned.
    @JavascriptInterface
    public boolean ResumeRoute(int formId) {
        boolean isgpsEnabled = true;
        try {
            isgpsEnabled = mGeoTracker.Resume(formId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isgpsEnabled;
    }

    // Builds a report request with JSONParser.JsonReport and returns its text; "" on error.
    @JavascriptInterface
    public String RunReport(int mapid, String input[], String mCallbackfnc, String callperiod) {
        String _retString = "";

        try {
            JSONParser jsonParser = JSONParser.GetInstance(mAppbase);
            _retString = jsonParser.JsonReport(mapid, input, mCallbackfnc, callperiod).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _retString;
    }

    @JavascriptInterface
    public void SaveFile(String filename, String data) {
        try {
            FileManager fileManager = FileManager.GetInstance();
            fileManager.SaveFileToSD(mAppbase, FileType.Custom, filename, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SavePrefs(String key, String value) {

    }

    // Saves a track with type 1 and empty extra text.
    @JavascriptInterface
    public void SaveRouteAudit(int formId, int intervalTimeSec) {
        try {
            SaveManager _saveAuditManager = SaveManager.GetInstance(mAppbase);
            _saveAuditManager.SaveTrack(formId, intervalTimeSec, 1, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SaveRouteAudit(int formId, int intervalTimeSec, int trackType, String extra) {
        try {
            SaveManager _saveAuditManager = SaveManager.GetInstance(mAppbase);
            _saveAuditManager.SaveTrack(formId, intervalTimeSec, trackType, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SaveTempFile(String filename, String data) {
        try {
            FileManager.SaveTempFile(mAppbase, filename, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The pausetime text goes into SaveTrack's last slot, the same slot SaveRouteAudit fills with
    // extra.
    @JavascriptInterface
    public void SaveTrackData(int formId, int intervalTimeSec, int type, String pausetime) {
        try {
            SaveManager _saveAuditManager = SaveManager.GetInstance(mAppbase);
            _saveAuditManager.SaveTrack(formId, intervalTimeSec, type, pausetime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the messaging app through an "sms:" URI with the message in the "sms_body" extra; the
    // user still sends it.
    @JavascriptInterface
    public void SendSMS(String phonenum, String message) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.putExtra("sms_body", message);
            smsIntent.setData(Uri.parse("sms:" + phonenum));
            mAppbase.startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
    }

    // Attribute changes go through WebAttributeHelper on the UI thread, using the same control
    // map.
    @JavascriptInterface
    public void SetAttribute(final String mapid, final String attr, final String value) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebAttributeHelper webAttributeHelper = new WebAttributeHelper();
                webAttributeHelper.SetAttribute(mCtrlBasehashList, mapid, attr, value);
            }
        });
    }

    // Passes the flag unchanged to AppBase.SetDisableBack.
    @JavascriptInterface
    public void SetBack(boolean isDisable) {
        mAppbase.SetDisableBack(isDisable);
    }

    // Sets badge text on an ImBadge control on the UI thread; other ids are ignored.
    @JavascriptInterface
    public void SetBadge(final String mapid, final String value) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
                    if (_ctrlBase instanceof ImBadge) {
                        ImBadge imBadge = (ImBadge) _ctrlBase;
                        imBadge.SetBadgeText(value);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void SetChainAgeNo(int chainageNo) {
        try {
            mGeoTracker.setmChainageNo(chainageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only activities that implement IOnCompleteHandler receive the message; for others it is
    // dropped.
    @JavascriptInterface
    public void SetCompleteMessage(String message) {
        if (mAppbase instanceof IOnCompleteHandler) {
            IOnCompleteHandler onCompleteHandler = (IOnCompleteHandler) mAppbase;
            onCompleteHandler.SetOnCompleteMessage(message);
        }
    }

    @JavascriptInterface
    public void SetDataLookupValue(String lookupname, String lookupValue, String lookupKey, String lookupValue2, String lookupValue3) {
        try {
            CacheManager cacheManager = CacheManager.GetInstance(null);
            IMobi_DataLookup dataLookup = (IMobi_DataLookup) cacheManager.GetDatalookup(lookupname);
            if (dataLookup != null) {
                dataLookup.SetLookupItem(lookupValue, lookupKey, lookupValue2, lookupValue3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
    }

    // Sets the static debug flag on imobiClient, which every user of that class sees.
    @JavascriptInterface
    public void SetDebug(boolean isdebug) {
        SavePrefs("DEBUG", String.valueOf(isdebug));
        imobiClient.isdebug = isdebug;

    }

    // Looks only in the main field map, so sub-form and dialog fields are not reached.
    @JavascriptInterface
    public void SetError(String fieldName, String errorMessage) {
        IMobiCtrl imobiCtrl = mAppbase.getFieldMap().get(fieldName);
        if (imobiCtrl != null) {
            imobiCtrl.setErrorMsg(errorMessage);
        }
    }

    // Records a feedback entry, gated by a recurrence rule of the form "type value", such as "day
    // 2", "week 1", "month 1" or "in_week 1,3". With no rule the entry is always inserted. With a
    // rule, an existing record is updated only once enough time has passed since last_submittime.
    // A first record is inserted at once, except for in_week, which also requires the current week
    // of the month to be listed.
    @JavascriptInterface
    public void SetFeedback(String key, String question, String Email, String fvRecurrence) {
        try {
            DBFeedback dbFeedback = new DBFeedback(mAppbase);
            boolean mSaved = false;
            if (fvRecurrence.length() > 0) {
                Calendar cal = Calendar.getInstance();
                // A rule needs both parts. "day" alone has no second token, so the index throws
                // and the outer catch ends the call.
                String arrRecurrence[] = fvRecurrence.split(" ");
                String fvType = arrRecurrence[0].toLowerCase();
                String fvValue = arrRecurrence[1]; //1 or 2 .. week 1
                List<ContentValues> recordList = dbFeedback.GetFeedbackSettings(key);
                if (recordList.size() > 0) { //value exists
                    ContentValues contentValues = recordList.get(0);
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(contentValues.getAsLong("last_submittime"));
                    switch (fvType) {
                        case "day":
                            //we need to calculate days difference
                            int days = cal.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR);
                            int gapdays = days / 1;
                            if (gapdays >= Integer.parseInt(fvValue)) {
                                dbFeedback.UpdateFeedbackStatus(key, question, "1", Email);
                                mSaved = true;
                            }
                            break;
                        case "week":
                            //we need to calculate week difference .. use weeknumber
                            int week = cal.get(Calendar.WEEK_OF_YEAR) - cal2.get(Calendar.WEEK_OF_YEAR);
                            if (week >= Integer.parseInt(fvValue)) {
                                dbFeedback.UpdateFeedbackStatus(key, question, "1", Email);
                                mSaved = true;
                            }
                            break;
                        case "month":
                            //we need to calculate month difference .. use calender month
                            int months = cal.get(Calendar.MONTH) - cal2.get(Calendar.MONTH);
                            if (months >= Integer.parseInt(fvValue)) {
                                dbFeedback.UpdateFeedbackStatus(key, question, "1", Email);
                                mSaved = true;
                            }
                            break;
                        // fvValue lists the allowed weeks of the month; for example, "1,3" accepts
                        // weeks 1 and 3. A submission earlier in the same month blocks a save
                        // unless the current week number is higher than that submission's week.
                        case "in_week": //fvValue = exact week number 2 means .. week 2
                            String arrWeeks[] = fvValue.split(",");
                            int currentWeekNo = cal.get(Calendar.WEEK_OF_MONTH);
                            if (ArrayUtils.contains(arrWeeks, String.valueOf(currentWeekNo))) {
                                //just check already this week saved
                                int prevWeekNumber = -1;
                                // A submission from another month leaves prevWeekNumber at -1, so
                                // any listed week is allowed.
                                if (cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
                                    prevWeekNumber = cal2.get(Calendar.WEEK_OF_MONTH);
                                if (currentWeekNo > prevWeekNumber) {
                                    //save allowed .. this week not submitted yet
                                    dbFeedback.UpdateFeedbackStatus(key, question, "1", Email);
                                    mSaved = true;
                                }
                            }
                            break;
                    }
                } else { //no value saved earlier .. need to add by looking condition
                    if (arrRecurrence[0].toLowerCase().equals("in_week")) {
                        String arrWeeks[] = fvValue.split(",");
                        int currentWeekNo = cal.get(Calendar.WEEK_OF_MONTH);
                        if (ArrayUtils.contains(arrWeeks, String.valueOf(currentWeekNo))) {
                            dbFeedback.InsertFeedback(key, question, "1", Email);
                            mSaved = true;
                        }

                    } else {
                        dbFeedback.InsertFeedback(key, question, "1", Email);
                        mSaved = true;
                    }
                }
            }
            // The insert for calls without a rule happens here. For calls with a rule, mSaved
            // stays false and nothing more is written when the gap is too small.
            if (!mSaved && fvRecurrence.length() == 0) {
                dbFeedback.InsertFeedback(key, question, "1", Email);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
    }

    // Row-aware setter; it posts to the UI thread through SetFieldValue.
    @JavascriptInterface
    public void SetField(String subFormName, int rowIndex, String fieldName, String fieldValue) {
        SetFieldValue(subFormName, rowIndex, fieldName, fieldValue);
    }

    @JavascriptInterface
    public void SetField(String fieldName, String fieldValue) {
        SetFieldValue("", 0, fieldName, fieldValue);
    }

    // Posts to the UI thread before changing the enabled state of a main-form or dialog field.
    @JavascriptInterface
    public void SetFieldEnable(final String fieldName, final int enable) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetFieldEnable("", 0, fieldName, enable);
            }
        });
    }

    // Writes value into a field's widget according to its datatype and must run on the UI thread.
    // Unknown datatypes and missing fields are ignored, and exceptions are logged rather than
    // thrown.
    public void SetFieldValueInternal(String subFormName, int rowIndex, String fieldName, String value) {
        try {
            IMobiCtrl imobiCtrl = GetIMobiCtrl(subFormName, rowIndex, fieldName);
            if (imobiCtrl != null) {

                View[] ctrls = imobiCtrl.getCtrl();
                if (imobiCtrl.getDatatype().equals("2") || imobiCtrl.getDatatype().equals("3") || imobiCtrl.getDatatype().equals("7") || imobiCtrl.getDatatype().equals("104")) {
                    TextView textView = (TextView) ctrls[2];
                    if (!imobiCtrl.getDatatype().equals("7")) {
                        // Keeps the caret close to where it was. With the caret at 5 and a
                        // 10-character new text, the selection moves to 4; a caret at 0, or one
                        // not inside the new text, moves to the end.
                        int cursorpos = textView.getSelectionStart();
                        EditText editText = (EditText) textView;
                        // Turns the two-character sequence backslash-n, as sent from JavaScript,
                        // into a real line break.
                        String newText = value.replaceAll("\\\\n", "\n");
                        editText.setText(newText);
                        if (cursorpos > 0 && newText.length() > cursorpos) {
                            editText.setSelection(cursorpos - 1);
                        } else
                            editText.setSelection(newText.length());
                    } else {
                        // Display-only text is rendered as HTML, with both literal backslash-n and
                        // real newlines becoming <br>. The update is skipped when the current text
                        // equals the raw value.
                        String prevtext = textView.getText().toString();
                        if (!prevtext.equals(value))
                            textView.setText(Html.fromHtml(value.replaceAll("\\\\n", "<br>").replaceAll("\\n", "<br>")), TextView.BufferType.NORMAL);
                    }
                } else if (imobiCtrl.getDatatype().equals("16") || imobiCtrl.getDatatype().equals("126")) {
                    IMobi_DropDown dropDown = (IMobi_DropDown) imobiCtrl.getIMobi_control();
                    dropDown.SetField(value);
                } else if (imobiCtrl.getDatatype().equals("111")) {
                    IMobi_DropDown dropDown = (IMobi_DropDown) imobiCtrl.getIMobi_control();
                    dropDown.SetFieldText(value);
                } else if (imobiCtrl.getDatatype().equals("101")) {
                    ImageView imageView = (ImageView) ctrls[3];
                    // value is an image key in the DBImageQ store, not image data. The stored
                    // base64 is decoded, scaled to a 40 dp square and shown, and the key is kept
                    // in the view's tag.
                    if (value.length() > 0) {
                        try {
                            DBImageQ dbImageQ = DBImageQ.GetInstance(mAppbase);
                            String imgBase64 = dbImageQ.GetImageBase64(value);
                            // Stored strings of 100 characters or fewer are treated as no image
                            // and leave the view unchanged.
                            if (imgBase64.length() > 100) {
                                byte[] args = Base64.decode(imgBase64);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(args, 0, args.length);
                                int dim = mAppbase.dpToPx(40);
                                bitmap = mAppbase.scaleBitmap(bitmap, dim, dim);
                                imageView.setImageBitmap(bitmap);
                                imageView.setTag(value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.Log(e);
                            imageView.setImageDrawable(null);
                            // An error whose message contains "space is not enough" gets the
                            // storage alert, and any other error gets the generic retry alert. The
                            // return skips the rest of the method.
                            if (e.getMessage().contains("space is not enough")) {
                                mAppbase.ShowAlert("Error", "Space is not available to store image");
                            } else {
                                mAppbase.ShowAlert("Error", "Unable to process image. Please try again");
                            }
                            return;
                        }
                    }

                } else if (imobiCtrl.getDatatype().equals("106")) {
                    // Same as datatype 101, except the view is also made visible once an image
                    // loads.
                    ImageView imageView = (ImageView) ctrls[3];
                    if (value.length() > 0) {
                        try {
                            DBImageQ dbImageQ = DBImageQ.GetInstance(mAppbase);
                            String imgBase64 = dbImageQ.GetImageBase64(value);
                            if (imgBase64.length() > 100) {
                                byte[] args = Base64.decode(imgBase64);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(args, 0, args.length);
                                int dim = mAppbase.dpToPx(40);
                                bitmap = mAppbase.scaleBitmap(bitmap, dim, dim);
                                imageView.setImageBitmap(bitmap);
                                imageView.setTag(value);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.Log(e);
                            imageView.setImageDrawable(null);
                            if (e.getMessage().contains("space is not enough")) {
                                mAppbase.ShowAlert("Error", "Space is not available to store image");
                            } else {
                                mAppbase.ShowAlert("Error", "Unable to process image. Please try again");
                            }
                            return;
                        }
                    }

                } else if (imobiCtrl.getDatatype().equals("4") || imobiCtrl.getDatatype().equals("109") || imobiCtrl.getDatatype().equals("125")) {
                    Spinner spinner = (Spinner) ctrls[2];
                    // Matches by Lookup id. A value not in the list selects position 0, but it is
                    // still stored as the edit and selected value.
                    int selectedValue = GetSpinnerIndex(spinner, value);
                    imobiCtrl.setEditValue(value);
                    imobiCtrl.setSelectedValue(value);
                    spinner.setSelection(selectedValue);
                } else if (imobiCtrl.getDatatype().equals("110")) {
                    Spinner spinner = (Spinner) ctrls[2];
                    // This datatype matches by display name instead of id.
                    int selectedValue = GetSpinnerTextIndex(spinner, value);
                    spinner.setSelection(selectedValue);
                } else if (imobiCtrl.getDatatype().equals("5") || imobiCtrl.getDatatype().equals("6") || imobiCtrl.getDatatype().equals("8")) {
                    Button button = (Button) ctrls[2];
                    button.setText(value);
                } else if (imobiCtrl.getDatatype().equals("103")) {
                    ToggleButton toggleButton = (ToggleButton) ctrls[2];
                    // Only "1" checks the toggle; any other text unchecks it.
                    if (value.equals("1"))
                        toggleButton.setChecked(true);
                    else
                        toggleButton.setChecked(false);
                } else if (imobiCtrl.getDatatype().equals("107") || imobiCtrl.getDatatype().equals("108")) {
                    TextView textView = (TextView) ctrls[3];
                    textView.setText(value);
                } else if (imobiCtrl.getDatatype().equals("112") || imobiCtrl.getDatatype().equals("113")) {
                    ((IMobi_OptionGroup) imobiCtrl.getIMobi_control()).SetField(value);
                } else if (imobiCtrl.getDatatype().equals("114")) {
                    IMobi_RatingCtrl ratingCtrl = (IMobi_RatingCtrl) imobiCtrl.getIMobi_control();
                    ratingCtrl.SetField(value);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    // Index-based setter in which value is a list position; for example, "2" selects the third
    // item. For spinners of datatypes 4, 109 and 125, the item's name becomes the edit value.
    // setSelectedValue at the end runs only for the spinner cases, because the option-group and
    // default branches return early. A value that is not a number throws NumberFormatException,
    // which is logged.
    public void SetFieldValueInternalV2(String subFormName, int rowIndex, String fieldName, String value) {
        try {
            IMobiCtrl imobiCtrl = GetIMobiCtrl(subFormName, rowIndex, fieldName);
            if (imobiCtrl != null) {

                View[] ctrls = imobiCtrl.getCtrl();
                switch (imobiCtrl.getDatatype()) {
                    case "4":
                    case "109":
                    case "125":
                        //get lookup list and find correct value
                        Spinner spinner = (Spinner) ctrls[2];
                        int position = Integer.parseInt(value);
                        Lookup lookup = (Lookup) spinner.getItemAtPosition(position);
                        imobiCtrl.setEditValue(lookup.getName());
                        spinner.setSelection(position);
                        break;
                    case "110":
                        Spinner spinnerV3 = (Spinner) ctrls[2];
                        spinnerV3.setSelection(Integer.parseInt(value));
                        break;
                    case "112":
                    case "113":
                        IMobi_OptionGroup _optionGroup = (IMobi_OptionGroup) imobiCtrl.getIMobi_control();
                        _optionGroup.SetValueV2(value);
                        return;
                    default:
                        return;
                }

                imobiCtrl.setSelectedValue(value);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    // Gets the GeoTracker singleton and starts LocationUpdaterService as a foreground service when
    // it is not already running. It then registers the broadcast receiver again on the current
    // activity.
    public void SetGeoTracker() {
        mGeoTracker = GeoTracker.GetInstance(context);

        if (!mGeoTracker.isServiceRunning(LocationUpdaterService.class)) {
            try {
                Intent intent = new Intent(context, LocationUpdaterService.class);
                ContextCompat.startForegroundService(context, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RegisterBroadcastReceiver();

    }

    // Loads url with Glide, animation off, into a mapped control that is an ImageView; other ids
    // do nothing.
    @JavascriptInterface
    public void SetImage(final String imageid, String url) {
        try {
            IMobi_CtrlBase ctrlBase = mCtrlBasehashList.get(imageid);
            if (ctrlBase instanceof ImageView) {
                ImageView imageView = (ImageView) ctrlBase;
                GlideApp.with(mAppbase.getApplicationContext())
                        .load(url)
                        .dontAnimate()
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    // width and height are parsed as integer pixel sizes, where -1 and -2 are the MATCH_PARENT and
    // WRAP_CONTENT constants. New params of the same class as the current ones replace them, so
    // margins and rules from the old params are not kept. Views whose params are of another class
    // are left unchanged.
    @JavascriptInterface
    public void SetLayoutParm(final String mapid, final String width, final String height) {
        try {
            mAppbase.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(mapid);
                    if (_ctrlBase instanceof View) {
                        View view = (View) _ctrlBase;
                        ViewGroup.LayoutParams layoutParams = null;
                        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            layoutParams = new RelativeLayout.LayoutParams(Integer.parseInt(width), Integer.parseInt(height));
                        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            layoutParams = new LinearLayout.LayoutParams(Integer.parseInt(width), Integer.parseInt(height));
                        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                            layoutParams = new FrameLayout.LayoutParams(Integer.parseInt(width), Integer.parseInt(height));
                        } else if (view.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                            layoutParams = new ConstraintLayout.LayoutParams(Integer.parseInt(width), Integer.parseInt(height));

                        } else if (view.getLayoutParams() instanceof AbsListView.LayoutParams) {
                            layoutParams = new AbsListView.LayoutParams(Integer.parseInt(width), Integer.parseInt(height));
                        } else {
                            return;
                        }

                        view.setLayoutParams(layoutParams);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void SetRouteProvider(String jsonArray) {
        try {
            mGeoTracker.SetProviders(jsonArray);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Switches the handler to a new activity only when that activity is at least STARTED. The
    // receiver is removed from the old activity before mAppbase changes and registered on the new
    // one afterwards, since registration belongs to the activity object. If the new activity is
    // not started, the previous one stays in use.
    public void SetScreenbase(AppBase appbase) {
        if (appbase.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || appbase.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            UnRegisterBroadcastReceiver();
            this.mAppbase = appbase;
            RegisterBroadcastReceiver();
        }
    }

    @JavascriptInterface
    public void SetSubFormFieldEnable(String subFormName, int rowIndex, String columnName, int enabled) {
        SetFieldEnable(subFormName, rowIndex, columnName, enabled);
    }

    // Only controls that are TextViews change, and the text is set on the UI thread.
    @JavascriptInterface
    public void SetText(final String viewId, final String text) {
        try {
            IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(viewId);
            if (_ctrlBase instanceof TextView) {
                TextView _textview = (TextView) _ctrlBase;
                mAppbase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _textview.setText(text);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    // Extracts logcat output and then shares the log through Logger, passing extractLogCat on to
    // ShareLog.
    @JavascriptInterface
    public void ShareLog(boolean extractLogCat) {
        Logger.extractLogcat(mAppbase);
        Logger.ShareLog(extractLogCat, mAppbase);

    }

    @JavascriptInterface
    public void ShowAlert(final String title, final String message) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAppbase.ShowAlert(title, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // The sheet is shown only while the activity is RESUMED. Showing a fragment after state has
    // been saved throws, so calls at other times are dropped.
    @JavascriptInterface
    public void ShowBottomSheet(final String message1, final String message2, String btnFirstLabel, String btnSecondLabel, boolean isCancel) {
        if (mAppbase.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            BottomSheetDialog openSheet = new BottomSheetDialog(mAppbase, null, message1, message2, btnFirstLabel, btnSecondLabel, isCancel);
            openSheet.show(mAppbase.getSupportFragmentManager(), "IMAPP_BOTTOM_SHEET");
        }
    }

    @JavascriptInterface
    public void ShowControl(final int viewId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = mAppbase.findViewById(viewId);
                if (view != null)
                    view.setVisibility(View.VISIBLE);

            }
        });
    }

    // Opens a maps app through a geo URI such as "geo:0,0?q=12.5,77.25(Site)", where the text in
    // parentheses labels the point.
    @JavascriptInterface
    public void ShowDirection(String where, final String latitude, final String longitude) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String geoLocation = String.format("geo:0,0?q=%s,%s(%s)", latitude, longitude, where);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(geoLocation));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAppbase.startActivity(intent);
            }
        });
    }

    // Reverse of HideField: shows the parent view and records it as visible. For datatypes 109 and
    // 125 it also shows the layout whose id equals the form id.
    @JavascriptInterface
    public void ShowField(final String fieldName) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobiCtrl imobiCtrl = GetIMobiCtrl("", 0, fieldName);
                if (imobiCtrl != null) {
                    imobiCtrl.getPCtrl().setVisibility(View.VISIBLE);
                    imobiCtrl.setVisible(true);
                    if (imobiCtrl.getDatatype().equals("109") || imobiCtrl.getDatatype().equals("125")) {
                        int formId = Integer.parseInt(imobiCtrl.getFormid());
                        LinearLayout view = (LinearLayout) imobiCtrl.getPCtrl().getRootView().findViewById(formId);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });
    }

    // As with HideFieldValue, rowIndex 0 skips the sub-form lookup.
    @JavascriptInterface
    public void ShowFieldValue(String subFormName, String fieldName, String hiddenValues) {
        ShowFieldValue(subFormName, 0, fieldName, hiddenValues);
    }

    @JavascriptInterface
    public void ShowSubField(final String subFormName, final int rowIndex, final String fieldName) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMobiCtrl imobiCtrl = GetIMobiCtrl(subFormName, rowIndex, fieldName);
                if (imobiCtrl != null) {
                    imobiCtrl.getPCtrl().setVisibility(View.VISIBLE);
                    imobiCtrl.setVisible(true);
                    if (imobiCtrl.getDatatype().equals("109") || imobiCtrl.getDatatype().equals("125")) {
                        int formId = Integer.parseInt(imobiCtrl.getFormid());
                        LinearLayout view = (LinearLayout) imobiCtrl.getPCtrl().getRootView().findViewById(formId);
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });
    }

    @JavascriptInterface
    public void ShowSubFieldValue(final String subFormName, final int rowIndex, final String fieldName, final String hiddenValues) {
        ShowFieldValue(subFormName, rowIndex, fieldName, hiddenValues);
    }

    // Calls Show on a mapped control on the UI thread; unknown ids are ignored.
    @JavascriptInterface
    public void ShowView(final String viewId) {
        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCtrlBasehashList.containsKey(viewId)) {
                    IMobi_CtrlBase _ctrlBase = mCtrlBasehashList.get(viewId);
                    _ctrlBase.Show();
                }

            }
        });
    }

    // Starts tracking for routeid and petrolid through GeoTracker.StartPetrol; errors are printed
    // and ignored.
    @JavascriptInterface
    public void StartPetrol(int routeid, int petrolid) {
        try {
            mGeoTracker.StartPetrol(routeid, petrolid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Overload routed to GeoTracker.StartPetrolV2 with a count and a description.
    @JavascriptInterface
    public void StartPetrol(int routeid, int userPetrolCount, String description) {
        try {
            mGeoTracker.StartPetrolV2(routeid, userPetrolCount,description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Starts tracking with track type 0.
    @JavascriptInterface
    public void StartRouteAudit(int trackAuditId, int intervalTimeSec) {
        try {
            mGeoTracker.Start(trackAuditId, intervalTimeSec,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StartRouteAudit(int trackAuditId, int intervalTimeSec,int trackType) {
        try {
            mGeoTracker.Start(trackAuditId, intervalTimeSec,trackType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StartRouteAudit(int trackAuditId, int intervalTimeSec,int trackType,String routeName,int isUserSelectedTrack) {
        try {
            mGeoTracker.StartV2(trackAuditId, intervalTimeSec, trackType,routeName,isUserSelectedTrack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // StartV2 overload with the track type fixed at 0.
    @JavascriptInterface
    public void StartRouteAudit(int trackAuditId, int intervalTimeSec,String routeName,int isUserSelectedTrack) {
        try {
            mGeoTracker.StartV2(trackAuditId, intervalTimeSec, 0, routeName, isUserSelectedTrack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void StopRouteAudit(int formId) {
        try {
            mGeoTracker.Clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stores the path in imobiClient's static field, then opens the Updater activity.
    @JavascriptInterface
    public void UpdateVersion(String mPath) {
        imobiClient.setPath(mPath);
        Intent intent = new Intent(mAppbase, Updater.class);
        mAppbase.startActivity(intent);
    }

    // Performs a GET or POST through JSONParser and hands the result to the page function
    // WebGetCallback, along with the elapsed whole seconds. A wait dialog is shown before the
    // request and hidden after the callback is posted. A method other than GET or POST, matched
    // without regard to case, sends nothing and reports "".
    @JavascriptInterface
    public void WebGet(String url, String postData, String method, String jsonFieldName, final String headerGroupName) {
        // A one-element array lets the inner Runnable assign the result, because captured locals
        // must be effectively final.
        final String[] result = {""};
        // The work is posted to the calling thread's own Looper, not the main one; only the dialog
        // calls move to the UI thread.
        new Handler(Looper.myLooper()).post(new Runnable() {
            public void run() {
                mAppbase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowWaitDialog();
                    }
                });

                ArrayMap<String, String> JsonHeaders = GetJsonHeaders(headerGroupName);
                JSONParser jsonParser = JSONParser.GetInstance(mAppbase);

                Calendar mcalTime = Calendar.getInstance();
                Date start = mcalTime.getTime();
                if (method.toUpperCase().equals("GET")) {
                    result[0] = jsonParser.get(url, jsonFieldName, JsonHeaders);
                } else if (method.toUpperCase().equals("POST")) {
                    result[0] = jsonParser.post(url, postData, jsonFieldName, JsonHeaders);
                }
                Calendar mcalTimeEnd = Calendar.getInstance();
                Date end = mcalTimeEnd.getTime();
                // Elapsed time is cut to whole seconds; for example, 2,900 ms reports "2".
                long totalmillis = end.getTime() - start.getTime();
                String timeTaken = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(totalmillis));
                String finalresult = result[0];
                WebGetCallback(finalresult, timeTaken);

                mAppbase.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HideWaitDialog();
                    }
                });

            }
        });
    }

    // Hands a response and its timing to the page function WebGetCallback. Both go through
    // toJsString, so any response text forms a valid single-quoted literal.
    public void WebGetCallback(String response, String timetaken) {
        try {
            final String javascript = "javascript:WebGetCallback(" + toJsString(response) + "," + toJsString(timetaken) + ");";
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(javascript);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
        WebCommandHandler2.setScript("");
    }

    private static String toJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '.' || c == ',' || c == '-' || c == '_' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    // Unregisters first so a second call does not register the same receiver twice, then registers
    // it on the current activity with INTENT_FILTER.
    protected void RegisterBroadcastReceiver() {
        try {
            UnRegisterBroadcastReceiver();
            mAppbase.registerReceiver(broadcastReceiver, INTENT_FILTER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public HashMap<String, IMobi_CtrlBase> getmCtrlBasehashList() {
        return mCtrlBasehashList;
    }

    public WebView getmReportWebView() {
        return mReportWebView;
    }

    // Reads the raw template afresh on each call.
    public String getwebhandlerSrc() {
        return ReadFile();
    }

    // Registers a result launcher under the fixed key "facerecognition" and starts
    // FaceRegisterActivity with value and mode "1". A toast reports success when the result is OK
    // and its "status" extra is "success", and reports failure otherwise.
    @JavascriptInterface
    public void launchFaceRecognition(final String value, String mode) {
        Log.i("@tag", "face id" + value + "module" + mode);

        mAppbase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityResultLauncher<Intent> activityLauncher = mAppbase.getActivityResultRegistry().register("facerecognition", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData().getStringExtra("status").equals("success"))
                        Toast.makeText(mAppbase, "Face successfully matched", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(mAppbase, "Face verification failed", Toast.LENGTH_SHORT).show();

                    }
                });
                Intent intent = new Intent(mAppbase, FaceRegisterActivity.class);
                intent.putExtra("value",value);
                intent.putExtra("mode","1");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityLauncher.launch(intent);
            }
        });
    }

    // Starts a video call screen for the listed users. userNames and userTokens are parallel
    // arrays walked by userTokens' length, so userNames must be at least as long. The caller's
    // name comes from the first row of the authentication table, or "unknown" when that row has no
    // name. Without network an alert is shown; without overlay permission the settings screen
    // opens and the call is not started.
    @JavascriptInterface
    @RequiresApi(api = 23)
    public void launchVideoCall(String meetingRoomId, String[] userNames, String[] userTokens, int isScreenShot) {
        ArrayList<UserList> userList = new ArrayList<>();
        for (int i = 0; i < userTokens.length; i++) {
            userList.add(new UserList(userNames[i], userTokens[i]));
        }
        // For example, two tokens give "multiple", while one token or none gives "single".
        String memberCount = userList.size() > 1 ? "multiple" : "single";
        CommonUtils commonUtils = CommonUtils.INSTANCE;
        String fcmKey = commonUtils.getFcmKey(mAppbase);
        try {
            String userName = "";
            List<ContentValues> userInfo = DBAuthentication.GetInstance(mAppbase).GetUserInfo();
            if (userInfo.size() > 0) {
                userName = userInfo.get(0).getAsString("USERNAME");
                userInfo.get(0).getAsString("USERMOBILE");
                if (userName == null) {
                    userName = "unknown";
                }
            }
            Intent intent = new Intent(mAppbase, CallActivity.class);
            intent.putExtra("meetingType", "video");
            intent.putExtra("member_count", memberCount);
            intent.putExtra("meeting_room_id", meetingRoomId);
            intent.putExtra("user_tokens", userList);
            intent.putExtra("userName", userName);
            intent.putExtra("CURRENT_USER_NAME", userName);
            intent.putExtra("status_io", "outgoing");
            intent.putExtra("fcm_token", fcmKey);
            intent.putExtra("isScreenShot", isScreenShot);
            // Network is checked before permission, so an offline user sees the alert even when
            // overlay permission is missing.
            if (commonUtils.isNetworkConnected(mAppbase)) {
                // Settings.canDrawOverlays exists from API 23, matching the method's
                // @RequiresApi(23) annotation.
                if (!Settings.canDrawOverlays(mAppbase)) {
                    // the call screen needs the overlay permission for its screenshot widget
                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + mAppbase.getPackageName()));
                    mAppbase.startActivityForResult(permissionIntent, 0);
                    Toast.makeText(mAppbase, "Please allow this permission to show screenshot widget", Toast.LENGTH_LONG).show();
                } else {
                    mAppbase.startActivity(intent);
                }
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(mAppbase).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage("Couldn't place call.Make sure your phone has an internet connection and try again.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", (dialog, which) -> dialog.dismiss());
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mAppbase, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    // Replaces the control map that the id-based bridge methods search.
    public void setmCtrlBasehashList(HashMap<String, IMobi_CtrlBase> mCtrlBasehashList) {
        this.mCtrlBasehashList = mCtrlBasehashList;
    }

    public void setmReportWebView(WebView mReportWebView) {
        this.mReportWebView = mReportWebView;
    }


    // Actions handled by IMBroadcastReceiver; each branch of onReceive matches one of these four.
    private static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("lmdi.imobi.ACTION_TRACKEDLATLONG");
        filter.addAction("lmdi.imobi.ACTION_TRACKEDJSON");
        filter.addAction("lmdi.imobi.ACTION_PETROLVALIDATE");
        filter.addAction("lmdi.imobi.ACTION_LASTLOCATION");
        return filter;
    }

    // Instance field initialised before the constructor body runs, so it is ready when the
    // constructor's SetGeoTracker registers the receiver.
    public final IntentFilter INTENT_FILTER = createIntentFilter();

    // Shows the given text as a short toast on the current activity.
    @JavascriptInterface
    public void showToast(String bottomsheetString) {
        Toast.makeText(mAppbase, bottomsheetString, Toast.LENGTH_SHORT).show();

    }

    // Implemented by an activity that accepts the text passed to SetCompleteMessage.
    public interface IOnCompleteHandler {
        void SetOnCompleteMessage(String message);
    }

    // Receives the success flag and message from ExecuteOnBeforeReturn, which calls it on the UI
    // thread.
    public interface OnBeforeExecutehandler {
        void OnBeforeReturn(boolean success, String message);
    }


    // Non-static inner receiver, so it can reach mWebView and mScript. Each handled broadcast
    // becomes a call to a page function, posted to the main looper because loadUrl must run on the
    // WebView's thread.
    public class IMBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("lmdi.imobi.ACTION_TRACKEDLATLONG")) {
                    double lat = intent.getDoubleExtra("lat", 0);
                    double lng = intent.getDoubleExtra("lng", 0);
                    int petrolId = intent.getIntExtra("tracktype", 0);
                    // The float "speed" extra is truncated to an int and passed as the fourth
                    // argument, so 3.9 becomes 3; the "tracktype" extra is passed as the third.
                    int distance = (int) intent.getFloatExtra("speed", 0);
                    final String javascript = "javascript:" + WebCommandHandler2.getScript() + ";SentGeoTracker('" + lat + "','" + lng + "'," + petrolId + ",'" + distance + "');";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.loadUrl(javascript);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                } else if (intent.getAction().equals("lmdi.imobi.ACTION_TRACKEDJSON")) {
                    String jsonArray = intent.getStringExtra("json");
                    // The JSON goes in as an escaped string literal, so the page function receives
                    // text to parse, not an object.
                    final String javascript = "javascript:" + mScript + ";SentGeoTrackerJson(" + toJsString(jsonArray) + ");";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.loadUrl(javascript);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                else if(intent.getAction().equals("lmdi.imobi.ACTION_PETROLVALIDATE")){
                    boolean isValid = intent.getBooleanExtra("valid",false);
                    boolean isTrackAvailable = intent.getBooleanExtra("trackAvailable",false);
                    // The booleans are inserted as the literals true or false.
                    final String javascript = "javascript:" + mScript + ";PreCheckPetrolingCallBack(" + isValid+","+isTrackAvailable + ");";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.loadUrl(javascript);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else if (intent.getAction().equals("lmdi.imobi.ACTION_LASTLOCATION")) {
                    double lat = 0;
                    double lng = 0;
                    String providerName = "";
                    // Without a location extra, the page receives 0, 0 and an empty provider name.
                    Parcelable parcelable = intent.getParcelableExtra("location");
                    if (parcelable != null) {
                        Location mLocation = (Location) parcelable;
                        if (mLocation != null) {
                            lat = mLocation.getLatitude();
                            lng = mLocation.getLongitude();
                            providerName = mLocation.getProvider();
                        }
                    }

                    final String javascript = "javascript:" + mScript + ";GetTrackLatLongCallBack(" + lat + ", " + lng + "," + toJsString(providerName) + ");";
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mWebView.loadUrl(javascript);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }



}
