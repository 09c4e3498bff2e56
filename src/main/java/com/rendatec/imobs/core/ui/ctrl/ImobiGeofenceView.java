/*
 * A tappable icon-and-label view that configures itself from XML attributes, sizes and places
 * itself for its parent's layout kind, and runs an action when clicked. The constructor takes the
 * layout kind from the parent and calls Init. Init inflates geo_layout before InitializeItems
 * looks up the child views. SetAttributes then fills fields and child views, applyAttributes turns
 * those fields into layout params, padding and visibility, and SetClickListener wires the action
 * named by nScreen. The view also acts as an IMobi_CtrlBase container that accepts children and
 * stores an onload script.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ImobiGeofenceView extends IMobi_RelativeLayout implements IMobi_CtrlBase {
    private Context mContext;
    ImageView icon;
    TextView label;
    RelativeLayout iconContainer;
    /**
     * The click action keys off this value: "home", "refresh", "openOptionsMenu", or any other
     * non-empty screen name.
     */
    private String nScreen = "";
    private int mWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int mHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int innerPaddingTop;
    private int innerPaddingBottom;
    private int innerPaddingLeft;
    private int innerPaddingRight;
    private int weight;
    /**
     * Holds resolved gravity values, one per token, and stays as two zero entries until a gravity
     * attribute is read.
     */
    private int[] gravity = new int[2];
    int visibility = View.VISIBLE;
    private AttributeBuilder.ImLayout imLayout;
    private String mOnLoadScript;
    private Menuitem item;
    IMobi_CtrlBase parent;

    public ImobiGeofenceView(Context context, NamedNodeMap attributes, IMobi_CtrlBase parent, UIBuilder builder) {
        super(context);
        this.mContext = context;
        this.parent = parent;
        // imLayout must be set before Init, because GetGravity switches on it while attributes are
        // parsed.
        this.imLayout = parent.getIMLayout();
        Init(context, attributes, parent.getIMLayout());
    }

    /**
     * Splits on ";" so "top;left" fills two slots and a single word fills one. Each token becomes
     * a Gravity constant for LinearLayout or a RelativeLayout rule otherwise. Three or more tokens
     * overrun the two-slot array and throw, which stops SetAttributes.
     */
    private void GetGravity(String value) {

        String[] gravitiesList;
        if (value.contains(";")) {
            gravity = new int[2];
            gravitiesList = value.split(";");
        } else {
            gravitiesList = new String[1];
            gravitiesList[0] = value;
            gravity = new int[1];
        }
        for (int i = 0; i < gravitiesList.length; i++) {
            if (gravitiesList[i] != null) {
                switch (gravitiesList[i]) {
                    case "top":
                        // "top" and "bottom" fall to the RelativeLayout rule for every non-linear
                        // kind, including frame and constraint layouts.
                        switch (imLayout) {
                            case LinearLayout:
                                gravity[i] = Gravity.TOP;
                                break;
                            default:
                                gravity[i] = RelativeLayout.ALIGN_PARENT_TOP;
                                break;
                        }
                        break;
                    case "bottom":
                        switch (imLayout) {
                            case LinearLayout:
                                gravity[i] = Gravity.BOTTOM;
                                break;
                            default:
                                gravity[i] = RelativeLayout.ALIGN_PARENT_BOTTOM;
                                break;
                        }
                        break;
                    // "left" and "center" map only for linear and relative layouts, and "right"
                    // only for relative. A token that maps to nothing leaves its slot at 0.
                    case "left":
                        switch (imLayout) {
                            case LinearLayout:
                                gravity[i] = Gravity.LEFT;
                                break;
                            case RelativeLayout:
                                gravity[i] = RelativeLayout.ALIGN_PARENT_LEFT;
                                break;
                        }
                        break;
                    case "right":
                        switch (imLayout) {
                            case RelativeLayout:
                                gravity[i] = RelativeLayout.ALIGN_PARENT_RIGHT;
                                break;
                        }
                        break;
                    case "center":
                        switch (imLayout) {
                            case LinearLayout:
                                gravity[i] = Gravity.CENTER_VERTICAL;
                                break;
                            case RelativeLayout:
                                gravity[i] = RelativeLayout.CENTER_IN_PARENT;
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns the text after ":" in the entry that names the side, or "0px". For example,
     * "top:4dp;left:2dp" gives "4dp" for top and "0px" for right. A value without ";" returns its
     * own text after ":" whenever it contains the side name.
     */
    private String GetPadding(String value, String padding) {
        String ret = "0px";
        if (value.contains(padding.toLowerCase())) {
            if (value.contains(";")) {
                String[] vals = value.split(";");
                for (String item : vals) {
                    if (item.contains(padding.toLowerCase()) && item.contains(":")) {
                        ret = item.split(":")[1];
                    }
                }
            } else {
                ret = value.split(":")[1];
            }
        }
        return ret;
    }

    /**
     * Case-insensitive, and any value other than "visible" or "invisible" hides the view with
     * GONE.
     */
    private int GetVisibility(String visible) {
        if (visible.toLowerCase().equals("visible")) {
            return View.VISIBLE;
        } else if (visible.toLowerCase().equals("invisible")) {
            return View.INVISIBLE;
        }
        return View.GONE;
    }

    private void Init(Context context, NamedNodeMap attributes, AttributeBuilder.ImLayout layout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view puts the layout's children inside it, which lets InitializeItems
        // find them with findViewById.
        inflater.inflate(R.layout.geo_layout, this, true);
        this.item = new Menuitem();
        InitializeItems(layout);
        // Attributes must be read before applyAttributes, because applyAttributes uses the sizes,
        // padding, gravity and visibility they set.
        SetAttributes(attributes, layout);
        applyAttributes(layout);
        SetClickListener();
    }

    private void InitializeItems(AttributeBuilder.ImLayout layout) {
        icon = (ImageView) findViewById(R.id.geo_image);
        label = (TextView) findViewById(R.id.geo_label);
        iconContainer = (RelativeLayout) findViewById(R.id.icon_container);
        // The icon container always wraps its content, whatever size the attributes give.
        RelativeLayout.LayoutParams rlParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconContainer.setLayoutParams(rlParams);
        iconContainer.setAlpha(1.0f);
    }

    /**
     * Attributes are handled in document order. The first exception, such as a bad colour or
     * number, skips all remaining attributes, but values already set stay.
     */
    private void SetAttributes(NamedNodeMap attributes, AttributeBuilder.ImLayout layout) {
        try {
            this.bringToFront();
            for (int x = 0; x < attributes.getLength(); x++) {
                Node itemChild = attributes.item(x);
                if (itemChild.getNodeName().equals("label")) {
                    String lbl = itemChild.getNodeValue();
                    setIconLabel(lbl);
                }
                if (itemChild.getNodeName().equals("label_color")) {
                    String col = itemChild.getNodeValue();
                    setIconLabelColour(col);
                }
                // setElevation needs API 21, so on older devices the elevation attribute is
                // ignored.
                if (itemChild.getNodeName().equals("elevation") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String elev = itemChild.getNodeValue();
                    setElevation(Float.parseFloat(elev));
                }
                if (itemChild.getNodeName().equals("img")) {
                    String imgName = itemChild.getNodeValue();
                    Bitmap img = ImageManager.GetImage(mContext, imgName);
                    setImgSrc(img);
                }
                if (itemChild.getNodeName().equals("bgColor")) {
                    String bgColor = itemChild.getNodeValue();
                    SetBackgroundColor(bgColor);
                }
                if (itemChild.getNodeName().equals("padding")) {
                    String pad = itemChild.getNodeValue();
                    // Each side is looked up separately, so a padding value that names only some
                    // sides leaves the others at "0px" before parsing.
                    paddingTop = parseDimension(GetPadding(pad, "top"));
                    paddingBottom = parseDimension(GetPadding(pad, "bottom"));
                    paddingLeft = parseDimension(GetPadding(pad, "left"));
                    paddingRight = parseDimension(GetPadding(pad, "right"));
                }
                // innerPadding becomes this view's own padding in applyAttributes, while padding
                // becomes the margins of its layout params.
                if (itemChild.getNodeName().equals("innerPadding")) {
                    String pad = itemChild.getNodeValue();
                    innerPaddingTop = parseDimension(GetPadding(pad, "top"));
                    innerPaddingBottom = parseDimension(GetPadding(pad, "bottom"));
                    innerPaddingLeft = parseDimension(GetPadding(pad, "left"));
                    innerPaddingRight = parseDimension(GetPadding(pad, "right"));
                }
                if (itemChild.getNodeName().equals("alt")) {
                    String imgAlt = itemChild.getNodeValue();
                    icon.setContentDescription(imgAlt);
                }
                if (itemChild.getNodeName().equals("nscreen")) {
                    String scrId = itemChild.getNodeValue();
                    setnScreen(scrId);
                }
                if (itemChild.getNodeName().equals("gravity")) {
                    // This local only shadows the gravity field, and GetGravity writes the field.
                    String gravity = itemChild.getNodeValue();
                    GetGravity(gravity);

                }
                if (itemChild.getNodeName().equals("width")) {
                    String value = itemChild.getNodeValue();
                    this.mWidth = parseDimension(value);
                    if (icon != null) {
                        // Width and height size the icon here and are also used for this view's
                        // own params in applyAttributes.
                        icon.getLayoutParams().width = mWidth;
                    }

                }
                if (itemChild.getNodeName().equals("height")) {
                    String value = itemChild.getNodeValue();
                    this.mHeight = parseDimension(value);
                    if (icon != null) {
                        icon.getLayoutParams().height = mHeight;
                    }
                }
                if (itemChild.getNodeName().equals("weight")) {
                    String value = itemChild.getNodeValue();
                    weight = parseDimension(value);
                }
                if (itemChild.getNodeName().equals("textsize")) {
                    // The "sp" suffix is stripped and the number is applied in sp units, so "14sp"
                    // and "14" give the same size.
                    String value = itemChild.getNodeValue().replace("sp", "");
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(value));
                }
                if (itemChild.getNodeName().equals("visible")) {
                    String value = itemChild.getNodeValue();
                    visibility = GetVisibility(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetBackgroundColor(String bgColor) {
        setBackgroundColor(Color.parseColor(bgColor));
    }

    private void SetClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty nScreen makes the tap do nothing.
                if (nScreen != null && nScreen.length() > 0) {
                    if (nScreen.equals("home")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                        builder1.setMessage("Are you sure you want to go to home page?");
                        builder1.setCancelable(false);
                        builder1.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Confirming returns to the home screen of the activity
                                        // that hosts this view.
                                        imobiClient.GetInstance(null, null).NavigateHome((Activity) mContext);
                                    }
                                });
                        builder1.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    } else {
                        if (nScreen.equals("openOptionsMenu")) {
                            Activity currentActivity = (Activity) mContext;
                            currentActivity.openOptionsMenu();
                        } else if (nScreen.equals("refresh")) {
                            // Refresh runs only when the context is an AppBase, and the tap is
                            // otherwise ignored.
                            if (!(mContext instanceof AppBase))
                                return;
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                            builder1.setMessage("Are you sure you want to refresh?");
                            builder1.setCancelable(false);
                            builder1.setPositiveButton(
                                    "Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((AppBase) mContext).Refresh();
                                        }
                                    });
                            builder1.setNegativeButton(
                                    "No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } else {
                            // Any other screen name hides this view and then navigates. This path
                            // casts the context to AppBase without a check.
                            ImobiGeofenceView.this.setVisibility(GONE);
                            ((AppBase) mContext).Navigate(nScreen);
                        }
                    }
                }

            }

        });
    }

    /**
     * Builds params for the parent's layout kind using the fields filled by SetAttributes. The
     * relative branch always wraps content and ignores width and height. Frame and constraint
     * layouts get no gravity, and constraint layouts also get no margins.
     */
    private void applyAttributes(AttributeBuilder.ImLayout layout) {

        switch (layout) {
            case LinearLayout: {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
                if (weight > 0) {
                    params.weight = weight;
                }
                if (gravity.length > 0) {
                    for (int grav : gravity) {
                        // Each pass overwrites the previous one, so only the last entry applies.
                        // For example, "top;left" ends as Gravity.LEFT.
                        params.gravity = grav;
                    }
                }
                setLayoutParams(params);
                // The params object is already attached, so margins set after setLayoutParams
                // still take effect at the next layout pass.
                params.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
                setVisibility(visibility);
            }
            break;
            case RelativeLayout: {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (gravity.length > 0) {
                    for (int grav : gravity) {
                        // Every entry becomes its own rule, so "top;left" aligns to both the top
                        // and the left of the parent.
                        params.addRule(grav, RelativeLayout.TRUE);
                    }
                }
                setLayoutParams(params);
                params.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
                setVisibility(visibility);
            }
            break;
            case FrameLayout: {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
                setLayoutParams(params);
                params.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
                setVisibility(visibility);
            }
            break;
            case constraintLayout: {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(mWidth, mHeight);
                setLayoutParams(params);
                setVisibility(visibility);
            }
            break;
        }
        // Inner padding is applied for every layout kind, after the params are set.
        this.setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight, innerPaddingBottom);
    }

    @Override
    public void AddChild(View block) {
        // Children are added next to the inflated icon container and label, not inside them.
        addView(block);

    }

    @Override
    public void SetOnLoad(String script) {
        // The script is only stored here, and getOnLoad hands it back.
        this.mOnLoadScript = script;
    }

    @Override
    public void SetText(String txt) {
        // SetText and setIconLabel both write the same label.
        label.setText(txt);
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return this.imLayout;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    public void setIconLabel(String iconLabelText) {
        label.setText(iconLabelText);
    }

    public void setIconLabelColour(String colour) {
        label.setTextColor(Color.parseColor(colour));
    }

    public void setImgSrc(Bitmap img) {
        icon.setImageBitmap(img);
    }

    public void setnScreen(String nScreen) {
        this.nScreen = nScreen;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {
        // Changing the layout kind after construction does not rebuild the params already applied
        // in Init.
        this.imLayout = layout;
    }


}
