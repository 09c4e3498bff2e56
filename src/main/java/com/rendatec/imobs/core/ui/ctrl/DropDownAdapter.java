/*
 * Adapts a list of Lookup entries for a drop-down, with live text filtering and an optional check
 * box on each row. The constructor stores the given list as both the shown list (mItems) and the
 * full list (morgItems). LookupFilter always searches the full list, and publishResults swaps
 * mItems for the result; resetData points mItems back at the full list. getCount, getItem and
 * getView all read mItems, so they follow the latest filter result. A filter with no matches
 * yields a single placeholder row with id "-100", which getView draws grey and centered and
 * isEnabled treats as not selectable.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.Lookup;

import java.util.ArrayList;
import java.util.List;

public class DropDownAdapter extends ArrayAdapter<Lookup> implements Filterable {
    /**
     * List that getCount, getItem and getView read. Each published filter result replaces it, and
     * so does resetData.
     */
    private List<Lookup> mItems = new ArrayList<>();
    private int mlayoutResourceId;
    private Context mContext;
    /**
     * Full unfiltered list. Every filter pass matches against it, and an empty constraint
     * publishes it unchanged.
     */
    private List<Lookup> morgItems;
    private LookupFilter mLookupFilter;
    /**
     * When set, each row shows a check box bound to the item's check-box state, and the row with
     * id "0" is labelled "All".
     */
    private boolean isMultiselect;

    /**
     * Both list fields start as the same list reference that is also handed to the base adapter.
     */
    public DropDownAdapter(final Context context, final int layoutResourceId,
                           List<Lookup> lookups, boolean isMultiselect) {
        super(context, layoutResourceId, lookups);
        mContext = context;
        mlayoutResourceId = layoutResourceId;
        mItems = lookups;
        morgItems = lookups;
        this.isMultiselect = isMultiselect;
    }

    /**
     * Overridden so the count follows mItems rather than the base adapter's own list, which
     * filtering here never changes.
     */
    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public Filter getFilter() {
        if (mLookupFilter == null)
            mLookupFilter = new LookupFilter();
        return mLookupFilter;
    }

    @Override
    public Lookup getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Ids are stored as strings and parsed here, so the placeholder row reports -100.
     */
    @Override
    public long getItemId(int i) {
        Lookup item = getItem(i);
        return item != null ? Long.parseLong(item.getId()) : 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Recycled rows skip inflation. The cast requires the adapter's context to be an
            // Activity.
            row = ((Activity) mContext).getLayoutInflater().inflate(mlayoutResourceId, parent, false);
        }
        TextView txtLookupName = row.findViewById(R.id.txtlookupname);
        CheckBox checkBox = row.findViewById(R.id.check_all);
        Lookup item = getItem(position);
        String id = item.getId();
        String name = item.getName();
        if (isMultiselect) {
            checkBox.setVisibility(View.VISIBLE);
            // In multi-select mode the row with id "0" is labelled "All", whatever name it
            // carries.
            if (id.equals("0"))
                name = "All";
            else
                name = item.getName();
            if (item.getCheckBoxState()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setVisibility(View.GONE);
        }

        txtLookupName.setText(name);
        // Layout params and color are set in both branches because a recycled row may earlier have
        // shown the centered grey placeholder.
        int color = Color.BLACK;
        if (item.getId().equals("-100")) {
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            txtLookupName.setLayoutParams(lparams);
            color = Color.parseColor("#7C7C7D");
        } else {
            RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            txtLookupName.setLayoutParams(lparams);
        }
        txtLookupName.setTextColor(color);
        // The item is kept as the row's tag, so code that only receives the view can still reach
        // its Lookup.
        row.setTag(item);
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        Lookup item = getItem(position);
        return item.getId() != "-100"; // disable the "--No Result--" placeholder item from being selected
    }

    /**
     * Calls no notify method, so the shown rows change only when the view next asks the adapter
     * for data.
     */
    public void resetData() {
        this.mItems = morgItems;
    }

    private class LookupFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {

                List<Lookup> filtered = new ArrayList<>();
                // This searches the original morgItems, so each constraint is matched against the
                // full list. The match is a case-insensitive substring match.
                for (Lookup lookup : morgItems) {
                    if (lookup.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filtered.add(lookup);
                    }
                }
                // For example, typing "xyz" against names that don't contain it gives a one-item
                // list holding the "--No Result--" row, so the drop-down still shows an entry.
                if (filtered.size() == 0)
                    filtered.add(new Lookup("--No Result--", "-100"));
                results.values = filtered;
                results.count = filtered.size();

            } else {
                // A null or empty constraint restores the full list.
                results.values = morgItems;
                results.count = morgItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Because of the placeholder, a count of 0 only happens with an empty constraint and
            // an empty morgItems.
            if (results.count == 0)
                notifyDataSetInvalidated();
            else {
                // Runs on the UI thread after performFiltering. The unchecked cast holds because
                // performFiltering stores a List<Lookup> in every branch.
                mItems = (List<Lookup>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
