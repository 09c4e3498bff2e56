/*
 * Startup screen that holds back initialization until runtime permissions are granted, then
 * prepares the shared client and caches and runs the startup request. onCreate checks the
 * permission set for the OS level; if anything is missing it requests it and startup resumes in
 * onRequestPermissionsResult, otherwise startApplication runs at once. InitilizeStartup prepares
 * singletons and clears stale data through InitilizeServer, then runs StartupAsync, whose
 * callbacks go to the OnstartUp listener and either show a login view or parse stored data against
 * SIM numbers. Static flags such as isRooted, isUserAgreed and EnableAdditionalPermission decide
 * which checks and paths apply.
 */
package com.rendatec.imobs.core.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.FileType;
import com.rendatec.imobs.core.Enums.LoginType;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.Log.LogQManager;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.RequestHandler;
import com.rendatec.imobs.core.Util.ErrorMessages;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.XMLReader;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.imFile;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.ws.AsyncParser;
import com.rendatec.imobs.core.data.ws.StartupAsync;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.notification.IM_NotificationManager;
import com.rendatec.imobs.core.service.IMobi_Service;
import com.rendatec.imobs.core.service.ImobiSchedulerWorkManager;

import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class  ImobiMain2 extends AppBase implements ActivityCompat.OnRequestPermissionsResultCallback
{

	/**
	 * Static flags read during startup: rooted devices get a root error, and
	 * EnableAdditionalPermission adds background location to the permission checks on Android Q
	 * and later.
	 */
	public static boolean isRooted=false,EnableAdditionalPermission = true,disableSimCheck=false;
	public OnStartUp OnstartUp;
	public boolean isOlderVersionInstalled = false;
	/**
	 * Startup runs only while this equals 1.
	 */
	public static int isUserAgreed = 1;
	/**
	 * Never assigned here, so it keeps the int default 0, which keeps it apart from the 1001 code
	 * used for background location.
	 */
	static int permissionRequestCode;
	/**
	 * Once set by onSSLErrorForExit, OnError stops forwarding messages, so the SSL error stays the
	 * one reported.
	 */
	boolean sslErrorReported = false;
	@RequiresApi(api = Build.VERSION_CODES.Q)
	private static String[] backgroundLocationPermission = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

	public static String PACKAGE_NAME ="";
	
	public static String getPACKAGE_NAME() {
		return PACKAGE_NAME;
	}

	public static void setPACKAGE_NAME(String PACKAGE_NAME) {
		ImobiMain2.PACKAGE_NAME = PACKAGE_NAME;
	}

	/**
	 * Set used before Android Q; unlike Permissions it omits READ_PHONE_NUMBERS.
	 */
	private static String[] legacyPermissions = new String[]
			{
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.INTERNET,
					Manifest.permission.VIBRATE,
					Manifest.permission.RECEIVE_BOOT_COMPLETED,
					Manifest.permission.ACCESS_WIFI_STATE
			};


	private static String[] Permissions = new String[]
			{
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_PHONE_NUMBERS,
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.INTERNET,
					Manifest.permission.VIBRATE,
					Manifest.permission.RECEIVE_BOOT_COMPLETED,
					Manifest.permission.ACCESS_WIFI_STATE
			};
	/**
	 * Stops at the first missing permission in the chosen list. Background location is checked
	 * only for the non-legacy list with EnableAdditionalPermission set, and overlay permission is
	 * checked last, only if everything before it passed.
	 */
	public boolean CheckPermissions(boolean isLegacyPermission) {
		boolean hasPermission = true;
		if(isLegacyPermission) {
			for (int i = 0; i < legacyPermissions.length; i++) {
				hasPermission = hasPermission(legacyPermissions[i]);
				if (hasPermission == false)
					break;
			}
		}
		else{
			for (int i = 0; i < Permissions.length; i++) {
				hasPermission = hasPermission(Permissions[i]);
				if (hasPermission == false)
					break;
			}
		}

		if(!isLegacyPermission && hasPermission && EnableAdditionalPermission) {
			for (int i = 0; i < backgroundLocationPermission.length; i++) {
				hasPermission = hasPermission(backgroundLocationPermission[i]);
				if (hasPermission == false)
					break;
			}
		}
		if (hasPermission)
		{
			hasPermission = android.provider.Settings.canDrawOverlays(this);
		}
		return hasPermission;
	}

	/**
	 * Below Android M permissions are granted at install time, so true is returned without a
	 * runtime check.
	 */
	protected boolean hasPermission(String permission) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	/**
	 * On the first call (client null) this creates the client and the other singletons; later
	 * calls re-run location setup and fetch the existing client again. Both paths then reset URLs,
	 * scripts and geofences and clear temporary files, unsaved queue data and old logs.
	 */
	private void InitilizeServer()
	{
		Context cc = getApplicationContext();
		ReadLocationSettings();
		if(client==null)
		{

			FileManager.SetKey(cc);

			AppBase.client = imobiClient.GetInstance(cc, RequestHandler.GetInstance(cc),true);
			SaveManager.GetInstance(this);
			AppBase.cacheManager=CacheManager.GetInstance(cc);
			IM_NotificationManager.GetInstance(this);
			LogQManager.GetInstance(cc, client);
			Logger.GetInstance(cc);
			ProcessStatusUpdater.GetInstance(this);
		}
		else
		{
			client.InitilizeLocations(ImobiMain2.this,false);
            client= imobiClient.GetInstance(cc, RequestHandler.GetInstance(cc));
		}
		client.InilizeUrl();
		cacheManager.InitlizeDeleteTask();
		ClearUploadedImages();
		cacheManager.ClearSaveCacheData();
		cacheManager.InitilizeScripts();
		client.InitilizeGeoFenceManager();
		imobiClient.setIsMockRunning(false);
        FileManager.RemoveAllFile(getApplicationContext(),FileType.ReportTemp,"");
        FileManager.RemoveTempFile(getApplicationContext());
		SaveManager.GetInstance(ImobiMain2.this).DeleteUnsavedQdata();
		Logger.DeleteOldLogs();

		try {
			// File.delete removes a directory only when it is empty.
			cc.getCacheDir().delete();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


	}


	/**
	 * InitilizeServer must run first so that client holds the instance handed to StartupAsync.
	 */
	public void InitilizeStartup()
	{
		InitilizeServer();
		    // Permits disk and network work on the calling thread for the rest of its life.
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		StartupAsync asyncrequest = new StartupAsync(this, client);
		asyncrequest.ONStartup = new StartupAsync.OnStartup()
		{
			
			@Override
			public void OnError(String errorMsg)
			{
				if(OnstartUp!=null)
					OnstartUp.OnError(errorMsg);
			}
			
			@Override
			public void onProgress(String status)
			{
				if(OnstartUp!=null)
					OnstartUp.Progress(status);
			}
			
			@Override
			public void onComplete(View viewcontainer,LoginType loginType)
            {
                // A null view leaves the screen unchanged and raises no error.
                if(viewcontainer!=null)
                {
					 if(loginType==LoginType.UserPassword)
					 {
						 setContentView(viewcontainer);


						 ContentValues authentication = DBAuthentication.GetInstance(ImobiMain2.this).GetAuthentication();
						 if(authentication!=null) {
							 // Saved credentials prefill the login fields only when the stored
							 // remember value is 1.
							 if (authentication.getAsInteger("remember") ==1){
								 ((TextView) findViewById(SystemResid.LoginText.getValue())).setText(authentication.getAsString("loginName"));
								 ((TextView) findViewById(SystemResid.LoginPassoword.getValue())).setText(authentication.getAsString("password"));
								 ((CheckBox) findViewById(SystemResid.LoginRemember.getValue())).setChecked(true);
							 }
						 }
					 }
					 else
					 {

						 String impoybiData= imFile.Read(ImobiMain2.this,"imobidata");



						 SystemInfo im = SystemInfo.GetInstance(ImobiMain2.this);
						 im.ReInitilize();

						 String simNumberlst = im.GetSimNos();

						 // With SIM numbers present, the stored data is parsed on the thread pool
						 // and no view is set here; without them the view is shown with an error.
						 if(simNumberlst.length()>0)
						 {
							 new AsyncParser(ImobiMain2.this, client, impoybiData, simNumberlst).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
						 }
						 else
						 {
							 setContentView(viewcontainer);
							 String errorInfo="";
							 errorInfo=FileManager.ReadFile(getApplicationContext(), "s_101");
							 // Text read from s_101 is replaced by its XML root value; if that is
							 // empty the fixed SIM message is used, in a dialog that Back cannot
							 // dismiss.
							 if(errorInfo.length() > 0) {
								 XMLReader xMLReader=new XMLReader(errorInfo);
								 errorInfo = xMLReader.GetrootValue();
							 }
							 if(errorInfo.length()>0) {
							 	ShowErrorAndClose(errorInfo, true);
							 }
							 else{
							 	ShowErrorAndClose(ErrorMessages.SimNotFound, false);
							 }
						 }
					 }

                }
            }
		};
		
		// The older-version check comes before the root check; a device that is not rooted but
		// with isUserAgreed other than 1 gets neither the request nor a callback.
		if(isOlderVersionInstalled)
		{
			if(OnstartUp!=null)
				OnstartUp.OnError("Found " + getPackageManager().getApplicationLabel(getApplicationInfo()) + " older version in your handset. Please uninstall to continue.");
		}
		else
		{
			if(!isRooted && isUserAgreed == 1 && !isOlderVersionInstalled)
				asyncrequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else if(isRooted)
			{
				if(OnstartUp!=null)
					OnstartUp.OnRootError("It seems that the device is rooted!\n This application can not run on rooted device");
			}
			
		}
	
	}

	/**
	 * Exit errors go through the listener's root-error callback.
	 */
	public void onErrorForExit(String errorMsg)
	{
		if(OnstartUp!=null)
			OnstartUp.OnRootError(errorMsg);
	}

	public void onSSLErrorForExit(String errorMsg)
	{
		sslErrorReported = true;
		if(OnstartUp!=null)
			OnstartUp.OnSSLError(errorMsg);
	}

	/**
	 * On Q and later, missing background location opens the explanation dialog and throws to stop
	 * startup. From onCreate this is reached only after CheckPermissions passed, which already
	 * covers background location when EnableAdditionalPermission is set, so the throw comes from
	 * the permission-result path, where it is caught.
	 */
	protected void startApplication()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if(!CheckBackgroundLocation())
			{
				showPermissionError("Sorry, application does not have enough permissions to start!");
				throw new SecurityException();
			}
		}
		InitilizeStartup();
	}
	/**
	 * Does nothing in this class; called on every denial path.
	 */
	protected void showPermissionError(final String message)
	{

	}
	@RequiresApi(api = Build.VERSION_CODES.Q)
	private boolean CheckBackgroundLocation()
	{
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && EnableAdditionalPermission)
		{
			requestBackgroundPermission();
			return false;
		}
		return true;
	}
	/**
	 * Releases client resources and closes all activities in place of the default back navigation.
	 */
	@Override
	public void onBackPressed()
	{
		if(client!=null)
			client.CleanAllBeforeExit();
		closeAllActivities();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Utility.isImobi=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Utility.isImobi=true;
		super.onCreate(savedInstanceState);
		// legasyPermission stays true below Q, so older devices check and request the smaller
		// list.
		super.registerBaseActivityReceiver();
		boolean legasyPermission = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			legasyPermission = false;
		}
		boolean hasPermission = CheckPermissions(legasyPermission);
		if(hasPermission == false)
		{
			RequestPermission(legasyPermission);
		}
		else
		{
			startApplication();
		}
		// The GPS service is started whatever the permission outcome; the permission-result path
		// starts it again together with the scheduler.
		if(imobiClient.mEnableGpsService)
		{
			try
			{
				Intent intent = new Intent();
				intent.setClass(this, IMobi_Service.class);
				startService(intent);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The overlay settings screen is opened at the same time as the runtime request when overlay
	 * permission is missing; its answer arrives as an activity result with code 1001, not through
	 * onRequestPermissionsResult.
	 */
	public void RequestPermission(boolean isLegacy)
	{
		if(isLegacy)
			ActivityCompat.requestPermissions(this, legacyPermissions, permissionRequestCode);
		else ActivityCompat.requestPermissions(this, Permissions, permissionRequestCode);
		try
		{
			if (android.provider.Settings.canDrawOverlays(this) == false)
				startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1001);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns true without adding items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void OnError(String ErrorMsg) {
		if(!sslErrorReported && OnstartUp!=null)
		    OnstartUp.OnError(ErrorMsg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.isImobi=false;
	}

	@Override
	public void ShowErrorAndClose(String errorMessage,boolean showDuplicateMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(errorMessage)
    			.setInverseBackgroundForced(true)
    			.setCancelable(showDuplicateMsg)
    			.setTitle(R.string.app_name)
    			.setIcon(R.drawable.alert_dialog_icon)
    			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   finish();
    	           }
    	       });
		AlertDialog alert = builder.create();
		alert.show();
	   
	}

	public void OnRegister(Context cx)
	{

	}
    /**
     * Shows the registration fragment under the tag "dialog", with this activity set as its
     * context.
     */
    public void OnRegisterNew()
    {

        RegisterAuthFragment dialogFragment = RegisterAuthFragment.newInstance();
        dialogFragment.setContext(this);
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any single denial fails the whole result.
		boolean allPermissionClear = grantResults.length > 0;
		// An empty result, such as from an interrupted request, counts as not granted.
		for (int m = 0; m < permissions.length; m++) {
			if (grantResults[m] == PackageManager.PERMISSION_DENIED)
			{
				allPermissionClear = false;
				break;
			}
		}
		if (allPermissionClear) {
			// Only the main request (code 0) starts the GPS service and scheduler; the
			// background-location answer (1001) goes straight to startApplication.
			if(requestCode == permissionRequestCode)
			{
				if(imobiClient.mEnableGpsService)
				{
					Intent intent = new Intent();
					intent.setClass(this, IMobi_Service.class);
					startService(intent);
					StartScheduler();
				}
			}
			try {
				startApplication();
			}
			catch (SecurityException e)
			{
				// The background-location answer comes back with request code 1001.
			}
		} else {
			Toast.makeText(this, "Unable to Start Application, Not enough permission.", Toast.LENGTH_LONG).show();
			showPermissionError("Sorry, application does not have enough permissions to start!");
		}
	}

	/**
	 * Nothing is scheduled when no settings row exists or the interval is zero or negative.
	 */
	private void StartScheduler() {
		GenSettings genSettings = GenSettingManager.GetInstance(this).GetDBGenSettings();
		if(genSettings == null)
			return;
		int checkGpsWorkManagerInterval = genSettings.getGpsCheckInterval();
		if(checkGpsWorkManagerInterval <= 0)
			return;
		 // The interval is taken in seconds, but WorkManager enforces a 15-minute minimum for
		 // periodic work, so a setting of 60 still runs about every 15 minutes.
		 PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(ImobiSchedulerWorkManager.class, checkGpsWorkManagerInterval, TimeUnit.SECONDS).build();
		 // REPLACE under the fixed name means each call cancels the earlier schedule, so repeated
		 // grants never stack workers.
		 WorkManager.getInstance(this.getApplicationContext()).enqueueUniquePeriodicWork("imobi_scheduler", ExistingPeriodicWorkPolicy.REPLACE, workRequest);
	}

	/**
	 * The dialog cannot be dismissed by Back or an outside tap, so one of the two buttons must be
	 * pressed.
	 */
	public void requestBackgroundPermission()
	{
		Dialog dialog = new Dialog(this, R.style.IMDialog);
		dialog.setContentView(R.layout.dialog_location_warning_v2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		TextView tvDeny = (TextView) dialog.findViewById(R.id.tvDeny);
		TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);

		tvDeny.setOnClickListener(view -> onDenyClicked(dialog, view));
		tvAccept.setOnClickListener(view -> onAcceptClicked(dialog, view));
		dialog.show();
	}

	private void onDenyClicked(Dialog dialog, View view)
	{
		showPermissionError("Sorry, application does not have enough permissions to start!");
		dialog.cancel();
	}

	private void onAcceptClicked(Dialog dialog, View view)
	{
		// The result comes back to onRequestPermissionsResult with code 1001, which calls
		// startApplication again.
		requestPermissions(backgroundLocationPermission, 1001);
		dialog.cancel();
	}
}
