/*
 * Binds Menuitem objects to list rows, with name filtering and per-item styling. The constructor
 * hands its list to ArrayAdapter as the shown list and copies its references into originalItems.
 * The filter searches that copy, and publishResults clears and refills the shown list, so getView
 * and isEnabled read whatever the last filter published. An item with id "0" is a placeholder: the
 * filter shows it when nothing matches, getView centres it, and isEnabled disables it when there
 * is no location filter. With a location filter, rows are styled and enabled by
 * Menuitem.isInRange.
 */
package com.rendatec.imobs.core.data;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<Menuitem> {

    // Your sent context
    AppBase context;
    // Items currently shown by the adapter
    List<Menuitem> items;
    /**
     * Snapshot taken by Duplicate; the filter searches this list, so items dropped by an earlier
     * filter can match again.
     */
    List<Menuitem> originalItems;

    int layoutResId;
    /**
     * When true, rows are coloured and enabled by isInRange instead of by the id "0" placeholder
     * rule.
     */
    private boolean mhaslocationFilter;
    private ImobiLookupFilter imobiLookupFilter;

    public MenuAdapter(AppBase context, int layoutResourceId, List<Menuitem> menuitems, boolean hasLocation) {
        super(context.getApplicationContext(), layoutResourceId, menuitems);
        this.layoutResId = layoutResourceId;

        this.context = context;
        // The same list object goes to super, so clear() and add() in publishResults change what
        // items holds.
        this.items = menuitems;

        Duplicate(menuitems);
        mhaslocationFilter = hasLocation;
    }

    /**
     * Copies element references, not the Menuitem objects, so a change made to a shown item is
     * also seen by the filter.
     */
    private void Duplicate(List<Menuitem> menuitems) {

        originalItems = new ArrayList<Menuitem>();
        for (Menuitem m : menuitems) {

            originalItems.add(m);
        }

    }

    @Override
    public Filter getFilter() {

        if (imobiLookupFilter == null)
            imobiLookupFilter = new ImobiLookupFilter();

        return imobiLookupFilter;

    }

    /**
     * Filters the menu items by name.
     */
    private class ImobiLookupFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // We implement here the filter logic

            FilterResults results = new FilterResults();
            // A null or empty constraint publishes originalItems itself, which publishResults
            // copies back into the shown list.
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = originalItems;
                results.count = originalItems.size();

            } else {

                List<Menuitem> foundItems = new ArrayList<Menuitem>();
                Menuitem empty = null;
                for (Menuitem g : originalItems) {

                    // Case-insensitive substring match: constraint "ab" matches "Cabin" and "LAB"
                    // but not "Desk".
                    if (g.getName().toUpperCase().contains(constraint.toString().toUpperCase()))
                        foundItems.add(g);

                    // Remembers the last original item whose id is "0", to reuse as the no-result
                    // row.
                    if (g.getId().equals("0")) {
                        g.setId("0");
                        empty = g;
                    }

                }

                // With no match, exactly one id "0" row is shown: the remembered placeholder, or
                // else a new item named "-- no result--".
                if (foundItems.size() == 0) {

                    if (empty == null) {
                        empty = new Menuitem();
                        empty.setId("0");
                        empty.setName("-- no result--");
                    }

                    foundItems.add(empty);
                }
                results.values = foundItems;
                results.count = foundItems.size();
            }
            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            List<Menuitem> refreshitems = (List<Menuitem>) results.values;

            notifyDataSetChanged();
            // clear() and add() go through ArrayAdapter and change the list shared with items; the
            // final call asks the list view to rebuild its rows.
            clear();

            for (int a = 0, lsize = refreshitems.size(); a < lsize; a++) {

                add(refreshitems.get(a));
            }
            notifyDataSetInvalidated();

        }

    }

    @Override
    @SuppressLint("ParserError")
    public View getView(int position, View convertView, ViewGroup parent) {

        // Positions past the shown list return convertView as given and unbound, which may be
        // null.
        if (position < items.size()) {
            if (convertView == null) {

                LayoutInflater inflater = context.getLayoutInflater();

                convertView = inflater.inflate(this.layoutResId, parent, false);

            }

            TextView txtname = (TextView) convertView.findViewById(R.id.txtname);
            TextView txtsub = (TextView) convertView.findViewById(R.id.txtmenusub);
            Menuitem item = items.get(position);

            // The item's own size and colour go first, and the branches below may override the
            // colour; Color.parseColor throws IllegalArgumentException on an unparseable string.
            if (item.getFontsize() > 0)
                txtname.setTextSize(item.getFontsize());
            if (item.getFontColor().length() > 0)
                txtname.setTextColor(Color.parseColor(item.getFontColor()));

            String tname = "";
            // Message searches show the name as is; messages are grey when read and cut to 35
            // characters (a 50-character name shows its first 35); other items are styled by range
            // only when the location filter is on.
            if (item.getCommand().equals("search") && item.getSearchtype().equals("message")) {
                tname = item.getName();
            } else if (item.getCommand().equals("message")) {
                if (item.getHasread())
                    txtname.setTextColor(Color.GRAY);
                else
                    txtname.setTextColor(Color.BLACK);

                tname = (item.getName().length() > 35) ? item.getName().substring(0, 35) : item.getName();
            } else {
                if (mhaslocationFilter) {
                    if (item.isInRange()) {
                        txtname.setTextColor(Color.BLACK);
                        txtname.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
                    } else {
                        // GRAY
                        txtname.setTextColor(Color.parseColor("#7C7C7D"));
                        txtname.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    }

                }
                tname = item.getName();
            }
            txtname.setText(tname);

            ImageView imgMenu = (ImageView) convertView.findViewById(R.id.imgMenu);
            // A recycled row may have had its image hidden or may still show another item's
            // picture, so visibility is restored and loading null clears the old image.
            imgMenu.setVisibility(View.VISIBLE);
            Glide.with(this.context).load((String) null).into(imgMenu);
            if (item.getImageName() != null) {
                ImageView imgsplash = (ImageView) convertView.findViewById(R.id.imgMenu);

                String imgurl = ImageManager.GetImageUrl(context, item.getImageName());
                // Only a non-empty URL from ImageManager starts a load, centre-cropped and with a
                // loading placeholder.
                if (imgurl != null && imgurl.length() > 0) {
                    Glide.with(this.context).load(imgurl).centerCrop().placeholder(R.mipmap.img_loading).dontAnimate().into(imgsplash);
                    RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    imgsplash.setLayoutParams(p1);
                }
            }

            // A subtitle hides the row image, even one just loaded above.
            if (item.getSubTitle() != null && item.getSubTitle().length() > 0) {

                txtsub.setText(item.getSubTitle());
                txtsub.setVisibility(View.VISIBLE);

                ImageView imgsplash = (ImageView) convertView.findViewById(R.id.imgMenu);
                imgsplash.setVisibility(View.GONE);
                // A bracketed subtitle is a reference: "[42]" becomes "42", the row is tagged and
                // registered in the app's menu-item map under the item id, and the web command
                // handler is asked to load it while the subtitle stays hidden.
                if (item.getSubTitle().startsWith("[")) {
                    String iemid = item.getSubTitle().replace("[", "").replace("]", "");
                    txtsub.setTag(item.getId());
                    IMobiApp.GetInstance().GetMenuItems().put(item.getId(), convertView);
                    imgsplash.setTag(item.getId() + "img");
                    txtname.setTag(item.getId() + "txt");
                    txtsub.setVisibility(View.GONE);
                    context.getWebCommandhandler().ExecuteMenuLoad(context, item, iemid);
                }

            } else {
                // A recycled row may still show another item's subtitle, so it is cleared.
                txtsub.setVisibility(View.GONE);
                txtsub.setText("");
            }
            RelativeLayout.LayoutParams p = null;
            // Placeholder rows are centred horizontally; all others align left.
            if (item.getId().equals("0")) {
                p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.addRule(RelativeLayout.ALIGN_LEFT);
            }

            txtname.setLayoutParams(p);

            // The bound Menuitem is stored on the row for click handlers to read.
            convertView.setTag(item);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {

        // With the location filter, the debug flag enables every row; otherwise only items in
        // range can be selected.
        if (mhaslocationFilter) {
            if (imobiClient.isdebug)
                return true;

            return items.get(position).isInRange();

        } else {

            // Without it, positions past the list are enabled and only the id "0" placeholder is
            // disabled.
            if (position >= items.size()) {
                return true;
            }

            String mid = items.get(position).getId();

            if (mid.equals("0"))
                return false;
            else
                return true;
        }
    }

    static class MenuHolder {
        public Menuitem item;
    }


}
