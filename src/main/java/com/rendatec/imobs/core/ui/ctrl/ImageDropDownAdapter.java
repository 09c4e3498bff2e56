/*
 * Renders a list of Lookup entries for a dropdown, drawing each row either as a plain card with
 * the entry's name or as a view built from a JSON template. For template rows, the values come
 * from the attributes of the XML in the entry's extra attributes. LookupFilter narrows the shown
 * list by a case-insensitive name match against the full list, and publishes a "--No Result--"
 * entry with id "-100" when nothing matches. Every selectable row wires all its nested views to
 * report the entry's id and IMG_PATH value to the ItemClickListner.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilderV2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class ImageDropDownAdapter extends ArrayAdapter<Lookup> implements Filterable {
    private int mlayoutResourceId;
    /**
     * mItems is the list currently shown and is replaced by filter results, while morgItems keeps
     * the constructor's list and is what each filter pass searches.
     */
    private List<Lookup> mItems, morgItems;
    private boolean isMultiselect;
    private Activity mScreenBase;
    private LookupFilter mLookupFilter;
    ItemClickListner itemClickListener;
    JSONObject template;

    public ImageDropDownAdapter(Activity mScreenBase, int mlayoutResourceId, List<Lookup> objects, boolean isMulti, ItemClickListner itemClickListener, JSONObject template) {
        super(mScreenBase, mlayoutResourceId, objects);
        this.mScreenBase = mScreenBase;
        this.mlayoutResourceId = mlayoutResourceId;
        this.mItems = objects;
        // Both fields start as the same list object, so the shown list and the full list are one
        // until a filter publishes a new list.
        this.morgItems = objects;
        this.isMultiselect = isMulti;
        this.itemClickListener = itemClickListener;
        this.template = template;
    }

    /**
     * Both click handlers forward the same id and label to the listener, and neither uses the
     * clicked view.
     */
    private void clickChild(String id, String labeltext, View v) {
        itemClickListener.onItemClick(id, labeltext);
    }

    private void clickLeaf(String id, String labeltext, View v) {
        itemClickListener.onItemClick(id, labeltext);
    }

    @Override
    public int getCount() {
        // Count, item and id all read mItems rather than the superclass storage, so after
        // filtering only the filtered entries are exposed.
        return mItems.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused, so repeated filter calls share one
        // LookupFilter.
        if (mLookupFilter == null)
            mLookupFilter = new LookupFilter();

        return mLookupFilter;
    }

    @Override
    public Lookup getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        Lookup item = mItems.get(position);
        // Ids are parsed as numbers, so the placeholder gives -100, a non-numeric id throws
        // NumberFormatException, and a null entry gives 0.
        return item != null ? Long.parseLong(item.getId()) : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Entries with id "-100", such as the no-result placeholder, are drawn but cannot be
        // selected.
        return !"-100".equals(mItems.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = mScreenBase.getLayoutInflater();
            view = inflater.inflate(mlayoutResourceId, parent, false);
        }

        Lookup item = getItem(position);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
        // A recycled row still holds its previous content, so parentLayout is emptied before the
        // new content is added.
        linearLayout.removeAllViews();
        String imgSrc = "";

        // The "-100" placeholder and id "0" entries skip the template and show only their name in
        // a card.
        if (item.getId().equals("-100") || item.getId().equals("0")) {
            final CardView cardView = new CardView(mScreenBase);
            cardView.setCardElevation(6f);

            LinearLayout.LayoutParams scaleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            scaleParams.setMargins(5, 5, 5, 5);
            cardView.setLayoutParams(scaleParams);

            TextView textView = new TextView(mScreenBase);
            LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textparams.setMargins(5, 5, 5, 5);
            textparams.gravity = 4;
            textView.setLayoutParams(textparams);
            textView.setText(item.getName());
            textView.setTextColor(Color.parseColor("#7C7C7D"));

            cardView.addView(textView);

            linearLayout.addView(cardView);

        } else {
            // Placeholders are swapped as plain text, so an attribute IMG_PATH="a.png" turns every
            // "[IMG_PATH]" in the template into "a.png". A placeholder with no matching attribute
            // stays unchanged.
            String template1 = template.toString();

            //Parsing Image properties from xml format
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = null;
            try {
                dBuilder = dbFactory.newDocumentBuilder();

                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(item.getmExtraAttr()));
                Document doc = dBuilder.parse(is);
                // Only the attributes of the root element are read, and nested elements are
                // ignored.
                NamedNodeMap attributes = doc.getDocumentElement().getAttributes();

                for (int i = 0; i < attributes.getLength(); i++) {
                    template1 = template1.replace("[" + attributes.item(i).getNodeName() + "]", attributes.item(i).getNodeValue());
                    if (attributes.item(i).getNodeName().equals("IMG_PATH")) {
                        imgSrc = attributes.item(i).getNodeValue();
                    }
                }

                //Parsing template with properties from xml
                UIBuilderV2 uiBuilderV2 = new UIBuilderV2(mScreenBase, null);
                View templateView = uiBuilderV2.Build(template1, null, AttributeBuilder.ImLayout.LinearLayout);
                linearLayout.addView(templateView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The reported label is the IMG_PATH value, not the entry's name, and it stays empty for
        // card rows.
        String id = item.getId(), label = imgSrc;
        // Every nested view of a selectable row gets the listener, so a tap anywhere in the row
        // reports this item.
        if (!"-100".equals(id))
            recursiveLoopChildren(linearLayout, id, label);

        view.setTag(item);
        return view;
    }


    private class LookupFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Filtering searches morgItems, the full list, so each filter starts from every item.
            if (constraint != null && constraint.length() != 0) {
                final List<Lookup> filteredItems = new ArrayList<Lookup>();

                for (Lookup item : morgItems) {
                    // Both sides are upper-cased before the substring test, so "ab" matches
                    // "Cabin".
                    if (item.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredItems.add(item);
                    }
                }

                if (filteredItems.size() == 0)
                    filteredItems.add(new Lookup("--No Result--", "-100"));

                results.values = filteredItems;
                results.count = filteredItems.size();
            } else {
                // An empty or null constraint restores the full list.
                results.values = morgItems;
                results.count = morgItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The count is 0 only when morgItems itself is empty.
            if (results.count == 0) {
                // mItems is left as it was here, so the previous list stays in place.
                notifyDataSetInvalidated();
            } else {
                // The cast holds because performFiltering stores a List<Lookup> in both branches.
                mItems = (List<Lookup>) results.values;
                notifyDataSetChanged();

            }
        }
    }

    public void recursiveLoopChildren(ViewGroup parent, String id, String labelText) {
        // Walks the whole tree, so every nested group and leaf reports the same item. The parent
        // passed in gets no listener of its own.
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setOnClickListener(v -> clickChild(id, labelText, v));
                recursiveLoopChildren((ViewGroup) child, id, labelText);
            } else {
                if (child != null) {
                    child.setOnClickListener(v -> clickLeaf(id, labelText, v));
                }
            }
        }
    }

    public void resetData () {
        // Restores the full list without calling notifyDataSetChanged, so the caller must refresh
        // the view.
        mItems = morgItems;
    }


}
