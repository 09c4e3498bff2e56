package com.rendatec.imobs.core;
import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.IMBorder;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.FormData;
import com.rendatec.imobs.core.data.IMFieldOnChangeHandler;
import com.rendatec.imobs.core.data.lookup.IMobi_lookup;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.fieldrelation.FieldRelationHandler;
import com.rendatec.imobs.core.ui.RoundedImageView;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ControlBuilder {

    /**
     * Activity request codes. Each must stay distinct from the others so results can be routed.
     */
    public static final int DOC_SCANNER = 1890;
    public static final int CAMERA_REQUEST = 1888;

    private static final int SCANNER = 107;

    private Screenbase m_screenbase;

    private FieldRelationHandler mFieldRelationHandler;

    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;

    private ArrayList<String> lookupIdList = new ArrayList<>();

    private View.OnClickListener clickListener;

    private View.OnClickListener drawclickListener;

    View.OnClickListener controlClickListener = view -> onControlClick(view);

    View.OnClickListener defaultClickListener = view -> handleDefaultClick(view);

    private static final int DRAWPAD = 106;
    private View.OnClickListener scannerclickListener;


    private TextView mLatTextView;
    private TextView mLongTextView;


    public static final String[] VIDEO_PERMISSIONS = {
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
    };
    public static final String[] CAMERA_PERMISSIONS = {
        Manifest.permission.CAMERA,
    };
    /**
     * Same as VIDEO_PERMISSIONS plus external storage write access.
     */
    public static final String[] VIDEO_PERMISSIONS_LEGACY = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    public static final int REQUEST_VIDEO_PERMISSIONS = 1;
    public static final String FRAGMENT_DIALOG = "dialog";
    public static final String KEY_CAMERA_CAPTURE_MODE = "CAMERA_CAPTURE_MOD";
    public static final String CAPTURE_MOD_IN_MEMORY = "0";
    public static final String CAPTURE_MOD_FILE = "1";
    public static View m_viewDialog;
    public static View m_cameraDialog;
    public static View m_videoDialog;
    public static final String TAG = "Camera2VideoFragment";
    public static final int VIDEO_REQUEST = 123;
    public static final int PHOTO_EDITOR_REQUEST = 1061;

    private static float mDisplayWidth = 0.0f;


    public ControlBuilder(Screenbase sc) {
        this.m_screenbase = sc;
        // Listeners are created before FieldRelationHandler receives this builder.
        InitilizeListeners();

        mFieldRelationHandler = new FieldRelationHandler(m_screenbase, this);
        // mDisplayWidth is static, so each new builder overwrites the width used by every
        // instance.
        mDisplayWidth = utility.GetDisplayWidth(m_screenbase);
    }


    /**
     * Visible only when this field's element in the lookup settings has both llat and llong and
     * the current client position is strictly closer than visibleRadius; a missing lookup, missing
     * coordinates or any parse error yields false.
     */
    private boolean CheckGeoVisibleFromLookup(String lookupid, String fieldid, String visibleRadius) {
        boolean isvisible = false;
        try {
            double limitedradius = Double.parseDouble(visibleRadius);
            String lat = "", lon = "";

            IMobi_lookup lu = CacheManager.GetInstance(null).Getlookup(lookupid);
            if (lu != null && lu.getLookupSettings() != null) {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(lu.getmSettings()));

                    Document doc = builder.parse(is);
                    Node mainNode = doc.getFirstChild();

                    NodeList coltype = mainNode.getChildNodes();

                    for (int ft = 0; ft < coltype.getLength(); ft++) {
                        Node node = coltype.item(ft);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            NamedNodeMap attribs = node.getAttributes();
                            // An element with no id attribute throws here; the inner catch then
                            // ends the scan, so later elements are never checked and the field
                            // stays hidden.
                            String id = attribs.getNamedItem("id").getNodeValue();

                            if (id.equals(fieldid)) {
                                lat = attribs.getNamedItem("llat") != null ? attribs.getNamedItem("llat").getNodeValue() : "";
                                lon = attribs.getNamedItem("llong") != null ? attribs.getNamedItem("llong").getNodeValue() : "";

                                break;
                            }

                        }
                    }
                } catch (Exception e) {
                    Logger.Log(e);
                }
            }
            if (lat.length() > 0 && lon.length() > 0) {
                double d = Utility.gps2m(Double.parseDouble(lat), Double.parseDouble(lon), imobiClient.getLatitude(), imobiClient.getLongitude());

                // Strict comparison: a distance exactly equal to the radius hides the field.
                // Distance and radius share whatever unit Utility.gps2m returns.
                if (d < limitedradius)
                    isvisible = true;
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        return isvisible;
    }

    private void CreateDocScannerButton(String type, NamedNodeMap map, String info, String label, String defaultValue, String mask, IMobiCtrl fieldModule, FormData fd, HashMap<String, String> fieldTransforms, HashMap<String, FieldInfo> fifl) {

        RelativeLayout rl = new RelativeLayout(m_screenbase);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        CheckBox cb = null;
        int lw = 5;

        // Type "5" is optional: adds a checkbox and pushes the label text 30 px right to clear it.
        if (type.equals("5")) {
            cb = CreateOptional(rl);
            lw = 30;
        }
        TextView tv = CreateLabel(fieldModule, rl, label, lw, type, info, RelativeLayout.LayoutParams.WRAP_CONTENT, true, fieldTransforms, fifl);

        // The label is added after the checkbox, so the checkbox is brought back on top to stay
        // tappable.
        if (null != cb)
            cb.bringToFront();

        ImageButton scanbtn = new ImageButton(m_screenbase);
        rl.addView(scanbtn);
        scanbtn.setImageResource(R.drawable.ic_doc);
        scanbtn.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        myLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        myLayoutParams.setMargins(0, m_screenbase.dpToPx(5), m_screenbase.dpToPx(5), m_screenbase.dpToPx(5));
        scanbtn.setLayoutParams(myLayoutParams);
        int padding = 5;
        scanbtn.setPadding(padding, 0, padding, padding);


        // Preview of the scanned document, hidden until a scan exists
        ImageView iv = new ImageView(m_screenbase);
        rl.addView(iv);
        RelativeLayout.LayoutParams viewparams = new RelativeLayout.LayoutParams(m_screenbase.dpToPx(40),
                m_screenbase.dpToPx(40));

        viewparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        iv.setLayoutParams(viewparams);
        // Margins are set on the params object already attached to iv. They still apply at the
        // next layout. The 50 dp right margin keeps the preview clear of the scan button.
        viewparams.setMargins(0, m_screenbase.dpToPx(5), m_screenbase.dpToPx(50), 0);
        iv.setPadding(5, 5, 5, 5);
        iv.setBackground(new IMBorder(0x10000000, 5));
        iv.setVisibility(View.GONE);

        iv.setImageResource(R.drawable.ic_pdf);


        Date date = new Date();
        // Instance id has second resolution, 12 digits from two-digit year to seconds. Two scanner
        // fields built within the same second get equal ids.
        fieldModule.setFieldinstanceId(new SimpleDateFormat("yyMMddHHmmss").format(date));

        scanbtn.setOnClickListener(defaultClickListener);

        iv.setOnClickListener(defaultClickListener);

        // The click listener reads the field module from the tag, so both clickable views carry
        // it.
        scanbtn.setTag(fieldModule);
        iv.setTag(fieldModule);
        // Order is checkbox, label, button, preview. The checkbox is null unless type is "5".
        fieldModule.setCtrl(new View[]{cb, tv, scanbtn, iv});

        fieldModule.setPCtrl(rl);

        // Only the exact string "false" hides the row. Any other value leaves it visible.
        if (map.getNamedItem("visible") != null && map.getNamedItem("visible").getNodeValue().equals("false"))
            rl.setVisibility(View.GONE);
    }



    private ImageView CreateImageViewCtrl(NamedNodeMap map, IMobiCtrl fieldModule) {
        RelativeLayout rl = new RelativeLayout(m_screenbase);
        // Only index 2 is filled. Callers of getCtrl for image fields get nulls at 0 and 1.
        View[] vi = new View[3];

        String filename = "";
        if (map.getNamedItem("imagePath") != null)
            filename = map.getNamedItem("imagePath").getNodeValue();



        CardView cardview = new CardView(m_screenbase);
      RoundedImageView  iv = new RoundedImageView(m_screenbase);


        cardview.setRadius(0);
        // -1 equals MATCH_PARENT, so with no imageStyle the card spans the parent width with
        // wrap-content height and a 2 dp margin.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT, width = -1, margin = 2;
        if(map.getNamedItem("imageStyle") != null){
            String styleJson = map.getNamedItem("imageStyle").getNodeValue();
            Log.d("TEST_S",styleJson);
            try {
                JSONObject ob= new JSONObject(styleJson);
                if(ob.has("height")){
                    String h = ob.getString("height");

                    if(h.equalsIgnoreCase("MATCH_PARENT"))
                        height = ViewGroup.LayoutParams.MATCH_PARENT;
                    else if(h.equalsIgnoreCase("WRAP_CONTENT"))
                        height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    else if(h.contains("%")){
                        h = h.replace("%", "");
                        height = (int)  utility.getWidthFromPercentage(m_screenbase,h);

                    }
                    else{
                        // Non-keyword, non-percent heights must be integers. Any other string
                        // throws, and the catch below drops every style key after this one while
                        // keeping values already set.
                        height = utility.dpToPx(ob.getInt("height"),m_screenbase);
                    }


                }else{
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                if(ob.has("width")){
                    String w = ob.getString("width");

                    if(w.equalsIgnoreCase("MATCH_PARENT"))
                        width = ViewGroup.LayoutParams.MATCH_PARENT;
                    else if(w.equalsIgnoreCase("WRAP_CONTENT"))
                        width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    else if(w.contains("%")){
                        w = w.replace("%", "");
                        width = (int)  utility.getWidthFromPercentage(m_screenbase,w);
                    }
                    else{
                        width = utility.dpToPx(ob.getInt("width"),m_screenbase);
                    }
                }else{
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // Margin is in dp and applied equally on all four sides.
                if(ob.has("margin"))
                    margin = ob.getInt("margin");
 else
                    margin = 2;

                if(ob.has("shadow")){
                    int elevation = ob.getInt("shadow");
                    cardview.setMaxCardElevation(utility.dpToPx(elevation,m_screenbase));
                    cardview.setCardElevation(utility.dpToPx(elevation,m_screenbase));
                }
                if(ob.has("backgroundColor"))
                    cardview.setCardBackgroundColor(Color.parseColor(ob.getString("backgroundColor")));
                // CENTER_CROP is the default; an unknown resizeMode keeps it. If parsing fails
                // before this line, the RoundedImageView default scale type stays.
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if(ob.has("resizeMode")){
                    String s  = ob.getString("resizeMode");
                    switch (s){

                        case "contain":
                            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            break;
                        case "center":
                            iv.setScaleType(ImageView.ScaleType.CENTER);
                            break;
                        case "cover":
                        case "crop":
                        case "stretch":
                        case "center_crop":
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            break;
                    }
                }
                if(ob.has("borderRadius")){
                    int bRadius  = ob.getInt("borderRadius");
                    cardview.setRadius(utility.dpToPx(bRadius,m_screenbase));
                    iv.setCornerRadius(utility.dpToPx(bRadius,m_screenbase));
                    iv.setRoundedCorners(15);

                }
                // alignSelf sets the row's gravity; an unknown value keeps the RelativeLayout
                // default.
                if(ob.has("alignSelf")){
                    String a = ob.getString("alignSelf");
                    switch (a){
                        case "flex-start":
                            rl.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.START);
                            break;
                        case "flex-end":
                            rl.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.END);
                            break;
                        case "center":
                            rl.setGravity(Gravity.CENTER);
                            break;
                    }
                }

            } catch (Exception e) {
                Log.d("TEST_S",e.getMessage());
                e.printStackTrace();
            }
        }
        RelativeLayout.LayoutParams ivParameter = new RelativeLayout.LayoutParams(width,height);
        ivParameter.setMargins(utility.dpToPx(margin,m_screenbase),utility.dpToPx(margin,m_screenbase),utility.dpToPx(margin,m_screenbase),utility.dpToPx(margin,m_screenbase));
        cardview.setLayoutParams(ivParameter);


        rl.addView(cardview);

        RelativeLayout.LayoutParams viewparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        iv.setLayoutParams(viewparams);
        // With no imagePath the filename is empty and only the placeholder is shown.
        Glide.with(m_screenbase)
                .load(filename)
                .placeholder(R.drawable.blank_image)
                .into(iv);
        cardview.addView(iv);



        fieldModule.setPCtrl(rl);
        vi[2] = iv;
        fieldModule.setCtrl(vi);
        if (map.getNamedItem("visible") != null && map.getNamedItem("visible").getNodeValue().equals("false"))
            rl.setVisibility(View.GONE);
        // Returns the inner image, not the row; the row is registered through setPCtrl.
        return iv;
    }



    private TextView CreateLabel(IMobiCtrl fieldModule, RelativeLayout rl, String label, int optionalwidth, String type, String info, int topspace, boolean hidden, HashMap<String, String> fieldTransforms, HashMap<String, FieldInfo> fieldFilters) {
        TextView tv = new TextView(m_screenbase);

        label = ReplaceTags(label, fieldTransforms, fieldFilters);

        tv.setText(label);
        tv.setTextSize(15);

        tv.setPadding(optionalwidth, 5, 30, 5);

        // Type "4" gets a red asterisk at 22 dip in front of a black label. The spans cover index
        // 0 and 1..end of "*" + label.
        if (type.equals("4")) {
            SpannableString spannable = new SpannableString("*" + label);
                spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(22,true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spannable);

        } else {
            // Type "6" gets a plain asterisk with no separate styling.
            if (type.equals("6"))
                tv.setText("*" + label);
            tv.setTextColor(Color.BLACK);
        }

        // mDisplayWidth is passed through dpToPx, so it is treated as dp. The label takes half of
        // it, or all of it when hidden is true.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(utility.dpToPx((int) mDisplayWidth / 2, m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // hidden does not hide the label. It widens it and pins it to the top instead of centring
        // it vertically.
        if (hidden) {

            p = new RelativeLayout.LayoutParams(utility.dpToPx((int) mDisplayWidth, m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        } else
            p.addRule(RelativeLayout.CENTER_VERTICAL);

        tv.setLayoutParams(p);

        // info must not be null. A non-empty value adds a 40 dp info icon on the left and replaces
        // the label padding so the text starts 30 dp in.
        if (info.length() > 0) {
            ImageView openimg = new ImageView(m_screenbase);
            int thumbnailDimension = 40;
            openimg.setImageDrawable(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
                    ? m_screenbase.getResources().getDrawable(R.drawable.ic_info)
                    : AppCompatResources.getDrawable(m_screenbase, R.drawable.ic_info));

            RelativeLayout.LayoutParams infoLogoParams =
                    new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbnailDimension, m_screenbase.getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thumbnailDimension, m_screenbase.getResources().getDisplayMetrics()));

            infoLogoParams.addRule(RelativeLayout.CENTER_VERTICAL);

            infoLogoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            openimg.setLayoutParams(infoLogoParams);

            int leftPadding = utility.dpToPx(5, m_screenbase);
            int labelLeftPadding = utility.dpToPx(30, m_screenbase);

            openimg.setPadding(leftPadding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, m_screenbase.getResources().getDisplayMetrics()), 30, leftPadding);

            // Leave room for the info icon on the left of the label
            tv.setPadding(labelLeftPadding, utility.dpToPx(5, m_screenbase), 0, 0);

            rl.addView(openimg);

            // The prompt is the label after tag replacement, not the raw label.
            String datarefinfoprompt = label;
            String datarefinfolink = ReplaceTags(info, fieldTransforms, fieldFilters);

            tv.setOnClickListener(view -> showInfoAlert(datarefinfoprompt, datarefinfolink, view));

        }

        tv.setTag(fieldModule);
        tv.setOnLongClickListener(view -> showControlInfo(view));

        // The label is added after the info icon, so it draws above it and keeps the tap that
        // opens the info alert.
        rl.addView(tv);

        return tv;
    }

}
