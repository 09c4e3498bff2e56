package com.rendatec.imobs.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.IMobiWsObject;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.XMlStringBuilder;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Full-screen notice that a newer app version is out. It shows the force-update screen of the
 * general settings as a web page; the page's buttons call the "imobi" bridge (onPlayStore,
 * onExit). A mandatory update cannot be dismissed.
 */
public class ForceUpdateFragment extends DialogFragment {

    private AppBase appBase;

    public static ForceUpdateFragment newInstance() {
        ForceUpdateFragment fragment = new ForceUpdateFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setAppBase(AppBase appBase) {
        this.appBase = appBase;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system re-creates gets no setAppBase call; its host is the screen.
        if (appBase == null)
            appBase = (AppBase) requireActivity();
        GenSettings genSettings = GenSettingManager.GetInstance(appBase).GetGenSettings();
        setCancelable(genSettings.getIsForceUpdateMandatory() == 0);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(appBase);
        IMobi_Webview webView = new IMobi_Webview(appBase);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(webView);
        String screenId = String.valueOf(GenSettingManager.GetInstance(appBase).GetGenSettings().getForceUpdateScreen());
        ShowScreenPage(appBase, webView, screenId);
        return layout;
    }

    /**
     * Loads a web screen (its "Screen" element's inner XML, with "[System Script]" replaced by the
     * system script) into webView with the screen's "imobi" bridge. The screen comes from the cache,
     * or from the server, which is then cached.
     */
    static void ShowScreenPage(AppBase appBase, IMobi_Webview webView, String screenId) {
        WebCommandHandler handler = appBase.getWebCommandhandler();
        handler.SetScreenbase(appBase);
        handler.setmReportWebView(webView);
        webView.addJavascriptInterface(handler, "imobi");
        new Thread(() -> {
            try {
                CacheManager cacheManager = CacheManager.GetInstance(appBase);
                IMobiWsObject screen = cacheManager.GetScreen(screenId);
                if (screen == null) {
                    screen = JSONParser.GetInstance(appBase).JsonNavigate(screenId, "", "", null, null);
                    if (screen == null || screen.getSettings() == null || screen.getSettings().length() == 0)
                        return;
                    cacheManager.SaveScreen(screenId, screen);
                }
                InputSource is = new InputSource(new StringReader(screen.getSettings()));
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                String page = XMlStringBuilder.GetInnerXml(doc.getElementsByTagName("Screen").item(0))
                        .replace("[System Script]", webView.GetSysScript());
                appBase.runOnUiThread(() -> webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "utf-8", null));
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
