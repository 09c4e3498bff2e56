/*
 * Fills a list view with one inflated row per queue entry. Each row shows only a fixed status
 * text, and the item strings are stored but not displayed.
 */
package com.rendatec.imobs.core.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rendatec.imobs.core.R;

import java.util.List;

public class SaveQueueAdapter extends ArrayAdapter<String> {
	
	Context context;
	int layoutResource;
	List<String> items;

	public SaveQueueAdapter(Context context, int layoutResource, List<String> items) {
		super(context, layoutResource,items);
		this.context = context;
		this.layoutResource = layoutResource;
		this.items = items;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflation casts the context to Activity, and a recycled convertView is reused
			// instead of inflating a new row.
			LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
			view = layoutInflater.inflate(layoutResource, parent, false);
		}
	
		TextView txtStatus = (TextView) view.findViewById(R.id.txtstatus);
		txtStatus.setText("Status : " + "Sucess");
		
		return view;
	}

}
