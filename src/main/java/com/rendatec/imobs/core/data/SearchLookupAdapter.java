/*
 * A HeaderViewListAdapter subclass that hands its header views, footer views and wrapped list
 * adapter to the base constructor and adds nothing else.
 */
package com.rendatec.imobs.core.data;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class SearchLookupAdapter extends HeaderViewListAdapter
{

	public SearchLookupAdapter(ArrayList<ListView.FixedViewInfo> headerViewInfos,
			ArrayList<ListView.FixedViewInfo> footerViewInfos, ListAdapter adapter)
	{
		super(headerViewInfos, footerViewInfos, adapter);
	}

	
}
