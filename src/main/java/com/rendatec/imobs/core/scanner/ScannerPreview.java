/*
 * Shows the page named by the "url" intent extra in a WebView with zoom and JavaScript enabled. It
 * also sets Utility.isExternalWindow when the activity is created and again on each resume.
 */
package com.rendatec.imobs.core.scanner;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.databinding.ActivityPdfviewerBinding;

public class ScannerPreview extends AppBase {
    ActivityPdfviewerBinding binding = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.isExternalWindow = true;
        binding = ActivityPdfviewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        String url = getIntent().getStringExtra("url");
        binding.webView.setWebViewClient(new WebViewClient());
        binding.webView.getSettings().setSupportZoom(true);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        // Set again before super.onResume, because onCreate does not run when the activity
        // resumes.
        Utility.isExternalWindow = true;
        super.onResume();
    }
}
