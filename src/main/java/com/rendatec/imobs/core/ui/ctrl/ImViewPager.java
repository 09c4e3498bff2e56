/*
 * Builds a ViewPager filled with three fixed pages and sizes it for the parent container it will
 * sit in. The markup constructor stores the context, the UI builder, whether to show a page
 * indicator and the parent's layout kind, then runs Init. InitializeItems builds the pages, an
 * optional row of "o" markers and the ViewPagerAdapter. setAtrributes then applies the background
 * and copies size, margins and RelativeLayout align and anchor rules into fields. applyAttributes
 * turns those fields into layout params of the parent's kind. The other methods store scripts,
 * toggle visibility and run the resume script through the application's web command handler.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.ViewPagerAdapter;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ImViewPager extends ViewPager implements IMobi_CtrlBase {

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
     * Created once in InitializeItems from pageViews and the indicator row. It stays null for
     * views made by the inflation constructor.
     */
    private ViewPagerAdapter pagerAdapter = null;
    private AttributeBuilder.ImLayout imLayout;

    private Context mContext;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    View indicator = null;
    int marginStart = 0, marginTop = 0, marginEnd = 0, marginBottom = 0;
    /**
     * A RelativeLayout verb such as ALIGN_PARENT_BOTTOM; the last true align attribute in node-map
     * order sets it.
     */
    int alignRule;
    int layoutWidth;
    int layoutHeight;
    int anchorId;
    int anchorRule;
    /**
     * Copied from preIndicator before Init, since InitializeItems reads it to decide whether to
     * build the indicator row.
     */
    boolean showIndicator;
    UIBuilder uiBuilder;

    /**
     * Pages in display order. The field initializer runs after super(context) and before the
     * constructor body, so the list exists when InitializeItems appends to it.
     */
    ArrayList<View> pageViews = new ArrayList<>();

    /**
     * Used when Android inflates the view: no pages or adapter are built, and mContext, uiBuilder
     * and imLayout stay null.
     */
    public ImViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * mContext, uiBuilder and showIndicator must all be set before Init. The pages and indicator
     * need the context and flag, and the anchor attributes look up siblings through uiBuilder.
     */
    public ImViewPager(Context context, NamedNodeMap nnm, IMobi_CtrlBase ctrlBase, UIBuilder uiBuilder, boolean preIndicator) {
        super(context);
        this.mContext = context;
        this.uiBuilder = uiBuilder;
        this.showIndicator = preIndicator;
        this.imLayout = ctrlBase.getIMLayout();
        Init(context, nnm, ctrlBase.getIMLayout());
    }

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
     * Picks the unit by substring, and any parse failure gives 0. For example, "8px" gives 8, "5"
     * gives 5 and "12.5dp" gives 0. "dp" goes through the xdpi-based dpToPx, while "dip" goes
     * through the density-based dipToPx.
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
     * Pages and adapter come first, then the attribute pass fills the fields, and only then are
     * the final params built from those fields.
     */
    private void Init(Context context, NamedNodeMap nnm, AttributeBuilder.ImLayout imLayout) {
        InitializeItems(imLayout);
        setAtrributes(nnm);
        applyAttributes(imLayout);
    }

    /**
     * Three pages are added in order. The first is a vertical layout with a "Hello" label and a
     * text view showing a hint. The other two are relative layouts, each holding the
     * alert_dialog_icon drawable. The adapter gets the pages and the indicator row, or null when
     * no indicator was asked for. It is set on the pager and then told its data changed.
     */
    private void InitializeItems(AttributeBuilder.ImLayout layout) {

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView urgentpage = new TextView(mContext);
        urgentpage.setText("Hello");
        linearLayout.addView(urgentpage);

        TextView editPage = new TextView(mContext);
        editPage.setHint("Please type here");
        linearLayout.addView(editPage);

        pageViews.add(linearLayout);

        RelativeLayout yellowPage = new RelativeLayout(mContext);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.alert_dialog_icon);
        yellowPage.addView(imageView);
        pageViews.add(yellowPage);

        RelativeLayout grayPage = new RelativeLayout(mContext);
        ImageView imageView2 = new ImageView(mContext);
        imageView2.setImageResource(R.drawable.alert_dialog_icon);
        grayPage.addView(imageView2);
        pageViews.add(grayPage);

        // Default wrap_content params; applyAttributes replaces them when the layout kind matches
        // one of its cases.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The marker count follows the page count, so three markers here.
        View pageIndicator = showIndicator ? SetIndicator(true, pageViews.size()) : null;

        pagerAdapter = new ViewPagerAdapter(mContext, pageViews, pageIndicator);
        setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Builds a horizontal row with i TextViews, each showing "o": i = 3 gives three markers and i
     * = 0 an empty row.
     */
    private View SetIndicator(Boolean targetctrl, int i) {
        LinearLayout indicator = new LinearLayout(mContext);
        indicator.setOrientation(LinearLayout.HORIZONTAL);

        for (int a = 0; a < i; a++) {
            TextView objIndicator = new TextView(mContext);
            objIndicator.setText("o");
            indicator.addView(objIndicator);
        }
        return indicator;
    }

    private void applyAttributes(AttributeBuilder.ImLayout imlayout) {
        switch (imlayout) {
            case RelativeLayout:

                RelativeLayout.LayoutParams lprelativelayout = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
                // alignRule stays 0, and is skipped, when no align attribute is true.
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
     * Uses the display density, whereas dpToPx uses xdpi, so the two units can differ. At density
     * 2.625 and xdpi 403, 10dip gives 26px but 10dp gives 25px.
     */
    private int dipToPx(int pixels) {
        return Math.round(
                android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, (float) pixels,
                        mContext.getApplicationContext().getResources().getDisplayMetrics()));
    }

    /**
     * The factor xdpi / 160 is kept as a float and the result is rounded. An xdpi of 480 gives 3,
     * so 6dp is 18px.
     */
    private int dpToPx(int pixels) {
        float densityDpi = mContext.getApplicationContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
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
                // The value is the key of a control the builder has already registered. A control
                // built after this one is not found, and the attribute is then ignored. The
                // control found must be a View for the cast.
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
     * Besides wrap_content and match_parent (or fill_parent), the value is parsed as a
     * dimension; a value that fails to parse gives a height of 0.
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
     * Keywords map to the ViewGroup constants; anything else becomes pixels, so "40px" gives 40
     * and an unparseable value gives 0.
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

    /**
     * Goes straight to the ViewPager's addView; pageViews and the adapter are left unchanged.
     */
    @Override
    public void AddChild(View view) {
        addView(view);
    }

    /**
     * GONE frees the space the pager took in layout, unlike INVISIBLE.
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
        this.imLayout = layout;
    }

    public void setViewPager(ImViewPager imViewPager){

    }

}
