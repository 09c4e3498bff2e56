/*
 * Builds a bottom navigation bar from a parsed attribute map (NamedNodeMap) and the parent's
 * layout kind instead of from Android's own inflater. The main constructor stores the context and
 * builder and then calls Init, which inflates an inner BottomNavigationView, parses size, margin
 * and alignment attributes into fields, turns those fields into LayoutParams for the parent's
 * layout kind, and installs the tap listener. Each view passed to AddChild becomes one menu item
 * and may add a screen name to screenNames in the same order. A tap looks up the item's position
 * in that list and asks the AppBase context to navigate there. Script strings are stored on the
 * control, and the on-resume script is run through the app's command handler.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.GridViewAdapter;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The context must be an AppBase wherever a tap or OnResume runs, because both cast mContext to
 * it.
 */
public class ImBottomNavigationView extends BottomNavigationView  implements IMobi_CtrlBase {
    @Override
    public String getOnLoad() {
        return mOnLoadScript;
    }

    @Override
    public void SetOnLoad(String onLoadScript) {
        this.mOnLoadScript=onLoadScript;
    }



    private static final int MENU_ADD = Menu.FIRST;
    private static final int MENU_LIST = Menu.FIRST + 1;
    private static final int MENU_REFRESH =  Menu.FIRST + 2;
    private static final int MENU_LOGIN = Menu.FIRST + 3;
    private String mBeforeScript;
    private String mAfterScript;
    private AttributeBuilder.ImLayout imLayout;
    private GridViewAdapter gridAdapter = null;
     int layoutWidth;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * mContext and uiBuilder are set before Init because InitializeItems inflates with mContext
     * and setAtrributes resolves anchors through uiBuilder. Field initializers such as screenNames
     * and childViews have already run by the time super returns, so Init can use them. isRowView
     * is not read.
     */
    public ImBottomNavigationView(Context context,NamedNodeMap attr,IMobi_CtrlBase parentView,UIBuilder uiBuilder,boolean isRowView ) {
        super(context);
        mContext=context;
        this.uiBuilder=uiBuilder;
        imLayout = parentView.getIMLayout();
        Init(context, attr, parentView.getIMLayout());
    }

    int layoutHeight;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Only calls the superclass, so mContext, uiBuilder and navigationView keep their default
     * values and no attributes are parsed or applied.
     */
    public ImBottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Filled by the tap listener from the inner menu and read with indexOf to find a tapped item's
     * position.
     */
    List<MenuItem> menuItems=new ArrayList<>();
    BottomNavigationView navigationView;

    int itemCount=0;
    View indicatorView=null;
    private View SetIndicator( Boolean isIndence, int count){
        LinearLayout linearLayout =new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i=0;i<count;i++){
            TextView  view1=new TextView(mContext);
            view1.setText("o");
        }
        return indicatorView ;
    }

    private  String nScreen="";
    ArrayList<String> screenNames=new ArrayList<>();
    /**
     * Appends, so the n-th name belongs to the n-th menu item only if every child added through
     * AddChild carried a ControlProperties tag; an untagged child shifts the names of all later
     * items by one.
     */
    public void setNCreen(String screenName){
        screenNames.add(screenName);
    }
    public void setnScreen(String value){
        nScreen=value;
    }
    /**
     * The imLayout argument is not read here.
     */
    private void InitializeItems(AttributeBuilder.ImLayout imLayout) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is true, so the inflated layout becomes a child of this control, and
        // findViewById can then find the inner navigation view in this control's own tree. Menu
        // items and the listener go to that inner view, not to this control's menu.
        View view=inflater.inflate(R.layout.bottom_navigaion_view,this ,true);
        navigationView=findViewById(R.id.navigation);

    }
    private void SetClick(){
        // Needs navigationView, so it must run after InitializeItems.
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Appends every menu item on each tap, so the list grows by the menu size per tap.
                for(int i=0;i<navigationView.getMenu().size();i++){
                    menuItems.add(navigationView.getMenu().getItem(i));
                }

                // indexOf returns the first match, which always comes from the first copy that was
                // appended, so pos equals the item's position in the menu. For example, tapping
                // the third item gives 2.
                int pos=menuItems.indexOf(menuItem);
                AppBase appBase = (AppBase)mContext;
                // screenNames must have an entry at pos. Otherwise get throws
                // IndexOutOfBoundsException.
                String navigateTo= screenNames.get(pos);
                appBase.Navigate(navigateTo);
                menuItem.setChecked(true);
                // Returning true tells BottomNavigationView to show the item as selected.
                return true;

            }
        });

    }
    int anchorId;
    int anchorFlag;
    @Override
    public void AddChild(View view){
        childViews=getAllChildren(view);
        Drawable iconDrawable = null;
        String Title="";
        // When several views match, the last TextView and the last ImageView in depth-first order
        // win. With none, the title stays empty and the icon stays null.
        for ( View v : childViews) {
            if (v instanceof TextView){
                TextView textView=(TextView)v;
                Title=textView.getText().toString();
            }
            if (v instanceof ImageView){
                ImageView imageView=(ImageView)v;
                iconDrawable=imageView.getDrawable();
            }
        }
            // The black span covers the whole title, from index 0 to its length.
            SpannableString spanString = new SpannableString(Title);
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0);
        Menu menu = navigationView.getMenu();

        // Uses group 1, and itemCount+1 as both id and order. The first child gets id 1 and order
        // 1, the second gets 2 and 2, so items keep the order in which they were added.
        menu.add(1,itemCount+1,itemCount+1, spanString).setIcon(iconDrawable);
        itemCount++;
        // the item's screen, registered in item order for the tap
        if (view.getTag() instanceof AttributeBuilder.ControlProperties)
            setNCreen(((AttributeBuilder.ControlProperties) view.getTag()).getnscreen());
    }
    /**
     * Turns a dimension string into whole pixels. For example, "16dp" goes through dpToPx, "12sp"
     * is scaled by the font scale and truncated by the int cast, "20px" and a plain "8" are used
     * as they are.
     */
    private int GetPixels(String s){
        int r=0;
        try{
            // "dip" does not contain "dp", so "10dip" reaches the dip branch. The unit is removed
            // with replace, and any other suffix is left for parseInt.
            if (s.contains("dp")){
                r=Integer.parseInt(s.replace("dp",""));
                r= dpToPx(r);

            }else if (s.contains("px")){
                r=Integer.parseInt(s.replace("px",""));
            }else if (s.contains("dip")){
                r=Integer.parseInt(s.replace("dip",""));
                r= dipToPx(r);
            }else if (s.contains("sp")){
                r=Integer.parseInt(s.replace("sp",""));
                r=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, r, mContext.getResources().getDisplayMetrics());
            }else{
                r=Integer.parseInt(s);
            }

        }catch (Exception ex){
            // Any parse failure, such as "abc" or an empty string, leaves r at 0, so the margin or
            // size becomes 0 pixels.
            ex.printStackTrace();
        }
        return r;

    }
    private int dpToPx(int dp) {
        // Scales by the screen's physical horizontal dpi over the default density of 160, not by
        // the logical density that dipToPx uses, so "10dp" and "10dip" can give different pixel
        // counts. With an xdpi of 320, 16dp becomes 32 px.
        DisplayMetrics displayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        // scale factor is kept as a fraction
        int px = Math.round((float) dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
    private int dipToPx(int dipValue) {
        DisplayMetrics metrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
        // Uses the display's logical density. With a density of 2.0, 16 becomes 32 px, rounded to
        // the nearest integer.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
        return px;
    }
    /**
     * Reads the fields that setAtrributes filled, so it must run after it. layoutWidth and
     * layoutHeight stay 0 unless the attributes set them, and params built then have zero size.
     */
    private void  applyAttributes(AttributeBuilder.ImLayout imLayout){
        FrameLayout.LayoutParams frameLayoutParams = null;
        ViewGroup.MarginLayoutParams marginLayoutParams=null;
        LinearLayout.LayoutParams linearLayoutParams =null;
        ConstraintLayout.LayoutParams layoutParams=null;
        RelativeLayout.LayoutParams relativeLayoutParams=null;
        // imLayout must not be null, because a switch on a null enum throws NullPointerException.
        switch (imLayout){
            case AbsListView:
                // FrameLayout params are used for this case and no margins are set on them.
                marginLayoutParams = new FrameLayout.LayoutParams(layoutWidth,layoutHeight);
                setVerticalpacing(verticalSpacing);
                setHorizondalSpacing(horizontalSpacing);
                break;
            case RelativeLayout:
                relativeLayoutParams = new RelativeLayout.LayoutParams( layoutWidth,layoutHeight);
                // Rule constants are positive, so 0 means no rule.
                if (alignRule>0){
                    relativeLayoutParams.addRule(alignRule,RelativeLayout.TRUE);
                }
                // Only the last toRightOf or toLeftOf attribute that found its anchor survives,
                // because both write the same two fields.
                if (anchorId!=0){
                    relativeLayoutParams.addRule(anchorFlag,anchorId);
                }
                relativeLayoutParams.setMargins(marginStart,marginTop,marginEnd,marginBottom);
                break;
            case constraintLayout:
                layoutParams = new ConstraintLayout.LayoutParams(layoutWidth,layoutHeight);
                layoutParams.setMargins(marginStart,marginTop,marginEnd,marginBottom);
                break;
            case FrameLayout:
                frameLayoutParams = new FrameLayout.LayoutParams(layoutWidth,layoutHeight);
                frameLayoutParams.setMargins(marginStart,marginTop,marginEnd,marginBottom);
                break;
            case LinearLayout:
                linearLayoutParams = new LinearLayout.LayoutParams(layoutWidth,layoutHeight);
                linearLayoutParams.setMargins(marginStart,marginTop,marginEnd,marginBottom);
                break;
            // For any other layout kind no params are created, and the second switch leaves the
            // current layout params as they are.
            default:
                break;
        }
        // Each case installs the params built for the same case above.
        switch (imLayout){
            case AbsListView:
                setLayoutParams(marginLayoutParams);
                break;
            case RelativeLayout:
                setLayoutParams(relativeLayoutParams);
                break;
            case constraintLayout:
                setLayoutParams(layoutParams);
                break;
            case FrameLayout:
                setLayoutParams(frameLayoutParams);
                break;
            case LinearLayout:
                setLayoutParams(linearLayoutParams);
                break;
            default:
                break;
        }

    }
     /**
      * Margins and spacings are held in pixels after GetPixels, and are 0 when the attribute is
      * absent.
      */
     int marginStart=0;
     int marginTop=0;
     int marginEnd=0;
     int horizontalSpacing=0;
     int verticalSpacing=0;
     int marginBottom=0;
     UIBuilder uiBuilder;


    ArrayList<View> childViews=new ArrayList<>();
    private ArrayList<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }
        ArrayList <View> result = new ArrayList<View>();
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));
            result.addAll(viewArrayList);
        }
        return result;
    }
    private String GetPadding(String padding,String side){

        String r ="0px";
        side= side.toLowerCase();
        if (!padding.contains(side)){
            r ="0px";
        }else
        {
            if(padding.contains(";")){

                String[] rowItems=padding.split(";");
                for(String row: rowItems){
                    if (row.contains(side)&row.contains(":") ){
                        r=row.split(":")[1];
                    }
                }
            }else{

                r=padding.split(":")[1];
            }

        }

        return r;
    }
    /**
     * Holds a single RelativeLayout rule. Among the alignment attributes set to "true", the last
     * one in attribute order wins.
     */
    int alignRule;
    private void setAtrributes(NamedNodeMap atrributes) {
        int  sdk = android.os.Build.VERSION.SDK_INT;

        for (int i=0;i<atrributes.getLength();i++){
            Node node = atrributes.item(i);
            if (node.getNodeName().equals("android:layout_width")){
                setWidth(node.getNodeValue());
            }
            if (node.getNodeName().equals("android:layout_height")){
                setHeight(node.getNodeValue());
            }
            if (node.getNodeName().equals("android:background")){
                // Color.parseColor throws IllegalArgumentException on an unknown color string.
                // Nothing here catches it, so construction fails.
                int color =Color.parseColor(node.getNodeValue());
                setBackgroundColor(color);
            }
            if (node.getNodeName().equals("android:layout_marginTop")){
                setMarginTop(GetPixels(node.getNodeValue()));

            }
            if (node.getNodeName().equals("android:layout_marginLeft") || node.getNodeName().equals("android:layout_marginStart")){
                setMarginStart(GetPixels(node.getNodeValue()));

            }
            if (node.getNodeName().equals("android:layout_marginRight") || node.getNodeName().equals("android:layout_marginEnd")){
                setMarginEnd(GetPixels(node.getNodeValue()));

            }
            if (node.getNodeName().equals("android:layout_marginBottom")){
                setMarginBottom(GetPixels(node.getNodeValue()));

            }
            if (node.getNodeName().equals("android:layout_alignParentLeft")){
                // The comparison ignores case, so "True" counts, and any value other than true
                // leaves alignRule unchanged.
                if (node.getNodeValue().toLowerCase().equals("true")){
                    alignRule=RelativeLayout.ALIGN_PARENT_LEFT;
                }
            }
            if (node.getNodeName().equals("android:layout_alignParentRight")){
                if (node.getNodeValue().toLowerCase().equals("true")){
                    alignRule=RelativeLayout.ALIGN_PARENT_RIGHT;
                }
            }
            if (node.getNodeName().equals("android:layout_centerInParent")){
                if (node.getNodeValue().toLowerCase().equals("true")){
                    alignRule=RelativeLayout.CENTER_IN_PARENT;
                }
            }
            if (node.getNodeName().equals("android:layout_centerInParent")){
                if (node.getNodeValue().toLowerCase().equals("true")){
                    alignRule=RelativeLayout.CENTER_IN_PARENT;
                }
            }
            if (node.getNodeName().equals("android:layout_alignParentBottom")){
                if (node.getNodeValue().toLowerCase().equals("true")){
                    alignRule=RelativeLayout.ALIGN_PARENT_BOTTOM;
                }
            }
            if (node.getNodeName().equals("android:layout_toRightOf")){

                // The attribute value is used unchanged as the key, so only controls already in
                // the builder's map at construction time can serve as anchors. With no match, the
                // anchor fields stay as they were.
                IMobi_CtrlBase baseCtrl = uiBuilder.getmCtrlBasehashList().get(node.getNodeValue());
                if (baseCtrl!=null) {
                    anchorFlag=RelativeLayout.RIGHT_OF;
                    // This anchor must be a View, or the cast throws.
                    anchorId = ((View)baseCtrl).getId();
                }
            }
            if (node.getNodeName().equals("android:layout_toLeftOf")){

                IMobi_CtrlBase baseCtrl = uiBuilder.getmCtrlBasehashList().get(node.getNodeValue());
                if (baseCtrl!=null) {
                    anchorFlag=RelativeLayout.LEFT_OF;
                    anchorId = ((View)baseCtrl).getId();
                }
            }
            // & evaluates both sides, and the value is applied only on API 16 or higher.
            if (node.getNodeName().equals("android:verticalSpacing") & sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                setVerticalpacing(GetPixels(node.getNodeValue()));
            }
            if (node.getNodeName().equals("android:horizontalSpacing") & sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                setHorizondalSpacing(GetPixels(node.getNodeValue()));
            }
        }
    }

    private void setMarginBottom(int pixels) {
        marginBottom=pixels;
    }

    private void setHorizondalSpacing(int pixels) {
        horizontalSpacing=pixels;
    }

    private void setVerticalpacing(int pixels) {
        verticalSpacing = pixels;
    }

    private void setMarginEnd(int pixels) {
        marginEnd=pixels;
    }
    private void setMarginStart(int pixels) {
        marginStart=pixels;
    }

    private void setMarginTop(int pixels) {

        marginTop =pixels;

    }

    /**
     * "wrap_content" maps to WRAP_CONTENT (-2), "match_parent" and "fill_parent" map to
     * MATCH_PARENT (-1), and any other value, such as "56dp", goes through GetPixels.
     */
    private void setWidth(String layout_width) {

        if (layout_width.equals("wrap_content")){
            layoutWidth =ViewGroup.LayoutParams.WRAP_CONTENT;
        }else if (layout_width.equals("match_parent") || layout_width.equals("fill_parent")){
            layoutWidth=ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            layoutWidth =GetPixels(layout_width);
        }
    }
    private void setHeight(String layout_height) {
        if (layout_height.equals("wrap_content")){
            layoutHeight =ViewGroup.LayoutParams.WRAP_CONTENT;
        }else if (layout_height.equals("match_parent") || layout_height.equals("fill_parent")){
            layoutHeight=ViewGroup.LayoutParams.MATCH_PARENT;
        }else{
            layoutHeight = GetPixels(layout_height);
        }
    }
    @Override
    public void SetText(String value) {

    }

    @Override
    public void Hide() {
        // GONE also frees the control's layout space, unlike INVISIBLE.
        this.setVisibility(View.GONE);
    }

    @Override
    public void Show() {
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return imLayout;
    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout imLayout) {
        this.imLayout=imLayout;
    }

    private Context mContext;
    /**
     * The order matters: inflation creates navigationView, parsing fills the fields, applying
     * reads them, and the listener needs navigationView.
     */
    public void Init(Context context, NamedNodeMap atts, AttributeBuilder.ImLayout imLayout){
        InitializeItems(imLayout);
        setAtrributes(atts);
        applyAttributes(imLayout);
        SetClick();
    }
    private String mOnLoadScript;
    private String monResume;

    @Override
    public void SetonResume(String script) {
        this.monResume=script;
    }

    @Override
    public void OnResume() {

        // A null or empty script is skipped. Otherwise it is handed to the AppBase command handler
        // each time OnResume is called.
        if (monResume!=null && monResume.length()>0 ) {
            AppBase appBase = (AppBase) mContext;
            appBase.getWebCommandhandler().Execute(monResume);
        }
    }
    @Override
    public void SetOnBeforeClick(String script) {
        this.mBeforeScript=script;

    }
    @Override
    public void SetOnAfterClick(String script) {
        this. mAfterScript=script;

    }
}
