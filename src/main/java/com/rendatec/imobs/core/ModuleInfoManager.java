/*
 * Builds a header bar view from the cached module-info markup and keeps it updated with the screen
 * title, screen version, save-queue count, online state and GPS state and coordinates.
 * CreateModuleInfo builds the view, finds each known child by its SystemResid id and saves the
 * child's initial text as a template with placeholders such as [qstatus], [lat], [long], [status]
 * and [ver]. The setters then fill those templates on the UI thread. The title, version view, home
 * icon, GPS and online states, coordinate templates and queue count are static, so every instance
 * shares them and the static SetTitle writes to whichever header last supplied a title view. The
 * expected order is: construct, CreateModuleInfo, OnResume on each resume, then OnFinish to
 * unregister the queue listener.
 */
package com.rendatec.imobs.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.ui.UIBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModuleInfoManager {
	private AppBase mactivity;
	/**
	 * When true, SetTitle appends the screen id to the title text.
	 */
	public static boolean isDebug;
	private static TextView tvTitle=null;
	private static TextView tvScreenVersion=null;
	private static String mScreenVersionString;
	private static ImageView imghome=null;
	/**
	 * Passed as the precision to utility.round for both coordinates in SetGPSStatus.
	 */
	private static int mGPSprecision=3;
	/**
	 * Static, so the last reported GPS state outlives any one header; OnResume re-applies it to a
	 * newly built view.
	 */
	private static GPSStatus mGPSon = GPSStatus.Searching;
	private static boolean mIsOnline;
	private ImageView mimgonlineStatus;
	private TextView mtvOnlineStatus;
	private String monLineStatus;
	private ImageView mimgGPSStatus;
	private TextView mtvGPSStatus;  
	private TextView mtvQStatus;
	private SaveManager.SaveStatusEvent msaveQevent;
	private Activity  mCurrentActivity;
	private static String mGPSLatString;
	private static String mGPSLongString;
	private String mGPSStatus;
	private static int mqCount=0;
	private String mQstatus; 
	private ImageView mimgBack; 
	/**
	 * Both activity references start as the same activity. The queue listener created here is
	 * registered only when CreateModuleInfo finds a queue-status view. OnFinish must remove this
	 * same instance.
	 */
	public ModuleInfoManager(AppBase activity)
	{
		this.mactivity=activity;
		mCurrentActivity=activity;
		msaveQevent=new SaveManager.SaveStatusEvent() {
			
			@Override
			public void OnstatusChange(int qcount) {
				// Negative counts are clamped, so a report of -2 is stored and shown as 0.
				mqCount=(qcount<0)?0:qcount;
				SetQText();
			}
		};
	}
	/**
	 * Returns an empty string until some header with a title view has been built.
	 */
	public static String GetTitle() {
		if(tvTitle!=null)
		{
			return tvTitle.getText().toString();
		}
		return "";
	}
	/**
	 * If the header has no Back view, mimgBack is null; the catch logs the exception and no
	 * listener is set.
	 */
	private void  SetBackiconclick()
	{
		final Intent i = mactivity.getIntent();
		try
		{
			mimgBack.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View view) {
					mactivity.onBackPressed();
				}
			});
		}
		catch(Exception ex)
		{
			Logger.Log(ex);
		}
	}
	/**
	 * The home confirmation is wired only when the launching intent carries no "islogin" extra, so
	 * on such screens tapping home does nothing here.
	 */
	private void  SetHomeiconclick()
	{
		final Intent i = mactivity.getIntent();
		try
		{
			Object islogedin=i.getSerializableExtra("islogin");
			if(islogedin==null)
			{
				imghome.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View view) {
						ShowConfirm();
					}
				});
			}
		}
		catch(Exception ex)
		{
			Logger.Log(ex);
		}
	}
	/**
	 * Posts the dialog to the UI thread, so it may be called from any thread. The dialog cannot be
	 * dismissed by tapping outside it, and "Yes" hands navigation to the imobiClient singleton.
	 */
	public void ShowConfirm() {
		mactivity.runOnUiThread(new Runnable() {
		@Override
			public void run() {
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mactivity);
				alertDialogBuilder.setMessage("Are you sure you want to go to home page?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										imobiClient imobiClient = com.rendatec.imobs.core.data.ws.imobiClient
												.GetInstance(null, null);
										imobiClient.NavigateHome(mactivity);
									}
								})

						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.show();
			}
		});
		
	}
	/**
	 * Reads mtvGPSLat and mtvGPSLong, so it only has an effect after CreateModuleInfo has found
	 * them. Each view gets a tap handler only if its tag's nscreen is non-empty. The handler
	 * compares the view text with the exact string that SetGPSStatus writes for Mocked.
	 */
	private void  SetLatLongClick()
	{
		
		try
		{
			if(mtvGPSLat!=null)
			{
				
				// A null tag or a tag of another type throws here; the outer catch logs it, and
				// the longitude view is then left unwired as well.
				final AttributeBuilder.ControlProperties b=(AttributeBuilder.ControlProperties)mtvGPSLat.getTag();
				if(b.getnscreen()!=null && b.getnscreen().length()>0)
				{
					mtvGPSLat.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TextView gpsstatus= (TextView) view;
							boolean isscrollnavigate=true;
							// while mocking is detected, the tap opens the developer settings instead of navigating
							if(gpsstatus.getText().toString().equals("Turn off GPS mocking"))
							{
								isscrollnavigate=false;
								Intent settingsIntent   = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
								mactivity.startActivity(settingsIntent);
							}
							if(isscrollnavigate)
							{
								mactivity.showDialog(1);
								try
								{
									// Only the Navigate call is guarded in the latitude handler,
									// while the longitude handler below guards its whole body.
									mactivity.Navigate(b.getnscreen());
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}

							}
							
						}
					});
				}
			}
			if(mtvGPSLong!=null)
			{
				final AttributeBuilder.ControlProperties b=(AttributeBuilder.ControlProperties)mtvGPSLong.getTag();
				if(b.getnscreen()!=null && b.getnscreen().length()>0)
				{
					mtvGPSLong.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try
							{
								TextView gpsstatus= (TextView) view;
								boolean isscrollnavigate=true;
								// Same text match as the latitude handler; it must stay equal to
								// the Mocked text set in SetGPSStatus.
								if(gpsstatus.getText().toString().equals("Turn off GPS mocking"))
								{
									isscrollnavigate=false;
									Intent settingsIntent   = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
									mactivity.startActivity(settingsIntent);
								}
								if(isscrollnavigate)
								{
									mactivity.showDialog(1);
									mactivity.Navigate(b.getnscreen());	
								
								}
								
								
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
							
						}
					});
				}
				
			}
		}
		catch(Exception ex)
		{
			Logger.Log(ex);
		}
	}

	/**
	 * Last reported connectivity, false until SetonlineStatus is first called.
	 */
	public static boolean ismIsOnline() {
		return mIsOnline;
	}

	public static void setmIsOnline(boolean mIsOnline) {
		ModuleInfoManager.mIsOnline = mIsOnline;
	}

	/**
	 * Set by CreateModuleInfo; they stay null when the header markup has no such views.
	 */
	private TextView mtvGPSLat;
	private TextView mtvGPSLong;
	public static GPSStatus getmGPSon() {
		return mGPSon;
	}
	/**
	 * Writes only when mactivity is the current activity. After CreateModuleInfo swaps in another
	 * activity, updates wait until OnResume realigns the two. Example: template "Queue: [qstatus]"
	 * with mqCount 4 shows "Queue: 4".
	 */
	private void SetQText()
	{
		
		mCurrentActivity.runOnUiThread(new Runnable()
		{

			@Override
			public void run() {
				if(mCurrentActivity!=null)
				{
				   if(mactivity==mCurrentActivity)
				   {
					 if(mtvQStatus!=null)
					 {
					    mtvQStatus.setText(mQstatus.replace("[qstatus]",Integer.toString(mqCount)));
					 } 
				   }
				}

			}

		});

	}
	
	
	/**
	 * Reads the live size from SaveManager instead of the cached mqCount, and does not update
	 * mqCount. The initial 1 is always overwritten before use.
	 */
	private void  SetQstatus()
	{
		try
		{
			if(mtvQStatus!=null)
			{
				int count=1;
				SaveManager saveManager=SaveManager.GetInstance(mactivity);
				count=saveManager.getQsize();
				mtvQStatus.setText(mQstatus.replace("[qstatus]",Integer.toString(count)));					
			}
		}
		catch(Exception ex)
		{
			Logger.Log(ex);
		}
	}
	
	/**
	 * An empty title leaves the current text unchanged. With isDebug on, title "Orders" and id
	 * "S12" show "Orders :(S12)". The version label is filled from the template captured in
	 * CreateModuleInfo, so template "v[ver]" with version "5" shows "v5".
	 */
	public static void SetTitle(String title,String screenid)
	{
		if(tvTitle!=null)
		{
			if(title.length()>0)
			{
				tvTitle.setText(title);
			    if(isDebug)
				{
					tvTitle.append(" :("+screenid+")");
				}
			}	
		}
		if(tvScreenVersion!=null)
		{
			if(AppBase.getmScreenVersion().length()>0 && !AppBase.getmScreenVersion().equals("0"))
			{
				tvScreenVersion.setText(mScreenVersionString.replace("[ver]", AppBase.getmScreenVersion()));
				tvScreenVersion.setVisibility(View.VISIBLE);
			}
			else
			{
				// Version empty or "0": INVISIBLE hides the label but keeps its layout space.
				tvScreenVersion.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Replaces mactivity but not mCurrentActivity, which SetQText relies on. A null build result
	 * is returned as is, with no views looked up or wired.
	 */
	public View CreateModuleInfo(AppBase mactivity) {
		this.mactivity=mactivity;
		CacheManager cachemanger = CacheManager.GetInstance(mactivity);
	    UIBuilder builder=new UIBuilder(this.mactivity,null);
	    String moduleinfo=cachemanger.GetModuleInfo(false);
		View moduleinfoview= builder.Build(moduleinfo);
		if(moduleinfoview!=null)
		{
			if(moduleinfoview.findViewById(SystemResid.Title.getValue())!=null)
			{
				tvTitle= (TextView) moduleinfoview.findViewById(SystemResid.Title.getValue());
				// Returns false, so the long press is not reported as consumed.
				tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						Toast.makeText(ModuleInfoManager.this.mactivity,"Sc :"+ModuleInfoManager.this.mactivity.getScreenid(),Toast.LENGTH_SHORT).show();;
						return false;
					}
				});
			}
			if(moduleinfoview.findViewById(SystemResid.ScreenVersion.getValue())!=null)
			{
				tvScreenVersion= (TextView) moduleinfoview.findViewById(SystemResid.ScreenVersion.getValue());
				// The markup's initial text becomes the template that SetTitle fills.
				mScreenVersionString=tvScreenVersion.getText().toString();
			}
			if(moduleinfoview.findViewById(SystemResid.Home.getValue())!=null)
			{
				imghome= (ImageView) moduleinfoview.findViewById(SystemResid.Home.getValue());
			}
			
			if(moduleinfoview.findViewById(SystemResid.GPSLat.getValue())!=null)
			{
				mtvGPSLat=(TextView) moduleinfoview.findViewById(SystemResid.GPSLat.getValue());
				mGPSLatString=mtvGPSLat.getText().toString(); 
				// Adds TOP to the gravity flags from the markup instead of replacing them, so
				// horizontal alignment is kept.
				int gravity=mtvGPSLat.getGravity();
				mtvGPSLat.setGravity(gravity|Gravity.TOP);
			}
			if(moduleinfoview.findViewById(SystemResid.GPSLong.getValue())!=null)
			{
				mtvGPSLong=(TextView) moduleinfoview.findViewById(SystemResid.GPSLong.getValue());
				mGPSLongString=mtvGPSLong.getText().toString(); 
				int gravity=mtvGPSLong.getGravity();
				mtvGPSLong.setGravity(gravity|Gravity.TOP);
			}
			
			if(moduleinfoview.findViewById(SystemResid.QStatus.getValue())!=null)
			{
				mtvQStatus=(TextView) moduleinfoview.findViewById(SystemResid.QStatus.getValue());
				mQstatus=mtvQStatus.getText().toString(); 
				// Paired with the removal in OnFinish; queue changes reach SetQText through this
				// listener.
				SaveManager.GetInstance(this.mactivity).AddSaveQStatusEvent(msaveQevent);
			}
			
			if(moduleinfoview.findViewById(SystemResid.OnlineImage.getValue())!=null)
			{
				mimgonlineStatus=(ImageView) moduleinfoview.findViewById(SystemResid.OnlineImage.getValue());
				// Starts in the offline look until SetonlineStatus sets the real state.
				mimgonlineStatus.setImageResource(R.drawable.ic_conred);
			}
			if(moduleinfoview.findViewById(SystemResid.OnlineStatusText.getValue())!=null)
			{
				mtvOnlineStatus=(TextView) moduleinfoview.findViewById(SystemResid.OnlineStatusText.getValue());
				monLineStatus=mtvOnlineStatus.getText().toString();
				// The template is saved before the text is overwritten; the tag supplies both
				// colours later used by SetonlineStatus.
				AttributeBuilder.ControlProperties b=(AttributeBuilder.ControlProperties) mtvOnlineStatus.getTag();
				 mtvOnlineStatus.setTextColor(b.getmDisableColor());
				 mtvOnlineStatus.setText(monLineStatus.replace("[status]","online"));
			}
			if(moduleinfoview.findViewById(SystemResid.GPSImage.getValue())!=null)
			{
				mimgGPSStatus=(ImageView) moduleinfoview.findViewById(SystemResid.GPSImage.getValue());
				mimgGPSStatus.setImageResource(R.drawable.ic_mapred);
			}
			if(moduleinfoview.findViewById(SystemResid.GPSStatusText.getValue())!=null)
			{
				mtvGPSStatus=(TextView) moduleinfoview.findViewById(SystemResid.GPSStatusText.getValue());
				mGPSStatus=mtvGPSStatus.getText().toString();
				AttributeBuilder.ControlProperties b=(AttributeBuilder.ControlProperties) mtvGPSStatus.getTag();
				mtvGPSStatus.setTextColor(b.getmDisableColor());
				// Shows the not-OK state until the first SetGPSStatus call.
				mtvGPSStatus.setText("GPS Not OK");
			}

			if(moduleinfoview.findViewById(SystemResid.Back.getValue())!=null)
			{
				mimgBack=(ImageView) moduleinfoview.findViewById(SystemResid.Back.getValue());
			}

			if(moduleinfoview.findViewById(SystemResid.Refesh.getValue())!=null)
			{
				// Asks for confirmation before calling the activity's Refresh; the dialog cannot
				// be dismissed by tapping outside it.
				moduleinfoview.findViewById(SystemResid.Refesh.getValue()).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(ModuleInfoManager.this.mactivity instanceof  AppBase)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(ModuleInfoManager.this.mactivity);
								builder.setMessage("Are you sure you want to refresh?")
									.setCancelable(false)

									.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, int id) {
											ModuleInfoManager.this.mactivity.Refresh();
									}
								})

								.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog,int id) {
										dialog.cancel();
									}
								});
								builder.show();


								}

					}
				});
			}

			// Runs after every lookup above, because these methods read the fields just assigned.
			SetHomeiconclick();
			SetLatLongClick();
			SetBackiconclick();


		}
		return moduleinfoview;
	}

	public void OnFinish() {

		// Must be given the same listener instance that CreateModuleInfo registered.
		SaveManager.GetInstance(mactivity).RemoveSaveQStatusEvent(msaveQevent);
	}
	/**
	 * Makes this manager's activity current and re-applies the stored queue, online and GPS
	 * states, so a header rebuilt earlier shows current values.
	 */
	public void OnResume()
	{
		mCurrentActivity=this.mactivity;
		SetQstatus();
		SetonlineStatus(mIsOnline);
		SetGPSStatus(mGPSon);
	}
	public void SetGPSStatus(final GPSStatus gPSStatus) {
		// Stored before the activity check, so the state is kept for a later OnResume even when
		// there is no current activity.
		mGPSon=gPSStatus;
		if(mCurrentActivity!=null)
		 {
			mCurrentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		if(mCurrentActivity!=null)
		 {
		  if(mimgGPSStatus!=null)
		  	{
				if(mGPSon==GPSStatus.Availabe)
				{
					mimgGPSStatus.setImageResource(R.drawable.ic_mapgreen);
				}
				else
				{
					mimgGPSStatus.setImageResource(R.drawable.ic_mapred);
				}
			}
		 }
		  if(mCurrentActivity!=null)
		  {  
			if(mtvGPSStatus!=null)
			{
				AttributeBuilder.ControlProperties b=(AttributeBuilder.ControlProperties) mtvGPSStatus.getTag();
				// Mocked shows the same "GPS Not OK" text as NotAvailable and Searching. Any state
				// other than Availabe shows the red icon.
				switch(mGPSon)
				{
					case Availabe:
					{
						mtvGPSStatus.setTextColor(b.getmColor());
						mtvGPSStatus.setText("GPS OK"); 
						break;
					}
					case NotAvailable:
					// Moving Mocked out of this group would leave the text unset for that state.
					case Mocked:
					case Searching: 
					{
						mtvGPSStatus.setTextColor(b.getmDisableColor());
						mtvGPSStatus.setText("GPS Not OK");
						break;
					}
				}
			}
		 }

		   if(mtvGPSLat!=null)
		   {
				// Mocked replaces the coordinates with the exact text the tap handlers in
				// SetLatLongClick check for.
				if(mGPSon!=GPSStatus.Mocked)
				{
					// A longitude of exactly 0 is treated as having no fix.
					if(imobiClient.getLongitude()!=0)
					{
					   // The provider name is upper-cased before comparing: "gps" becomes GPS,
					   // "fused" becomes FS, and any other provider shows NW.
					   String prefix="NW";
					   if(imobiClient.getmGPSprovider().toUpperCase().equals("GPS"))
					   {
						   prefix="GPS";
					   }
					   else if(imobiClient.getmGPSprovider().toUpperCase().equals("FUSED"))
					   {
						   prefix="FS";
					   }
					   // Both placeholders are substituted, so the template may use either or
					   // both; e.g. "Lat [lat]" gets the latitude rounded at mGPSprecision.
					   String latlongstring=mGPSLatString.replace("[lat]", Double.toString(utility.round(imobiClient.getLatitude(),mGPSprecision))).replace("[long]", Double.toString(utility.round(imobiClient.getLongitude(),mGPSprecision)));
					   // Appends the provider label as small green HTML after the coordinates.
					   mtvGPSLat.setText(Html.fromHtml(latlongstring+"<small><font color='#33CC33'> ("+prefix+")<font><small>"));
					   String string=Float.toString(imobiClient.getmAccuracy());

					   // In debug mode the HTML text is replaced by plain text that adds accuracy,
					   // provider, the fix time formatted from epoch milliseconds, and the raw
					   // milliseconds.
					   if(imobiClient.isdebug)
					   {
						   Date date=new Date(imobiClient.getmGPSTime());
						   SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						   latlongstring+=" ["+string+","+imobiClient.getmGPSprovider()+"]["+ df2.format(date)+" ("+imobiClient.getmGPSTime()+")]";
						   mtvGPSLat.setText(latlongstring);
					   }
					}
					else
					{
						mtvGPSLat.setText("GPS not working");
					}
				}
				else
				{
					mtvGPSLat.setText("Turn off GPS mocking");
					
				}
		   }
		   if(mtvGPSLong!=null)
		   {
			if(mGPSon!=GPSStatus.Mocked)
			{
				// This view also uses only the longitude to decide whether a fix exists.
				if( imobiClient.getLongitude()!=0)
				{
					String latlongstring=mGPSLongString.replace("[lat]", Double.toString(utility.round(imobiClient.getLatitude(),mGPSprecision))).replace("[long]", Double.toString(utility.round(imobiClient.getLongitude(), mGPSprecision)));
					mtvGPSLong.setText(latlongstring);
				}
				else
				{
					mtvGPSLong.setText("GPS not working");
				}
				
			}
			else
			{
				mtvGPSLong.setText("Turn off GPS mocking");
				
			}
			
		   }
			  }
		   });
		 }
	}
	public void SetonlineStatus(final boolean isOnline) {
		// Stored first, as in SetGPSStatus, so OnResume can re-apply it later.
		mIsOnline=isOnline;
		if(mCurrentActivity!=null)
		 {
			mCurrentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		if(mCurrentActivity!=null)
		 {
		  if(mimgonlineStatus!=null)
		  {
			if(mIsOnline)
			{
				mimgonlineStatus.setImageResource(R.drawable.ic_congreen);
			}
			else
			{
				mimgonlineStatus.setImageResource(R.drawable.ic_conred);
			}
		  }
		  if(mCurrentActivity!=null)
		  if(mtvOnlineStatus!=null)
		  {
			AttributeBuilder.ControlProperties b=(AttributeBuilder.ControlProperties) mtvOnlineStatus.getTag(); 
			if(mIsOnline)
			{
				// Colours come from the view's tag: normal colour for online, disabled colour for
				// offline.
				mtvOnlineStatus.setTextColor(b.getmColor());
				mtvOnlineStatus.setText(monLineStatus.replace("[status]","Online"));						
			}
			else
			{
				mtvOnlineStatus.setText(monLineStatus.replace("[status]","Offline"));
				mtvOnlineStatus.setTextColor(b.getmDisableColor());
			}
		  }
		  
		 }
			  }
		   });
		 }
		
	}
	
}
