/*
 * Expandable list adapter whose groups are MainListItem objects and whose children are their
 * ChildListItem entries, each row built by UIBuilder from a text template with [NAME] replaced by
 * the item name. The constructor only stores the group list; Settings must then supply the group
 * template, display mode and list view before rows are drawn. getGroupView also stores the
 * inflater that getChildView relies on, so a child can only be drawn after some group has been.
 * Both filterData and the inner ValueFilter narrow groups by name and swap displayedItems, which
 * every count and lookup method reads.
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

public class ExtendedListAdapter extends BaseExpandableListAdapter implements Filterable {
	AppBase appBase;
	List<View> viewList=new ArrayList<View>();
	List<MainListItem> displayedItems=new ArrayList<MainListItem>();
	ImobiListView listView;
	List<MainListItem> items = new ArrayList<MainListItem>();
	String groupTemplate="";
	int displayMode=0;
	String childTemplate = "";
	private ExtendedListAdapter.ValueFilter valueFilter;
	LayoutInflater inflater;
	/**
	 * Unfiltered group list that filterData starts from; Settings replaces it together with
	 * displayedItems.
	 */
	private List<MainListItem> _listDataHeader;
	
	/**
	 * items, displayedItems and _listDataHeader all start as the same grp list reference; only
	 * appBase, the view list and the group list are stored here.
	 */
	public ExtendedListAdapter(AppBase _appBase, int _displayMode,@NonNull List<View> _viewList,List<MainListItem> grp,int mainFieldType)
	{
		_listDataHeader = grp;
		appBase=_appBase;
		items = grp;
		this.viewList=_viewList;
		this.displayedItems=grp;
	}
	
	/**
	 * Returns the straight-line distance in whole meters between the given point and the text
	 * coordinates, or 0 when either string is empty. Non-numeric text makes parseDouble throw.
	 * Example: if distanceTo returns 1234.7f, intValue truncates it to 1234.
	 */
	public int DistanceLocation(Double latitude,Double longitude,String lat,String lng)
	{
		int distance = 0;
		if(!lat.equals("")&&!lng.equals(""))
		{
			Location locationA = new Location("");
			Location locationB = new Location("");
			locationB.setLatitude(Double.parseDouble(lat));
			locationB.setLongitude(Double.parseDouble(lng));
			
			locationA.setLatitude(latitude);
			locationA.setLongitude(longitude);
			
			Double meterDistance = Double.valueOf(locationA.distanceTo(locationB));
			
			distance = Integer.valueOf(meterDistance.intValue());
		}
		
		return distance;
	}

	/**
	 * Stores the display mode, both templates, the list view and the group list; the coordinate
	 * and field-type arguments are not kept.
	 */
	public void Settings(final int _displayMode,final String group,final String child,
			final ImobiListView _listView,Double _latitude,Double _longitude,int mainFieldType,final List<MainListItem> grp)
	{
		groupTemplate = group;
		listView = _listView;
		_listDataHeader = grp;
		childTemplate =child;
		displayMode = _displayMode;
		displayedItems = grp;
		
		
	}
	
	/**
	 * Keeps groups whose name contains the query ignoring case, then redraws. Example: query
	 * "Park" becomes "park", so "City Park" stays and "Harbor" is dropped. query must be non-null
	 * because it is lowercased first.
	 */
	public void filterData(String query) {
		 query = query.toLowerCase();
		 Log.v("MyListAdapter", String.valueOf(items.size()));
		 // items is rebuilt from the full list so that a later ValueFilter pass also searches
		 // every group, not the last filtered result.
		 items = new ArrayList<MainListItem>(_listDataHeader);

		 if (query==null) { 
		  displayedItems.clear();
		  displayedItems.addAll(_listDataHeader);
		 } else if(query.length()==0||query.equals("")){
		  // An empty query shows a fresh copy of the full list.
		  displayedItems = new ArrayList<MainListItem>(_listDataHeader);
		 }
		 else
		 {
		  if (query != null && query.length() > 0) {
			  ArrayList<MainListItem> filterList=new ArrayList<MainListItem>();
			  filterList.clear();
			  for (int i = 0; i < items.size(); i++) {
		        if (items.get(i).getName().toLowerCase().contains(query.toString().toLowerCase())) {
		        	 filterList.add(items.get(i));
		        }
			  }
			  displayedItems=filterList;
		  }
		 }

		 notifyDataSetChanged();
	}
	
	
	@Override
	public ChildListItem getChild(int groupPosition, int childPosition) {
		
		// Positions index displayedItems, so they refer to the filtered list, not the full one.
		return displayedItems.get(groupPosition).getInnerListItems().get(childPosition);
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which shift when filtering; hasStableIds returns false to
		// match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildListItem innerlist = getChild(groupPosition, childPosition);
		String value = "";
		String child = "";
	    value = innerlist.getName().toString();
		
		// Each child uses its own settings string as its template, overwriting the shared
		// childTemplate field.
		childTemplate = innerlist.getSettings();
		// inflater is only assigned in getGroupView, so this needs a group view to have been built
		// first.
		View vi = inflater.inflate(R.layout.search_locationlookup, null,false);
		RelativeLayout maplayout = (RelativeLayout)vi.findViewById(R.id.layout_lookup);
		
		// The ampersand removal runs after substitution, so it also strips the name: "[NAME]" with
		// name "Oak & Co" becomes "Oak  Co".
		child = childTemplate.replace("[NAME]", value).replace("&", "");
		
		UIBuilder uiBuilder = new UIBuilder(appBase, null);
		
		// UIBuilder turns the template text into a view, which is placed inside the layout_lookup
		// container of a newly inflated row.
		maplayout.addView(uiBuilder.Build(child,listView, null));
		
		
		return vi;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		return displayedItems.get(groupPosition).getInnerListItems().size();
		

	}
	@Override
	public Filter getFilter() { 
	 // Created on first request and reused after that.
	 if (valueFilter == null) {
	  valueFilter = new ExtendedListAdapter.ValueFilter();
	 }
	 return valueFilter;
	}
	@Override
	public MainListItem getGroup(int groupPosition) {
		return displayedItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
	
		// Display mode 1 shows exactly one group, or none when the list is empty.
		if(displayMode==1)
			return displayedItems.isEmpty() ? 0 : 1;
		else
		return displayedItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// Taken from appBase on each call and kept in the field for getChildView.
		inflater = appBase.getLayoutInflater();
		String value = "";
		String parTemplate = "";
		
		value = getGroup(groupPosition).getName().toString();
		

			View vi = inflater.inflate(R.layout.search_locationlookup, null,false);
			RelativeLayout maplayout = (RelativeLayout)vi.findViewById(R.id.layout_lookup);
			
			parTemplate = groupTemplate.replace("[NAME]", value).replace("&", "");
			UIBuilder uiBuilder = new UIBuilder(appBase, null);
			View groupView = uiBuilder.Build(parTemplate,listView, null);
			// Each group is expanded as soon as it is drawn, so its children always show.
			listView.expandGroup(groupPosition);
			
			// Only direct TextView children of a LinearLayout root are restyled: black text, bold
			// when the group has location enabled, normal otherwise; nested text views keep their
			// template styling.
			if(groupView instanceof LinearLayout)
			{
				LinearLayout ll = (LinearLayout)groupView;
				int count = ll.getChildCount();
				
				for(int childPos=0;childPos<count;childPos++)
				{
					View v=ll.getChildAt(childPos);
					if(v instanceof TextView)
					{
						boolean isLocationEnabled = displayedItems.get(groupPosition).isLocationEnabled();
						
						((TextView)v).setTextColor(Color.BLACK);
						
						if(isLocationEnabled) {
							((TextView) v).setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						} else {
							((TextView) v).setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
						}
					}
					
				}
			}
			
			maplayout.addView(groupView);
			
		return vi;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * performFiltering builds the matching list from items; publishResults installs it as
	 * displayedItems and redraws. Android's Filter runs the first off the UI thread and the second
	 * on it.
	 */
	private class ValueFilter extends Filter {
		 @Override
		 protected FilterResults performFiltering(CharSequence constraint) {
		  FilterResults results = new FilterResults();
		  if(constraint != null && constraint.length() > 0){
			  ArrayList<MainListItem> filterList=new ArrayList<MainListItem>();
		   for (int i = 0; i < items.size(); i++) {
		    if ((items.get(i).getName().toLowerCase()).contains(constraint.toString().toLowerCase())) {
		    	filterList.add(items.get(i));
		    }
		   }
		   results.count = filterList.size();
		   results.values = filterList;
		  } else {
		   results.count = items.size();
		   // An empty or null constraint returns the items list itself, not a copy.
		   results.values = items;
		  }
		  return results;
		 }
		 
		 @Override
		 protected void publishResults(CharSequence constraint, FilterResults results) {

			 // The cast holds because both branches of performFiltering store a list built as an
			 // ArrayList.
			 displayedItems = (ArrayList<MainListItem>) results.values;
		  notifyDataSetChanged();
		 }
		}
}
