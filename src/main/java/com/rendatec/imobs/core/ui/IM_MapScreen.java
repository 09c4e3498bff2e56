/*
 * Builds a screen from a server response passed in the launch intent. onCreate reads the
 * ResponseData, request and command, and fills any "[HEADER]" placeholder. UIBuilder then lays out
 * controls into the UI container, and the resulting control map goes to the web command handler
 * before each control's on-load script runs. onResume re-points the handler at this screen,
 * reloads web views, lists and maps, then posts every control's OnResume. When settings allow it,
 * the screen stays awake while shown and can enter picture-in-picture when the user leaves without
 * in-app navigation.
 */
package com.rendatec.imobs.core.ui;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Explode;
import android.util.Log;
import android.util.Rational;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.ModuleInfoManager;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.IM_RequestNavigate;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.ctrl.IM_GMap;
import com.rendatec.imobs.core.ui.ctrl.IMobi_CtrlBase;
import com.rendatec.imobs.core.ui.ctrl.IMobi_LinearLayout;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.ui.ctrl.ImobiListView;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class IM_MapScreen extends AppBase {

    private static String TAG = "IM_MAP_SCREEN";

    /**
     * SetWebHandler gives the web command handler this same map, so handler commands see whichever
     * map this field holds at that moment.
     */
    private HashMap<String, IMobi_CtrlBase> mCtrlBasehashList = new HashMap<>();

    /**
     * Elapsed time is measured in milliseconds from datestart and logged only in debug builds. For
     * example, a start at 1000 ms and an end at 1250 ms log "Request time = 250 msec".
     */
    private void LogEndDuration(String tag, Date datestart) {
        Date datecomplete = new Date();
        long difference = datecomplete.getTime() - datestart.getTime();
        if (imobiClient.isdebugBuild)
            Log.d(tag, "Request time = " + difference + " msec");
    }

    /**
     * Runs the on-load text of each control that has one, using the response script. An exception
     * from one control is printed and the rest still run. HashMap iteration gives no fixed order
     * between controls.
     */
    private void RaiseOnLoad() {
        for (Map.Entry<String, IMobi_CtrlBase> entry : mCtrlBasehashList.entrySet()) {
            IMobi_CtrlBase value = entry.getValue();
            try {
                String onloadevent = value.getOnLoad();
                if (onloadevent != null && onloadevent.length() > 0) {
                    getWebCommandhandler().Executeex(response.getScript(), onloadevent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void RaiseOnResume() {
        // A Handler created without a looper uses the calling thread's looper. From onResume the
        // OnResume calls therefore run after onResume has returned, and so after the reloads
        // there.
        Handler h = new Handler();
        h.post(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           for (Map.Entry<String, IMobi_CtrlBase> entry : mCtrlBasehashList.entrySet()) {
                               IMobi_CtrlBase value = entry.getValue();
                               try {
                                   value.OnResume();
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               }
        );
    }

    /**
     * Copies field id, value and text from the navigate arguments into inherited fields. A null
     * request or null arguments leaves those fields as they were.
     */
    private void SetRequestData(IM_Request imRequest) {
        if (imRequest != null) {
            if (imRequest.getNavigateArgs() != null) {
                fieldId = imRequest.getNavigateArgs().getFieldid();
                fieldValue = imRequest.getNavigateArgs().getFieldValue();
                fieldText = imRequest.getNavigateArgs().getFieldText();
            }
        }
    }

    /**
     * This is called from both onCreate and onResume, so the handler points back at this screen
     * and its controls whenever the screen returns to the front.
     */
    private void SetWebHandler() {
        getWebCommandhandler().SetScreenbase(this);
        getWebCommandhandler().setmCtrlBasehashList(mCtrlBasehashList);
        // The script is set statically, and only when a response was read.
        if (response != null)
            WebCommandHandler.setScript(response.getScript());
        getWebCommandhandler().SetGeoTracker();

    }

    /**
     * Replaces every "[HEADER]" in data with the val of the first <field> element in requestVal,
     * or with empty text when there is no such element or its id is "0". Example: <r><field id="5" val="Sales"/></r> with
     * "Title [HEADER]" gives "Title Sales". A parse or configuration error returns "" rather than
     * data.
     */
    public String GetValue(String requestVal, String data) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        Document doc;
        String tempString;
        try {
            dbf.setNamespaceAware(false);
            db = dbf.newDocumentBuilder();
            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(requestVal));
            doc = db.parse(inStream);
            doc.getDocumentElement().normalize();
            // item(0) is null when the XML has no field element, and the next check treats that as
            // empty text.
            Element e = (Element) doc.getElementsByTagName("field").item(0);
            if (e == null || e.getAttribute("id").equals("0")) {
                tempString = "";
            } else {
                e.getAttribute("id");
                tempString = e.getAttribute("val");
            }
            return data.replace("[HEADER]", tempString);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void finish() {
        // The activity is told to finish first, then each web view control is destroyed. Other
        // control types are left alone, and a failure on one view does not stop the others.
        super.finish();
        for (Map.Entry<String, IMobi_CtrlBase> entry : mCtrlBasehashList.entrySet()) {
            IMobi_CtrlBase value = entry.getValue();
            try {
                if (value instanceof IMobi_Webview) {
                    ((IMobi_Webview) value).destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so whether the screen closes is decided entirely by HandleBack for
        // this screen's requestKey.
        imobiClient.GetInstance(getApplicationContext(), null).HandleBack(this, false, requestKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The platform requires window features to be requested before content is set, so
                // this precedes setContentView.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(new Explode());
            }
            super.onCreate(savedInstanceState);
            registerBaseActivityReceiver();
            registerConnectivityReceiver();
            // This map only seeds UIBuilder; the screen keeps whatever map the builder returns
            // afterwards.
            HashMap<String, IMobi_CtrlBase> ctrlMap = new HashMap<>();
            moduleInfoManager = new ModuleInfoManager(this);
            View rl = moduleInfoManager.CreateModuleInfo(this);
            setContentView(rl);
            CheckNewVersion();

            IMobi_LinearLayout ll = findViewById(SystemResid.UIContainer.getValue());
            Intent i = getIntent();
            response = (ResponseData) i.getSerializableExtra("imobi");
            IM_Request imobiReq = (IM_Request) i.getSerializableExtra("imobireq");
            // If the "requestCommand" extra is absent, toString throws. The catch at the end logs
            // it and every later step, including the UI build, is skipped.
            requestCommand = i.getSerializableExtra("requestCommand").toString();
            SetRequestData(imobiReq);
            String data;
            // Substitution parses the request XML only when the response data contains the
            // placeholder. Otherwise the data is used unchanged.
            if (response.getData().contains("[HEADER]")) {
                data = GetValue(imobiReq.getRequest(), response.getData());
            } else
                data = response.getData();

            // Only navigate requests carry a screen id.
            if (imobiReq instanceof IM_RequestNavigate)
                setScreenid(((IM_RequestNavigate) imobiReq).getScreenid());
            Date d = new Date();

            UIBuilder uibuilder = new UIBuilder(this, ctrlMap);
            uibuilder.Build(data, ll, AttributeBuilder.ImLayout.LinearLayout);
            LogEndDuration(TAG, d);
            // The control map is filled here; until then it stays empty. onResume and finish iterate it.
            mCtrlBasehashList = uibuilder.getmCtrlBasehashList();
            // The handler gets this screen and its controls before any on-load script runs.
            SetWebHandler();
            RaiseOnLoad();
            ModuleInfoManager.SetTitle(uibuilder.getmTitle(), "");
            rl.requestLayout();

            LogEndDuration("IM_SCREEN_COMPL", d);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the keep-awake flag that onResume may have added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Only logs the mode change; the controls are not told about it.
        if (isInPictureInPictureMode)
            Log.d("TEST_S", "inPictureIn mode");
        else
            Log.d("TEST_S", "out PictureIn mode");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Settings may be null, in which case the screen may turn off as usual. Only a
        // PreventScreenOff of 1 keeps it on.
        if (GenSettingManager.getmGenSettings() != null && GenSettingManager.getmGenSettings().getPreventScreenOff() == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Utility.isPIPEnabled = true;
        // Resetting isNavigate on every resume lets onUserLeaveHint enter picture-in-picture
        // unless something sets the flag before the user leaves.
        Utility.isNavigate = false;
        SetWebHandler();

        // The first matching type wins: web views reload, lists Reload and maps get OnResume.
        // Other controls are skipped here but still get OnResume from RaiseOnResume.
        for (Map.Entry<String, IMobi_CtrlBase> entry : mCtrlBasehashList.entrySet()) {
            IMobi_CtrlBase value = entry.getValue();
            try {
                if (value instanceof IMobi_Webview)
                    ((IMobi_Webview) value).reload();
                else if (value instanceof ImobiListView) {
                    ((ImobiListView) value).Reload();

                } else if (value instanceof IM_GMap)
                    ((IM_GMap) value).OnResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RaiseOnResume();
    }

    @Override
    protected void onUserLeaveHint() {
        // Without settings this stays 0, so picture-in-picture is not entered.
        int enablePip = 0;
        if (GenSettingManager.getmGenSettings() != null)
            enablePip = GenSettingManager.getmGenSettings().getEnablePIP();
        Log.d("TEST_S", "UserLeavesHint");
        Log.d("TEST_S", "isNavigate : " + Utility.isNavigate);
        Log.d("TEST_S", "isPIP Enable  : " + enablePip);
        if (!Utility.isNavigate && enablePip == 1) {//Enter picture-in-picture when the user leaves without in-app navigation
            try {
                // Above API 26 the window enters with a 1:1 aspect ratio. API 25 and 26 use the
                // call without parameters, and lower levels do nothing.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    Rational ratio = new Rational(1, 1);

                    PictureInPictureParams.Builder pictureInPictureParamsBuilder =
                            new PictureInPictureParams.Builder();
                    pictureInPictureParamsBuilder
                            .setAspectRatio(ratio).build();
                    enterPictureInPictureMode(pictureInPictureParamsBuilder.build());
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    enterPictureInPictureMode();
                }
            } catch (Exception e) {
                Log.d("TEST_S", "PIP : " + e.getMessage());
                e.printStackTrace();
            }
        }
        super.onUserLeaveHint();
    }

}
