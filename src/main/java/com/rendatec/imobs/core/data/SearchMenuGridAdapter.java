/*
 * Binds Menuitem cells of a grid, each showing the item's name, an optional image and corner
 * badges. Because cells are reused, getView records the layout's default text size and colors once
 * and restores them when an item has none of its own. Badge definitions come from the parent
 * mMenuItem, while "[key]" counts and colors are resolved from each cell's own item. Each badge
 * background is a mutated copy of the badge drawable, filled and stroked for that item.
 */
package com.rendatec.imobs.core.data;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class SearchMenuGridAdapter extends ArrayAdapter<Menuitem> {
	

	static class MenuHolder
	{
        public Menuitem item;
    }
	
	int layoutResId;	
	AppBase context;
	List<Menuitem> items;
	private Menuitem mMenuItem;
	/**
	 * Static, so the metrics and density are read once and shared by all instances.
	 */
	private static DisplayMetrics mDisplayMetrics;
	private static float density;
	/**
	 * Text size and colors of the first bound cell, before any item styling, restored for items
	 * without their own.
	 */
	private float mDefaultTextSize;
	private ColorStateList mDefaultTextColors;
	
	public SearchMenuGridAdapter(AppBase context, int layoutResourceId, List<Menuitem> items, Menuitem menuItem) {
		super(context.getApplicationContext(), layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = items;
		mMenuItem = menuItem;
	}

	@SuppressLint("ParserError")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(layoutResId, parent, false);
          }
		TextView ivIcon = (TextView) rowView.findViewById(R.id.txtname);
		// Both defaults are captured together, so testing one of them is enough.
		if(mDefaultTextColors == null)
		{
			mDefaultTextSize = ivIcon.getTextSize();
			mDefaultTextColors = ivIcon.getTextColors();
		}
		
		Menuitem menuItem = items.get(position);
		ivIcon.setText(menuItem.getName());
		
		// An item size is in scaled units; the default is restored in raw pixels because
		// getTextSize returns pixels.
		if(menuItem.getFontsize() > 0)
		{
			ivIcon.setTextSize(menuItem.getFontsize());
		}
		else
		{
			ivIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTextSize);
		}
		
		
		if(menuItem.getFontColor().length() > 0)
		{
			ivIcon.setTextColor(Color.parseColor(menuItem.getFontColor()));
		}
		else
		{
			ivIcon.setTextColor(mDefaultTextColors);
		}
		
		
		if(menuItem.getCommand().equals("search") && menuItem.getSearchtype().equals("message"))
		{
			ivIcon.setText(menuItem.getName());
		}
		
		
		// e.g. a 30-character subject shows its first 20 characters, gray when read and black when
		// not.
		if(menuItem.getCommand().equals("message"))
		{
			boolean HasRead = menuItem.getHasread();
			
			if(HasRead)
				ivIcon.setTextColor(Color.GRAY);
			else
				ivIcon.setTextColor(Color.BLACK);
			
			ivIcon.setText(menuItem.getName().length() > 20 ? menuItem.getName().substring(0, 20) : menuItem.getName());
		}
		
		ImageView imgView = (ImageView)	rowView.findViewById(R.id.imgMenu);
		// A reused cell drops the previous item's picture.
		imgView.setImageDrawable(null);
		if(menuItem.getImageName()!=null)
		{
			Bitmap imgbmp = ImageManager.GetImage(context, menuItem.getImageName());
			
			if(imgbmp != null)
			{
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				imgView.setLayoutParams(lp);
				imgView.setImageBitmap(imgbmp);
				
				// Badges are set again for each item, since cells are reused
				{
					// Each badge count may be "[key]", resolved from this cell's item. A key
					// missing from the map gives null, and that badge is hidden.
					ArrayList<BadgeAttr> badgelist = mMenuItem.getmBadgeList();
				
					// Badges are drawn only for cells whose image loaded.
					if(badgelist != null && badgelist.size() > 0)
					{
						for(int idx = 0; idx < badgelist.size(); idx++)
						{
							String mValue = badgelist.get(idx).getCount();
							if(mValue.contains("["))
							{
								mValue = mValue.replace("[", "");
								mValue = mValue.replace("]", "");
								mValue = menuItem.getAttrHashMap().get(mValue);
							}
						
							AddBubble(rowView, badgelist.get(idx), imgbmp, menuItem, mValue);
						}
					}
				}
			}
		}
		
		rowView.setTag(menuItem);
		return rowView;
	}

	private void AddBubble(View rowsView,BadgeAttr attr, Bitmap bmp, Menuitem menuItem, String mValue)
	{
		RelativeLayout rl = (RelativeLayout)rowsView.findViewById(R.id.rlicon);
		CreateBubble(rowsView, menuItem, attr, mValue);
	}
	
	/**
	 * Chooses the corner TextView by position code TR, BL or BR, matched without case; any other
	 * code uses the top-left view.
	 */
	private void CreateBubble(View rl,Menuitem menuItem,  BadgeAttr attr, String value)
	{
		int resId =R.id.tvtl;
		if(attr.getPosition().equalsIgnoreCase("TR"))
		{
			resId = R.id.tvtr;
		}
		else if(attr.getPosition().equalsIgnoreCase("BL"))
		{
			resId = R.id.tvbl;
		}
		else if(attr.getPosition().equalsIgnoreCase("BR"))
		{
			resId = R.id.tvbr;
		}
		
		TextView tvCounter = (TextView)rl.findViewById(resId);
		if(value == null)
		{
			tvCounter.setVisibility(View.INVISIBLE);
			return;
		}
		tvCounter.setVisibility(View.VISIBLE);
		tvCounter.setText(value);
		
		Drawable mDrawable = CreateDrawable(attr, menuItem);
		
		
		// The badge's text color is changed only when a color is given and, for a "[key]", found
		// in the map.
		String mColor = attr.getFontColor();
		if(mColor.length() > 0)
		{
			if(mColor.contains("["))
			{
				mColor = mColor.replace("[", "");
				mColor = mColor.replace("]", "");
				mColor = menuItem.getAttrHashMap().get(mColor);
			}
			
			if(mColor != null)
				tvCounter.setTextColor(Color.parseColor(mColor));
		}
		
		tvCounter.setBackgroundDrawable(mDrawable);
	}
	
	/**
	 * mutate() gives this drawable its own state, so the fill and stroke set here do not change
	 * other uses of the badge resource. A fill key missing from the map keeps the resource's fill,
	 * and the stroke color is parsed as a literal.
	 */
	private Drawable CreateDrawable(BadgeAttr attr, Menuitem menuItem)
	{
		Drawable drawable = context.getResources().getDrawable(R.drawable.badge).mutate();
		GradientDrawable gradientDrawable = (GradientDrawable) drawable;
		
		String mFill = ReplaceTags(attr.getColor(), menuItem);
		if(mFill != null)
			gradientDrawable.setColor(Color.parseColor(mFill));
		
		if(attr.getStrokeWidth().length() > 0)
		{
			gradientDrawable.setStroke(GetPixels(attr.getStrokeWidth()), Color.parseColor(attr.getStrokeColor()));
		}
		
		return gradientDrawable;
	}
	
	/**
	 * Returns the string unchanged unless it contains "["; then the brackets are stripped and the
	 * rest looked up, e.g. "[bg]" gives the item's bg value, or null when bg is missing.
	 */
	private String ReplaceTags(String mString, Menuitem menuItem)
	{
		if(mString.length() > 0)
		{
			if(mString.contains("["))
			{
				mString = mString.replace("[", "");
				mString = mString.replace("]", "");
				mString = menuItem.getAttrHashMap().get(mString);
			}
		}
		
		return mString;
	}

	/**
	 * Builds a bold white TextView centered in a RelativeLayout parent.
	 */
	private TextView CreateCounter(String txt, Menuitem menuItem)
	{
		TextView mTextView = new TextView(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTextView.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
		mTextView.setText(txt);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setLayoutParams(lp);
		
		return mTextView;
	}
	
	/**
	 * Offsets a layout for a corner of the bitmap; e.g. a 48x48 bitmap with BR gets margins left
	 * 48 and top 43, and codes other than TR, BL and BR get no margin.
	 */
	private RelativeLayout CreateLayOut(String mPosition, Bitmap imgbmp)
	{
		RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(mPosition.equalsIgnoreCase("TR"))
		{
			lp.setMargins(imgbmp.getWidth(), 0, 0, 0);
		}
		else if(mPosition.equalsIgnoreCase("BL"))
		{
			lp.setMargins(0, imgbmp.getHeight()-5, 0, 0);
		}
		else if(mPosition.equalsIgnoreCase("BR"))
		{
			lp.setMargins(imgbmp.getWidth(), imgbmp.getHeight()-5, 0, 0);
		}
		
		rl.setLayoutParams(lp);
		return rl;
	}
	
	/**
	 * Same unit parsing as in the list adapter: "dp", then "px", then "dip", otherwise 0.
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
	 * e.g. 4 dp at density 2 gives 8 px, with density cached on first use.
	 */
	private int dpToPx(int dp)
	{
		if(density == 0)
			density = context.getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	/**
	 * Gives the same result as dpToPx, using display metrics cached on first use.
	 */
	private int dipToPx(int dip)
	{
		if(mDisplayMetrics == null)
			mDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		 float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
	                dip, 
	                mDisplayMetrics);
		 return Math.round(px);
	}
}
