/*
 * Turns a server response into the matching app screen. HandleRequest records the request in the
 * shared ScreenQueueManager, parses the response settings as XML and reads a screen type from
 * them. It then logs usage and starts the activity for that type, carrying the response, request
 * and extras in an Intent. Reports are also cached under the screen id, and a default menu or
 * screen is saved along with login details. One RequestHandler is shared through GetInstance, and
 * every other HandleRequest overload calls the full twelve-argument version.
 */
package com.rendatec.imobs.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Enums.ScreenType;
import com.rendatec.imobs.core.Log.LogQManager;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.Imobi_Request;
import com.rendatec.imobs.core.data.Menudata;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.ScreenQueueManager;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.imAuthData;
import com.rendatec.imobs.core.data.imFile;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.ui.IM_MapScreen;
import com.rendatec.imobs.core.ui.IM_Screen;
import com.rendatec.imobs.core.ui.IMobiLookUpActivity;
import com.rendatec.imobs.core.ui.IMobiMapBusinessActivity;
import com.rendatec.imobs.core.ui.IMobi_Menu_Popup;
import com.rendatec.imobs.core.ui.IMobi_Popup;
import com.rendatec.imobs.core.ui.ImobiMain;
import com.rendatec.imobs.core.ui.ImobiMain2;
import com.rendatec.imobs.core.ui.SearchableActivity;
import com.rendatec.imobs.core.ui.iMobi;
import com.rendatec.imobs.core.ui.imobi_menu;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RequestHandler {
	/**
	 * Context from the first GetInstance call; later calls keep it, so file, database and logging
	 * work all use this first context.
	 */
	Context context = null;
	static RequestHandler instance = null;
	private RequestHandler(Context c) {
		context = c;
	}
	
	/**
	 * Builds the cache-key suffix for a report from the navigation argument values, for example
	 * {"a","b"} gives "[a, b]". Null args or an empty array give "", so the report is cached under
	 * the bare screen id.
	 */
	private String GenerateKey(NavigateArgs navArgs)
	{
		String Key ="";
		if(navArgs!=null && navArgs.getArgvalues()!=null && navArgs.getArgvalues().length>0 )
		{
			Key = Arrays.toString(navArgs.getArgvalues());
		}
		return Key;
	}
	
	/**
	 * Lazily creates the single instance; the context passed on later calls is ignored.
	 */
	public static RequestHandler GetInstance(Context context)
	{
		if(instance==null)
		{
			instance = new RequestHandler(context);
		}
		return instance;
	}
	
	/**
	 * Empties the screen queue, then broadcasts the finish-except-home action to whatever
	 * receivers listen for it.
	 */
	public void HandleHome(Activity activity)
	{		
		ScreenQueueManager.GetInstance().ClearQ();
		activity.sendBroadcast(new Intent("lmdi.imobi.FINISH_ACTIVITIES_EXCEPTHOME_ACTIVITY_ACTION"));
	}
	
	/**
	 * Shortcut for a normal navigation: not the home screen, no queue saving and no navigation
	 * arguments.
	 */
	public ScreenType HandleRequest(String Type, IM_Request request ,IMobiWsObject respose,Activity activity,boolean isDefault,boolean isReplace,boolean isRefresh,HashMap<String, String> attributes,String []nScreens) {			
		return HandleRequest(Type,request, respose, activity, isDefault, isReplace, isRefresh, false, false, attributes, nScreens,null);
	}
	
	/**
	 * Queue recording happens before parsing, so even a response that fails to parse has already
	 * been set as the current request. Returns the parsed screen type, or Default when the
	 * settings cannot be parsed.
	 */
	public ScreenType HandleRequest(String Type, IM_Request request ,IMobiWsObject respose,Activity activity,boolean isDefault,boolean isReplace,boolean isRefresh,boolean isHomeScreen,boolean SaveQCachedQueue,HashMap<String, String> attributes,String []nScreens,NavigateArgs navArgs) {
			
		ScreenType screentype = ScreenType.Default;
		String ScreenId ="0";
		ScreenQueueManager m = ScreenQueueManager.GetInstance();

		if(!isHomeScreen)
		{
			Imobi_Request imobirequest = new Imobi_Request();
			imobirequest.setRequest(request);
			imobirequest.setRespose(respose);
			imobirequest.setCommand(Type);
			// A login response restarts navigation: the queue is emptied, this request becomes the
			// home screen, and the response id (if any) becomes the screen id.
			if(Type.equals("login"))
			{
				m.ClearQ();
				m.SetHomeScreen(imobirequest);
				if(respose.getId()!=null)
					ScreenId = respose.getId();
			}
			m.SetCurrentRequest(imobirequest, isReplace, isRefresh);
		}

		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();		
		CacheManager pm = CacheManager.GetInstance(activity);
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// Settings are parsed as an XML string; a parse failure deletes the cached screen
			// under the current id ("0" unless login supplied one) and returns Default without
			// navigating.
			is.setCharacterStream( new StringReader(respose.getSettings()));
			doc = db.parse(is);
			screentype = utility.GetScreenType(doc);
			
		} catch (Exception e) {
			pm.DeleteScreen(ScreenId);
			Logger.error(e);
			return ScreenType.Default;
		}
		try
		{
			String id ="";
			// Login keeps the id from the response; other commands read the id from the parsed
			// document.
			if(Type.equals("login"))
				id = ScreenId;
			else
				id = utility.getScreenId(doc);
			
			ResponseData imResponse= new ResponseData();
			imResponse.setData(respose.getSettings());	
			ScreenId = id;
			
			imResponse.setScreenId(id);
			AppBase.setCurrentScreen(id);
			try
			{
				// If reading the version throws, the screen version falls back to an empty string
				// instead of aborting the request.
				AppBase.setmScreenVersion(respose.getVersion()+"");
			}
			catch(Exception ex)
			{
				AppBase.setmScreenVersion("");
			}
			imResponse.setScreenType(screentype);
			String latitude ="";
			String longitude ="";
			String fielid="0";
			String pattern = "0";
			// Usage is logged as type "1" only for a non-empty screen id. Without navigation args
			// the field id and pattern both log as "0".
			if(ScreenId.length()>0)
			{
				if(navArgs == null)
				{
					fielid = "0";
					pattern = "0";
				}
				else
				{
					fielid = navArgs.getFieldid();
					pattern =  navArgs.getFieldValue();
				}
				latitude = String.valueOf(imobiClient.getLatitude());
				longitude = String.valueOf(imobiClient.getLongitude());
				LogQData(ScreenId, "1", fielid, pattern, latitude, longitude);
			}
		
			// Picture-in-picture is reset on every request; only the IMMapScreen and IMScreen
			// cases turn it back on.
			Utility.isPIPEnabled = false;
			Intent screen = null;
			switch(screentype)
			{
			case Report:
			case ReportEx:
			case html:
				// Html screens skip caching; Report and ReportEx replace any cached copy with the
				// new content, keyed by screen id plus argument key (for example "12[a, b]").
				if(screentype!=ScreenType.html)
				{
					// cache the report contents under the screen id plus its argument key
					pm.DeleteScreen(ScreenId);
					String Key = GenerateKey(navArgs);
					FileManager.SaveFileToSD(context, ScreenId + Key, respose, FileType.ReportTemp, ScreenId);
				}
				// When the current activity already shows this report and this is not a refresh,
				// the report is rebuilt in place. This casts the activity to AppBase and
				// Screenbase, and a failed cast lands in the outer catch.
				if(!isRefresh &&  ((AppBase)activity).getScreenid()!=null && ((AppBase)activity).getScreenid().equals(ScreenId))
				{
					((Screenbase)activity).BuildReport(respose.getSettings());
				}
				else
				{					
					screen = new Intent(context,iMobi.class);
					screen.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
					imResponse.setScript(respose.getScript());
					screen.putExtra("imobi", imResponse);
					screen.putExtra("imobireq", request);
					screen.putExtra("requestCommand", Type);
					if(attributes!=null)
					{
						screen.putExtra("attrcollection", attributes);
					}
					if(nScreens!=null)
					{
						screen.putExtra("nscreens", nScreens);
					}		
					screen.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
					if(!activity.isFinishing())		
						activity.startActivity(screen);					
				}
				break;
			// Finishes every activity in the task's affinity with the exit animation.
			case Noke:
				activity.finishAffinity();
				activity.overridePendingTransition(0, R.anim.exit_anim);
				break;
			case Search:
			case Message:
				screen = new Intent(activity,SearchableActivity.class);
				screen.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				// Type "2" logging happens only when both the parsed screen id and the navigation
				// screen id are empty. It therefore never overlaps the type "1" entry above, which
				// needs a non-empty id.
				if(ScreenId.length()==0 && navArgs !=null && navArgs.getScreenid().length()==0)
				{
					fielid = navArgs.getFieldid();
					pattern =  navArgs.getFieldValue();
					latitude = String.valueOf(imobiClient.getLatitude());
					longitude = String.valueOf(imobiClient.getLongitude());
					LogQData(ScreenId, "2", fielid, pattern, latitude, longitude);
						
				}
				screen.putExtra("imobireq", request);
				if(respose.getScript()!=null && respose.getScript().length()>0)
					imResponse.setScript(respose.getScript());
				screen.putExtra("imobi", imResponse);
				screen.putExtra("requestCommand", Type);
				if(attributes!=null)
				{
					screen.putExtra("attrcollection", attributes);
				}
				if(nScreens!=null)
				{
					screen.putExtra("nscreens", nScreens);
				}
				screen.putExtra("isrefresh", isRefresh);
				if(!activity.isFinishing())
						activity.startActivity(screen);

				break;
			// Registration empties the queue and hands control to whichever main activity class
			// made the call.
			case Register:
					m.ClearQ();
					if(activity instanceof ImobiMain)
						((ImobiMain)activity).OnRegister(activity);
					if(activity instanceof ImobiMain2)
						((ImobiMain2)activity).OnRegisterNew();
				
				break;
			case GMap:
				screen = new Intent(activity,IMobiMapBusinessActivity.class);
				screen.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				screen.putExtra("imobireq", request);
				screen.putExtra("imobi", imResponse);
				screen.putExtra("requestCommand", Type);
				if(attributes!=null)
				 screen.putExtra("attrcollection", attributes);
				if(!activity.isFinishing())					
					activity.startActivity(screen);
				break;
			case List:
				screen = new Intent(activity,IMobiLookUpActivity.class);
				screen.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				screen.putExtra("imobireq", request);
				if(respose.getScript()!=null && respose.getScript().length()>0)
					imResponse.setScript(respose.getScript());
				screen.putExtra("imobi", imResponse);
				screen.putExtra("requestCommand", Type);
				if(attributes!=null)
				 screen.putExtra("attrcollection", attributes);
				if(nScreens!=null)
				{
					screen.putExtra("nscreens", nScreens);
				}
				screen.putExtra("isrefresh", isRefresh);
				if(!activity.isFinishing())		
					activity.startActivity(screen);

				break;
			case Menu:

				// The menu opens as a popup only when the request's navigation args ask for one.
				if(request!=null && request.getNavigateArgs()!=null && request.getNavigateArgs().isPopup())
					screen = new Intent(context,IMobi_Menu_Popup.class);
				else
					screen = new Intent(context,imobi_menu.class);
				// A default (post-login) menu is stored under slot -1, and the mobile number,
				// domain and user id are taken from the XML. An authentication record is then
				// written. If the user id is not an integer, parseInt throws, the outer catch
				// deletes the screen, and no menu is started.
				if(isDefault)
				{
					pm.SaveDefaultScreen(-1, respose);
					screen.putExtra("islogin", "true");
					String usermob = utility.getMob(doc);
					if(usermob.length()>0)
						imFile.Write(context, "imobidata", usermob);
					String DomainName= utility.getDomain(doc);
					if(DomainName.length()>0)
					{
						FileManager.SaveFileToSD(context,"dm",DomainName);
						imobiClient.Domain = DomainName;
					}
					String Userid = utility.getUserId(doc);
					imobiClient.setUserid(Userid);
					DBAuthentication db =  DBAuthentication.GetInstance(context);
					SystemInfo info = SystemInfo.GetInstance(context);
					db.InsertAuthentication(new imAuthData(Integer.parseInt(imobiClient.getUserid()), info.GetImieNo(), usermob, info.GetSimNos()));

				}

				// The menu is built from the first Form element only.
				NodeList formlist  = doc.getElementsByTagName("Form");
				Menuitem m1 = Menudata.GetInstance().GetMenu(formlist.item(0));
				if( respose.getScript()!=null && respose.getScript().length()>0)
					imResponse.setScript(respose.getScript());
				screen.putExtra("menu", m1);
				screen.putExtra("imobi", imResponse);
				screen.putExtra("imobireq", request);
				screen.putExtra("requestCommand", Type);
				screen.putExtra("isdefault", isDefault);
				if(attributes!=null)
				{
					screen.putExtra("attrcollection", attributes);
				}
				if(nScreens!=null)
				{
					screen.putExtra("nscreens", nScreens);
				}
				if(!activity.isFinishing())
	
					{
							activity.startActivity(screen);
						
						// After a default menu is launched, the caller's receiver is unregistered
						// and its task affinity finished, so the menu becomes the root.
						if(isDefault)
						{
							((AppBase)activity).unRegisterBaseActivityReceiver();
							activity.finishAffinity();
							activity.overridePendingTransition(0, R.anim.exit_anim);
						}
					}
				
				break;
	
			case Screen:
			    // Clears any saved instance state for this screen id so the screen starts fresh.
			    IMobiApp.GetInstance().ClearSaveInstanceState(ScreenId);
				if(request!=null && request.getNavigateArgs()!=null && request.getNavigateArgs().isPopup())
				{
					screen = new Intent(context,IMobi_Popup.class);
					screen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					screen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				else
					screen = new Intent(context,iMobi.class);
				if(isDefault)
				{
					pm.SaveDefaultScreen(-1, respose);
					screen.putExtra("islogin", "true");

				}
				if(respose.getScript()!=null && respose.getScript().length()>0)
					imResponse.setScript(respose.getScript());
				if(respose.getFieldHashMap()!=null)
					imResponse.setFieldHashMap(respose.getFieldHashMap());
				screen.putExtra("imobi", imResponse);
				screen.putExtra("imobireq", request);
				screen.putExtra("requestCommand", Type);
				// SaveQ=1 marks a screen opened as the home screen.
				if(isHomeScreen)
					screen.putExtra("SaveQ", 1);
				if(attributes!=null)
				{
					screen.putExtra("attrcollection", attributes);
				}
				if(nScreens!=null)
				{
					screen.putExtra("nscreens", nScreens);
				}
				screen.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				// Plain screens start with request code 1001 so the caller gets a result back.
				activity.startActivityForResult(screen,1001);
				break;
			case IMMapScreen:
				Utility.isPIPEnabled = true;
				screen = new Intent(context,IM_MapScreen.class);
				// Unlike the menu case, the default map screen takes the mobile number and user id
				// from the response object, not the XML. It only gets NEW_TASK when it is the
				// default screen.
				if(isDefault)
				{
					pm.SaveDefaultScreen(-1, respose);
					screen.putExtra("islogin", "true");
					String usermob = respose.getUsermobile();
					if(usermob!=null && usermob.length()>0)
						imFile.Write(context, "imobidata", usermob);
					screen.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
					
					if(respose.getUserid()!=null && respose.getUserid().length()>0)
						imobiClient.setUserid(respose.getUserid());
				}
				
				if(respose.getScript()!=null && respose.getScript().length()>0)
					imResponse.setScript(respose.getScript());
				screen.putExtra("imobi", imResponse);
				screen.putExtra("imobireq", request);
				screen.putExtra("requestCommand", Type);
				screen.putExtra("isdefault", isDefault);
				screen.putExtra("isrefresh", isRefresh);
				if(attributes!=null)
				{
					screen.putExtra("attrcollection", attributes);
				}
				if(nScreens!=null)
				{
					screen.putExtra("nscreens", nScreens);
				}
				if(!activity.isFinishing())		
				{
					    activity.startActivity(screen);
					// As with the default menu, the default map screen replaces the caller's task,
					// but with no exit animation.
					if(isDefault)
					{					
						((AppBase)activity).unRegisterBaseActivityReceiver();
						activity.finishAffinity();
						activity.overridePendingTransition(0, 0);
					}
					
				}
				break;
			case IMScreen:
				Utility.isPIPEnabled = true;
				screen = new Intent(context,IM_Screen.class);
				// Same default handling as the map screen: mobile and user id come from the
				// response object, and NEW_TASK is set only for the default screen.
				if(isDefault)
				{
					pm.SaveDefaultScreen(-1, respose);
					screen.putExtra("islogin", "true");
					String usermob = respose.getUsermobile();
					if(usermob!=null && usermob.length()>0)
						imFile.Write(context, "imobidata", usermob);
					screen.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
					if(respose.getUserid()!=null && respose.getUserid().length()>0)
						imobiClient.setUserid(respose.getUserid());
				}				
				if(respose.getScript()!=null && respose.getScript().length()>0)
					imResponse.setScript(respose.getScript());
				screen.putExtra("imobi", imResponse);
				screen.putExtra("imobireq", request);
				screen.putExtra("requestCommand", Type);
				screen.putExtra("isdefault", isDefault);
				screen.putExtra("isrefresh", isRefresh);
				if(attributes!=null)
				{
					screen.putExtra("attrcollection", attributes);
				}
				if(nScreens!=null)
				{
					screen.putExtra("nscreens", nScreens);
				}
				if(!activity.isFinishing())		
				{
					    activity.startActivity(screen);
					// The default IM screen also finishes the caller's task affinity with no
					// animation.
					if(isDefault)
					{					
						((AppBase)activity).unRegisterBaseActivityReceiver();
						activity.finishAffinity();
						activity.overridePendingTransition(0, 0);
					}
					
				}
				break;
			// For any other screen type, the cached entry for this id is deleted and nothing is
			// launched.
			default:
				pm.DeleteScreen(ScreenId);
				break;
			}		
			// Runs after every case that did not throw, including those that launched nothing.
			activity.overridePendingTransition(0, R.anim.exit_anim);
		}
		catch (Exception ex)
		{
			// Failures after parsing delete the cache under the screen id; by this point that is
			// the parsed id, not "0".
			pm.DeleteScreen(ScreenId);
			Logger.error(ex);
		}
		return screentype;
	}

	/**
	 * Delegates with no replace, not home screen, and no queue saving.
	 */
	public ScreenType HandleRequest(String Screenid, String requestCommand, IM_Request request , IMobiWsObject respose, 
			Activity activity,boolean isDefault,boolean isRefresh,HashMap<String, String> attributes,String []nScreens, NavigateArgs navArgs) {
		return HandleRequest(requestCommand,request, respose, activity, isDefault, false, isRefresh, false, false, attributes, nScreens, navArgs);
	}
	
	/**
	 * Replays a saved response with an empty command and no request. Because isHomeScreen is
	 * false, it is still pushed as the current request.
	 */
	public ScreenType HandleRequestfromsaveQ(IMobiWsObject respose,Activity activity)
	{
		return HandleRequest("",null, respose, activity, false, false, false, false, false, null,null, null);
	}
	
	/**
	 * Adds a usage entry only when screen logging is enabled in the general settings. Any
	 * exception is printed and swallowed, so logging cannot interrupt navigation.
	 */
	public void LogQData(String screenid,String type,String fielid,String pattern,String latitude,String longitude)
	{
		try
		{
			if(GenSettingManager.GetInstance(context).GetGenSettings().isScreenLoggingEnabled())		
				LogQManager.GetInstance(context, null).AddUsageLog(screenid, type, fielid, pattern,latitude,longitude);			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
}
