/*
 * Binds Menuitem rows for a searchable list and filters them. The constructor keeps the given list
 * as displayItems and copies it into allItems, so text filtering always searches the full set.
 * ImobiLookupFilter either matches names in allItems case-insensitively or, for the "dblookup"
 * search type, queries DBLookup by mFieldId, and puts an id "0" "-- no result--" row in place of
 * an empty match. getView styles each row from its item, falling back to the parent mMenuitem for
 * size, color and style, and appends extra text columns from the parent's search columns. Values
 * written as "[key]" are looked up in the row item's attribute map.
 */
package com.rendatec.imobs.core.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMenuAdapter extends ArrayAdapter<Menuitem> {
	

	static class MenuHolder
	{
        public Menuitem item;
    }
	
	int layoutResId;	
	AppBase context;
	/**
	 * Rows currently shown; isEnabled and getView index into it, and publishResults replaces it
	 * with each filter result.
	 */
	List<Menuitem> displayItems;
	/**
	 * Separate copy of the constructor's items; the text filter searches it and an empty
	 * constraint hands it back whole.
	 */
	List<Menuitem> allItems;		
	private boolean mhaslocationFilter;
	/**
	 * Parent item whose font size, color, style and search columns serve as defaults for every
	 * row.
	 */
	private Menuitem mMenuitem;
	/**
	 * Static, so the metrics and density are read once and shared by all instances.
	 */
	private static DisplayMetrics mDisplayMetrics;
	private String mSearchType;
	private static float density;
	/**
	 * Field id passed to DBLookup for "dblookup" searches; it stays null unless setmFieldId is
	 * called before such a filter runs.
	 */
	private String mFieldId;

    private ImobiLookupFilter imobiLookupFilter;
	
	public SearchMenuAdapter(AppBase context, int layoutResourceId, List<Menuitem> items, boolean haslocationFilter, Menuitem menuItem, String SearchType) {
		super(context.getApplicationContext(), layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
		mMenuitem = menuItem;
		displayItems = items;
		mSearchType = SearchType;
		// ArrayAdapter keeps the passed list as its backing list, and publishResults clears and
		// refills that list, so allItems has to be a separate copy to survive filtering.
		Duplicate(items);
		mhaslocationFilter = haslocationFilter;
	}
	
	/**
	 * Adds one TextView per SearchColumn to the row's lltxt layout. Color, font size and style
	 * each take a literal or a "[key]" resolved against the row item, while the text may embed
	 * several "[key]" tokens.
	 */
	private void AddSubColumns(View rowView, Menuitem menuItem, ImageView img, ArrayList<SearchColumn> colList)
	{
		LinearLayout lltext = (LinearLayout)rowView.findViewById(R.id.lltxt);
		for(int idx =0; idx < colList.size(); idx++)
		{
			SearchColumn col = colList.get(idx);
			
			TextView txt = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Black is used when the column has no color or its key is missing from the item's
			// attributes.
			String mColor  = "#000000";
			if(col.getColor().length() > 0)
			{
				mColor = col.getColor();
				if(mColor.contains("["))
				{
					mColor = mColor.replace("[", "");
					mColor = mColor.replace("]", "");
					mColor = menuItem.getAttrHashMap().get(mColor);
				}
			}

			if(mColor == null)
				mColor = "#000000";
			txt.setTextColor(Color.parseColor(mColor));
			txt.setLayoutParams(lp);
			
			if(col.getText().length() > 0)
			{
				String originalString = col.getText();
				String mstring = originalString;
				
				// The non-greedy group captures each bracketed token on its own; e.g. "[first]
				// [last]" with first=Ann and no last becomes "Ann ", since a missing key is
				// replaced by an empty string.
				Pattern p = Pattern.compile("\\[(.*?)\\]");
				Matcher m = p.matcher(originalString);
				while(m.find())
				{					
					String me = m.group(1);
					String mValue = me.replace("[", "");
					mValue = mValue.replace("]", "");
					String mHashValue = menuItem.getAttrHashMap().get(mValue);
					if(mHashValue == null)
					{
						mHashValue = "";
					}
					mstring = mstring.replace("[" + me + "]", mHashValue);
				}
				
				txt.setText(mstring);
			}
			
			if(col.getFontSize().length() > 0)
			{
				String fontSize = col.getFontSize();
				if(fontSize.contains("["))
				{
					fontSize = fontSize.replace("[", "");
					fontSize = fontSize.replace("]", "");
					fontSize = menuItem.getAttrHashMap().get(fontSize);
				}
				
				// GetPixels returns 0 for a value without a dp, px or dip unit, so such a size
				// sets the text to 0 px.
				int fntSize = GetPixels(fontSize);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fntSize);
			}			
			
			if(col.getFontStyle().length() > 0)
			{
				int fontstyle = Typeface.NORMAL;
				String strfontstyle = col.getFontStyle();
				
				if(strfontstyle.contains("["))
				{
					strfontstyle = strfontstyle.replace("[", "");
					strfontstyle = strfontstyle.replace("]", "");
					strfontstyle = menuItem.getAttrHashMap().get(strfontstyle);
					if(strfontstyle == null)
						strfontstyle = "";
				}
				
				// Any style string other than these three keeps Typeface.NORMAL.
				if(strfontstyle.equals("bold"))
				{
					fontstyle = Typeface.BOLD;
				}
				else if(strfontstyle.equals("bold_italic"))
				{
					fontstyle = Typeface.BOLD_ITALIC;
				}
				else if(strfontstyle.equals("italic"))
				{
					fontstyle = Typeface.ITALIC;
				}
				txt.setTypeface(Typeface.DEFAULT, fontstyle);	
			}
			
			lltext.addView(txt);
		}
	}

	/**
	 * Takes the row item's style, or the parent's when the row's is empty; a "[key]" is still
	 * resolved against the row item, and a missing key becomes normal style.
	 */
	private void SetFontStyle(TextView txt, Menuitem menuItem)
    {
		String mStyle = menuItem.getFontstyle();
		if(mStyle.length() == 0)
		{
			mStyle = mMenuitem.getFontstyle();
		}
		
		if(mStyle.length() > 0)
		{
			int fontstyle = Typeface.NORMAL;
			if(mStyle.contains("["))
			{
				mStyle = mStyle.replace("[", "");
				mStyle = mStyle.replace("]", "");
				mStyle = menuItem.getAttrHashMap().get(mStyle);
				if(mStyle == null)
					mStyle = "";
			}
			
			if(mStyle.equals("bold"))
			{
				fontstyle = Typeface.BOLD;
			}
			else if(mStyle.equals("bold_italic"))
			{
				fontstyle = Typeface.BOLD_ITALIC;
			}
			else if(mStyle.equals("italic"))
			{
				fontstyle = Typeface.ITALIC;
			}
			
			txt.setTypeface(Typeface.DEFAULT, fontstyle);
		}
		
    }
	
	/**
	 * Same fallback as SetFontStyle; a key missing from the attribute map leaves the text color
	 * unchanged.
	 */
	private void SetFontColor(TextView txt, Menuitem menuItem)
    {
		String mColor = menuItem.getFontColor();
		if(mColor.length() == 0)
		{
			mColor = mMenuitem.getFontColor();
		}
		
		if(mColor.length() > 0)
		{
			if(mColor.contains("["))
			{
				mColor = mColor.replace("[", "");
				mColor = mColor.replace("]", "");
				mColor = menuItem.getAttrHashMap().get(mColor);
			}
	
			if(mColor != null)
				txt.setTextColor(Color.parseColor(mColor));
		}
    }
	
	/**
	 * With a location filter, only in-range rows are clickable, or every row in debug mode.
	 * Otherwise the id "0" placeholder row is disabled and positions past displayItems count as
	 * enabled.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		if(mhaslocationFilter)
		{
			if(imobiClient.isdebug)
				return true;
			else
			{
				Menuitem menuitem = displayItems.get(position);
				return menuitem.isInRange();
			}
		}
		else
		{
			if(position >= displayItems.size())
			{
				return true;
			}
			else
			{
				Menuitem menuitem = displayItems.get(position);
				return !menuitem.getId().equals("0");
			}
		}
	}
	
	

	/**
	 * Positions past displayItems return convertView untouched. Otherwise a row is inflated and
	 * its name text is styled by command: "message" rows are black, bold when unread, cut to 35
	 * characters and show a date; location-filtered rows are black bold when in range and #7C7C7D
	 * otherwise.
	 */
	@SuppressLint("ParserError")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = convertView;
		if(position < displayItems.size())
		{
			rowView = convertView;
			{
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(layoutResId, parent, false);				
			}
			
			Menuitem menuItem = displayItems.get(position);
			TextView btnAdd = (TextView) rowView.findViewById(R.id.txtname);
			TextView subTextView = (TextView) rowView.findViewById(R.id.txtmenusub);
			
			if(!menuItem.getId().equals("0"))
			{
				int fntSize = 0;
				// An item's own size is given to setTextSize in scaled units, while the parent's
				// string size is converted to pixels; e.g. "16dp" at density 2 gives 32 px.
				if(menuItem.getFontsize() > 0)
				{
					fntSize = menuItem.getFontsize();
					btnAdd.setTextSize(fntSize);
				}
				else if(mMenuitem.getStrFontSize().length() > 0)
				{
					fntSize = GetPixels(mMenuitem.getStrFontSize());
					btnAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, fntSize);
				}
					
				
				SetFontColor(btnAdd, menuItem);
				SetFontStyle(btnAdd, menuItem);
			}
			
			
			if(menuItem.getCommand().equals("search") && menuItem.getSearchtype().equals("message"))
			{
				CacheManager caches = CacheManager.GetInstance(context);
				
				btnAdd.setText(menuItem.getName());
			}
			else
			{
				if(menuItem.getCommand().equals("message"))
				{
					boolean HasRead = menuItem.getHasread();
					
					if(HasRead)
					{
						btnAdd.setTextColor(Color.BLACK);
						btnAdd.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);
					}
					else
					{
						btnAdd.setTextColor(Color.BLACK);
						btnAdd.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
					}
					
					String mString = null;
					// e.g. a 50-character subject shows only its first 35 characters.
					if(menuItem.getName().length() > 35)
					{
						mString = menuItem.getName().substring(0, 35);
					}
					else
					{
						mString = menuItem.getName();
					}
					
					btnAdd.setText(mString);
					
					TextView txtDate = (TextView) rowView.findViewById(R.id.txtdate);
					txtDate.setText(menuItem.getmDate());
				}
				else
				{
					if(mhaslocationFilter)
					{
						Typeface face = null;
						if(menuItem.isInRange())
						{
							btnAdd.setTextColor(Color.BLACK);
							face = Typeface.DEFAULT_BOLD;
						}
						else
						{
							btnAdd.setTextColor(Color.parseColor("#7C7C7D"));
							face = Typeface.DEFAULT;
						}
						
						btnAdd.setTypeface(face,Typeface.NORMAL);
					}
					
					btnAdd.setText(menuItem.getName());
				}
			}
			
			ImageView imgView = (ImageView)	rowView.findViewById(R.id.imgMenu);
			if(menuItem.getImageName()!=null)
			{
				Bitmap imgbmp = ImageManager.GetImage(context, menuItem.getImageName());
				
				if(imgbmp != null)
				{
					// The image view is sized to the bitmap's own pixel width and height.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgbmp.getWidth(), imgbmp.getHeight());
					imgView.setLayoutParams(lp);
					imgView.setImageBitmap(imgbmp);
				}
			}

			if(menuItem.getSubTitle() != null && menuItem.getSubTitle().length() > 0)
			{
				subTextView.setText(menuItem.getSubTitle());
				subTextView.setVisibility(View.VISIBLE);
				imgView.setVisibility(View.GONE);
				// A subtitle starting with "[" names a value to load rather than text to show. The
				// subtitle, image and name views get the tags id, id+"img" and id+"txt", the row
				// is stored in the app's menu item map under the id, and ExecuteMenuLoad receives
				// the name with its brackets removed.
				if(menuItem.getSubTitle().startsWith("["))
				{
					String mTemp = menuItem.getSubTitle().replace("[", "");
					mTemp = mTemp.replace("]", "");
					
					// Tag the views and register the row before loading its subtitle
					subTextView.setTag(menuItem.getId());
					IMobiApp.GetInstance().GetMenuItems().put(menuItem.getId(), rowView);
					imgView.setTag(menuItem.getId() + "img");
					btnAdd.setTag(menuItem.getId() + "txt");
					subTextView.setVisibility(View.GONE);
					context.getWebCommandhandler().ExecuteMenuLoad(context, menuItem, mTemp);
				}	
			}
			else
			{
				subTextView.setVisibility(View.GONE);
				subTextView.setText("");
			}
			
			// The placeholder row stretches its text across the row and centers it; other rows
			// wrap their text.
			if(menuItem.getId().equals("0"))
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				btnAdd.setLayoutParams(lp);
				btnAdd.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			else
			{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				btnAdd.setLayoutParams(lp);
			}
			
			// Extra columns are skipped for the placeholder row.
			if(!menuItem.getId().equals("0"))
			{
				if( mMenuitem.getmSearchColumn() != null && mMenuitem.getmSearchColumn().size() > 0)
				{
					AddSubColumns(rowView, menuItem, imgView, mMenuitem.getmSearchColumn());
				}
			}
			
			// The row's tag holds its Menuitem.
			rowView.setTag(menuItem);
		}
		return rowView;
	}

	/**
	 * Parses sizes like "12dp", "12px" or "12dip". "dp" is tested first, and since "dip" does not
	 * contain "dp" it still reaches its own branch. Any other string gives 0, and a non-integer
	 * number throws NumberFormatException.
	 */
	private int GetPixels(String mString)
	{
		int intValue = 0;
		if(mString.contains("dp"))
		{
			intValue = Integer.parseInt(mString.replace("dp", ""));
			intValue = dpToPx(intValue);
		}
		else if (mString.contains("px"))
		{
			intValue = Integer.parseInt(mString.replace("px", ""));
		}
		else if (mString.contains("dip"))
		{
			intValue = Integer.parseInt(mString.replace("dip", ""));
			intValue = dipToPx(intValue);
		}
		
		return intValue;
	}
	
	/**
	 * Multiplies by the density cached in the static field on first use; e.g. 10 dp at density 1.5
	 * gives 15 px.
	 */
	private int dpToPx(int dp)
	{
		if(density == 0)
			density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	/**
	 * TypedValue.applyDimension with COMPLEX_UNIT_DIP also scales by density, so this matches
	 * dpToPx for the same number.
	 */
	private int dipToPx(int dip)
	{
		if(mDisplayMetrics == null)
			mDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		 float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mDisplayMetrics);
		 return Math.round(px);
	}
	
	/**
	 * Builds a new allItems list that holds the same Menuitem objects, so changes to an item show
	 * in both lists.
	 */
	public void Duplicate(List<Menuitem> items)
	{
		allItems = new ArrayList<Menuitem>();
		for(Menuitem item : items)
		{
			allItems.add(item);
		}
	}
	
	/**
	 * One filter is created on first request and reused afterwards.
	 */
	@Override
	public Filter getFilter()
	{
		if(imobiLookupFilter==null){
            imobiLookupFilter = new ImobiLookupFilter();
        }
        return imobiLookupFilter;
	}
	
	private class ImobiLookupFilter extends Filter
	{
		/**
		 * Filter runs this on a worker thread and passes its result to publishResults.
		 */
		@Override
        protected FilterResults performFiltering(CharSequence constraint) 
        {
            FilterResults results = new FilterResults();

            if(mSearchType.equals("dblookup"))
            {
            	List<Menuitem> filterItems = LoadDBLookup(constraint);
            	results.values = filterItems;
            	results.count = filterItems.size();
            }
            else
            {
            	if(constraint != null && constraint.length() != 0)
            	{
            		List<Menuitem> filterItems = new ArrayList<Menuitem>();
            		Menuitem remenu = null;
            		// Matching is a case-insensitive substring test on the name; e.g. "ban"
            		// matches "Urban Cafe".
            		for(Menuitem menuItem : allItems)
            		{
            			if(menuItem.getName().toUpperCase().contains(constraint.toString().toUpperCase()))
            			{
            				filterItems.add(menuItem);
            			}
            			
            			// An existing id "0" item is kept so it can serve as the no-result row
            			// instead of creating a new one; if its name also matches, it is listed
            			// like any other result.
            			if(menuItem.getId().equals("0"))
            			{
            				remenu = menuItem;
            				remenu.setId("0");
            			}
            		}
            		
            		if(filterItems.size() == 0)
            		{
            			if(remenu == null)
            			{
            				remenu = new Menuitem();
            				remenu.setId("0");
            				remenu.setName("-- no result--");
            			}
            			filterItems.add(remenu);
            		}
            		
            		results.values = filterItems;
                	results.count = filterItems.size();

            	}
            	else
            	{
            		// A null or empty constraint returns allItems itself, not a copy.
            		results.values = allItems;
                	results.count = allItems.size();
            	}
            }
            return results;
        }
		
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) 
        {
            // NOTE: this function is *always* called from the app's UI thread
            List<Menuitem> filteredArray = (List<Menuitem>) results.values; 
            // displayItems is switched here, before the adapter's own list is rebuilt.
            displayItems = filteredArray;
            // displayItems is updated and announced first; clear() and add() then rebuild the
            // ArrayAdapter's list, each notifying by default, and notifyDataSetInvalidated closes
            // the update.
            notifyDataSetChanged();
            clear();  // clears the existing Array
            
            for( int i = 0, l = filteredArray.size(); i < l; i++)
            {
                add(filteredArray.get(i));  // add newly filtered items to the Array
            }
            notifyDataSetInvalidated();            
        }
		
		/**
		 * Maps each DB row's "idValue" and "textvalue" to a Menuitem id and name. A null or empty
		 * constraint, or no rows, gives a list holding just the id "0" no-result item.
		 */
		private List<Menuitem> LoadDBLookup(CharSequence constraint)
		{
			List<Menuitem> filterItems = new ArrayList<Menuitem>();
			if(constraint != null && constraint.length() > 0)
			{
				DBLookup dbLookup = DBLookup.GetInstance(context);
				List<ContentValues> lookup = dbLookup.GetFilteredLookup(mFieldId, constraint.toString());
				if(lookup != null && lookup.size() > 0)
				{
					for(int idx = 0; idx < lookup.size(); idx++)
					{
						ContentValues val = lookup.get(idx);
						
						Menuitem menuItem = new Menuitem();
						menuItem.setId(val.getAsString("idValue"));
						menuItem.setName(val.getAsString("textvalue"));
						
						filterItems.add(menuItem);
					}
				}
			}
			
			if(filterItems.size() == 0)
			{
				Menuitem remenu = new Menuitem();
				remenu.setId("0");
				remenu.setName("-- no result--");
				
				filterItems.add(remenu);
			}
			
			return filterItems;
		}
	}
	
	public String getmFieldId() {
		return mFieldId;
	}

	public void setmFieldId(String mFieldId) {
		this.mFieldId = mFieldId;
	}
	
}
