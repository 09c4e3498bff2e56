package com.rendatec.imobs.core.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.databinding.ActivityWebFullScreenBinding;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;

/**
 * Shows a web control's page full screen (a long press on a web control with a "fullscreen"
 * attribute). EXTRA_DATA is the page's HTML, EXTRA_DATA_MODE the attribute's value: "portrait",
 * "landscape" or "fullsensor" fixes the orientation the way a screen's "orientation" does.
 */
public class WebFullScreenActivity extends AppBase {
    public static final String EXTRA_DATA = "web_data";
    public static final String EXTRA_DATA_MODE = "web_data_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = getIntent().getStringExtra(EXTRA_DATA_MODE);
        if (mode != null) {
            if (mode.equalsIgnoreCase("portrait"))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (mode.equalsIgnoreCase("landscape"))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (mode.equalsIgnoreCase("fullsensor"))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        ActivityWebFullScreenBinding binding = ActivityWebFullScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // target of the "profile" shared-element transition started by the web control
        ViewCompat.setTransitionName(binding.rootlayout, "profile");

        IMobi_Webview webView = new IMobi_Webview(this);
        webView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        binding.rootlayout.addView(webView);

        // the page's scripts call the same "imobi" bridge as on the screen it came from
        WebCommandHandler handler = getWebCommandhandler();
        handler.SetScreenbase(this);
        handler.setmReportWebView(webView);
        webView.addJavascriptInterface(handler, "imobi");

        String html = getIntent().getStringExtra(EXTRA_DATA);
        webView.loadDataWithBaseURL("file:///android_asset/", html != null ? html : "", "text/html", "utf-8", null);
    }
}
