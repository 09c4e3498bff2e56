/*
 * Shows the rows of a message cursor as groups of an expandable list, one group per row and no
 * children. getGroup moves the cursor to the requested row and returns whether that worked;
 * getGroupView relies on that move before reading the row's columns, then moves the cursor back to
 * the first row. Read state picks fonts and which of two icons shows, and each row is tagged with
 * a Menuitem holding only the message _id. changeCursor closes the old cursor when a different one
 * is passed.
 */
package com.rendatec.imobs.core.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageCursorAdapter extends BaseExpandableListAdapter {

    Activity activity;
    Cursor cursor;
    /**
     * Stored and returned for callers; this adapter never reads or sets it itself.
     */
    private View lastSelectedItem;
    /**
     * hh with a gives a 12-hour clock with an AM/PM marker.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
    public MessageCursorAdapter(AppBase context, int layoutResource, Cursor cursor) {

        this.activity = context;
        this.cursor = cursor;

    }

    /**
     * Closes the previous cursor and swaps the reference; the list redraws when the caller notifies the adapter.
     */
    public void changeCursor(Cursor cursor) {
        // Passing the cursor already held leaves it open.
        if (this.cursor != null && this.cursor != cursor)
            this.cursor.close();
        this.cursor = cursor;
    }

    /**
     * Every group reports zero children, so these child accessors return placeholders.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    // Moves the cursor to the group's row and reports whether that succeeded
    @Override
    public Object getGroup(int groupPosition) {
        return cursor.moveToPosition(groupPosition);
    }


    @Override
    public int getGroupCount() {
        return cursor.getCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group id is 0 and hasStableIds is false, so the list cannot track rows by id
        // across data changes.
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the layout based on what is defined in the message_list.xml
            convertView = inflater
                    .inflate(R.layout.message_list, null);
        }
        // Unboxes the result of moveToPosition; if the move fails, the view is returned without
        // being rebound.
        if ((Boolean) getGroup(groupPosition))
        {
            TextView mheaderView = (TextView)convertView.findViewById(R.id.txt_header);
            TextView mMsgView = (TextView)convertView.findViewById(R.id.txt_msg);
            TextView tvdate = (TextView)convertView.findViewById(R.id.txt_date);
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            int hasread = cursor.getInt(cursor.getColumnIndex("HASREAD"));
            String senderid = cursor.getString(cursor.getColumnIndex("SENDERID"));
            String msg = cursor.getString(cursor.getColumnIndex("MESSAGE"));
            // CREATEDDATE holds seconds: a stored 90 becomes 90000 ms before formatting.
            Date date = new Date(cursor.getLong(cursor.getColumnIndex("CREATEDDATE")) * 1000);
            mheaderView.setTextColor(Color.BLACK);
            // Both branches set both icons and both typefaces because the view may be recycled
            // from a row in the other state.
            if (hasread > 0)
            {
                mheaderView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                mMsgView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                convertView.findViewById(R.id.icon_message_read).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.icon_message).setVisibility(View.GONE);
            }
            else
            {
                mheaderView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

                convertView.findViewById(R.id.icon_message).setVisibility(View.VISIBLE);
                mMsgView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                convertView.findViewById(R.id.icon_message_read).setVisibility(View.GONE);
            }
            mheaderView.setText(senderid);

            // A null or empty message clears the message text.
            if (msg != null && msg.length() > 0)
            {
                // The message is wrapped in a Spannable and passed to utility.addImages with the
                // activity before being shown as spannable text.
                Spannable span= Spannable.Factory.getInstance().newSpannable(msg);
                utility.addImages(activity,span);
                mMsgView.setText(span , TextView.BufferType.SPANNABLE);



            }
            else
            {
                mMsgView.setText("");
            }
            tvdate.setText(dateFormat.format(date));
            // Only the id is set; the item becomes the view tag so a handler can find the message
            // row.
            Menuitem item = new Menuitem();
            item.setId(id);

            convertView.setTag(item);
        }
        // Resets the cursor to the first row after binding, so the position set by getGroup does
        // not persist.
        cursor.moveToFirst();
        return convertView;
    }

    public View getLastSelectedItem() {
        return lastSelectedItem;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void setLastSelectedItem(View lastSelectedItem) {
        this.lastSelectedItem = lastSelectedItem;
    }
}
