package com.rendatec.imobs.core.data;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.data.ws.GlideApp;
import com.rendatec.imobs.core.database.DBMessage;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid adapter for menu items, with optional count badges drawn at the corners of the icon.
 */
public class MenuGridAdapter extends ArrayAdapter<Menuitem> {
    /**
     * Static caches, filled on first use and shared by all instances.
     */
    private static DisplayMetrics mDisplayMetrics;
    private static float density;
    AppBase context;
    List<Menuitem> items;
    int layoutResId;
    /**
     * Maps a parameter name to the badge TextView that shows its count. It is created with the
     * first badge.
     */
    private HashMap<String, View> mBadgeViewList;

    public MenuGridAdapter(AppBase context, int layoutResourceId,
                           List<Menuitem> items) {
        super(context.getApplicationContext(), layoutResourceId, items);
        this.layoutResId = layoutResourceId;

        this.context = context;
        this.items = items;

    }

    @Override
    @SuppressLint("ParserError")
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        // A new view is inflated on every call and convertView is ignored, so nothing from a
        // previously shown item carries over.
        convertView = inflater.inflate(this.layoutResId, parent, false);

        TextView txtname = (TextView) convertView.findViewById(R.id.txtname);
        Menuitem item = items.get(position);

        txtname.setText(item.getName());
        if (item.getFontsize() > 0)
            txtname.setTextSize(item.getFontsize());
        if (item.getFontColor().length() > 0)
            txtname.setTextColor(Color.parseColor(item.getFontColor()));
        if (item.getCommand().equals("search") && item.getSearchtype().equals("message")) {
            txtname.setText(item.getName());
        }

        if (item.getCommand().equals("message")) {
            txtname.setTextColor(item.getHasread() ? Color.GRAY : Color.BLACK);
            // Message names are cut to their first 20 characters.
            txtname.setText(item.getName().length() > 20 ? item.getName().substring(0, 20) : item.getName());
        }
        ImageView imgsplash = null;
        if (item.getImageName() != null) {
            imgsplash = (ImageView) convertView.findViewById(R.id.imgMenu);
            String imgurl = ImageManager.GetImageUrl(this.context, item.getImageName());
            if (imgurl != null && imgurl.length() > 0) {

                GlideApp.with(context).load(imgurl).centerCrop().placeholder(R.mipmap.img_loading).dontAnimate().
                        into(imgsplash);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imgsplash.setLayoutParams(p);

                // Badges are added only when the item has a non-empty image URL. A count of
                // "[key]" is read from the item's attribute map, and the badge is skipped if that
                // gives null.
                ArrayList<BadgeAttr> badgeAttr = item.getmBadgeList();
                if (badgeAttr != null && badgeAttr.size() > 0) {
                    for (int a = 0; a < badgeAttr.size(); a++) {
                        String value = badgeAttr.get(a).getCount();
                        if (value.contains("[")) {
                            String key = value.replace("[", "").replace("]", "");
                            value = item.getAttrHashMap().get(key);
                        }
                        if (value != null)
                            AddBubble(convertView, badgeAttr.get(a), item, value);
                    }
                }

            }
        }
        convertView.setTag(item);

        return convertView;
    }

    private void AddBubble(View mainview, BadgeAttr badgedata, Menuitem menu, String value) {

        RelativeLayout rlimage = (RelativeLayout) mainview.findViewById(R.id.rlicon);
        CreateBubble(mainview, menu, badgedata, value);
    }

    /**
     * The message listener is registered once per adapter, with the first badge. Later calls only
     * add keys. A name maps to the last view registered under it. The listener runs on the UI
     * thread, recounts all messages for that header's parameters and ignores any exception.
     */
    private void AddTOBadgeViewList(String[] paramNames, View v) {

        if (mBadgeViewList == null) {
            mBadgeViewList = new HashMap<>();

            DBMessage.MessageEvent e = new DBMessage.MessageEvent() {

                @Override
                public void OnReceive(final GcmMessage msg) {

                    context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                TextView tv = (TextView) mBadgeViewList.get(msg.getmHeader());
                                if (tv != null) {

                                    String[] param = (String[]) tv.getTag();
                                    int count = GetMessageCount(param, true);
                                    tv.setText(Integer.toString(count));
                                    tv.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception ex) {

                            }

                        }
                    });

                }


            };

            DBMessage.GetInstance(context).AddMessageEvents(e);
        }
        for (int a = 0; a < paramNames.length; a++)
            mBadgeViewList.put(paramNames[a], v);

    }

    /**
     * "TR", "BL" and "BR" pick a corner, case-insensitively; anything else gives top-left. The
     * value has the form "type:name1,name2". "inbox:a,b" counts unread messages for a and b. A
     * value without a colon shows no badge, and the badge becomes visible only when the count is
     * above 0.
     */
    private void CreateBubble(View mainview, Menuitem item, BadgeAttr badge, String value) {

        int tid = R.id.tvtl;
        if (badge.getPosition().equalsIgnoreCase("TR")) {

            tid = R.id.tvtr;
        } else if (badge.getPosition().equalsIgnoreCase("BL")) {
            tid = R.id.tvbl;
        } else if (badge.getPosition().equalsIgnoreCase("BR")) {

            tid = R.id.tvbr;
        }

        int count = 0;
        String[] arrvalue = value.split(":");
        if (arrvalue.length > 1) {

            String[] paramname = arrvalue[1].split(",");

            TextView tv = (TextView) mainview.findViewById(tid);

            tv.setTag(paramname);
            AddTOBadgeViewList(paramname, tv);
            if (arrvalue[0].equalsIgnoreCase("inbox"))
                count = GetMessageCount(paramname, false);

            Drawable d = CreateDrawable(badge, item);
            if (badge.getFontColor().length() > 0) {
                String color = badge.getFontColor();
                // A "[key]" font color is taken from the item's attribute map before parsing.
                if (color.contains("[")) {
                    String key = color.replace("[", "").replace("]", "");
                    color = item.getAttrHashMap().get(key);
                }

                if (color != null)
                    tv.setTextColor(Color.parseColor(color));
            }
            tv.setBackgroundDrawable(d);
            if (count > 0) {
                tv.setText(Integer.toString(count));
                tv.setVisibility(View.VISIBLE);

            }

        }

    }

    private Drawable CreateDrawable(BadgeAttr badge, Menuitem item) {

        GradientDrawable shape = (GradientDrawable) context.getResources().getDrawable(R.drawable.badge).mutate();

        shape.setColor(Color.parseColor(badge.getColor()));
        // The stroke is applied only when a width is given, and the stroke color must then parse.
        if (badge.getStrokeWidth().length() > 0) {

            int w = GetPixels(badge.getStrokeWidth());
            shape.setStroke(w, Color.parseColor(badge.getStrokeColor()));
        }

        return shape;
    }

    private int GetMessageCount(String[] param, boolean isall) {
        int count = DBMessage.GetInstance(context).GetUnReadMessageCount(param, isall);

        return count;

    }

    /**
     * "2dp" at density 2.0 gives 4, "3px" gives 3, and "2dip" goes through applyDimension. Any
     * other unit gives 0. Integer.parseInt throws on values such as "1.5dp".
     */
    private int GetPixels(String width) {

        int pixels = 0;
        if (width.contains("dp")) {
            pixels = dpToPx(Integer.parseInt(width.replace("dp", "")));
        } else if (width.contains("px")) {
            pixels = Integer.parseInt(width.replace("px", ""));
        } else if (width.contains("dip")) {
            pixels = dipToPx(Integer.parseInt(width.replace("dip", "")));
        }

        return pixels;
    }

    private int dipToPx(int dp) {
        if (mDisplayMetrics == null)
            mDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mDisplayMetrics));
        return px;

    }

    private int dpToPx(int dp) {
        if (density == 0)
            density = context.getApplicationContext().getResources().getDisplayMetrics().density;

        // 3dp at density 1.5 is 4.5, which rounds to 5.
        return Math.round(dp * density);
    }

    static class MenuHolder {
        public Menuitem item;
    }


}
