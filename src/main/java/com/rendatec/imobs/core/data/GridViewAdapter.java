/*
 * Adapter that shows a fixed list of prebuilt views, one per position, in list order. When the
 * divisor is positive, each view is sized to the screen's width and height divided by it, so the
 * divisor sets how many fit across and down.
 */
package com.rendatec.imobs.core.data;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	Context context;
	ArrayList<View> views=new ArrayList<View>();
	int gridDivisor;
	
	/**
	 * context must be an Activity, since getView casts it to read the screen size.
	 */
	public GridViewAdapter(Context context,ArrayList<View> _views,int _gridDivisor) {
		this.context=context; 
		this.views=_views; 
		//Decide gridcolumn count based on this divisor
		this.gridDivisor=_gridDivisor;
		
	}

	@Override
	 public int getCount() {
	  return views.size();
	 }

	 @Override
	 public Object getItem(int index) {
	  // Returns the position itself, not the view.
	  return index;
	 }

	 @Override
	 public long getItemId(int index) {
	  return index;
	 }

	 @Override
	 public View getView(int index, View convertView, ViewGroup parent) {
		View button;
		
		// Each position shows its own view from the list, sized here. A convertView that is
		// already this position's view is returned unchanged.
		if (convertView != views.get(index)) {
			button = views.get(index);


			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			
			if(this.gridDivisor>0)
			{
				// Example: a 1080 by 1920 screen with divisor 3 gives views of 360 by 640 pixels;
				// a divisor of 0 or less leaves layout params unchanged.
				int width = displaymetrics.widthPixels/this.gridDivisor;
				int height= displaymetrics.heightPixels/this.gridDivisor;

				button.setLayoutParams(new AbsListView.LayoutParams(width,height));
			}
		} else
		{
			button = convertView;
		}
		return button;

	}
}
