/*
 * Builds a header control from XML attributes: it inflates header_layout into itself, finds the
 * image, label and icon container, reads each attribute into label text, colour and size, image,
 * background, elevation, target screen, gravity and visibility, then sets layout params suited to
 * the parent's layout kind. The constructor copies the parent's layout kind before Init, because
 * gravity parsing depends on it. A click listener acts on the stored target screen. "home" and
 * "refresh" ask for confirmation first, "openOptionsMenu" opens the activity's menu, and any other
 * name hides the header and navigates to that screen. The IMobi_CtrlBase overrides store an
 * on-load script and layout kind, and add child views.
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
import android.view.ViewGroup;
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

public class ImobiHeaderView extends IMobi_LinearLayout implements IMobi_CtrlBase {

    /**
     * Parent control; its layout kind is copied into imLayout when this header is built.
     */
    IMobi_CtrlBase parent;
    ImageView iconImage;
    TextView iconLabel;
    /**
     * Target screen from the "nscreen" attribute; while it stays empty, clicks do nothing.
     */
    private String nScreen = "";
    private Context mContext;
    /**
     * Layout kind of the container; it decides whether gravity words map to Gravity flags or
     * RelativeLayout rules, and which LayoutParams class applyAttributes builds.
     */
    private AttributeBuilder.ImLayout imLayout;
    private Menuitem item;
    private String mOnLoadScript;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int innerPaddingLeft;
    private int innerPaddingTop;
    private int innerPaddingRight;
    private int innerPaddingBottom;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int weight;
    /**
     * Gravity values parsed from the "gravity" attribute, holding one entry per ";"-separated
     * part.
     */
    private int[] gravity = new int[2];
    /**
     * Visibility applied in applyAttributes; it stays VISIBLE unless a "visible" attribute is
     * read.
     */
    int visibility = View.VISIBLE;
    RelativeLayout iconContainer;

    /**
     * imLayout must be set before Init, since GetGravity reads it while attributes are parsed.
     */
    public ImobiHeaderView(Context context, NamedNodeMap attributes, IMobi_CtrlBase parent, UIBuilder builder)
    {
        super(context);
        mContext = context;
        this.parent = parent;
        imLayout = parent.getIMLayout();
        Init(context, attributes,parent.getIMLayout());
    }

    /**
     * Maps gravity words to flags for the current layout kind, e.g. "top;left" gives {Gravity.TOP,
     * Gravity.LEFT} for LinearLayout or {ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT} for RelativeLayout.
     * An unknown word leaves its entry at 0.
     */
    private void GetGravity(String nodeValue) {
        String[] grav;
        // The array is resized to the number of parts, so applyAttributes only loops over parsed
        // values.
        if (nodeValue.contains(";")) {
            gravity = new int[2];
            grav = nodeValue.split(";");
        } else {
            gravity = new int[1];
            grav = new String[]{nodeValue};
        }

        for (int i = 0; i < grav.length; i++) {
            if (grav[i] != null) {
                switch (grav[i]) {
                    case "top":
                        gravity[i] = imLayout == AttributeBuilder.ImLayout.LinearLayout ? Gravity.TOP : RelativeLayout.ALIGN_PARENT_TOP;
                        break;
                    case "bottom":
                        gravity[i] = imLayout == AttributeBuilder.ImLayout.LinearLayout ? Gravity.BOTTOM : RelativeLayout.ALIGN_PARENT_BOTTOM;
                        break;
                    case "center":
                        // Other layout kinds, such as constraint or frame, match no case and leave
                        // the entry at 0.
                        switch (imLayout) {
                            case RelativeLayout:
                                gravity[i] = RelativeLayout.CENTER_IN_PARENT;
                                break;
                            case LinearLayout:
                                gravity[i] = Gravity.CENTER_VERTICAL;
                                break;
                        }
                        break;
                    case "left":
                        switch (imLayout) {
                            case RelativeLayout:
                                gravity[i] = RelativeLayout.ALIGN_PARENT_LEFT;
                                break;
                            case LinearLayout:
                                gravity[i] = Gravity.LEFT;
                                break;
                        }
                        break;
                    case "right":
                        switch (imLayout) {
                            case RelativeLayout:
                                gravity[i] = RelativeLayout.ALIGN_PARENT_RIGHT;
                                break;
                            case LinearLayout:
                                break;
                        }
                        break;
                }
            }
        }

    }

    /**
     * Returns the text after ":" in the entry that contains the lowercased padding name, else
     * "0px". For str "left:4px;top:2px" and padding "Top", it matches the second entry and returns
     * "2px". Only the padding name is lowercased, so str must already be lowercase to match.
     */
    private String GetPadding(String str, String padding) {
        String padInner = padding.toLowerCase();
        String returnString = "0px";

        if (str.contains(padInner)) {
            if (str.contains(";")) {
                String[] items = str.split(";");

                for (String item : items) {

                    // A later matching entry overwrites an earlier one, so the last match wins.
                    if (item.contains(padInner) && item.contains(":")) {
                        returnString = item.split(":")[1];
                    }
                }
            } else {
                returnString = str.split(":")[1];
            }
        }
        return returnString;

    }

    /**
     * Case-insensitive: "Visible" gives VISIBLE, "INVISIBLE" gives INVISIBLE, and any other value
     * such as "hidden" gives GONE.
     */
    private int GetVisibility(String nodeValue) {
        int visibility = View.GONE;
        if (nodeValue.toLowerCase().equals("visible")) {
            visibility = View.VISIBLE;
        } else if (nodeValue.toLowerCase().equals("invisible")) {
            visibility = View.INVISIBLE;
        }
        return visibility;
    }

    /**
     * Order matters: inflation must come before findViewById in InitializeItems, the views must
     * exist before SetAttributes calls their setters, and applyAttributes reads the gravity and
     * visibility that SetAttributes stores.
     */
    private void Init(Context context, NamedNodeMap attributes, AttributeBuilder.ImLayout layout) {
        LayoutInflater.from(context)
                .inflate(R.layout.header_layout, this, true);
        item =new Menuitem();
        InitializeItems(layout);
        SetAttributes(attributes, layout);
        applyAttributes(layout);
        SetClickListener();
    }

    private void InitializeItems(AttributeBuilder.ImLayout layout) {
        iconImage = (ImageView) findViewById(R.id.header_image);
        iconLabel = (TextView) findViewById(R.id.header_label);
        iconContainer = (RelativeLayout)findViewById(R.id.icon_container);
        // Gives the icon container WRAP_CONTENT LinearLayout params, replacing those from the
        // inflated layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconContainer.setLayoutParams(params);
        iconContainer.setAlpha(1);

    }

    /**
     * Attribute names match exactly and by case (e.g. "bgColor"). One try wraps the whole loop, so
     * a parse failure such as a bad colour or non-numeric size stops the remaining attributes
     * while earlier ones stay applied.
     */
    private void SetAttributes(NamedNodeMap attributes, AttributeBuilder.ImLayout layout) {
        int i = 0;

        try {
            bringToFront();

            for (i = 0; i < attributes.getLength(); i++) {
                Node attr = attributes.item(i);
                if (attr.getNodeName().equals("label")) {
                    setIconLabel(attr.getNodeValue());
                }

                if(attr.getNodeName().equals("textenabled")){
                    boolean enabled = Boolean.parseBoolean(attr.getNodeValue());
                    setTextEnabled(enabled);
                }

                if (attr.getNodeName().equals("label_color")) {
                    setIconLabelColour((attr.getNodeValue()));
                }

                if (attr.getNodeName().equals("elevation")) {
                    // View.setElevation exists only from API 21, so older devices skip the
                    // attribute; the value is taken in pixels.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    } else {
                        float val = Float.parseFloat(attr.getNodeValue());
                        setElevation(val);
                    }
                }
                if (attr.getNodeName().equals("img")) {
                    String uriPath = attr.getNodeValue();
                    setImgSrc(ImageManager.GetImage(mContext, uriPath));
                }
                if (attr.getNodeName().equals("bgColor")) {
                    SetBackgroundColor(attr.getNodeValue());
                }

                if (attr.getNodeName().equals("alt")) {
                    String finalText = attr.getNodeValue();
                    iconImage.setContentDescription(finalText);
                }
                if(attr.getNodeName().equals("nscreen")){
                    // This local shadows the field; setnScreen stores it, and the click listener
                    // reads it.
                    String nScreen = attr.getNodeValue();
                    setnScreen(nScreen);
                }

                if (attr.getNodeName().equals("gravity")) {
                    GetGravity(attr.getNodeValue());
                }
                if (attr.getNodeName().equals("textsize")) {
                    String textSizeStr = attr.getNodeValue();
                    // The "sp" suffix is stripped, so "14sp" becomes 14f and is applied in SP
                    // units; a plain "14" works too.
                    textSizeStr = textSizeStr.replace("sp", "");
                    float textSize = Float.parseFloat(textSizeStr);
                    iconLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }

                if (attr.getNodeName().equals("visible")) {
                    visibility = GetVisibility(attr.getNodeValue());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a named colour and throws
     * IllegalArgumentException otherwise, which SetAttributes catches.
     */
    private void SetBackgroundColor(String colour) {
        this.setBackgroundColor(Color.parseColor(colour));
    }

    /**
     * The listener reads nScreen when clicked, not when installed, so a later setnScreen call
     * changes what a click does.
     */
    private void SetClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nScreen == null || nScreen.length() <= 0) {
                    return;
                }
                if (nScreen.equals("home")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Are you sure you want to go to home page?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // NavigateHome takes an Activity, so the context this view was
                                    // built with must be one.
                                    imobiClient ws = imobiClient.GetInstance(null, null);
                                    ws.NavigateHome((Activity) mContext);
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();

                } else if (nScreen.equals("openOptionsMenu")) {
                    ((Activity) mContext).openOptionsMenu();

                } else if (nScreen.equals("refresh")) {
                    // Refresh is called on the context, so the dialog is offered only when the
                    // context is an AppBase.
                    if (!(mContext instanceof AppBase)) {
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Are you sure you want to refresh?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ((AppBase) mContext).Refresh();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();

                } else {
                    // Hides this header, then asks the context, cast to AppBase, to navigate to
                    // the named screen.
                    setVisibility(View.GONE);
                    ((AppBase) mContext).Navigate(nScreen);
                }
            }
        });
    }

    /**
     * Builds LayoutParams of the container's kind from mWidth and mHeight, then applies the stored
     * visibility.
     */
    private void applyAttributes(AttributeBuilder.ImLayout layout) {
        switch (layout) {
            case LinearLayout:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
                // Weight is set only when positive, so the LinearLayout default of 0 stays
                // otherwise.
                if (weight > 0)
                    params.weight = weight;
                if (gravity.length > 0) {
                    for (int p : gravity) {
                        params.gravity = p;
                    }
                }
                setLayoutParams(params);
                params.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

                setVisibility(visibility);
                break;

            case RelativeLayout:
                break;

            case constraintLayout:
                ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(mWidth, mHeight);
                setLayoutParams(constraintParams);
                setVisibility(visibility);
                break;

            case FrameLayout:
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(mWidth, mHeight);
                setLayoutParams(frameParams);
                frameParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);

                setVisibility(visibility);
                break;
        }
        // Inner padding is applied to this view itself for every layout kind, after the switch.
        this.setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight, innerPaddingBottom);
    }

    @Override
    public void AddChild(View child) {
        // Children are added to this LinearLayout after the inflated header content.
        addView(child);
    }

    @Override
    public void SetOnLoad(String script) {
        // The script is only stored here; getOnLoad hands it back to whoever runs it.
        mOnLoadScript = script;
    }

    @Override
    public void SetText(String text) {
        iconLabel.setText(text);
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return imLayout;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout imLayout) {
        // Changes the kind reported by getIMLayout; gravity already parsed under the old kind
        // stays as it is.
        this.imLayout = imLayout;
    }
    public void setIconLabel(String iconLabel) {
        this.iconLabel.setText(iconLabel);
    }

    public void setIconLabelColour(String colour) {
        // Uses the same Color.parseColor rules as the background colour.
        this.iconLabel.setTextColor(Color.parseColor(colour));
    }

    public void setImgSrc(Bitmap b) {
        this.iconImage.setImageBitmap(b);
    }

    public void setnScreen(String nScreen) {
        this.nScreen = nScreen;
    }

    public void setTextEnabled(boolean enable){
        // Enables or disables only the label, not the header's click handling.
        iconLabel.setEnabled(enable);
    }

}
