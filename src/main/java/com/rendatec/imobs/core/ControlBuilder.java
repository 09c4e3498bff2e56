/*
 * Turns form-definition field nodes into IMobiCtrl wrappers with live Android views, then carries
 * the values those views produce back into screen state, the image queue and change handlers.
 * CreateCtrl builds most widgets inline, while CreateCtrlV2 hands nearly every data type to an
 * IMobi_* class. Both fill lists through GetDropdown or GetLookup and link child lists to their
 * parents in the FieldRelationHandler. Launched activities report back through onActivityResult,
 * which finds the field again through the IMobiCtrl tagged on the static m_viewDialog or
 * m_cameraDialog recorded at launch. Toggle and lookup choices show, hide or make mandatory other
 * fields through their rf, onhide, onvisible and onmandatory lists.
 */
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
import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View.OnFocusChangeListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ToggleButton;
import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.validator.ImobiTextValidator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import com.bumptech.glide.RequestBuilder;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.Util.StaticObjects;
import com.rendatec.imobs.core.database.DBImageQ;
import com.rendatec.imobs.core.ui.Imobi_Draw;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DateTimePicker;
import java.io.ByteArrayOutputStream;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.material.button.MaterialButton;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.scanner.ScanActivity;
import com.rendatec.imobs.faceunlock.ui.main.FaceRegisterActivity;
import java.io.IOException;
import java.util.Arrays;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import com.rendatec.imobs.core.data.ImobiNumFilter;
import com.rendatec.imobs.core.data.LookupAdapter;
import com.rendatec.imobs.core.ui.PhotoPreviewActivity;
import com.rendatec.imobs.core.ui.ctrl.IMobi_AttachmentBtnCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_MultiSelectDropDown;
import com.rendatec.imobs.core.ui.ctrl.IMobi_OptionGroup;
import com.rendatec.imobs.core.ui.ctrl.IMobi_RatingCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_SubFormCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_VideoCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_control;
import java.util.Map;
import com.google.gson.Gson;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DateCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DateTimeCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DocScannerBtnCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_DrawCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ImageCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ImageLookupCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_LookupCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_MultilineCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_NumberFieldCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ScannerBtnCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_TextBoxCtrl;
import com.rendatec.imobs.core.ui.ctrl.IMobi_ToggleButtonCtrl;
import android.content.ContentValues;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Enums.GPSStatus;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;

/**
 * Builds form field views from the attributes of XML field nodes. Each builder stores its views on
 * the control with setCtrl, in a fixed order (optional checkbox, label, input, then any extra
 * view), and stores the outer container with setPCtrl.
 * <p>
 * Builds form controls from field nodes, choosing the widget by the "dt" attribute and wiring
 * lookups, related fields and change handlers.
 * <p>
 * Turns form-definition field nodes into IMobiCtrl wrappers, choosing the control class from the
 * "dt" attribute.
 */
public class ControlBuilder {

    public static final int DOC_SCANNER = 1890;
    /**
     * Request code for the photo capture started from SetDialog. onActivityResult uses it to pick
     * the branch that reads the captured bitmap, stamps text on it, shows a thumbnail and stores
     * the JPEG in the image queue.
     */
    public static final int CAMERA_REQUEST = 1888;

    /**
     * Request code for the barcode scanner launched by scannerclickListener. It is private because
     * only this class both starts that activity and handles its result.
     */
    private static final int SCANNER = 107;

    /**
     * Host screen. It serves as the Context for every view built here, as the launcher for the
     * camera, scanner and draw activities, and as the store of per-field instance state through
     * GetInstanceState and SetInstanceState.
     */
    private Screenbase m_screenbase;

    /**
     * Links child lookup fields to their parent fields so a child list can follow its parent's
     * selection. It is built in the constructor with a back reference to this builder.
     */
    private FieldRelationHandler mFieldRelationHandler;

    /**
     * Optional listener told of each field value change. It stays null until
     * setmIMFieldOnChangeHandler is called, and every call site checks for null first. Several
     * builders decide at build time whether to attach a text validator by testing this field.
     */
    private IMFieldOnChangeHandler mIMFieldOnChangeHandler;

    /**
     * Each lookup id passed to GetDropdown, GetDropdownV2 or GetLookup is appended here,
     * duplicates included. Refreshlookups walks this list to clear and refetch cached lookups.
     */
    private ArrayList<String> lookupIdList = new ArrayList<>();

    /**
     * Opens the date picker, time picker or camera for the tapped view. It is one shared instance:
     * each button is told apart only by the IMobiCtrl in its tag, which SetDialog reads to choose
     * the flow.
     */
    private View.OnClickListener clickListener;

    /**
     * Opens the draw pad for signature buttons through SetDrawViewDialog. As with the other shared
     * listeners, the tapped view's tag identifies the field.
     */
    private View.OnClickListener drawclickListener;

    /**
     * Starts the document scanner for doc scanner buttons and their previews. It is initialised
     * with the field declaration, so it already exists when the constructor body runs.
     */
    View.OnClickListener defaultClickListener = view -> launchFileScanner(view);

    /**
     * Request code for the draw pad activity. onActivityResult routes results carrying it to
     * HandleDrawMapRequext.
     */
    private static final int DRAWPAD = 106;
    /**
     * Launches the barcode scanner and records the tapped button in m_viewDialog, so the result
     * can be written back to that control.
     */
    private View.OnClickListener scannerclickListener;


    /**
     * Views of the latitude and longitude label fields (data types 9 and 10), updated by
     * HandleGPSEvent. Each new field of these types replaces the stored reference, so only the
     * most recently built pair receives updates.
     */
    private TextView mLatTextView;
    private TextView mLongTextView;


    /**
     * Permissions the video flow expects from Android Q on. onRequestPermissionsResult compares
     * the number of grant results with this array's length.
     */
    public static final String[] VIDEO_PERMISSIONS = {
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
    };
    public static final String[] CAMERA_PERMISSIONS = {
        Manifest.permission.CAMERA,
    };
    /**
     * Below Android Q the video flow also needs external storage write, so three grant results are
     * expected instead of two.
     */
    public static final String[] VIDEO_PERMISSIONS_LEGACY = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    /**
     * The only request code onRequestPermissionsResult acts on. Any other code returns at once.
     */
    public static final int REQUEST_VIDEO_PERMISSIONS = 1;
    public static final String FRAGMENT_DIALOG = "dialog";
    /**
     * Preference key for the camera capture mode and its two values. onActivityResult tests the
     * same key for "1" to read the photo from a file path; any other value makes it take the
     * in-memory bitmap from the application object.
     */
    public static final String KEY_CAMERA_CAPTURE_MODE = "CAMERA_CAPTURE_MOD";
    public static final String CAPTURE_MOD_IN_MEMORY = "0";
    public static final String CAPTURE_MOD_FILE = "1";
    /**
     * Static, so it is shared by every builder instance. It holds the view last tapped to start a
     * picker or activity. The result handlers cast its tag to IMobiCtrl to find the field to
     * update, so it has to be set before the activity starts.
     */
    public static View m_viewDialog;
    /**
     * Static camera button last tapped, set by SetDialog. The camera result branch shows an error
     * alert and stops when it is null or has no tag.
     */
    public static View m_cameraDialog;
    /**
     * Static video control view that the video result is written into. The video branch shows an
     * error alert when it is null or untagged.
     */
    public static View m_videoDialog;
    public static final String TAG = "Camera2VideoFragment";
    /**
     * Request code for video capture. The result carries the file path in the "url" extra.
     */
    public static final int VIDEO_REQUEST = 123;
    /**
     * Request code for the photo editor. Its result only refreshes the thumbnail from the image
     * already stored in the queue.
     */
    public static final int PHOTO_EDITOR_REQUEST = 1061;

    /**
     * Static display width from utility.GetDisplayWidth, shared by all instances. Labels and
     * inputs are sized to half of it through dpToPx; for example a width of 360 gives dpToPx(180).
     * SetControlWidth refreshes it when the width changes.
     */
    private static float mDisplayWidth = 0.0f;


    /**
     * Listeners are created first because builders pass the current listener references to each
     * button they build. The display width is cached for the half-width layout that labels and
     * inputs use.
     */
    public ControlBuilder(Screenbase sc) {
        this.m_screenbase = sc;
        InitilizeListeners();

        mFieldRelationHandler = new FieldRelationHandler(m_screenbase, this);
        mDisplayWidth = utility.GetDisplayWidth(m_screenbase);
    }


    /**
     * Decides visibility by distance. It parses the cached lookup's settings XML, finds the
     * element whose id equals fieldid, reads its llat and llong, and returns true only when the
     * device position from imobiClient is closer than visibleRadius. A missing lookup, a missing
     * row, missing coordinates or any parse error all leave the result false.
     */
    private boolean CheckGeoVisibleFromLookup(String lookupid, String fieldid, String visibleRadius) {
        boolean isvisible = false;
        try {
            // A non-numeric radius throws at this point; the outer catch logs it and the method
            // returns false.
            double limitedradius = Double.parseDouble(visibleRadius);
            String lat = "", lon = "";

            IMobi_lookup lu = CacheManager.GetInstance(null).Getlookup(lookupid);
            if (lu != null && lu.getLookupSettings() != null) {

                // The settings string is an XML document in which each element child of the root
                // is one lookup row.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(lu.getmSettings()));

                    Document doc = builder.parse(is);
                    Node mainNode = doc.getDocumentElement();

                    NodeList coltype = mainNode.getChildNodes();

                    for (int ft = 0; ft < coltype.getLength(); ft++) {
                        Node node = coltype.item(ft);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            NamedNodeMap attribs = node.getAttributes();
                            // Every element row must carry an id attribute; a row without one
                            // throws, and the inner catch ends the search with empty coordinates.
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
                // Utility.gps2m measures from the row's stored point to the current device
                // position. Example: a radius of 1 and a distance of 0.5 make the field visible,
                // while a distance of 1 does not, because the test is strictly less than.
                double d = Utility.gps2m(Double.parseDouble(lat), Double.parseDouble(lon), imobiClient.getLatitude(), imobiClient.getLongitude());

                if (d < limitedradius)
                    isvisible = true;
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        return isvisible;
    }

    /**
     * Builds the document scanner row: label, a scan button at the end, and a 40 dp preview that
     * starts hidden. Both the button and the preview carry the control as tag and open
     * launchFileScanner; the scan callback later fills the preview.
     */
    private void CreateDocScannerButton(String type, NamedNodeMap map, String info, String label, String defaultValue, String mask, IMobiCtrl fieldModule, FormData fd, HashMap<String, String> fieldTransforms, HashMap<String, FieldInfo> fifl) {

        RelativeLayout rl = new RelativeLayout(m_screenbase);
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        CheckBox cb = null;
        int lw = 5;

        // Permission "5" adds the enable checkbox at the top left and moves the label text 30 px
        // right to make room for it.
        if (type.equals("5")) {
            cb = CreateOptional(rl);
            lw = 30;
        }
        TextView tv = CreateLabel(fieldModule, rl, label, lw, type, info, RelativeLayout.LayoutParams.WRAP_CONTENT, true, fieldTransforms, fifl);

        // The checkbox was added before the label, so it is raised to stay above the wider label
        // and receive taps.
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
        // The margins are set on the params object after it was assigned; they still take effect
        // because the view keeps that same object. They place the preview 50 dp in from the right
        // edge, beside the scan button.
        viewparams.setMargins(0, m_screenbase.dpToPx(5), m_screenbase.dpToPx(50), 0);
        iv.setPadding(5, 5, 5, 5);
        iv.setBackground(new IMBorder(0x10000000, 5));
        iv.setVisibility(View.GONE);

        iv.setImageResource(R.drawable.ic_pdf);


        // The timestamp gives this field instance a twelve-digit id (two digits each for year,
        // month, day, hour, minute and second). launchFileScanner sends the field id plus this id
        // to the scanner.
        Date date = new Date();
        fieldModule.setFieldinstanceId(new SimpleDateFormat("yyMMddHHmmss").format(date));

        scanbtn.setOnClickListener(defaultClickListener);

        iv.setOnClickListener(defaultClickListener);

        scanbtn.setTag(fieldModule);
        iv.setTag(fieldModule);
        // Slot 2 is the scan button and slot 3 the preview. The scanner callback reads slot 3 to
        // show or hide the thumbnail.
        fieldModule.setCtrl(new View[]{cb, tv, scanbtn, iv});

        fieldModule.setPCtrl(rl);

        // visible="false" hides the whole row, but the control is still built and its views
        // stored.
        if (map.getNamedItem("visible") != null && map.getNamedItem("visible").getNodeValue().equals("false"))
            rl.setVisibility(View.GONE);
    }



    /**
     * Builds a static picture (data type 127). The picture is loaded by Glide from imagePath into
     * a CardView whose size, margin, shadow, corners, background, scale type and alignment come
     * from the optional imageStyle JSON. There is no label: only slot 2 of the three view slots is
     * filled.
     */
    private ImageView CreateImageViewCtrl(NamedNodeMap map, IMobiCtrl fieldModule) {
        RelativeLayout rl = new RelativeLayout(m_screenbase);
        View[] vi = new View[3];

        String filename = "";
        if (map.getNamedItem("imagePath") != null)
            filename = map.getNamedItem("imagePath").getNodeValue();



        CardView cardview = new CardView(m_screenbase);
      RoundedImageView  iv = new RoundedImageView(m_screenbase);


        cardview.setRadius(0);
        // With no imageStyle the card spans the parent width with
        // wrap-content height and a 2 dp margin.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT, width = ViewGroup.LayoutParams.MATCH_PARENT, margin = 2;
        // Example imageStyle: {"height":"50%","width":120,"borderRadius":8}. A value containing %
        // goes through getWidthFromPercentage, for height as well as width; a bare number is read
        // as dp; MATCH_PARENT and WRAP_CONTENT match in any case.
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
                        height = utility.getWidthFromPercentage(m_screenbase,h);

                    }
                    else{
                        // A size that is neither a keyword, a percentage nor an integer makes
                        // getInt throw. The catch then skips the remaining keys, while the values
                        // chosen before the failure are still used below.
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
                        width = utility.getWidthFromPercentage(m_screenbase,w);
                    }
                    else{
                        width = utility.dpToPx(ob.getInt("width"),m_screenbase);
                    }
                }else{
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // The margin is in dp and is applied to all four sides of the card. It defaults to
                // 2 when absent.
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
                // CENTER_CROP is the default. resizeMode "contain" gives FIT_CENTER and "center"
                // gives CENTER, while unlisted modes keep the default.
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
                // Both the card and the image get the same radius, so the picture's corners follow
                // the card's corners.
                if(ob.has("borderRadius")){
                    int bRadius  = ob.getInt("borderRadius");
                    cardview.setRadius(utility.dpToPx(bRadius,m_screenbase));
                    iv.setCornerRadius(utility.dpToPx(bRadius,m_screenbase));
                    iv.setRoundedCorners(15);

                }
                // alignSelf uses flexbox names: flex-start, flex-end and center set the outer
                // layout's gravity, and any other value is ignored.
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
                // A JSON error stops styling at the failing key. The sizes, margin and flags
                // chosen before it are still applied below.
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
        // The blank placeholder shows until Glide delivers the picture.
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
        return iv;
    }



    /**
     * Creates the label TextView for a field, expands its #[key]#, [field] and [command] tags
     * through ReplaceTags, and adds it to rl. Permission "4" prefixes a larger red asterisk and
     * "6" a plain one. hidden true makes the label full display width and top-aligned; false makes
     * it half width and vertically centred. Non-empty info adds an info icon and makes a tap on
     * the label show that text. A long press always toasts the ids of the screen, form and field.
     */
    public TextView CreateLabel(IMobiCtrl fieldModule, RelativeLayout rl, String label, int optionalwidth, String type, String info, int topspace, boolean hidden, HashMap<String, String> fieldTransforms, HashMap<String, FieldInfo> fieldFilters) {
        TextView tv = new TextView(m_screenbase);

        label = ReplaceTags(label, fieldTransforms, fieldFilters);

        tv.setText(label);
        tv.setTextSize(15);

        // optionalwidth is the left padding in px: 5 normally, and 30 when an optional checkbox
        // sits at the left.
        tv.setPadding(optionalwidth, 5, 30, 5);

        if (type.equals("4")) {
            // Example: label "Name" becomes "*Name", with the star red at 22 sp and the rest
            // black.
            SpannableString spannable = new SpannableString("*" + label);
                spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new AbsoluteSizeSpan(22,true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spannable);

        } else {
            if (type.equals("6"))
                tv.setText("*" + label);
            tv.setTextColor(Color.BLACK);
        }

        // Default width is half the cached display width in px; for example a width of 360 gives
        // dpToPx(180).
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(utility.dpToPx((int) mDisplayWidth / 2, m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (hidden) {

            p = new RelativeLayout.LayoutParams(utility.dpToPx((int) mDisplayWidth, m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        } else
            p.addRule(RelativeLayout.CENTER_VERTICAL);

        tv.setLayoutParams(p);

        // Callers in this class pass "" rather than null when the node has no info, so a length
        // test is enough.
        if (info.length() > 0) {
            ImageView openimg = new ImageView(m_screenbase);
            int thumbnailDimension = 40;
            // Above KitKat the drawable comes from Resources. On older levels it comes from
            // AppCompatResources, which can also inflate vector drawables there.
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

            String datarefinfoprompt = label;
            String datarefinfolink = ReplaceTags(info, fieldTransforms, fieldFilters);

            // A tap passes "Info: " plus the label and the tag-expanded info text to ShowAlert.
            tv.setOnClickListener(view -> showInfoAlert(datarefinfoprompt, datarefinfolink, view));

        }

        tv.setTag(fieldModule);
        // The long-click handler returns false, so the long press is not consumed.
        tv.setOnLongClickListener(view -> showControlInfo(view));

        rl.addView(tv);

        return tv;
    }

	/**
	 * Animation listener that sets its group to GONE when the animation ends. A row hidden this
	 * way keeps taking layout space while it fades and collapses only after the fade finishes.
	 */
	public class HideAnimation implements AnimationListener {
		private ViewGroup mviewGroup;

		public HideAnimation(ViewGroup viewgroup) {
			mviewGroup = viewgroup;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mviewGroup.setVisibility(View.GONE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	/**
	 * Builds a read-only text field (data types 7, 9 and 10). It has an optional label and a
	 * TextView whose text comes from "val": [FIELDVALUE] is replaced by value, then each remaining
	 * bracketed token is run as a command and replaced by its result. Size, colour, typeface, font
	 * size, background and alignment come from node attributes. The text view is returned so
	 * callers can keep the latitude and longitude views for GPS updates.
	 */
	private TextView CreateLabelCtrl(NamedNodeMap namedNodeMap,
			String categoryid, String fieldid, String labelid, String value,
			IMobiCtrl rCtrlTxt, FormData round1FS,
			HashMap<String, String> hMapSubStitute,
			HashMap<String, FieldInfo> fields) {
		RelativeLayout rel1 = new RelativeLayout(m_screenbase);
		View[] vArr = new View[3];
		// An empty label creates no label view and leaves slot 1 null.
		if (labelid.length() > 0) {
			TextView tv = CreateLabel(rCtrlTxt, rel1, labelid, 0, "",
					fieldid, WRAP_CONTENT,true, hMapSubStitute, fields);
			((LayoutParams) tv.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP);
			vArr[1] = tv;
		}

		TextView tv = new TextView(m_screenbase);
		if (namedNodeMap.getNamedItem("val") != null) {
			String staticText = namedNodeMap.getNamedItem("val").getNodeValue()
					.replace("[FIELDVALUE]", value == null ? "" : value);
			// A token is an opening bracket, non-space characters and a closing bracket. For
			// example "[date] [time]" gives two separate commands, date and time.
			Pattern pattern = Pattern.compile("\\[\\S+\\]");
			Matcher matcher = pattern.matcher(staticText);
			Commandhandler commandhandler = Commandhandler
					.GetInstance(m_screenbase);

			// each [command] placeholder is replaced by the command's result
			while (matcher.find()) {
				String command = matcher.group(0);
				String response = commandhandler.ExecuteCommands(command
						.replace("[", "").replace("]", ""));
				staticText = staticText.replace(command, response);
			}

			tv.setSingleLine(false);
			tv.setText(staticText);
		}

		int height = WRAP_CONTENT;
		if (namedNodeMap.getNamedItem("height") != null) {
			// height and width are given in dp and converted to px. A non-integer value throws
			// NumberFormatException out of this builder.
			height = utility.dpToPx((Integer.parseInt(namedNodeMap
					.getNamedItem("height").getNodeValue())),
					m_screenbase);
		}
		// FILL_PARENT is the older name for MATCH_PARENT and has the same value, so by default the
		// box spans the row.
		int width = FILL_PARENT;
		if (namedNodeMap.getNamedItem("width") != null) {
			width = utility.dpToPx((Integer.parseInt(namedNodeMap
					.getNamedItem("width").getNodeValue())),
					m_screenbase);
		}
		tv.setTextColor(Color.BLACK);
		if (namedNodeMap.getNamedItem("color") != null) {
			tv.setTextColor(Color.parseColor(namedNodeMap.getNamedItem("color")
					.getNodeValue()));

		}
		if (namedNodeMap.getNamedItem("typeface") != null) {
			String typeface = namedNodeMap.getNamedItem("typeface")
					.getNodeValue();
			// Unknown typeface names keep mode 0, which is Typeface.NORMAL.
			int mode = 0;
			if (typeface.equals("bold")) {
				mode = Typeface.BOLD;
			} else if (typeface.equals("bold_italic")) {
				mode = Typeface.BOLD_ITALIC;
			} else if (typeface.equals("italic")) {
				mode = Typeface.ITALIC;
			}

			tv.setTypeface(Typeface.DEFAULT, mode);
		}

		if (namedNodeMap.getNamedItem("fontsize") != null) {
			tv.setTextSize(Float.valueOf(Float.parseFloat(namedNodeMap
					.getNamedItem("fontsize").getNodeValue())));
		}

		// The inner layout carries the background and gravity, so alignment moves the text inside
		// the padded coloured box, not inside the whole row.
		RelativeLayout mRelLayout = new RelativeLayout(m_screenbase);
		rel1.addView(mRelLayout);
		if (namedNodeMap.getNamedItem("backcolor") != null) {
			mRelLayout.setBackgroundColor(Color.parseColor(namedNodeMap
					.getNamedItem("backcolor").getNodeValue()));
		}
		if (namedNodeMap.getNamedItem("align") != null) {
			String align = namedNodeMap.getNamedItem("align").getNodeValue();
			if (align.equals("left")) {
				mRelLayout.setGravity(Gravity.START);
			} else if (align.equals("right")) {
				mRelLayout.setGravity(Gravity.END);
			} else if (align.equals("center")) {
				mRelLayout.setGravity(Gravity.CENTER);
			}
		}
		LayoutParams params = new LayoutParams(width, height);
		params.setMargins(5, 5, 5, 5);
		mRelLayout.setPadding(5, 5, 5, 5);
		mRelLayout.setLayoutParams(params);
		mRelLayout.addView(tv);
		rCtrlTxt.setPCtrl(rel1);
		vArr[2] = tv;
		rCtrlTxt.setCtrl(vArr);
		if (namedNodeMap.getNamedItem("visible") != null) {
			if (namedNodeMap.getNamedItem("visible")
					.getNodeValue().equals("false")) {
				rel1.setVisibility(RelativeLayout.GONE);
			}
		}
		// dft is applied last, so when present it replaces the text computed from val.
		if (namedNodeMap.getNamedItem("dft") != null) {
			tv.setText(namedNodeMap.getNamedItem("dft").getNodeValue());
		}
		return tv;
	}

	/**
	 * Builds a multi-line EditText field with its label and an optional checkbox. The text comes
	 * from stored form data under dataKey, otherwise from "dft"; "val" is written first and stays
	 * only when neither is present. Focus changes copy the text into the screen's instance state
	 * and hide the keyboard on blur. A text validator is attached when there is an onchange
	 * script, a filter or a change handler.
	 */
	private void CreateMultiline(String categoryid,
			NamedNodeMap namedNodeMap, String fieldid, String labelid,
			String dataKey, String value, IMobiCtrl rCtrlTxt,
			FormData round1FS,
			HashMap<String, String> hMapSubStitute,
			HashMap<String, FieldInfo> fields) {
		String defaultText = "";
		RelativeLayout rel1 = new RelativeLayout(m_screenbase);
		int addmargin = 5;
		CheckBox cb = null;
		// Callers pass the field's permission as categoryid, so "5" here means the optional
		// variant.
		if (categoryid.equals("5")) {
			addmargin = 30;
			cb = CreateOptional(rel1);
		}
		TextView tv = CreateLabel(rCtrlTxt, rel1, labelid, addmargin,
				categoryid, fieldid, WRAP_CONTENT, true, hMapSubStitute, fields);
		((LayoutParams) tv.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP);
		if (cb != null) {
			cb.bringToFront();
		}
		final EditText edtTxt = new EditText(m_screenbase);
		if (namedNodeMap.getNamedItem("val") != null) {
			// value must not be null, because String.replace throws on a null replacement.
			edtTxt.setText(namedNodeMap.getNamedItem("val").getNodeValue()
					.replace("[FIELDVALUE]", value));
		}
		edtTxt.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		int height = WRAP_CONTENT;
		if (namedNodeMap.getNamedItem("height") != null) {
			// This height is used as given, in px, without dp conversion.
			height = Integer.parseInt(namedNodeMap
					.getNamedItem("height").getNodeValue());
		}
		edtTxt.setSingleLine(false);
		edtTxt.setHint(rCtrlTxt.getHint());
		edtTxt.setTextSize(15);
		edtTxt.setTag(rCtrlTxt);

		edtTxt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				IMobiCtrlBase imobiCtrlBase = (IMobiCtrl) edtTxt.getTag();
				String Key = imobiCtrlBase.getFieldId();
				String oldVal = m_screenbase.GetInstanceState(Key);
				String newVal = ((EditText) v).getText().toString();

				if (oldVal != newVal) {
					m_screenbase.SetInstanceState(Key, newVal);
				}

				m_screenbase.SetInstanceState(Key, newVal);

				if (!hasFocus) {
					Log.d("TEST_S", "Edit keyboard hide" + edtTxt.getId()
							+ " : " + v.getId());
					InputMethodManager in = (InputMethodManager) m_screenbase
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		RelativeLayout mRelLayout = new RelativeLayout(m_screenbase);
		rel1.addView(mRelLayout);
		LayoutParams params = new LayoutParams(FILL_PARENT, height);
		mRelLayout
				.setPadding(
						m_screenbase.dpToPx(5), m_screenbase.dpToPx(25), m_screenbase
								.dpToPx(5), m_screenbase.dpToPx(25));
		edtTxt.setLayoutParams(params);
		edtTxt.setGravity(Gravity.TOP);
		final View[] views = { cb, tv, edtTxt };
		if (cb != null) {
			// Unchecking the optional box disables the text and stops it taking focus. The box
			// starts checked, so the field starts enabled.
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					edtTxt.setFocusable(isChecked ? true : false);
					edtTxt.setEnabled(isChecked ? true : false);
				}
			});
		}
		mRelLayout.addView(edtTxt);
		rCtrlTxt.setCtrl(views);
		rCtrlTxt.setPCtrl(rel1);
		// Stored data takes precedence over the default. defaultText becomes the validator's
		// starting text only when dft was used; otherwise it stays empty.
		if (round1FS.GetValue(dataKey) != null) {
			edtTxt.setText(round1FS.GetValue(dataKey));
		} else {

			if (namedNodeMap.getNamedItem("dft") != null) {
				edtTxt.setText(namedNodeMap.getNamedItem("dft").getNodeValue());
				defaultText = namedNodeMap.getNamedItem("dft").getNodeValue();
			}
		}
		// The validator is attached after the initial setText calls, so filling the starting text
		// does not trigger it.
		if (rCtrlTxt.getOnChange().length() > 0
				|| (rCtrlTxt.getFilter() != null && rCtrlTxt.getFilter()
						.length() > 0)
				|| mIMFieldOnChangeHandler != null) {
			edtTxt.addTextChangedListener(new ImobiTextValidator(m_screenbase,
					rCtrlTxt, getmIMFieldOnChangeHandler(), defaultText));
		}
		if (namedNodeMap.getNamedItem("visible") != null) {
			if (namedNodeMap.getNamedItem("visible")
					.getNodeValue().equals("false")) {
				rel1.setVisibility(RelativeLayout.GONE);
			}
		}

	}

	/**
	 * Adds an initially checked, textless checkbox at the top left of rel1 and returns it. Callers
	 * shift the label 30 px right and call bringToFront, because the label is added after the
	 * checkbox.
	 */
	public CheckBox CreateOptional(RelativeLayout rel1) {
		CheckBox cb = new CheckBox(m_screenbase);
		cb.setChecked(true);
		cb.setText("");
		cb.setGravity(Gravity.TOP);
		rel1.addView(cb);
		LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cb.setLayoutParams(params);
		return cb;
	}

	/**
	 * Builds a barcode or QR field: label, a scan icon at the right that opens the scanner through
	 * scannerclickListener, and a yellow result TextView below it. HandleScannerResult later
	 * writes the scanned code into slot 3, the result view. Stored form data under dataKey is
	 * shown at first, and legacyscanner="true" switches the control to legacy mode.
	 */
	private void CreateScannerButton(String categoryid,
			NamedNodeMap namedNodeMap, String fieldid, String labelid,
			String dataKey, String value, IMobiCtrl rCtrlTxt,
			FormData round1FS,
			HashMap<String, String> hMapSubStitute,
			HashMap<String, FieldInfo> fields) {
		RelativeLayout rel1 = new RelativeLayout(m_screenbase);
		int addmargin = 5;
		CheckBox cb = null;
		if (categoryid.equals("5")) {
			addmargin = 30;
			cb = CreateOptional(rel1);
		}
		TextView tv = CreateLabel(rCtrlTxt, rel1, labelid, addmargin,
				categoryid, fieldid, WRAP_CONTENT, true, hMapSubStitute, fields);

		if (cb != null) {
			cb.bringToFront();
		}
		ImageButton imgbutton = new ImageButton(m_screenbase);
		rel1.addView(imgbutton);
		// Data type 107 gets the QR icon and every other type the barcode icon.
		// scannerclickListener uses the same split to choose default scan formats.
		if (rCtrlTxt.getDatatype().equals("107")) {
			imgbutton.setImageResource(R.drawable.ic_qr);
		} else {
			imgbutton.setImageResource(R.drawable.ic_barcode);
		}

		imgbutton.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgbutton.setLayoutParams(params);
		imgbutton.setPadding(5, 0, 5, 5);
		imgbutton.setOnClickListener(scannerclickListener);
		View[] views = new View[4];
		views[0] = cb;
		views[1] = tv;
		views[2] = imgbutton;
		imgbutton.setTag(rCtrlTxt);

		RelativeLayout mRelLayout = new RelativeLayout(m_screenbase);
		LayoutParams relparam = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
		rel1.addView(mRelLayout);
		// The 50 dp top padding places the result text below the label and button row.
		mRelLayout.setPadding(5, utility.dpToPx(50, m_screenbase),
				utility.dpToPx(5, m_screenbase), utility.dpToPx(5, m_screenbase));
		final TextView txtview = new TextView(m_screenbase);
		txtview.setTextSize(15);
		txtview.setTextColor(Color.BLACK);
		txtview.setBackgroundColor(Color.YELLOW);
		mRelLayout.addView(txtview);
		LayoutParams txtviewlp = new LayoutParams(FILL_PARENT, WRAP_CONTENT);
		txtviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		txtview.setPadding(0, 0, utility.dpToPx(5, m_screenbase),
				utility.dpToPx(5, m_screenbase));
		txtview.setLayoutParams(txtviewlp);
		txtview.setGravity(Gravity.CENTER_HORIZONTAL);

		views[3] = txtview;
		rCtrlTxt.setCtrl(views);

		rCtrlTxt.setPCtrl(rel1);
		if (round1FS.GetValue(dataKey) != null) {
			txtview.setText(round1FS.GetValue(dataKey));
		}

		if (namedNodeMap.getNamedItem("visible") != null) {
			if (namedNodeMap.getNamedItem("visible")
					.getNodeValue().equals("false")) {
				rel1.setVisibility(RelativeLayout.GONE);
			}
		}

		if (namedNodeMap.getNamedItem("legacyscanner") != null) {
			if (namedNodeMap.getNamedItem("legacyscanner").getNodeValue()
					.equals("true")) {
				rCtrlTxt.setLegacyMode(true);
			}
		}
	}

	/**
	 * Builds an on/off ToggleButton with on and off captions from the node. Each change stores "1"
	 * or "0" as instance state, applies the onhide, onvisible and onmandatory rules over ctrlmap,
	 * runs the onchange script and notifies the change handler. With a "confirm" message,
	 * switching on asks Yes/No, and No switches the toggle back off.
	 */
	private void CreateToggleButton(String categoryid,
			NamedNodeMap namedNodeMap, String fieldid, String labelid,
			String dataKey, String value, final IMobiCtrl rCtrlTxt,
			FormData round1FS,
			HashMap<String, String> hMapSubStitute,
			HashMap<String, FieldInfo> fields, HashMap<String, IMobiCtrl> ctrlmap) {
		RelativeLayout rel1 = new RelativeLayout(m_screenbase);
		int addmargin = 5;
		CheckBox cb = null;
		if (categoryid.equals("5")) {
			addmargin = 30;
			cb = CreateOptional(rel1);
		}
		// hidden false keeps the label half width and vertically centred beside the toggle.
		TextView tv = CreateLabel(rCtrlTxt, rel1, labelid, addmargin,
				categoryid, fieldid, WRAP_CONTENT, false, hMapSubStitute,
				fields);

		if (cb != null) {
			cb.bringToFront();
		}
		final ToggleButton toggle = new ToggleButton(m_screenbase);
		if (namedNodeMap.getNamedItem("off") != null) {
			toggle.setTextOff(namedNodeMap.getNamedItem("off").getNodeValue());
			// setTextOff only stores the caption, so setText also shows the off text now, while
			// the toggle is still unchecked.
			toggle.setText(namedNodeMap.getNamedItem("off").getNodeValue());
		}
		if (namedNodeMap.getNamedItem("on") != null) {
			toggle.setTextOn(namedNodeMap.getNamedItem("on").getNodeValue());
		}
		rel1.addView(toggle);
		LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		toggle.setLayoutParams(params);
		final View[] views = { cb, tv, toggle };
		rCtrlTxt.setCtrl(views);
		rCtrlTxt.setPCtrl(rel1);

		if (cb != null) {
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					toggle.setEnabled(isChecked ? true : false);
					toggle.setClickable(isChecked ? true : false);

				}
			});
		}
		toggle.setTag(rCtrlTxt);
		// An empty confirm message skips the dialog.
		final String confirmMessage = namedNodeMap
				.getNamedItem("confirm") != null ? namedNodeMap
				.getNamedItem("confirm").getNodeValue() : "";
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The control is read from the button's tag, so the handler always works on the
				// control attached to this toggle.
				final IMobiCtrl rCtrlTxt1 = (IMobiCtrl) buttonView.getTag();
				InputMethodManager in = (InputMethodManager) m_screenbase
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(views[2].getWindowToken(), 0);

				// The dialog cannot be dismissed by cancelling. Yes only closes it; No unchecks
				// the toggle, which runs this listener again with false and reverses the rules.
				// The code below runs at once, before the user answers.
				if (isChecked && confirmMessage.length() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							m_screenbase);
					builder.setMessage(confirmMessage)
							.setCancelable(false)
							.setPositiveButton(
									"Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
							.setNegativeButton(
									"No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											{
												toggle.setChecked(false);
												dialog.cancel();
											}
										}
									});
					builder.show();

				}
				// The stored checked flag is what SetControlHideMandatory(fieldMap) reads later to
				// reapply every toggle's rules.
				rCtrlTxt1.setIschecked(isChecked);
				SetControlHideMandatory(rCtrlTxt1, isChecked, ctrlmap);
				String oldVal = m_screenbase.GetInstanceState(rCtrlTxt1
						.getFieldId());
				String newVal = isChecked ? "1" : "0";

				if (isChecked) {
					m_screenbase.SetInstanceState(rCtrlTxt1.getFieldId(), "1");
				} else {
					m_screenbase.SetInstanceState(rCtrlTxt1.getFieldId(), "0");
				}

				if (rCtrlTxt1.getOnChange().length() > 0) {
					ExecuteWebValidation(rCtrlTxt1, isChecked ? "1" : "0");
				}

				if (mIMFieldOnChangeHandler != null) {
					mIMFieldOnChangeHandler.HandleOnChange(
							rCtrlTxt1.getFormid(), rCtrlTxt1.getInstance(),
							rCtrlTxt1.getFieldId(), newVal);
				}
			}
		});

		// The initial state is set after the listener is attached. A stored or default "1"
		// therefore fires the listener during building, which updates dependent fields, instance
		// state and the change handler.
		if (round1FS.GetValue(dataKey) != null) {
			if (round1FS.GetValue(dataKey).equals("1")) {
				toggle.setChecked(true);
			}
		} else {
			if (namedNodeMap.getNamedItem("dft") != null) {
				if (namedNodeMap.getNamedItem("dft").getNodeValue()
						.equals("1")) {
					toggle.setChecked(true);
				}
			}
		}
		if (namedNodeMap.getNamedItem("visible") != null) {
			if (namedNodeMap.getNamedItem("visible")
					.getNodeValue().equals("false")) {
				rel1.setVisibility(RelativeLayout.GONE);
			}
		}

	}

	/**
	 * Runs the control's oncomplete script through the screen's web command handler, together with
	 * the control and the given value.
	 */
	private void ExecuteOnComplete(IMobiCtrl rCtrlTxt, String barcode) {
		m_screenbase.getWebCommandhandler().ExecuteOnComplete(
				rCtrlTxt.getOnCompleteScript(), rCtrlTxt, barcode);
	}

	/**
	 * Maps a button's command name to a CommandType, ignoring case. For example "SaveClear" gives
	 * SaveClear, and any unlisted name gives Default.
	 */
	@SuppressLint("DefaultLocale")
	private CommandType GetCommandType(String command) {
		CommandType rCommand = CommandType.Default;
		if (command.toLowerCase().equals("register")) {
			rCommand = CommandType.Register;
		} else if (command.toLowerCase().equals("save")) {
			rCommand = CommandType.Save;
		} else if (command.toLowerCase().equals("cancel")) {
			rCommand = CommandType.Cancel;
		} else if (command.toLowerCase().equals("saveclear")) {
			rCommand = CommandType.SaveClear;
		} else if (command.toLowerCase().equals("submit")) {
			rCommand = CommandType.Submit;
		} else if (command.toLowerCase().equals("clear")) {
			rCommand = CommandType.Clear;
		} else if (command.toLowerCase().equals("autonavigate")) {
			rCommand = CommandType.AutoNavigate;
		} else if (command.toLowerCase().equals("savelocation")) {
			rCommand = CommandType.SaveLocation;
		}
		return rCommand;

	}

	/**
	 * Returns a 250 ms fade-out combined with a 150 ms slide up by the view's own height. The
	 * fade's listener sets the group GONE when it ends, so callers only start the animation.
	 */
	private AnimationSet GetHideAnimation(ViewGroup mviewGroup) {
		// define the AnimationSet
		AnimationSet animSet = new AnimationSet(true);
		Animation an; // the animation object
		an = new AlphaAnimation(1, 0); // fade from visible to hidden
		an.setDuration(250); // duration in ms
		animSet.addAnimation(an); // add the animation to the set
		an.setAnimationListener(new HideAnimation(mviewGroup));

		an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

		an.setDuration(150); // duration in ms
		an.setFillBefore(true);
		animSet.addAnimation(an);

		return animSet;
	}

	/**
	 * Returns the position of the lookup whose id equals Id. It returns 0 when nothing matches, so
	 * an unknown stored value selects the first entry.
	 */
	private int GetLookupindex(ArrayList<Lookup> arrLookup, String Id) {
		int index = 0;
		for (int i = 0; i < arrLookup.size(); i++) {
			if (arrLookup.get(i).getId().equals(Id)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Reads the button node's children into FieldInfo entries keyed by id, each with its value and
	 * optional type. An "auto" field whose id is already in fields takes the previous value plus
	 * one; for example "41" gives "42". A non-numeric previous value is skipped and the node's own
	 * value stays. Every child is expected to be an element with id and value attributes.
	 */
	private HashMap<String, FieldInfo> GetNodeFields(Node form,
			HashMap<String, FieldInfo> fields) {
		HashMap<String, FieldInfo> rFields = new HashMap<String, FieldInfo>();
		NodeList oFields = form.getChildNodes();
		for (int idx = 0; idx < oFields.getLength(); idx++) {
			Node ofield = oFields.item(idx);
			NamedNodeMap oFormAttrs = ofield.getAttributes();
			FieldInfo fInfo = new FieldInfo();
			fInfo.setmFieldId(oFormAttrs.getNamedItem("id").getNodeValue());
			fInfo.setmFieldValue(oFormAttrs.getNamedItem("value").getNodeValue());
			if (oFormAttrs.getNamedItem("type") != null) {
				String fieldType=oFormAttrs.getNamedItem("type").getNodeValue();
				fInfo.setMfieldType(fieldType);
				// "auto" fields take the previous value plus one
				if(fieldType.equals("auto")) {
					try {
					if (fields.containsKey(fInfo.getmFieldId())) {
						int value = Integer.parseInt(fields.get(
								fInfo.getmFieldId()).getmFieldValue());
						value += 1;
						fInfo.setmFieldValue(Integer.toString(value));
					}
				
					} catch(Exception err) {
						
					}

					}
					
			}
			rFields.put(fInfo.getmFieldId(), fInfo);
		}
		return rFields;
	}

	/**
	 * Builds the layout animation used when groups are shown: a 250 ms fade-in with a 150 ms slide
	 * down from one own-height above. Children start 0.25 of the animation duration apart.
	 */
	private LayoutAnimationController GetShowAnimation() {
		AnimationSet set = new AnimationSet(true);

		Animation an; // the animation object
		an = new AlphaAnimation(0, 1); // fade from hidden to visible
		an.setDuration(250); // duration in ms
		set.addAnimation(an);

		an = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		an.setDuration(150); // duration in ms
		an.setFillAfter(true);
		set.addAnimation(an);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.25f);
		return controller;
	}

    /**
     * Handles the draw pad result. It decodes the "bitmap" bytes and shows a 40x40 thumbnail in
     * slot 3 of the control tagged on m_viewDialog. The image is stored Base64-encoded as PNG in
     * the image queue, and the row id goes to the change handler and to auto-save when the handler
     * wants it. If storing fails, the preview is cleared and an alert is shown; a message
     * containing "space is not enough" gets its own text.
     */
    private void HandleDrawMapRequext( int requestCode, int resultCode, Intent data){

        if(resultCode == Screenbase.RESULT_OK) {
            try {
                byte[] img = data.getByteArrayExtra("bitmap");
                Bitmap photo = BitmapFactory.decodeByteArray(img, 0, img.length);
                IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();
                ImageView imageView = (ImageView) controlData.getCtrl()[3];
                imageView.setImageBitmap(m_screenbase.scaleBitmap(photo, 40, 40));
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value is ignored by Bitmap.compress.
                photo.compress(Bitmap.CompressFormat.PNG, 90, blob);
                String strBlobrString = Base64.encodeBytes(blob.toByteArray());

                try {
                    DBImageQ dbImageQ = DBImageQ.GetInstance(m_screenbase);
                    long mImageId = dbImageQ.InsertImage("", controlData.getFieldId(), m_screenbase.getFormId(), strBlobrString, "p", "");
                    // The queue row id is kept in the preview's tag, where the preview click
                    // handler reads it.
                    imageView.setTag(mImageId);
                    if (mIMFieldOnChangeHandler != null) {
                        mIMFieldOnChangeHandler.HandleOnChange(controlData.getFormid(), controlData.getInstance(), controlData.getFieldId(), mImageId + "");
                        if (mIMFieldOnChangeHandler.ismHasAutoSave()) {
                            dbImageQ.SetAutoSave(mImageId + "");
                        }

                    }
                } catch (Exception e) {
                    imageView.setImageDrawable(null);
                    photo.recycle();
                    if (e.getMessage().contains("space is not enough"))
                        m_screenbase.ShowAlert("Error", "Space is not available to store image");
                    else
                        m_screenbase.ShowAlert("Error", "Unable to process image. Please try again");
                    return;
                }

                // The preview becomes visible only after a successful insert, and the full Base64
                // string is also kept as instance state.
                imageView.setVisibility(View.VISIBLE);
                m_screenbase.SetInstanceState(controlData.getFieldId(), strBlobrString);
            } catch (Exception ex) {
                Logger.error(ex);
            } catch (Error er) {
                er.printStackTrace();
            }
        }

    }


    /**
     * Handles the scanner result. The code is read from IMobiApp, not from the returned Intent,
     * and written into slot 3 of the control tagged on m_viewDialog. It is copied to instance
     * state and passed to the onchange script and the change handler. A cancelled scan changes
     * nothing.
     */
    private void HandleScannerResult(int requestCode, int resultCode, Intent data) {



        try {
            if (resultCode == Screenbase.RESULT_OK) {

                if (m_screenbase == null)
                    return;
                String barcode_result = IMobiApp.GetInstance().getMcaptbarode();
                IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();
                TextView edText = (TextView) controlData.getCtrl()[3];
                edText.setText(barcode_result);
                String preValue = m_screenbase.GetInstanceState(controlData.getFieldId());
                String CurValue = edText.getText().toString();
                if (preValue != CurValue) {
                    m_screenbase.SetInstanceState(controlData.getFieldId(), CurValue);
                }
                if (controlData.getOnChange().length() > 0)
                    ExecuteWebValidation(controlData, barcode_result);
                if (mIMFieldOnChangeHandler != null)
                    mIMFieldOnChangeHandler.HandleOnChange(controlData.getFormid(), controlData.getInstance(), controlData.getFieldId(), barcode_result);
            }
        } catch (Exception ex) {
            Logger.error(ex);
            Logger.Log(ex);
        } catch (Error erro) {

        }
    }

    /**
     * Creates the three shared click listeners. None keeps per-button state; each reads the
     * IMobiCtrl from the tapped view's tag, so one instance serves every button of its kind.
     */
    private void InitilizeListeners() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDialog(view);
            }
        };


        drawclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDrawViewDialog(view);
            }
        };
        scannerclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Recorded before launch so HandleScannerResult can find this control again.
                m_viewDialog = view;
                IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();
                Intent intent;

                intent = new Intent();
                // A "format" attribute on the node overrides the defaults: QRCODE,DATAMATRIX for
                // type 107 and CODE128 for 108. Other types send no format.
                if (controlData.getModeMap().getNamedItem("format") != null) {
                    intent.putExtra("format", controlData.getModeMap().getNamedItem("format").getNodeValue());
                } else {
                    if (controlData.getDatatype().equals("107")) {
                        intent.putExtra("format", "QRCODE,DATAMATRIX");
                    } else if (controlData.getDatatype().equals("108")) {
                        intent.putExtra("format", "CODE128");
                    }
                }

                try {
                    String type = m_screenbase.ReadPreferences("scanner");
                    String camera = m_screenbase.ReadPreferences("scanner_camera");
                    Log.d("TEST_S", "Scanne Cam : " + camera);
                    // Above API 27 the "scanner_camera" preference "2" selects ScannerCam2Activity
                    // and any other value ScanCamXActivity. Older levels, and any error while
                    // reading the preferences, use ScanCamXActivity.
                    if (Build.VERSION.SDK_INT > 27) {
                        switch (camera) {
                            case "2":
                                intent.setClass(m_screenbase, com.rendatec.imobs.core.scanner.ScannerCam2Activity.class);
                                break;
                            default:
                                intent.setClass(m_screenbase, com.rendatec.imobs.core.scanner.ScanCamXActivity.class);
                        }
                    } else {
                        intent.setClass(m_screenbase, com.rendatec.imobs.core.scanner.ScanCamXActivity.class);
                    }
                } catch (Exception ex) {
                    Logger.error(ex);
                    intent.setClass(m_screenbase, com.rendatec.imobs.core.scanner.ScanCamXActivity.class);
                }
                m_screenbase.startActivityForResult(intent, SCANNER);
            }
        };

    }

    /**
     * Returns true only when the field map has an entry for the field whose type is "hide". Both
     * control builders then return null and build nothing.
     */
    private boolean IsFieldHidden(String fieldname, HashMap<String, FieldInfo> mappings) {
        if (mappings != null && mappings.get(fieldname) != null) {
            FieldInfo fieldinfo = mappings.get(fieldname);
            if (fieldinfo.getMfieldType() != null && fieldinfo.getMfieldType().equals("hide"))
                return true;
        }
        return false;
    }

    /**
     * Makes two passes over the text. First each [name] of letters and digits whose name is in
     * mappings is replaced by that field's value, and unknown names stay. Then each remaining
     * [cmd] or [cmd:1:2] of lowercase letters is run through Commandhandler and replaced by its
     * result. Example: with mappings {qty=3}, "[qty] items" becomes "3 items" before the command
     * pass.
     */
    private String ReplaceTags(String fieldvalue, HashMap<String, FieldInfo> mappings) {
        try {
            Pattern pat = Pattern.compile("\\[[a-zA-Z0-9]*\\]");
            Matcher mat = pat.matcher(fieldvalue);
            while (mat.find()) {
                String field = mat.group();
                FieldInfo fieldinfo = mappings.get(field.replaceAll("\\[", "").replaceAll("\\]", ""));
                if (fieldinfo != null) {
                    // The tag is used as a regex, so its brackets are escaped, and
                    // quoteReplacement keeps any $ or \ in the value literal.
                    fieldvalue = fieldvalue.replaceAll(field.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]"), Matcher.quoteReplacement(fieldinfo.getmFieldValue()));
                }
            }
            Pattern pat1 = Pattern.compile("\\[([a-z]*(:[0-9]*)*)\\]");
            Matcher mat1 = pat1.matcher(fieldvalue);
            while (mat1.find()) {
                String mcommands = mat1.group();
                String mainCmd = mcommands.replaceAll("\\[", "").replaceAll("\\]", "");
                String results = Commandhandler.GetInstance(m_screenbase).ExecuteCommands(mainCmd);
                fieldvalue = fieldvalue.replaceAll(mcommands.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]"), Matcher.quoteReplacement(results));

            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return fieldvalue;
    }

    /**
     * Expands #[key]# tags from mApihashmap first, removing tags whose key is absent, then runs
     * the field and command passes. Example: with {id=7}, "No #[id]#" becomes "No 7", and "#[x]#"
     * with no x becomes "". On an error the partly expanded text is returned.
     */
    public String ReplaceTags(String fieldvalue, HashMap<String, String> mApihashmap, HashMap<String, FieldInfo> mappings) {
        try {
            Pattern pat = Pattern.compile("#\\[[a-zA-Z0-9]*\\]#");
            Matcher mat = pat.matcher(fieldvalue);
            while (mat.find()) {
                String field = mat.group();
                String fieldinfo = mApihashmap.get(field.replaceAll("#\\[", "").replaceAll("\\]#", ""));
                field = field.replaceAll("\\[", "\\\\[").replaceAll("\\]", "\\\\]");
                if (fieldinfo != null) {
                    fieldvalue = fieldvalue.replaceAll(field, Matcher.quoteReplacement(fieldinfo));
                } else {
                    fieldvalue = fieldvalue.replaceAll(field, "");
                }
            }

            fieldvalue = ReplaceTags(fieldvalue, mappings);
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return fieldvalue;
    }

    /**
     * Forwards a lookup selection to the change handler when one is set. Errors are printed and
     * swallowed, so a failing handler does not interrupt item selection.
     */
    private void SetAutoSave(String formid, int instance, String fieldname, String value) {
        try {
            if (mIMFieldOnChangeHandler != null)
                mIMFieldOnChangeHandler.HandleOnChange(formid, instance, fieldname, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the view id from a numeric id attribute. A non-numeric id is logged and the view keeps
     * its previous id.
     */
    private void SetId(View cntrl, String Id) {
        try {
            int intId = Integer.parseInt(Id);
            cntrl.setId(intId);
        } catch (Exception ex) {
            Logger.Log(ex);
        }

    }

    /**
     * Resolves src through ImageManager.GetImageUrl and loads it with Glide, centre-cropped,
     * showing the loading mipmap meanwhile and with no transition animation.
     */
    private void SetImageSrc(View cntrl, String imageUrl) {
        try {
            imageUrl = ImageManager.GetImageUrl(m_screenbase, imageUrl);
            RequestBuilder<Drawable> rb2 = Glide.with(m_screenbase)
                    .load(imageUrl)
                    .centerCrop().placeholder(R.mipmap.img_loading)
                    .dontAnimate();
            rb2.into((ImageView) cntrl);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }



    /**
     * Resets label (slot 1) and input (slot 2) widths to half of the current mDisplayWidth. Types
     * 112, 113 and 114 keep their label width. The listed types keep whatever input width they
     * were built with. Only the params objects are changed here.
     */
    private void SetControlWidth(HashMap<String, IMobiCtrl> controls) {
        if (controls != null) {
            for (IMobiCtrl ctrldata : controls.values()) {
                View[] ctrls = ctrldata.getCtrl();

                if (ctrls != null) {
                    if (ctrls[1] != null && !ctrldata.getDatatype().equals("112") && !ctrldata.getDatatype().equals("113") && !ctrldata.getDatatype().equals("114")) {
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) ((TextView) ctrls[1]).getLayoutParams();
                        mParams.width = utility.dpToPx((int) mDisplayWidth / 2, m_screenbase);
                    }
                    if (!ctrldata.getDatatype().equals("3") && !ctrldata.getDatatype().equals("7") && !ctrldata.getDatatype().equals("101") && !ctrldata.getDatatype().equals("106")
                            && !ctrldata.getDatatype().equals("103") && !ctrldata.getDatatype().equals("107") && !ctrldata.getDatatype().equals("108") && !ctrldata.getDatatype().equals("112")
                            && !ctrldata.getDatatype().equals("113") && !ctrldata.getDatatype().equals("114") && !ctrldata.getDatatype().equals("120") && !ctrldata.getDatatype().equals("121")
                            && !ctrldata.getDatatype().equals("127") && !ctrldata.getDatatype().equals("124") && !ctrldata.getDatatype().equals("123")) {
                        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) ctrls[2].getLayoutParams();
                        mParams.width = utility.dpToPx((int) mDisplayWidth / 2, m_screenbase);
                    }
                }
            }
        }
    }

    /**
     * Click handler for date, time and camera fields, chosen by data type. Types 5 and 8 open the
     * picker in mode 5 or 8, type 6 opens it in mode 6, and 101 starts the camera activity. Picked
     * values are written onto the button, run through the onchange script, copied to instance
     * state and passed to the change handler.
     */
    private void SetDialog(View view) {
        m_viewDialog = view;
        IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();
        int set_mode = 6;
        if (controlData.getDatatype().equals("5") || controlData.getDatatype().equals("8")) {
            Button tvDate = (Button) view;
            if (controlData.getDatatype().equals("8")) {
                set_mode = 8;
            } else {
                set_mode = 5;
            }
            // The picker starts from the button's current text and writes its result back into
            // that button.
            IMobi_DateTimePicker datePicker = new IMobi_DateTimePicker(m_screenbase, tvDate.getText().toString(), tvDate, set_mode);
            datePicker.show();
            // The callback takes the control from the view it receives, not from the enclosing
            // variable.
            datePicker.setDateChangeClickHandler(new IMobi_DateTimePicker.OnDateChangeClickHandler() {
                @Override
                public void onChange(View view, String Day) {
                    Button tvDate = (Button) view;
                    tvDate.setText(Day);
                    IMobiCtrl controlData = (IMobiCtrl) view.getTag();
                    String preValue = m_screenbase.GetInstanceState(controlData.getFieldId());
                    String CurValue = tvDate.getText().toString();
                    if (controlData.getOnChange().length() > 0)
                        ExecuteWebValidation(controlData, Day);
                    if (preValue != CurValue) {
                        m_screenbase.SetInstanceState(controlData.getFieldId(), CurValue);
                    }


                    if (ControlBuilder.this.mIMFieldOnChangeHandler != null) {
                        ControlBuilder.this.mIMFieldOnChangeHandler.HandleOnChange(controlData.getFormid(), controlData.getInstance(), controlData.getFieldId(), Day);
                    }
                }

            });

        } else if (controlData.getDatatype().equals("6")) {
            m_viewDialog = view;
            Button tvTime = (Button) view;
            IMobi_DateTimePicker datePicker = new IMobi_DateTimePicker(m_screenbase, tvTime.getText().toString(), tvTime, 6);
            datePicker.show();
            datePicker.setDateChangeClickHandler(new IMobi_DateTimePicker.OnDateChangeClickHandler() {
                @Override
                public void onChange(View view, String Day) {
                    Button tvDate = (Button) view;
                    tvDate.setText(Day);
                    IMobiCtrl controlData = (IMobiCtrl) view.getTag();
                    String preValue = m_screenbase.GetInstanceState(controlData.getFieldId());
                    String CurValue = tvDate.getText().toString();
                    if (controlData.getOnChange().length() > 0)
                        ExecuteWebValidation(controlData, Day);

                    if (preValue != CurValue) {
                        m_screenbase.SetInstanceState(controlData.getFieldId(), CurValue);
                    }

                    if (ControlBuilder.this.mIMFieldOnChangeHandler != null) {
                        ControlBuilder.this.mIMFieldOnChangeHandler.HandleOnChange(controlData.getFormid(), controlData.getInstance(), controlData.getFieldId(), Day);
                    }
                }

            });
        } else if (controlData.getDatatype().equals("101")) {


            m_cameraDialog = view;
            m_viewDialog = view;

            try {
                StaticObjects.INSTANCE.setWebCommandHandler(m_screenbase.getWebCommandhandler());
                Intent intent = new Intent();
                // The capture settings parsed in CreateCtrl and the onchange script travel as
                // extras. An optional "camera" attribute is passed on as given.
                intent.putExtra("width", controlData.getMimageWidth());
                intent.putExtra("height", controlData.getMimageHeight());
                intent.putExtra("capturetimeout", controlData.getmCaptureTimeOut());
                intent.putExtra("maxexposure", controlData.getmMaxExposure());
                intent.putExtra("minexposure", controlData.getmMinExposure());
                intent.putExtra("onchange",controlData.getOnChange());
                NamedNodeMap mattributes = controlData.getModeMap();
                if (mattributes.getNamedItem("camera") != null)
                    intent.putExtra("camera", mattributes.getNamedItem("camera").getNodeValue());
                // Above API 27 the "camerax" preference "true" selects CameraXActivity and
                // anything else CameraFinalActivity. Older levels always use CameraXActivity.
                if (android.os.Build.VERSION.SDK_INT > 27) {
                    if(UseCameraX()) {
                        intent.setClass(m_screenbase.getApplicationContext(), com.rendatec.imobs.core.ui.CameraXActivity.class);
                    }
                    else{
                        intent.setClass(m_screenbase.getApplicationContext(), com.rendatec.imobs.core.ui.CameraFinalActivity.class);
                    }
                } else {
                    intent.setClass(m_screenbase.getApplicationContext(), com.rendatec.imobs.core.ui.CameraXActivity.class);
                }

                m_screenbase.startActivityForResult(intent, CAMERA_REQUEST);

            } catch (Exception ex) {
                Logger.error(ex);
            }


        }
    }


    /////**********************************Draw ********************************************////

    private void SetDrawViewDialog(View view) {

        // Records the signature button and opens the draw pad titled with the field label.
        // HandleDrawMapRequext receives the drawing under DRAWPAD.
        try {
            m_viewDialog = view;
            IMobiCtrl controlData = (IMobiCtrl) m_viewDialog.getTag();

            Intent intent;
            intent = new Intent();
            intent.setClass(m_screenbase, Imobi_Draw.class);
            intent.putExtra("name", controlData.getLabel());
            m_screenbase.startActivityForResult(intent, DRAWPAD);

        } catch (Exception ex) {
            Logger.error(ex);
        }
    }


    /**
     * Copies the comma-separated onvisible, onhide and onmandatory field lists from the node onto
     * the control; for example onhide="f1,f2" gives f1 and f2. Absent or empty attributes leave
     * the list unset, which SetControlHideMandatory treats as no rule.
     */
    private void SetHideMandatoryAttributes(IMobiCtrl valInfo, Node item) {
        NamedNodeMap attrs = item.getAttributes();

        if (attrs.getNamedItem("onvisible") != null) {
            String onVisibleFields = attrs.getNamedItem("onvisible").getNodeValue();
            if (onVisibleFields.length() > 0)
                valInfo.setOnVisibleFields(onVisibleFields.split(","));
        }
        if (attrs.getNamedItem("onhide") != null) {
            String onHidefields = attrs.getNamedItem("onhide").getNodeValue();
            if (onHidefields.length() > 0)
                valInfo.setonhideFields(onHidefields.split(","));
        }
        if (attrs.getNamedItem("onmandatory") != null) {
            String onMandatoryfields = attrs.getNamedItem("onmandatory").getNodeValue();
            if (onMandatoryfields.length() > 0)
                valInfo.setOnMandatoryFields(onMandatoryfields.split(","));
        }
    }


    /**
     * Returns true only when the "camerax" preference equals "true" in any letter case. An empty
     * value or a read error gives false.
     */
    private boolean UseCameraX() {
        boolean mbtnreturn = false;
        try {
            String cameraXEnable = m_screenbase.ReadPreferences("camerax");
            if (cameraXEnable.length() > 0 && cameraXEnable.toLowerCase().equals("true"))
                mbtnreturn = true;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return mbtnreturn;
    }

    /**
     * Same test as UseCameraX, for the "legacycamera" preference.
     */
    private boolean UseLegacyCamera() {
        boolean mbtnreturn = false;
        try {
            String cameraXEnable = m_screenbase.ReadPreferences("legacycamera");
            if (cameraXEnable.length() > 0 && cameraXEnable.toLowerCase().equals("true"))
                mbtnreturn = true;
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return mbtnreturn;
    }

    /**
     * Stamps a text template onto the photo. [lat], [long] and [date] become the coordinates and a
     * dd/MM/yyyy HH:mm:ss time. Any other token is run as a command; if that gives nothing, it is
     * looked up in IMobiApp's field values and left unreplaced when absent. Lines are drawn
     * bottom-up, each 15 px above the next. Example: "[lat]\n[long]" with height 1000 draws the
     * longitude at 985 and the latitude at 970.
     */
    private void WriteInfoToImage(Canvas canvas, String strInfo, int height) {
        try {
            try{
                Pattern commandPattern = Pattern.compile("\\[[a-z0-9:]*\\]");
                Matcher mat = commandPattern.matcher(strInfo);
                while (mat.find()) {
                    String cmd = mat.group();
                    CharSequence charCmdValue;
                    if (cmd.equals("[lat]"))
                        charCmdValue = String.valueOf(m_screenbase.GetLatitude());
                    else if (cmd.equals("[long]"))
                        charCmdValue = String.valueOf(m_screenbase.GetLongitude());
                    else if (cmd.equals("[date]")) {
                        Date date = new Date();
                        SimpleDateFormat prev_Format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        String resultstr = prev_Format.format(date.getTime());
                        charCmdValue = resultstr;
                    }else {
                        cmd = cmd.replace("[", "").replace("]", "");
                        String val = Commandhandler.GetInstance(m_screenbase).ExecuteCommands(cmd);
                        charCmdValue = val;
                        if (val.length() > 0) {
                            cmd = "[" + cmd + "]";
                        } else {
                            HashMap<String, String> hashMap = IMobiApp.GetInstance().GetFielValue();
                            if (!hashMap.containsKey(cmd))
                                continue;
                            charCmdValue = hashMap.get(cmd);
                            cmd = "[" + cmd + "]";
                        }
                    }
                    // Replacements go into strInfo while the matcher keeps scanning the original
                    // template, so later find calls are not disturbed by the substituted text.
                    strInfo = strInfo.replace(cmd, charCmdValue);
                }
            }catch (IllegalStateException ex){
                ex.printStackTrace();
            }catch (IndexOutOfBoundsException ex){
                ex.printStackTrace();
            }


            String[] strLines = strInfo.split("\n");
            // lines are drawn bottom-up, 15px apart
            for (int i = strLines.length-1; i >= 0 ; i--){
                String val = strLines[i];
                height-=15;
                writeTextOnDrawable(canvas,val, height);
            }
        }catch (Exception ex){
            Logger.error(ex);
        }

    }

	/**
	 * Default stamp when the node has no template. Example with canvasHeight 1200: longitude at
	 * 1185, latitude at 1170, date at 1155, and the screen's fieldText, when set, at 1140.
	 */
	private void WriteLatLongInfo(Canvas canvas, int canvasHeight) {
		try {

			 Date currentTime = new Date();
		        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		        String tds=format.format(currentTime.getTime());
		
			String lonText = "Long:" + m_screenbase.GetLongitude();
			writeTextOnDrawable(canvas, lonText ,canvasHeight -15);
			String latText = "Lat:" + m_screenbase.GetLatitude();
			writeTextOnDrawable(canvas, latText,canvasHeight -30);
			String dtText = "Dt:" + tds;
			writeTextOnDrawable(canvas, dtText,canvasHeight -45);
			if(m_screenbase.fieldText!=null) {
			writeTextOnDrawable(canvas, m_screenbase.fieldText,canvasHeight -60);
			}

		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Draws one line of white 10 px monospace text. With centre alignment the x is half the text
	 * width plus 2, so the text starts 2 px from the left edge; for example a width of 80 gives
	 * 42, spanning 2 to 82. A grey copy with a shadow layer, offset 1 px down and right, is drawn
	 * first beneath it.
	 */
	private void writeTextOnDrawable(Canvas canvas, String text, int height) {

		try {

			Typeface tf = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTypeface(tf);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(10);

			float measureText = paint.measureText(text);

			Paint mTextShadowPaint = new Paint();
			mTextShadowPaint.setShadowLayer(3.0f, 3.0f, 3.0f, 0xFF555555);
			mTextShadowPaint.setColor(0xFF555555);
			mTextShadowPaint.setTypeface(tf);
			mTextShadowPaint.setTextAlign(Paint.Align.CENTER);
			mTextShadowPaint.setTextSize(10);

			float centreX = measureText / 2.0f + 2;
			float offset = 1;
			canvas.drawText(text, centreX + offset,  height + offset,
					mTextShadowPaint);
			canvas.drawText(text, centreX ,  height, paint);

		} catch (Exception ex) {
			Logger.error(ex);
		}
	}
	
	/**
	 * Builds the face registration row in the same layout as the doc scanner row: label, face
	 * button at the end, and a hidden 40 dp preview, both opening launchFaceRegister. The
	 * timestamp instance id, appended to the field id, names the registration sent to the face
	 * activity.
	 */
	private void createFaceRegisterButton(String typeatt, NamedNodeMap attributes, String frm, String fldlbl, String fldval,
			String autoid, IMobiCtrl ictrl,
			FormData formData, HashMap<String, String> lzycontrols, HashMap<String, FieldInfo> fieldMap){
		
		RelativeLayout cntview = new RelativeLayout(m_screenbase);
		ViewGroup.LayoutParams cntparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		cntview.setLayoutParams(cntparams);
		int labelpadd = 5;
		CheckBox optional = null;
		if(typeatt.equals("5")){
			labelpadd = 30;
			optional = this.CreateOptional(cntview);
		}
		
		TextView lblview = CreateLabel(ictrl, cntview, fldlbl, labelpadd, typeatt, frm, ViewGroup.LayoutParams.WRAP_CONTENT, true, lzycontrols, fieldMap);
		if (optional != null)
			optional.bringToFront();

		ImageButton button = new ImageButton(m_screenbase);
		cntview.addView(button);
		
		int imageResource = R.drawable.ic_face;
		
		button.setImageResource(imageResource);
		button.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(	ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
	
		buttonLayoutParams.setMargins(0, m_screenbase.dpToPx(5),
				m_screenbase.dpToPx(5), m_screenbase.dpToPx(5));
		button.setLayoutParams(buttonLayoutParams);
		button.setPadding(5, 0, 5, 5);
		
		ImageView preview = new ImageView(m_screenbase);
		cntview.addView(preview);
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(m_screenbase.dpToPx(40), m_screenbase.dpToPx(40));
		previewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		preview.setLayoutParams(previewLayoutParams);
		previewLayoutParams.setMargins(0, m_screenbase.dpToPx(5),
				m_screenbase.dpToPx(50), 0);
		preview.setPadding(5, 5, 5, 5);
		preview.setBackground(new IMBorder(0x10000000, 5));
		preview.setVisibility(View.GONE);

		preview.setImageResource(imageResource);
		
		Date currentTime = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

		ictrl.setFieldinstanceId(format.format(currentTime));
		
		button.setOnClickListener(faceRegisterClickListener);
		preview.setOnClickListener(faceRegisterClickListener);
		
		
		button.setTag(ictrl);
		preview.setTag(ictrl);

		ictrl.setCtrl(new View[] { optional, lblview, button, preview });

		ictrl.setPCtrl(cntview);
		
		if (attributes.getNamedItem("visible") != null
				&& attributes.getNamedItem("visible").getNodeValue()
						.equals("false"))
			cntview.setVisibility(View.GONE);
		
	}
	
	/**
	 * Scales bm to newWidth by newHeight with a matrix and no filtering; note that the height
	 * comes first in the parameters. Example: 400x300 to 200x150 gives scales 0.5 and 0.5. It
	 * returns null when scaling fails, OutOfMemoryError included.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		try {
			int width = bm.getWidth();
			int height = bm.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);
	
			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, false);
			return resizedBitmap;
		}catch (Exception ex) {
            Logger.error(ex);
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Shows the label and info text through the screen's ShowAlert, with "Info: " in front of the
	 * label.
	 */
	private void showInfoAlert(String message, String buttonText, final View alertLayout){
		m_screenbase.ShowAlert("Info: " + message, buttonText);
	}
	
	/**
	 * Hides each field in the comma list and, depth first, every field in those fields' own rf
	 * lists. For types 109 and 125 the container whose view id is the numeric form id is hidden
	 * too. Names that GetIMobiCtrl cannot resolve are skipped.
	 */
	private void hideRelatedFields(String relatedFields, String frmid, int itemno){
		String[] relatedFieldsArray = relatedFields.split(",");
		ArrayList<String> fieldList = new ArrayList<String>(Arrays.asList(relatedFieldsArray));
		for (int i = 0; i < fieldList.size(); i++) {
			IMobiCtrl ctrl = GetIMobiCtrl(frmid, itemno, fieldList.get(i));
			if(ctrl != null){
				if (ctrl.getrelatedFields() != null && ctrl.getrelatedFields().length() > 0){
					hideRelatedFields(ctrl.getrelatedFields(), ctrl.getFormid(), ctrl.getInstance());
				}
				if(ctrl.getDatatype().equals("109") || ctrl.getDatatype().equals("125")){
					// The container's view id is the form id parsed as an integer, so a
					// non-numeric form id throws here.
					LinearLayout rest_container = (LinearLayout) ctrl.getPCtrl().getRootView().findViewById(Integer.parseInt(ctrl.getFormid()));
					if(rest_container != null){
						rest_container.setVisibility(View.GONE);
					}
				}
				ctrl.getPCtrl().setVisibility(View.GONE);
				ctrl.setVisible(false);
			}
		}
	}
	/**
	 * Toasts the ids as SC(screen) - FR(form) - FL(field) and returns false, so the long click is
	 * not consumed.
	 */
	private boolean showControlInfo(View v) {

		IMobiCtrl ctrltag = (IMobiCtrl) v.getTag();
		Toast.makeText(
				m_screenbase,
				"SC("+ m_screenbase.getScreenid() +") - FR(" + ctrltag.getFormid() + ") - FL("
						+ ctrltag.getFieldId() + ")", Toast.LENGTH_SHORT)
				.show();
		return false;
	}
	
	/**
	 * Applies one selection to one related control. If the selected item's visible-field list
	 * names the control, it is shown, but only while the source control is itself visible. Its
	 * stored selection is then pushed to the web handler for lookup-style types, and spinner types
	 * re-run SetOnSelectChange so the change cascades. Otherwise the control is hidden and its own
	 * related fields are hidden recursively.
	 */
	private void applyControlVisibility(ArrayList<String> visible_fields, IMobiCtrl ctrl, LayoutAnimationController controller, IMobiCtrl actrl){
		if(visible_fields != null && visible_fields.contains(ctrl.getFieldId())){
			((ViewGroup) ctrl.getPCtrl()).setLayoutAnimation(controller);
			if(actrl.isVisible()){
				ctrl.getPCtrl().setVisibility(View.VISIBLE);
				ctrl.setVisible(true);
			}
			Log.i("#CTRL_VISIBLE", ctrl.getFieldId());
			if(ctrl.getDatatype().equals("4") || ctrl.getDatatype().equals("110") || ctrl.getDatatype().equals("112") || ctrl.getDatatype().equals("113") || ctrl.getDatatype().equals("109") || ctrl.getDatatype().equals("125") || ctrl.getDatatype().equals("16") || ctrl.getDatatype().equals("111") || ctrl.getDatatype().equals("126")){
				if(ctrl.getSelectedValue() != null){
					m_screenbase.getWebCommandhandler().SetFieldValueInternalV2(ctrl.getFormid(), ctrl.getInstance(), ctrl.getFieldId(), ctrl.getSelectedValue());
				}
				if(ctrl.getDatatype().equals("4") || ctrl.getDatatype().equals("110")) {
					// The cast assumes slot 2 holds a Spinner, as CreateCtrl builds for types 4
					// and 110.
					Spinner spinner = (Spinner)ctrl.getCtrl()[2];
					Lookup item = (Lookup) spinner.getSelectedItem();
					SetOnSelectChange(ctrl, item, ctrl.getmFieldMap());
				}
			}
			if(ctrl.getDatatype().equals("109") || ctrl.getDatatype().equals("125")){
				LinearLayout rest_container = (LinearLayout) ctrl.getPCtrl().getRootView().findViewById(Integer.parseInt(ctrl.getFormid()));
				if(rest_container != null){
					rest_container.setVisibility(View.VISIBLE);
				}
			}
		}else{
			// A control with related fields hides them first, so hiding a parent also hides what
			// it controls.
			if(ctrl.getrelatedFields() != null){
				if(ctrl.getrelatedFields().length() > 0){
					hideRelatedFields(ctrl.getrelatedFields(), ctrl.getFormid(), ctrl.getInstance());
				}else{
					if(ctrl.getDatatype().equals("109") || ctrl.getDatatype().equals("125")){
						LinearLayout rest_container = (LinearLayout) ctrl.getPCtrl().getRootView().findViewById(Integer.parseInt(ctrl.getFormid()));
						if(rest_container != null){
							rest_container.setVisibility(View.GONE);
						}
					}
				}
			}
			ctrl.getPCtrl().setVisibility(View.GONE);
			ctrl.setVisible(false);
			Log.i("#CTRL_INVISIBLE", ctrl.getFieldId());
		}
	}
	
	/**
	 * Shared by the face button and its preview; both carry the control as tag.
	 */
	View.OnClickListener faceRegisterClickListener = (v) -> {
		launchFaceRegister(v);
	};
	
	/**
	 * Registers a result callback under "faceregister" and starts FaceRegisterActivity with the
	 * label, mode "0" and the field id plus instance id. On success the image at the returned Uri
	 * path is re-encoded as JPEG at quality 90 and stored Base64-encoded in the queue as "j". The
	 * row id becomes the selected value, the preview shows the image and the returned faceId is
	 * saved. A failed insert clears the value and hides the preview.
	 */
	private void launchFaceRegister(View view) {
		final IMobiCtrl control =  (IMobiCtrl)view.getTag();
		// This register overload takes no LifecycleOwner, so it can be called from a click after
		// the activity has started. Using the same key again on a later tap reuses that
		// registration.
		ActivityResultLauncher<Intent> startForResult =	m_screenbase.getActivityResultRegistry().register("faceregister", new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result.getResultCode() == Activity.RESULT_OK) {
							Intent intent = result.getData();
							// Handle the Intent
							Uri uri = intent.getData();
							String filepath = uri.getPath();
							View ctrls[] = control.getCtrl();
							View imgview;
							if (filepath.length() > 1) {

								Bitmap orgImage = null;

								if (filepath != null && filepath.length() > 0) {
									orgImage = BitmapFactory.decodeFile(filepath);
								}

								// A mutable ARGB_8888 copy is taken before the decoded original is
								// recycled.
								Bitmap resizedBitmap = orgImage.copy(Bitmap.Config.ARGB_8888, true);
								orgImage.recycle();
								Bitmap b = resizedBitmap;

								ByteArrayOutputStream bytes = new ByteArrayOutputStream();
								b.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
								
								String bytestoStr = Base64.encodeBytes(bytes.toByteArray());
								Bitmap previewimage = BitmapFactory.decodeFile(filepath);
								if (bytestoStr.length() > 0) {
									long rowid = DBImageQ.GetInstance(m_screenbase).InsertImage("", control.getFieldId(),m_screenbase.getFormId(), bytestoStr,"j","");
									if (rowid > 0) {

										control.setSelectedValue(String.valueOf(rowid));
										imgview = ctrls[3];
										imgview.setVisibility(View.VISIBLE);
										((ImageView) imgview).setImageBitmap(previewimage);
										String fid = intent.getStringExtra("faceId");
										control.setFaceId(fid);
									} else {
										control.setSelectedValue("");
										imgview = ctrls[3];
										imgview.setVisibility(View.GONE);
									}
								}
								else {
									m_screenbase.ShowAlert("Error","Face registration failed. Please try again");
								}
							}
						}
					}
				});
		
		Intent intent = new Intent(m_screenbase, FaceRegisterActivity.class);

		intent.putExtra("label", control.getLabel());
		intent.putExtra("mode", "0");
		intent.putExtra("value", (control.getFieldId() + control.getFieldinstanceId()) );
		startForResult.launch(intent);
	}	
	
	/**
	 * Registers a callback under "docscanner" and starts ScanActivity with image size, max_count,
	 * label and fieldid. On success the file name after the last "/" is stored on the control and
	 * queued as "d", and the row id becomes the selected value. An "img" extra, when present, is
	 * loaded as the preview bitmap. A path of length 0 or 1 clears the value and hides the
	 * preview.
	 */
	private void launchFileScanner(View view) {

		final IMobiCtrl control =  (IMobiCtrl)view.getTag();
		ActivityResultLauncher<Intent> startForResult =	m_screenbase.getActivityResultRegistry().register("docscanner", new ActivityResultContracts.StartActivityForResult(),new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result.getResultCode() == Activity.RESULT_OK) {
							Intent intent = result.getData();
							// Handle the Intent
							Uri uri = intent.getData();
							String filepath = uri.getPath();
							View ctrls[] = control.getCtrl();
							View imgview;
							Log.d("TEST_S","filePath : "+filepath);
							if (filepath.length() > 1) {
								// filepath contains file name
								String filereference = filepath.substring(filepath.lastIndexOf("/")+1);
								control.setFileName(filereference);
								DBImageQ db =  DBImageQ.GetInstance(m_screenbase);
								FileManager.FileReadtostream(uri.getPath());

								long rowid = db.InsertImage("", control.getFieldId(),m_screenbase.getFormId(), filereference,"d","");
								if (rowid > 0) {
									control.setSelectedValue(String.valueOf(rowid));
									if(intent.getStringExtra("img")!=null) {
										imgview = ctrls[3];
										imgview.setVisibility(View.VISIBLE);
										String pathOfBmp =
				                                intent.getStringExtra("img");
		                                Bitmap bmp = null;
				                                try {
				                                    bmp = MediaStore.Images.Media.getBitmap(
				                                        m_screenbase.getContentResolver(), Uri.parse(pathOfBmp));
				                                } catch (IOException e) {
				                                    e.printStackTrace();
				                                }
				                            ((ImageView) imgview).setImageBitmap(bmp);
									}else {
										imgview = ctrls[3];
										imgview.setVisibility(View.GONE);
									}
								}
							} else {

								control.setSelectedValue("");
								imgview = ctrls[3];

								imgview.setVisibility(View.GONE);
							}
						}
					}
				});
		
		Intent intent = new Intent(m_screenbase, ScanActivity.class);

		intent.putExtra("width", control.getMimageWidth());
		intent.putExtra("height", control.getMimageHeight());
		intent.putExtra("max_count", control.getMaxImageCount());
		intent.putExtra("label", control.getLabel());
		intent.putExtra("fieldid", (control.getFieldId() + control.getFieldinstanceId()));
		
		startForResult.launch(intent);
		
	}
	
	/**
	 * Builds a command button from a node. Each attribute is matched by its lower-cased name: text
	 * gets its tags expanded, command, navigation and dialog settings go into an IMobiCtrlBase
	 * kept as tag, and styling attributes each sit in their own try block. One bad styling value
	 * therefore skips only that attribute. Child nodes become the navigate fields through
	 * GetNodeFields.
	 */
	public MaterialButton CreateButton(Node node, String frmno, HashMap<String, FieldInfo> fieldMap,
			String temp_s_frmExpire) {
	
	MaterialButton btnctrl = new MaterialButton(m_screenbase);

	IMobiCtrlBase ctrlbase = new IMobiCtrlBase();
	ctrlbase.setFormid(frmno);
	Node att;
	NamedNodeMap cattmap = node.getAttributes();
	btnctrl.setBackgroundColor(Color.parseColor("#A7A9AC"));
	btnctrl.setTextColor(Color.parseColor("#000000"));
	btnctrl.setMinHeight(45);
	RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
	btnParams.setMargins(5, 2, 5, 2);
	btnctrl.setLayoutParams(btnParams);

	// Attributes are visited in the map's order, so a margin attribute replaces the default 5/2
	// margins wherever it appears.
	for (int j = 0; j < cattmap.getLength(); ++j) {

		att = cattmap.item(j);
		String attname = att.getNodeName().toLowerCase();

		if (attname.equals("text")) {
			attname = ReplaceTags(att.getNodeValue(), fieldMap);
			btnctrl.setText(attname.trim());
		} else if (attname.equals("command")) {
			ctrlbase.setCommandType(GetCommandType(att.getNodeValue()));

		} else if (attname.equals("nscreen")) {
			ctrlbase.setnScreen((att.getNodeValue()));

		} else if (attname.equals("frm")) {
			ctrlbase.setFormid((att.getNodeValue()));

		} else if (attname.equals("extracmd")) {
			ctrlbase.setExtraCommand((att.getNodeValue()));

		} else if (attname.equals("childforms")) {
			ctrlbase.setChildForms((att.getNodeValue()));

		} else if (attname.equals("confirm")) {
			ctrlbase.setConfirm((att.getNodeValue()));

		} else if (attname.equals("expire")) {
			ctrlbase.setExpire((att.getNodeValue()));

		} else if (attname.equals("onbefore")) {
			ctrlbase.setOnBefore((att.getNodeValue()));

		} else if (attname.equals("onafter")) {
			ctrlbase.setOnAfter((att.getNodeValue()));

		} else if (attname.equals("commandargs")) {
			ctrlbase.setMcommandArgs((att.getNodeValue()));

		} else if (attname.equals("id")) {
			SetId(btnctrl,(att.getNodeValue()));

		}else if (attname.equals("dform")) {
			ctrlbase.setDialogFormId((att.getNodeValue()));

		}else if (attname.equals("ddefaults")) {
			ctrlbase.setDialogFormDefaults((att.getNodeValue()));

		}else if (attname.equals("geodistance")) {
			// geodistance "1" hides the button unless the screen's lookup row is within range,
			// using the attribute value as the radius. "2" only sets the geofenced flag on the
			// command settings.
			if(att.getNodeValue().equals("1")) {
				if(!CheckGeoVisibleFromLookup(m_screenbase.fieldId, m_screenbase.fieldValue, att.getNodeValue())){
					( btnctrl).setVisibility(View.GONE);
				}
			} else if(att.getNodeValue().equals("2")) {
				(ctrlbase).setmGeoFenced(true);
						
			}
		}
		else if (attname.equals("emsg")) {
            (ctrlbase).setmErrorMessage((att.getNodeValue()));

        }
		else if (attname.equals("margin"))
			{
				try
				{
					int mrg = Integer.parseInt(att.getNodeValue());
					btnParams.setMargins(mrg,mrg,mrg,mrg);
					( btnctrl).setLayoutParams(btnParams);
				}
			 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
			}
		
		else if(attname.equals("backgroundcolor"))
		{
			try
			{
				((btnctrl)).setBackgroundColor(Color.parseColor(att.getNodeValue()));
			}
		 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
		}
		
		else if(attname.equals("textcolor"))
		{
			try
			{
				((btnctrl)).setTextColor(Color.parseColor(att.getNodeValue()));
			}
		 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
		}				
		else if(attname.equals("cornerradius"))
		{
			try
			{
				((btnctrl)).setCornerRadius(Integer.parseInt(att.getNodeValue()));
			}
		 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
		}
		else if(attname.equals("icon"))
		{
			try
			{

				 // The icon is placed at the start of the text at its intrinsic size.
				 Bitmap iconbitmap=	ImageManager.GetImage(m_screenbase, att.getNodeValue());   
				 ((btnctrl)).setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(m_screenbase.getResources(), iconbitmap), null, null, null);
			}
		 catch(Exception ex){ex.printStackTrace();Logger.Log(ex);}
		}
		else if(attname.equals("textallcaps"))
		{
			try
			{
				((btnctrl)).setAllCaps((att.getNodeValue().equals("0")) ? false:true);
			}
		 catch(Exception ex){ ex.printStackTrace();Logger.Log(ex);}
		}
		
	}
	ctrlbase.setFormExpire(temp_s_frmExpire);

	ctrlbase.setmNavigateFields(GetNodeFields(node, fieldMap));

	btnctrl.setTypeface(Typeface.DEFAULT_BOLD);
	btnctrl.setShadowLayer(.1F, 1, 1, android.graphics.Color.WHITE );
	
	// The command settings travel with the button as its tag.
	btnctrl.setTag(ctrlbase);
	return btnctrl;
}

    View.OnClickListener fileScannerClickListener = view -> launchFileScanner(view);

    /**
     * Input filter built from the node's "filter" regex. Each inserted chunk is tested as a whole.
     * Example with "[0-9]": typing "5" is dropped and typing "a" is kept, and pasting "5a" is kept
     * because it does not fully match.
     */
    public static class ImobiInputFilter implements InputFilter {
        private String mFilter;
        private Pattern mPattern;

        public ImobiInputFilter(String mFilter) {
            this.mFilter = mFilter;
            // An invalid regex throws PatternSyntaxException here, while the control is being
            // built.
            mPattern = Pattern.compile(mFilter);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // input that does not match the pattern is kept, matching input is dropped
            if (!mPattern.matcher(source).matches()) {
                return null;
            }
            return "";
        }
    }

    /**
     * Older builder. It reads the required dt, lbl, fld and p attributes, reuses the control
     * already in fieldMap for this field or makes a new one, and copies the common attributes. It
     * then builds the widget for the data type, most of them inline. Hidden fields return null and
     * unknown types return the bare control. fieldIdx separates relation keys of repeated rows,
     * and pfieldMap lets lists depend on fields of the parent form.
     */
    public IMobiCtrl CreateCtrl(Node node, String formid, String value, FormData formdata, HashMap<String, String> lb, HashMap<String, FieldInfo> fieldlist, HashMap<String, IMobiCtrl> fieldMap, int fieldIdx, HashMap<String, IMobiCtrl> pfieldMap) {
        String datatype, controlType = "", hint = "";
        IMobiCtrl ctrl = null;
        NamedNodeMap nmap = node.getAttributes();
        // getNamedItem returns null for an absent attribute, so a node lacking dt, lbl, fld or p
        // throws NullPointerException here.
        datatype = nmap.getNamedItem("dt").getNodeValue();
        controlType = nmap.getNamedItem("lbl").getNodeValue();
        String fldid = nmap.getNamedItem("fld").getNodeValue();
        String mPermission = nmap.getNamedItem("p").getNodeValue();
        if (IsFieldHidden(fldid, fieldlist)) return null;
        if (nmap.getNamedItem("info") != null) hint = nmap.getNamedItem("info").getNodeValue();
        // An existing entry is updated in place rather than replaced.
        ctrl = fieldMap.get(fldid);
        if (ctrl == null)
            ctrl = new IMobiCtrl();
        ctrl.setDatatype(datatype);
        ctrl.setFieldId(fldid);
        ctrl.setFormid(formid);
        ctrl.setMpermission(mPermission);
        ctrl.setModeMap(nmap);
        ctrl.setLabel(controlType);
        if (nmap.getNamedItem("dft") != null)
            ctrl.setDefaultValue(nmap.getNamedItem("dft").getNodeValue());
        if (nmap.getNamedItem("onchange") != null)
            ctrl.setOnChange(nmap.getNamedItem("onchange").getNodeValue());
        if (nmap.getNamedItem("filter") != null) {
            ctrl.setFilter(nmap.getNamedItem("filter").getNodeValue());
        }
        if (nmap.getNamedItem("oncomplete") != null) {
            ctrl.setOnCompleteScript(nmap.getNamedItem("oncomplete").getNodeValue());
        }
        SetHideMandatoryAttributes(ctrl, node);
        // See if we have an edit box to create
        if (datatype.equals("2")) {
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }
            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            if (cbOptional != null)
                cbOptional.bringToFront();

            // So now add our EditText below
            EditText editText = new EditText(m_screenbase);
            if (nmap.getNamedItem("val") != null) {
                String s = nmap.getNamedItem("val").getNodeValue();
                // value replaces [FIELDVALUE], and the screen's current field value and field id
                // replace [FIELDVALUEID] and [FIELDID]. Remaining tokens go through
                // ExecuteCommandsAndReplace.
                String executeField = s.replace("[FIELDVALUE]", value);
                executeField = executeField.replace("[FIELDVALUEID]", m_screenbase.getMfieldvalue());
                executeField = executeField.replace("[FIELDID]", m_screenbase.getMfieldid());
                Commandhandler chandler = Commandhandler.GetInstance(m_screenbase);
                executeField = chandler.ExecuteCommandsAndReplace(executeField);
                editText.setText(executeField);
            }

            // ctrl.getHint() is applied after this, so the hint finally shown is the control's
            // own.
            if (nmap.getNamedItem("hint") != null) {
                String validationhint = ReplaceTags(nmap.getNamedItem("hint").getNodeValue(), lb, fieldlist);
                editText.setHint(validationhint);
            }

            editText.setTag(ctrl);  // read back by the focus listener
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final IMobiCtrlBase ctrl = (IMobiCtrl) editText.getTag();
                    String previousvalue = m_screenbase.GetInstanceState(ctrl.getFieldId());
                    String curValue = ((EditText) v).getText().toString();
                    if (previousvalue != curValue)
                        m_screenbase.SetInstanceState(ctrl.getFieldId(), ((EditText) v).getText().toString());

                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) m_screenbase.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            editText.setHint(ctrl.getHint());
            editText.setTextSize(15);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            editText.setLayoutParams(layoutParams);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setMinimumWidth(120);  //at least
            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, editText};
            if (cbOptional != null) {
                cbOptional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        editText.setFocusable(isChecked);
                        editText.setEnabled(isChecked);
                    }
                });
            }

            relativeLayout.addView(editText);
            ctrl.setCtrl(ctlViews);
            ctrl.setPCtrl(relativeLayout);
            // The visible-password input type also turns off suggestions and autocorrect for a
            // filtered field.
            if (ctrl.getFilter() != null && ctrl.getFilter().length() > 0) {
                ImobiInputFilter filter = new ImobiInputFilter(ctrl.getFilter());
                editText.setFilters(new InputFilter[]{filter});
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // previousValue becomes the validator's starting text only when the default was used.
            String previousValue = "";
            if (formdata.GetValue(fldid) != null) {
                editText.setText(formdata.GetValue(fldid));
            } else {
                if (nmap.getNamedItem("dft") != null) {
                    previousValue = nmap.getNamedItem("dft").getNodeValue();
                    editText.setText(nmap.getNamedItem("dft").getNodeValue());
                }
            }
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
            // Unlike the multi-line field, a filter alone does not attach a validator here.
            if (ctrl.getOnChange().length() > 0 || mIMFieldOnChangeHandler != null)
                editText.addTextChangedListener(new ImobiTextValidator(m_screenbase, ctrl, getmIMFieldOnChangeHandler(), previousValue));

        } else if (datatype.equals("3")) {
            // The permission, info and label are passed in the positions CreateMultiline names
            // categoryid, fieldid and labelid, and fldid serves as dataKey.
            CreateMultiline(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("14")) { //multi-select spinner

            IMobi_control dropdownMulti = new IMobi_MultiSelectDropDown(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, mIMFieldOnChangeHandler, fieldlist, mDisplayWidth);
            dropdownMulti.Create();
            ctrl.setIMobi_control(dropdownMulti);

            ArrayList<Lookup> spinnerArray = null;
            if (nmap.getNamedItem("rf") != null) {  //related fields
                ctrl.setrelatedFields(nmap.getNamedItem("rf").getNodeValue());
            }

            // pf "0" filters by the screen id. An already built parent is linked under
            // "parent_index" and the list loads with "0" as the filter value. An unbuilt parent
            // falls back to the screen's current field value. No pf loads the full list.
            if (nmap.getNamedItem("pf") != null) {
                String pfields = nmap.getNamedItem("pf").getNodeValue();
                IMobiCtrl pCtl = fieldMap.get(pfields);

                ctrl.setFieldRelChildColumn(nmap.getNamedItem("cc").getNodeValue());
                if (pfields.equals("0")) {
                    spinnerArray = GetLookup(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid());
                } else if (pCtl != null) {  //the parent control has already been created so we can process here
                    spinnerArray = GetLookup(fldid, ctrl.getFieldRelChildColumn(), "0");
                    // Example key: parent "city" with fieldIdx 2 is linked as "city_2".
                    mFieldRelationHandler.Add(pfields + "_" + fieldIdx, pCtl, ctrl);
                } else {
                    if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                        spinnerArray = GetLookup(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue());
                    }
                }
            } else {
                spinnerArray = GetLookup(fldid, "", "");
            }
            ((IMobi_MultiSelectDropDown) dropdownMulti).SetDataSource(spinnerArray);
        } else if (datatype.equals("104")) {
            // Number field, laid out like the text box, with a numeric keyboard that also accepts
            // decimals.
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }

            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);
            if (cbOptional != null)
                cbOptional.bringToFront();
            EditText editText = new EditText(m_screenbase);

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            editText.setLayoutParams(layoutParams);
            editText.setTag(ctrl);  // read back by the focus listener


            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    final IMobiCtrl ctrl = (IMobiCtrl) editText.getTag();
                    String previousvalue = m_screenbase.GetInstanceState(ctrl.getFieldId());
                    String curValue = ((EditText) v).getText().toString();
                    if (previousvalue != curValue)
                        m_screenbase.SetInstanceState(ctrl.getFieldId(), ((EditText) v).getText().toString());
                    m_screenbase.SetInstanceState(ctrl.getFieldId(), curValue);

                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) m_screenbase.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });

            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); // numeric keyboard
            // ImobiNumFilter is added only when both rangestart and rangeend are present; either
            // one alone is ignored.
            if (nmap.getNamedItem("rangestart") != null && nmap.getNamedItem("rangeend") != null) {
                editText.setFilters(new InputFilter[]{new ImobiNumFilter(nmap.getNamedItem("rangestart").getNodeValue(), nmap.getNamedItem("rangeend").getNodeValue())});
            }

            // The width attribute sets the minimum width in px, 80 by default, and a non-integer
            // throws.
            int maxLengthofEditText = 80;
            if (nmap.getNamedItem("width") != null) {
                String maxLength = nmap.getNamedItem("width").getNodeValue();
                maxLengthofEditText = Integer.parseInt(maxLength);
            }
            editText.setMinimumWidth(maxLengthofEditText);
            editText.setHint(ctrl.getHint());
            if (nmap.getNamedItem("hint") != null) {
                String validationhint = ReplaceTags(nmap.getNamedItem("hint").getNodeValue(), lb, fieldlist);
                editText.setHint(validationhint);
            }
            editText.setTextSize(15);
            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, editText};
            relativeLayout.addView(editText);
            ctrl.setCtrl(ctlViews);
            ctrl.setPCtrl(relativeLayout);
            if (cbOptional != null) {
                cbOptional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        editText.setFocusable(isChecked);
                        editText.setEnabled(isChecked);
                    }
                });
            }
            String previousValue = "";
            if (formdata.GetValue(fldid) != null) {
                editText.setText(formdata.GetValue(fldid));
            } else {
                if (nmap.getNamedItem("dft") != null) {
                    previousValue = nmap.getNamedItem("dft").getNodeValue();
                    editText.setText(nmap.getNamedItem("dft").getNodeValue());
                }
            }
            if (ctrl.getOnChange().length() > 0 || mIMFieldOnChangeHandler != null)
                editText.addTextChangedListener(new ImobiTextValidator(m_screenbase, ctrl, getmIMFieldOnChangeHandler(), previousValue));
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
        } else if (datatype.equals("4") || datatype.equals("110")) {
            // Single-select lookup built as a Spinner. The "online" attribute is passed on to
            // GetDropdown as forceRefresh. Parents may come from this form or from pfieldMap of
            // the parent form.
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }
            boolean onlineSetting = false;
            if (nmap.getNamedItem("online") != null) {
                String onlineValue = nmap.getNamedItem("online").getNodeValue();
                onlineSetting = Boolean.parseBoolean(onlineValue);
            }
            ctrl.setOnline(onlineSetting);
            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            if (cbOptional != null)
                cbOptional.bringToFront();
            labelRef.measure(0, 0);
            Spinner spinner = new Spinner(m_screenbase);
            spinner.setPrompt(labelRef.getText());
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin = utility.dpToPx(5, m_screenbase);
            layoutParams.setMargins(0, margin, 0, margin);
            spinner.setLayoutParams(layoutParams);
            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, spinner};
            ctrl.setCtrl(ctlViews);
            new ListView(m_screenbase).addHeaderView(new EditText(m_screenbase));
            relativeLayout.addView(spinner);
            ctrl.setPCtrl(relativeLayout);
            ctrl.setmFieldMap(fieldMap);
            ctrl.setmParentFieldMap(pfieldMap);
            spinner.setTag(ctrl);
            spinner.setBackgroundResource(R.drawable.spinner);

            ArrayList<Lookup> spinnerArray = null;
            boolean hasDataSource = true;
            if (nmap.getNamedItem("pf") != null) {
                String pfields = nmap.getNamedItem("pf").getNodeValue();
                // parent fields are searched in this form first, then in the parent form (flagged true)
                HashMap<IMobiCtrl, Boolean> parentCtrls = new HashMap<>();
                for (String pfield : pfields.split(",")) {
                    if (fieldMap.containsKey(pfield)) {
                        parentCtrls.put(fieldMap.get(pfield), Boolean.FALSE);
                    } else if (pfieldMap != null && pfieldMap.containsKey(pfield)) {
                        parentCtrls.put(pfieldMap.get(pfield), Boolean.TRUE);
                    }
                }
                ctrl.setFieldRelChildColumn(nmap.getNamedItem("cc").getNodeValue());
                ctrl.setmRelatedParentFields(pfields);
                // The "0" and screen-value cases load a filtered list with a "--Not set--" entry
                // of id "0" placed first. The linked-parents case loads the full list.
                if (pfields.equals("0")) {
                    spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid(), ctrl.getFieldRelChildColumn(), onlineSetting);
                    spinnerArray.add(0, new Lookup("--Not set--", "0"));
                } else if (!parentCtrls.isEmpty()) {
                    // Example: pf="region,type" with region in this form and type in the parent
                    // form links region under "region_" plus fieldIdx and type through
                    // AddSubfield.
                    for (Map.Entry<IMobiCtrl, Boolean> entry : parentCtrls.entrySet()) {
                        if (entry.getValue()) {
                            mFieldRelationHandler.AddSubfield(entry.getKey().getFieldId(), entry.getKey(), ctrl);
                        } else {
                            mFieldRelationHandler.Add(entry.getKey().getFieldId() + "_" + fieldIdx, entry.getKey(), ctrl);
                        }
                    }
                    spinnerArray = GetDropdown(fldid, "", "", "", onlineSetting);
                } else if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                    spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue(), ctrl.getFieldRelChildColumn(), onlineSetting);
                    spinnerArray.add(0, new Lookup("--Not set--", "0"));
                } else {
                    // Parents are named but none is found and the screen has no field id, so the
                    // spinner gets no adapter.
                    hasDataSource = false;
                }
            } else {
                spinnerArray = GetDropdown(fldid, "", "", ctrl.getFieldRelChildColumn(), onlineSetting);
            }
            if (hasDataSource) {
                spinner.setAdapter(new LookupAdapter(m_screenbase, spinnerArray, R.layout.lookup));
                // select the stored value, else the default
                String selectedValue = formdata.GetValue(fldid);
                if (selectedValue == null && nmap.getNamedItem("dft") != null)
                    selectedValue = nmap.getNamedItem("dft").getNodeValue();
                // GetLookupindex falls back to 0, so an unmatched stored id selects the first
                // entry.
                if (selectedValue != null)
                    spinner.setSelection(GetLookupindex(spinnerArray, selectedValue));
            }

            // A spinner reports its first selection after layout, so related fields, instance
            // state and the change handler also see the loaded value.
            if (nmap.getNamedItem("rf") != null || ctrl.getOnChange().length() > 0 || mIMFieldOnChangeHandler != null) {
                if (nmap.getNamedItem("rf") != null) {  //related fields
                    ctrl.setrelatedFields(nmap.getNamedItem("rf").getNodeValue());
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Lookup lookup = (Lookup) parent.getItemAtPosition(position);
                        IMobiCtrl tagCtrl = (IMobiCtrl) ((Spinner) parent).getTag();
                        m_screenbase.SetInstanceState(tagCtrl.getFieldId(), lookup.getId());
                        if (tagCtrl.getrelatedFields().length() > 0) {
                            SetOnSelectChange(tagCtrl, lookup, tagCtrl.getmFieldMap());
                        }
                        // ExecuteWebValidation does nothing when the control has no onchange
                        // script.
                        ExecuteWebValidation(tagCtrl, lookup.getId());
                        SetAutoSave(tagCtrl.getFormid(), tagCtrl.getInstance(), tagCtrl.getFieldId(), lookup.getId());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
            // Touching the spinner hides the keyboard; returning false lets the spinner still
            // open.
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) m_screenbase.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        } else if (datatype.equals("16") || datatype.equals("111")) {
            // IMobi_DropDown builds its own views. This branch only chooses its data source, by
            // the same pf rules as the multi-select, with "online" passed as forceRefresh.
            IMobi_DropDown dropdownCtrl = new IMobi_DropDown(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, mIMFieldOnChangeHandler, fieldlist, mDisplayWidth);
            dropdownCtrl.Create();
            ctrl.setIMobi_control(dropdownCtrl);

            ArrayList<Lookup> spinnerArray = null;
            if (nmap.getNamedItem("rf") != null) {  //related fields
                ctrl.setrelatedFields(nmap.getNamedItem("rf").getNodeValue());
            }
            boolean onlineSetting = false;
            if (nmap.getNamedItem("online") != null) {
                String onlineValue = nmap.getNamedItem("online").getNodeValue();
                onlineSetting = Boolean.parseBoolean(onlineValue);
            }

            if (nmap.getNamedItem("pf") != null) {
                String pfields = nmap.getNamedItem("pf").getNodeValue();
                IMobiCtrl pCtl = fieldMap.get(pfields);

                ctrl.setFieldRelChildColumn(nmap.getNamedItem("cc").getNodeValue());
                if (pfields.equals("0")) {
                    spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid(), ctrl.getFieldRelChildColumn(), onlineSetting);
                } else if (pCtl != null) {  //the parent control has already been created so we can process here
                    spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), "0", ctrl.getFieldRelChildColumn(), onlineSetting);
                    mFieldRelationHandler.Add(pfields + "_" + fieldIdx, pCtl, ctrl);
                } else {
                    if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                        spinnerArray = GetDropdown(fldid, ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue(), ctrl.getFieldRelChildColumn(), onlineSetting);
                    }
                }
            } else {
                spinnerArray = GetDropdown(fldid, "", "", "", onlineSetting);
            }
            dropdownCtrl.SetDataSource(spinnerArray);
        } else if (datatype.equals("5") || datatype.equals("8")) {
            // Date fields (types 5 and 8) are buttons that show the value as text. clickListener
            // routes them to SetDialog's picker.
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }

            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            if (cbOptional != null)
                cbOptional.bringToFront();
            Button btnCtrl = new Button(m_screenbase);

            btnCtrl.setOnClickListener(clickListener);
            btnCtrl.setMinimumWidth(100);  //Make it not too small
            btnCtrl.setTextSize(18);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnCtrl.setLayoutParams(layoutParams);
            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, btnCtrl};
            ctrl.setCtrl(ctlViews);
            btnCtrl.setTag(ctrl);
            relativeLayout.addView(btnCtrl);
            ctrl.setPCtrl(relativeLayout);

            if (formdata.GetValue(fldid) != null)
                btnCtrl.setText(formdata.GetValue(fldid));

            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
        } else if (datatype.equals("6")) {
            // Time field, built like the date field, but with a fourth view slot reserved as null.
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }

            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            if (cbOptional != null)
                cbOptional.bringToFront();
            RelativeLayout.LayoutParams layoutParams3 =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            Button btnAddFiles = new Button(m_screenbase);
            btnAddFiles.setOnClickListener(clickListener);
            btnAddFiles.setMinimumWidth(utility.dpToPx(80, m_screenbase));  //Make it not too small
            btnAddFiles.setTextSize(18);

            RelativeLayout.LayoutParams layoutParams2 =
                    new RelativeLayout.LayoutParams(
                            utility.dpToPx(((int) mDisplayWidth / 2), m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            btnAddFiles.setLayoutParams(layoutParams2);

            View[] ctlViews = {cbOptional, labelRef, btnAddFiles, null};
            // Set views into the Ctrl
            ctrl.setCtrl(ctlViews);
            btnAddFiles.setTag(ctrl);
            relativeLayout.addView(btnAddFiles);
            ctrl.setPCtrl(relativeLayout);
            if (formdata.GetValue(fldid) != null) {
                btnAddFiles.setText(formdata.GetValue(fldid));
            }
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }

        } else if (datatype.equals("7")) {
            // Types 7, 9 and 10 share the label builder; 9 and 10 keep the returned view for GPS
            // updates.
            CreateLabelCtrl(nmap, mPermission, hint, controlType, value, ctrl, formdata, lb, fieldlist);

        } else if (datatype.equals("9")) {
            mLatTextView = CreateLabelCtrl(nmap, mPermission, hint, controlType, value, ctrl, formdata, lb, fieldlist);

        } else if (datatype.equals("10")) {
            mLongTextView = CreateLabelCtrl(nmap, mPermission, hint, controlType, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("101")) {
            // Photo field. A camera button at the right starts SetDialog's camera flow, and an
            // image view beside it shows the captured thumbnail, with the stored image's row id as
            // tag. Tapping the thumbnail opens PhotoPreviewActivity with a shared-element
            // transition named "profile".
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }

            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);

            // Size, timeout and exposure values are stored as integers for the camera intent;
            // non-numeric values throw.
            if (nmap.getNamedItem("width") != null)
                ctrl.setMimageWidth(Integer.parseInt(nmap.getNamedItem("width").getNodeValue()));
            if (nmap.getNamedItem("height") != null)
                ctrl.setMimageHeight(Integer.parseInt(nmap.getNamedItem("height").getNodeValue()));
            if (nmap.getNamedItem("CaptureTimeout") != null)
                ctrl.setmCaptureTimeOut(Integer.parseInt(nmap.getNamedItem("CaptureTimeout").getNodeValue()));
            if (nmap.getNamedItem("MaxExposure") != null)
                ctrl.setmMaxExposure(Integer.parseInt(nmap.getNamedItem("MaxExposure").getNodeValue()));
            if (nmap.getNamedItem("MinExposure") != null)
                ctrl.setmMinExposure(Integer.parseInt(nmap.getNamedItem("MinExposure").getNodeValue()));
            if (cbOptional != null)
                cbOptional.bringToFront();
            ImageView imageView = new ImageView(m_screenbase);

            relativeLayout.addView(imageView);
            RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams22.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageView.setLayoutParams(layoutParams22);
            imageView.setPadding(0, m_screenbase.dpToPx(2), m_screenbase.dpToPx(50), 0);
            ImageButton imageButton = null;
            imageButton = new ImageButton(m_screenbase);
            relativeLayout.addView(imageButton);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setImageResource(R.drawable.ic_camera);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageButton.setLayoutParams(layoutParams2);
            imageButton.setPadding(5, 0, 5, 0);
            imageButton.setOnClickListener(clickListener);

            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, imageButton, imageView};
            imageButton.setTag(ctrl);
            imageView.setTag(ctrl);
            ImageButton finalimageButton = imageButton;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    if (view.getTag() != null) {
                        try {
                            // m_viewDialog points at the camera button, so a later photo editor
                            // result finds this control.
                            m_viewDialog = finalimageButton;
                            String s = view.getTag().toString();
                            Intent intent = new Intent();
                            intent.putExtra("picture", s);
                            ActivityOptionsCompat activityOptions = null;
                            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(m_screenbase, view, "profile");
                            intent.setClass(m_screenbase, PhotoPreviewActivity.class);
                            m_screenbase.startActivity(intent, activityOptions.toBundle());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            ctrl.setCtrl(ctlViews);
            ctrl.setPCtrl(relativeLayout);
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
        }
        //signature
        else if (datatype.equals("106")) {
            // Signature field. The pen button opens the draw pad; the 40 dp preview stays hidden
            // until HandleDrawMapRequext stores a drawing and sets its row id as the preview's
            // tag.
            RelativeLayout relativeLayout = new RelativeLayout(m_screenbase);
            CheckBox cbOptional = null;
            int ctrlWeight = 5;
            if (mPermission.equals("5")) {  // it is an optional control
                ctrlWeight = 30;
                cbOptional = CreateOptional(relativeLayout);
            }
            TextView labelRef = CreateLabel(ctrl, relativeLayout, controlType, ctrlWeight, mPermission, hint, ViewGroup.LayoutParams.WRAP_CONTENT, false, lb, fieldlist);
            if (cbOptional != null)
                cbOptional.bringToFront();
            ImageButton imageButton = null;
            imageButton = new ImageButton(m_screenbase);
            relativeLayout.addView(imageButton);
            imageButton.setImageResource(R.drawable.signature);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageButton.setBackgroundColor(Color.TRANSPARENT);
            imageButton.setLayoutParams(layoutParams2);
            imageButton.setPadding(5, 0, 5, 0);
            imageButton.setOnClickListener(drawclickListener);

            // Set views into the Ctrl
            View[] ctlViews = {cbOptional, labelRef, imageButton};
            imageButton.setTag(ctrl);
            ImageView imageView = new ImageView(m_screenbase);
            relativeLayout.addView(imageView);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    m_screenbase.dpToPx(40),
                    m_screenbase.dpToPx(40)
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageView.setLayoutParams(layoutParams);
            layoutParams.setMargins(0, 0, m_screenbase.dpToPx(40), 0);
            // The array is rebuilt with four slots because HandleDrawMapRequext writes the preview
            // through slot 3.
            ctlViews = new View[]{cbOptional, labelRef, imageButton, imageView};
            imageView.setBackground(new IMBorder(0x10000000, 5));
            imageView.setVisibility(View.GONE);

            ctrl.setCtrl(ctlViews);
            ctrl.setPCtrl(relativeLayout);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    if (view.getTag() != null) {
                        try {
                            String s = view.getTag().toString();
                            Intent intent = new Intent();
                            intent.putExtra("picture", s);
                            intent.putExtra("signature", true); // open the preview in signature mode
                            ActivityOptionsCompat activityOptions = null;
                            activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(m_screenbase, view, "profile");
                            intent.setClass(m_screenbase, PhotoPreviewActivity.class);
                            m_screenbase.startActivity(intent, activityOptions.toBundle());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            if (nmap.getNamedItem("visible") != null) {
                String btnVisbility = nmap.getNamedItem("visible").getNodeValue();
                if (btnVisbility.equals("false"))
                    relativeLayout.setVisibility(View.GONE);
            }
        } else if (datatype.equals("103")) { //Toggle button
            CreateToggleButton(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist, fieldMap);
        } else if (datatype.equals("107") || datatype.equals("108")) {
            CreateScannerButton(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("114")) {  // rating control
            IMobi_RatingCtrl ratingCtrl = new IMobi_RatingCtrl(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, null, mIMFieldOnChangeHandler);
            ratingCtrl.Create();
            ctrl.setIMobi_control(ratingCtrl);
        } else if (datatype.equals("120")) {

            // The doc scanner allows 5 images when maximagecount is absent.
            if (nmap.getNamedItem("maximagecount") != null) {
                ctrl.setMaxImageCount(Integer.parseInt(nmap.getNamedItem("maximagecount").getNodeValue()));
            } else {
                ctrl.setMaxImageCount(5);
            }
            if (nmap.getNamedItem("width") != null) {
                ctrl.setMimageWidth(Integer.parseInt(nmap.getNamedItem("width").getNodeValue()));
            }
            if (nmap.getNamedItem("height") != null) {
                ctrl.setMimageHeight(Integer.parseInt(nmap.getNamedItem("height").getNodeValue()));
            }
            CreateDocScannerButton(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("123")) {
            IMobi_control videoCtrl = new IMobi_VideoCtrl(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, fieldlist, mDisplayWidth);
            videoCtrl.Create();
            ctrl.setIMobi_control(videoCtrl);
        } else if (datatype.equals("124")) {
            IMobi_control attachmentButtonCtrl = new IMobi_AttachmentBtnCtrl(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, fieldlist, mDisplayWidth);
            attachmentButtonCtrl.Create();
            ctrl.setIMobi_control(attachmentButtonCtrl);
        } else if (datatype.equals("125")) {
            IMobi_SubFormCtrl subFormCtrl = new IMobi_SubFormCtrl(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap, mIMFieldOnChangeHandler, fieldlist, mDisplayWidth, pfieldMap, node);
            subFormCtrl.Create();
            ctrl.setIMobi_control(subFormCtrl);
        } else if (datatype.equals("121")) { //Face register
            createFaceRegisterButton(mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldlist);
        } else if (datatype.equals("112") || datatype.equals("113")) {
            // The option group's items are the unfiltered dropdown list, loaded before the group
            // is created.
            IMobi_OptionGroup optionGroup = new IMobi_OptionGroup(m_screenbase, mPermission, nmap, hint, controlType, fldid, value, ctrl, formdata, lb, fieldMap,
                    GetDropdown(fldid, "", "", "", false), mIMFieldOnChangeHandler);
            ctrl.setmFieldMap(fieldMap);  // used by SetOnSelectChange
            if (nmap.getNamedItem("rf") != null) {   //related fields
                ctrl.setrelatedFields(nmap.getNamedItem("rf").getNodeValue());
                // Choosing an option applies the rf visibility rules through SetOnSelectChange.
                optionGroup.OnOptionGroupChange = new IMobi_OptionGroup.ImobioptionGroupChange() {
                    @Override
                    public void Onchange(IMobiCtrl ctrl, Lookup lookup) {
                        SetOnSelectChange(ctrl, lookup, ctrl.getmFieldMap());
                    }
                };
            }
            optionGroup.Create();
            ctrl.setIMobi_control(optionGroup);
        }
        return ctrl;
    }

    // Builds the control for the field node according to its data type attribute ("dt").
    public IMobiCtrl CreateCtrlV2(Node node, String pageid, String paggrowname, FormData data, HashMap<String, String> dataMap,
                                  HashMap<String, FieldInfo> nameFormat, HashMap<String, IMobiCtrl> mFieldMap,
                                  int pagedataindex, HashMap<String, IMobiCtrl> MlookupMap) {
        // Newer builder. Almost every type is handed to its own IMobi_* class together with the
        // shared field maps and change handler. This method reads the common attributes, sets the
        // hint ("Enter text" when none is given) and, for list types, picks the data source.
        NamedNodeMap attributes = node.getAttributes();
        String dataTypeValue = attributes.getNamedItem("dt").getNodeValue();
        String ctrlName = attributes.getNamedItem("lbl").getNodeValue();
        String fieldId = attributes.getNamedItem("fld").getNodeValue();
        String ctrlPermission = attributes.getNamedItem("p").getNodeValue();
        String ctrlMinfo;

        if (IsFieldHidden(fieldId, nameFormat))
            return null;

        if (attributes.getNamedItem("info") != null) {
            ctrlMinfo = attributes.getNamedItem("info").getNodeValue();
        } else {

            ctrlMinfo = "";
        }
        IMobiCtrl mobi_ctrl = mFieldMap.get(fieldId);
        if (mobi_ctrl == null)
            mobi_ctrl = new IMobiCtrl();
        mobi_ctrl.setDatatype(dataTypeValue);
        mobi_ctrl.setFieldId(fieldId);
        mobi_ctrl.setFormid(pageid);
        mobi_ctrl.setMpermission(ctrlPermission);
        mobi_ctrl.setModeMap(attributes);

        mobi_ctrl.setLabel(ctrlName);


        if (attributes.getNamedItem("dft") != null)
            mobi_ctrl.setDefaultValue(attributes.getNamedItem("dft").getNodeValue());

        if (attributes.getNamedItem("onchange") != null)
            mobi_ctrl.setOnChange(attributes.getNamedItem("onchange").getNodeValue());

        if (attributes.getNamedItem("filter") != null)
            mobi_ctrl.setFilter(attributes.getNamedItem("filter").getNodeValue());

        if (attributes.getNamedItem("oncomplete") != null)
            mobi_ctrl.setOnCompleteScript(attributes.getNamedItem("oncomplete").getNodeValue());

        String hintText = (attributes.getNamedItem("hint") != null) ? attributes.getNamedItem("hint").getNodeValue() : "Enter text";
        mobi_ctrl.setHint(hintText);

        SetHideMandatoryAttributes(mobi_ctrl, node);


        if (dataTypeValue.equals("2")) {

            IMobi_TextBoxCtrl textboxctrl = new IMobi_TextBoxCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname,
                    mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            textboxctrl.Create();
            mobi_ctrl.setIMobi_control(textboxctrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("3")) {
            IMobi_MultilineCtrl multiline_ctrl = new IMobi_MultilineCtrl(m_screenbase, ctrlPermission, attributes,
                    ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            multiline_ctrl.Create();
            mobi_ctrl.setIMobi_control(multiline_ctrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("104")) {
            IMobi_NumberFieldCtrl numberField_ctrl = new IMobi_NumberFieldCtrl(m_screenbase, ctrlPermission, attributes,
                    ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            numberField_ctrl.Create();
            mobi_ctrl.setIMobi_control(numberField_ctrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("4") || dataTypeValue.equals("110")) {
            // IMobi_LookupCtrl gets the relation handler and row index and sets up its parent
            // links itself.
            IMobi_LookupCtrl lookupControl = new IMobi_LookupCtrl(m_screenbase, ctrlPermission, attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth, MlookupMap, mFieldRelationHandler, pagedataindex);
            lookupControl.Create();
            mobi_ctrl.setIMobi_control(lookupControl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("14")) {
            IMobi_MultiSelectDropDown dropdown_ctrl = new IMobi_MultiSelectDropDown(m_screenbase, ctrlPermission, attributes, ctrlMinfo,
                    ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            dropdown_ctrl.Create();
            mobi_ctrl.setIMobi_control(dropdown_ctrl);


            ArrayList<Lookup> datasource;

            if (attributes.getNamedItem("rf") != null) {
                mobi_ctrl.setrelatedFields(attributes.getNamedItem("rf").getNodeValue());
            }

            String parentFieldName = "";
            if (attributes.getNamedItem("pf") != null) {

                parentFieldName = attributes.getNamedItem("pf").getNodeValue();

                IMobiCtrl parentField = mFieldMap.get(parentFieldName);
                mobi_ctrl.setFieldRelChildColumn(attributes.getNamedItem("cc").getNodeValue());
                // Same pf rules as CreateCtrl. A parent that is neither built nor available as a
                // screen field leaves datasource null.
                if (parentFieldName.equals("0"))
                    datasource = GetLookup(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid());
                else if (parentField != null) {
                    datasource = GetLookup(fieldId, mobi_ctrl.getFieldRelChildColumn(), "0");
                    mFieldRelationHandler.Add(parentFieldName + "_" + pagedataindex, parentField, mobi_ctrl);
                } else if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                    datasource = GetLookup(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue());
                } else
                    datasource = null;
            } else
                datasource = GetLookup(fieldId, "", "");

            dropdown_ctrl.SetDataSource(datasource);

            return mobi_ctrl;
        } else if (dataTypeValue.equals("16") || dataTypeValue.equals("111")) {
            IMobi_DropDown dropdown_ctrl = new IMobi_DropDown(m_screenbase, ctrlPermission, attributes, ctrlMinfo,
                    ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            dropdown_ctrl.Create();
            mobi_ctrl.setIMobi_control(dropdown_ctrl);
            ArrayList<Lookup> datasource;
            if (attributes.getNamedItem("rf") != null) {
                mobi_ctrl.setrelatedFields(attributes.getNamedItem("rf").getNodeValue());
            }
            boolean isonline = (attributes.getNamedItem("online") != null) ? (Boolean.parseBoolean(attributes.getNamedItem("online").getNodeValue())) : false;
            String parentFieldName = "";
            if (attributes.getNamedItem("pf") != null) {
                parentFieldName = attributes.getNamedItem("pf").getNodeValue();
                IMobiCtrl parentField = mFieldMap.get(parentFieldName);
                mobi_ctrl.setFieldRelChildColumn(attributes.getNamedItem("cc").getNodeValue());
                if (parentFieldName.equals("0"))
                    datasource = GetDropdown(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid(), mobi_ctrl.getFieldRelChildColumn(), isonline);
                else if (parentField != null) {
                    datasource = GetDropdown(fieldId, mobi_ctrl.getFieldRelChildColumn(), "0", mobi_ctrl.getFieldRelChildColumn(), isonline);
                    mFieldRelationHandler.Add(parentFieldName + "_" + pagedataindex, parentField, mobi_ctrl);
                } else if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                    datasource = GetDropdown(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue(), mobi_ctrl.getFieldRelChildColumn(), isonline);
                } else
                    datasource = null;
            } else {
                String childcolumn = "";
                datasource = GetDropdown(fieldId, childcolumn, "", childcolumn, isonline);
            }
            dropdown_ctrl.SetDataSource(datasource);

            return mobi_ctrl;
        } else if (dataTypeValue.equals("112") || dataTypeValue.equals("113")) {
            // Types 112 and 113 load the same unfiltered list.
            ArrayList<Lookup> datasource;
            if (dataTypeValue.equals("112"))
                datasource = GetDropdown(fieldId, "", "", "", false);
            else {
                datasource = GetDropdown(fieldId, "", "", "", false);
            }
            final IMobi_OptionGroup optionGroup = new IMobi_OptionGroup(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, datasource, mIMFieldOnChangeHandler);
            mobi_ctrl.setmFieldMap(mFieldMap);
            if (attributes.getNamedItem("rf") != null) {

                mobi_ctrl.setrelatedFields(attributes.getNamedItem("rf").getNodeValue());
                optionGroup.OnOptionGroupChange = new IMobi_OptionGroup.ImobioptionGroupChange() {


                    @Override
                    public void Onchange(IMobiCtrl optioncontrol, Lookup selectedoption) {
                        SetOnSelectChange(optioncontrol, selectedoption, optioncontrol.getmFieldMap());
                    }
                };

            }

            optionGroup.Create();
            mobi_ctrl.setIMobi_control(optionGroup);
            return mobi_ctrl;
        } else if(dataTypeValue.equals("114")) {
            IMobi_RatingCtrl ratingCtrl = new IMobi_RatingCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, null, mIMFieldOnChangeHandler);

            ratingCtrl.Create();
            mobi_ctrl.setIMobi_control(ratingCtrl);
            return mobi_ctrl;
        }
        else if ((dataTypeValue.equals("5")) || (dataTypeValue.equals("8"))) {
            IMobi_DateCtrl dateCtrl = new IMobi_DateCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            dateCtrl.Create();
            mobi_ctrl.setIMobi_control(dateCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("6")) {

            IMobi_DateTimeCtrl dateTimeCtrl = new IMobi_DateTimeCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            dateTimeCtrl.Create();
            mobi_ctrl.setIMobi_control(dateTimeCtrl);
            return mobi_ctrl;

        } else if (dataTypeValue.equals("7")) {

            // For the label types the row name paggrowname is the value substituted for
            // [FIELDVALUE].
            CreateLabelCtrl(attributes, ctrlPermission, ctrlMinfo, ctrlName, paggrowname, mobi_ctrl, data, dataMap, nameFormat);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("9")) {
            mLatTextView = CreateLabelCtrl(attributes, ctrlPermission, ctrlMinfo, ctrlName, paggrowname, mobi_ctrl, data, dataMap, nameFormat);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("10")) {
            mLongTextView = CreateLabelCtrl(attributes, ctrlPermission, ctrlMinfo, ctrlName, paggrowname, mobi_ctrl, data, dataMap, nameFormat);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("101")) {
            IMobi_ImageCtrl imageCtrl = new IMobi_ImageCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            imageCtrl.Create();
            mobi_ctrl.setIMobi_control(imageCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("106")) {
            IMobi_DrawCtrl drawCtrl = new IMobi_DrawCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            drawCtrl.Create();
            mobi_ctrl.setIMobi_control(drawCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("103")) {
            IMobi_ToggleButtonCtrl toggleButtonCtrl = new IMobi_ToggleButtonCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            toggleButtonCtrl.Create();
            mobi_ctrl.setIMobi_control(toggleButtonCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("107") || dataTypeValue.equals("108")) {
            IMobi_ScannerBtnCtrl scannerBtnCtrl = new IMobi_ScannerBtnCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            scannerBtnCtrl.Create();
            mobi_ctrl.setIMobi_control(scannerBtnCtrl);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("120")) {

            int maxImageCount;
            if (attributes.getNamedItem("maximagecount") != null) {
                maxImageCount = Integer.parseInt(attributes.getNamedItem("maximagecount").getNodeValue());
            } else {
                maxImageCount = 5;
            }
            mobi_ctrl.setMaxImageCount(maxImageCount);
            if (attributes.getNamedItem("width") != null) {
                int imagewidth = Integer.parseInt(attributes.getNamedItem("width").getNodeValue());
                mobi_ctrl.setMimageWidth(imagewidth);
            }
            if (attributes.getNamedItem("height") != null) {
                int highwidth = Integer.parseInt(attributes.getNamedItem("height").getNodeValue());
                mobi_ctrl.setMimageHeight(highwidth);
            }

            IMobi_DocScannerBtnCtrl scannerBtnCtrl = new IMobi_DocScannerBtnCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            scannerBtnCtrl.Create();
            mobi_ctrl.setIMobi_control(scannerBtnCtrl);
            return mobi_ctrl;
        }else if (dataTypeValue.equals("123")) {


            if (attributes.getNamedItem("duration") != null) {

                Log.d("TEST_S", "VideoCapture duration : " + new Gson().toJson(attributes.getNamedItem("duration").getNodeValue()));
            }

            if (attributes.getNamedItem("quality") != null) {
                Log.d("TEST_S", "VideoCapture quality : " + new Gson().toJson(attributes.getNamedItem("quality").getNodeValue()));
            }

            // Video settings are optional integers copied onto the control before IMobi_VideoCtrl
            // is created with it; a non-numeric value throws.
            if (attributes.getNamedItem("duration") != null) {
                int duration = Integer.parseInt(attributes.getNamedItem("duration").getNodeValue());
                mobi_ctrl.setDuration(duration);
            }

            if (attributes.getNamedItem("quality") != null) {
                int quality = Integer.parseInt(attributes.getNamedItem("quality").getNodeValue());
                mobi_ctrl.setQuality(quality);
            }
            if (attributes.getNamedItem("video_bit_rate") != null) {
                int video_bit_rate = Integer.parseInt(attributes.getNamedItem("video_bit_rate").getNodeValue());
                mobi_ctrl.setVideo_bit_rate(video_bit_rate);
            }

            if (attributes.getNamedItem("video_frame_rate") != null) {
                int video_frame_rate = Integer.parseInt(attributes.getNamedItem("video_frame_rate").getNodeValue());
                mobi_ctrl.setVideo_frame_rate(video_frame_rate);
            }

            if (attributes.getNamedItem("videoWidth") != null) {
                int videoWidth = Integer.parseInt(attributes.getNamedItem("videoWidth").getNodeValue());
                mobi_ctrl.setVideoWidth(videoWidth);
            }

            if (attributes.getNamedItem("videoHeight") != null) {
                int videoHeight = Integer.parseInt(attributes.getNamedItem("videoHeight").getNodeValue());
                mobi_ctrl.setVideoHeight(videoHeight);
            }
            if (attributes.getNamedItem("videoSize") != null) {
                int videoSize = Integer.parseInt(attributes.getNamedItem("videoSize").getNodeValue());
                mobi_ctrl.setVideoSize(videoSize);
            }

            if (attributes.getNamedItem("capture_function_type") != null) {
                int capture_function_type = Integer.parseInt(attributes.getNamedItem("capture_function_type").getNodeValue());
                mobi_ctrl.setCapture_function_type(capture_function_type);
            }

            IMobi_VideoCtrl scannerBtnCtrl = new IMobi_VideoCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            scannerBtnCtrl.Create();
            mobi_ctrl.setIMobi_control(scannerBtnCtrl);
            return mobi_ctrl;
        }else if (dataTypeValue.equals("124")) {
            IMobi_AttachmentBtnCtrl attachmentBtnCtrl = new IMobi_AttachmentBtnCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, nameFormat, mDisplayWidth);
            attachmentBtnCtrl.Create();
            mobi_ctrl.setIMobi_control(attachmentBtnCtrl);
            return mobi_ctrl;
        }else if (dataTypeValue.equals("125")) {

            IMobi_SubFormCtrl subFormCtrl = new IMobi_SubFormCtrl(m_screenbase, ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth, MlookupMap,node);
            subFormCtrl.Create();
            mobi_ctrl.setIMobi_control(subFormCtrl);

            return mobi_ctrl;
        } else if (dataTypeValue.equals("121")) {
            // Face registration uses this class's own row builder in both builders.
            createFaceRegisterButton(ctrlPermission,
                    attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, nameFormat);
            return mobi_ctrl;
        } else if (dataTypeValue.equals("126")) {
            // The image lookup uses GetDropdownV2, whose items also carry EXTRA_ATTRIBUTE.
            IMobi_ImageLookupCtrl lookupCtrl = new IMobi_ImageLookupCtrl(m_screenbase, ctrlPermission, attributes, ctrlMinfo, ctrlName, fieldId, paggrowname, mobi_ctrl, data, dataMap, mFieldMap, mIMFieldOnChangeHandler, nameFormat, mDisplayWidth);
            lookupCtrl.Create();
            mobi_ctrl.setIMobi_control(lookupCtrl);

            ArrayList<Lookup> datasource;
            if (attributes.getNamedItem("rf") != null) {
                mobi_ctrl.setrelatedFields(attributes.getNamedItem("rf").getNodeValue());
            }
            boolean isonline = (attributes.getNamedItem("online") != null) ? (Boolean.parseBoolean(attributes.getNamedItem("online").getNodeValue())) : false;
            String parentFieldName = "";
            if (attributes.getNamedItem("pf") != null) {
                parentFieldName = attributes.getNamedItem("pf").getNodeValue();
                IMobiCtrl parentField = mFieldMap.get(parentFieldName);
                mobi_ctrl.setFieldRelChildColumn(attributes.getNamedItem("cc").getNodeValue());
                if (parentFieldName.equals("0"))
                    datasource = GetDropdownV2(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getScreenid(), mobi_ctrl.getFieldRelChildColumn(), isonline);
                else if (parentField != null) {
                    datasource = GetDropdownV2(fieldId, mobi_ctrl.getFieldRelChildColumn(), "0", mobi_ctrl.getFieldRelChildColumn(), isonline);
                    mFieldRelationHandler.Add(parentFieldName + "_" + pagedataindex, parentField, mobi_ctrl);
                } else if (m_screenbase.getMfieldid() != null && m_screenbase.getMfieldid().length() > 0) {
                    datasource = GetDropdownV2(fieldId, mobi_ctrl.getFieldRelChildColumn(), m_screenbase.getMfieldvalue(), mobi_ctrl.getFieldRelChildColumn(), isonline);
                } else
                    datasource = null;
            } else {
                String childcolumn = "";
                datasource = GetDropdownV2(fieldId, childcolumn, "", childcolumn, isonline);
            }
            lookupCtrl.SetDataSource(datasource);

            return mobi_ctrl;
        } else if (dataTypeValue.equals("127")) {
            CreateImageViewCtrl(attributes, mobi_ctrl);
            return mobi_ctrl;
        }
        // Unknown types return the control with its common attributes set but no views.
        return mobi_ctrl;


    }

  /**
   * Builds an image button from a node. Command and navigation attributes go into an IMobiCtrlBase
   * kept as tag, src is loaded with Glide through SetImageSrc, and a numeric id becomes the view
   * id. Other attributes are ignored.
   */
  public ImageButton CreateImageButton(Node n, String formid)
  {
    ImageButton ib = new ImageButton(m_screenbase);
    IMobiCtrlBase ctrl = new IMobiCtrlBase();
    ctrl.setFormid(formid);
    NamedNodeMap attList = n.getAttributes();
    for (int i = 0; i < attList.getLength(); i++) {
      Node att = attList.item(i);
      String attName = att.getNodeName().toLowerCase();
      if (attName.equals("command")) {
        ctrl.setCommandType(this.GetCommandType(att.getNodeValue()));
      }
      else if (attName.equals("nscreen")) {
        ctrl.setnScreen(att.getNodeValue());
      }
      else if (attName.equals("frm")) {
        ctrl.setFormid(att.getNodeValue());
      }
      else if (attName.equals("extracmd")) {
        ctrl.setExtraCommand(att.getNodeValue());
      }
      else if (attName.equals("childforms")) {
        ctrl.setChildForms(att.getNodeValue());
      }
      else if (attName.equals("confirm")) {
        ctrl.setConfirm(att.getNodeValue());
      }
      else if (attName.equals("src")) {
        SetImageSrc(ib, att.getNodeValue());
      }
      else if (attName.equals("id")) {
        SetId(ib, att.getNodeValue());
      }
    }
    ib.setTag(ctrl);
    return ib;
  }
  
  /**
   * Builds a labelled spinner listing the instances of a sub form, with items from
   * ControlBuilderHelper.GetInstanceList(instanceno). It sets the label, node attributes and
   * onchange script only, with no field id or data type.
   */
  public IMobiCtrl CreateSubFormInstanceSpinner(Node n, String formid, int instanceno, HashMap<String, String> formMandatoryFields, HashMap<String, FieldInfo> vInfo) {
    NamedNodeMap attList = n.getAttributes();
    String mFieldName = attList.getNamedItem("lbl").getNodeValue();
 
    IMobiCtrl ctrl = new IMobiCtrl();
    ctrl.setFormid(formid);
    ctrl.setModeMap(attList);
    final String strOnChange;
    if (attList.getNamedItem("onchange") != null) {
      strOnChange = attList.getNamedItem("onchange").getNodeValue();
      ctrl.setOnChange(strOnChange);
    }
 
    RelativeLayout mpControl = new RelativeLayout(m_screenbase);
    TextView textViewControl = CreateLabel(ctrl, mpControl, mFieldName, 5, "", "", ViewGroup.LayoutParams.WRAP_CONTENT, false, formMandatoryFields, vInfo);
  
    Spinner cb = new Spinner(m_screenbase);
    cb.setPrompt(mFieldName);
    RelativeLayout.LayoutParams cblayout = new RelativeLayout.LayoutParams(utility.dpToPx((int) mDisplayWidth / 2, m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT);
    cblayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    cb.setLayoutParams(cblayout);
    ctrl.setCtrl(new View[]{ null, textViewControl, cb });
    ArrayList<Lookup> fr = ControlBuilderHelper.GetInstanceList(instanceno);
    ListView listView1 = new ListView(m_screenbase);
    EditText headerEditText = new EditText(m_screenbase);
    listView1.addHeaderView(headerEditText);
    cb.setAdapter(new LookupAdapter(m_screenbase, fr, R.layout.lookup));
    mpControl.addView(cb);
    ctrl.setPCtrl(mpControl);
    cb.setTag(ctrl);
    
    return ctrl;
  }
  
  /**
   * Variant that takes its items from the caller and marks the control as data type 109 with the
   * given field id and permission. The visibility code then treats it as a sub-form selector and
   * toggles the container whose id is the form id.
   */
  public IMobiCtrl CreateSubFormInstanceSpinner(Node n, String formid, String innerFieldId, HashMap<String, String> formMandatoryFields, ArrayList<Lookup> fr, HashMap<String, FieldInfo> vInfo) {
    NamedNodeMap attList = n.getAttributes();
    String mFieldName = attList.getNamedItem("lbl").getNodeValue();
    String mpermission = attList.getNamedItem("p").getNodeValue();
    
    IMobiCtrl ctrl = new IMobiCtrl();
    ctrl.setFormid(formid);
    ctrl.setFieldId(innerFieldId);
    ctrl.setModeMap(attList);
    ctrl.setMpermission(mpermission);
    ctrl.setDatatype("109");
    final String strOnChange;
    if (attList.getNamedItem("onchange") != null) {
      strOnChange = attList.getNamedItem("onchange").getNodeValue();
      ctrl.setOnChange(strOnChange);
    }
 
    RelativeLayout mpControl = new RelativeLayout(m_screenbase);
    TextView textViewControl = CreateLabel(ctrl, mpControl, mFieldName, 5, mpermission, "", ViewGroup.LayoutParams.WRAP_CONTENT, false, formMandatoryFields, vInfo);
  
    Spinner cb = new Spinner(m_screenbase);
    cb.setPrompt(mFieldName);
    RelativeLayout.LayoutParams cblayout = new RelativeLayout.LayoutParams(utility.dpToPx((int) mDisplayWidth / 2, m_screenbase), RelativeLayout.LayoutParams.WRAP_CONTENT);
    cblayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    cb.setLayoutParams(cblayout);
    ctrl.setCtrl(new View[]{ null, textViewControl, cb });
    ListView listView1 = new ListView(m_screenbase);
    EditText headerEditText = new EditText(m_screenbase);
    listView1.addHeaderView(headerEditText);
    cb.setAdapter(new LookupAdapter(m_screenbase, fr, R.layout.lookup));
    mpControl.addView(cb);
    ctrl.setPCtrl(mpControl);
    cb.setTag(ctrl);
    
    return ctrl;
  }
  
  /**
   * Clears the control's error message, then runs its onchange script. {this} becomes the value
   * with double quotes escaped, and {fieldid} and {fieldvalue} become the screen's current field
   * id and value. Example: check("{this}") with value 12"3 becomes check("12\"3").
   */
  public void ExecuteWebValidation(final IMobiCtrl ctrl, final String fieldValue)
  {
    if (ctrl.getOnChange().length() > 0) {
      ctrl.setErrorMsg("");
      String strOnChange = ctrl.getOnChange().replaceAll("\\{this\\}", Matcher.quoteReplacement(fieldValue.toString().replaceAll("\"", "\\\\\""))).replaceAll("\\{fieldid\\}", Matcher.quoteReplacement(m_screenbase.getMfieldid())).replaceAll("\\{fieldvalue\\}", Matcher.quoteReplacement(m_screenbase.getMfieldvalue()));
      m_screenbase.getWebCommandhandler().Execute(strOnChange, ctrl);
    }
  }
  
  /**
   * Searches the lookup as a "dropdown" through imobiClient, passing dataReference, visibleField,
   * outputField and forceRefresh. Each row's VALUE, ID and optional VF columns become a Lookup
   * item. It returns an empty list when there are no rows or on any error, and the id is recorded
   * for Refreshlookups even then.
   */
  public ArrayList<Lookup> GetDropdown(String lookupId, String dataReference, String visibleField, String outputField, boolean forceRefresh)
  {
    ArrayList<Lookup> fr = new ArrayList<Lookup>();
    lookupIdList.add(lookupId);
    try {
      IMobi_lookup ml = imobiClient.GetInstance(m_screenbase, null).Search(m_screenbase, lookupId, "dropdown", "", forceRefresh, dataReference, visibleField, outputField);
      if (ml != null && ml.getContentValuesList() != null && !ml.getContentValuesList().isEmpty()) {
        for (ContentValues _contentValue : ml.getContentValuesList()) {
          Lookup l1 = new Lookup(_contentValue.getAsString("VALUE"), _contentValue.getAsString("ID"));
          if (_contentValue.get("VF") != null)
            l1.setVisibleFields(_contentValue.getAsString("VF"));
          fr.add(l1);
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
    return fr;
  }
  
  /**
   * Same as GetDropdown, except that each Lookup also receives the row's EXTRA_ATTRIBUTE column.
   */
  public ArrayList<Lookup> GetDropdownV2(String lookupId, String dataReference, String visibleField, String outputField, boolean forceRefresh)
  {
    ArrayList<Lookup> fr = new ArrayList<Lookup>();
    lookupIdList.add(lookupId);
    try {
      IMobi_lookup ml = imobiClient.GetInstance(m_screenbase,null).Search(m_screenbase, lookupId, "dropdown", "", forceRefresh, dataReference, visibleField, outputField);
      if (ml != null && ml.getContentValuesList() != null && !ml.getContentValuesList().isEmpty()) {
        for (ContentValues _contentValue : ml.getContentValuesList()) {
          Lookup l1 = new Lookup(_contentValue.getAsString("VALUE"), _contentValue.getAsString("ID"), _contentValue.getAsString("EXTRA_ATTRIBUTE"));
          if (_contentValue.get("VF") != null)
            l1.setVisibleFields(_contentValue.getAsString("VF"));
          fr.add(l1);
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
    return fr;
  }
  
  /**
   * Finds the control of a field, looking first in the sub form instance or the
   * open dialog form, then in the screen's field map.
   * 
   * @param formId
   *          the form id
   * @param instanceId
   *          the instance id
   * @param mfieldid
   *          the mfieldid
   * @return the control, or null if none is found
   */
  public IMobiCtrl GetIMobiCtrl(String formId, int instanceId, String mfieldid) {
    IMobiCtrl ctrl = null;
    try {
      // A form id together with a positive instance means a sub-form row, and the field is looked
      // up in that row's own field map.
      if (formId.length() > 0 && instanceId > 0) {
        if (m_screenbase.getSubFormHastable() != null) {
          SubFormControlList subFormControlList = m_screenbase.getSubFormHastable().get(formId);
          if (subFormControlList != null) {
            SubFormControl subFormControl = subFormControlList.GetSubFormControl(instanceId);
            if (subFormControl != null) {
              ctrl = subFormControl.getmFeldMap().get(mfieldid);
            }

          }
        }
      } else {
        // Otherwise, while a dialog form is open, that dialog's field map is searched.
        if (m_screenbase.mDialogFormid.length() > 0) {
          if (m_screenbase.dialogFormControls != null) {
            DialogFormControl dialogFormControl = m_screenbase.dialogFormControls.get(m_screenbase.mDialogFormid);
            if (dialogFormControl != null) {
              ctrl = dialogFormControl.getmFeldMap().get(mfieldid);
            }
          }
        }
      }
      // if control is null then look for control in the screen's field map
      if ((ctrl == null) && (m_screenbase.getFieldMap() != null)) {
        ctrl = m_screenbase.getFieldMap().get(mfieldid);
      }
    } catch (Exception ex) {
      Logger.Log(ex);
    }
    return ctrl;
  }
  
  /**
   * Fetches the lookup as kind "lookup" without forcing a refresh and parses its settings XML.
   * Each child of the root gives a Lookup from its name and id, with vf as visible fields. A
   * missing lookup gives an empty list, and a parse error returns the items read so far.
   */
  public ArrayList<Lookup> GetLookup(String lookupId, String dataReference, String visibleField)
  {
    ArrayList<Lookup> fr = new ArrayList<Lookup>();
    lookupIdList.add(lookupId);
    try {
      IMobi_lookup ml = imobiClient.GetInstance(m_screenbase, null).Search(m_screenbase, lookupId, "lookup", "", false, dataReference, visibleField);
      if(ml == null)
        return fr;
      DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = null;

      docBuilder = docBuilderFactory.newDocumentBuilder();
      InputSource is = new InputSource();
      is.setCharacterStream(new StringReader(ml.getmSettings()));
      Document doc = docBuilder.parse(is);
      NodeList nodeList = doc.getDocumentElement().getChildNodes();
      NamedNodeMap attList;
      for (int frI = 0; frI < nodeList.getLength(); frI++) {
        // Children must be elements, because text nodes have no attributes; hitting one ends the
        // loop through the catch.
        attList = nodeList.item(frI).getAttributes();
        String lname = attList.getNamedItem("name").getNodeValue();
        String lval = attList.getNamedItem("id").getNodeValue();
        Lookup l1 = new Lookup(lname, lval);
        if (attList.getNamedItem("vf") != null) {
          l1.setVisibleFields(attList.getNamedItem("vf").getNodeValue());
        }
        fr.add(l1);
      }
    } catch (Exception e) {
      Logger.Log(e);
    }
    return fr;
  }
  
  /**
   * Returns the largest numeric id in the list, or 0 when the list is empty or every id is below
   * 1. Example: ids 3, 12 and 7 give 12. A non-numeric id throws NumberFormatException.
   */
  public int GetMaxIdFromLookup(ArrayList<Lookup> lpr, String fname)
  {
    int _max = 0;
    if (lpr.size() > 0) {
      for (int j = 0; j < lpr.size(); j++) {
        Lookup lookup = lpr.get(j);
        int gval = Integer.parseInt(lookup.getId());
        if (gval > _max) {
          _max = gval;
        }
      }
    }
    return _max;
  }
  
  /**
   * Writes new coordinates into the latitude and longitude label views. The update is posted to
   * the UI thread because views may only be changed there.
   */
  public void HandleGPSEvent(GPSStatus gpsStatus, final double latitude, final double longitude)
  {
    m_screenbase.runOnUiThread( new Runnable() {
      public void run()
      {
        if (mLatTextView != null)
          mLatTextView.setText(Double.toString(latitude));
        if (mLongTextView != null) {
          mLongTextView.setText(Double.toString(longitude));
        }
      }
    });
  }
  
  /**
   * Hides the soft keyboard for the window that holds the given view.
   */
  public void HideKeyboard(View ctrl) {
    InputMethodManager imm = (InputMethodManager) m_screenbase.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(ctrl.getWindowToken(), 0);
  }
  
  /**
   * Removes the cached files of every lookup used so far and searches each lookup again.
   */
  public void Refreshlookups() {
    imobiClient mCI = imobiClient.GetInstance(m_screenbase,null);
    for (String lId : lookupIdList) {
      // Cached files are named "fl_" plus the lookup id, and a forced search refetches each one.
      // Ids repeat in the list, so a lookup used by several fields is refreshed once per use.
      FileManager.RemoveAllFile(m_screenbase, FileType.DataLookUp, "fl_" + lId);
      mCI.Search(m_screenbase, lId, "lookup", "", true, "", "");
    }
  }
  
  /**
   * Applies one toggle's rules to every control in fieldMap. Checked hides the onhide fields with
   * animation and shows the onvisible ones; unchecked does the reverse. Non-toggle onmandatory
   * fields become mandatory when checked, with their label turned red if the permission is "4".
   * When unchecked they become optional again, and the label turns black unless the permission is
   * "4".
   */
  public void SetControlHideMandatory(IMobiCtrl ctrl, boolean bChecked, HashMap<String, IMobiCtrl> fieldMap)
  {
    LayoutAnimationController anim = GetShowAnimation();
    Collection<IMobiCtrl> fv = fieldMap.values();
    if (ctrl.getonHideFields() != null) {
      for (IMobiCtrl lValue : fv) {
        if (ctrl.getonHideFields().contains(lValue.getFieldId())) {
          ViewGroup vg = (ViewGroup) lValue.getPCtrl();
          if (bChecked) {
            // The hide animation's listener sets the row GONE when the fade ends, while the
            // visible flag changes immediately.
            vg.startAnimation(GetHideAnimation(vg));
            lValue.setVisible(false);
          } else {
            vg.setLayoutAnimation(anim);
            lValue.getPCtrl().setVisibility(View.VISIBLE);
            lValue.setVisible(true); // set this ctrl visible
          }
        }
      }
    }
    if (ctrl.getOnVisibleFields() != null) {
      for (IMobiCtrl lValue : fv) {
        if (ctrl.getOnVisibleFields().contains(lValue.getFieldId())) {
          ViewGroup vg = (ViewGroup) lValue.getPCtrl();
          if (bChecked) {
            vg.setLayoutAnimation(anim);
            lValue.getPCtrl().setVisibility(View.VISIBLE);
            lValue.setVisible(true); // set this ctrl visible
          } else {
            vg.startAnimation(GetHideAnimation(vg));
            lValue.setVisible(false);
          }
        }
      }
    }
    
    if (ctrl.getOnMandatoryFields() != null) {
      for (IMobiCtrl lValue : fv)
        if (!lValue.getDatatype().equals("103")) {
          if (ctrl.getOnMandatoryFields().contains(lValue.getFieldId())) {
            // Slot 1 must be the label TextView, where every row builder here places it.
            TextView tv = (TextView) lValue.getCtrl()[1];
            if (bChecked) {
              if (lValue.getMpermission().equals("4"))
                tv.setTextColor(Color.RED);
              lValue.setManadatory(true);
            } else {
              lValue.setManadatory(false);
              if (!lValue.getMpermission().equals("4"))
                tv.setTextColor(Color.BLACK);
            }
          } 
        }
    } 
  }
  
  /**
   * Re-applies the rules of every toggle (type 103) from its stored checked state.
   */
  public void SetControlHideMandatory(HashMap<String, IMobiCtrl> fieldMap)
  {
    if (fieldMap != null) {
      for (IMobiCtrl i : fieldMap.values()) {
        if (i.getDatatype().equals("103")) {
          SetControlHideMandatory(i, i.isIschecked(), fieldMap);
        }
      }
    }
  }
  
  /**
   * Does nothing unless the display width differs from the cached one. Otherwise it updates the
   * cache and resizes the screen's controls and the visible sub-form rows. Rows are walked in
   * order, and the walk stops at the first invisible row.
   */
  public void SetControlWidth(HashMap<String, IMobiCtrl> fieldMap, Hashtable<String, SubFormControlList> source) {
    float displayWidth = utility.GetDisplayWidth(m_screenbase);
    if (displayWidth != mDisplayWidth) {
      mDisplayWidth = displayWidth;
      SetControlWidth(fieldMap);
      if (source != null) {
        for (SubFormControlList subFormControlList : source.values()) {
          List<SubFormControl> subFormControls = subFormControlList.getmList();
          for (int i = 0; i < subFormControls.size(); i++) {
            SubFormControl subFormControl = subFormControls.get(i);
            if (subFormControl.isMisVisible()) {
              SetControlWidth(subFormControl.getmFeldMap());
            } else
              break;
            
          }
        } 
      }
    } 
  }
  
  /**
   * Applies a selection to the controls named in ctrl's rf list, so ctrl must have one. The
   * selected item's VF list says which of them to show, and each is updated on the UI thread
   * through applyControlVisibility. A null item or empty VF hides them all. Example: rf="a,b,c"
   * with VF="b" shows b and hides a and c.
   */
  public void SetOnSelectChange(IMobiCtrl ctrl, Lookup lst, HashMap<String, IMobiCtrl> inner_ListHashMap)
  {
    String[] strArr = ctrl.getrelatedFields().split(",");
    final ArrayList<String> relatedFieldList = new ArrayList<String>(Arrays.asList(strArr));
    final LayoutAnimationController anim = GetShowAnimation();
    Collection<IMobiCtrl> fv = inner_ListHashMap.values();
    String strText = (lst != null) ? lst.getVisibleFields() : "";
    final ArrayList<String> visibleFieldList;
    if (strText != null && strText.length() > 0) {
      String[] strLst = strText.split(",");
      visibleFieldList = new ArrayList<String>(Arrays.asList(strLst));
    } else {
      visibleFieldList = null;
    }
    for (final IMobiCtrl lValue : fv) {
      if (relatedFieldList.contains(lValue.getFieldId())) {
        m_screenbase.runOnUiThread(new Runnable() {
          public void run()
          {
            applyControlVisibility(visibleFieldList, lValue, anim, ctrl);
          }
        });
      }
    }
  }
  
  public com.rendatec.imobs.core.data.IMFieldOnChangeHandler getmIMFieldOnChangeHandler() {
    return mIMFieldOnChangeHandler;
  }

	/**
	 * Receives the screen's activity results. DRAWPAD and SCANNER go to their handlers.
	 * CAMERA_REQUEST stamps the photo, shows a 38 dp thumbnail, stores the JPEG and notifies the
	 * change handler. PHOTO_EDITOR_REQUEST reloads the thumbnail from the queue, and VIDEO_REQUEST
	 * records the video file. Any exception is logged and shown as an error alert.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			Log.d("TEST_S","onActivityReSULT : "+requestCode);
			if (requestCode == DRAWPAD) {
				HandleDrawMapRequext(requestCode, resultCode, data);
				return;
			}
			else if (requestCode == SCANNER) {

				HandleScannerResult(requestCode, resultCode, data);
				return;

			}
			else if (requestCode == CAMERA_REQUEST) {
				// camera capture
				if (resultCode == Activity.RESULT_OK) {
					Bitmap temp = null;

					String version = data.getStringExtra("version");
					// File mode or a camera reporting version "x" returns a file path. Otherwise
					// the bitmap was left on the application object, and that reference is cleared
					// here.
					if (utility.ReadPreferences("CAMERA_CAPTURE_MOD", m_screenbase).equals("1") || (version !=null && version.equals("x"))) {
						String imagePath = data.getStringExtra("imagePath");
						if (imagePath !=null && imagePath.length()>0)
							temp = BitmapFactory.decodeFile(imagePath);
					}
					else
					{
						IMobiApp zmobi = IMobiApp.GetInstance();
						temp = zmobi.getmCapturedImage();
						zmobi.setmCapturedImage(null);
					}

					int annoheight = temp.getHeight();
					// Canvas needs a mutable bitmap, so a copy is drawn on and the original is
					// recycled.
					Bitmap bMapScaled = temp.copy(Bitmap.Config.ARGB_8888, true);
					temp.recycle();

					Canvas canvas = new Canvas(bMapScaled);

					// m_cameraDialog is the camera button SetDialog recorded; without it or its
					// tag the photo cannot be matched to a field.
					if (m_cameraDialog == null) {
						m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 502");
						return;
					}
					IMobiCtrl tag = null;
					if (m_cameraDialog.getTag() != null) {
						tag = (IMobiCtrl) m_cameraDialog.getTag();
						tag.setCamVersion(version);
					} else {
						m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 503");
						return;
					}

					String template = "";
					if (tag.getModeMap().getNamedItem("template") != null)
						template = tag.getModeMap().getNamedItem("template").getNodeValue();

					ImageView imageCapture = null;
					String imageData = "";
					View[] controlArray = tag.getCtrl();
					// A "template" attribute on the node selects the template stamp; without it
					// the coordinate block is drawn.
					if (template.length() > 0)
						WriteInfoToImage(canvas, template, annoheight);
					else
						WriteLatLongInfo(canvas, annoheight);

					int thumbnailHeight = utility.dpToPx(38, m_screenbase);
					// extractThumbnail centre-crops to a square; for example 38 dp at density 2
					// gives 76x76 px.
					Bitmap bit = ThumbnailUtils.extractThumbnail(bMapScaled, thumbnailHeight, thumbnailHeight);
					if (bit == null) return;
					try {
						imageCapture = (ImageView) controlArray[3];
						imageCapture.setImageBitmap(bit);
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						bMapScaled.compress(Bitmap.CompressFormat.JPEG, 90, outStream);

						imageData = Base64.encodeBytes(outStream.toByteArray());

						int count = imageData.length();
						if (count > 0) {
							// The Base64 JPEG goes into instance state and the queue. The queue
							// row id becomes the thumbnail's tag, which the preview and photo
							// editor read.
							m_screenbase.SetInstanceState(tag.getFieldId(), imageData);
							DBImageQ imageQ = DBImageQ.GetInstance(m_screenbase);
							long qid = imageQ.InsertImage("", tag.getFieldId(), m_screenbase.getFormId(), imageData, "j", "");
							if (qid > 0) {
								imageCapture.setTag(qid);
								if (mIMFieldOnChangeHandler != null) {
									mIMFieldOnChangeHandler.HandleOnChange(tag.getFormid(), tag.getInstance(), tag.getFieldId(), qid + "");
									if (mIMFieldOnChangeHandler.ismHasAutoSave()) {
										imageQ.SetAutoSave(qid + "");
									}
								}


							} else {
								imageCapture.setImageDrawable(null);
								bit.recycle();
								m_screenbase.ShowAlert("Error", "Unable to process image. Please try again");
								return;
							}
						} else {
							imageCapture.setImageDrawable(null);
							bit.recycle();
							m_screenbase.ShowAlert("Error", "Unable to process image. Please try again");
							return;
						}
						bMapScaled.recycle();


						// The value passed on is the "oncomplete" extra returned by the camera;
						// the node's own script only decides whether anything runs.
						if (tag.getOnCompleteScript().length() > 0) {
							String onCompleteScript = data.getStringExtra("oncomplete");
							ExecuteOnComplete(tag, onCompleteScript);
						}

					} catch (Exception ex) {
						Logger.error(ex);
					} catch (Error err) {
						return;
					}
				}
			} else if (requestCode == PHOTO_EDITOR_REQUEST && resultCode == Activity.RESULT_OK) {
				// photo editor


				try {

					// The editor result carries no image. The image data is read back from the
					// queue by the row id in the thumbnail's tag.
					IMobiCtrl tag =  (IMobiCtrl) m_viewDialog.getTag();
					String imgQid = "";
					DBImageQ imgQAdapter = DBImageQ.GetInstance(m_screenbase);
					int thumbnailHeight = utility.dpToPx(38, m_screenbase);
					if (tag != null)
					{
						Log.d("TEST_S","Photo editor not null");
						View[] controlArray = tag.getCtrl();
						ImageView imageCapture = (ImageView) controlArray[3];
						imgQid = imageCapture.getTag().toString();
						String imgString = imgQAdapter.GetImageData(imgQid);
						byte[] imageByte = Base64.decode(imgString);
						Bitmap myBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
						Bitmap myThumbnail = ThumbnailUtils.extractThumbnail(myBitmap, thumbnailHeight, thumbnailHeight);
						imageCapture.setImageBitmap(myThumbnail);
					}
					else
					{
						Log.d("TEST_S","Photo editor null");
					}

					Log.d("TEST_S","OnActivity Result ImageQid :"+imgQid);

				}
				catch (Exception ex)

				{
					Log.d("TEST_S","OnActivity Result Ex : "+ex.getMessage());
				}


			}
			else if (requestCode == VIDEO_REQUEST && resultCode == Activity.RESULT_OK) {
				// video capture

				String filePaths = data.getStringExtra("url");
				if (m_videoDialog == null) {
					m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 502");
					return;
				}
				IMobiCtrl tagv = null;
				if (m_videoDialog.getTag() != null) {
					tagv = (IMobiCtrl) m_videoDialog.getTag();
				} else {
					m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 503");
					return;
				}
				View[] controlArray = tagv.getCtrl();
				TextView fileNameText = (TextView) controlArray[1];
				ImageView img = (ImageView) controlArray[3];
				if (filePaths.length() > 1) {
					// The file name after the last "/" is queued with type "mp4", and the full
					// path goes into the preview's tag.
					int index = filePaths.lastIndexOf("/");
					String fileName = filePaths.substring(index + 1);
					tagv.setFileName(fileName);
					DBImageQ dbimageQ = DBImageQ.GetInstance(m_screenbase);
					long videoQid = dbimageQ.InsertImage("", tagv.getFieldId(), m_screenbase.getFormId(), fileName, "mp4", "");

					if (videoQid > 0) {
						Log.d("TEST_S","videoQId : "+videoQid);
						tagv.setSelectedValue(String.valueOf(videoQid));
						if (filePaths != null) {
							img.setTag(filePaths);
							img.setVisibility(View.VISIBLE);
						} else {
							img.setVisibility(View.GONE);
						}
					} else {
						return;
					}

				} else {
					return;
				}
			}
		} catch (Exception e) {
			Logger.error(e);
			try {
				if (e.getStackTrace() != null) {
					String error = "";
					error += " [Trace]    : ";
					for (StackTraceElement stelem : e.getStackTrace()) {
						String mProcName = stelem.getClassName();
						String mProcFile = stelem.getFileName();
						String mProcMethod = stelem.getMethodName();
						String mProcLine = stelem.getLineNumber() + "";
						error += mProcName + " " + mProcFile + " " + mProcMethod + " : " + mProcLine
								+ "\n";
					}
				}
			} catch (Exception ex1) {
			}
			Logger.Log(e);
			m_screenbase.ShowAlert("Error", "iManager encountered a problem : Error code : 501");
			return;
		}
	}

	/**
	 * Checks the result of the video permission request: below Android Q three grants are
	 * expected, from Q on two. It only logs a denial or a count mismatch and starts nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode != REQUEST_VIDEO_PERMISSIONS) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (grantResults.length == VIDEO_PERMISSIONS_LEGACY.length) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						Logger.Log("TEST_S", "onRequestPermission Microphone, Camera and storage: permissionDenied");
						return;
					}
				}
			} else {
				Logger.Log("TEST_S", "onRequestPermission Microphone, Camera: permissionDenied");
			}
		} else {
			if (grantResults.length == VIDEO_PERMISSIONS.length) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						Logger.Log("TEST_S", "onRequestPermission Microphone, Camera: permissionDenied");
						return;
					}
				}
			} else {
				Logger.Log("TEST_S", "onRequestPermission Microphone: permissionDenied");
			}
		}
	}

	/**
	 * Holder that pairs a bitmap with a canvas.
	 */
	public class ReturnImageRotate {
		public Bitmap bitmap;
		public Canvas canvas;
	}

	/**
	 * Set this before controls are built. Validators are attached at build time only when a
	 * handler or script exists, and the IMobi_* controls receive the handler's value when
	 * constructed.
	 */
	public void setmIMFieldOnChangeHandler(IMFieldOnChangeHandler mIMFieldOnChangeHandler) {
		this.mIMFieldOnChangeHandler = mIMFieldOnChangeHandler;
	}
}
