/*
 * Builds a vertical RecyclerView from parsed XML attributes and sizes it for the parent container
 * it will sit in. The markup constructor stores the context, the UI builder and the parent's
 * layout kind, and fills mList. It then runs Init. Init first sets default wrap_content
 * RelativeLayout params, a LinearLayoutManager and a DefaultItemAnimator. Next, setAtrributes
 * applies the background and copies width, height, margins and RelativeLayout align and anchor
 * rules into fields. Last, applyAttributes turns those fields into layout params of the parent's
 * kind. The other methods store scripts, toggle visibility and run the resume script through the
 * application's web command handler.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ImRecyclerView extends RecyclerView implements IMobi_CtrlBase {

    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private String mOnLoadScript;
    private String mBeforeScript;
    private String mAfterScript;
    private String monResume;
    private int weight;
    private int innerPaddingBottom;
    private int innerPaddingRight;
    private int innerPaddingLeft;
    private int innerPaddingTop;
    /**
     * Layout kind of the parent control; it decides which LayoutParams class applyAttributes
     * builds.
     */
    private AttributeBuilder.ImLayout imLayout;
    private Context mContext;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    View indicator = null;
    int marginStart = 0;
    int marginTop = 0;;
    int marginEnd = 0;
    int marginBottom = 0;;
    /**
     * A RelativeLayout verb such as ALIGN_PARENT_LEFT, or 0 when no align attribute was true.
     */
    int alignRule;
    /**
     * Stays 0 when no layout_width attribute is present, and the params built in applyAttributes
     * then get that width. Otherwise it holds WRAP_CONTENT, MATCH_PARENT or a pixel count.
     */
    int layoutWidth;
    int layoutHeight;
    /**
     * View id of the sibling named by layout_toRightOf or layout_toLeftOf, paired with anchorRule
     * (RIGHT_OF or LEFT_OF). Both stay 0 when no such sibling was found.
     */
    int anchorId;
    int anchorRule;
    /**
     * Map of already built controls that the anchor attributes are resolved against.
     */
    UIBuilder uiBuilder;
    private ArrayList<String> mList = new ArrayList<>();

    /**
     * Used when Android inflates the view: only RecyclerView's own setup runs, so mContext,
     * uiBuilder and imLayout stay null and no attributes are read.
     */
    public ImRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mContext and uiBuilder must be assigned before Init, because the unit conversions read
     * display metrics through mContext and the anchor attributes look up siblings through
     * uiBuilder.
     */
    public ImRecyclerView(Context context, NamedNodeMap nnm, IMobi_CtrlBase ctrlBase, UIBuilder uiBuilder,boolean preIndicator) {
        super(context);
        this.mContext = context;
        this.uiBuilder = uiBuilder;
        this.imLayout = ctrlBase.getIMLayout();
        populateList();
        Init(context, nnm, ctrlBase.getIMLayout());
    }

    /**
     * Returns the part after the colon of the last ';'-separated entry that contains the
     * lower-cased name, or "0px" when the name does not occur. For example,
     * ("padding-top:4px;margin:0", "padding-top") gives "4px". With no ';', the whole style is
     * split once, so "padding:8dp" gives "8dp".
     */
    private String GetPadding(String style, String padding_name) {
        padding_name = padding_name.toLowerCase();
        boolean contains = style.contains(padding_name);
        String paddingVal = "0px";
        if (!contains) {
            paddingVal = "0px";
        } else {
            if (style.contains(";")) {
                String[] styleval = style.split(";");
                for (String padding : styleval) {
                    if (padding.contains(padding_name) && padding.contains(":")) {
                        paddingVal = padding.split(":")[1];
                    }
                }
            } else {
                paddingVal = style.split(":")[1];
            }
        }
        return paddingVal;
    }

    /**
     * Converts a dimension string to whole pixels, picking the unit by substring. "12dp" goes
     * through dpToPx, "8px" is taken as is, "4dip" goes through dipToPx, "14sp" is scaled by the
     * font settings and truncated by the cast, and a bare "5" is 5. Any parse failure, such as
     * "12.5dp" or a null value, is printed and gives 0.
     */
    private int GetPixels(String val) {
        int pixels = 0;
        try {
            if (val.contains("dp")) {
                pixels = Integer.parseInt(val.replace("dp", ""));
                pixels = dpToPx(pixels);
            } else if (val.contains("px")) {
                val = val.replace("px", "");
                pixels = Integer.parseInt(val);
            } else if (val.contains("dip")) {
                pixels = Integer.parseInt(val.replace("dip", ""));
                pixels = dipToPx(pixels);
            } else if (val.contains("sp")) {
                pixels = Integer.parseInt(val.replace("sp", ""));
                // Convert scale-independent pixels to pixels
                pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, pixels, mContext.getResources().getDisplayMetrics());
            } else {
                pixels = Integer.parseInt(val);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pixels;
    }

    /**
     * Order matters: the default params and layout manager come first, the attribute pass fills
     * the fields, and only then are the final params built from them. Building the params before
     * the pass would use the zero defaults.
     */
    private void Init(Context context, NamedNodeMap nnm, AttributeBuilder.ImLayout layout) {
        InitializeItems(layout);
        setAtrributes(nnm);
        applyAttributes(layout);
    }

    /**
     * A LinearLayoutManager built from a context lays items out vertically. These wrap_content
     * RelativeLayout params survive only when applyAttributes matches none of its cases.
     */
    private void InitializeItems(AttributeBuilder.ImLayout layout) {
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        setLayoutManager(new LinearLayoutManager(mContext));
        setItemAnimator(new DefaultItemAnimator());
    }

    private View SetIndicator(Boolean targetctrl, int i) {
        LinearLayout indicator = new LinearLayout(mContext);
        indicator.setOrientation(LinearLayout.HORIZONTAL);

        for (int a = 0; a < i; a++) {
            TextView objIndicator = new TextView(mContext);
            objIndicator.setText("o");
        }
        return this.indicator;
    }

    private void applyAttributes(AttributeBuilder.ImLayout imlayout) {
        switch (imlayout) {

            case RelativeLayout:

                RelativeLayout.LayoutParams lprelativelayout = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                // Only one align rule is ever kept; the last matching attribute in node-map order
                // wins.
                if (alignRule > 0)
                    lprelativelayout.addRule(alignRule, RelativeLayout.TRUE);
                // The last of layout_toRightOf or layout_toLeftOf that resolved to a sibling
                // decides both the rule and the id.
                if (anchorId != 0 && anchorRule != 0)
                    lprelativelayout.addRule(anchorRule, anchorId);
                // marginStart and marginEnd go in as left and right, so they are not mirrored in
                // right-to-left layouts.
                lprelativelayout.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                setLayoutParams(lprelativelayout);
                break;

            case LinearLayout:
                LinearLayout.LayoutParams lplinearlayout = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
                lplinearlayout.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                setLayoutParams(lplinearlayout);
                break;

            case FrameLayout:
                FrameLayout.LayoutParams lpframelayout = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
                lpframelayout.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                setLayoutParams(lpframelayout);
                break;

            case constraintLayout:
                ConstraintLayout.LayoutParams lpconstraintlayout = new ConstraintLayout.LayoutParams(layoutWidth, layoutHeight);
                lpconstraintlayout.setMargins(marginStart, marginTop, marginEnd, marginBottom);
                setLayoutParams(lpconstraintlayout);
                break;

        }

    }

    /**
     * applyDimension multiplies by the display's density and the result is rounded; at density
     * 3.0, 4dip gives 12px. dpToPx below scales by the same density, so "dp" and "dip" give equal
     * results here.
     */
    private int dipToPx(int pixels) {
        return Math.round(
                android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, (float) pixels,
                        mContext.getApplicationContext().getResources().getDisplayMetrics()));
    }

    /**
     * The display's logical density factor is applied and the result rounded; at density 2.0,
     * 10dp gives 20px.
     */
    private int dpToPx(int pixels) {
        float densityDpi = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(((float) pixels * densityDpi));
    }

    /**
     * Each attribute is tested against every name on its own. Node-map order only matters where
     * two attributes write the same field, as with layout_marginLeft and layout_marginStart, or
     * the align attributes.
     */
    private void setAtrributes(NamedNodeMap nnm) {
        for (int i = 0; i < nnm.getLength(); i++) {

            Node node = nnm.item(i);
            if (node.getNodeName().equals("android:layout_width"))
                setWidth(node.getNodeValue());
            if (node.getNodeName().equals("android:layout_height"))
                setHeight(node.getNodeValue());
            // Color.parseColor throws IllegalArgumentException for an unknown color string, and
            // nothing here catches it, so construction fails.
            if (node.getNodeName().equals("android:background")) {
                setBackgroundColor(Color.parseColor(node.getNodeValue()));
            }

            if (node.getNodeName().equals("android:layout_marginTop")) {
                setMarginTop(GetPixels(node.getNodeValue()));
            }

            if (node.getNodeName().equals("android:layout_marginLeft") || node.getNodeName().equals("android:layout_marginStart")) {
                setMarginStart(GetPixels(node.getNodeValue()));
            }

            if (node.getNodeName().equals("android:layout_marginRight") || node.getNodeName().equals("android:layout_marginEnd")) {
                setMarginEnd(GetPixels(node.getNodeValue()));
            }

            if (node.getNodeName().equals("android:layout_marginBottom")) {
                setMarginBottom(GetPixels(node.getNodeValue()));
            }

            // Values compare case-insensitively, so "TRUE" counts. A "false" value leaves any
            // earlier align rule in place.
            if (node.getNodeName().equals("android:layout_alignParentLeft") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.ALIGN_PARENT_LEFT;

            if (node.getNodeName().equals("android:layout_alignParentRight") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;

            if (node.getNodeName().equals("android:layout_centerInParent") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.CENTER_IN_PARENT;

            if (node.getNodeName().equals("android:layout_centerInParent") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.CENTER_IN_PARENT;

            if (node.getNodeName().equals("android:layout_alignParentBottom") && node.getNodeValue().toLowerCase().equals("true"))
                alignRule = RelativeLayout.ALIGN_PARENT_BOTTOM;

            if (node.getNodeName().equals("android:layout_toRightOf")) {
                // The attribute value is the key of a control the builder has already registered.
                // A control built after this one is not found, and the attribute is then ignored.
                // The control found must be a View for the cast.
                IMobi_CtrlBase myicon = uiBuilder.getmCtrlBasehashList().get(node.getNodeValue());
                if (myicon != null) {
                    anchorRule = RelativeLayout.RIGHT_OF;
                    anchorId = ((View) myicon).getId();
                }
            }

            if (node.getNodeName().equals("android:layout_toLeftOf")) {
                IMobi_CtrlBase myicon = uiBuilder.getmCtrlBasehashList().get(node.getNodeValue());
                if (myicon != null) {
                    anchorRule = RelativeLayout.LEFT_OF;
                    anchorId = ((View) myicon).getId();
                }
            }
        }
    }

    /**
     * Anything other than the keywords goes through GetPixels, so an unparseable value gives a
     * height of 0.
     */
    private void setHeight(String value) {
        if (value.equals("wrap_content"))
            this.layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        else if (value.equals("match_parent") || value.equals("fill_parent"))
            this.layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            this.layoutHeight = GetPixels(value);
    }

    private void setMarginBottom(int i) {
        this.marginBottom = i;
    }

    private void setMarginEnd(int i) {
        this.marginEnd = i;
    }

    private void setMarginStart(int i) {
        this.marginStart = i;
    }

    private void setMarginTop(int i) {
        this.marginTop = i;
    }

    /**
     * Follows the same rules as setHeight: "120dp" at density 2.0 gives a width of 240.
     */
    private void setWidth(String value) {
        if (value.equals("wrap_content"))
            this.layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        else if (value.equals("match_parent") || value.equals("fill_parent"))
            this.layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            this.layoutWidth = GetPixels(value);
    }

    /**
     * Reports the parent's layout kind taken at construction, or the value last passed to
     * setLayout.
     */
    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return this.imLayout;
    }

    @Override
    public void SetOnLoad(String script) {
        this.mOnLoadScript = script;
    }

    @Override
    public void SetOnBeforeClick(String script) {
        this.mBeforeScript = script;
    }

    @Override
    public void SetOnAfterClick(String script) {
        this.mAfterScript = script;
    }

    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void SetonResume(String onResume) {
        this.monResume = onResume;
    }

    /**
     * A null or empty script does nothing. Otherwise the context must be an AppBase, whose web
     * command handler runs the script.
     */
    @Override
    public void OnResume() {
        if (this.monResume != null && this.monResume.length() > 0)
            ((AppBase) mContext).getWebCommandhandler().Execute(this.monResume);
    }

    @Override
    public void AddChild(View view) {
        addView(view);
    }

    /**
     * GONE frees the space the view took in layout, unlike INVISIBLE.
     */
    @Override
    public void Hide() {
        super.setVisibility(GONE);
    }

    @Override
    public void Show() {
        super.setVisibility(VISIBLE);
    }


    @Override
    public void SetText(String text) {

    }

    /**
     * Only changes what getIMLayout reports; the layout params already built by applyAttributes
     * are not rebuilt.
     */
    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {
        this.imLayout=layout;
    }

      /**
       * Replaces mList with a new list holding the strings "1" to "5". The constructor calls it
       * before Init.
       */
      void populateList() {
         mList = new ArrayList<>(); // Initialize empty List
        mList.add("1");
        mList.add("2");
        mList.add("3");
        mList.add("4");
        mList.add("5");

  }

    public void setViewPager(ImRecyclerView imRecyclerView){

    }

}
