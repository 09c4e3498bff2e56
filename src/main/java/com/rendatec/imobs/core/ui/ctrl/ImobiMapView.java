/*
 * Shows a static route map between the device's current position and a destination passed in
 * navigation arguments, as one control in a screen built from XML attributes. The constructor
 * inflates the layout and reads the attribute node map into size, padding, zoom, marker-color and
 * URL-template fields. It then takes the destination from the AppBase request and the source from
 * imobiClient. When the destination latitude is non-zero, it starts MapViewAsyncParser, which
 * fetches a route from the base URL template, puts the route's encoded polyline into the point URL
 * template and downloads the resulting image. Back on the UI thread the bitmap fills the
 * ImageView, which then opens the destination in a map app on tap and scales with pinch gestures.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.ws.AsyncParser;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ImobiMapView extends IMobi_RelativeLayout implements IMobi_CtrlBase
{
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static String url = "";
    /**
     * Target screen name, set from the nscreen attribute through setnScreen.
     */
    private String nScreen = "";
    /**
     * Stay WRAP_CONTENT unless the width or height attributes are parsed; the same numbers size
     * the layout params and fill [WIDTH] and [HEIGHT] in the point URL.
     */
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mZoom = 0;
    /**
     * URL templates from the pointurl and baseurl attributes; doInBackground replaces bracketed
     * tokens such as [SLAT] or [POINTS] in them with coordinates, sizes and route points.
     */
    private String mPointurl = "";
    private String mBaseurl = "";
    /**
     * Marker colors that doInBackground substitutes for [DMCOLOR] (mdMarkerColor) and [SMCOLOR]
     * (msMarkerColor).
     */
    private String mdMarkerColor = "";
    private String msMarkerColor = "";
    ImageView mapImageView;

    /**
     * Written by the background task and read in onPostExecute; it stays null when the route or
     * the image download fails.
     */
    Bitmap mapBitmap;
    /**
     * Layout weight, used only when the parent is a LinearLayout.
     */
    private float weight;
    /**
     * Outer padding values, applied as layout margins in applyAttributes.
     */
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int paddingLeft;
    private int innerPaddingTop;
    private int innerPaddingRight;
    private int innerPaddingBottom;
    private int innerPaddingLeft;
    private ScaleGestureDetector mScaleGestureDetector;
    private AttributeBuilder.ImLayout imLayout;
    private int imgWidth;
    private int imgHeight;
    /**
     * Destination coordinates from the request's navigate arguments; while mdLat is 0, Init
     * fetches no map.
     */
    private double mdLat;
    private double mdLng;
    /**
     * Source coordinates, read from imobiClient's current position.
     */
    private double msLat;
    private double msLng;
    private Context mContext;
    private String mOnLoadScript;
    /**
     * One layout constant per gravity part, filled by GetGravity.
     */
    private int[] gravity = new int[2];
    /**
     * Cumulative pinch zoom applied to the image, kept between 0.2 and 10.
     */
    private float mScaleFactor = 1.f;

    public ImobiMapView(Context context, NamedNodeMap attrs, IMobi_CtrlBase layout,UIBuilder uibuilder )
    {
        super(context);
        // mContext and imLayout must be set before Init, because SetLatLong casts mContext to
        // AppBase and GetGravity switches on imLayout while attributes are parsed.
        mContext = context;
        imLayout = layout.getIMLayout();
        Init(context, attrs,layout.getIMLayout());
        // Created after Init; onTouchEvent relies on it being non-null once the view can receive
        // touches.
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Turns a gravity value into layout constants, one per semicolon-separated part, choosing each
     * constant by the parent layout kind: "top;left" in a RelativeLayout yields ALIGN_PARENT_TOP
     * then ALIGN_PARENT_LEFT. A value without a semicolon gets a one-slot array.
     */
    private void GetGravity(String nodeValue)
    {
        String[] values;
        if(nodeValue.contains(";"))
        {
            gravity = new int[2];
            values = nodeValue.split(";");
        }
        else
        {
            gravity = new int[1];
            values = new String[1];
            values[0] = nodeValue;
        }
        for(int index=0;index<values.length;index++) {
            if(values[index] != null) {
                // Unrecognized words leave their slot at 0.
                switch (values[index]) {
                    case "center":
                        switch (imLayout) {
                            case LinearLayout:
                                gravity[index] = Gravity.CENTER_VERTICAL;
                                break;
                            case RelativeLayout:
                                gravity[index] = RelativeLayout.CENTER_IN_PARENT;
                                break;
                        }
                        break;
                    case "top":
                        gravity[index] = RelativeLayout.ALIGN_PARENT_TOP;
                        break;
                    case "bottom":
                        gravity[index] = RelativeLayout.ALIGN_PARENT_BOTTOM;
                        break;
                    case "left":
                        switch (imLayout) {
                            case LinearLayout:
                                gravity[index] = Gravity.LEFT;
                                break;
                            case RelativeLayout:
                                gravity[index] = RelativeLayout.ALIGN_PARENT_LEFT;
                                break;
                        }
                        break;
                    // Only the RelativeLayout case is handled, so "right" in a LinearLayout leaves
                    // its slot at 0.
                    case "right":
                        switch (imLayout) {
                            case RelativeLayout:
                                gravity[index] = RelativeLayout.ALIGN_PARENT_RIGHT;
                        }
                        break;
                }
            }

        }
    }



    /**
     * Extracts one side's value from a padding string such as "top:10px;left:5px": asking for
     * "top" finds the part containing it and returns "10px". A string that never mentions the side
     * gives "0px", and when several parts match, the last one wins.
     */
    private String GetPadding(String strPadding, String strType)
    {
        // Only the side name is lowercased, so the padding string must use lowercase side names to
        // match.
        strType = strType.toLowerCase();
        String strPaddingValue = "0px";
        if (strPadding.contains(strType) == false)
            return strPaddingValue;
        // Without a semicolon the whole string is treated as one side:value pair, so "left:4dp"
        // yields "4dp"; a string with no colon makes index 1 throw, which ends SetAttributes' loop
        // in its catch.
        if (strPadding.contains(";"))
        {
            for (String s : strPadding.split(";"))
            {
                if (!s.contains(strType) || !s.contains(":"))
                    continue;
                strPaddingValue = s.split(":")[1];
            }
        }
        else
            strPaddingValue = strPadding.split(":")[1];
        return strPaddingValue;
    }


    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {
        imLayout = layout;
    }

    /**
     * Order matters: views are inflated before InitializeItems looks up the image, attributes are
     * parsed before the fetch reads URL templates and sizes, and coordinates are set before
     * showResults builds URLs. Any exception is printed and leaves the control partly set up.
     */
    private void Init(Context context, NamedNodeMap attrs, AttributeBuilder.ImLayout layout)
    {
        try
        {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            layoutInflater.inflate(R.layout.mapview_layout,this, true);
            InitializeItems(layout);
            SetAttributes(attrs, layout);
            SetLatLong();
            // The route is fetched only when a destination latitude was supplied; otherwise the
            // image stays empty and no tap handler is attached.
            if(this.mdLat != 0) {
                showResults();
            }
            applyAttributes(layout);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The destination is taken from the request's navigate arguments only when their longitude
     * (getLang) is non-zero; the source is always read from imobiClient. mContext must be an
     * AppBase, or the cast throws and Init's catch stops setup.
     */
    private void SetLatLong()
    {
        AppBase appBase = (AppBase) mContext;
        if (appBase.getMim_request() != null) {
            if (appBase.getMim_request().getNavigateArgs() != null) {
                if (appBase.getMim_request().getNavigateArgs().getLang() != 0) {
                    this.mdLat = appBase.getMim_request().getNavigateArgs().getLat();
                    this.mdLng = appBase.getMim_request().getNavigateArgs().getLang();
                }
            }
        }
        this.msLat = imobiClient.getLatitude();
        this.msLng = imobiClient.getLongitude();
    }


    private void InitializeItems(AttributeBuilder.ImLayout layout) {
        // The id refers to the view inflated from mapview_layout in Init, so this runs only after
        // inflation.
        mapImageView = (ImageView) findViewById(R.id.imageMap);
    }


    /**
     * Reads each XML attribute by exact, case-sensitive name and stores it; unknown names are
     * ignored. One catch surrounds the whole loop, so a value that fails to parse, such as a
     * non-numeric weight, stops reading the attributes after it.
     */
    private void SetAttributes(NamedNodeMap attrs, AttributeBuilder.ImLayout layout)
    {
        try {
            for (int index = 0; index < attrs.getLength(); index++) {
                Node node = attrs.item(index);
                String attrName = node.getNodeName();
                if (attrName.equals("bgColor")) {
                    SetBackgroundColor(node.getNodeValue());
                }
                if (attrName.equals("padding")) {
                    String strPadding = node.getNodeValue();
                    // Each side goes through GetPadding and then parseDimension, so "top:10px"
                    // sets paddingTop from "10px" and the other three sides from GetPadding's
                    // "0px".
                    paddingTop = parseDimension(GetPadding(strPadding, "top"));
                    paddingBottom = parseDimension(GetPadding(strPadding, "bottom"));
                    paddingLeft = parseDimension(GetPadding(strPadding, "left"));
                    paddingRight = parseDimension(GetPadding(strPadding, "right"));
                }
                if (attrName.equals("innerPadding")) {
                    String strPadding = node.getNodeValue();
                    innerPaddingTop = parseDimension(GetPadding(strPadding, "top"));
                    innerPaddingBottom = parseDimension(GetPadding(strPadding, "bottom"));
                    innerPaddingLeft = parseDimension(GetPadding(strPadding, "left"));
                    innerPaddingRight = parseDimension(GetPadding(strPadding, "right"));
                }

                if (attrName.equals("nscreen")) {
                    setnScreen((node.getNodeValue()));
                }
                if (attrName.equals("gravity")) {
                    GetGravity(node.getNodeValue());
                }
                if (attrName.equals("width"))
                {
                    mWidth = parseDimension(node.getNodeValue());
                }
                if (attrName.equals("height"))
                {
                    mHeight = parseDimension(node.getNodeValue());
                }
                if (attrName.equals("zoom"))
                {
                    mZoom = parseDimension(node.getNodeValue());
                }

                if (attrName.equals("dmarkers"))
                {
                    msMarkerColor = node.getNodeValue();
                }
                if (attrName.equals("smarkers"))
                {
                    mdMarkerColor = node.getNodeValue();
                }
                if (attrName.equals("baseurl"))
                {
                    mBaseurl = node.getNodeValue();
                }
                if (attrName.equals("pointurl"))
                {
                    mPointurl = node.getNodeValue();
                }

                if (attrName.equals("weight")) {
                    weight = Float.parseFloat((node.getNodeValue()));
                }
                if (attrName.equals("indicator_activecolor")) {
                    SetIndicatorActiveColor(node.getNodeValue());
                }
                if (attrName.equals("indicator_inactivecolor")) {
                    SetIndicatorInActiveColor(node.getNodeValue());
                }
                if (attrName.equals("indicator_visible")) {
                    node.getNodeValue();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void SetIndicatorInActiveColor(String value) {
    }


    private void SetIndicatorActiveColor(String value) {

    }

    private void SetBackgroundColor(String value) {
    }

    private void SetClickListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nScreen != null && nScreen.length() > 0)
                {
                    if (nScreen.equals("home"))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("Are you sure you want to go to home page?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        imobiClient.GetInstance(null, null).NavigateHome((Activity) mContext);
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        builder.show();
                    }
                    else if (nScreen.equals("openOptionsMenu"))
                    {
                        ((Activity) mContext).openOptionsMenu();
                    }
                    else if (nScreen.equals("refresh"))
                    {
                        if (mContext instanceof AppBase)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("Are you sure you want to refresh?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((AppBase) mContext).Refresh();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.show();
                        }
                    }
                    else
                    {
                        ((AppBase) mContext).Navigate(nScreen);
                    }
                }
            }
        });
    }

    /**
     * Builds params of the parent's type from the parsed size. LinearLayout ignores mWidth and
     * takes the full parent width with the parsed weight; ConstraintLayout gets the size only.
     * Margins are set after setLayoutParams on the same params object the view now holds, so they
     * become part of its params.
     */
    private void applyAttributes(AttributeBuilder.ImLayout layout)
    {
        switch (layout)
        {
            case RelativeLayout:
            {
                RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(mWidth,mHeight);
                setLayoutParams(rlparams);
                rlparams.setMargins(paddingLeft,paddingTop,paddingRight,paddingBottom);
            }
            break;
            case LinearLayout:
            {
                LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mHeight,weight);
                setLayoutParams(llparams);
                llparams.setMargins(paddingLeft,paddingTop,paddingRight,paddingBottom);
            }
            break;
            case FrameLayout:
            {
                FrameLayout.LayoutParams fllparams = new FrameLayout.LayoutParams(mWidth, mHeight);
                setLayoutParams(fllparams);
                fllparams.setMargins(paddingLeft,paddingTop,paddingRight,paddingBottom);
            }
            break;
            case constraintLayout:
            {
                ConstraintLayout.LayoutParams cllayoutparams = new ConstraintLayout.LayoutParams(mWidth,mHeight);
                setLayoutParams(cllayoutparams);
            }
            break;
        }

    }

    /**
     * Attached only after the image has loaded; a tap starts a view intent whose daddr holds the
     * destination formatted with %s, so 12.97 and 77.59 become daddr=12.97,77.59. Exceptions from
     * starting the activity are printed and the tap does nothing.
     */
    protected void setMapClickListener()
    {
        mapImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppBase appBase = (AppBase) mContext;
                    Uri uri = Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s",mdLat,mdLng));
                    Intent mapRouteCall = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(mapRouteCall);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }});
    }

    public void setnScreen(String nScreen)
    {
        this.nScreen = nScreen;
    }

    /**
     * Runs on the shared thread-pool executor rather than the serial default, so the fetch does
     * not queue behind other AsyncTasks; doInBackground never reads the empty string argument.
     */
    public void showResults() {
        imobiClient client = imobiClient.GetInstance(null,null);
        MapViewAsyncParser mapViewAsyncParser = new MapViewAsyncParser(mContext,client,this);
        mapViewAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    /**
     * Background task that produces the map bitmap; it reads the outer view's URL templates, sizes
     * and coordinates directly, and its onPostExecute installs the image.
     */
    public class MapViewAsyncParser extends AsyncParser
    {
        Context context;
        private boolean mrefresh;
        private String mQuery;
        private ImobiMapView mMapView;

        public MapViewAsyncParser(Context context, imobiClient mWSCLient, ImobiMapView mapView)
        {
            super((AppBase)context, mWSCLient);
            this.context = context;
            mMapView = mapView;
            this.showProgressEnabled = false;
        }

        /**
         * Two network calls happen in order: the filled base URL is fetched through JSONParser,
         * then the filled point URL is downloaded as a bitmap. It always returns an empty string,
         * because the result travels through the mapBitmap field.
         */
        @Override
        protected String doInBackground(String... strings) {

            // "////" is collapsed to "//" before the tokens are filled, so with msLat 12.5 and
            // msLng 77.6 the text [SLAT],[SLNG] becomes 12.5,77.6.
            try {
                // Fetch the route between source and destination, then load a static map image of its polyline.
                String baseUrl = mBaseurl.replace("////","//").replace("[SLAT]", String.valueOf(msLat)).replace("[SLNG]", String.valueOf(msLng)).replace("[DLAT]",String.valueOf(mdLat)).replace("[DLNG]", String.valueOf(mdLng));
                com.rendatec.imobs.core.data.ws.JSONParser jsonParser = new com.rendatec.imobs.core.data.ws.JSONParser();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                String output = jsonParser.getPoliLinePoints(baseUrl);
                // A null response skips the image step, leaving mapBitmap null.
                if(output != null) {
                    try {
                        // Takes the first route's overview_polyline points; a missing routes
                        // array, an empty array or a missing key throws JSONException, and that
                        // catch leaves mapBitmap null without logging.
                        String points = new JSONObject(output).getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points");
                        // mWidth and mHeight are the parsed attribute values, so the requested
                        // image size matches the control's layout size.
                        String fullUrl = mPointurl.replace("////", "//").replace("[WIDTH]", String.valueOf(mWidth)).replace("[HEIGHT]", String.valueOf(mHeight))
                                .replace("[POINTS]", points).replace("[SMCOLOR]", msMarkerColor).replace("[SLAT]", String.valueOf(msLat)).replace("[SLNG]", String.valueOf(msLng)).replace("[DMCOLOR]", mdMarkerColor).replace("[DLAT]", String.valueOf(mdLat)).replace("[DLNG]", String.valueOf(mdLng));

                        mapBitmap = getBitmapFromURL(fullUrl);
                    }
                    catch (JSONException e) {
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }


        /**
         * Runs on the UI thread after doInBackground; it sets whatever bitmap was produced, null
         * included, and only then enables the tap handler.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (mapImageView != null) {
                    mapImageView.setImageBitmap(mapBitmap);
                    setMapClickListener();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }

    /**
     * Opens an HTTP connection and decodes the response body. It returns null on any IOException,
     * and decodeStream also gives null when the body is not a decodable image. It blocks, so it
     * must run off the UI thread, as it does in doInBackground.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitMap = BitmapFactory.decodeStream(input);
            return bitMap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the parent layout kind from the constructor or a later setLayout call.
     */
    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return imLayout;
    }

    @Override
    public void AddChild(View view) {

    }

    /**
     * Returns true for every event so the view keeps receiving the rest of a gesture, letting the
     * detector follow both fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }
    @Override
    public void SetOnLoad(String scriptName) {
        mOnLoadScript = scriptName;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }


    /**
     * Multiplies the running factor by each step's ratio and clamps it: 8.0 times 1.5 gives 12.0,
     * which is stored as 10.0. The same factor goes to both axes, so the image keeps its
     * proportions.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {


            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.2f, Math.min(mScaleFactor, 10.0f));

            mapImageView.setScaleX(mScaleFactor);
            mapImageView.setScaleY(mScaleFactor);
            return true;
        }
    }
}
