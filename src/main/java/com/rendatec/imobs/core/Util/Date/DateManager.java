/*
 * Detects a device clock that disagrees with GPS fix times and blocks the user until it is
 * corrected. One shared instance owns a GPS status listener. On each GPS fix it compares the fix
 * time with the phone clock, and past a configured tolerance it shows a non-cancelable alert. The
 * alert's button opens the system date settings and closes the app's activities. The static flag
 * limits this to one alert until onActivityResult clears it ten seconds later.
 */
package com.rendatec.imobs.core.Util.Date;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DateManager {

	/**
	 * Set before the alert is posted, so fixes arriving meanwhile skip the check; it is cleared
	 * only by the catch in CheckDateDiff or by the timer in onActivityResult.
	 */
	public static boolean hasShownMessage = false;
	private Context mcontext;
	private static DateManager mDateManager;
	public imobiClient.GPSStatusEvent mGPSStatusEvent;

	private DateManager(Context context) {
		mcontext = context;
		mGPSStatusEvent = new imobiClient.GPSStatusEvent() {

			@Override
			public void OnGPSStateChange(final GPSStatus gpsState,
					double latitude, double longitude, float accuracy,
					final long timeofFix, final String locationType) {

				try {
					// The check runs only when this setting equals 1, only for fixes of type
					// "gps", and not when Utility.isImobi is true; any exception in the listener
					// is swallowed.
					if (GenSettingManager.getmGenSettings().getGpstimeCheck() == 1) {

						if (locationType.equals("gps")) {
							Date loc_time = new Date(timeofFix);

							int tolerance = GenSettingManager.getmGenSettings()
									.getGpstimeCheckTolarance();

							if (!Utility.isImobi)
								CheckDateDiff(loc_time, tolerance);

						}
					}
				} catch (Exception ex) {

				}
			}
		};
	}

	/**
	 * The context from the first call is kept; contexts passed by later callers are ignored unless
	 * setcontext replaces it.
	 */
	public static DateManager getInstance(Context context) {
		if (mDateManager == null) {
			mDateManager = new DateManager(context);
		}
		return mDateManager;
	}

	public void CheckDateDiff(Date gpsTime, int tolerance_minutes) {
		if (!hasShownMessage) {
			Date nowTime = new Date();
			long diff;

			long nowmil = nowTime.getTime();

			try {
				long gpsmil = gpsTime.getTime();

				diff = Math.abs(gpsmil - nowmil);

				// Tolerance in milliseconds: 5 minutes gives 300000, so a fix 6 minutes off
				// (360000 ms, in either direction because of Math.abs) raises the alert.
				long diffminutes = 1000 * 60 * tolerance_minutes;

				if (diff > diffminutes) {
					hasShownMessage = true;
					((Activity) mcontext).runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ShowChangeDateAlert(
									imobiClient.ApplicationName,
									"Your phone date and time seems incorrect! Please correct it to continue.");
						}
					});
				}
			} catch (Exception ex) {
				hasShownMessage = false;
			}
		}
	}

	public void ShowChangeDateAlert(String headMsg, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.mcontext);
		builder.setTitle(headMsg);
		builder.setMessage(Message).setCancelable(false);
		final AlertDialog dialog = builder.create();

		dialog.setButton("Correct My Date and Time",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The date settings screen is started before the client is cleaned up, all
						// activities are closed and the client instance is reset.
						Intent intent = new Intent(
								Settings.ACTION_DATE_SETTINGS);
						((Activity) mcontext).startActivityForResult(intent, 1);
						imobiClient.GetInstance(null, null)
								.CleanAllBeforeExit();

						((AppBase) mcontext).closeAllActivities();

						imobiClient.ResetInstance();

					}
				});

		dialog.show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The flag is cleared 10 seconds after the settings screen returns, so a later fix can
		// show the alert again; the timer cancels itself after its single run.
		Timer timer = new Timer();
		  timer.schedule(new TimerTask() {
		              @Override
		              public void run() {
		                  timer.cancel();
		                  hasShownMessage = false;
		              }
		          }, 10000);
		
	}

	public void setcontext(Context context) {
		this.mcontext = context;
	}

}
