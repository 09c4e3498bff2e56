/*
 * Serves as the abstract base activity for the app's screens, joining one shared set of services
 * with per-screen navigation and a series of device and policy checks. On the first create it
 * builds the static imobiClient and the other singletons, then connects this activity to the
 * client's connectivity and GPS events. Each resume runs its checks in turn: automatic time and
 * time zone, SIM, two-factor, forced update, queue backlog, screen versioning, pending feedback
 * and airplane mode. The Navigate family takes the current field selection, attributes, screen ids
 * and coordinates, turns them into NavigateArgs, records a request key with the client and starts
 * a NavigateAsyncParser. Many fields are static, such as the client, the network snackbar and
 * several flags, so a change made by one activity is seen by every other.
 */
package com.rendatec.imobs.core;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Enums.LoginType;
import com.rendatec.imobs.core.Enums.ScreenSettingsType;
import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.Log.LogQManager;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.Date.DateManager;
import com.rendatec.imobs.core.Util.ErrorMessages;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.FileUtil;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.Version.AppVersionHandler;
import com.rendatec.imobs.core.authentication.SimAuthFragment;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_AuthOtpReqResult;
import com.rendatec.imobs.core.data.IM_Request;
import com.rendatec.imobs.core.data.LoginAsync;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.settings.BaseSettings;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.settings.LongCodeSettings;
import com.rendatec.imobs.core.data.settings.TwoFactorSetting;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.NavigateAsyncParser;
import com.rendatec.imobs.core.data.ws.RefreshAsync;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.database.DBFeedback;
import com.rendatec.imobs.core.database.DBSettings;
import com.rendatec.imobs.core.location.imobi_LocationListenerV2;
import com.rendatec.imobs.core.notification.IM_NotificationManager;
import com.rendatec.imobs.core.ui.ForceUpdateFragment;
import com.rendatec.imobs.core.ui.ImappMockActivity;
import com.rendatec.imobs.core.ui.ImobiMain;
import com.rendatec.imobs.core.ui.ImobiMain2;
import com.rendatec.imobs.core.ui.ProcessStatusUpdater;
import com.rendatec.imobs.core.ui.ResetPassword;
import com.rendatec.imobs.core.ui.TwoFactorAuthFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Static members below are shared by every subclass instance in the process. Instance fields hold
 * the screen's own request, response, field selection and coordinates, which the navigation and
 * refresh methods read when they build their arguments.
 */
public abstract class AppBase extends AppCompatActivity {

	/**
	 * Holds the time of the last queue-backlog check. It is static, so the throttle in CheckQueue
	 * applies across all activities. It starts at class load, so the first warning can only come a
	 * while after that.
	 */
	private static Date mLastCountCheck = Calendar.getInstance().getTime();
	/**
	 * Request code for the Play services location-settings resolution. onActivityResult dismisses
	 * the GPS alert when a result with this code comes back as RESULT_OK.
	 */
	public static final int ACTIVITY_RESULT_GPS_ENABLED = 1001;
	/**
	 * The share-result case in onActivityResult uses the literal 500, because a case label must be
	 * a constant and this field is not final. Changing this value alone does not change which
	 * result deletes the log zip.
	 */
	public static int SHARE_FILE_CODE = 500;
	/**
	 * The Snackbar callbacks added in ShowNetworkStatus set this to true on show and false on
	 * dismiss. CheckQueue and the network snackbars check it so they don't stack a second bar over
	 * a visible one.
	 */
	public static boolean isSnackbarShowing = false;
	/**
	 * Holds the network-status snackbar for the whole process. It is created lazily when offline
	 * is reported, and set back to null by the timer once the temporary Online message is
	 * dismissed.
	 */
	public static Snackbar ImSnackBar;
	private static String mScreenVersion = "";
	/**
	 * Filled once per process by SetDisplayMatrix and reused afterwards, even if the display
	 * changes later.
	 */
	private static DisplayMetrics mdisplayMetrics;
	/**
	 * The same receiver object is registered by both registerBaseActivityReceiver and
	 * registerConnectivityReceiver. It is unregistered in finish and in onDestroy.
	 */
	private final BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
	/**
	 * Holds the four custom finish and connectivity actions that BaseActivityReceiver handles.
	 * System connectivity changes use a separate filter.
	 */
	public final IntentFilter INTENT_FILTER = AppBase.createIntentFilter();
	public HashMap<String, String> attrCollection;
	public IMobiClickListener clickListener;
	public View LastClickView;
	public String mDialogFormid = "";
	public boolean preventBackStatus = false;
	public Hashtable<String, SubFormControlList> subFormHastable;

	public static final String CONNECTIVITY_ERROR_ACTION = "lmdi.imobi.CONNECTIVITY_ERROR_ACTION";
	public static final String FINISH_ACTIVITIES_ACTIVITY_ACTION = "lmdi.imobi.FINISH_ACTIVITIES_ACTIVITY_ACTION";
	public static final String FINISH_ACTIVITIES_EXCEPT_HOME_ACTIVITY_ACTION = "lmdi.imobi.FINISH_ACTIVITIES_EXCEPTHOME_ACTIVITY_ACTION";
	public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "lmdi.imobi.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
	/**
	 * Holds the network state last shown to the user. onOnlineStatusChanged compares against it so
	 * a snackbar appears only on a change from online to offline or back. onCreate resets it to
	 * true.
	 */
	public static boolean prevNW_status = true;
	protected static String emptyValue = "";
	/**
	 * Shared client. A null value means InitilizeServer has not run in this process yet, which
	 * onCreate and onResume both check.
	 */
	protected static imobiClient client;
	protected static CacheManager cacheManager;
	/**
	 * Makes onStart ask for GPS and the battery-optimisation exemption only once per process.
	 * closeAllActivities clears it so the next start asks again.
	 */
	public static boolean isRequested;
	private static DateManager dateManager;
	public static final String folderName = "/imapp_images";
	/**
	 * Set in onResume from the response's screen id, so it names the screen most recently brought
	 * to the front.
	 */
	private static String mCurrentScreen;
	DBSettings settingsDb;
	protected AppVersionHandler versionHandler;
	protected Hashtable<String, DialogFormControl> dialogFormControls;
	protected String fieldId = "";
	protected HashMap<String, IMobiCtrl> fieldMap;
	protected String fieldValue = "";
	protected String fieldText = "";
	protected WebCommandHandler webCommandHandler;
	protected String[] screenIds;
	protected String request;
	protected ResponseData response;
	protected ModuleInfoManager moduleInfoManager;
	protected String requestCommand;
	protected String requestKey;
	protected String refreshKey = "";
	protected Dialog currentDialog;
	protected double lat;
	protected double lang;
	protected String formId;
	protected String cacheKey;
	private IM_Request mim_request;
	private String mscreenid;
	private String mSearchValue = "";
	/**
	 * Tracks whether baseActivityReceiver is registered. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered, so
	 * unRegisterBaseActivityReceiver checks this first.
	 */
	private boolean isregistered = false;
	/**
	 * When false, onBackPressed does nothing; SetDisableBack sets it.
	 */
	private boolean isback = true;
	private HashMap<String, FieldInfo> mNavigateFields;
	private ProgressDialog mprogressDialog;
	private AlertDialog.Builder dialog;
	private AlertDialog mAlertDialog;
	protected boolean skipFeedback;
	protected OptionMenuBuilder optionMenuBuilder = new OptionMenuBuilder();
	private LocationManager mlocManager;
	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;
	private BroadcastReceiver br;
	private imobiClient.ConnectionStatus mConnectionStatus;
	private imobiClient.GPSStatusEvent mGPSStatusEvent;

	/**
	 * Builds the filter for the four app-defined broadcasts; the system connectivity action is
	 * added only by registerConnectivityReceiver.
	 */
	private static IntentFilter createIntentFilter() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		mIntentFilter.addAction(FINISH_ACTIVITIES_ACTIVITY_ACTION);
		mIntentFilter.addAction(CONNECTIVITY_ERROR_ACTION);
		mIntentFilter.addAction(FINISH_ACTIVITIES_EXCEPT_HOME_ACTIVITY_ACTION);
		return mIntentFilter;
	}

	public static String getCurrentScreen() {
		return mCurrentScreen;
	}

	public static void setCurrentScreen(String currentScreen) {
		AppBase.mCurrentScreen = currentScreen;
	}

	public static String getmScreenVersion() {
		return mScreenVersion;
	}

	public static void setmScreenVersion(String mScreenVersion) {
		AppBase.mScreenVersion = mScreenVersion;
	}

	/**
	 * Adds the image count and the request-queue count from SaveManager and shows a warning
	 * snackbar when the total is above 10. It checks at most once in each throttle window and
	 * never while another snackbar is showing.
	 */
	private void CheckQueue() {
		try {

			if (!AppBase.isSnackbarShowing) {
				int totalQcount = SaveManager.getmImgCount() + SaveManager.getmQCount();
				// TimeUnit truncates, so 119999 ms becomes 1 minute. That fails the check below,
				// and at least two whole minutes must pass between checks.
				long minutesSinceQueuedCheck = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - mLastCountCheck.getTime());

				if (minutesSinceQueuedCheck > 1) {
					// The timestamp moves forward even when the count is low, so a backlog that
					// appears just after a check waits for the next window.
					mLastCountCheck = new Date();
					if (totalQcount > 10) {

						Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), "", BaseTransientBottomBar.LENGTH_SHORT);
						snackbar.setText("Seems more items pending in your queue!\n Please check your internet connection!");
						View view = snackbar.getView();
						// A total from 11 to 29 gets the first background colour, and 30 or more
						// gets the second. For example, 8 images and 25 queued requests make 33
						// and take the second colour.
						if (totalQcount < 30)
							view.setBackgroundColor(Color.parseColor("#E65100"));
						if (totalQcount >= 30)
							view.setBackgroundColor(Color.parseColor("#B71C1C"));
						// Replaces the LENGTH_SHORT given to make, so the warning stays until the
						// Ok action dismisses it.
						snackbar.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE);
						snackbar.setActionTextColor(Color.WHITE);
						snackbar.setAction("Ok", v -> snackbar.dismiss());
						snackbar.show();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the single click listener that generated views call with a command string. Only
	 * "navigate", "login" and "resetpassword" are handled; any other command is ignored.
	 */
	private void InitilizeListeners() {
		clickListener = (view, command) -> {
			switch (command) {
				case "navigate":
					// The view tag holds either a web address or a screen id. A valid URL opens in
					// a browser, and anything else goes to NavigateV2 as a screen id with no field
					// selection.
					String url = view.getTag().toString();
					if (URLUtil.isValidUrl(url)) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					} else {
						NavigateV2(url, "", "", false);
					}
					break;
				case "login":
					TextView loginName = null;
					TextView password = null;
					CheckBox remeberMe = null;
					// Login runs only when both the login and password views exist on this screen.
					// It reads the three controls by their system resource ids and starts
					// LoginAsync with their current values.
					if(findViewById(SystemResid.LoginText.getValue()) != null && findViewById(SystemResid.LoginPassoword.getValue()) != null) {
						loginName = findViewById(SystemResid.LoginText.getValue());
						password = findViewById(SystemResid.LoginPassoword.getValue());
						remeberMe = findViewById(SystemResid.LoginRemember.getValue());
						LoginAsync(loginName.getText().toString(), password.getText().toString(), remeberMe.isChecked());
					}

					break;
				case "resetpassword":
					ResetPassword();
					break;
			}
		};
	}

	/**
	 * Builds the process-wide services on first use. Location preferences are copied into the
	 * listener statics before the client is created. The client must exist before LogQManager,
	 * which takes it, and before the URL, script and geofence setup calls that follow.
	 */
	private void InitilizeServer() {
		Context context = getApplicationContext();
		ReadLocationSettings();
		FileManager.SetKey(context);

		// Assigns the static client, so later activities in the same process skip InitilizeServer
		// in onCreate and onResume.
		client = imobiClient.GetInstance(context, RequestHandler.GetInstance(context), true);
		SaveManager.GetInstance(this);
		cacheManager = CacheManager.GetInstance(context);
		IM_NotificationManager.GetInstance(this);
		LogQManager.GetInstance(context, client);
		Logger.GetInstance(context);
		getWebCommandhandler();
		ProcessStatusUpdater.GetInstance(this);
		client.InilizeUrl();
		cacheManager.InitilizeScripts();
		client.InitilizeGeoFenceManager();
		Logger.Log("Initilizing Server serttings");
	}

	/**
	 * Runs the login task on the thread pool executor rather than AsyncTask's default serial
	 * executor, so it does not wait behind other tasks.
	 */
	private void LoginAsync(String loginName, String password, boolean remeberMe) {
		imobiClient client = imobiClient.GetInstance(this, null, false);
		LoginAsync async = new LoginAsync(this, client, loginName, password, remeberMe);
		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void ResetPassword() {
		ResetPassword resetPwd = new ResetPassword(this);
		resetPwd.show();
	}

	/**
	 * Forces English as the default locale and as the base resources' locale on each create and
	 * resume. SimpleDateFormat without a locale, Date.toString and new Date(String) all follow the
	 * default locale, and the stored dates in this class are written and parsed that way.
	 */
	private void SetLocale() {
		try {
			Configuration config = getBaseContext().getResources().getConfiguration();
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			config.setLocale(locale);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			} else {
				Resources resources = getBaseContext().getResources();
				resources.updateConfiguration(config, resources.getDisplayMetrics());
			}

		} catch (Exception ex) {
			Logger.error(ex);
			Toast.makeText(getApplicationContext(), "Unable to change Locales", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes only the first pending feedback row, if there is one, and opens it three seconds later
	 * on the main thread. Each resume can schedule it again while the row stays pending.
	 */
	private void ShowFeedbackScreen() {
		DBFeedback dbFeedback = new DBFeedback(this);
		List<ContentValues> mFeedbackscreen = dbFeedback.GetFeedbackPendingScreen();
		if (mFeedbackscreen != null && mFeedbackscreen.size() > 0) {
			ContentValues mValues = mFeedbackscreen.get(0);
			final String screenId = mValues.getAsString("screenid");
			final String feedbackScreenid = mValues.getAsString("feedback_screen");
			final String screenData = mValues.getAsString("extra_values");
			Handler mHandler = new Handler(getMainLooper());
			mHandler.postDelayed(() -> {
				// The arguments are passed in this order, so the stored feedback_screen becomes
				// the screen ShowFeedback navigates to. The stored screenid becomes the args'
				// feedback_screenid.
				openFeedback(feedbackScreenid, screenId, screenData);
			}, 3000);
		}
	}

	/**
	 * Marks mock location as running on the client and brings the mock warning activity to the
	 * front. SINGLE_TOP with REORDER_TO_FRONT stops repeated calls from onStart, onResume and GPS
	 * events from stacking copies of that screen.
	 */
	private void ShowMockWarning() {

		imobiClient.setIsMockRunning(true);
		Intent intent = new Intent(getApplicationContext(), ImappMockActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Captures the decor view through its drawing cache and crops off the status bar, whose height
	 * is the top of the visible display frame. For example, a 1080x2340 display with top 63 gives
	 * a 1080x2277 bitmap taken from y=63. It returns null on any exception.
	 */
	private Bitmap TakeScreenShot(AppBase activity) {
		try {
			View v1 = activity.getWindow().getDecorView();
			v1.setDrawingCacheEnabled(true);
			v1.buildDrawingCache();

			Bitmap b = v1.getDrawingCache();
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;

			// Crop off the status bar
			b = Bitmap.createBitmap(b, 0, statusBarHeight, width,
					height - statusBarHeight);
			v1.destroyDrawingCache();
			return b;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts the time checks. If native date checking is on and automatic time is off, it shows
	 * only the date dialog. Otherwise it goes on to the time-zone check, so at most one of the two
	 * dialogs appears per resume.
	 */
	private void checkAutomaticTimeEnabled() {
		GenSettings mGenSettings = GenSettingManager.getmGenSettings();
		try {
			if (mGenSettings.getEnableNativeDateCheck() == 1 && !FileUtil.isTimeAutomaticEnabled(this)) {
				runOnUiThread(() -> {
					showAutoDateDialog();
				});
			} else {
				checkAutomaticTimeZone();
			}
		} catch (Exception ex) {
			Logger.Log(ex.toString());
		}
	}

	/**
	 * Shows the time-zone dialog when the network time-zone setting is 1 and the device's
	 * automatic time zone is off. A null settings object throws and is only logged.
	 */
	private void checkAutomaticTimeZone() {
		GenSettings mGenSettings = GenSettingManager.getmGenSettings();
		try {
			if (mGenSettings.getEnableNetworkTimezone() == 1 && !FileUtil.isTimeZoneAutomaticEnabled(this)) {
				runOnUiThread(() -> {
					showTimeZoneDisabledDialog();
				});
			}
		} catch (Exception ex) {
			Logger.Log(ex.toString());
		}
	}

	/**
	 * Applies the forced-update policy. If a newer version is known, it stores the next time to
	 * check, then shows the update fragment when online or an alert when offline. If no newer
	 * version is known, it dismisses any update fragment already showing.
	 */
	private void checkForceUpdate() {
		GenSettingManager genSettingsManager = GenSettingManager.GetInstance(this);

		if (genSettingsManager.GetGenSettings().getIsForceUpdateEnable() == 1) {
			double appVersion = DBAuthentication.GetInstance(this).GetDatabaseVersion();
			Log.d("TEST_S", "Current version frm DB " + appVersion);
			Log.d("TEST_S", "version frm GenSettings " + genSettingsManager.GetGenSettings().getNewAppVersion());

			DialogFragment frag = (ForceUpdateFragment) getSupportFragmentManager().findFragmentByTag("force_update_frag");

			int interval = GenSettingManager.getmGenSettings().getForce_update_interval();
			int intervalType = GenSettingManager.getmGenSettings().getForce_update_interval_type();

			// Only the optional update waits for the stored next-check time. A mandatory update is
			// checked on every resume.
			if (genSettingsManager.GetGenSettings().getIsForceUpdateMandatory() == 0) {
				SharedPreferences prefs = getSharedPreferences("user_reg_data", Context.MODE_PRIVATE);
				String time = prefs.getString("force_update_interval_time", "");

				if (!time.equals("")) {
					// The stored value was written with Date.toString, and SetLocale keeps the
					// default locale English, so this Date(String) parse reads back the same
					// format.
					Date forceUpdateDate = new Date(time);
					Log.d("TEST_S", "Force Update Date : " + forceUpdateDate);
					Log.d("TEST_S", "Current Date : " + Calendar.getInstance().getTime());

					if (forceUpdateDate.after(Calendar.getInstance().getTime()))
						return;
				}
			}

			if (genSettingsManager.GetGenSettings().getNewAppVersion() > appVersion) {
				Calendar calendar = Calendar.getInstance();

				// Type 1 adds the interval in minutes. Type 2 adds whole days and moves the time
				// to 00:00:01: HOUR is the 12-hour field and AM_PM 0 selects AM. For example,
				// interval 2 with type 2 at 15:40 gives the day after tomorrow at 00:00:01. Any
				// other type stores the current time.
				if (intervalType == 1) {
					calendar.add(Calendar.MINUTE, interval);
				} else if (intervalType == 2) {
					calendar.add(Calendar.DATE, interval);
					calendar.set(Calendar.HOUR, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 1);
					calendar.set(Calendar.MILLISECOND, 0);
					calendar.set(Calendar.AM_PM, 0);
				}

				SharedPreferences.Editor editor = getSharedPreferences("user_reg_data", Context.MODE_PRIVATE).edit();
				editor.putString("force_update_interval_time", calendar.getTime().toString());
				editor.apply();

				Log.d("TEST_S", "Nxt time checking : " + calendar.getTime());

				// Online, the fragment tag keeps a second dialog from opening on each resume.
				// Offline, a mandatory update shows a dialog whose OK button finishes this
				// activity, while an optional one shows a plain alert.
				if (client.isOnline(getApplicationContext())) {
					if (frag == null) {
						ForceUpdateFragment force_update = ForceUpdateFragment.newInstance();
						force_update.setAppBase(this);
						force_update.show(getSupportFragmentManager(), "force_update_frag");
					}
				} else {
					if (genSettingsManager.GetGenSettings().getIsForceUpdateMandatory() == 1) {
						ShowErrorAndClose("A newer version of this app is available for download. Please update it from PlayStore!", false);
					} else {
						ShowAlert("Update available!", "A newer version of this app is available for download. Please update it from PlayStore!");
					}
				}
			} else if (frag != null) {
				frag.dismiss();
			}
		}
	}

	/**
	 * Builds the GPS-off alert from the JSON in the general settings. It is skipped for ImobiMain,
	 * for ImobiMain2 and on devices reporting the ARC device-management system feature.
	 */
	private void checkGPSStatus() {
		if (this instanceof ImobiMain)
			return;

		if (this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
			return;
		}

		if (this instanceof ImobiMain2)
			return;

		if (this.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
			return;
		}
		GenSettings genSettings = GenSettingManager.GetInstance(this).GetDBGenSettings();
		boolean isEnableAlert = false;
		String title = "Enable GPS!";
		String message = "This application wants to change your device settings," + "Use GPS for location";
		String negativeActionText = "";
		String negativeAction = "";

		if (genSettings != null) {
			try {
				if (genSettings.getSetGpsAlertSetting() != null) {
					// The setting is a JSON object whose "settings" member is itself a JSON
					// string, so it is parsed twice. Missing keys keep the defaults above, which
					// leave the alert disabled unless "enabled" is true.
					JSONObject mGpsAlertSettings = new JSONObject(genSettings.getSetGpsAlertSetting());
					if (mGpsAlertSettings.has("settings")) {
						JSONObject mGpsSettingValue = new JSONObject(mGpsAlertSettings.getString("settings"));
						if (mGpsSettingValue.has("enabled"))
							isEnableAlert = mGpsSettingValue.getBoolean("enabled");
						if (mGpsSettingValue.has("title"))
							title = mGpsSettingValue.getString("title");
						if (mGpsSettingValue.has("message"))
							message = mGpsSettingValue.getString("message");
						if (mGpsSettingValue.has("negativebutton"))
							negativeActionText = mGpsSettingValue.getString("negativebutton");
						if (mGpsSettingValue.has("negativeaction"))
							negativeAction = mGpsSettingValue.getString("negativeaction");
					}
				}
				mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// With the GPS provider on, any earlier alert is closed. With it off, the alert is
				// shown only when enabled by the setting.
				if (mlocManager != null && mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					if (mAlertDialog != null)
						mAlertDialog.dismiss();
				} else {
					if (isEnableAlert) {
						if (dialog == null)
							dialog = new AlertDialog.Builder(this);
						dialog.setCancelable(false);
						dialog.setTitle(title);
						dialog.setMessage(message);
						dialog.setPositiveButton("Enable GPS!", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								// Asks Play services to resolve the location settings, then shows
								// a new dialog from the same builder so the prompt comes back
								// after the button closes it. It is cleared by onActivityResult,
								// onGpsStatus or requestGpsEnable's success path.
								requestGpsEnable();
								mAlertDialog = dialog.show();
							}
						});
						// The negative button is added only when both its text and its action are
						// non-empty and the action is not "exit".
						if (!(negativeActionText == null || negativeAction == null || negativeActionText.length() <= 0 || negativeAction.length() <= 0 || negativeAction.equals("exit"))) {
							String finalNegativeAction = negativeAction;
							dialog.setNegativeButton(negativeActionText, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									if (finalNegativeAction != null && finalNegativeAction.length() > 0) {
										if (finalNegativeAction.equals("exit")) {
											System.exit(0);
											closeAllActivities();
											mAlertDialog = dialog.show();
										} else if (!finalNegativeAction.equals("dismiss")) {
											return;
										}
										dialogInterface.dismiss();
									} else {
										return;
									}
								}
							});
						}
						// The previous alert is dismissed before a new one is created, so only one
						// GPS alert from this activity is visible at a time.
						if (mAlertDialog != null)
							mAlertDialog.dismiss();
						mAlertDialog = dialog.create();
						mAlertDialog.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When the long-code settings ask for a valid-SIM check, it compares the stored SIM
	 * subscription id with the device's active subscriptions. It shows SimAuthFragment when none
	 * matches and dismisses it when one does. Nothing happens when settings or the stored id are
	 * missing.
	 */
	private void checkVoidCheckSimAuth() {

		GenSettings settings = GenSettingManager.GetInstance(this).GetGenSettings();
		if (settings == null || settings.getLongCodeSettings() == null) {
			return;
		}

		LongCodeSettings longCodeSettings = settings.getLongCodeSettings();

		if (longCodeSettings == null) {
			return;
		}

		Log.i("@tag", "longCodeSettings from checkVoidCheckSimAuthCheck " + longCodeSettings.getIsValidSimCheck());
		if (longCodeSettings.getIsValidSimCheck() == 1) {
			Log.i("@tag", "checkVoidCheckSimAuthCheck() method called");
			String subscriptionId =
					com.rendatec.imobs.core.data.SystemInfo.GetSimSlotId(this);

			if (subscriptionId != null && !subscriptionId.isEmpty()) {
				boolean isItDetectedSim = false;
				SystemInfo.GetCarrierName(this);

				SubscriptionManager subscriptionManager =
						SubscriptionManager.from(this);
				List<SubscriptionInfo> subscriptionInfoList =
						subscriptionManager.getActiveSubscriptionInfoList();

				try {
					// A null subscription list leaves isItDetectedSim false, so the SIM fragment
					// is shown. A stored id that is not a number throws NumberFormatException,
					// which the catch below logs, and no fragment is shown.
					if (subscriptionInfoList != null) {
						for (SubscriptionInfo subscriptionInfo :
								subscriptionInfoList) {
							if (subscriptionInfo.getSubscriptionId()
									== Integer.parseInt(subscriptionId)) {
								isItDetectedSim = true;
								break;
							} else {
								Log.i("@tag", "No Same one detected");
								Log.d("@tag", "subscriptionId11111:- " +
										subscriptionInfo.getSubscriptionId());
								Log.d("@tag", "display name1111:- " +
										subscriptionInfo.getDisplayName());
								Log.i("@tag", "Carrier name11111:- " +
										subscriptionInfo.getCarrierName());
							}
						}
					}

					// The fragment tag keeps the dialog single across repeated resumes.
					DialogFragment frag =
							(SimAuthFragment) getSupportFragmentManager().findFragmentByTag("sim_auth_fragment");

					if (!isItDetectedSim) {
						if (frag == null) {
							Log.i("@tag3", "fragment is null");
							SimAuthFragment dialogFragment = new SimAuthFragment();
							dialogFragment.show(getSupportFragmentManager(),
									"sim_auth_fragment");
						} else {
							Log.i("@tag3", "fragment is not null");
						}
						Log.i("@tag", "Fragment show");
					} else {
						if (frag != null) {
							frag.dismiss();
						}
					}
				} catch (Exception ex) {
					Log.i("@tag", "Error from auth sim check method " + ex.toString());
					Logger.error(ex);
				}
			}
		}

	}

	/**
	 * Deletes a file, or a directory depth-first, and stops at the first child that fails,
	 * returning false. A null path, or one that is neither a file nor a directory, also returns
	 * false.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}

	}

	/**
	 * Reads the global airplane-mode setting, where any non-zero value means on, and a missing
	 * value counts as off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Matches the dialog click listener signature so it can serve as the OK handler in
	 * ShowErrorAndClose; both arguments are ignored.
	 */
	private void finishActivity(DialogInterface dialog, int which) {
		finish();
	}

	private void openFeedback(String screenId, String feedbackScreenId, String screenData) {
		ShowFeedback(screenId, feedbackScreenId, screenData, true);
	}

	/**
	 * Replaces the shared snackbar with an indefinite offline bar. ImSnackBar must already be
	 * non-null; ShowNetworkStatus creates it before posting this method. The bar is shown only
	 * when no other tracked snackbar is visible.
	 */
	private void showOfflineSnackBar() {
		prevNW_status = false;
		Log.d("TEST_S", "Show Offline SnackBar");

		// Dismissing the old bar and clearing the flag first lets the new offline bar show right
		// away.
		if (ImSnackBar.isShown()) {
			ImSnackBar.dismiss();
			AppBase.isSnackbarShowing = false;
		}
		View container = getWindow().getDecorView().findViewById(android.R.id.content);
		ImSnackBar = Snackbar.make(container, "", BaseTransientBottomBar.LENGTH_SHORT);
		ImSnackBar.setText("No internet connection!");
		View view = ImSnackBar.getView();
		view.setBackgroundColor(Color.parseColor("#D32F2F"));
		ImSnackBar.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE);
		ImSnackBar.setActionTextColor(Color.WHITE);
		ImSnackBar.setAction("Close", v -> ImSnackBar.dismiss());
		if (!AppBase.isSnackbarShowing)
			ImSnackBar.show();

	}

	/**
	 * Receives GPS state from the client event set up in onCreate, which fires only once
	 * moduleInfoManager is set. Mocked opens the mock warning, Availabe with a non-empty provider
	 * closes the GPS alert, and NotAvailable rebuilds it through checkGPSStatus.
	 */
	protected void onGpsStatus(GPSStatus gpsStatus, double latitude, double longitude, String provider) {
		switch (gpsStatus) {
			case Mocked:
				ShowMockWarning();
				break;
		}
		if (gpsStatus == GPSStatus.Availabe) {
			if (provider.length() > 0) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
			}
		} else {
			if (gpsStatus == GPSStatus.NotAvailable)
				checkGPSStatus();
		}
	}

	/**
	 * Forwards the client's online state to moduleInfoManager and shows a snackbar only on a
	 * change compared to prevNW_status. ImobiMain2 never shows one. update_client is false because
	 * the client is the source of this event.
	 */
	private void onOnlineStatusChanged(boolean online) {
		if (moduleInfoManager != null)
			moduleInfoManager.SetonlineStatus(online);

		if (online && !prevNW_status && !(this instanceof ImobiMain2)) {
			ShowNetworkStatus(true, false);
		} else if (!online && prevNW_status && !(this instanceof ImobiMain2)) {
			ShowNetworkStatus(false, false);
		}
	}

	private void showAutoDateDialog() {
		showEnableAutoTimeDialog(imobiClient.ApplicationName, "Automatic date and time is disabled. Please enable it to continue!");
	}

	private void showTimeZoneDisabledDialog() {
		showEnableAutoTimeDialog(imobiClient.ApplicationName, "Automatic TimeZone is disabled. Please enable it to continue!");
	}

	/**
	 * Callback used by generated views; command is one of the strings handled in
	 * InitilizeListeners.
	 */
	public interface IMobiClickListener {
		void onclick(View view, String command);
	}

	/**
	 * Lets any activity act on all live AppBase instances through broadcasts. A null action or a
	 * null screen list throws inside the switch and is only printed.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				switch (action) {
					case FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION:
						finish();
						break;
					case FINISH_ACTIVITIES_ACTIVITY_ACTION:
						// Each receiving activity finishes only if its own screen id is in the
						// sent list; CloseActivites sends this list.
						ArrayList<String> screens = intent.getStringArrayListExtra("screenids");
						if (screens.contains(mscreenid))
							finish();
						break;
					case CONNECTIVITY_ERROR_ACTION:
						// Both connectivity cases pass update_client true, so the client's online
						// status is updated from the broadcast as well as the snackbar.
						ShowNetworkStatus(false, true);
						break;
					case ConnectivityManager.CONNECTIVITY_ACTION:
						ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						if (cm != null) {
							NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
							boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
							ShowNetworkStatus(isConnected, true);
						}
						break;
					case FINISH_ACTIVITIES_EXCEPT_HOME_ACTIVITY_ACTION:
						// Every activity whose request command is not "login" finishes, which
						// leaves the login-started activity open.
						if (!"login".equals(requestCommand))
							finish();
						break;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs the periodic two-factor check. Settings row 3 holds "nextAuthTime,otpSentFlag". With no
	 * row, it writes the first due time. When the stored time has passed, it shows the face
	 * dialog, sends an OTP, or reopens the OTP dialog, depending on auth type and whether an OTP
	 * was already sent.
	 */
	private void CheckForTwoFactor() {
		try {
			String authTimeType = "";
			GenSettingManager genSettingsManager = GenSettingManager.GetInstance(this);
			GenSettings mGenSettings = genSettingsManager.GetGenSettings();

			if (mGenSettings == null) {
				Log.d("TEST_S", "Gen Settings not found :");
				return;
			}
			TwoFactorSetting twoFactorSettings;
			if (mGenSettings.getTwoFactorSetting() != null) {
				twoFactorSettings = mGenSettings.getTwoFactorSetting();
			} else {
				Log.d("TEST_S", "Two Fact Settings not found");
				return;
			}

			if (twoFactorSettings == null) {
				Log.d("TEST_S", "Two Fact Settings not found");
				return;
			}

			if (twoFactorSettings.getAuth_enabled() == 1) {
				List<ContentValues> mAuthTimevalues = settingsDb.GetSettings(3);
				if (mAuthTimevalues.size() > 0) {
					String settings = mAuthTimevalues.get(0).getAsString("Settings");
					// A stored value without a comma makes arr[1] throw. The outer catch logs it,
					// and the check is skipped on this resume.
					String[] arr = settings.split(",");
					authTimeType = arr[0];
					Utility.isOTPSend = !arr[1].equals("0");
				}
				Log.d("TEST_S", authTimeType);

				if (authTimeType.equals("")) {

					Calendar calendar;
					SharedPreferences.Editor editor = getSharedPreferences("user_reg_data", Context.MODE_PRIVATE).edit();
					calendar = Calendar.getInstance();

					// The due time follows the force-update rule: type 1 adds minutes, and type 2
					// adds days and moves to 00:00:01 that day. A first run stores "<time>,0",
					// meaning no OTP sent yet.
					if (twoFactorSettings.getAuth_interval_type() == 1) {
						calendar.add(Calendar.MINUTE, twoFactorSettings.getAuth_interval());
					} else if (twoFactorSettings.getAuth_interval_type() == 2) {
						calendar.add(Calendar.DATE, twoFactorSettings.getAuth_interval());
						calendar.set(Calendar.HOUR, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 1);
						calendar.set(Calendar.MILLISECOND, 0);
						calendar.set(Calendar.AM_PM, 0);
					}

					Log.d("TEST_S", "Authentication time setting");
					Log.d("TEST_S", "Nxt time checking : " + calendar.getTime().toString());
					editor.apply();
					Utility.isFromBackground = false;
					Utility.isExternalWindow = false;
					authTimeType = calendar.getTime().toString() + "," + "0";

					boolean isAlreadyExists = (settingsDb.GetSettings(3).size() > 0);

					if (isAlreadyExists) {
						settingsDb.UpdateSettings(3, authTimeType);
					} else {
						settingsDb.InsertSettings(3, authTimeType);
					}
				} else {

					// The stored time was written with Date.toString under the English default
					// locale set by SetLocale, so it parses back here.
					Date mSettingsDate = new Date(authTimeType);
					Log.d("TEST_S", "Auth Date : " + mSettingsDate.toString());
					Log.d("TEST_S", "Current Date : " + Calendar.getInstance().getTime());

					imobiClient client = imobiClient.GetInstance(getApplicationContext(), null);

					if (mSettingsDate.before(Calendar.getInstance().getTime())) {

						// Authentication goes ahead when online, when it is mandatory, or when an
						// OTP is already out. Otherwise it waits and clears the background flags.
						if (client.isOnline(getApplicationContext()) || twoFactorSettings.getAuth_mandatory() == 1 || Utility.isOTPSend) {

							TwoFactorAuthFragment frag = (TwoFactorAuthFragment) getSupportFragmentManager().findFragmentByTag("dialog");

							// Auth type 2 shows the face dialog under its own tag and returns
							// before any OTP handling.
							if (twoFactorSettings.getAuth_type() == 2) {
								if (getSupportFragmentManager().findFragmentByTag("face_dialog") == null) {
									TwoFactorAuthFragment dialogFragment = TwoFactorAuthFragment.newInstance();
									dialogFragment.setContext(this);
									dialogFragment.show(getSupportFragmentManager(), "face_dialog");
								}
								return;
							}

							if (!Utility.isOTPSend && twoFactorSettings.getAuth_type() == 1) {
								Log.d("TEST_S", "Sending OTP...");
								JSONObject mainObj = new JSONObject();
								try {
									mainObj.put("RequestType", 1);
									mainObj.put("Auth_type", 1);
									String jsonReq = mainObj.toString();
									IM_AuthOtpReqResult mResult = JSONParser.GetInstance(this).
											JsonAuth(jsonReq);
									if (mResult.getResult() == 1) {
										Utility.isOTPSend = true;
										Utility.isLoaded = true;
										// authTimeType holds only the time part here, so the row
										// becomes "<time>,1" and the next resume skips sending. It
										// reopens the OTP dialog instead.
										authTimeType = authTimeType + "," + "1";
										settingsDb.UpdateSettings(3, authTimeType);
										if (frag == null) {
											TwoFactorAuthFragment dialogFragment = TwoFactorAuthFragment.newInstance();
											dialogFragment.setContext(this);
											dialogFragment.show(getSupportFragmentManager(), "dialog");
										}
									} else {
										Gson resultJson = new Gson();
										Log.d("TEST_S", "IM_AuthOtpReqResult : " + resultJson.toJson(mResult));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.d("TEST_S", "IM_AuthOtpReqResult Excep : " + e.getMessage());
								}
							} else {
								Log.d("TEST_S", "OTP already available");
								Utility.isLoaded = false;
								if (frag == null) {
									TwoFactorAuthFragment dialogFragment = TwoFactorAuthFragment.newInstance();
									dialogFragment.setContext(this);
									dialogFragment.show(getSupportFragmentManager(), "dialog");
								} else {
									// If the OTP dialog is already open, it only gets a connection
									// alert instead of a second dialog.
									frag.seConnectionAlert();
								}
							}
						} else {
							Utility.isFromBackground = false;
							Utility.isExternalWindow = false;
							Log.d("TEST_S", "Authentication Needed but Network connectivity not available");
						}
					} else {
						Log.d("TEST_S", "Authentication not Need");

						Utility.isFromBackground = false;
						Utility.isExternalWindow = false;
					}
				}
			} else {
				Log.d("TEST_S", "Auth Not Enabled");
			}


		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Deletes the screen cache file named with the sc_ prefix and cacheKey; nothing happens when
	 * cacheKey is null.
	 */
	public void RemoveCache() {
		try {
			if (cacheKey != null)
				FileManager.RemoveFile(getApplicationContext(), "sc_" + cacheKey);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Starts the version handler only when the launching intent carries the islogin extra, so the
	 * check runs after a login and not on every screen.
	 */
	protected void CheckNewVersion() {

		Intent intent = getIntent();
		try {
			if (intent.getSerializableExtra("islogin") != null) {
				versionHandler = new AppVersionHandler(this);
				versionHandler.Initlize();
			}
		} catch (Exception ex) {
			Logger.Log(ex);
		}
	}

	/**
	 * Works with onCreateDialog, which returns currentDialog for any id, so dismissDialog(1)
	 * closes the dialog managed under id 1.
	 */
	public void ClearProgressDialog() {
		if (currentDialog != null && currentDialog.isShowing())
			dismissDialog(1);
	}

	/**
	 * Clears the image folder under external cache and the temp_file folder under internal files.
	 * getExternalCacheDir returns null when external storage is unavailable; the exception that
	 * follows is only logged.
	 */
	public void ClearUploadedImages() {
		try {
			String files_path = this.getExternalCacheDir().getPath() + folderName;
			String temp_path = this.getFilesDir().getPath() + File.separator + "temp_file";
			File filesDir = new File(files_path);
			File tempFilesDir = new File(temp_path);
			FileUtil.clearFile(filesDir, tempFilesDir);
		} catch (Exception e) {
			Log.d("TEST_S", "Exception" + e.getMessage());
		}
	}

	/**
	 * Broadcasts the screen ids to close. Every registered AppBase, this one included, finishes if
	 * its screen id is in the list.
	 */
	public void CloseActivites(ArrayList<String> screenids) {
		Intent intent = new Intent(FINISH_ACTIVITIES_ACTIVITY_ACTION);
		intent.putStringArrayListExtra("screenids", screenids);
		this.sendBroadcast(intent);
	}

	/**
	 * Registers for the four custom actions. The flag lets the unregister step in finish and
	 * onDestroy know a registration was made.
	 */
	protected void registerBaseActivityReceiver() {
		isregistered = true;
		try {
			this.registerReceiver(baseActivityReceiver, INTENT_FILTER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public String GetCapturedImage() {
		return "";
	}

	/**
	 * Reads the time stored by SetFieldAccessDate and returns null when none was stored. On a
	 * parse error the Calendar already holds the current time and is returned as is. Fields and
	 * screens share the s_ prefix, so a field and a screen with the same id share one value.
	 */
	public Calendar GetFieldpreviousAccessDate(String fieldId) {
		String previousAccessDate = Imsession.GetSession(getApplicationContext(), "s_" + fieldId);
		Calendar cal = null;

		if (previousAccessDate.length() > 0) {
			SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			try {
				cal = Calendar.getInstance();
				cal.setTime(simpleDate.parse(previousAccessDate));
			} catch (ParseException ex) {
				Logger.error(ex);
			}
		}

		return cal;
	}

	public String GetInstanceState(String key) {
		return "";
	}

	/**
	 * Returns the time stored by SetScreenAccessDate under the same format. As with fields, an
	 * empty value gives null and a bad value gives the current time. Refresh and the menu refresh
	 * use it for throttling.
	 */
	public Calendar GetScreenpreviousAccessDate(String screenId) {
		String previousAccessDate = Imsession.GetSession(getApplicationContext(), "s_" + screenId);
		Calendar cal = null;

		if (previousAccessDate.length() > 0) {
			SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			try {
				cal = Calendar.getInstance();
				cal.setTime(simpleDate.parse(previousAccessDate));
			} catch (ParseException ex) {
				Logger.error(ex);
			}
		}

		return cal;
	}

	/**
	 * Registers the same receiver for the system connectivity broadcast, which the receiver turns
	 * into ShowNetworkStatus with update_client true.
	 */
	protected void registerConnectivityReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		isregistered = true;
		try {
			this.registerReceiver(baseActivityReceiver, filter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Navigates with no extra arguments, not as a popup and not single-instance.
	 */
	public void Navigate(final String mNextScreenId) {
		Navigate(mNextScreenId, null, null, false, false);
	}

	public void Navigate(final String mNextScreenId, boolean popup) {
		Navigate(mNextScreenId, null, null, popup, false);
	}

	/**
	 * Starts an async navigation to nextScreenId, or goes back when the id is "back". The request
	 * key, the id plus the current time, is recorded with the client before the parser starts.
	 * With a current field value and text, the field selection is sent and this activity is added
	 * to CacheManager.saveActivities. Otherwise the field entries are empty.
	 */
	public void Navigate(final String nextScreenId, String[] args, String[] argvalues, boolean popup, boolean singleInstance) {
		try {
			Utility.isNavigate = true;
			imobiClient client = imobiClient.GetInstance(null, null);
			if (nextScreenId.equals("back")) {
				onBackPressed();
				return;
			}
			requestKey = nextScreenId + utility.GetCurrentTime();

			client.mRequestArrayList.add(requestKey);
			if (getMfieldvalue().length() > 0 && fieldText != null) {

				CacheManager.saveActivities.add(this);
				NavigateArgs navigateArgs = new NavigateArgs();

				navigateArgs.setFieldid(fieldId);
				navigateArgs.setFieldValue(getMfieldvalue());
				navigateArgs.setFieldText(fieldText);
				navigateArgs.setScreenid(nextScreenId);
				navigateArgs.setAttrCollection(attrCollection);
				navigateArgs.setnScreensIds(screenIds);
				navigateArgs.setRequestkey(requestKey);
				navigateArgs.setLat(lat);
				navigateArgs.setLang(lang);
				navigateArgs.setHasSearch("");
				navigateArgs.setArgs(args);
				navigateArgs.setPopup(popup);
				navigateArgs.setArgvalues(argvalues);
				// The search value is sent only when the request that opened this screen had a
				// non-empty search. It is then taken from the current field value.
				if (mim_request != null)
					if (mim_request.getNavigateArgs() != null)
						if (mim_request.getNavigateArgs().getSearchValue() != null && mim_request.getNavigateArgs().getSearchValue().length() > 0) {
							navigateArgs.setSearchValue(getMfieldvalue());
						}
				navigateArgs.setMsingleInstance(singleInstance);
				NavigateAsyncParser nAsyncParser = new NavigateAsyncParser(this, client, navigateArgs);
				nAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				NavigateArgs navigateArgs = new NavigateArgs();
				navigateArgs.setFieldid("");
				navigateArgs.setFieldValue("");
				navigateArgs.setFieldText("");
				navigateArgs.setScreenid(nextScreenId);
				navigateArgs.setAttrCollection(attrCollection);
				navigateArgs.setnScreensIds(screenIds);
				navigateArgs.setRequestkey(requestKey);
				navigateArgs.setLat(lat);
				navigateArgs.setLang(lang);
				navigateArgs.setHasSearch("");
				navigateArgs.setArgs(args);
				navigateArgs.setPopup(popup);
				navigateArgs.setArgvalues(argvalues);
				navigateArgs.setMsingleInstance(singleInstance);

				if (mim_request != null)
					if (mim_request.getNavigateArgs() != null)
						if (mim_request.getNavigateArgs().getSearchValue() != null && mim_request.getNavigateArgs().getSearchValue().length() > 0) {
							navigateArgs.setSearchValue(getMfieldvalue());
						}
				NavigateAsyncParser nAsyncParser = new NavigateAsyncParser(this, client, navigateArgs);
				nAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Treats the first id as the target and passes the whole array as the screen chain. With a
	 * field selection it uses the async parser. Without one it hands the navigation straight to
	 * the client. An empty array throws and is logged.
	 */
	public void Navigate(String screenIds[]) {
		try {
			Utility.isNavigate = true;
			imobiClient client = imobiClient.GetInstance(null, null);
			if (screenIds[0].equals("back")) {
				onBackPressed();
			} else {
				requestKey = screenIds[0] + utility.GetCurrentTime();

				client.mRequestArrayList.add(requestKey);
				if (getMfieldvalue().length() > 0 && fieldText != null) {

					CacheManager.saveActivities.add(this);
					NavigateArgs navigateArgs = new NavigateArgs();

					navigateArgs.setFieldid(fieldId);
					navigateArgs.setnScreensIds(screenIds);
					navigateArgs.setFieldValue(getMfieldvalue());
					navigateArgs.setFieldText(fieldText);
					navigateArgs.setScreenid(screenIds[0]);
					navigateArgs.setAttrCollection(attrCollection);
					navigateArgs.setnScreensIds(screenIds);
					navigateArgs.setRequestkey(requestKey);
					navigateArgs.setLat(lat);
					navigateArgs.setLang(lang);
					navigateArgs.setHasSearch("");
					NavigateAsyncParser nAsyncParser = new NavigateAsyncParser(this, client, navigateArgs);
					nAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					client.Navigate(this, screenIds[0], requestKey, "");
				}
			}
		} catch (Exception ex) {
			Logger.error(ex);
			ex.printStackTrace();

		}
	}

	/**
	 * Navigates with the field id and value given by the caller instead of this activity's
	 * selection. This activity is always added to saveActivities. Unlike the other Navigate
	 * methods, it does not set Utility.isNavigate.
	 */
	public void NavigateV2(final String nextScreenId, final String fieldId, final String fieldvalue, final boolean popup) {
		try {
			imobiClient client = imobiClient.GetInstance(null, null);

			if (nextScreenId.equals("back")) {
				onBackPressed();
			} else {

				requestKey = nextScreenId + utility.GetCurrentTime();

				client.mRequestArrayList.add(requestKey);

				CacheManager.saveActivities.add(this);
				NavigateArgs navigateArgs = new NavigateArgs();

				navigateArgs.setFieldid(fieldId);
				navigateArgs.setFieldValue(fieldvalue);
				navigateArgs.setFieldText("");
				navigateArgs.setScreenid(nextScreenId);
				navigateArgs.setAttrCollection(attrCollection);
				navigateArgs.setnScreensIds(screenIds);
				navigateArgs.setRequestkey(requestKey);
				navigateArgs.setLat(lat);
				navigateArgs.setLang(lang);
				navigateArgs.setHasSearch("");
				navigateArgs.setArgs(null);
				navigateArgs.setPopup(popup);
				navigateArgs.setArgvalues(null);

				NavigateAsyncParser nAsyncParser = new NavigateAsyncParser(this, client, navigateArgs);
				nAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}

	}

	/**
	 * Parses the coordinates before the request key is recorded, so a value that is not a number
	 * throws. The exception is logged, and there is no navigation. If either string is null, it
	 * falls back to the overload using this activity's lat and lang.
	 */
	public void NavigateV2(final String nextScreenId, final String fieldId, final String fieldvalue, final boolean popup, String latString, String langString) {
		try {
			Utility.isNavigate = true;
			imobiClient client = imobiClient.GetInstance(null, null);

			if (nextScreenId.equals("back")) {
				onBackPressed();
			} else {
				if (latString != null && langString != null) {
					double latValue = Double.parseDouble(latString);
					double lngValue = Double.parseDouble(langString);
					requestKey = nextScreenId + utility.GetCurrentTime();

					client.mRequestArrayList.add(requestKey);

					CacheManager.saveActivities.add(this);
					NavigateArgs navigateArgs = new NavigateArgs();

					navigateArgs.setFieldid(fieldId);
					navigateArgs.setFieldValue(fieldvalue);
					navigateArgs.setFieldText("");
					navigateArgs.setScreenid(nextScreenId);
					navigateArgs.setAttrCollection(attrCollection);
					navigateArgs.setnScreensIds(screenIds);
					navigateArgs.setRequestkey(requestKey);
					navigateArgs.setLat(latValue);
					navigateArgs.setLang(lngValue);
					navigateArgs.setHasSearch("");
					navigateArgs.setArgs(null);
					navigateArgs.setPopup(popup);
					navigateArgs.setArgvalues(null);

					NavigateAsyncParser nAsyncParser = new NavigateAsyncParser(this, client, navigateArgs);
					nAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					NavigateV2(nextScreenId, fieldId, fieldvalue, popup);
				}
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}

	}

	/**
	 * Copies the saved location preferences into the listener's static settings; missing or empty
	 * keys keep the listener defaults. The keys are read in order, so a value that is not a number
	 * stops the reads that come after it.
	 */
	public void ReadLocationSettings() {

		try {
			String FUSED = ReadPreferences("fused");
			if (FUSED != null && FUSED.length() > 0)
				imobi_LocationListenerV2.enableFused = FUSED;

			String GPS_ACCURACY = ReadPreferences("gps_accuracy");
			if (GPS_ACCURACY != null && GPS_ACCURACY.length() > 0)
				imobi_LocationListenerV2.gpsAccuracy = Integer.parseInt(GPS_ACCURACY);

			String GPS_PROVIDER = ReadPreferences("gps_provider");
			if (GPS_PROVIDER != null && GPS_PROVIDER.length() > 0)
				imobi_LocationListenerV2.gpsProvider = Integer.parseInt(GPS_PROVIDER);

			String NETWORK_PROVIDER = ReadPreferences("network_provider");
			if (NETWORK_PROVIDER != null && NETWORK_PROVIDER.length() > 0)
				imobi_LocationListenerV2.networkProvider = Integer.parseInt(NETWORK_PROVIDER);

		} catch (Exception ex) {
			Logger.error(ex);
			ex.printStackTrace();
		}

	}

	public String ReadPreferences(String key) {
		return utility.ReadPreferences(key, getApplicationContext());
	}

	/**
	 * Refreshes the current screen. When the screen has a refresh-interval setting and was last
	 * opened within that many seconds, it shows the setting's message instead. For example, a
	 * value of 60 and a last access 45 s ago gives 45 ≤ 60, so it alerts. Username and password
	 * logins log in again only when remember is 1; other logins run RefreshAsync.
	 */
	public void Refresh() {
		try {
			Utility.isNavigate = true;
			final imobiClient client = imobiClient.GetInstance(getApplicationContext(), null);
			try {
				BaseSettings mScreenSettings = GenSettingManager.GetInstance(this).GetScreenSettings(ScreenSettingsType.RefreshInterval.getValue(), ".", mscreenid);
				if (mScreenSettings != null) {
					Calendar interval = GetScreenpreviousAccessDate(mscreenid);
					if (interval != null) {
						long diff = Calendar.getInstance().getTimeInMillis() - interval.getTimeInMillis();
						if (diff / 1000 <= Integer.parseInt(mScreenSettings.getSettingsValue())) {
							ShowAlert("iMapp", mScreenSettings.getMessage());
							return;
						}
					}
				}
				if (CacheManager.GetInstance(this).GetLoginType() == LoginType.UserPassword) {
					DBAuthentication dbConnector = DBAuthentication.GetInstance(this);
					ContentValues authentication = dbConnector.GetAuthentication();
					if (authentication != null) {
						int remember = authentication.getAsInteger("remember");
						if (remember == 1) {
							String loginName = authentication.getAsString("loginName");
							String password = authentication.getAsString("password");

							LoginAsync(loginName, password, remember == 1);
						}
					}
				} else {

					RefreshAsync refreshAsync = new RefreshAsync(this, client, requestCommand, request, attrCollection, screenIds, getMim_request(), refreshKey);
					refreshAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} catch (Exception ex) {
				Logger.Log(ex);
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}

	}

	/**
	 * Replaces each [name] in the text with the lookup attribute for the current field id and
	 * value. The non-greedy pattern treats "[a][b]" as two tags. String.replace changes every copy
	 * of a tag at once, so later matches of the same name find nothing left to change.
	 */
	public String ReplaceTag(String html) {
		WebCommandHandler webCommandHandler = this.getWebCommandhandler();

		final Pattern pattern = Pattern.compile("\\[(.*?)\\]");
		final Matcher matcher = pattern.matcher(html);

		while (matcher.find()) {
			String fieldName = matcher.group(1).replace("[", "").replace("]", "");
			String value = getWebCommandhandler().GetLookupAttr(fieldId, fieldValue, fieldName);
			html = html.replace("[" + fieldName + "]", value);
		}

		return html;
	}

	public void SavePreferences(String key, String value) {
		utility.SavePreferences(key, value, getApplicationContext());
	}

	public void SetDisableBack(boolean mIsback) {
		this.isback = mIsback;
	}

	/**
	 * Fills the shared metrics only on the first call in the process.
	 */
	public void SetDisplayMatrix() {
		if (mdisplayMetrics == null) {
			mdisplayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(mdisplayMetrics);
		}
	}

	/**
	 * Stores the current time under s_ plus the field id in the format that
	 * GetFieldpreviousAccessDate parses.
	 */
	public void SetFieldAccessDate(String fieldId) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String strDate;
		try {
			strDate = simpleDate.format(new Date());
			Imsession.SetSession(getApplicationContext(), "s_" + fieldId, strDate);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public void SetInstanceState(String key, String value) {

	}

	/**
	 * Writes the time that Refresh and the menu refresh compare against their interval.
	 */
	public void SetScreenAccessDate(String screenId) {
		SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String strDate;
		try {
			strDate = simpleDate.format(new Date());
			Imsession.SetSession(getApplicationContext(), "s_" + screenId, strDate);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Shows an error-icon alert whose OK button only cancels it and leaves the activity open.
	 */
	public void ShowAlert(String mTitle, String mMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTitle);
		builder.setMessage(mMessage);

		builder.setIcon(android.R.drawable.stat_notify_error);

		final AlertDialog dialog = builder.create();

		dialog.setButton("OK", (dialog1, which) -> dialog1.cancel());
		dialog.show();
	}

	/**
	 * closeActivity only controls whether back can dismiss the dialog; OK always finishes this
	 * activity. With false, as checkForceUpdate and onResume pass, the user can only leave through
	 * OK.
	 */
	public void ShowErrorAndClose(String mMessage, boolean closeActivity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(mMessage).setInverseBackgroundForced(true)
				.setCancelable(closeActivity).setTitle(R.string.app_name)
				.setIcon(R.drawable.alert_dialog_icon)
				.setPositiveButton("OK", (dialog1, which) -> finishActivity(dialog1, which));

		dialog.create().show();
	}

	/**
	 * Opens screen currentScreenId as a feedback screen, with the saved data and the feedback
	 * screen id in the args and no field selection; the id "back" goes back instead.
	 */
	public void ShowFeedback(String currentScreenId, String screenId, String screenData, boolean popup) {
		try {
			imobiClient client = imobiClient.GetInstance(null, null);

			if (currentScreenId.equals("back")) {
				onBackPressed();
			} else {

				requestKey = currentScreenId + utility.GetCurrentTime();

				client.mRequestArrayList.add(requestKey);

				CacheManager.saveActivities.add(this);
				NavigateArgs navigateArgs = new NavigateArgs();

				navigateArgs.setFieldid("");
				navigateArgs.setFieldValue("");
				navigateArgs.setFieldText("");
				navigateArgs.setScreenid(currentScreenId);

				navigateArgs.setAttrCollection(attrCollection);
				navigateArgs.setnScreensIds(screenIds);
				navigateArgs.setRequestkey(requestKey);
				navigateArgs.setLat(lat);
				navigateArgs.setLang(lang);
				navigateArgs.setHasSearch("");
				navigateArgs.setArgs(null);
				navigateArgs.setPopup(popup);
				navigateArgs.setArgvalues(null);
				navigateArgs.setScreenData(screenData);
				navigateArgs.setFeedback_screenid(screenId);

				NavigateAsyncParser nAsyncParser = new NavigateAsyncParser(this, client, navigateArgs);
				nAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Shows connection state in the shared snackbar. Offline creates the bar if needed and posts
	 * the indefinite offline message. Online changes an existing bar to Online and removes it
	 * after 1600 ms. The added callback keeps isSnackbarShowing current. With update_client set,
	 * the status is also pushed to the client.
	 */
	public void ShowNetworkStatus(final boolean status, boolean update_client) {
		try {
			if (ImSnackBar == null && !status) {
				View container = getWindow().getDecorView().findViewById(android.R.id.content);
				ImSnackBar = Snackbar.make(container, "", BaseTransientBottomBar.LENGTH_SHORT);
			}
			// The online message appears only if a snackbar already exists, which means an offline
			// bar was created earlier; otherwise coming online shows nothing.
			if (status) {
				if (ImSnackBar != null) {
					runOnUiThread(() -> {
						prevNW_status = true;
						Log.d("TEST_S", "Show Online SnackBar");
						ImSnackBar.setText("Online");
						ImSnackBar.getView().setBackgroundColor(Color.parseColor("#009624"));
						ImSnackBar.setActionTextColor(Color.parseColor("#009624"));
						if (!AppBase.isSnackbarShowing)
							ImSnackBar.show();
					});
					// Captures the bar being shown. If an offline bar replaced it in the meantime,
					// the timer does not clear the new ImSnackBar.
					final Snackbar shown = ImSnackBar;
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							timer.cancel();
							runOnUiThread(new Runnable() {
								public void run() {
									if (shown != null)
										shown.dismiss();
									if (ImSnackBar == shown)
										ImSnackBar = null;
								}
							});
						}
					};
					timer.schedule(task, 1600L);
				}
			} else {
				runOnUiThread(() -> showOfflineSnackBar());
			}

			if (ImSnackBar != null) {
				ImSnackBar.addCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar snackbar, int event) {
						super.onDismissed(snackbar, event);
						AppBase.isSnackbarShowing = false;
					}

					@Override
					public void onShown(Snackbar snackbar) {
						super.onShown(snackbar);
						AppBase.isSnackbarShowing = true;
					}
				});

			}
			if (update_client)
				client.SetOnlineStatus(status);
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public void ShowProgressDialog() {
		mprogressDialog = new ProgressDialog(this);
		mprogressDialog.setTitle("Downloading");
		mprogressDialog.setCancelable(true);
	}

	/**
	 * Shows an indefinite backlog warning with no action button.
	 */
	public void ShowQueCountWarning() {
		try {
			Snackbar snackbar = Snackbar.make(getWindow().getDecorView(), "Seems more items in your queue.\nPlease check your internet connection", BaseTransientBottomBar.LENGTH_INDEFINITE);
			snackbar.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Closes the activity with the SIM-not-found message only when there are no SIM numbers and no
	 * stored SIM slot id.
	 */
	public void checkSimStatus() {
		SystemInfo systemInfo = SystemInfo.GetInstance(this);
		systemInfo.ReInitilize();
		String strSimNos = systemInfo.GetSimNos();
		Log.d("TEST_SS", "CheckSimStatus : " + strSimNos);

		if (strSimNos.length() < 1) {
			String simSlotId = SystemInfo.GetSimSlotId(this);

			if (simSlotId == null || simSlotId.isEmpty()) {
				ShowErrorAndClose(ErrorMessages.SimNotFound, false);
			}
		}
	}

	/**
	 * Broadcasts the action that finishes every registered AppBase, and clears isRequested so the
	 * next onStart asks for GPS and battery exemption again.
	 */
	public void closeAllActivities() {
		isRequested = false;
		sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));
	}

	/**
	 * Finds this screen in screenIds and returns the entry after it. Entries like "id:extra" are
	 * matched on the part before the colon. For example, with ["A:x","B","C"] and current screen
	 * A, it returns "B". The last entry is never matched, and it returns "" when nothing matches.
	 */
	protected String getNextScreenId() {
		if (screenIds != null) {
			for (int i = 0; i < screenIds.length - 1; i++) {
				String screenId = screenIds[i];
				if (screenId.contains(":")) {
					String ids[] = screenId.split(":");
					if (ids[0].equals(getScreenid())) {
						return screenIds[i + 1];
					}
				} else if (screenIds[i].equals(getScreenid())) {
					return screenIds[i + 1];
				}
			}
		}
		return "";
	}

	/**
	 * The receiver is unregistered before the activity finishes, so it gets no more finish
	 * broadcasts; the module is then told the activity is ending.
	 */
	@Override
	public void finish() {
		unRegisterBaseActivityReceiver();
		super.finish();
		if (moduleInfoManager != null)
			moduleInfoManager.OnFinish();
	}

	/**
	 * Takes the first lat and long elements of the document into this screen's coordinates, which
	 * navigation then sends. A parse error is logged, and any value already set stays.
	 */
	protected void parseLocation(Document document) {
		try {
			NodeList nodeList = null;
			nodeList = document.getElementsByTagName("lat");
			if (nodeList.getLength() > 0) {
				lat = Double.parseDouble(nodeList.item(0).getTextContent());
			}

			nodeList = document.getElementsByTagName("long");
			if (nodeList.getLength() > 0) {
				lang = Double.parseDouble(nodeList.item(0).getTextContent());
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	public HashMap<String, IMobiCtrl> getFieldMap() {
		return fieldMap;
	}

	public String getFormId() {
		return formId;
	}

	public String getMfieldText() {
		return fieldText;
	}

	public String getMfieldid() {
		return fieldId;
	}

	public String getMfieldvalue() {
		return fieldValue;
	}

	public void setMfieldvalue(String mfieldvalue) {
		this.fieldValue = mfieldvalue;
	}

	public IM_Request getMim_request() {
		return mim_request;
	}

	public void setMim_request(IM_Request mim_request) {
		this.mim_request = mim_request;
	}

	public ResponseData getMresponse() {
		return response;
	}

	public void setMresponse(ResponseData mresponse) {
		this.response = mresponse;
	}

	public String getScreenid() {
		return mscreenid;
	}

	public void setScreenid(String mscreenid) {
		this.mscreenid = mscreenid;
	}

	public Hashtable<String, SubFormControlList> getSubFormHastable() {
		return subFormHastable;
	}

	/**
	 * Creates the web command handler the first time it is needed and returns the same one after
	 * that.
	 */
	public WebCommandHandler getWebCommandhandler() {
		if (webCommandHandler == null) {
			webCommandHandler = new WebCommandHandler(this);
		}
		return webCommandHandler;
	}

	public void setMfieldid(String mfieldid) {
		this.fieldId = mfieldid;
	}

	public HashMap<String, FieldInfo> getmNavigateFields() {
		return mNavigateFields;
	}

	public void setmNavigateFields(HashMap<String, FieldInfo> mNavigateFields) {
		this.mNavigateFields = mNavigateFields;
	}

	public String getmSearchValue() {
		return mSearchValue;
	}

	public void setmSearchValue(String mSearchValue) {
		this.mSearchValue = mSearchValue;
	}

	/**
	 * Scales the bitmap to the given size with separate x and y factors; note the argument order
	 * is height then width. For example, a 200x100 image with width 100 and height 50 uses factors
	 * 0.5 and 0.5. It returns null on an exception or an Error such as running out of memory.
	 */
	protected Bitmap scaleBitmap(Bitmap bmpOrig, int height, int width) {
		try {
			int actualWidth = bmpOrig.getWidth();
			int actualHeight = bmpOrig.getHeight();

			Matrix m = new Matrix();
			m.postScale((float) width / actualWidth, (float) height / actualHeight);

			return Bitmap.createBitmap(bmpOrig, 0, 0, actualWidth, actualHeight, m, false);
		} catch (Exception ex) {
			Logger.error(ex);
		} catch (Error err) {

		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// -1001 is ignored here. Request code 1 from openDateSettings falls to the default
			// case and goes to DateManager with every other unknown code.
			case -1001:
				// Not handled here
				break;
			case ACTIVITY_RESULT_GPS_ENABLED:
				if (resultCode == RESULT_OK) {
					if ((mAlertDialog != null) && (mAlertDialog.isShowing())) {
						mAlertDialog.dismiss();
					}
				}
				break;
			case 500: // SHARE_FILE_CODE
				if (resultCode == RESULT_OK) {
					Logger.DeleteZip(this);
				}
				break;
			default:
				dateManager = DateManager.getInstance(this);
				dateManager.onActivityResult(requestCode, resultCode, data);
				break;

		}

	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onAppBackgrounded() {
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onAppForegrounded() {
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onAppResumed() {
	}

	/**
	 * Does nothing while back is disabled. After going back, it cancels the last navigation task
	 * so a screen still loading does not open over the previous one.
	 */
	@Override
	public void onBackPressed() {
		if (!isback) {
			return;
		}

		super.onBackPressed();

		if (NavigateAsyncParser.mLastNavigate != null)
			NavigateAsyncParser.mLastNavigate.cancel(true);
	}

	/**
	 * Resets the shown network state, builds the shared services on first use and starts location.
	 * It installs the app's crash handler, forces English and sets up click handling. It then
	 * subscribes this activity to the client's connectivity and GPS events and reads the
	 * "imobireq" and "requestCommand" extras. Any exception is logged, so the activity still
	 * opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			prevNW_status = true;
			if (client == null) {
				InitilizeServer();
			}
			// Reached even if InitilizeServer failed to assign client; the NullPointerException is
			// caught by the outer handler.
			client.InitilizeLocations(this, false);

			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
			SetLocale();
			JSONParser.setAppContext(this);
			InitilizeListeners();
			if (client != null) {

				// These listener references are kept so onDestroy can remove exactly these objects
				// from the client.
				mConnectionStatus = online -> onOnlineStatusChanged(online);
				client.AddConnectStatusEvent(mConnectionStatus);

				mGPSStatusEvent = new imobiClient.GPSStatusEvent() {

					@Override
					public void OnGPSStateChange(GPSStatus gpsStatus, double lat, double lang, float accuracy, long time, String provider) {

						if (moduleInfoManager != null) {
							moduleInfoManager.SetGPSStatus(gpsStatus);
							onGpsStatus(gpsStatus, lat, lang, provider);
						}
					}
				};
				client.AddGPSStatusEvent(mGPSStatusEvent);

				if (dateManager == null)
					dateManager = DateManager.getInstance(this);

				dateManager.setcontext(this);
				client.AddGPSStatusEvent(dateManager.mGPSStatusEvent);

				Intent intent = getIntent();
				// Only an IM_Request extra is taken; its request string becomes the request used
				// by refresh.
				if (intent.getSerializableExtra("imobireq") instanceof IM_Request) {
					setMim_request((IM_Request) intent.getSerializableExtra("imobireq"));
					if (getMim_request().getRequest() != null) {
						request = getMim_request().getRequest();
					}
				}

				if (intent.getSerializableExtra("requestCommand") != null) {
					requestCommand = intent.getSerializableExtra("requestCommand").toString();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Returns currentDialog for any id, which is what dismissDialog(1) in ClearProgressDialog
	 * relies on.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return currentDialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionMenuBuilder.Build(this.getApplicationContext(), menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();
		if (getWebCommandhandler() != null) {
			getWebCommandhandler().Destroy();
		}
		if (client != null) {
			client.RemoveConnectStatusEvent(mConnectionStatus);
			client.RemoveGPSStatusEvent(mGPSStatusEvent);
		}
	}

	/**
	 * Handles menu items by command type. Refresh uses the same interval throttle as Refresh but
	 * always runs RefreshAsync. Home and SystemInfo go to the client and command handler. Navigate
	 * works like Navigate but without adding this activity to saveActivities. Anything else runs
	 * the item's commands, and a failure shows its message.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			OptionMenuBuilder.OptionMenu menu = optionMenuBuilder.GetOptionMenu(item);
			if (menu.getMcommandType() == CommandType.Refresh) {
				BaseSettings mScreenSettings = GenSettingManager.GetInstance(this).GetScreenSettings(ScreenSettingsType.RefreshInterval.getValue(), ".", mscreenid);
				if (mScreenSettings != null) {
					Calendar interval = GetScreenpreviousAccessDate(mscreenid);
					if (interval != null) {
						long diff = Calendar.getInstance().getTimeInMillis() - interval.getTimeInMillis();
						if (diff / 1000 <= Integer.parseInt(mScreenSettings.getSettingsValue())) {
							ShowAlert("iMapp", mScreenSettings.getMessage());
							return false;
						}
					}
				}
				final imobiClient client = imobiClient.GetInstance(getApplicationContext(), null);
				try {
					RefreshAsync refreshAsync = new RefreshAsync(this, client, requestCommand, request, attrCollection, screenIds, getMim_request(), refreshKey);
					refreshAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception ex) {
					Logger.Log(ex);
				}
				return false;
			} else if (menu.getMcommandType() == CommandType.Home) {
				imobiClient client = imobiClient.GetInstance(null, null);
				client.NavigateHome(this);
			} else if (menu.getMcommandType() == CommandType.SystemInfo) {
				boolean reconnected = Commandhandler.GetInstance(this.getApplicationContext()).SendSystemInfo();
				utility.ShowAlert(this, "Info", (reconnected) ? "Reconnection Successfull." : "No Connection.");
			} else if (menu.getMcommandType() == CommandType.Navigate) {

				if (menu.getMnScreenId().equals("back")) {
					onBackPressed();
					return true;
				}
				imobiClient client = imobiClient.GetInstance(null, null);
				requestKey = menu.getMnScreenId() + utility.GetCurrentTime();

				client.mRequestArrayList.add(requestKey);
				if (getMfieldvalue().length() > 0 && fieldText != null) {
					NavigateArgs navigateArgs = new NavigateArgs();

					navigateArgs.setFieldid(fieldId);
					navigateArgs.setFieldValue(getMfieldvalue());
					navigateArgs.setFieldText(fieldText);
					navigateArgs.setScreenid(menu.getMnScreenId());

					navigateArgs.setAttrCollection(attrCollection);
					navigateArgs.setnScreensIds(screenIds);
					navigateArgs.setRequestkey(requestKey);
					navigateArgs.setLat(lat);
					navigateArgs.setLang(lang);
					navigateArgs.setHasSearch("");

					NavigateAsyncParser nAsyncParser = new NavigateAsyncParser(this, client, navigateArgs);
					nAsyncParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					client.Navigate(this, menu.getMnScreenId(), requestKey, "");
				}
			} else {
				Commandhandler.GetInstance(this.getApplicationContext()).ExecuteCommands(menu.getCommand());
			}
		} catch (Exception ex) {
			Logger.error(ex);
			ShowAlert("Error", ex.getMessage());
			return false;
		}
		return true;

	}

	/**
	 * Hides any logger info display while the activity is not in front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.HideInfo();
	}

	/**
	 * Rebuilds services if needed, then runs the resume checks in order. ImobiMain2 skips the
	 * time, SIM and airplane checks. Two-factor and forced update are skipped once after a
	 * Utility.isImobi or Utility.isExternalWindow return, and those flags are cleared. Feedback
	 * and SIM checks run after the try block, so they still run if an earlier step throws.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (client == null) {
				InitilizeServer();
			}
			SetLocale();
			ClearProgressDialog();

			if (moduleInfoManager != null) {
				moduleInfoManager.OnResume();
			}

			// The DateManager GPS listener is added again on every resume.
			dateManager = DateManager.getInstance(this);
			dateManager.setcontext(this);
			client.AddGPSStatusEvent(dateManager.mGPSStatusEvent);

			if (response != null)
				mCurrentScreen = response.getScreenId();

			if (client != null)
				client.SubcribeGPSUpdates();

			CheckMockLocation();

			settingsDb = DBSettings.GetInstance(this);
			if (!(this instanceof ImobiMain2))
				checkAutomaticTimeEnabled();

			if (!(this instanceof ImobiMain2))
				checkVoidCheckSimAuth();


			if (!Utility.isImobi) {
				if (!Utility.isExternalWindow) {
					Log.d("TEST_S", "CheckForTwoFactor");
					CheckForTwoFactor();
					checkForceUpdate();
				} else {
					Utility.isFromBackground = false;
					Utility.isExternalWindow = false;
				}
			} else {
				Utility.isImobi = false;
				Utility.isExternalWindow = false;
			}

			CheckQueue();

			GenSettingManager genSettingsManager = GenSettingManager.GetInstance(this);
			GenSettings genSettings = genSettingsManager.GetGenSettings();
			if (genSettings != null) {
				if (genSettings.getEnableSync() == 1 && client.isOnline(this))
					client.checkForScreenVersioning();
				else
					Log.d("TEST_S", "SyncDisabled");
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}

		if (!skipFeedback) {
			ShowFeedbackScreen();
		}

		// Airplane mode closes the activity with the SIM-not-found message; otherwise the SIM
		// presence check runs.
		if (!(this instanceof ImobiMain2)) {
			if (isAirplaneModeOn(this)) {
				ShowErrorAndClose(ErrorMessages.SimNotFound, false);
			} else {
				this.checkSimStatus();
			}
		}
	}

	/**
	 * Asks for GPS and the battery exemption only once per process. It then checks the GPS alert,
	 * mock location and the queue on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!isRequested) {
			requestGpsEnable();
			requestBatteryOptimizationExemption();
			isRequested = true;
		}

		checkGPSStatus();
		CheckMockLocation();
		CheckQueue();

	}

	/**
	 * On API 23 and later, opens the system prompt to exempt this package from battery
	 * optimisation if it is not already exempt.
	 */
	protected void requestBatteryOptimizationExemption() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			try {
				String packageName = this.getPackageName();
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				if (!pm.isIgnoringBatteryOptimizations(packageName)) {
					Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
					startActivity(intent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Opens the mock warning when the module manager last recorded a mocked GPS state.
	 */
	private void CheckMockLocation() {
		if (ModuleInfoManager.getmGPSon() == GPSStatus.Mocked) {
			ShowMockWarning();
		}
	}

	/**
	 * Asks Play services whether high-accuracy location is possible. setAlwaysShow makes the
	 * resolution dialog appear without the "never" choice. When settings are fine and GPS is
	 * present, the GPS alert is closed. When they are not, it starts the resolution, and the
	 * result returns to onActivityResult with ACTIVITY_RESULT_GPS_ENABLED.
	 */
	protected void requestGpsEnable() {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest.Builder builder =
				new LocationSettingsRequest.Builder()
						.addLocationRequest(locationRequest);

		builder.setAlwaysShow(true);

		SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);

		Task<LocationSettingsResponse> locationSettingsResponseTask =
				mSettingsClient.checkLocationSettings(builder.build());

		locationSettingsResponseTask.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
			@Override
			public void onComplete(@NonNull Task<LocationSettingsResponse> result) {
				try {
					LocationSettingsResponse response = result.getResult(ApiException.class);
					LocationSettingsStates status = response.getLocationSettingsStates();
					if (status.isGpsPresent()) {
						Log.d("TEST_S", "GPS Present");
						if (mAlertDialog != null && mAlertDialog.isShowing()) {
							mAlertDialog.dismiss();
						}
					}
				} catch (ApiException exception) {
					exception.printStackTrace();
					switch (exception.getStatusCode()) {
						case CommonStatusCodes.RESOLUTION_REQUIRED:
							// Location settings are not satisfied. But could be
							// fixed by showing the user a dialog.
							try {
								// Cast to a resolvable exception.
								ResolvableApiException resolvable = (ResolvableApiException) exception;
								// Show the dialog by calling startResolutionForResult(),
								// and check the result in onActivityResult().
								resolvable.startResolutionForResult(
										AppBase.this,
										ACTIVITY_RESULT_GPS_ENABLED);
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
							}
							break;
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							// Location settings are not satisfied and cannot be
							// fixed here, so no dialog is shown.
							break;
					}
				}
			}
		});
	}

	/**
	 * Opens the overlay-permission settings for this package under ACTIVITY_RESULT_GPS_ENABLED, so
	 * an OK result goes to the GPS case in onActivityResult.
	 */
	public void requestOverlayPermission() {
		Intent overlaySettingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
		startActivityForResult(overlaySettingsIntent, ACTIVITY_RESULT_GPS_ENABLED);
	}

	/**
	 * Shows a non-cancelable dialog whose only button, Enable, opens the date settings and shuts
	 * the app down.
	 */
	public void showEnableAutoTimeDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		final AlertDialog dialog = builder.create();
		dialog.setButton("Enable", (dialog1, which) -> openDateSettings(dialog1, which));
		dialog.show();
	}

	/**
	 * Opens the system date settings in a new task, then clears the client, finishes every AppBase
	 * and resets the client instance. The app starts fresh once the user returns.
	 */
	private void openDateSettings(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 1);
		imobiClient.GetInstance(null, null).CleanAllBeforeExit();
		closeAllActivities();
		imobiClient.ResetInstance();
	}

	/**
	 * Unregisters only when a registration was recorded and clears the flag; both exceptions and
	 * Errors are caught, so finish and onDestroy can call this twice.
	 */
	public void unRegisterBaseActivityReceiver() {
		try {
			if (baseActivityReceiver != null && isregistered)
				unregisterReceiver(baseActivityReceiver);
			isregistered = false;
		} catch (Exception ex) {
			Logger.Log(ex);
		} catch (Error err) {

		}
	}

	/**
	 * Returns null when the key is absent. A null map or null id throws inside the try and also
	 * gives null.
	 */
	protected DialogFormControl getDialogFormControl(String controlid) {
		try {
			return dialogFormControls.get(controlid);
		} catch (Exception ex) {
			Logger.error(ex);
		}
		return null;
	}

	/**
	 * Converts dp to pixels with the display density and rounds. For example, 16 dp at density
	 * 2.625 gives 42 px.
	 */
	public int dpToPx(int dp) {
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round((float) dp * density);
	}
}
