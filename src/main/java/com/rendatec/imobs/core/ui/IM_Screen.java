/*
 * Builds a screen from a server response passed in the launch intent. The ResponseData, request
 * and command are read first, and any "[HEADER]" placeholder is filled from the request XML.
 * UIBuilder turns the data into controls inside the UI container. The control map is handed to the
 * web command handler, and each control's on-load script runs. On every resume the handler is
 * re-pointed here, web views, lists and maps reload, and each control's OnResume is posted to run
 * afterwards. Finishing destroys the web view controls.
 */
package com.rendatec.imobs.core.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.ModuleInfoManager;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.IM_RequestNavigate;
import com.rendatec.imobs.core.data.ResponseData;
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

public class IM_Screen extends AppBase {

    private static String TAG = "IM_SCREEN";

    /**
     * This is the same map object that SetWebHandler shares with the web command handler.
     */
    private HashMap<String, IMobi_CtrlBase> mCtrlBasehashList = new HashMap<>();

    /**
     * Logs the milliseconds elapsed since datestart, in debug builds only. For example, 300 ms
     * after the start it logs "Request time = 300 msec".
     */
    private void LogEndDuration(String tag, Date datestart) {
        Date datecomplete = new Date();
        long difference = datecomplete.getTime() - datestart.getTime();
        if (imobiClient.isdebugBuild)
            Log.d(tag, "Request time = " + difference + " msec");
    }

    /**
     * Each control with a non-empty on-load string has it executed against the response script.
     * Errors are printed per control, and the order follows HashMap iteration.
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
        // Posting to the current thread's looper delays the OnResume calls until onResume has
        // returned, so they run after the reloads.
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
     * Leaves the inherited field id, value and text unchanged when the request or its navigate
     * arguments are null.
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
     * Called after the build and again on each resume, so the handler always works on the screen
     * currently in front.
     */
    private void SetWebHandler() {
        getWebCommandhandler().SetScreenbase(this);
        getWebCommandhandler().setmCtrlBasehashList(mCtrlBasehashList);
        if (response != null)
            WebCommandHandler.setScript(response.getScript());
        getWebCommandhandler().SetGeoTracker();
    }

    /**
     * Substitutes the first <field> element's val for each "[HEADER]", or empty text when there is
     * no such element or its id is "0". Example: val="North" turns "Area [HEADER]" into "Area North". Parse errors yield "".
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
            // A request with no field element gives null here, which becomes empty text.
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
        // The activity is finished before the web view controls are destroyed. An exception on one
        // view is printed and the loop continues.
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
        // Back handling is left entirely to HandleBack for this request key; super is not called.
        imobiClient.GetInstance(getApplicationContext(), null).HandleBack(this, false, requestKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Window features must be requested before content is set, hence this comes before
                // super.onCreate and setContentView.
                getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
                getWindow().setEnterTransition(new Explode());
            }
            super.onCreate(savedInstanceState);
            registerBaseActivityReceiver();
            registerConnectivityReceiver();
            HashMap<String, IMobi_CtrlBase> ctrlMap = new HashMap<>();
            moduleInfoManager = new ModuleInfoManager(this);
            View rl = moduleInfoManager.CreateModuleInfo(this);
            setContentView(rl);
            CheckNewVersion();

            IMobi_LinearLayout ll = findViewById(SystemResid.UIContainer.getValue());
            Intent i = getIntent();
            response = (ResponseData) i.getSerializableExtra("imobi");
            IM_Request imobiReq = (IM_Request) i.getSerializableExtra("imobireq");
            // A missing "requestCommand" extra throws here, and the outer catch then skips
            // building the UI.
            requestCommand = i.getSerializableExtra("requestCommand").toString();
            SetRequestData(imobiReq);
            String data;
            // The request XML is parsed only when the response data holds the placeholder.
            if (response.getData().contains("[HEADER]")) {
                data = GetValue(imobiReq.getRequest(), response.getData());
            } else
                data = response.getData();

            if (imobiReq instanceof IM_RequestNavigate)
                setScreenid(((IM_RequestNavigate) imobiReq).getScreenid());
            Date d = new Date();

            UIBuilder uibuilder = new UIBuilder(this, ctrlMap);
            uibuilder.Build(data, ll, AttributeBuilder.ImLayout.LinearLayout);
            LogEndDuration(TAG, d);
            // The control map is filled here; until then it stays empty. onResume and finish iterate it.
            mCtrlBasehashList = uibuilder.getmCtrlBasehashList();
            // The handler must know this screen and its controls before the on-load scripts run.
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
    protected void onResume() {
        super.onResume();
        SetWebHandler();

        // Each control gets at most one refresh, by first matching type: web view, list, then map.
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
        super.onUserLeaveHint();
    }

}
