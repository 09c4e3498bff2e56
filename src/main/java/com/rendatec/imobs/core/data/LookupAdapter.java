/*
 * Feeds Lookup entries to a plain list widget, showing each name in a row with its checkbox hidden
 * and the entry kept as the row tag. SetHiddenValues and SetVisibleValues filter the entries by
 * comma-separated ids. The first such call snapshots the current list into orgItems, and later
 * calls start again from that snapshot so filters replace rather than stack.
 */
package com.rendatec.imobs.core.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rendatec.imobs.core.R;

import java.util.ArrayList;
import java.util.List;

public class LookupAdapter extends BaseAdapter
{
	private List<Lookup> mItems = new ArrayList<Lookup>();
	private List<Lookup> orgItems = new ArrayList<Lookup>();
    private Context mContext;
    private int mlayoutResourceId;

    /**
     * Keeps the caller's list itself, so changes made by the first filter call act on that list.
     */
    public LookupAdapter(Context context,ArrayList<Lookup> items,int layoutresId)
    {
        this.mContext = context;
        this.mItems = items;
        this.mlayoutResourceId = layoutresId;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int index)
    {
        return mItems.get(index);
    }

    @Override
    public long getItemId(int index)
    {
    	// Parses the item id as a long, so a non-numeric id throws. An out-of-range index or a
    	// null item gives 0.
    	if (index < mItems.size())
    	{
    		final Lookup item = mItems.get(index);

    		if (item != null)
    		{
    			return Long.parseLong(item.getId());
    		}
    	}

		return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup)
    {
		// For an out-of-range index, convertView is returned as given, which may be null.
		if (index < mItems.size())
		{
			final Lookup Item = mItems.get(index);
			if(convertView==null)
			{
				// The context must be an Activity for this cast to succeed.
				convertView =((Activity) mContext).getLayoutInflater().inflate(this.mlayoutResourceId, viewGroup, false);
			}
			
			final TextView text = (TextView)convertView.findViewById(R.id.txtlookupname);
			final CheckBox check = (CheckBox) convertView.findViewById(R.id.check_all);

			check.setVisibility(View.GONE);

			text.setText(Item.getName());
			convertView.setTag(Item);

		}

		return convertView;
    }

   	public void SetHiddenValues(String hiddenAttribs)
   	{
   		// Snapshots only while orgItems is empty, so an empty starting list is snapshotted again
   		// on each call.
   		if(orgItems.isEmpty())
   		{
   			orgItems.addAll(mItems);
   		}
   		else
   		{
   			mItems=new ArrayList<Lookup>(orgItems);
   		}
   		
   		// Ids are split on "," without trimming, so " 2" does not match id "2".
   		String[] attribs = hiddenAttribs.split(",");
   		ArrayList<String> hiddenarray = new ArrayList<String>();
   		
   		for(int i=0;i<attribs.length;i++)
   		{
   			hiddenarray.add(attribs[i]);
   		}
   		
   		ArrayList<Lookup> hiddenItems = new ArrayList<Lookup>();
   		
   		for(int i=0;i<mItems.size();i++)
   		{
   			Lookup item = mItems.get(i);
   			if(hiddenarray.contains(item.getId()))
   			{
   				hiddenItems.add(item);
   			}
   		}
   		
   		mItems.removeAll(hiddenItems);
   		// If every item was removed, a "--Not Set--" entry with id "0" fills in. With ids 1, 2, 3,
   		// hidden "2,3" leaves only 1, and hidden "1,2,3" leaves the placeholder.
   		if(mItems.size()==0)
   		{
    		Lookup lookupitem = new Lookup("--Not Set--","0");
   			mItems.add(lookupitem);
   		}
   	}
   	
   	public void SetVisibleValues(String VisibleAttribs)
   	{
   		if(orgItems.isEmpty())
   		{
   			orgItems.addAll(mItems);
   		}
   		else
   		{
   			mItems=new ArrayList<Lookup>(orgItems);
   		}
   		
   		String[] attribs = VisibleAttribs.split(",");
   		ArrayList<String> visiblearray = new ArrayList<String>();
   		
   		for(int i=0;i<attribs.length;i++)
   		{
   			visiblearray.add(attribs[i]);
   		}
   		
   		ArrayList<Lookup> visibleItems = new ArrayList<Lookup>();
   		
   		for(int i=0;i<mItems.size();i++)
   		{
   			Lookup item = mItems.get(i);
   			if(visiblearray.contains(item.getId()))
   			{
   				visibleItems.add(item);
   			}
   		}
   		
   		// Keeps only listed ids: with ids 1, 2, 3, visible "1,3" keeps 1 and 3, and visible "4"
   		// leaves the placeholder below.
   		mItems.retainAll(visibleItems);
   		
   		if(mItems.size()==0)
   		{
    		Lookup lookupitem = new Lookup("--Not Set--","0");
   			mItems.add(lookupitem);
   		}
   	}
    
	public List<Lookup> getmItems()
	{
		return mItems;
	}

}
