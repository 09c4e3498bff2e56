/*
 * Static helpers shared across screens. They read attributes of the first Form, Screen or
 * MapScreen element of a parsed screen document and map type and orientation values to enum and
 * Android constants. They also keep strings in the "im_prefs" shared preferences, convert dp and
 * percentage widths to pixels, and show dialogs. The two dialogs built from R.layout.imalertdialog
 * pass their text through addImages, which turns tokens such as /ui123 into inline bitmaps.
 * HasDialogExpired compares a timestamp read from a file against the current time, parsing it with
 * the same dd/MM/yyyy HH:mm:ss pattern that GetCurrentTime formats.
 */
package com.rendatec.imobs.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.Spannable.Factory;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rendatec.imobs.core.Enums.ScreenType;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.ImageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class utility {
	/**
	 * Returns "" when the attribute is missing. An exception, for example when nd is not an
	 * element and getAttributes returns null, is logged and also gives "".
	 */
	public static String GetAttribute (Node nd,String attrib)
	{
		String res = "";
		try
		{
			Node attrbud = nd.getAttributes().getNamedItem(attrib);
			if (attrbud != null)
			{		res =attrbud.getNodeValue();
			}
	}
		catch (Exception e) {
			Logger.Log(e);
		}
	return res;
	}
	/**
	 * Reads userid from the first Screen element. A missing attribute makes getNamedItem return
	 * null; the resulting exception is logged and "" is returned. getDomain and getMob follow the
	 * same pattern.
	 */
	static String getUserId(Document lastdoc){
		String res = "";
		try{
		NodeList nl = lastdoc.getElementsByTagName("Screen");
		if (nl.getLength() > 0 ){
			Node nd = nl.item(0);
			res  = nd.getAttributes().getNamedItem("userid").getNodeValue();
			
		}}catch (Exception e){
			Logger.Log(e);
		}
		return res;
	}
	/**
	 * With none of the three elements the result is IMScreen, not Default; an exception is printed
	 * and leaves Default.
	 */
	public static ScreenType GetScreenType(Document doc){
		ScreenType res = ScreenType.Default;
		try{
		Node nd;
		// Looks for a Form, then a Screen, then a MapScreen element
		NodeList nl = doc.getElementsByTagName("Form");
		if (nl.getLength() > 0){
			nd = nl.item(0);
		}else{
			nl = doc.getElementsByTagName("Screen");
			if (nl.getLength() > 0){
				nd = nl.item(0);
			}else{
				nl = doc.getElementsByTagName("MapScreen");
				if (nl.getLength() <= 0){
					return ScreenType.IMScreen;
				}
				nd = nl.item(0);
			}
		}
		res = getScreenType(nd);
		}catch (Exception e){
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Matching is exact and case-sensitive, so "Form" falls through to Default. Some names share a
	 * value: "report" and "highchart" give Report, and "menu" and "imicon" give Menu.
	 */
	static ScreenType getScreenType(Node nd){
		ScreenType res = ScreenType.Default;
		NamedNodeMap mp =  nd.getAttributes();
		if (mp.getNamedItem("type")!= null){
			String type = mp.getNamedItem("type").getNodeValue();
			if (type.equals("form")){
				res = ScreenType.Screen;
			}else if (type.equals("htmlform")){
				res = ScreenType.html;
			}else if (type.equals("menu") || type.equals("menu")){
				res = ScreenType.Menu;
			}else if (type.equals("search")){
				res = ScreenType.Search;
			}else if (type.equals("list")){
				res = ScreenType.List;
			}else if (type.equals("report") || type.equals("highchart")){
				res = ScreenType.Report;
			}else if (type.equals("reportex")){
				res = ScreenType.ReportEx;
			}else if (type.equals("register")){
				res = ScreenType.Register;
			}else if (type.equals("gmap")){
				res = ScreenType.GMap;
			}else if (type.equals("message")){
				res = ScreenType.Message;
			}else if (type.equals("noke")){
				res = ScreenType.Noke;
			}else if (type.equals("nokeorg")){
				res = ScreenType.Nokeorg;
			}else if (type.equals("imscreen")){
				res = ScreenType.IMScreen;
			}else if (type.equals("immapscreen")){
				res = ScreenType.IMMapScreen;
			}else if (type.equals("imicon")){
				res = ScreenType.Menu;
			}
		}
		return res;
	}
	public static String GetTimeZone(){
		return TimeZone.getDefault().getID();
	}
	static String getDomain(Document lastdoc){
		String res = "";
		try{
		NodeList nl = lastdoc.getElementsByTagName("Screen");
		if (nl.getLength() > 0 ){
			Node nd = nl.item(0);
			res  = nd.getAttributes().getNamedItem("domain").getNodeValue();
		}
		}catch (Exception e) {
			Logger.Log(e);
		}
		return res;
	}
	static String getMob(Document lastdoc){
		String res = "";
		try{
		NodeList nl = lastdoc.getElementsByTagName("Screen");
		if (nl.getLength() > 0 ){
			Node nd = nl.item(0);
			res  = nd.getAttributes().getNamedItem("mob").getNodeValue();
			
		}}catch (Exception e){
			Logger.Log(e);
		}
		return res;
	}
	static String getScreenId(Document lastdoc){
		// Unlike the other Screen getters, the fallback here is "0", so callers get a
		// numeric-looking id when the element or attribute is missing.
		String res = "0";
		try{
		NodeList nl = lastdoc.getElementsByTagName("Screen");
		if (nl.getLength() > 0 ){
			Node nd = nl.item(0);
			res  = nd.getAttributes().getNamedItem("id").getNodeValue();
			
		}
	}catch (Exception e){
		Logger.Log(e);
		 }
		return res;	
	}
	/**
	 * Comparison goes through toUpperCase, so "portrait" and "Portrait" both match. A missing or
	 * unknown value gives SCREEN_ORIENTATION_UNSPECIFIED.
	 */
	static int getOrientation(Node nd){

		NamedNodeMap mp =  nd.getAttributes();
		if (mp.getNamedItem("orientation")!= null){
			String type = mp.getNamedItem("orientation").getNodeValue();
			if (type.toUpperCase().equals("PORTRAIT")){
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}if (type.toUpperCase().equals("LANDSCAPE")){
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}if (type.toUpperCase().equals("FULLSENSOR")){
				return  ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
			}
		}
		return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;	
	}
	/**
	 * Both preference methods use the same private "im_prefs" file, so ReadPreferences returns
	 * what SavePreferences stored; a missing key gives "".
	 */
	public static String ReadPreferences(String key,Context c){
	    	try{
	    	SharedPreferences sp = c.getSharedPreferences("im_prefs", Context.MODE_PRIVATE);
	    	return sp.getString(key,"");
	    	}catch (Exception e) {
	    		Logger.error(e);
	    		return "";
			}
	    }
	public static void SavePreferences(String  key,String value,Context c){
		SharedPreferences sp = c.getSharedPreferences("im_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(key, value);
		// apply writes to disk asynchronously, but the in-memory preferences change at once, so an
		// immediate ReadPreferences sees the new value.
		spe.apply();
		
		}
	public static String GetCurrentTime(){
		Date  currentTime = new Date();
		// Formats in the device's default time zone; HasDialogExpired parses stored times with
		// this same pattern.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return format.format(currentTime.getTime());
		
	}
	
	 /**
	  * Width in dp is pixels divided by density; for example, 1080 px at density 3.0 gives 360.0.
	  */
	 public static float GetDisplayWidth (Activity act)
	    {
	    		
	    	
		   Display display = act.getWindowManager().getDefaultDisplay();
		    DisplayMetrics outMetrics = new DisplayMetrics ();
		    display.getMetrics(outMetrics);
		    float density  = act.getResources().getDisplayMetrics().density;
		    float dpWidth  = outMetrics.widthPixels / density;
		    return dpWidth;

	    }
	  /**
	   * Zero and negative values are returned unchanged rather than scaled. Example: 16 dp at
	   * density 2.625 gives round(42.0) = 42 px.
	   */
	  public  static int dpToPx(int dp,Activity act) {
		  if (dp > 0){
			DisplayMetrics displayMetrics = act.getResources().getDisplayMetrics();
		  	int px = Math.round(dp * (displayMetrics.density));
		  	 return px;
		  }
		  else
			  return dp;
	  }
	  
	  /**
	   * Takes a percentage string and returns pixels. With a 360 dp screen and "50", r = (int)(360
	   * * 0.5) = 180 dp, then dpToPx gives 180 * density px. The dp value is truncated before
	   * scaling, and a non-numeric width makes Float.parseFloat throw out of this method.
	   */
	  public static int getWidthFromPercentage(Activity act,String width){
		    Display display = act.getWindowManager().getDefaultDisplay();
		    DisplayMetrics outMetrics = new DisplayMetrics ();
		    display.getMetrics(outMetrics);
		    float density  = act.getResources().getDisplayMetrics().density;
		    float dpWidth  = outMetrics.widthPixels / density;
		    float wp = Float.parseFloat(width);
		    
		    int r =(int) (dpWidth * (wp/100)) ;
		    r = dpToPx(r, act);
		    return r;
		  }
	  
	  
	  /**
	   * Scales by 10^places, rounds half up with Math.round and scales back: round(3.14159, 2)
	   * works on 314.159, giving 314 and then 3.14. Negative places throw
	   * IllegalArgumentException.
	   */
	  public static double round(double value, int places) {
		    if (places < 0) throw new IllegalArgumentException();

		    long factor = (long) Math.pow(10, places);
		    value = value * factor;
		    long tmp = Math.round(value);
		    return (double) tmp / factor;
		}
	  
	/**
	 * Uses a title-less Dialog with the custom layout instead of AlertDialog, and the OK button
	 * only dismisses it. When text is null or empty, AlertText keeps whatever the layout defines.
	 */
	public static void ShowMessage(Context act,String title,String text){
	final Dialog dialog = new Dialog(act);

	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.imalertdialog);
	TextView tv = ((TextView)dialog.findViewById(R.id.AlertText));
	Factory spanFactory = Spannable.Factory.getInstance();
	if (text != null && text.length() > 0 ){
	Spannable spannableText = spanFactory.newSpannable(text);
	addImages(act, spannableText);
	tv.setText(spannableText, TextView.BufferType.SPANNABLE);
	}
	TextView tt =  ((TextView)dialog.findViewById(R.id.AlertTitle));
	tt.setText(title);

	Button btn = ((Button)dialog.findViewById(R.id.btnOk));
	btn.setOnClickListener(new View.OnClickListener(){

@Override
public void onClick(View v) {
dialog.dismiss();
;}});
	dialog.show();
	}
	/**
	 * Each match of "/ui" followed by exactly three digits becomes an ImageSpan over that slice.
	 * The bitmap comes from ImageManager under the token with its slash removed plus ".png", so
	 * "/ui042" loads "ui042.png".
	 */
	public static void addImages(Context ctx,Spannable spannable) {
		final Pattern uiResPattern = Pattern.compile("(/ui[0-9]{3})");

		Matcher matcher = uiResPattern.matcher(spannable);

		while(matcher.find()) {
		    boolean drawImage = true;
		    // Existing ImageSpans that lie fully inside the match are removed so they can be
		    // replaced. A span reaching beyond the match stays in place and stops this match from
		    // being drawn.
		    for(ImageSpan imgSpan: spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
		        int currentSpanStart = spannable.getSpanStart(imgSpan);
		        int currentSpanEnd = spannable.getSpanEnd(imgSpan);
		        if(currentSpanStart >= matcher.start() && currentSpanEnd <= matcher.end()) {
		            spannable.removeSpan(imgSpan);
		        } else {
		            drawImage = false;
		            break;
		        }
		    }

		    CharSequence r = spannable.subSequence(matcher.start(1), matcher.end(1));
		    Bitmap bm = ImageManager.GetImage(ctx,r.toString().trim().replace("/", "") + ".png");
		    if(drawImage) {
		    	ImageSpan ispan = new ImageSpan(ctx,  bm);
		        spannable.setSpan(ispan, matcher.start(), matcher.end(),
		        		  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }

		};
	}
	
	/**
	 * The dialog cannot be cancelled and has only an Update button, so pressing it is the way out.
	 * The click starts the Updater activity unless the activity is finishing, and any Exception or
	 * Error from that is printed.
	 */
	public static void ShowNewVersionDialog(final Activity activity,String text) {
		
		    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    builder.setMessage(text)
		           .setCancelable(false)
		           .setPositiveButton("Update", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   try{
		            		   if (!activity.isFinishing()){
		            			    Intent intent = new Intent(activity, com.rendatec.imobs.core.Updater.class);
		            				activity.startActivity(intent);
		            				
		            		   	 }
		            			}catch (Exception e) {
		            			e.printStackTrace();
		            			}catch (Error e) {
		            			e.printStackTrace();
		            			}
		            	   
		               }
		           });
		    
		    AlertDialog alert = builder.create();
		    
		    alert.show();
		    
		
	}
	/**
	 * The title comes from R.string.app_name rather than the title parameter, the dialog is styled
	 * through the imobialertdialog theme, and OK just closes it.
	 */
	public static  void ShowAlert(Activity act,String title,String text  ){

		  
		ContextThemeWrapper ctw = new ContextThemeWrapper( act, R.style.imobialertdialog);
	     AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
	     builder.setMessage(text)
		       .setInverseBackgroundForced(true)
	            .setCancelable(true)
	            .setTitle(R.string.app_name)
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setPositiveButton("OK",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {

	                        }
	                    });

	    
	    AlertDialog alert = builder.create();
	    
	    alert.show();
	   	
	}



	/**
	 * Works like ShowMessage, except that OK also finishes the given activity after dismissing the
	 * dialog.
	 */
	public static void ShowFlash(Activity act,String title,String text){
	final	Activity  activity = act;
	final Dialog dialog = new Dialog(act);

	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.imalertdialog);
	TextView tv = ((TextView)dialog.findViewById(R.id.AlertText));

	Factory spanFactory = Spannable.Factory.getInstance();
	if (text != null && text.length() > 0 ){
	Spannable spannableText = spanFactory.newSpannable(text);
	addImages(act, spannableText);
	tv.setText(spannableText, TextView.BufferType.SPANNABLE);
	}
	TextView tt =  ((TextView)dialog.findViewById(R.id.AlertTitle));
	tt.setText(title);

	Button btn = ((Button)dialog.findViewById(R.id.btnOk));
	btn.setOnClickListener(new View.OnClickListener(){

@Override
public void onClick(View v) {
dialog.dismiss();

activity.finish();   

;}});
	dialog.show();
	}
	/**
	 * Returns true (expired) when the text read from the file an_<hours_period>_<sid>_<aid> is
	 * empty, when that text or dateformat can't be parsed, or when the period in dateformat has
	 * passed. Only a stored time still inside the period gives false.
	 */
	public static boolean HasDialogExpired(Context ctx,String  hours_period,String sid,String aid,String dateformat){
		
		boolean res = true;
		
		
		try{
			
		Date  currentTime = new Date();
		String fname = "an_"  + hours_period +"_" + sid + "_" +  aid ;
		String smd = FileManager.ReadFile(ctx,fname);
		
		if (smd.length() > 0){
			
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date savedDate = format.parse(smd);
			
			// A "minute" format ignores the number and expires once the day of month or the month
			// differs from the stored one; the year is not compared.
			if (dateformat.toLowerCase().contains("minute")){
				if (savedDate.getDate() != currentTime.getDate() ||  savedDate.getMonth() != currentTime.getMonth() )
					return res;
			}else if (dateformat.toLowerCase().contains("hour")){
			    // The count is the text before the first space, so "6 hours" gives 6. Without a
			    // space indexOf returns -1, substring throws, and the result is true.
			    String p = dateformat.substring(0, dateformat.indexOf(" "));
				int period = Integer.parseInt(p);
				// Integer division truncates. With period 6, 6 h 59 min gives diff 6 and the
				// dialog has not expired; 7 h gives 7 and it has.
				long diff = (currentTime.getTime() - savedDate.getTime()) / 1000 / 60 / 60;
				if (diff > period)
					return res;
			}else  if (dateformat.toLowerCase().contains("day")){
			    String p = dateformat.substring(0, dateformat.indexOf(" "));
				int period = Integer.parseInt(p);
				long diff = (currentTime.getTime() - savedDate.getTime()) / 1000 / 60 / 60 / 24;
				if (diff > period)
					return res;
			}else  if (dateformat.toLowerCase().contains("month")){
			    String p = dateformat.substring(0, dateformat.indexOf(" "));
				Integer period = Integer.parseInt(p);
				// Counts calendar month boundaries, not elapsed time: a time saved on 31 Jan and
				// checked on 1 Feb gives diff 1, which expires a "1 month" period. The 1900 offset
				// of getYear cancels in the subtraction.
				long diff = (currentTime.getYear() - savedDate.getYear()) * 12L
						+ (currentTime.getMonth() - savedDate.getMonth());
				if (diff >= period)
					return res;
			}else {
				// A dateformat naming no known unit always counts as expired.
				return res;
			}
			// Reached only when the stored time is still inside the period, so the dialog has not
			// expired.
			res = false;
		}}catch (Exception e) {
		}
		return res;
	}
}
