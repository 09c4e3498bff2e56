/*
 * Runs the app's launch screen: it checks runtime permissions, asks for missing ones and starts up
 * only when they are granted. Once permissions are granted, startup sets up the shared client,
 * cache and logging singletons and clears temporary data. It then runs StartupAsync, whose
 * callbacks either show a login view or send device and SIM details to AsyncParser. Progress and
 * errors go to the OnstartUp listener, which every call checks for null first. On API 29 and above
 * a second pass asks for background location through a custom dialog, and startup runs only once
 * that is granted too.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
public class ImobiMain extends AppBase implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Not set in this class; InitilizeStartup refuses to start when this is true and reports a
     * root error instead.
     */
    public static boolean isRooted;
    /**
     * Startup runs only when this equals 1; any other value with isRooted false makes
     * InitilizeStartup do nothing.
     */
    public static int isUserAgreed;
    /**
     * Request code used by RequestPermission; onRequestPermissionsResult ignores request codes, so
     * this and 1001 are handled alike.
     */
    static int permissionRequestCode;
    /**
     * Receives progress, errors and root errors; when null, those messages are silently dropped.
     */
    public OnStartUp OnstartUp;
    /**
     * When true, InitilizeStartup reports the older install and does not start.
     */
    public boolean isOlderVersionInstalled = false;
    /**
     * When false, a missing background location permission is treated as granted and the dialog is
     * never shown.
     */
    public boolean EnableAdditionalPermission = true;
    /**
     * Requested separately, from the dialog's accept button with request code 1001, and only on
     * API 29 and above.
     */
    private static String[] NewPermissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    private static String[] Permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.INTERNET, Manifest.permission.VIBRATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACCESS_WIFI_STATE};
    /**
     * Returns false only after opening the explanation dialog, so the caller must stop; accepting
     * in that dialog later leads back to startAfterPermissions through onRequestPermissionsResult.
     */
    private boolean CheckBackgroundLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (EnableAdditionalPermission) {
                requestBackgroundPermission();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * On the first call (client still null) this creates the client and the other singletons;
     * later calls reinitialize locations and fetch the client again. The cleanup steps after the
     * branch run every time and use cacheManager, which only the first-call branch assigns here.
     */
    private void InitilizeServer() {
        Context context = this.getApplicationContext();
        ReadLocationSettings();
        if (client == null) {
            FileManager.SetKey(context);
            client = imobiClient.GetInstance(context, RequestHandler.GetInstance(context), true);
            SaveManager.GetInstance(this);
            cacheManager = CacheManager.GetInstance(context);
            IM_NotificationManager.GetInstance(this);
            LogQManager.GetInstance(context, client);
            Logger.GetInstance(context);
            ProcessStatusUpdater.GetInstance(this);
        } else {
            client.InitilizeLocations(this, false);
            client = imobiClient.GetInstance(context, RequestHandler.GetInstance(context));
        }
        client.InilizeUrl();
        cacheManager.InitlizeDeleteTask();
        ClearUploadedImages();
        cacheManager.ClearSaveCacheData();
        cacheManager.InitilizeScripts();
        client.InitilizeGeoFenceManager();
        imobiClient.setIsMockRunning(false);
        FileManager.RemoveAllFile(getApplicationContext(), FileType.ReportTemp, "");
        FileManager.RemoveTempFile(getApplicationContext());
        SaveManager.GetInstance(this).DeleteUnsavedQdata();
        Logger.DeleteOldLogs();
        try {
            context.getCacheDir().delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the denial through the overridable hook; startup does not continue after this.
     */
    private void onDenyClick(Dialog mLocationDialog, View view) {
        onPermissionDenied("Sorry, application does not have enough permissions to start!");
        mLocationDialog.cancel();
    }

    /**
     * The result arrives in onRequestPermissionsResult, which checks the grant results and then
     * calls startAfterPermissions.
     */
    private void onAcceptClick(Dialog mLocationDialog, View view) {
        requestPermissions(NewPermissions, 1001);
        mLocationDialog.cancel();

    }

    /**
     * Interval is in seconds from the stored settings; missing settings or a value of 0 or less
     * schedule nothing. REPLACE under a fixed unique name means repeat calls swap the existing job
     * rather than adding one. WorkManager raises periodic intervals below 15 minutes to 15
     * minutes, so 60 becomes 15 minutes.
     */
    private void StartScheduler() {
        GenSettingManager genSettingsManger = GenSettingManager.GetInstance(this);
        GenSettings genSettings = genSettingsManger.GetDBGenSettings();
        if (genSettings != null) {
            int interval = genSettings.getGpsCheckInterval();
            if (interval > 0) {
                PeriodicWorkRequest periodicRequest =
                        new PeriodicWorkRequest.Builder(ImobiSchedulerWorkManager.class,
                                interval, TimeUnit.SECONDS
                        ).build();
                WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork
                        ("imobi_scheduler", ExistingPeriodicWorkPolicy.REPLACE, periodicRequest);


            }
        }

    }

    /**
     * Reads the package name held in ImobiMain2's static field.
     */
    public static String getPACKAGE_NAME() {
        return ImobiMain2.PACKAGE_NAME;
    }

    public static void setPACKAGE_NAME(String pACKAGE_NAME) {
        ImobiMain2.PACKAGE_NAME = pACKAGE_NAME;
    }

    /**
     * Stops at the first denied permission. The background set is checked only when isSuperCalled
     * is false, the base set is all granted and EnableAdditionalPermission is true. On API 28,
     * onCreate passes true, so only the base set counts.
     */
    public boolean CheckPermissions(boolean isSuperCalled) {
        boolean result = true;
        for (int i = 0; i < Permissions.length; i++) {
            result = isPermissionGranted(Permissions[i]);
            if (result == false) break;
        }
        if (!isSuperCalled && result && EnableAdditionalPermission) {
            for (int i = 0; i < NewPermissions.length; i++) {
                result = isPermissionGranted(NewPermissions[i]);
                if (result == false) break;
            }
        }
        return result;
    }

    /**
     * Below API 23 permissions are granted at install time, so this is always true there.
     */
    protected boolean isPermissionGranted(String pPermission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, pPermission) == PackageManager.PERMISSION_GRANTED;
    }


    public void InitilizeStartup() {
        InitilizeServer();
        // permitAll lifts StrictMode limits on this thread, so disk and network calls made during
        // startup on the UI thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StartupAsync asyncStartup = new StartupAsync(this, client);
        asyncStartup.ONStartup = new StartupAsync.OnStartup() {
            @Override
            public void onProgress(String pMessage) {
                if (OnstartUp != null)
                    OnstartUp.Progress(pMessage);
            }

            @Override
            public void OnError(String pMessage) {
                if (OnstartUp != null)
                    OnstartUp.OnError(pMessage);
            }

            @Override
            public void onComplete(View view, LoginType pLoginType) {
                // A null view ends the callback with no UI change.
                if (view != null) {
                    if (pLoginType == LoginType.UserPassword) {
                        setContentView(view);
                        ContentValues clauseValues = DBAuthentication.GetInstance(ImobiMain.this).GetAuthentication();
                        // Prefills the saved login name and password only when the stored remember
                        // flag is 1.
                        if (clauseValues != null && clauseValues.getAsInteger("remember") == 1) {
                            ((TextView) findViewById(SystemResid.LoginText.getValue())).setText(clauseValues.getAsString("loginName"));
                            ((TextView) findViewById(SystemResid.LoginPassoword.getValue())).setText(clauseValues.getAsString("password"));
                            ((CheckBox) findViewById(SystemResid.LoginRemember.getValue())).setChecked(true);
                        }
                    } else {
                        // Other login types register the device instead: the stored device id and
                        // the current SIM numbers go to AsyncParser on the thread pool.
                        String deviceId = imFile.Read(ImobiMain.this, "imobidata");
                        SystemInfo systemInfo = SystemInfo.GetInstance(ImobiMain.this);
                        systemInfo.ReInitilize();
                        String simNos = systemInfo.GetSimNos();
                        if (simNos.length() > 0) {
                            AsyncParser p = new AsyncParser(ImobiMain.this, client, deviceId, simNos);
                            p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        } else {
                            setContentView(view);
                            String filename = "s_101";
                            String content = FileManager.ReadFile(ImobiMain.this.getApplicationContext(), filename);
                            if (content.length() > 0) {
                                XMLReader xmlResponse = new XMLReader(content);
                                content = xmlResponse.GetrootValue();
                            }
                            if (content.length() > 0) {
                                ShowErrorAndClose(content, true);
                            } else {
                                ShowErrorAndClose(ErrorMessages.SimNotFound, false);
                            }
                        }
                    }
                }
            }
        };
        // The older-version check wins over the others; a device that is neither rooted nor agreed
        // gets no message and no startup.
        if (isOlderVersionInstalled) {
            if (OnstartUp != null) {
                OnstartUp.OnError("Found " + getPackageManager().getApplicationLabel(getApplicationInfo()) + " older version in your handset. Please uninstall to continue.");
            }
        } else if (isRooted == false && isUserAgreed == 1 && isOlderVersionInstalled == false) {
            asyncStartup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        } else if (isRooted) {
            if (OnstartUp != null)
                OnstartUp.OnRootError("It seems that the device is rooted!\n This application can not run on rooted device");
        }
    }


    /**
     * On API 29 and above, a missing background permission reports denial at once, while the
     * explanation dialog may still be open.
     */
    protected void startAfterPermissions() {
        if (Build.VERSION.SDK_INT >= 29 && !CheckBackgroundLocation()) {
            onPermissionDenied("Sorry, application does not have enough permissions to start!");
            return;
        }
        InitilizeStartup();
    }

    /**
     * Empty by default; subclasses override it to react to missing permissions.
     */
    protected void onPermissionDenied(String pMessage) {

    }

    public void OnError(String pMessage) {
        if (OnstartUp != null)
            OnstartUp.OnError(pMessage);
    }

    public void OnRegister(Context context) {

    }

    /**
     * Both values of the flag request the same base permission set with the same code.
     */
    public void RequestPermission(boolean isAdditionalPermissionRequest) {
        if (!isAdditionalPermissionRequest) {
            ActivityCompat.requestPermissions(this, Permissions, permissionRequestCode);
        } else {
            ActivityCompat.requestPermissions(this, Permissions, permissionRequestCode);
        }


    }

    @Override
    public void ShowErrorAndClose(String pErrorMessage, boolean pCloseApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(pErrorMessage)
                .setInverseBackgroundForced(true).setCancelable(pCloseApp)
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.alert_dialog_icon)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ImobiMain.this.finish();
                    }
                });
        AlertDialog error = builder.create();
        error.show();
    }

    @Override
    public void onBackPressed() {
        // Lets the client clean up before every activity is closed.
        if (client != null)
            client.CleanAllBeforeExit();
        closeAllActivities();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isImobi is true while this screen is created or resumed and false after pause or
        // destroy.
        Utility.isImobi = true;
        super.onCreate(savedInstanceState);

        super.registerBaseActivityReceiver();

        // true below API 29, which leaves background location out of the first permission check.
        boolean isSuperCalled = Build.VERSION.SDK_INT >= 29 ? false : true;
        if (!CheckPermissions(isSuperCalled)) {
            RequestPermission(isSuperCalled);
        } else {
            startAfterPermissions();
        }
        // The service start is attempted whatever the permission outcome; any exception is printed
        // and onCreate carries on.
        if (imobiClient.mEnableGpsService) {
            try {
                Intent myService = new Intent();
                myService.setClass(this, IMobi_Service.class);
                startService(myService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utility.isImobi = false;
    }

    public void onErrorForExit(String pMessage) {
        // Sent through OnRootError so the listener treats it as a fatal exit rather than an
        // ordinary error.
        if (OnstartUp != null)
            OnstartUp.OnRootError(pMessage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utility.isImobi = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, counts as a denial; one
        // denied entry among several also fails the check.
        boolean allGranted = grantResults.length > 0;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                allGranted = false;
                break;
            }
        }

        // On API 29 and above, the first grant reaches startAfterPermissions, which opens the
        // background dialog and stops. Accepting returns here a second time, starting the service
        // and scheduler again, and startAfterPermissions then runs InitilizeStartup.
        if (allGranted) {
            if (imobiClient.mEnableGpsService) {
                Intent myService = new Intent();
                myService.setClass(this, IMobi_Service.class);
                startService(myService);
                StartScheduler();
            }
            startAfterPermissions();

        } else {
            Toast.makeText(this, "Unable to Start Application, Not enough permission.", Toast.LENGTH_LONG)
                    .show();
            onPermissionDenied("Sorry, application does not have enough permissions to start!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.isImobi = true;
    }

    public void requestBackgroundPermission() {
        Dialog mLocationDialog = new Dialog(this, R.style.IMDialog);
        mLocationDialog.setContentView(R.layout.dialog_location_warning_v2);
        // Touches outside and the back key cannot close it, so only Deny or Accept dismisses the
        // dialog.
        mLocationDialog.setCanceledOnTouchOutside(false);
        mLocationDialog.setCancelable(false);

        TextView tvDeny = (TextView) mLocationDialog.findViewById(R.id.tvDeny);
        TextView tvAccept = (TextView) mLocationDialog.findViewById(R.id.tvAccept);

        tvDeny.setOnClickListener(view -> onDenyClick(mLocationDialog, view));
        tvAccept.setOnClickListener(view -> onAcceptClick(mLocationDialog, view));

        mLocationDialog.show();
    }
}
