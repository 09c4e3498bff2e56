/*
 * Adapts a list of MainListItem groups, each with ChildListItem children, to an expandable list
 * view, building every group and child row from a markup template via UIBuilder. The constructor
 * stores the caller's list itself (not a copy) as the full, displayed and header lists, and
 * Settings later supplies the templates, the list view and a new list. getGroupView must run
 * before getChildView, because it is the only place that sets the inflater the child rows use.
 * filterData and ValueFilter both narrow the rows by a case-insensitive substring match on the
 * group name.
 */
package com.rendatec.imobs.core.data;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.ui.UIBuilder;
import com.rendatec.imobs.core.ui.ctrl.ImobiListView;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseExpandableListAdapter implements Filterable
{
	/**
	 * The lists below start as the same instance; filtering swaps displayedItems for a new list
	 * while allItems keeps the full set.
	 */
	List<View> 				views;
	List<MainListItem> 		displayedItems;
	List<MainListItem> 		allItems;
	LayoutInflater 			inflater;
	ImobiListView 			listView;
	AppBase 				appBase;
	String					groupTemplate;
	String 					childTemplate;
	/**
	 * Source list for filterData; replaced by Settings.
	 */
	private List<MainListItem> _listDataHeader;
	private ValueFilter valueFilter;
	
	//Constructor For List Adapter
	public ListViewAdapter(AppBase cont,int layout_id, @NonNull final List<View> viewlist,  final List<MainListItem> valueList, final int color)
	{
		this.views         = new ArrayList<View>();
		this.displayedItems= new ArrayList<MainListItem>();
		this.allItems      = new ArrayList<MainListItem>();
		this.groupTemplate	= "";
		this.childTemplate	= "";
		this._listDataHeader = valueList;
		this.appBase		= cont;
		this.allItems		= valueList;
		this.views			= viewlist;
		this.displayedItems = valueList;
		
	}

	@Override
	public MainListItem getGroup(final int groupPosition)
	{
		return this.displayedItems.get(groupPosition);
	}

	@Override
	public ChildListItem getChild(final int groupPosition, final int indexInGroup)
	{
		return this.displayedItems.get(groupPosition).getInnerListItems().get(indexInGroup);
	}

	@Override
	public long getGroupId(final int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(final int groupPosition, final int indexInGroup)
	{
		return indexInGroup;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent)
	{
		this.inflater = appBase.getLayoutInflater();
		final String name       = getGroup(groupPosition).getName().toString();

		// Substitutes the group name into the template and strips every "&". For example, "A&B" as
		// the name becomes "AB" in the markup.
		final String groupText = this.groupTemplate.replace("[NAME]", name).replace("&","");
		
		// Builds a fresh view on each call rather than reusing convertView, so listView must
		// already be set by Settings.
		final UIBuilder builder = new UIBuilder(appBase, null);
		convertView = builder.Build(groupText,listView,null);
		
		// Expands each group as it is drawn, so children are visible without a tap.
		listView.expandGroup(groupPosition);

		if(convertView instanceof LinearLayout)
		{
			final LinearLayout headerLayout = (LinearLayout)convertView;
			final int childCont = headerLayout.getChildCount();
			for (int i = 0; i < childCont; i++)
			{
				final View child = headerLayout.getChildAt(i);
				if(child instanceof TextView)
				{
					// Header text is black, and bold only for items with location enabled.
					final boolean islocation =  this.displayedItems.get(groupPosition).isLocationEnabled();
					((TextView)child).setTextColor(Color.BLACK);
					if(islocation)
						((TextView)child).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					else
						((TextView)child).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				}
			}
		}
		return convertView;
	}
	/**
	 * Returns the distance in whole metres, truncated: 1234.9 m gives 1234. Returns 0 if either
	 * target string is empty; a non-numeric string makes parseDouble throw, and null user
	 * coordinates fail on unboxing.
	 */
	public int DistanceLocation(Double mylatitude, Double mylongitude, String psLatitude, String psLongitude)
	{
		//distance in metres between the user position and the target
		Location userlocation = new Location("");
		Integer distance = 0;
		if(!psLatitude.equals("") && !psLongitude.equals(""))
		{
			Location targetlocation = new Location("");
			targetlocation.setLatitude(Double.parseDouble(psLatitude));
			targetlocation.setLongitude(Double.parseDouble(psLongitude));
			
			userlocation.setLatitude(mylatitude);
			userlocation.setLongitude(mylongitude);
			
			distance = Double.valueOf(userlocation.distanceTo(targetlocation)).intValue();
		}
		return distance;
	}
	@Override
	public int getChildrenCount(final int groupPosition)
	{
		return this.displayedItems.get(groupPosition).getInnerListItems().size();
	}
	@Override
	public int getGroupCount()
	{
		return this.displayedItems.size();
	}
	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition)
	{
		return true;
	}
	/**
	 * Stores the templates, list view and new item list; allItems is left alone until filterData
	 * refreshes it from this list.
	 */
	public void Settings(final String pgroupTemplate,final String pchildTemplate, final ImobiListView plistView, final Double lat,
		final Double lon,final int layoutid, final List<MainListItem>list)
	{
		this.groupTemplate = pgroupTemplate;
		this.listView      = plistView;
		this._listDataHeader = list;
		this.childTemplate = pchildTemplate;
		this.displayedItems= list;
	}
	public void filterData(final String query)
	{
		String tmpquery = query.toLowerCase();
		Log.v("MyListAdapter", String.valueOf(allItems.size()));
		// copy first: the lists may be the same instance as _listDataHeader
		final List<MainListItem> source = new ArrayList<MainListItem>(_listDataHeader);
		allItems.clear();
		allItems.addAll(source);
		// An empty query restores every item. If displayedItems is still the shared list, it is
		// refilled from the copy after clearing.
		if(tmpquery==null||tmpquery.length() == 0||tmpquery.equals(""))
		{
			this.displayedItems.clear();
			this.displayedItems.addAll(source);
		}
		else
		{
			if(tmpquery!=null){
		        if (tmpquery.length()> 0) {
		            // Keeps items whose lowercased name contains the query: "Rua" matches "Central
		            // Rua" but not "Ru".
		            ArrayList<MainListItem> filterdNames = new ArrayList<MainListItem>();
		            filterdNames.clear();
		            for (int i = 0; i < allItems.size(); i++) {
		                String key = allItems.get(i).getName().toLowerCase();

		                if(key.contains(tmpquery.toString().toLowerCase())){
		                    filterdNames.add(allItems.get(i));
		                }
		            }
		            displayedItems = filterdNames;
		        }
		    }
		}
		// Tells the list to redraw from the new displayedItems.
		this.notifyDataSetChanged();
	}
	
	 @Override
	    public Filter getFilter() {
	        // Created once and reused on later calls.
	        if (valueFilter == null) {
	        	valueFilter = new ValueFilter();
	        }
	        return valueFilter;
	    }

	 /**
	  * Filter used through getFilter; it runs the same name match as filterData on allItems, but
	  * with the matching done off the UI thread.
	  */
	 private class ValueFilter extends Filter {

	        //Invoked in a worker thread to filter the data according to the constraint.
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {
	            FilterResults results = new FilterResults();
	            // A null or empty constraint returns allItems itself, not a copy.
	            if (constraint != null && constraint.length() > 0) {
	                ArrayList<MainListItem> filterList = new ArrayList<MainListItem>();
	                for (int i = 0; i < allItems.size(); i++) {
	                    if ( (allItems.get(i).getName().toLowerCase()).contains(constraint.toString().toLowerCase()))  {
	                        filterList.add( allItems.get(i));
	                    }
	                }
	                results.count = filterList.size();
	                results.values = filterList;
	            } else {
	                results.count = allItems.size();
	                results.values = allItems;
	            }
	            return results;
	        }

	        //Invoked in the UI thread to publish the filtering results in the user interface.
	        @SuppressWarnings("unchecked")
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            // Replaces the displayed list with the match result, which is allItems itself when
	            // the constraint was empty.
	            displayedItems = (ArrayList<MainListItem>) results.values;
	            notifyDataSetChanged();
	        }
	    }
	
	@Override
	public View getChildView(final int groupPosition, final int indexInGroup, final boolean arg2, final View view, final ViewGroup parent)
	{
		
		 final String name       = getChild(groupPosition, indexInGroup).getName().toString();
		
		// Relies on the inflater set in getGroupView; a fresh row is inflated on every call.
		View convertView = this.inflater.inflate(R.layout.search_locationlookup, null,false);
	    final RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout_lookup);

		final String childText = this.childTemplate.replace("[NAME]", name).replace("&","");
		
		final UIBuilder builder = new UIBuilder(appBase, null);
		final View childView = builder.Build(childText,listView,null);
		
		// The template-built child view is placed inside the lookup layout's RelativeLayout.
		layout.addView(childView);
		
		return convertView;
	}
}
