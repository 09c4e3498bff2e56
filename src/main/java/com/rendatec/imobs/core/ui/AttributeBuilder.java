/*
 * Applies layout and appearance settings to a single Android View from one of two inputs.
 * CreateAttributes reads the attributes of an XML DOM element, and CreateAttributesV2 reads a JSON
 * object with an optional "style" map. Both passes set some view properties at once and store the
 * rest in fields: sizes, margins, padding, relative-position rules, layout gravity, text shadow
 * and scale type. Each pass then ends by calling SetlayoutParameters, which builds the
 * LayoutParams class that ImLayout selects and applies the stored values. Size strings go through
 * GetPixels, whose dp and sp conversions use static density caches shared by every instance. An
 * optional fade animation loops because each animation's end listener posts the runnable that
 * starts the other.
 */
package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.ui.ctrl.IMobi_Webview;
import com.rendatec.imobs.core.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the pending state for one view. The fields filled during an attribute pass only reach the
 * view when SetlayoutParameters runs at the end of that pass, so they must be set through one of
 * the two Create methods.
 */
public class AttributeBuilder {
    /**
     * Screen density, cached on the first dpToPx call and kept for the life of the process. The
     * "sp" branch of GetPixels multiplies by this field directly rather than going through dpToPx.
     */
    private static float density;
    /**
     * Display metrics cached on the first dipToPx call; the field is static, so all instances
     * share it.
     */
    private static DisplayMetrics mDisplayMetrics;
    /**
     * Assigned only in SetFadeInOutAnimation, and launchInAnimation and launchOutAnimation depend
     * on that.
     */
    private AnimationSet fadein;
    private AnimationSet fadeout;
    /**
     * Set only by the JSON constructor and read only by CreateAttributesV2.
     */
    JSONObject jsonAttributes;
    private Activity mactivity;
    private ControlProperties mControlProperties;
    /**
     * 0 means unset. SetlayoutParameters applies the value only when it is positive, which holds
     * for every Gravity constant this class assigns.
     */
    private int mLayoutGravity;
    private ImLayout mlayout;
    /**
     * Both stay 0 until Setwidth or SetHeight assigns them, so a CreateAttributes pass on a node
     * without android:layout_width builds LayoutParams with a width of 0 px.
     */
    private int mlayoutheight;
    private int mlayoutwidth;
    /**
     * mnode and mdoc come only from the Node constructor; mdoc is the document searched for
     * "shape:" backgrounds.
     */
    private Node mnode;
    private Document mdoc;
    private View mView;
    private boolean m_alignParentTop;
    private boolean m_alignParentbottom;
    private boolean m_alignParentleft;
    private boolean m_alignParentright;
    private boolean m_layoutcenterHorizontal;
    private boolean m_layoutcenterVertical;
    private int m_orientation;
    /**
     * Null until SetScaleType runs, and applied in SetlayoutParameters only when the view is an
     * ImageView.
     */
    private ImageView.ScaleType m_scaletype;
    /**
     * Keeps the raw id text even when it is not numeric; the view's own id is set only for numeric
     * text.
     */
    private String mId = "";
    /**
     * Used only by CreateAttributesV2, which records the style width and height here and applies
     * them after the style loop. A style without them therefore gives WRAP_CONTENT.
     */
    private String widthValue = "wrap_content";
    private String heightValue = "wrap_content";
    private int mlayoutmarginbottom = 0;
    private int mlayoutmargintop = 0;
    private int mlayoutmarginleft = 0;
    private int mlayoutmarginright = 0;
    /**
     * Sibling view ids for the RelativeLayout position rules, where 0 means no rule.
     */
    private int m_layoutbelow = 0;
    private int m_layoutleftof = 0;
    private int m_layoutrightof = 0;
    private int m_layoutabove = 0;
    /**
     * Applied only when greater than 0, and then by casting the view to LinearLayout.
     */
    private float m_weightSum = 0;
    private boolean m_viewenabled = false;
    private boolean m_center_in_parent = false;
    private int mpaddingleft = 0;
    private int mpaddingright = 0;
    private int mpaddingtop = 0;
    private int mpaddingbottom = 0;
    /**
     * Any one of the four shadow attributes sets this flag, and the other shadow values keep their
     * 0 defaults. For example, shadowColor alone gives a shadow of radius 0 at offset 0,0.
     */
    private boolean mhastextShadow = false;
    private float mshadowDx = 0;
    private float mshadowDy = 0;
    private int mshadowcolor = 0;
    private float mshadowradius = 0;
    /**
     * The fade listeners post this runnable to the view, so the next animation starts from the
     * view's message queue after the current one has finished rather than from inside the end
     * callback.
     */
    private Runnable mLaunchFadeOutAnimation = new Runnable() {
        public void run() {
            launchOutAnimation();
        }
    };
    private Runnable mLaunchFadeInAnimation = new Runnable() {
        public void run() {
            launchInAnimation();
        }
    };
    /**
     * One listener per direction. Each one's onAnimationEnd posts the opposite runnable, which
     * keeps the fade loop going.
     */
    private LocalFadeInAnimationListener myFadeInAnimationListener = new LocalFadeInAnimationListener();
    private LocalFadeOutAnimationListener myFadeOutAnimationListener = new LocalFadeOutAnimationListener();

    /**
     * Used with CreateAttributesV2. mnode and mdoc stay null here, so only CreateAttributesV2
     * applies to an instance built this way.
     */
    public AttributeBuilder(Activity activity, View view, JSONObject jsonAttributes, ImLayout tmlayout) {
        this.mactivity = activity;
        this.mView = view;
        this.jsonAttributes = jsonAttributes;
        this.mlayout = tmlayout;
        this.mControlProperties = new ControlProperties();
    }

    /**
     * Used with CreateAttributes, where the document resolves "shape:" backgrounds. jsonAttributes
     * stays null, so only CreateAttributes applies to an instance built this way.
     */
    public AttributeBuilder(Activity activity, View view, Node node, ImLayout tmlayout, Document doc) {
        this.mactivity = activity;
        this.mView = view;
        this.mnode = node;
        this.mlayout = tmlayout;
        this.mdoc = doc;
        this.mControlProperties = new ControlProperties();
    }

    /**
     * Resolves "shape:name" by finding the first element tagged name in mdoc and building a
     * GradientDrawable from that element's direct "gradient" child. For example, "shape:btn_bg"
     * reads the gradient under the first btn_bg element. If that element or child is missing, the
     * null node makes a later call throw; Setbackground's catch logs it and the background stays
     * unchanged.
     */
    private Drawable GetDrawable(String attribute) {
        GradientDrawable gd = null;
        // Removes the "shape:" prefix wherever it occurs, which leaves the tag name to search for.
        String Drawableid = attribute.replace("shape:", "");
        NodeList mNodeList = this.mdoc.getElementsByTagName(Drawableid);
        if (mNodeList != null) {
            Node gradientNode = GetNode(mNodeList.item(0), "gradient");
            // The orientation and the colours are both read from the same gradient node's
            // attributes.
            gd = new GradientDrawable(GetOrientation(gradientNode), GetGradentColors(gradientNode));
        }
        return gd;
    }

    /**
     * Collects startColor, centerColor and endColor in that order and skips any that are absent,
     * so a gradient with only start and end gives a two-element array. A colour that
     * Color.parseColor rejects throws, which aborts building the whole drawable.
     */
    private int[] GetGradentColors(Node gradientNode) {
        ArrayList<Integer> colorlist = new ArrayList<>();
        NamedNodeMap mNodeMap = gradientNode.getAttributes();
        if (mNodeMap.getNamedItem("android:startColor") != null) {
            colorlist.add(Integer.valueOf(Color.parseColor(mNodeMap.getNamedItem("android:startColor").getNodeValue())));
        }
        if (mNodeMap.getNamedItem("android:centerColor") != null) {
            colorlist.add(Integer.valueOf(Color.parseColor(mNodeMap.getNamedItem("android:centerColor").getNodeValue())));
        }
        if (mNodeMap.getNamedItem("android:endColor") != null) {
            colorlist.add(Integer.valueOf(Color.parseColor(mNodeMap.getNamedItem("android:endColor").getNodeValue())));
        }
        // Unboxes the list into the int[] that the GradientDrawable constructor takes.
        int[] colors = new int[colorlist.size()];
        for (int i = 0; i < colorlist.size(); i++) {
            colors[i] = colorlist.get(i).intValue();
        }
        return colors;
    }

    /**
     * Maps input type names to android.text.InputType bits. Unlisted names fall back to plain text.
     */
    private int GetInputType(String value) {
        switch (value) {
            case "date":
                return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
            case "time":
                return InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
            case "textEmailAddress":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "phone":
                return InputType.TYPE_CLASS_PHONE;
            case "numberPassword":
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            case "textPassword":
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Searches only the direct children of node and returns the first whose name matches exactly,
     * or null when none does. Text children are compared as well, but their node name "#text"
     * never matches an element name such as "gradient".
     */
    private Node GetNode(Node node, String name) {
        NodeList childNodeList = node.getChildNodes();
        for (int i = 0; i < childNodeList.getLength(); i++) {
            if (childNodeList.item(i).getNodeName().equals(name)) {
                return childNodeList.item(i);
            }
        }
        return null;
    }

    /**
     * The attribute must be an exact GradientDrawable.Orientation constant name such as
     * "LEFT_RIGHT". A missing attribute gives TOP_BOTTOM, and any other spelling makes valueOf
     * throw IllegalArgumentException.
     */
    private GradientDrawable.Orientation GetOrientation(Node node) {
        NamedNodeMap mNodeMap = node.getAttributes();
        return GradientDrawable.Orientation.valueOf(mNodeMap.getNamedItem("android:orientation") != null ? mNodeMap.getNamedItem("android:orientation").getNodeValue() : "TOP_BOTTOM");
    }

    /**
     * Converts a size string to whole pixels by testing suffixes with contains in the order shown,
     * so the first matching unit wins. Only integer amounts parse; "1.5dp" and any other
     * unparsable text are caught and give 0. SetHeight and Setwidth send "%" values elsewhere
     * first, so a form like "50sh%" arrives here only from callers such as padding and margins.
     */
    private int GetPixels(String value) {
        int Px = 0;
        try {
            if (value.contains("dp")) {
                // Example: "12dp" at density 2.0 gives Math.round(24.0) = 24.
                Px = dpToPx(Integer.parseInt(value.replace("dp", "")));
            } else if (value.contains("px")) {
                Px = Integer.parseInt(value.replace("px", ""));
            } else if (value.contains("dip")) {
                Px = dipToPx(Integer.parseInt(value.replace("dip", "")));
            } else if (value.contains("sp")) {
                // Scales by the cached density rather than by a font scale, and truncates the
                // result: "14sp" at density 2.0 gives 28.
                Px = (int) (((float) Integer.parseInt(value.replace("sp", ""))) * density);
            } else if (value.contains("pt")) {
                // Points, using the activity's display metrics.
                Px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, (float) Integer.parseInt(value.replace("pt", "")), this.mactivity.getResources().getDisplayMetrics());
            } else if (value.contains("sh")) {
                String svalue = value.replace("sh", "").replace("%", "");
                DisplayMetrics dm = new DisplayMetrics();
                this.mactivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Takes a share of the screen height: "50sh%" on a 1920 px display gives
                // 1920*50/100 = 960. The division is integer arithmetic done before the float
                // cast, so the fraction is already gone when Math.round runs; 1001 px at 50 gives
                // 500.
                Px = Math.round((float) ((dm.heightPixels * Integer.parseInt(svalue)) / 100));
            } else if (value.contains("sw")) {
                String svalue = value.replace("sw", "").replace("%", "");
                DisplayMetrics dm = new DisplayMetrics();
                this.mactivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Same as the height case but with the display width: "25sw" on a 1080 px display
                // gives 270.
                Px = Math.round((float) ((dm.widthPixels * Integer.parseInt(svalue)) / 100));
            } else {
                // plain number without a unit
                Px = Integer.parseInt(value);
            }
        } catch (Exception e) {
            // Execution then reaches the return of 0, so a bad size becomes 0 px instead of
            // aborting the caller.
            e.printStackTrace();
        }
        return Px;
    }

    /**
     * A colour string that Color.parseColor rejects is logged, and the tint is left unchanged.
     */
    private void SetBackgroundTint(String value) {
        try {
            this.mView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(value)));
        } catch (Exception e) {
            Logger.Log(e);
            e.printStackTrace();
        }
    }

    private void SetEnabled(Boolean value) {
        this.m_viewenabled = value.booleanValue();
    }

    /**
     * Loads both fade animations, attaches the alternating listeners and starts the fade-out at
     * once. The view therefore begins by fading out and then cycles, with no end condition in this
     * class.
     */
    private void SetFadeInOutAnimation() {
        this.fadein = (AnimationSet) AnimationUtils.loadAnimation(this.mactivity, R.anim.fadein);
        this.fadein.setAnimationListener(this.myFadeInAnimationListener);
        this.fadeout = (AnimationSet) AnimationUtils.loadAnimation(this.mactivity, R.anim.fadeout);
        this.fadeout.setAnimationListener(this.myFadeOutAnimationListener);
        launchOutAnimation();
    }

    /**
     * Unlike Setwidth, this applies for any mlayout, including null. A plain size is converted by
     * GetPixels; for example, "40dp" at density 2.0 gives 80.
     */
    private void SetHeight(String value) {
        if (value.equals("fill_parent") || value.equals("match_parent")) {
            this.mlayoutheight = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (value.equals("wrap_content")) {
            this.mlayoutheight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (value.contains("%")) {
            // The percentage goes without its "%" to the same helper Setwidth uses, so "50%"
            // passes "50".
            this.mlayoutheight = utility.getWidthFromPercentage(this.mactivity, value.replace("%", ""));
        } else {
            this.mlayoutheight = GetPixels(value);
        }
    }

    /**
     * mId is assigned before parsing. A non-numeric id such as "header" is therefore still
     * returned by getmId, while the view id stays unchanged and the NumberFormatException is
     * swallowed. "42" sets both.
     */
    private void SetId(String value) {
        try {
            this.mId = value;
            this.mView.setId(Integer.parseInt(value));
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the image through ImageManager.GetImage and sets the bitmap directly. A view that is
     * not an ImageView throws ClassCastException here, and that is logged.
     */
    private void SetImageSrc(View view, String path) {
        try {
            ((ImageView) view).setImageBitmap(ImageManager.GetImage(this.mactivity, path));
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Hands the path to Glide with a centre-crop transformation, so the image loads asynchronously
     * into the ImageView. Errors raised while building the request are logged.
     */
    private void SetImageSrcV2(View view, String path) {
        try {
            Glide.with(this.mactivity).load(path).centerCrop().into((ImageView) view);
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Sets LinearLayout HORIZONTAL or VERTICAL, and the flex names row and column are
     * accepted as well. Other views and other values are ignored.
     */
    private void SetOrientation(String value) {
        if (this.mView instanceof LinearLayout) {
            if (value.equals("horizontal") || value.equals("row")) {
                ((LinearLayout) this.mView).setOrientation(LinearLayout.HORIZONTAL);
            } else if (value.equals("vertical") || value.equals("column")) {
                ((LinearLayout) this.mView).setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    /**
     * Only stores the type; SetlayoutParameters applies it later. For example, "fitXY" becomes
     * "fit_XY" and then "FIT_XY".
     */
    private void SetScaleType(String value) {
        // The XML spelling, such as "centerCrop", is turned into the enum name "CENTER_CROP".
        // An unknown name still throws, and in CreateAttributes that ends the attribute loop.
        this.m_scaletype = ImageView.ScaleType.valueOf(value.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT));
    }

    /**
     * Only "gone" and "visible" are applied. Any other value, including "invisible", is ignored.
     */
    private void SetVisibility(String value) {
        try {
            if (value.equals("gone")) {
                this.mView.setVisibility(View.GONE);
            } else if (value.equals("visible")) {
                this.mView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    private void Setbackground(String value) {
        try {
            if (value.contains("shape:")) {
                this.mView.setBackgroundDrawable(GetDrawable(value));
            } else if (this.mView instanceof CardView) {
                ((CardView) this.mView).setCardBackgroundColor(Color.parseColor(value));
            } else if (value.contains("@drawable/")) {
                // The name after "@drawable/" is looked up in the app package when this line runs.
                this.mView.setBackground(getDrawableResource(value));
            } else {
                this.mView.setBackgroundColor(Color.parseColor(value));
            }
        } catch (Exception e) {
            Logger.Log(e);
        }
    }

    /**
     * Turns the stored fields into LayoutParams of the class that mlayout names, then applies
     * padding, text shadow and scale type for every layout kind. Both Create methods call it last,
     * so attributes visited in any order are applied together. When mlayout is null, no
     * LayoutParams is set, but padding and the rest still are.
     */
    private void SetlayoutParameters() {
        if (this.mlayout == ImLayout.RelativeLayout) {
            // Width and height were already resolved by Setwidth and SetHeight to pixels,
            // MATCH_PARENT or WRAP_CONTENT.
            RelativeLayout.LayoutParams rlayoutparam = new RelativeLayout.LayoutParams(this.mlayoutwidth, this.mlayoutheight);
            this.mView.setLayoutParams(rlayoutparam);
            // Each flag adds an independent rule. A flag and the gravity mapping below can add the
            // same verb twice, and the second addRule call simply sets that verb again.
            if (this.m_alignParentleft) {
                rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            if (this.m_alignParentTop) {
                rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            if (this.m_alignParentright) {
                rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            if (this.m_alignParentbottom) {
                rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            if (this.m_layoutcenterHorizontal) {
                rlayoutparam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            if (this.m_layoutcenterVertical) {
                rlayoutparam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }
            // ABOVE, BELOW, LEFT_OF and RIGHT_OF each take a sibling's numeric id. 0 means unset,
            // so only positive ids are applied.
            if (this.m_layoutabove > 0) {
                rlayoutparam.addRule(RelativeLayout.ABOVE, this.m_layoutabove);
            }
            if (this.m_layoutbelow > 0) {
                rlayoutparam.addRule(RelativeLayout.BELOW, this.m_layoutbelow);
            }
            if (this.m_layoutleftof > 0) {
                rlayoutparam.addRule(RelativeLayout.LEFT_OF, this.m_layoutleftof);
            }
            if (this.m_layoutrightof > 0) {
                rlayoutparam.addRule(RelativeLayout.RIGHT_OF, this.m_layoutrightof);
            }
            if (this.m_center_in_parent) {
                rlayoutparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }
            // Maps layout gravity onto rules: LEFT to ALIGN_PARENT_LEFT, RIGHT to
            // ALIGN_PARENT_RIGHT, CENTER to CENTER_IN_PARENT, TOP to ALIGN_PARENT_TOP.
            // The START and END values that CreateAttributesV2 sets for "left" and "right" map to
            // the same rules as LEFT and RIGHT.
            if (this.mLayoutGravity > 0) {
                switch (this.mLayoutGravity) {
                    case Gravity.LEFT:
                    case Gravity.START:
                        rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        break;
                    case Gravity.RIGHT:
                    case Gravity.END:
                        rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        break;
                    case Gravity.CENTER:
                        rlayoutparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        break;
                    case Gravity.TOP:
                        rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        break;
                    case Gravity.BOTTOM:
                        rlayoutparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        break;
                }
            }
            // The weight sum is set on the view itself, and the cast succeeds only if that view is
            // a LinearLayout.
            if (this.m_weightSum > 0.0f) {
                ((LinearLayout) this.mView).setWeightSum(this.m_weightSum);
            }
            // Margins come from layout_margin or the per-side attributes, in pixels.
            rlayoutparam.setMargins(this.mlayoutmarginleft, this.mlayoutmargintop, this.mlayoutmarginright, this.mlayoutmarginbottom);
        } else if (this.mlayout == ImLayout.LinearLayout) {
            // Unlike the relative case, layout gravity goes straight into the LayoutParams gravity
            // field; for example, "center" gives Gravity.CENTER.
            LinearLayout.LayoutParams llayoutparam = new LinearLayout.LayoutParams(this.mlayoutwidth, this.mlayoutheight);
            llayoutparam.setMargins(this.mlayoutmarginleft, this.mlayoutmargintop, this.mlayoutmarginright, this.mlayoutmarginbottom);
            this.mView.setLayoutParams(llayoutparam);
            if (this.mLayoutGravity > 0) {
                llayoutparam.gravity = this.mLayoutGravity;
            }
            this.mView.setLayoutParams(llayoutparam);
            if (this.m_weightSum > 0.0f) {
                ((LinearLayout) this.mView).setWeightSum(this.m_weightSum);
            }
        } else if (this.mlayout == ImLayout.constraintLayout) {
            // Only size and margins carry over; relative rules and gravity are not used for this
            // layout kind.
            ConstraintLayout.LayoutParams clayoutparam = new ConstraintLayout.LayoutParams(this.mlayoutwidth, this.mlayoutheight);
            clayoutparam.setMargins(this.mlayoutmarginleft, this.mlayoutmargintop, this.mlayoutmarginright, this.mlayoutmarginbottom);
            this.mView.setLayoutParams(clayoutparam);
        } else if (this.mlayout == ImLayout.FrameLayout) {
            FrameLayout.LayoutParams framelayoutparam = new FrameLayout.LayoutParams(this.mlayoutwidth, this.mlayoutheight);
            framelayoutparam.setMargins(this.mlayoutmarginleft, this.mlayoutmargintop, this.mlayoutmarginright, this.mlayoutmarginbottom);
            // FrameLayout also takes layout gravity directly, but only when it has been set.
            if (this.mLayoutGravity > 0) {
                framelayoutparam.gravity = this.mLayoutGravity;
            }
            this.mView.setLayoutParams(framelayoutparam);
        } else if (this.mlayout == ImLayout.AbsListView) {
            // AbsListView.LayoutParams gets size only; the stored margins are not used.
            this.mView.setLayoutParams(new AbsListView.LayoutParams(this.mlayoutwidth, this.mlayoutheight));
        }
        // Padding is applied for every layout kind and defaults to 0 on each side, so a pass with
        // no padding attributes sets the view's padding to 0.
        this.mView.setPadding(this.mpaddingleft, this.mpaddingtop, this.mpaddingright, this.mpaddingbottom);
        // Set only when a shadow attribute was seen, and the view must then be a TextView.
        if (this.mhastextShadow) {
            ((TextView) this.mView).setShadowLayer(this.mshadowradius, this.mshadowDx, this.mshadowDy, this.mshadowcolor);
        }
        if (this.m_scaletype != null && (this.mView instanceof ImageView)) {
            ((ImageView) this.mView).setScaleType(this.m_scaletype);
        }
    }

    /**
     * Every layout type uses the same mapping. match_parent and fill_parent give
     * MATCH_PARENT, and wrap_content gives WRAP_CONTENT. A "%" value goes to
     * utility.getWidthFromPercentage, and anything else to GetPixels. If mlayout is null or not
     * listed, the width is left unchanged.
     */
    private void Setwidth(String value) {
        if (this.mlayout == ImLayout.RelativeLayout) {
            if (value.equals("fill_parent") || value.equals("match_parent")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (value.equals("wrap_content")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (value.contains("%")) {
                this.mlayoutwidth = utility.getWidthFromPercentage(this.mactivity, value.replace("%", ""));
            } else {
                this.mlayoutwidth = GetPixels(value);
            }
        } else if (this.mlayout == ImLayout.LinearLayout) {
            if (value.equals("fill_parent") || value.equals("match_parent")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (value.equals("wrap_content")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (value.contains("%")) {
                this.mlayoutwidth = utility.getWidthFromPercentage(this.mactivity, value.replace("%", ""));
            } else {
                this.mlayoutwidth = GetPixels(value);
            }
        } else if (this.mlayout == ImLayout.constraintLayout) {
            if (value.equals("fill_parent") || value.equals("match_parent")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (value.equals("wrap_content")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (value.contains("%")) {
                this.mlayoutwidth = utility.getWidthFromPercentage(this.mactivity, value.replace("%", ""));
            } else {
                this.mlayoutwidth = GetPixels(value);
            }
        } else if (this.mlayout == ImLayout.FrameLayout) {
            if (value.equals("fill_parent") || value.equals("match_parent")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (value.equals("wrap_content")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (value.contains("%")) {
                this.mlayoutwidth = utility.getWidthFromPercentage(this.mactivity, value.replace("%", ""));
            } else {
                this.mlayoutwidth = GetPixels(value);
            }
        } else if (this.mlayout == ImLayout.AbsListView) {
            if (value.equals("fill_parent") || value.equals("match_parent")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (value.equals("wrap_content")) {
                this.mlayoutwidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (value.contains("%")) {
                this.mlayoutwidth = utility.getWidthFromPercentage(this.mactivity, value.replace("%", ""));
            } else {
                this.mlayoutwidth = GetPixels(value);
            }
        }
    }

    /**
     * Converts dp through TypedValue using the statically cached application metrics and rounds to
     * the nearest pixel. GetPixels uses it for "dip" values.
     */
    private int dipToPx(int dpValue) {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = this.mactivity.getApplicationContext().getResources().getDisplayMetrics();
        }
        // The metrics are cached statically on first use
        // and never refreshed for the life of the process.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dpValue, mDisplayMetrics));
    }

    /**
     * Multiplies by the cached density and rounds: 7 dp at density 1.5 gives Math.round(10.5) =
     * 11. CreateAttributesV2 also calls it directly for borderRadius.
     */
    private int dpToPx(int dp) {
        if (density == 0.0f) {
            density = this.mactivity.getApplicationContext().getResources().getDisplayMetrics().density;
        }
        return Math.round(((float) dp) * density);
    }

    private Drawable getDrawableResource(String value) {
        try {
            value = value.replace("@drawable/", "");
            Resources res = this.mactivity.getResources();
            return res.getDrawable(res.getIdentifier(value, "drawable", this.mactivity.getPackageName()));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
            return null;
        }
    }

    private void setDrawableIcon(String mode, String source) {
        try {
            if (this.mView instanceof TextView) {
                Drawable res = null;
                if (source.contains("@drawable")) {
                    res = getDrawableResource(source);
                } else {
                    res = new BitmapDrawable(this.mactivity.getResources(), ImageManager.GetImage(this.mactivity, source));
                }
                if (res != null) {
                    // getCompoundDrawables returns the left, top, right and bottom drawables in
                    // that order.
                    Drawable[] cur = ((TextView) this.mView).getCompoundDrawables();
                    if (mode.equals("android:drawableStart") || mode.equals("android:drawableLeft")) {
                        ((TextView) this.mView).setCompoundDrawablesWithIntrinsicBounds(res, cur[1], cur[2], cur[3]);
                    } else if (mode.equals("android:drawableEnd") || mode.equals("android:drawableRight")) {
                        ((TextView) this.mView).setCompoundDrawablesWithIntrinsicBounds(cur[0], cur[1], res, cur[3]);
                    } else if (mode.equals("android:drawableTop")) {
                        ((TextView) this.mView).setCompoundDrawablesWithIntrinsicBounds(cur[0], res, cur[2], cur[3]);
                    } else if (mode.equals("android:drawableBottom")) {
                        ((TextView) this.mView).setCompoundDrawablesWithIntrinsicBounds(cur[0], cur[1], cur[2], res);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
    }

    /**
     * Tints only the compound drawables present when it runs, using SRC_IN so each keeps its shape
     * but takes the new colour. A drawable attribute visited after drawableTint stays untinted.
     */
    private void setDrawableTint(String color) {
        try {
            if (this.mView instanceof TextView) {
                for (Drawable drawable : ((TextView) this.mView).getCompoundDrawables()) {
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Log(e);
        }
    }

    /**
     * Replaces the gravity outright rather than combining flags, so a combined value such as
     * "center|bottom" matches no case and is ignored. Views other than
     * TextView and LinearLayout are left alone.
     */
    private void setGravity(String value) {
        if (this.mView instanceof TextView) {
            switch (value) {
                case "bottom":
                    ((TextView) this.mView).setGravity(Gravity.BOTTOM);
                    return;
                case "center":
                    ((TextView) this.mView).setGravity(Gravity.CENTER);
                    return;
                case "clip_horizontal":
                    ((TextView) this.mView).setGravity(Gravity.CLIP_HORIZONTAL);
                    return;
                case "center_vertical":
                case "clip_vertical":
                    ((TextView) this.mView).setGravity(Gravity.CENTER_VERTICAL);
                    return;
                case "end":
                case "right":
                    ((TextView) this.mView).setGravity(Gravity.END);
                    return;
                case "top":
                    ((TextView) this.mView).setGravity(Gravity.TOP);
                    return;
                case "left":
                case "start":
                    ((TextView) this.mView).setGravity(Gravity.START);
                    return;
                case "center_horizontal":
                    ((TextView) this.mView).setGravity(Gravity.CENTER_HORIZONTAL);
                    return;
                default:
                    return;
            }
        } else if (this.mView instanceof LinearLayout) {
            switch (value) {
                case "bottom":
                    ((LinearLayout) this.mView).setGravity(Gravity.BOTTOM);
                    return;
                case "center":
                    ((LinearLayout) this.mView).setGravity(Gravity.CENTER);
                    return;
                case "clip_horizontal":
                    ((LinearLayout) this.mView).setGravity(Gravity.CLIP_HORIZONTAL);
                    return;
                case "center_vertical":
                case "clip_vertical":
                    ((LinearLayout) this.mView).setGravity(Gravity.CENTER_VERTICAL);
                    return;
                case "end":
                case "right":
                    ((LinearLayout) this.mView).setGravity(Gravity.END);
                    return;
                case "top":
                    ((LinearLayout) this.mView).setGravity(Gravity.TOP);
                    return;
                case "left":
                case "start":
                    ((LinearLayout) this.mView).setGravity(Gravity.START);
                    return;
                case "center_horizontal":
                    ((LinearLayout) this.mView).setGravity(Gravity.CENTER_HORIZONTAL);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Walks every attribute of mnode, applying some at once and storing others, then calls
     * SetlayoutParameters. One try wraps the whole loop, so the first exception skips every
     * attribute not yet visited; examples are a TextView cast on another view or an unparsable
     * integer. SetlayoutParameters still runs with whatever was gathered. When two attributes set
     * the same field, such as android:padding and android:paddingLeft, the one visited later wins.
     */
    public void CreateAttributes() {
        NamedNodeMap mNodeMap = this.mnode.getAttributes();
        try {
            for (int i = 0; i < mNodeMap.getLength(); i++) {
                Node attribute = mNodeMap.item(i);
                String attname = attribute.getNodeName();
                // The namespaced and bare forms are both accepted for id, and later for singleLine
                // and inputType.
                if (attname.equals("android:id") || attname.equals("id")) {
                    SetId(attribute.getNodeValue());
                } else if (attname.equals("android:layout_width")) {
                    Setwidth(attribute.getNodeValue());
                } else if (attname.equals("android:layout_width")) {
                    Setwidth(attribute.getNodeValue());
                } else if (attname.equals("android:layout_height")) {
                    SetHeight(attribute.getNodeValue());
                } else if (attname.equals("android:layout_below")) {
                    // Position attributes must hold a numeric sibling id such as "3"; a value like
                    // "@id/title" throws and ends the loop.
                    this.m_layoutbelow = Integer.parseInt(attribute.getNodeValue());
                } else if (attname.equals("android:layout_above")) {
                    this.m_layoutabove = Integer.parseInt(attribute.getNodeValue());
                } else if (attname.equals("android:layout_above")) {
                    this.m_layoutabove = Integer.parseInt(attribute.getNodeValue());
                } else if (attname.equals("android:layout_toLeftOf")) {
                    this.m_layoutleftof = Integer.parseInt(attribute.getNodeValue());
                } else if (attname.equals("android:layout_toRightOf")) {
                    this.m_layoutrightof = Integer.parseInt(attribute.getNodeValue());
                } else if (attname.equals("card_view:cardCornerRadius")) {
                    ((CardView) this.mView).setPreventCornerOverlap(true);
                    ((CardView) this.mView).setRadius((float) GetPixels(attribute.getNodeValue()));
                } else if (attname.equals("android:elevation")) {
                    try {
                        // The "dp" suffix is removed and the number is passed without conversion,
                        // so "4dp" gives 4f. A bad value is caught here and does not end the loop.
                        this.mView.setElevation(Float.parseFloat(attribute.getNodeValue().replace("dp", "")));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.Log(e);
                    }
                } else if (attname.equals("android:background")) {
                    Setbackground(attribute.getNodeValue());
                } else if (attname.equals("android:backgroundTint")) {
                    SetBackgroundTint(attribute.getNodeValue());
                } else if (attname.equals("android:layout_alignParentLeft")) {
                    // Boolean.parseBoolean returns true only for "true" in any letter case; any
                    // other value clears the flag.
                    this.m_alignParentleft = Boolean.parseBoolean(attribute.getNodeValue());
                } else if (attname.equals("android:layout_alignParentTop")) {
                    this.m_alignParentTop = Boolean.parseBoolean(attribute.getNodeValue());
                } else if (attname.equals("android:layout_alignParentBottom")) {
                    this.m_alignParentbottom = Boolean.parseBoolean(attribute.getNodeValue());
                } else if (attname.equals("android:layout_alignParentRight")) {
                    this.m_alignParentright = Boolean.parseBoolean(attribute.getNodeValue());
                } else if (attname.equals("android:layout_centerHorizontal")) {
                    this.m_layoutcenterHorizontal = Boolean.parseBoolean(attribute.getNodeValue());
                } else if (attname.equals("android:layout_centerVertical")) {
                    this.m_layoutcenterVertical = Boolean.parseBoolean(attribute.getNodeValue());
                } else if (attname.equals("android:layout_centerInParent")) {
                    this.m_center_in_parent = Boolean.parseBoolean(attribute.getNodeValue());
                } else if (attname.equals("android:text")) {
                    ((TextView) this.mView).setText(attribute.getNodeValue());
                } else if (attname.equals("android:paddingLeft")) {
                    this.mpaddingleft = GetPixels(attribute.getNodeValue());
                } else if (attname.equals("android:paddingRight")) {
                    this.mpaddingright = GetPixels(attribute.getNodeValue());
                } else if (attname.equals("android:paddingTop")) {
                    this.mpaddingtop = GetPixels(attribute.getNodeValue());
                } else if (attname.equals("android:paddingBottom")) {
                    this.mpaddingbottom = GetPixels(attribute.getNodeValue());
                } else if (attname.equals("android:textColor")) {
                    ((TextView) this.mView).setTextColor(Color.parseColor(attribute.getNodeValue()));
                    // The parsed colour is also recorded in ControlProperties, so other code can
                    // read the normal text colour back through getmControlProperties.
                    this.mControlProperties.setmColor(Color.parseColor(attribute.getNodeValue()));
                } else if (attname.equals("android:format12Hour")) {
                    ((TextClock) this.mView).setFormat12Hour(attribute.getNodeValue());
                } else if (attname.equals("android:format24Hour")) {
                    ((TextClock) this.mView).setFormat24Hour(attribute.getNodeValue());
                } else if (attname.equals("android:padding")) {
                    // Sets all four sides; a per-side padding visited afterwards overrides its own
                    // side.
                    int padding = GetPixels(attribute.getNodeValue());
                    this.mpaddingbottom = padding;
                    this.mpaddingleft = padding;
                    this.mpaddingright = padding;
                    this.mpaddingtop = padding;
                } else if (attname.equals("android:textDisableColor")) {
                    // Only recorded in ControlProperties; the view itself is not changed here.
                    this.mControlProperties.setmDisableColor(Color.parseColor(attribute.getNodeValue()));
                } else if (attname.equals("android:textSize")) {
                    ((TextView) this.mView).setTextSize(attribute.getNodeValue().matches("\\d+") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, (float) GetPixels(attribute.getNodeValue()));
                } else {
                    // The remaining attributes are tested in this nested chain, and only the
                    // textStyle branch uses typefaceStyle.
                    int typefaceStyle = Typeface.NORMAL;
                    // Text other than bold, italic and bold_italic gives NORMAL.
                    if (attname.equals("android:textStyle")) {
                        String nodeValue = attribute.getNodeValue();
                        if (nodeValue.equals("bold")) {
                            typefaceStyle = Typeface.BOLD;
                        } else if (nodeValue.equals("italic")) {
                            typefaceStyle = Typeface.ITALIC;
                        } else if (nodeValue.equals("bold_italic")) {
                            typefaceStyle = Typeface.BOLD_ITALIC;
                        }
                        ((TextView) this.mView).setTypeface(Typeface.DEFAULT, typefaceStyle);
                    } else if (attname.equals("android:hint")) {
                        ((EditText) this.mView).setHint(attribute.getNodeValue());
                    } else if (attname.equals("android:singleLine") || attname.equals("singleLine")) {
                        ((TextView) this.mView).setSingleLine(true);
                    } else if (attname.equals("android:inputType") || attname.equals("inputType")) {
                        ((EditText) this.mView).setInputType(GetInputType(attribute.getNodeValue()));
                    } else if (attname.equals("android:layout_margin")) {
                        // Sets all four margins; a side-specific margin visited later overrides
                        // its own side.
                        int margin = GetPixels(attribute.getNodeValue());
                        this.mlayoutmarginbottom = margin;
                        this.mlayoutmargintop = margin;
                        this.mlayoutmarginleft = margin;
                        this.mlayoutmarginright = margin;
                    } else if (attname.equals("android:layout_marginBottom")) {
                        this.mlayoutmarginbottom = GetPixels(attribute.getNodeValue());
                    } else if (attname.equals("android:layout_marginTop")) {
                        this.mlayoutmargintop = GetPixels(attribute.getNodeValue());
                    } else if (attname.equals("android:layout_marginLeft")) {
                        this.mlayoutmarginleft = GetPixels(attribute.getNodeValue());
                    } else if (attname.equals("android:layout_marginRight")) {
                        this.mlayoutmarginright = GetPixels(attribute.getNodeValue());
                    } else if (attname.equals("android:clickable")) {
                        this.mView.setClickable(Boolean.parseBoolean(attribute.getNodeValue()));
                    } else if (attname.equals("android:src")) {
                        SetImageSrc(this.mView, attribute.getNodeValue());
                    } else if (attname.equals("android:shadowColor")) {
                        // Each of the four shadow attributes also turns the shadow on, so
                        // SetlayoutParameters applies it.
                        this.mshadowcolor = Color.parseColor(attribute.getNodeValue());
                        this.mhastextShadow = true;
                    } else if (attname.equals("android:shadowDx")) {
                        this.mshadowDx = Float.parseFloat(attribute.getNodeValue());
                        this.mhastextShadow = true;
                    } else if (attname.equals("android:shadowDy")) {
                        this.mshadowDy = Float.parseFloat(attribute.getNodeValue());
                        this.mhastextShadow = true;
                    } else if (attname.equals("android:shadowRadius")) {
                        this.mshadowradius = Float.parseFloat(attribute.getNodeValue());
                        this.mhastextShadow = true;
                    } else if (attname.equals("android:orientation")) {
                        SetOrientation(attribute.getNodeValue());
                    } else if (attname.equals("android:scaleType")) {
                        SetScaleType(attribute.getNodeValue());
                    } else if (attname.equals("android:gravity")) {
                        setGravity(attribute.getNodeValue());
                    } else if (attname.equals("android:visibility")) {
                        SetVisibility(attribute.getNodeValue());
                    } else if (attname.equals("android:layout_gravity")) {
                        // Only right, center, left and bottom are recognised; any other value
                        // keeps the layout gravity already stored.
                        switch (attribute.getNodeValue()) {
                            case "right":
                                this.mLayoutGravity = Gravity.RIGHT;
                                break;
                            case "center":
                                this.mLayoutGravity = Gravity.CENTER;
                                break;
                            case "left":
                                this.mLayoutGravity = Gravity.LEFT;
                                break;
                            case "bottom":
                                this.mLayoutGravity = Gravity.BOTTOM;
                                break;
                        }
                    } else if (attname.equals("tag")) {
                        // The raw string becomes the view tag.
                        this.mView.setTag(attribute.getNodeValue());
                    } else if (attname.equals("android:animate")) {
                        // Only "fadeinout" starts the looping fade; other values are ignored.
                        if (attribute.getNodeValue().equals("fadeinout")) {
                            SetFadeInOutAnimation();
                        }
                    } else if (attname.equals("nscreen")) {
                        // The target is stored in ControlProperties and read only when a click
                        // happens, so the listener navigates to whatever getnscreen returns at
                        // that moment. This branch and dialogscreen share that field, and each
                        // replaces the view's click listener, so on a node with both, the one
                        // visited later wins.
                        this.mControlProperties.setnscreen(attribute.getNodeValue());
                        this.mView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                ((AppBase) AttributeBuilder.this.mactivity).Navigate(AttributeBuilder.this.mControlProperties.getnscreen());
                            }
                        });
                    } else if (attname.equals("dialogscreen")) {
                        // Same as nscreen, except that Navigate gets true as its second argument.
                        this.mControlProperties.setnscreen(attribute.getNodeValue());
                        this.mView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                ((AppBase) AttributeBuilder.this.mactivity).Navigate(AttributeBuilder.this.mControlProperties.getnscreen(), true);
                            }
                        });
                    } else if (attname.equals("android:weightSum")) {
                        // Parsed as a float and applied only if it is greater than 0.
                        this.m_weightSum = Float.parseFloat(attribute.getNodeValue());
                    } else if (attname.equals("enablecache")) {
                        // Only "false" acts, by turning off caching on the IMobi_Webview; any
                        // other value leaves caching as it is.
                        if (attribute.getNodeValue().equals("false")) {
                            ((IMobi_Webview) this.mView).SetCaching(false);
                        }
                    } else if (attname.equals("android:cardUseCompatPadding")) {
                        // Changes only a CardView with the value "true"; every other case is
                        // ignored instead of throwing.
                        if (this.mView instanceof CardView && attribute.getNodeValue().equals("true")) {
                            ((CardView) this.mView).setUseCompatPadding(true);
                        }
                    } else if (attname.equals("android:drawableStart") || attname.equals("android:drawableLeft") || attname.equals("android:drawableEnd") || attname.equals("android:drawableRight") || attname.equals("android:drawableTop") || attname.equals("android:drawableBottom")) {
                        // All six side names go to setDrawableIcon, which picks the slot from the
                        // attribute name.
                        setDrawableIcon(attname, attribute.getNodeValue());
                    } else if (attname.equals("android:drawableTint")) {
                        setDrawableTint(attribute.getNodeValue());
                    }
                }
            }
        } catch (Exception e) {
            // Swallows the failure that stopped the loop, so the layout step below still runs.
            e.printStackTrace();
        }
        // Runs after the loop so every stored size, margin, rule and padding is applied in one
        // step.
        SetlayoutParameters();
    }

    /**
     * Reads the top-level "source" and "value" first, then each key of the "style" object. Every
     * style key has its own try, so a bad value is skipped without stopping the rest. A top-level
     * value on a view that is not a TextView reaches the outer catch before the style is read, but
     * width, height and layout are still applied. Style keys override the top-level entries they
     * overlap; for example, style "text" replaces "value".
     */
    public void CreateAttributesV2() {
        try {
            if (this.jsonAttributes.has("source")) {
                SetImageSrcV2(this.mView, this.jsonAttributes.getString("source"));
            }
            if (this.jsonAttributes.has("value")) {
                ((TextView) this.mView).setText(this.jsonAttributes.getString("value"));
            }
            if (this.jsonAttributes.has("style")) {
                JSONObject style = this.jsonAttributes.getJSONObject("style");
                // Each key is handled once by the matching branch, and unknown keys are ignored.
                Iterator i = style.keys();
                while (i.hasNext()) {
                    String attrName = (String) i.next();
                    if (attrName.equals("id")) {
                        try {
                            SetId(style.getString(attrName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("margin")) {
                        try {
                            // The number is turned back into text without a unit, so GetPixels
                            // treats it as plain pixels: a margin of 8 gives 8 px on every side.
                            int margin = GetPixels(String.valueOf(style.getInt(attrName)));
                            this.mlayoutmarginbottom = margin;
                            this.mlayoutmargintop = margin;
                            this.mlayoutmarginleft = margin;
                            this.mlayoutmarginright = margin;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("padding")) {
                        try {
                            // Works like margin: a padding of 12 gives 12 px on all four sides.
                            int padding = GetPixels(String.valueOf(style.getInt(attrName)));
                            this.mpaddingbottom = padding;
                            this.mpaddingtop = padding;
                            this.mpaddingleft = padding;
                            this.mpaddingright = padding;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("width")) {
                        try {
                            // Stored until after the loop. There, "100%" goes to
                            // utility.getWidthFromPercentage and "200" goes to GetPixels as 200
                            // px.
                            this.widthValue = style.getString(attrName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("height")) {
                        try {
                            this.heightValue = style.getString(attrName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("flexDirection")) {
                        try {
                            // Accepts "row" and "column" as well as horizontal and vertical, and
                            // changes only LinearLayout views.
                            SetOrientation(style.getString(attrName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("text")) {
                        try {
                            ((TextView) this.mView).setText(style.getString(attrName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("color")) {
                        try {
                            ((TextView) this.mView).setTextColor(Color.parseColor(style.getString(attrName)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("source")) {
                        try {
                            SetImageSrcV2(this.mView, style.getString(attrName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("corner")) {
                        try {
                            ((CardView) this.mView).setPreventCornerOverlap(true);
                            ((CardView) this.mView).setRadius((float) GetPixels(style.getString(attrName)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("elevation")) {
                        try {
                            // As with the XML attribute, "dp" is removed and the number is passed
                            // as it is, so "6dp" gives 6f.
                            this.mView.setElevation(Float.parseFloat(style.getString(attrName).replace("dp", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.Log(e);
                        }
                    } else if (attrName.equals("fontSize")) {
                        // A bare integer is taken as sp, so "14" sets 14 sp. A value with a unit
                        // is converted to pixels first and set as px: "14sp" at density 2.0 gives
                        // 28 px, "10dp" gives 20 px, and a value GetPixels cannot parse gives 0
                        // px.
                        try {
                            ((TextView) this.mView).setTextSize(style.getString(attrName).matches("\\d+") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, (float) GetPixels(style.getString(attrName)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("textStyle")) {
                        // Recognises bold, italic and bold_italic; anything else gives the normal
                        // style. Every case uses Typeface.DEFAULT, so the font family is reset as
                        // well.
                        try {
                            String nodeValue = style.getString(attrName);
                            int typefaceStyle = Typeface.NORMAL;
                            if (nodeValue.equals("bold")) {
                                typefaceStyle = Typeface.BOLD;
                            } else if (nodeValue.equals("bold_italic")) {
                                typefaceStyle = Typeface.BOLD_ITALIC;
                            } else if (nodeValue.equals("italic")) {
                                typefaceStyle = Typeface.ITALIC;
                            }
                            ((TextView) this.mView).setTypeface(Typeface.DEFAULT, typefaceStyle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("hint")) {
                        try {
                            ((EditText) this.mView).setHint(style.getString(attrName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("resizeMode")) {
                        try {
                            // Maps center to CENTER, contain to FIT_CENTER, and crop, cover,
                            // stretch and center_crop to CENTER_CROP; other names leave the scale
                            // type unchanged.
                            switch (style.getString(attrName)) {
                                case "center":
                                    ((ImageView) this.mView).setScaleType(ImageView.ScaleType.CENTER);
                                    break;
                                case "contain":
                                    ((ImageView) this.mView).setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    break;
                                case "crop":
                                case "cover":
                                case "stretch":
                                case "center_crop":
                                    ((ImageView) this.mView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("alignSelf")) {
                        try {
                            // Flex alignment names become layout gravity START, END or CENTER,
                            // which SetlayoutParameters later turns into a RelativeLayout rule or
                            // a gravity field.
                            switch (style.getString(attrName)) {
                                case "flex-start":
                                    this.mLayoutGravity = Gravity.START;
                                    break;
                                case "flex-end":
                                    this.mLayoutGravity = Gravity.END;
                                    break;
                                case "center":
                                    this.mLayoutGravity = Gravity.CENTER;
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("backgroundColor")) {
                        try {
                            // A CardView gets the colour through setCardBackgroundColor; any other
                            // view gets a plain colour background.
                            int color = Color.parseColor(style.getString(attrName));
                            if (this.mView instanceof CardView) {
                                ((CardView) this.mView).setCardBackgroundColor(color);
                            } else {
                                this.mView.setBackgroundColor(color);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("borderRadius")) {
                        try {
                            // Read as an integer in dp and converted by dpToPx, so 8 at density
                            // 2.0 gives 16 px. Views that are neither CardView nor
                            // RoundedImageView are left unchanged.
                            int radius = style.getInt(attrName);
                            if (this.mView instanceof CardView) {
                                ((CardView) this.mView).setRadius((float) dpToPx(radius));
                            } else if (this.mView instanceof RoundedImageView) {
                                ((RoundedImageView) this.mView).setCornerRadius((float) dpToPx(radius));
                                ((RoundedImageView) this.mView).setRoundedCorners(15);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("alignItems") || attrName.equals("justifyContent")) {
                        try {
                            // These two keys and alignSelf all write the same gravity field, so
                            // when several appear, the last one visited decides. Here "left" and
                            // "right" give START and END.
                            switch (style.getString(attrName)) {
                                case "bottom":
                                    this.mLayoutGravity = Gravity.BOTTOM;
                                    break;
                                case "center":
                                    this.mLayoutGravity = Gravity.CENTER;
                                    break;
                                case "left":
                                    this.mLayoutGravity = Gravity.START;
                                    break;
                                case "right":
                                    this.mLayoutGravity = Gravity.END;
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("fontWeight")) {
                        try {
                            // Uses the same mapping as textStyle, so "bold" gives BOLD, while a
                            // numeric weight such as "700" falls through to NORMAL.
                            String nodeValue = style.getString(attrName);
                            int typefaceStyle = Typeface.NORMAL;
                            if (nodeValue.equals("bold")) {
                                typefaceStyle = Typeface.BOLD;
                            } else if (nodeValue.equals("italic")) {
                                typefaceStyle = Typeface.ITALIC;
                            } else if (nodeValue.equals("bold_italic")) {
                                typefaceStyle = Typeface.BOLD_ITALIC;
                            }
                            ((TextView) this.mView).setTypeface(Typeface.DEFAULT, typefaceStyle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (attrName.equals("fontStyle")) {
                        try {
                            // Accepts the same three names, so "italic" here and "bold" under
                            // fontWeight do not combine; whichever key is visited later sets the
                            // whole style.
                            String nodeValue = style.getString(attrName);
                            int typefaceStyle = Typeface.NORMAL;
                            if (nodeValue.equals("bold")) {
                                typefaceStyle = Typeface.BOLD;
                            } else if (nodeValue.equals("italic")) {
                                typefaceStyle = Typeface.ITALIC;
                            } else if (nodeValue.equals("bold_italic")) {
                                typefaceStyle = Typeface.BOLD_ITALIC;
                            }
                            ((TextView) this.mView).setTypeface(Typeface.DEFAULT, typefaceStyle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures outside the per-key handlers, so the sizing and layout steps below
            // still run.
            e.printStackTrace();
        }
        // Width and height are resolved only now, from the style values or the wrap_content
        // defaults. Setwidth depends on mlayout, but SetHeight does not.
        Setwidth(this.widthValue);
        SetHeight(this.heightValue);
        // The same final step that CreateAttributes takes.
        SetlayoutParameters();
    }

    /**
     * Returns this instance's own holder, so colours and targets stored later can still be read
     * through it.
     */
    public ControlProperties getmControlProperties() {
        return this.mControlProperties;
    }

    /**
     * The raw id string recorded by SetId; it stays at its initial value when no id attribute was
     * seen.
     */
    public String getmId() {
        return this.mId;
    }

    /**
     * Works only after SetFadeInOutAnimation has run, since that is the only place fadein is
     * assigned.
     */
    public void launchInAnimation() {
        this.mView.startAnimation(this.fadein);
    }

    public void launchOutAnimation() {
        this.mView.startAnimation(this.fadeout);
    }

    /**
     * Holds per-control values for other code to read: the normal and disabled text colours taken
     * from the XML attributes, and the navigation target used by the click listeners. The colours
     * stay 0 until they are set.
     */
    public class ControlProperties {
        private int mColor;
        private int mDisableColor;
        private String mNscreen;

        public ControlProperties() {
        }

        public int getmColor() {
            return this.mColor;
        }

        public int getmDisableColor() {
            return this.mDisableColor;
        }

        public String getnscreen() {
            return this.mNscreen;
        }

        public void setmColor(int mColor) {
            this.mColor = mColor;
        }

        public void setmDisableColor(int mDisableColor) {
            this.mDisableColor = mDisableColor;
        }

        public void setnscreen(String mNscreen) {
            this.mNscreen = mNscreen;
        }
    }

    /**
     * When a fade-in ends, posts the fade-out runnable, which continues the cycle.
     */
    private class LocalFadeInAnimationListener implements Animation.AnimationListener {
        private LocalFadeInAnimationListener() {
        }

        public void onAnimationEnd(Animation animation) {
            AttributeBuilder.this.mView.post(AttributeBuilder.this.mLaunchFadeOutAnimation);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * When a fade-out ends, posts the fade-in runnable, closing the loop with
     * LocalFadeInAnimationListener.
     */
    private class LocalFadeOutAnimationListener implements Animation.AnimationListener {
        private LocalFadeOutAnimationListener() {
        }

        public void onAnimationEnd(Animation animation) {
            AttributeBuilder.this.mView.post(AttributeBuilder.this.mLaunchFadeInAnimation);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Names the parent layout kind. SetlayoutParameters picks the LayoutParams class from it, and
     * Setwidth sets a width only for these values.
     */
    public enum ImLayout {
        RelativeLayout,
        LinearLayout,
        constraintLayout,
        FrameLayout,
        AbsListView
    }
}
