/*
 * Shows a server-generated HTML report inside an Android WebView, adds a script bridge, and lets
 * the page receive location updates. The Node-based constructor reads the control's layout
 * attributes, then SetWebData either shows the cached report or starts a WebViewLoader. The loader
 * fetches the report JSON, pre-downloads the images, scripts and stylesheets it links to through
 * ImageManager, and hands the result to SetData, which injects the system script and loads the
 * HTML. MyWebViewClient serves those downloaded copies back to the page and sends every navigation
 * to an external viewer. The flags isRefresh, mCaching and enableCache are read across the
 * constructors, the loader and the client.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityOptionsCompat;
import androidx.webkit.WebViewClientCompat;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.location.imobi_LocationListenerV2;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.WebFullScreenActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IMobi_Webview extends WebView implements IMobi_CtrlBase {
    /**
     * Holds the private static sConfigCallback field of android.webkit.BrowserFrame, found by
     * reflection; it stays null when that class or field does not exist on the device, and
     * destroy() then skips clearing it.
     */
    private static Field sConfigCallback;

    static {
        // Any lookup failure is swallowed, so loading this class never fails because of the
        // reflection.
        try {
            Class<?> clazz = Class.forName("android.webkit.BrowserFrame");
            sConfigCallback = clazz.getDeclaredField("sConfigCallback");
            sConfigCallback.setAccessible(true);
        } catch (Exception e) {
            // ignored
        }
    }
    protected boolean isRefresh;
    protected ProgressBar progressBar;
    /**
     * A non-empty value turns on long-press full screen and is passed to WebFullScreenActivity as
     * its display mode.
     */
    private String mFullScreen = "";
    /**
     * Defaults to true, so the parent stops intercepting touches unless the node sets
     * android:scrollbars to something other than "true".
     */
    private boolean hasScrollBar = true;
    /**
     * The Activity is kept separately because the WebView itself is built on the application
     * context; it is cast to AppBase whenever report fields or the command handler are needed.
     */
    private Activity mContext;
    private Node mNode;
    private int mformId;
    /**
     * Last HTML passed to loadDataWithBaseURL, reused by reload() and by the full-screen view.
     */
    private String mhtmlData;
    /**
     * reload() checks mRefreshOnResume first, so when both flags are set a fresh fetch wins over
     * replaying mhtmlData.
     */
    private boolean mReloadOnResume = false;
    private boolean mRefreshOnResume = false;
    private boolean mEnableLocation = false;
    private imobi_LocationListenerV2 locationListenerV2;
    private imobi_LocationListenerV2.onlocationChangeListener locationChangeListener;
    private String monResume;
    private String mAfterScript;
    private String mBeforeScript;

    /**
     * Controls the per-form report file cache: whether SetWebData may show the saved copy and
     * whether SetData writes a new one.
     */
    public boolean mCaching = true;

    /**
     * Separate from mCaching: this one only decides whether MyWebViewClient serves images, scripts
     * and stylesheets from ImageManager's copies.
     */
    public boolean enableCache = true;

    /**
     * Plain constructor with text-autosizing layout and no node attributes, so no report is loaded
     * and mEnableLocation is still false when SetLocationListener runs.
     */
    public IMobi_Webview(Activity mContext) {
        // The view gets the application context while the Activity is stored in mContext for
        // casts, intents and the progress bar.
        super(mContext.getApplicationContext());
        this.setLayoutTransition(new LayoutTransition());
        try {
            this.mContext = mContext;
            this.setWebViewClient(new MyWebViewClient(mContext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                this.setWebChromeClient(new IMChromeClient());
            }
            this.setBackgroundColor(Color.TRANSPARENT);
            this.getSettings().setGeolocationEnabled(true);
            this.getSettings().setGeolocationDatabasePath(mContext.getFilesDir().getPath());
            this.getSettings().setJavaScriptEnabled(true);
            this.getSettings().setLoadWithOverviewMode(true);
            this.getSettings().setSupportZoom(true);
            this.getSettings().setLoadsImagesAutomatically(true);
            this.getSettings().setBuiltInZoomControls(false);
            this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            // Prefers cached network resources only on API 22 and above; SetData later switches to
            // LOAD_NO_CACHE before loading report HTML.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            this.getSettings().setDomStorageEnabled(true);
            this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            this.setScrollbarFadingEnabled(true);
            SetLocationListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the control from a layout node: reads its attributes, then creates the progress bar,
     * starts loading the report, and registers for location if the node asked for it.
     */
    public IMobi_Webview(Activity mContext, Node node) {
        super(mContext.getApplicationContext());

        try {
            this.mContext = mContext;
            this.mNode = node;

            this.setWebViewClient(new MyWebViewClient(mContext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                this.setWebChromeClient(new IMChromeClient());
            }

            this.setBackgroundColor(Color.TRANSPARENT);

            this.getSettings().setGeolocationEnabled(true);
            this.getSettings().setGeolocationDatabasePath(mContext.getFilesDir().getPath());
            this.getSettings().setJavaScriptEnabled(true);
            this.getSettings().setLoadWithOverviewMode(true);
            this.getSettings().setSupportZoom(true);
            this.getSettings().setBuiltInZoomControls(false);
            this.getSettings().setLoadsImagesAutomatically(true);
            // This constructor uses narrow columns, unlike the other configured constructors,
            // which use text autosizing.
            this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            this.getSettings().setDomStorageEnabled(true);
            this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            this.setScrollbarFadingEnabled(true);

            // Attributes must be read first because mFullScreen, hasScrollBar, mCaching, isRefresh
            // and mEnableLocation all steer the steps that follow.
            this.GetAttributes();
            if (mFullScreen.length() > 0) {
                this.SetClickListener();
            }

            if (hasScrollBar) {
                this.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Asking the parent not to intercept lets the WebView scroll inside a
                        // scrolling container; returning false leaves normal WebView touch
                        // handling in place.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }

            // SetData and WebViewLoader use progressBar without creating it, so it must exist
            // before SetWebData starts either path.
            SetProgress();

            SetWebData();

            SetLocationListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the plain constructor, but the caller decides whether request interception uses
     * ImageManager's cached copies.
     */
    public IMobi_Webview(Activity mContext, boolean enableCache) {
        super(mContext.getApplicationContext());
        this.setLayoutTransition(new LayoutTransition());
        try {
            this.enableCache = enableCache;
            this.mContext = mContext;
            this.setWebViewClient(new MyWebViewClient(mContext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                this.setWebChromeClient(new IMChromeClient());
            }
            this.setBackgroundColor(Color.TRANSPARENT);
            this.getSettings().setGeolocationEnabled(true);
            this.getSettings().setGeolocationDatabasePath(mContext.getFilesDir().getPath());
            this.getSettings().setJavaScriptEnabled(true);
            this.getSettings().setLoadWithOverviewMode(true);
            this.getSettings().setSupportZoom(true);
            this.getSettings().setLoadsImagesAutomatically(true);
            this.getSettings().setBuiltInZoomControls(false);
            this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            this.getSettings().setDomStorageEnabled(true);
            this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            this.setScrollbarFadingEnabled(true);
            SetLocationListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflation constructor: only the clients are set; a context that is not an Activity throws
     * ClassCastException, which is printed here and leaves the default clients in place.
     */
    public IMobi_Webview(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);

        try {
            Activity activity = (Activity) context;
            this.setWebViewClient(new MyWebViewClient(activity));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                this.setWebChromeClient(new IMChromeClient());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the two-argument inflation constructor, except a non-Activity context's
     * ClassCastException propagates to the caller.
     */
    public IMobi_Webview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        Activity activity = (Activity) context;
        this.setWebViewClient(new MyWebViewClient(activity));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.setWebChromeClient(new IMChromeClient());
        }
    }

    /**
     * Each attribute is optional and keeps its field default when absent; any exception ends the
     * reading, so later attributes are skipped.
     */
    private void GetAttributes() {
        try {
            NamedNodeMap attributes = mNode.getAttributes();

            if (attributes.getNamedItem("formid") != null) {
                String formidval = attributes.getNamedItem("formid").getNodeValue();
                // A non-numeric formid throws NumberFormatException, which skips every later
                // attribute and leaves mformId at 0.
                mformId = Integer.parseInt(formidval);
            }

            if (attributes.getNamedItem("enablecache") != null) {
                String enablecache = attributes.getNamedItem("enablecache").getNodeValue();
                // parseBoolean is case-insensitive, so "TRUE" gives true and any other text, such
                // as "yes", gives false.
                mCaching = Boolean.parseBoolean(enablecache);
            }

            if (attributes.getNamedItem("fullscreen") != null) {
                mFullScreen = attributes.getNamedItem("fullscreen").getNodeValue();
            }

            // Taken from the launching intent's "isrefresh" extra, default false; it requires
            // mContext to be an AppBase.
            isRefresh = ((AppBase) mContext).getIntent().getBooleanExtra("isrefresh", false);

            if (attributes.getNamedItem("android:scrollbars") != null) {
                hasScrollBar = Boolean.valueOf(attributes.getNamedItem("android:scrollbars").getNodeValue());
            }

            if (attributes.getNamedItem("reloadonresume") != null) {
                mReloadOnResume = Boolean.valueOf(attributes.getNamedItem("reloadonresume").getNodeValue());
            }
            if (attributes.getNamedItem("refreshonresume") != null) {
                mRefreshOnResume = Boolean.valueOf(attributes.getNamedItem("refreshonresume").getNodeValue());
            }

            if (attributes.getNamedItem("enablelocation") != null) {
                mEnableLocation = Boolean.valueOf(attributes.getNamedItem("enablelocation").getNodeValue());
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the cached report for this form; the file name has to match the one SetData writes or
     * the cache is never found.
     */
    private FileManager.FileInfo ReadFile() {
        FileManager fileManager = FileManager.GetInstance();

        AppBase activity = (AppBase) mContext;
        // For form 7 with field id "cust" and value "42" the name becomes "rpt_7_42"; with an
        // empty field id it stays "rpt_7".
        String tempFileName = "rpt_" + mformId;
        if (activity.getMfieldid().length() > 0) {
            tempFileName = "rpt_" + mformId + "_" + activity.getMfieldvalue();
        }

        FileManager.FileInfo data = fileManager.ReadTempFile(mContext, tempFileName);
        return data;
    }

    private void SetClickListener() {
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LoadInFullScreen();
                return true;
            }
        });
    }

    /**
     * Turns a report JSON object into the displayed page; saveFile is true only for freshly
     * fetched reports, so showing a cached copy never rewrites the file.
     */
    private void SetData(JSONObject report, boolean saveFile) {
        // Called before the try block, so progressBar must already exist, as it does after the
        // Node constructor's SetProgress.
        progressBar.setVisibility(GONE);
        // Clears the previous page before the new HTML is loaded.
        super.loadUrl("about:blank");
        try {
            String sysScript = GetSysScript();
            WebCommandHandler webCommandhandler = ((AppBase) mContext).getWebCommandhandler();
            webCommandhandler.SetScreenbase((AppBase) mContext);
            webCommandhandler.setmReportWebView(this);
            // Exposes the activity's WebCommandHandler to page scripts as window.imobi and points
            // it back at this view.
            this.addJavascriptInterface(webCommandhandler, "imobi");

            super.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            AppBase activity = ((AppBase) mContext);
            // Field values pass through JSONObject.quote, so a value such as ab"c becomes the
            // JavaScript string "ab\"c" instead of breaking the script.
            String js = sysScript + "<script>" +
                    " var _screenid =" + activity.getScreenid() + ";" +
                    "var _fieldid=" + JSONObject.quote(activity.getMfieldid()) + ";" +
                    "var _fieldText=" + JSONObject.quote(activity.getMfieldText()) + ";" +
                    "var _fieldvalue=" + JSONObject.quote(activity.getMfieldvalue()) + ";" +
                    "</script>";
            String htmlData = report.getString("result").replace("\uFFFD\uFFFD", "").replace("[System Script]", js);
            super.setWebViewClient(new MyWebViewClient(mContext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                super.setWebChromeClient(new IMChromeClient());
            }
            super.getSettings().setJavaScriptEnabled(true);

            // The asset base URL makes relative links in the report resolve against the app's
            // bundled assets.
            super.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);
            mhtmlData = htmlData;

            // Stores the whole report JSON, not the processed HTML, so ReadFile can feed it back
            // through SetData unchanged.
            if (saveFile && htmlData.length() > 0 && mCaching) {
                AppBase activity1 = (AppBase) mContext;
                String tempFileName = "rpt_" + mformId;
                if (activity1.getMfieldid().length() > 0) {
                    tempFileName = "rpt_" + mformId + "_" + activity1.getMfieldvalue();
                }
                FileManager.SaveTempFile(mContext, tempFileName, report.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless the node enabled location; the listener is registered with the shared
     * imobi_LocationListenerV2 instance and removed again in destroy().
     */
    private void SetLocationListener() {
        if (mEnableLocation) {
            locationListenerV2 = imobi_LocationListenerV2.GetInstance(this.mContext);
            locationChangeListener = new imobi_LocationListenerV2.onlocationChangeListener() {
                @Override
                public void onlocationChange(Location location) {
                    // Every value is passed as a quoted string, e.g.
                    // OnLocationUpdate('51.5','-0.12','gps','8.0','1700000000000'), so the page
                    // has to parse numbers itself.
                    String cmd = "javascript:OnLocationUpdate('" + location.getLatitude() + "','" + location.getLongitude() + "','" + location.getProvider() + "','" + location.getAccuracy() + "','" + location.getTime() + "')";
                    // Location callbacks may arrive off the main thread, while WebView calls must
                    // run on the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                loadUrl(cmd);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void OnReset() {

                }

                @Override
                public void GPSStatusChange(GPSStatus gpsStatus) {

                }
            };
            locationListenerV2.AddLocationChangeListener(locationChangeListener);
        }
    }

    /**
     * Creates a horizontal progress bar spanning the width and adds it as a child of the WebView,
     * over the top of the page.
     */
    private void SetProgress() {
        try {
            progressBar = new ProgressBar(this.mContext, null, android.R.attr.progressBarStyleHorizontal);
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            this.progressBar.setLayoutParams(ll);
            this.addView(this.progressBar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses between the cached report and a fresh download; the cache path may do both, showing
     * the saved copy first and replacing it when the loader finishes.
     */
    private void SetWebData() {
        try {
            // && binds before ||, so mRefreshOnResume alone also takes the cache path, even when
            // isRefresh is set or caching is off.
            if (mCaching && !isRefresh || mRefreshOnResume) {
                AsyncTask task = new AsyncTask() {
                    JSONObject report = null;

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        FileManager.FileInfo content = ReadFile();
                        // A copy saved yesterday at 23:50 and read today at 00:10 differs in
                        // DAY_OF_YEAR, so it is still shown but a fresh download is also started.
                        Calendar now = Calendar.getInstance();
                        Calendar dnow = null;
                        // Empty data means no cached file; dnow then stays null, which forces the
                        // download below.
                        if (content.getData().length() > 0) {
                            dnow = Calendar.getInstance();
                            dnow.setTimeInMillis(content.getLastModified());
                            try {
                                report = new JSONObject(content.getData());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // No cached copy, or it was saved on another day: fetch a fresh report
                        if (dnow == null || now.get(Calendar.YEAR) != dnow.get(Calendar.YEAR)
                                || now.get(Calendar.DAY_OF_YEAR) != dnow.get(Calendar.DAY_OF_YEAR)) {
                            WebViewLoader loader = new WebViewLoader(mContext);
                            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // onPostExecute runs on the main thread, so the cached report can be
                        // loaded into the WebView here.
                        if (report != null) {
                            SetData(report, false);
                        }
                    }
                };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {

                // Without caching, or on a refresh, the report is always downloaded and then saved
                // by SetData.
                WebViewLoader loader = new WebViewLoader(this.mContext);
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void AddChild(View childView) {

    }

    /**
     * Returns the raw imobscript resource as text, or an empty string if it cannot be read.
     */
    public String GetSysScript() {
        String sysScript = "";
        try (InputStream inputStream = getResources().openRawResource(R.raw.imobscript)) {
            // The buffer is sized from available() and filled with a single read; the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            //noinspection ResultOfMethodCallIgnored
            inputStream.read(buffer);
            sysScript = new String(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sysScript;

    }

    @Override
    public void Hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * Opens WebFullScreenActivity with the current HTML and mode, animating this view as the
     * shared element named "profile".
     */
    public void LoadInFullScreen() {
        try {

            Intent intent = new Intent(this.mContext, WebFullScreenActivity.class);

            intent.putExtra(WebFullScreenActivity.EXTRA_DATA, this.mhtmlData);
            intent.putExtra(WebFullScreenActivity.EXTRA_DATA_MODE, this.mFullScreen);
            ActivityOptionsCompat activityOpt = ActivityOptionsCompat.makeSceneTransitionAnimation(this.mContext, this, "profile");

            this.mContext.startActivity(intent, activityOpt.toBundle());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void OnResume() {

        // Runs the stored on-resume script through the activity's WebCommandHandler; null or empty
        // scripts are skipped.
        if (monResume != null && monResume.length() > 0) {
            ((AppBase) mContext).getWebCommandhandler().Execute(monResume);
        }
    }

    /**
     * Below API 22 the request is ignored and mCaching keeps its current value.
     */
    public void SetCaching(boolean caching) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mCaching = caching;
        }
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return null;
    }

    @Override
    public String getOnLoad() {
        return null;
    }

    @Override
    public void SetOnAfterClick(String onAfterClick) {
        this.mAfterScript = onAfterClick;
    }

    @Override
    public void SetOnBeforeClick(String onBeforeClick) {
        this.mBeforeScript = onBeforeClick;
    }

    @Override
    public void SetOnLoad(String onloadScript) {

    }

    @Override
    public void SetText(String data) {

    }

    @Override
    public void SetonResume(String onResumeScript) {
        this.monResume = onResumeScript;
    }

    @Override
    public void Show() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is removed after super.destroy() so the shared location source stops posting
     * loadUrl calls to this view.
     */
    @Override
    public void destroy() {
        super.destroy();
        // The shared location listener no longer calls a destroyed page.
        if (locationListenerV2 != null)
            locationListenerV2.RemoveLocationChangeListener(locationChangeListener);
        try {
            if (sConfigCallback != null) {
                // Sets the reflected static field to null on its class; a failure here is rethrown
                // as RuntimeException instead of being printed.
                sConfigCallback.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces WebView's own reload: refreshOnResume downloads again, reloadOnResume replays
     * mhtmlData, and with neither flag nothing happens.
     */
    @Override
    public void reload() {
        if (mRefreshOnResume) {
            SetWebData();
        } else if (mReloadOnResume) {
            super.loadDataWithBaseURL("file:///android_asset/", mhtmlData, "text/html", "utf-8", null);
        }
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout imLayout) {

    }

    /**
     * Holds the Activity only weakly so the client does not keep it alive.
     */
    protected class MyWebViewClient extends WebViewClientCompat {

        protected WeakReference<Activity> activityRef;

        public MyWebViewClient(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * The progress bar is hidden on the main looper, and the background is cleared so the
         * page's own background shows.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }

                });
            }
            super.onPageFinished(view, url);
            view.setBackground(null);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load, so pages with certificate errors do not show.
            handler.cancel();
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The extension comes from the URL path, so a query string does not change it;
            // enableCache false skips all interception.
            String ext = MimeTypeMap.getFileExtensionFromUrl(request.getUrl().getPath());
            if (!enableCache) {
                return super.shouldInterceptRequest(view, request);
            }
            // Only png, jpg, js and css requests are answered from ImageManager; everything else,
            // or a null stream, falls through to normal network loading.
            switch (ext.toLowerCase()) {
                case "png":
                case "jpg":
                    ContentResolver cr = activityRef.get().getContentResolver();
                    String filename = request.getUrl().getLastPathSegment();
                    String fileUrl = request.getUrl().toString();
                    // isRefresh is passed on, so requests made before WebViewLoader clears the
                    // flag use the same refresh setting as the download.
                    java.io.InputStream in = ImageManager.GetTempImage(activityRef.get(), filename, fileUrl, isRefresh);
                    if (in != null) {
                        // The MIME type comes from ContentResolver.getType on the request URL, and
                        // the encoding is always given as UTF-8.
                        return new WebResourceResponse(cr.getType(request.getUrl()), "UTF-8", in);
                    }
                    break;
                case "js":
                case "css":
                    cr = activityRef.get().getContentResolver();
                    filename = request.getUrl().getLastPathSegment();
                    fileUrl = request.getUrl().toString();
                    in = ImageManager.GetTempJS(activityRef.get(), filename, fileUrl, isRefresh);
                    if (in != null) {
                        return new WebResourceResponse(cr.getType(request.getUrl()), "UTF-8", in);
                    }
                    break;
            }
            return super.shouldInterceptRequest(view, request);
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Older-API variant that takes the extension from the full URL string instead of the
            // path, then serves the same four types the same way.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            Uri uri = Uri.parse(url);
            if (!enableCache) {
                return super.shouldInterceptRequest(view, url);
            }
            switch (extension.toLowerCase()) {
                case "png":
                case "jpg":
                    ContentResolver cr = activityRef.get().getContentResolver();
                    String filename = uri.getLastPathSegment();
                    java.io.InputStream in = ImageManager.GetTempImage(activityRef.get(), filename, uri.toString(), isRefresh);
                    if (in != null) {
                        return new WebResourceResponse(cr.getType(uri), "UTF-8", in);
                    }
                    break;
                case "js":
                case "css":
                    cr = activityRef.get().getContentResolver();
                    filename = uri.getLastPathSegment();
                    in = ImageManager.GetTempJS(activityRef.get(), filename, uri.toString(), isRefresh);
                    if (in != null) {
                        return new WebResourceResponse(cr.getType(uri), "UTF-8", in);
                    }
                    break;
            }
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Every navigation is sent to an ACTION_VIEW intent and true is returned, so the WebView
         * never leaves the report page itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Activity activity = activityRef.get();
                if (activity != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            } catch (RuntimeException ex) {
                //Ignore
            }
            return true;
        }
    }

    /**
     * Downloads the report in the background, pre-fetches the resources it links to, and passes it
     * to SetData with saving enabled.
     */
    public class WebViewLoader extends AsyncTask<String, Integer, String> {
        Activity activity;
        JSONObject report;

        public WebViewLoader(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            JSONParser parser = JSONParser.GetInstance(activity);
            AppBase appBase = ((AppBase) activity);

            String[] args = null;
            if (appBase.getMim_request() != null) {
                // Argument values come from the activity's current request; without a request,
                // null is passed to JsonReport.
                args = appBase.getMim_request().getArgvalues();
            }

            report = parser.JsonReport(mformId, args, appBase.getMfieldid(), appBase.getMfieldvalue());
            if (report != null) {
                try {
                    String html = report.getString("result").replace("\uFFFD\uFFFD", "");
                    Pattern urlPattern = Pattern.compile(
                            "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]");

                    // Splitting on the URL pattern with limit -1 keeps trailing empty pieces, so n
                    // URLs give n + 1 pieces; with 3 URLs the maximum becomes 3.
                    String[] images = html.split("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]", -1);
                    progressBar.setMax(images.length - 1);
                    Matcher matcher = urlPattern.matcher(html);
                    int currentCount = 1;
                    // Each matched URL advances the bar by one, so with 3 URLs progress goes 1, 2,
                    // 3 and reaches the maximum.
                    while (matcher.find()) {

                        String url = matcher.group();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        Uri uri = Uri.parse(url);
                        String filename = uri.getLastPathSegment();
                        switch (extension.toLowerCase()) {
                            case "png":
                            case "jpg":
                                // The stream is discarded; the call is made so the file is already
                                // cached when shouldInterceptRequest asks for it.
                                ImageManager.GetTempImage(activity, filename, uri.toString(), isRefresh);
                                break;
                            case "js":
                            case "css":
                                uri = Uri.parse(url);
                                filename = uri.getLastPathSegment();
                                ImageManager.GetTempJS(activity, filename, uri.toString(), isRefresh);
                                break;
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(currentCount++);
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // The refresh applies to the first download only; later intercepted requests and loads
            // use cached copies.
            isRefresh = false;


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (report != null) {
                // A null report, from a failed fetch, leaves whatever page is already showing.
                SetData(report, true);
            }
        }
    }

    public class IMChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Every origin that asks is granted geolocation, and the grant is kept for later
            // requests.
            callback.invoke(origin, true, true);
        }
    }

}
