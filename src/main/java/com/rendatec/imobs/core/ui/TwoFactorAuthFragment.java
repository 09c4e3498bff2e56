/*
 * Shows a full-screen, non-cancelable two-factor authentication dialog whose UI is an HTML page,
 * taken from XML screen settings and rendered in a WebView. The page calls into Java through two
 * JavaScript bridges: the shared WebCommandHandler, exposed as "imobi", and the inner
 * ButtonClickJavascriptInterface, exposed as "MyFunction". The second bridge requests and verifies
 * OTP codes through JSONParser.JsonAuth and opens face dialogs. A verified OTP or a face unlock
 * leads to ResetAuthChecking, which stores the next time authentication is due, clears Utility
 * flags and dismisses the dialog. setContext must be called before the view is created, and
 * onResume must run before any reset, because onResume assigns settingsDatabase.
 */
package com.rendatec.imobs.core.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.XMlStringBuilder;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_AuthOtpReqResult;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.settings.TwoFactorSetting;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.database.DBSettings;
import com.rendatec.imobs.core.databinding.FragmentTwoFactorAuthBinding;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.faceunlock.dialog.TwoFactorFaceUnlockDialog;
import com.rendatec.imobs.faceunlock.ui.listeners.FaceListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TwoFactorAuthFragment extends DialogFragment implements FaceListener {
    //imobi ui controls
    FragmentTwoFactorAuthBinding binding;
    /**
     * Created on first render in BuildReport and reused afterwards; it stays null until a screen
     * has been built, which is why seConnectionAlert checks it.
     */
    IMobi_Webview webView;
    IMobiWsObject screenObject;
    GenSettings genSettings;
    TwoFactorSetting twoFactorSetting;
    /**
     * Holds the most recent OTP request or verify response and is overwritten by each bridge call.
     */
    IM_AuthOtpReqResult authResult;
    //  getting user mobile number
    String userMobile = "";
    //classes
    private AppBase context;
    //  handling request through static object
    private static WebCommandHandler mWebCommandHandler;
    /**
     * Key of the 2FA screen, copied from the two-factor settings in onCreateView; it is used both
     * as the cache key and as the server navigation id.
     */
    private String screenid;
    GenSettingManager genSettingManager;
    JSONParser jsonParser;
    DBAuthentication authDatabase;
    CacheManager cacheManager;
    DBSettings settingsDatabase;
    imobiClient client;

    // adding web from script
    @SuppressLint("SetJavaScriptEnabled")
    private void BuildReport(Node rptScreen, ViewGroup viewGroup) {
        try {
            // Builds or reuses the WebView, injects the system script into the screen HTML,
            // attaches both JavaScript bridges and loads the page; any exception is logged and the
            // dialog stays empty.
            Log.d("TEST_S", "BuildReport");
            if (webView == null) {
                webView = new IMobi_Webview(context);
                // The view fills the layoutWeb container, and its transparent background lets the
                // dialog's own background show through.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                webView.setLayoutParams(params);
                //  make web transparent
                webView.setBackgroundColor(Color.TRANSPARENT);


                //	apply settings

                webView.getSettings().setDomStorageEnabled(true);

                // JavaScript is required because the page reaches back into Java only through the
                // interfaces added below.
                webView.getSettings().setJavaScriptEnabled(true);

                webView.getSettings().setLoadsImagesAutomatically(true);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                // The view is added only when it is first created, so later renders replace the
                // page content without stacking extra views.
                binding.layoutWeb.addView(webView);
            }
            //	Get Screen Script
            String screenScript = XMlStringBuilder.GetInnerXml(rptScreen);
            // The "[System Script]" marker in the screen HTML is replaced with the full text of
            // the imobscript raw resource; if reading fails, the marker is replaced with an empty
            // string.
            String imobilScript = GetSysScript();

            screenScript = screenScript.replace("[System Script]", imobilScript);

            // mWebCommandHandler is static, so every instance of this fragment shares the handler
            // obtained from AppBase and points it at the newest WebView.
            mWebCommandHandler = context.getWebCommandhandler();

            //	set the Context on which the Web has to be loaded
            mWebCommandHandler.SetScreenbase(context);
            mWebCommandHandler.setmReportWebView(webView);
            webView.addJavascriptInterface(mWebCommandHandler, "imobi");
            ButtonClickJavascriptInterface bcji = new ButtonClickJavascriptInterface(getContext());
            webView.addJavascriptInterface(bcji, "MyFunction");

            // Clearing the cache and first loading about:blank makes each render start from an
            // empty page instead of showing leftover content.
            webView.clearCache(true);

            webView.loadUrl("about:blank");
            webView.loadDataWithBaseURL("file:///android_asset/", screenScript, "text/html", "utf-8", null);


        } catch (Exception ex) {

            Logger.error(ex);
            Log.d("TEST_S", "BuildReport Exception : " + ex.getMessage());
        }
    }

    //	fetch script files pages such as imobi-script
    private String GetSysScript() {
        // Returns the raw resource as a string decoded with the default charset, or "" if opening
        // or reading throws.
        String retVal = "";
        try {
            InputStream inputStream;

            inputStream = getResources().openRawResource(R.raw.imobscript);

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            retVal = new String(buffer);

        } catch (Exception ex1) {
            //	Ignore the exception
        }

        return retVal;
    }

    /**
     * @desc this method is to reset the values after successful authentication
     */
    private void ResetAuthChecking() {
        // Computes the next authentication time from the interval settings, saves it as "<date>,0"
        // under settings id 3, resets the OTP and loaded flags and closes the dialog.
        SharedPreferences authObject = getContext().getSharedPreferences("user_reg_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor authObject_editor = authObject.edit();
        Calendar c = Calendar.getInstance();
        int authTime = twoFactorSetting.getAuth_interval();
        int interval = twoFactorSetting.getAuth_interval_type();
        // Interval type 1 adds minutes: with interval 30 at 14:10, the next check is 14:40. Any
        // type other than 1 or 2 leaves the time at now.
        if (interval == 1) {
            //Next check after the given number of minutes
            c.add(Calendar.MINUTE, authTime);
        } else if (interval == 2) {
            //Next check at the start of the day after the given number of days
            c.add(Calendar.DAY_OF_MONTH, authTime);
            // HOUR is the 12-hour field, so setting HOUR 0 together with AM gives the first second
            // of the day. For example, interval 2 of type 2 at 15:20 on the 5th gives 12:00:01 AM
            // on the 7th.
            c.set(Calendar.HOUR, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 1);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.AM_PM, Calendar.AM);
        }
        Log.d("TEST_S", "Nxt time checking : " + c.getTime().toString());

        Utility.isFromBackground = false;
        Utility.isExternalWindow = false;
        authObject_editor.apply();
        dismiss();
        Utility.isOTPSend = false;
        Utility.isLoaded = false;
        String Auth_count_time = c.getTime().toString() + ",0";
        // The trailing ",0" is appended to the date text before saving; settingsDatabase is null
        // until onResume has run.
        settingsDatabase.UpdateSettings(3, Auth_count_time);
    } //ResetAuthChecking

    /**
     * @desc this is method is to check the network
     */
    private void checkNetworkStatus() {
        // Shows the shared connectivity snackbar, passing true when the client reports the device
        // online and false otherwise.
        boolean networkStatus = client.isOnline(getContext());
        if (!networkStatus) {
            Utility.ShowUtilSnackbar(false, binding.getRoot());
            Log.d("TEST_S", "Auth Network checking false");
        } else {
            Log.d("TEST_S", "Auth Network checking true");
            Utility.ShowUtilSnackbar(true, binding.getRoot());
        }
    }

    public TwoFactorAuthFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are an empty Bundle; the caller still has to call setContext before the dialog is
     * shown.
     */
    public static TwoFactorAuthFragment newInstance() {
        Bundle args = new Bundle();
        TwoFactorAuthFragment fragment = new TwoFactorAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @description method to initialize web view
     */
    private void setWebView(String webControl, ViewGroup container) {
        // Parses the XML settings string and hands the first <Screen> element to BuildReport; if
        // there is none, item(0) is null and is passed on unchanged.
        Log.d("TEST_S", "setWebView");
        Document doc;
        NodeList nLst;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(webControl));
            doc = db.parse(is);
            nLst = doc.getElementsByTagName("Screen");
            BuildReport(nLst.item(0), container);

        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();

        }
    } //setWebView

    /**
     * @description used to read preferences
     */
    @JavascriptInterface
    public String ReadPrefs(String prefName) {

        // Delegates to AppBase, so context must already be set.
        return context.ReadPreferences(prefName);
    }//ReadPrefs

    /**
     * @description used to save preferences
     */
    @JavascriptInterface
    public void SavePrefs(String prefName, String prefValue) {
        // A failure while saving, including a null context, closes the dialog instead of
        // propagating.
        try {
            context.SavePreferences(prefName, prefValue);
        } catch (Exception e) {
            Log.d("TEST_S", "SavePrefs : " + e.getMessage());
            dismiss();
        }
    }//SavePrefs

    /**
     * @desc  to set the 2FA-screen
     */
    public void getPageSettings() {

        // Cache first: a cached screen is rendered at once and then refreshed from the server, and
        // the fresh copy is only saved for the next opening, not rendered now.
        screenObject = cacheManager.GetScreen(screenid);
        if (screenObject != null) {
            Log.d("TEST_S", "Screen settings from Cache : ");
            setWebView(screenObject.getSettings(), binding.getRoot());
            // refresh the cached screen from the server
            jsonParser = JSONParser.GetInstance(getContext());
            screenObject = jsonParser.JsonNavigate(screenid, "", "", null, null);
            // When the server returns nothing or empty settings, the method returns before
            // SaveScreen, so the existing cache entry is kept.
            if (screenObject == null || screenObject.getSettings().equals("")) {
                return;
            }
            Log.d("TEST_S", "Web Page updated from server");

        } else {
            jsonParser = JSONParser.GetInstance(getContext());
            screenObject = jsonParser.JsonNavigate(screenid, "", "", null, null);
            // With no cached screen and no usable server reply, nothing is rendered and the
            // WebView is never created.
            if (screenObject == null || screenObject.getSettings().equals("")) {
                return;
            }
            Log.d("TEST_S", "Screen settings from Server : ");
            setWebView(screenObject.getSettings(), binding.getRoot());
        }
        // Both paths reach this line only with a screen whose settings are non-empty.
        cacheManager.SaveScreen(screenid, screenObject);
    }

    /**
     * @description makes the dialog non-cancelable and full screen
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Not cancelable, so the back key and outside touches cannot close the dialog; it closes
        // through the dismiss calls in this class.
        super.onCreate(savedInstanceState);
        //  function to remove dialog fragment when clicking outside change setCancelable to true
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: the two-factor settings must be loaded before screenid is read, and
        // client and cacheManager must exist before getPageSettings uses them.
        binding = FragmentTwoFactorAuthBinding.inflate(inflater);
        genSettingManager = GenSettingManager.GetInstance(getContext());
        genSettings = genSettingManager.GetGenSettings();
        twoFactorSetting = genSettings.getTwoFactorSetting();
        authDatabase = DBAuthentication.GetInstance(getContext());
        List<ContentValues> currentUserList = authDatabase.GetUserInfo();

        // When a user row exists, the first row's mobile number is copied into preferences under
        // "USERMOBILE" for the page to read.
        if (currentUserList.size() > 0) {
            currentUserList.get(0).getAsString("USERNAME");
            userMobile = currentUserList.get(0).getAsString("USERMOBILE");
            SavePrefs("USERMOBILE", userMobile);
        }
        client = imobiClient.GetInstance(getContext(), null);
        cacheManager = CacheManager.GetInstance(getContext());
        screenid = twoFactorSetting.getAuth_screen();
        getPageSettings();
        return binding.getRoot();
    } //onCreateView

    /**
     * Registration success only closes the dialog; it does not schedule the next authentication
     * time.
     */
    @Override
    public void onFaceRegistrationSuccess(String userID, String userToken) {
        Log.i( "@tag" ,"onFaceRegistrationSuccess");
        dismiss();
    }

    /**
     * Face unlock counts as a successful second factor and runs the same reset as a verified OTP.
     */
    @Override
    public void onFaceUnlockSuccess() {
        ResetAuthChecking();
        dismiss();
    }

    @Override
    public void onResume() {
        // Assigned here rather than in onCreateView, so ResetAuthChecking depends on the fragment
        // having been resumed.
        settingsDatabase = DBSettings.GetInstance(getContext());
        checkNetworkStatus();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Applied after super.onStart because the dialog window exists by then; this stretches
            // it to full screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public class ButtonClickJavascriptInterface {

        ButtonClickJavascriptInterface(Context c) {

        }


        @JavascriptInterface
        public String switchFunction() {
            // Returns the configured auth type as decimal text, for example type 1 gives "1", so
            // the page can choose which method to show.
            String result = "" + twoFactorSetting.getAuth_type();
            return result;
        }

        @JavascriptInterface
        public String showTimer() {
            // Returns "1" once Utility.isLoaded is set; ResetAuthChecking clears that flag again.
            if (!Utility.isLoaded) {
                return "0";
            }
            return "1";
        }

        @JavascriptInterface
        public String networkCheck() {
            // Reports connectivity as "1" when the client reports the device online, else "0".
            String response = "0";
            boolean networkStatus = client.isOnline(getContext());
            if (!networkStatus) {
                Log.d("TEST_S", "Network status" + networkStatus);
                response = "0";
            } else {
                Log.d("TEST_S", "Network status" + networkStatus);
                response = "1";
            }
            return response;
        }

        @JavascriptInterface
        public void onFaceRegisterClick() {
            // The "face_unlock" tag check stops repeated taps from stacking several face dialogs
            // on the child fragment manager.
            Fragment existingFragment = getChildFragmentManager().findFragmentByTag( "face_unlock" );
            if (existingFragment == null) {
                    TwoFactorFaceUnlockDialog.newInstance("3", "")
                    .show( getChildFragmentManager(), "face_unlock" );
            }

        }

        @JavascriptInterface
        public void facerecognition() {
            Fragment existingFragment = getChildFragmentManager().findFragmentByTag( "face_unlock" );
            if (existingFragment == null) {

                // Uses the same tag guard as onFaceRegisterClick and opens the dialog with first
                // argument "2" instead of "3".
                TwoFactorFaceUnlockDialog.newInstance("2","FACE_TEMPLATE_PLACEHOLDER").show( getChildFragmentManager(), "face_unlock" );
            }
        }

        @JavascriptInterface
        public String onResendClick() {
            // Sends RequestType 1 with Auth_type 1 to request an OTP and returns
            // {"Success","Message"} as JSON text; it returns "" if building the request throws a
            // JSONException.
            String result = "";
            checkNetworkStatus();
            JSONObject j_object = new JSONObject();
            try {
                j_object.put("RequestType", 1);
                j_object.put("Auth_type", 1);

                String strData = j_object.toString();
                jsonParser = JSONParser.GetInstance(getContext());
                authResult = jsonParser.JsonAuth(strData);
                Log.d("TEST_S", "IM_AuthOtpReqResult : " + new Gson().toJson(authResult));
                if (authResult != null && authResult.getMessage() != null) {
                    // Values are inserted into quoted strings, so Success arrives as text, for
                    // example "1", rather than as a number.
                    result = "{\n" +
                            "    \"Success\":\"" + authResult.getResult() + "\",\n" +
                            "    \"Message\":\"" + authResult.getMessage() + "\"\n" +
                            "}";
                } else {
                    result = "{\n" +
                            "    \"Success\":\"" + 0 + "\",\n" +
                            "    \"Message\":\"" + "Unable to connect, please try again" + "\"\n" +
                            "}";
                }

            } catch (JSONException e) {
                e.printStackTrace();

                Log.d("TEST_S", "IM_AuthOtpReqResult Excep : " + e.getMessage());
            }

            Log.d("TEST_S", "OnResend :" + result);
            return result;
        }


        @JavascriptInterface
        public String onButtonClick(String otp) {
            String result = "";
            checkNetworkStatus();

            JSONObject j_object = new JSONObject();
            try {
                // RequestType 2 with Auth_type 1 verifies the code; the OTP is sent as an integer,
                // so "0123" becomes 123.
                j_object.put("RequestType", 2);
                j_object.put("Auth_type", 1);
                j_object.put("Data", Integer.parseInt(otp));

                String strData = j_object.toString();

                jsonParser = JSONParser.GetInstance(getContext());
                authResult = jsonParser.JsonAuth(strData);

                Log.d("TEST_S", "IM_AuthOtpVerify : " + new Gson().toJson(authResult));

                if (authResult != null && authResult.getResult() == 1) {

                    Log.d("TEST_S", "Verified");

                    // The reset is posted to the WebView's UI thread because this method runs on
                    // the bridge thread and the reset dismisses the dialog.
                    webView.post(() -> ResetAuthChecking());
                } else {
                    Log.d("TEST_S", "Invalid");
                }

                // Result cases: a non-null message is passed on; a null message with result 0 or a
                // null response gives a retry message; a null message with any other result
                // returns "".
                if (authResult != null) {

                    if (authResult.getMessage() != null) {
                        Log.d("TEST_S", "Message : " + authResult.getMessage());
                        result = "{\n" +
                                "    \"Success\":\"" + authResult.getResult() + "\",\n" +
                                "    \"Message\":\"" + authResult.getMessage() + "\"\n" +
                                "}";

                    } else if (authResult.getResult() == 0) {

                        result = "{\n" +
                                "    \"Success\":\"" + 0 + "\",\n" +
                                "    \"Message\":\"" + "Unable to connect, please try again" + "\"\n" +
                                "}";
                    }

                } else {
                    result = "{\n" +
                            "    \"Success\":\"" + 0 + "\",\n" +
                            "    \"Message\":\"" + "Unable to connect, please pry again" + "\"\n" +
                            "}";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("TEST_S", "IM_AuthOtpVerify Excep : " + e.getMessage());
            }
            Log.d("TEST_S", "onButtonClick :" + result);
            return result;
        }


    } //ButtonClickJavascriptInterface

    public void seConnectionAlert() {
        Log.d("TEST_S", "seConnectionAlert");
        // Calls testFunction(0) or testFunction(1) in the loaded page; the snackbar is shown only
        // for the online case.
        if (webView != null) {
            boolean networkStatus = client.isOnline(getContext());
            if (!networkStatus) {
                Log.d("TEST_S", "Auth Network checking false");
                webView.loadUrl("javascript: (function() {testFunction(0);}) ();");
            } else {
                Log.d("TEST_S", "Auth Network checking true");
                webView.loadUrl("javascript: (function() {testFunction(1);}) ();");
                Utility.ShowUtilSnackbar(true, binding.getRoot());
            }
        }
    }//seConnectionAlert()

    public void setContext(AppBase c){
        // Must be called before onCreateView, because preference access, the WebView and the
        // command handler all come from this AppBase.
        this.context = c;
    }
}
