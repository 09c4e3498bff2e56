package com.rendatec.imobs.core.ui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.ImageManager;

/**
 * Applies the text, colour, style, size and image of one menu item to views found by tag.
 */
public class MenuAttributeBuilder {
	/**
	 * Both values are filled on the first call and then reused. Later calls never read them again.
	 */
	private static DisplayMetrics mDisplayMetrics;
	private static float density;

	/*************************************************
	* Parse a color string, 0 if it cannot be parsed
	**************************************************/
	private static int GetColor(String csscolor) {
		int ncolor = 0;
		try {
			ncolor = Color.parseColor(csscolor);
		} catch (Exception ex) {
			Logger.Log(ex);
		}
		return ncolor;
	}

	private static void GetDencity_Matrix(Activity parent) {
		/******* 
		* CALCULATE THE DENCITY IF NEEDED
		*******/
		if (density == 0) {
			density = parent.getApplicationContext().getResources()
					.getDisplayMetrics().density;
		}

		/****** 
		* CALCULATE THE MATRIX IF NEEDED
		*******/
		if (mDisplayMetrics == null) {
			mDisplayMetrics = parent.getApplicationContext().getResources()
					.getDisplayMetrics();
		}
	}

	/*
	* CALC PIXELS - IDEAL FOR TEXT SIZE OR OTHER SPECIFIC PIXELS
	* 
	* @param pixels
	*            The size with a dp, px or dip suffix.
	* @return The equivalent pixels, 0 for an unknown unit
	*/
	private static int GetPixels(String pixels) {
		// The number must be an integer, or parseInt throws to the caller. For example, "16dp" at
		// density 2.0 gives 32, and "12px" gives 12. Any other suffix, or no suffix, gives 0.
		int ntextsize = 0;

		/************************************************* 
		If using DP as imobi standards are based on, 
		will convert to DP for display
		Or if PIXELS just use the pixels
		Or if DIP convert with the display metrics
		**************************************************/

		if (pixels.contains("dp")) {
			ntextsize = dpToPx(Integer.parseInt(pixels.replace("dp", "")));
		}else if (pixels.contains("px")) {
			ntextsize = Integer.parseInt(pixels.replace("px", ""));
		} else if (pixels.contains("dip")) {
			ntextsize = dipToPx(Integer.parseInt(pixels.replace("dip", "")));
		}

		return ntextsize;
	}

	/**
	 * values must hold at least five entries: text, colour, style, size and image name. An empty
	 * entry leaves that attribute as it is, except the text, where empty hides the label. The
	 * views are found by tag, tag+"txt" and tag+"img".
	 */
	public static void SetAttributes(Activity parent, View view, String tag,
			String[] values) {
		//Find the label view by its tag
		TextView tv_label = ((TextView) view.findViewWithTag(tag));
		//Find the secondary text view by its tag with "txt" appended
		TextView tv_label_txt = ((TextView) view.findViewWithTag(tag + "txt"));
		
		//Load float dencity and matrix
		GetDencity_Matrix(parent);
		
		int ncolor = 0;
		
		tv_label.setText("");
		/************************************************* 
		* Set the label text
		* Set the text color
		* Set the text style
		* Set the text size
		**************************************************/
		//An empty label hides the view
		if(values[0].length() > 0){
			tv_label.setText(values[0]);
			tv_label.setVisibility(View.VISIBLE);
		}else {
			tv_label.setVisibility(View.GONE);
		}
		
		//Set the text color if one is given
		if(values[1].length() > 0){
			ncolor = GetColor(values[1]);

			// 0 also means an unparsable colour. A colour that parses to 0, fully transparent
			// black, is therefore never applied.
			if (ncolor != 0) {
				tv_label.setTextColor(ncolor);
			}
		}

		if(values[2].length() > 0){
			// Style names match in any case. An unknown name leaves the typeface unchanged.
			if (values[2].toUpperCase().equals("BOLD_ITALIC")) {
				tv_label.setTypeface(null, Typeface.BOLD_ITALIC);
			} else if (values[2].toUpperCase().equals("BOLD")) {
				tv_label.setTypeface(null, Typeface.BOLD);
			} else if (values[2].toUpperCase().equals("NORMAL")) {
				tv_label.setTypeface(null, Typeface.NORMAL);
			} else if (values[2].toUpperCase().equals("ITALIC")) {
				tv_label.setTypeface(null, Typeface.ITALIC);
			}
		}
		
		if(values[3].length() > 0){
			tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, GetPixels(values[3]));
		}
		
		//Find the menu item's image view by its tag with "img" appended
		ImageView img = (ImageView) view.findViewWithTag(tag + "img");
		if(values[4].length() > 0){
			Bitmap bmp = ImageManager.GetImage(parent, values[4]);
			// If the image is not found, the image view and margins stay as they were.
			if (bmp != null) {
				img.setImageBitmap(bmp);
				img.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Both text views are pushed right by the image width plus 5 px so they sit beside
				// the image, and the label also moves 5 px down. A 48 px wide image gives a left
				// margin of 53.
				params.setMargins(bmp.getWidth() + 5, 0, 0, 0);
				tv_label_txt.setLayoutParams(params);
				params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(bmp.getWidth() + 5, 5, 0, 0);
				tv_label.setLayoutParams(params);
			}
		}
		

		

	}

	/**
	* This method converts dp unit to equivalent device specific value in
	* pixels.
	* 
	* @param dp
	*            A value in dp (Device independent pixels).
	* @return int
	*          This will return the dp values as pixel values
	*/
	private static int dpToPx(int dp) {
		return Math.round(dp * density);
	}

	/**
	* This method converts density independent pixels to device specific
	* pixels using the display metrics.
	* 
	* @param px
	*            A value in dip units.
	* @return The equivalent pixel value
	*/
	private static int dipToPx(int px) {
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, px, mDisplayMetrics));
	}


}
