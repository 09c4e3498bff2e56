/*
 * Shows one level of a server-defined menu as a grid or a list and turns taps into submenus,
 * commands, searches or screen navigations. onCreate reads the parent Menuitem, the request and
 * the ResponseData from the intent extras, parses the request XML for field and search values,
 * builds the view and attaches the listener made by SetMenuClick. A tap either opens another
 * imobi_menu for a nested item or dispatches on the item's command. Search and navigate store the
 * item in mItem, may run an onBefore script first, and then hand off to SearchNavigate or
 * NavigateAsync, which pass argument objects to imobiClient or NavigateAsyncParser. onBackPressed
 * cancels the last parser task before imobiClient handles going back.
 */
package com.rendatec.imobs.core.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.Enums.ScreenSettingsType;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.IMobiApp;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Menuitem;
import com.rendatec.imobs.core.ModuleInfoManager;
import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Updater;
import com.rendatec.imobs.core.Version.AppVersionHandler;
import com.rendatec.imobs.core.WebCommandHandler;
import com.rendatec.imobs.core.commandhandlers.ResetCommandHandler;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.MenuAdapter;
import com.rendatec.imobs.core.data.MenuGridAdapter;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.settings.BaseSettings;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.NavigateAsyncParser;
import com.rendatec.imobs.core.data.ws.SearchArgs;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.utility;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Menu screen built on AppBase, whose shared fields (request, response, client, fieldId,
 * fieldText, fieldValue, requestKey and others) are filled and read by the methods below.
 */
@SuppressLint({"ParserError", "NewApi"})
public class imobi_menu extends AppBase {
	// Holds a GridView or a ListView, chosen by the parent menu's style; SetList casts it back
	// using the same style test.
	private ViewGroup menulistview;
	// Last navigation task started, kept so onBackPressed can cancel it.
	private NavigateAsyncParser mnavigateAsyncParser;
	private Boolean mversionChecked = false;
	private AdapterView.OnItemClickListener menuClickListener;
	// Item whose search or navigation is in progress; NavigateAsync and the SearchNavigate timer
	// read it later, so it must be set before either runs.
	private Menuitem mItem;
	private Calendar mClickTime;
	// Last dialog returned from onCreateDialog.
	private Dialog mpdialog;
	// True only when the request extra is an IM_Request whose navigate args say popup; it selects
	// a bare layout and a plain window title.
	private boolean isPopup;

	private String mOnline;
	private AppVersionHandler appVersionhandler;

	// Parses the request string as XML and copies its values into the shared fields. It reads the
	// first "field" element's id, URL-decoded val and text content, and mirrors them into the
	// app-wide field map. It also takes the first "skv" element's first child as the search value,
	// then picks up extras from the intent. If any step throws, for example when the id attribute
	// is missing, the later steps, including setting the screen id, are skipped and only logged.
	private void GetInitValues() {
		try{
			if(this.request != null && this.request.length()>0) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
				is.setCharacterStream(new StringReader(this.request));

				Document doc = db.parse(is); 
				NodeList field = doc.getElementsByTagName("field");

				if(field.getLength()>0){
					NamedNodeMap attributes = field.item(0).getAttributes();
					fieldId = attributes.getNamedItem("id").getNodeValue();
					fieldText=URLDecoder.decode(attributes.getNamedItem("val").getNodeValue());
					fieldValue = field.item(0).getTextContent();

					// The keys mfieldid, mfieldText and mfieldvalue are shared through IMobiApp,
					// so other screens can read the values chosen for this menu.
					HashMap<String, String> mFieldValues = IMobiApp.GetInstance().GetFielValue();
					mFieldValues.put("mfieldid",fieldId);
					mFieldValues.put("mfieldText", fieldText);
					mFieldValues.put("mfieldvalue", fieldValue);
					// The online attribute is optional; without it mOnline keeps its previous
					// value.
					if (attributes.getNamedItem("online") != null) {
						mOnline = attributes.getNamedItem("online").getNodeValue();
					}
				}

				parseLocation(doc);

				NodeList nListPref = doc.getElementsByTagName("skv");

				if(nListPref.getLength()>0){
					if(nListPref.item(0).getChildNodes().getLength()>0){
						String prefvalue = nListPref.item(0).getChildNodes().item(0).getNodeValue();
						setmSearchValue(prefvalue);
					}
				}
			}

			Intent intn = getIntent();
			if(intn.getSerializableExtra("attrcollection") != null){
				attrCollection = (HashMap<String, String>) intn.getSerializableExtra("attrcollection");
			}
			if(intn.getSerializableExtra("nscreens") != null){
				screenIds = (String[]) intn.getSerializableExtra("nscreens");
			}	
			// Requires response to be assigned already, which is why onCreate reads the "imobi"
			// extra before calling this.
			setScreenid(response.getScreenId());
		}
		catch(Exception e){
			Logger.error(e);
		}
	}

	// Starts the navigation task for mItem under a new request key made from the target screen
	// plus the current time, and registers that key with the client. With a field id, the full
	// context goes in a NavigateArgs and the progress dialog is cleared right away. Without one,
	// only the screen, key and search flag are passed. On failure, the cached copy of the target
	// screen is deleted and the dialog is cleared.
	private void NavigateAsync() {
		try {
			requestKey = mItem.getNavigateScreen() + utility.GetCurrentTime();
			client.mRequestArrayList.add(requestKey);
			if(fieldId != null && fieldId.length()>0){
				// Registers this activity in the CacheManager list before the field-based
				// navigation starts.
				CacheManager.saveActivities.add(this);
				NavigateArgs args = new NavigateArgs();
				args.setFieldid(fieldId);
				args.setFieldValue(fieldValue);
				args.setFieldText(fieldText);
				args.setScreenid(mItem.getNavigateScreen());
				args.setAttrCollection(attrCollection);
				args.setnScreensIds(screenIds);
				args.setRequestkey(requestKey);
				args.setLat(lat);
				args.setLang(lang);
				args.setHasSearch("");
				args.setSearchStyle(mItem.getMenuStyle());
				args.setOnline(mItem.getOnline());
				args.setFieldCollection(mItem.getFieldHashMap());
				args.setSearchValue(getmSearchValue());

                mnavigateAsyncParser = new NavigateAsyncParser(this, client, args);
                mnavigateAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
                ClearProgressDialog();
			}
			else {
                mnavigateAsyncParser = new NavigateAsyncParser(this, client, mItem.getNavigateScreen(),requestKey,mItem.getHasSearch());
                mnavigateAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
			}
		}
		catch(Exception e) {
			CacheManager.GetInstance(getApplicationContext()).DeleteScreen(mItem.getNavigateScreen());
			ClearProgressDialog();
			Logger.error(e);
		}
	}

	// Shows dialog 1, then builds the search on a Timer thread after 100 ms. The timer is
	// cancelled inside its only run so its thread ends after one run. A missing target screen
	// becomes an empty string, which covers searches with no destination.
	private void SearchNavigate(){
		showDialog(1);
		final Timer mtimer = new Timer(); 
		mtimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mtimer.cancel();
				String navScreen = mItem.getNavigateScreen() == null ? "" : mItem.getNavigateScreen();	//Possible search which does not have a destination screen
				try{
					imobiClient lclient = imobiClient.GetInstance(imobi_menu.this, null);
					SearchArgs args = new SearchArgs();
					args.setActivity(imobi_menu.this);
					args.setCaption(mItem.getCaption());
					args.setFieldid(mItem.getFieldid());
					args.setHasSearch(mItem.getHasSearch());
					args.setNavFields(mItem.getFieldHashMap());
					args.setNscreen(navScreen);
					args.setOnline(mItem.getOnline());
					args.setSearchType(mItem.getSearchtype());
					args.setSearchStyle(mItem.getMenuStyle());
					args.setPrevScreen(getScreenid());
					lclient.InitSearch(args);	
				}
				catch(Exception e){
					Logger.Log(e);
				}
			}
		}, 100);	
	}

	// Rebuilds the adapter from the "menu" extra, using the same grid or list test as onCreate. If
	// onCreate failed before menulistview was set, the exception here is only logged.
	private void SetList() {
		try{
			Intent intent =getIntent();
			Menuitem parent = (Menuitem)intent.getSerializableExtra("menu");
			ArrayList<Menuitem> list = parent.get_menuitem();	

			if(parent.getMenuStyle().equals("grid")){
				((GridView) menulistview).setAdapter(new MenuGridAdapter(this,R.layout.activity_imobi_iconmenu, list));								
			}
			else{
				((ListView) menulistview).setAdapter(new MenuAdapter(this,R.layout.activity_imobi_menu, list,false));					 
			}
		}
		catch(Exception ex){
			Logger.error(ex);
		}
	}

	// Builds the click listener; onCreate calls it before creating the views, because they are
	// given menuClickListener directly.
	private void SetMenuClick() {
		menuClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				Context context = getApplicationContext();
				final Menuitem menuItem;
				BaseSettings setting= null;

				if(v.getTag() != null){
					menuItem= (Menuitem) v.getTag();
					GenSettingManager settingsManager = GenSettingManager.GetInstance(getApplicationContext());
					// The click-interval setting is looked up per item id and current screen id;
					// without a tagged view, setting stays null.
					setting =  settingsManager.GetScreenSettings(ScreenSettingsType.ClickInterval.getValue(), menuItem.getId(), response.getScreenId());
				}

				// Throttles taps using the screen's last access time. Example: last access 3 s ago
				// with a setting of 5 gives 3 <= 5, so the tap is dropped and the setting's
				// message is shown. With no setting the limit is 0, so a second tap within the
				// same second, where diff / 1000 is 0, is dropped silently.
				Calendar currentTime = GetScreenpreviousAccessDate(response.getScreenId());
				if(currentTime != null){
					Calendar now = Calendar.getInstance();
					long milliseconds1 = currentTime.getTimeInMillis();
					long milliseconds2 = now.getTimeInMillis();
					long diff = milliseconds2 - milliseconds1;
					long diffSeconds = diff / 1000;

					long settingsVal = 0;
					if(setting != null)
					{
						settingsVal = Integer.parseInt(setting.getSettingsValue()); 
					}
					if(diffSeconds <= settingsVal){

						if(setting != null){
							ShowAlert("iMapp", setting.getMessage() );
						}
						return;
					}
				}		

				// The accepted tap becomes the new access time that the next tap is measured
				// against.
				SetScreenAccessDate(response.getScreenId());
				mClickTime = Calendar.getInstance();
				if(v.getTag() != null){

					final Menuitem mmenuItem= (Menuitem) v.getTag();

					// An item with children opens another instance of this activity and passes on
					// the same request, response and requestCommand, so nested levels share one
					// context.
					if(mmenuItem.get_menuitem() != null){
						Intent intent = new Intent(context, imobi_menu.class);
						intent.putExtra("menu", mmenuItem);
						intent.putExtra("imobireq", request);
						intent.putExtra("imobi", response);
						intent.putExtra("requestCommand", requestCommand);
						startActivity(intent);
					}
					else{

						imobiClient  client = imobiClient.GetInstance(context, null);				
						// Command names are matched exactly, except map commands, which match any
						// command containing "gmap" and do nothing here.
						if(mmenuItem.getCommand().length() > 0){
							if(mmenuItem.getCommand().equals("exit"))
							{								
								client.HandleExit(imobi_menu.this);
							}
							else if(mmenuItem.getCommand().contains("gmap")){
								// map commands are not handled from the menu
							}

							else if(mmenuItem.getCommand().equals("reset")){
								ResetCommandHandler resetHandler = new ResetCommandHandler(imobi_menu.this);
								resetHandler.Reset();
							}

							else if(mmenuItem.getCommand().equals("search")){													

								if(mmenuItem.getmExtraCommands() != null){
									Commandhandler.GetInstance(getApplicationContext()).ExecuteCommands(mmenuItem.getmExtraCommands(), mmenuItem);
								}

								mItem = mmenuItem;
								// A non-empty onBefore script runs first through the web command
								// handler; SearchNavigate runs only if the callback reports true,
								// otherwise the message is shown and the dialog is cleared.
								if(mItem != null && mItem.getOnBefore() != null && mItem.getOnBefore().length() > 0){
									getWebCommandhandler().BeforeExecutehandler = new WebCommandHandler.OnBeforeExecutehandler() {

										@Override
										public void OnBeforeReturn(boolean result, String value) {
											if(result){
												SearchNavigate();
											}
											else{
												ShowAlert("Error", value);
												ClearProgressDialog();
											}
										}
									};
									getWebCommandhandler().ExecuteMenuOnBefore(response.getScript(), mItem.getOnBefore(), mItem.getNavigateScreen());
								}
								else{
									SearchNavigate();
								}			
							}
							else if(mmenuItem.getCommand().equals("navigate")){

								mItem = mmenuItem;
								if(mmenuItem.getmExtraCommands() != null){
									Commandhandler.GetInstance(getApplicationContext()).ExecuteCommands(mmenuItem.getmExtraCommands(), mmenuItem);
								}

								// The progress dialog is shown before any onBefore script, so both
								// the success path and the failure path must clear it.
								showDialog(1);

								if(mItem != null && mItem.getOnBefore() != null && mItem.getOnBefore().length() > 0){
									getWebCommandhandler().BeforeExecutehandler = new WebCommandHandler.OnBeforeExecutehandler() {

										@Override
										public void OnBeforeReturn(boolean result, String value) {
											if(result){
												NavigateAsync();
											}
											else{
												ShowAlert("Error", value);
												ClearProgressDialog();
											}
										}
									};
									getWebCommandhandler().ExecuteMenuOnBefore(response.getScript(), mItem.getOnBefore(), mItem.getNavigateScreen());
								}
								else{
									NavigateAsync();
								}			
							}
						}												
					}
				}
			}
		};
	}    

	// Asks the user to enable GPS; Yes opens the system location settings and No just closes the
	// dialog.
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	public void statusCheck() {
		final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );      
	}

	@Override
	public void CheckNewVersion() {
		Intent intent =getIntent();
		try{
			if(intent.getSerializableExtra("islogin") != null){
				appVersionhandler  = new AppVersionHandler(imobi_menu.this);
				appVersionhandler.Initlize();
			}
		}
		catch(Exception e) {
			Logger.Log(e);
		}
	}

	@Override
    public void onBackPressed(){
		if(mnavigateAsyncParser != null){
			mnavigateAsyncParser.cancel(true);			
		}
		imobiClient.GetInstance(getApplicationContext(), null).HandleBack(this, false, requestKey);
    }

	// Builds the screen in a fixed order: base setup, the request extra (either a String or an
	// IM_Request), the container, the click listener, the response, the version check, the init
	// values, then the menu view and its title. A missing "requestCommand" extra throws at the
	// toString call, and the rest of setup is skipped and only logged.
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		try {
			super.onCreate(savedInstanceState);

			if(imobiClient.misEmulator){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			super.registerBaseActivityReceiver();		
			Intent intent =getIntent();

			Menuitem parent = (Menuitem)intent.getSerializableExtra("menu");

			if(intent.getSerializableExtra("imobireq") instanceof String) {
				request = (String) intent.getSerializableExtra("imobireq");
			}
			else if(intent.getSerializableExtra("imobireq") != null) {
				IM_Request imReq = (IM_Request)intent.getSerializableExtra("imobireq");
				request = imReq.getRequest();
				if(imReq.getNavigateArgs() != null) {
					isPopup = imReq.getNavigateArgs().isPopup();
				}
			}

			LinearLayout llPopup;
			// A popup gets a bare full-size LinearLayout. Otherwise the module info view is the
			// content and the menu goes into its UI container, looked up by the system resource
			// id.
			if(isPopup) {
				llPopup = new LinearLayout(this);
				llPopup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				setContentView(llPopup);
			}
			else {
				moduleInfoManager = new ModuleInfoManager(this);
				View uv = moduleInfoManager.CreateModuleInfo(imobi_menu.this);
				setContentView(uv);
				llPopup = (LinearLayout) this.findViewById(SystemResid.UIContainer.getValue());
			}


			SetMenuClick();

			requestCommand = intent.getSerializableExtra("requestCommand").toString();
			response = (ResponseData)intent.getSerializableExtra("imobi");	
			CheckNewVersion();

			GetInitValues();
			ArrayList<Menuitem> list = parent.get_menuitem();	

			getWebCommandhandler().SetScreenbase(this);
			
			
			if(parent.getMenuStyle().equals("grid")){
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.gridview, null);
				GridView gridView = (GridView) view;

				gridView.setAdapter(new MenuGridAdapter(this,R.layout.activity_imobi_iconmenu, list));								
				// The grid's column width is 60 dp, converted to pixels for this device.
				gridView.setColumnWidth(utility.dpToPx(60,this));
				gridView.setCacheColorHint(0);
				gridView.setTextFilterEnabled(true);
				gridView.setOnItemClickListener(menuClickListener);
				
				menulistview = (ViewGroup) view;
				llPopup.addView(menulistview);
			}
			else{
				ListView lvMenu = new ListView(this);
				lvMenu.setAdapter(new MenuAdapter(this,R.layout.activity_imobi_menu, list,false));					 
				
				// Both ends of the divider gradient are 0, which is fully transparent, so the line
				// fades out at the sides.
				int[] colors = {0, 0x6A666600, 0};
				GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
				lvMenu.setDivider(gradientDrawable);

				lvMenu.setDividerHeight(1);
				lvMenu.setCacheColorHint(0);
				lvMenu.setTextFilterEnabled(true);
				lvMenu.setOnItemClickListener(menuClickListener);
				
				menulistview = (ViewGroup) lvMenu;
				llPopup.addView(menulistview);
			}
			
			menulistview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			int resID = SystemResid.Title.getValue();
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resID);
			String mcaption = parent.getCaption();
			// Example: caption "Orders for [FIELDVALUE]" with fieldText "North" becomes "Orders
			// for North" before ReplaceTag handles any other tags. Without fieldText the caption
			// is left unchanged.
			if(fieldText != null){
				mcaption = mcaption.replace("[FIELDVALUE]", fieldText);
				mcaption = ReplaceTag(mcaption);
			}
			if(isPopup) {
				setTitle(mcaption);
			}
			else {
				ModuleInfoManager.SetTitle(mcaption,getScreenid());
			}
		} catch (Exception e) { 
			Logger.error(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// AppBase.isRequested is static, so the GPS and battery-optimization prompts appear once
		// while the flag stays set, whichever activity reaches this first.
		if(!AppBase.isRequested) {
			requestGpsEnable();
			requestBatteryOptimizationExemption();
			AppBase.isRequested = true;
		}
	}

    @Override
	protected void onResume() {
		// Clears the click time and reloads the adapter on every resume, so returning from another
		// screen shows the current menu items.
		super.onResume();
		mClickTime = null;
		SetList();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 2:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("New version is available. \nDo you want to update?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {			
					Intent myintent = new Intent(getApplicationContext(), Updater.class);
					startActivity(myintent);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
					dialog.cancel();
				}
			});
			dialog = builder.create();
			break;

		case 10:			
			final AlertDialog.Builder builderExit = new AlertDialog.Builder(this);
			builderExit.setMessage("Are you sure you want to exit?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
					client.HandleExit(imobi_menu.this);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
					dialog.cancel();
				}
			});
			final AlertDialog alertExit = builderExit.create();
			dialog = alertExit;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}   
		mpdialog = dialog;
		return mpdialog;
	}
}
