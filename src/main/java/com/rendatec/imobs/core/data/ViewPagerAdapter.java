/*
 * Supplies a ViewPager with pages from a caller-supplied list of views, wrapping each page in a
 * frame from an inflated layout and adding one shared footer view to the pager. The constructor
 * stores the same list in both pageViews and views, so addView and removeView change the list that
 * getCount and instantiateItem read. Removing a page detaches and reattaches the adapter so the
 * pager rebuilds from the shorter list.
 */
package com.rendatec.imobs.core.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rendatec.imobs.core.R;

import java.util.ArrayList;

/**
 * Page count, inflation, position lookup, addView and removeView all use the one list of pages,
 * pageViews.
 */
public class ViewPagerAdapter extends PagerAdapter {

	ArrayList<View> pageViews;
	Context context;
	private ArrayList<View> views = new ArrayList<View>();
	private LayoutInflater layoutInflater;
	View footerView;

	public ViewPagerAdapter(Context c, ArrayList<View> pageViews,
			View footerView) {
		this.context = c;
		this.pageViews = pageViews;
		// Same list object as pageViews, so the empty list created at the field declaration is
		// discarded.
		this.views = pageViews;
		this.footerView = footerView;
	}

	public int addView(View v) {
		return addView(v, this.views.size());
	}

	public int addView(View v, int position) {
		// ArrayList.add shifts later pages up by one; position must be from 0 to size or it throws
		// IndexOutOfBoundsException.
		this.views.add(position, v);
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = this.views.indexOf(object);
		// An object not in the list gives POSITION_NONE, telling the pager the item is gone.
		if (index == -1)
			return POSITION_NONE;
		else
			return index;
	}

	public View getView(int position) {
		return this.views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public int removeView(ViewPager pager, int position) {
		// Detach the adapter so the pager drops its views, remove the view
		// from "views", then attach the adapter to the pager again.
		pager.setAdapter(null);
		this.views.remove(position);
		pager.setAdapter(this);

		return position;
	}

	public int removeView(ViewPager pager, View v) {
		// If v is not in the list, indexOf gives -1 and remove throws IndexOutOfBoundsException.
		return removeView(pager, this.views.indexOf(v));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_demo, null);
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.frame);

		// A view can have only one parent, so a page view left in a frame from an earlier
		// instantiation is detached before it is added again.
		if (pageViews.get(position).getParent() != null) {
			((ViewGroup) pageViews.get(position).getParent())
					.removeView(pageViews.get(position));
		}
		frame.addView(pageViews.get(position));
		try {
			container.addView(frame);
			// one footer for the pager: only the first page instantiated adds it
			if (footerView.getParent() == null)
				container.addView(footerView);
		} catch (Exception e) {
			// Any exception from adding to the container is printed, and the inflated view is
			// still returned.
			e.printStackTrace();
		}
		return view;
	}
}
