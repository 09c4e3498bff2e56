/*
 * Builds a plain Android view from parsed XML attribute nodes and attaches script hooks to it. The
 * attribute-map constructor first reads size, margin, background, alignment, anchor and weight
 * attributes into fields, then turns those fields into layout params of the type the parent layout
 * expects. Its click listener runs the stored before-click script through the AppBase host's web
 * command handler, and OnResume runs the stored resume script the same way. The script setters
 * only store strings, and AddChild and SetText do nothing.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IMobi_View extends View implements IMobi_CtrlBase {
    private String mAfterScript;
    private String mBeforeScript;
    private String mOnLoadScript;
    private String monResume;
    AttributeBuilder.ImLayout layout;
    int width, height, alignRule, anchorId, anchorType;
    float weight;
    Context context;

    public IMobi_View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    UIBuilder uiBuilder;

    public IMobi_View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tests the unit suffix in the order dp, px, dip, sp, and parses a value with none of them as
     * a plain pixel count. Any parse failure, such as "10.5dp" or "auto", prints the stack trace
     * and returns 0. For example, "12px" gives 12 and "10dp" goes through dpToPx(10).
     */
    private int GetPixels(String value) {
        int pixels = 0;
        try {
            if (value.contains("dp")) {
                value = value.replace("dp", "");
                pixels = Integer.parseInt(value);
                pixels = dpToPx(pixels);
            }
            else if (value.contains("px")) {
                value = value.replace("px", "");
                pixels = Integer.parseInt(value);
            }
            else if (value.contains("dip")) {
                value = value.replace("dip", "");
                pixels = Integer.parseInt(value);
                pixels = dipToPx(pixels);
            }
            else if (value.contains("sp")) {
                value = value.replace("sp", "");
                pixels = Integer.parseInt(value);
                // The cast truncates instead of rounding, so 14sp with a scaled density of 2.0
                // gives 28, while a result of 27.9 would give 27.
                pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, pixels, context.getResources().getDisplayMetrics());
            }
            else {
                pixels = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pixels;
    }

    /**
     * The order of steps matters here. context and uiBuilder must be set before setAtrributes,
     * because GetPixels reads context and anchor lookups read uiBuilder. setAtrributes must run
     * before applyAttributes, because applyAttributes reads the fields it fills.
     */
    public IMobi_View(Context context, NamedNodeMap attrs, AttributeBuilder.ImLayout imLayout, UIBuilder uiBuilder) {
        super(context);
        this.context = context;
        this.uiBuilder = uiBuilder;
        setAtrributes(attrs);
        applyAttributes(imLayout);
        setClickable(true);

        // Only mBeforeScript runs on a click, and a null or empty script is skipped. The context
        // must be an AppBase, or the cast throws when a click runs a script.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBeforeScript != null && mBeforeScript.length() > 0)
                    ((AppBase) context).getWebCommandhandler().Execute(mBeforeScript);
            }
        });

    }

    @Override
    public void AddChild(View child) {

    }

    /**
     * imLayout must not be null, because a switch on a null enum throws NullPointerException. The
     * default branch returns without calling setLayoutParams, so the view keeps whatever params it
     * already had.
     */
    private void applyAttributes(AttributeBuilder.ImLayout imLayout) {

        ViewGroup.MarginLayoutParams params;
        switch (imLayout) {
            case LinearLayout:
                // Weight is applied only for a linear layout. It stays 0 unless
                // android:layout_weight was parsed.
                params = new LinearLayout.LayoutParams(width, height, weight);
                params.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                break;

            case RelativeLayout:
                params = new RelativeLayout.LayoutParams(width, height);
                // A value of 0 means no align attribute was true. Every RelativeLayout align
                // constant used above is positive.
                if (alignRule > 0) {
                    ((RelativeLayout.LayoutParams) params).addRule(alignRule, RelativeLayout.TRUE);
                }

                // anchorType may be LEFT_OF, which is 0, so only the anchor id decides
                if (anchorId != 0)
                    ((RelativeLayout.LayoutParams) params).addRule(anchorType, anchorId);

                params.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                break;

            case constraintLayout:
                params = new ConstraintLayout.LayoutParams(width, height);
                params.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                break;

            case FrameLayout:
                params = new FrameLayout.LayoutParams(width, height);
                params.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                break;

            default:
                return;
        }

        setLayoutParams(params);
    }

    /**
     * Uses the platform density conversion and rounds the result. With a density of 2.0, 10dip
     * becomes 20px.
     */
    private int dipToPx(int dip) {
        DisplayMetrics r = context.getApplicationContext().getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r));
    }

    /**
     * The scale is xdpi divided by 160, kept as a fraction. For example, an xdpi of 403.4 gives
     * 2.52, so 10dp becomes 25px.
     */
    private int dpToPx(int dp) {
        Resources r = context.getApplicationContext().getResources();
        int px = Math.round((float) dp * (r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    /**
     * Margins are held in pixels and default to 0. Start and end are passed to setMargins as the
     * left and right margins.
     */
    int marginStart = 0, marginTop = 0, marginEnd = 0, marginBottom = 0;

    /**
     * Compares each attribute node against every recognised name, so unknown names are ignored and
     * a later attribute of the same kind overwrites an earlier one. A background value that
     * Color.parseColor cannot read, or a weight value that Float.parseFloat cannot read, throws
     * out of the constructor, because neither call is caught.
     */
    private void setAtrributes(NamedNodeMap attrs) {
        for (int i = 0; i < attrs.getLength(); i++) {
            Node node = attrs.item(i);

            if (node.getNodeName().equals("android:layout_width"))
                setWidth(node.getNodeValue());

            if (node.getNodeName().equals("android:layout_height"))
                setHeight(node.getNodeValue());

            if (node.getNodeName().equals("android:background"))
                setBackgroundColor(Color.parseColor(node.getNodeValue()));

            if (node.getNodeName().equals("android:layout_marginTop"))
                setMarginTop(GetPixels(node.getNodeValue()));

            if (node.getNodeName().equals("android:layout_marginLeft") || node.getNodeName().equals("android:layout_marginStart"))
                setMarginStart(GetPixels(node.getNodeValue()));

            if (node.getNodeName().equals("android:layout_marginRight") || node.getNodeName().equals("android:layout_marginEnd"))
                setMarginEnd(GetPixels(node.getNodeValue()));

            if (node.getNodeName().equals("android:layout_marginBottom"))
                setMarginBottom(GetPixels(node.getNodeValue()));

            // alignRule holds a single rule, so when several align attributes are true, only the
            // last one processed is kept.
            if (node.getNodeName().equals("android:layout_alignParentLeft") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.ALIGN_PARENT_LEFT;

            if (node.getNodeName().equals("android:layout_alignParentRight") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;

            if (node.getNodeName().equals("android:layout_centerInParent") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.CENTER_IN_PARENT;

            if (node.getNodeName().equals("android:layout_alignParentBottom") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;

            // The anchor must already be registered in uiBuilder under this id, or the attribute
            // is ignored.
            if (node.getNodeName().equals("android:layout_toRightOf")) {
                IMobi_CtrlBase iMobi_imageView = uiBuilder.getmCtrlBasehashList().get(node.getNodeValue());
                if (iMobi_imageView != null) {
                    anchorType = RelativeLayout.RIGHT_OF;
                    anchorId = ((View) iMobi_imageView).getId();
                }
            }

            // Both anchor attributes write the same two fields, so when toRightOf and toLeftOf
            // both resolve, the one processed later wins.
            if (node.getNodeName().equals("android:layout_toLeftOf")) {
                IMobi_CtrlBase iMobi_imageView = uiBuilder.getmCtrlBasehashList().get(node.getNodeValue());
                if (iMobi_imageView != null) {
                    anchorType = RelativeLayout.LEFT_OF;
                    anchorId = ((View) iMobi_imageView).getId();
                }
            }


            if (node.getNodeName().equals("android:layout_weight"))
                weight = Float.parseFloat(node.getNodeValue());
        }
    }

    private void setHeight(String nodeValue) {
        // Only the exact strings wrap_content and match_parent (or fill_parent) are recognised.
        // Any other word parses to 0.
        height = nodeValue.equals("wrap_content") ? ViewGroup.LayoutParams.WRAP_CONTENT : (nodeValue.equals("match_parent") || nodeValue.equals("fill_parent")) ? ViewGroup.LayoutParams.MATCH_PARENT : GetPixels(nodeValue);
    }

    private void setMarginBottom(int height) {
        marginBottom = height;
    }

    private void setMarginEnd(int end) {
        marginEnd = end;
    }

    private void setMarginStart(int start) {
        marginStart = start;
    }

    private void setMarginTop(int top) {
        marginTop = top;
    }

    /**
     * Follows the same rules as setHeight. For example, "match_parent" gives MATCH_PARENT, "50px"
     * gives 50, and an unrecognised word gives 0.
     */
    private void setWidth(String nodeValue) {
        width = nodeValue.equals("wrap_content") ? ViewGroup.LayoutParams.WRAP_CONTENT : (nodeValue.equals("match_parent") || nodeValue.equals("fill_parent")) ? ViewGroup.LayoutParams.MATCH_PARENT : GetPixels(nodeValue);

    }

    @Override
    public void SetText(String text) {
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return layout;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout imLayout) {
        this.layout = imLayout;
    }

    /**
     * The script is only stored here and handed out by getOnLoad. Nothing in this class runs it.
     */
    @Override
    public void SetOnLoad(String onLoadScript) {
        mOnLoadScript = onLoadScript;
    }

    @Override
    public void SetOnAfterClick(String afterScript) {
        mAfterScript = afterScript;
    }

    @Override
    public void SetOnBeforeClick(String beforeScript) {
        mBeforeScript = beforeScript;
    }

    @Override
    public void OnResume() {
        // forceLayout only marks the view for remeasuring on the next layout pass. The resume
        // script then runs if it is not empty, and like the click script it needs an AppBase
        // context.
        forceLayout();
        if (monResume != null && monResume.length() > 0) {
            ((AppBase) context).getWebCommandhandler().Execute(monResume);
        }
    }

    @Override
    public void SetonResume(String onResume) {
        monResume = onResume;
    }

    @Override
    public void Hide() {
        // GONE removes the view from layout entirely, so it takes up no space. RelativeLayout.GONE
        // is the inherited View constant.
        super.setVisibility(RelativeLayout.GONE);
    }

    @Override
    public void Show() {
        // VISIBLE restores both drawing and the view's layout space after Hide.
        super.setVisibility(RelativeLayout.VISIBLE);
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }
}
