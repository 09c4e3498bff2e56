/*
 * Starts the background service and schedules periodic work when the device finishes booting, the
 * user unlocks or becomes present, or the app's own broadcast arrives. onReceive starts the
 * service only if it is not already in the foreground. It then always re-enqueues the scheduler
 * work, whose period comes from the general settings stored in the database.
 */
package com.rendatec.imobs.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.service.IMobi_Service;
import com.rendatec.imobs.core.service.ImobiSchedulerWorkManager;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class IMobi_AutoStart extends BroadcastReceiver {
	/**
	 * The onReceive switch matches this same string, so a broadcast sent with this action takes
	 * the start path.
	 */
	public static final String IMOBI_GCMMESSAGE = "com.rendatec.imobs.core.IMOBI_GCMMESSAGE";
	private int RECURRING_PERIOD = 1;

	/**
	 * Reports true only if IMobi_Service is listed as running in the foreground. Any exception
	 * from the lookup is printed and treated as not running, which makes onReceive start the
	 * service.
	 */
	private boolean IsServiceRunningInForeground(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (IMobi_Service.class.getName().equals(
						service.service.getClassName())) {
					if (service.foreground) {
						return true;
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.w("boot_broadcast_poc", "starting service...");
		// requireNonNull throws NullPointerException for an intent without an action; any other
		// action matches no case and does nothing.
		switch (Objects.requireNonNull(intent.getAction())) {
			case "android.intent.action.BOOT_COMPLETED":
			case "android.intent.action.USER_PRESENT":
			case "android.intent.action.USER_UNLOCKED":
			case "com.rendatec.imobs.core.IMOBI_GCMMESSAGE":
				if (!IsServiceRunningInForeground(context)) {
					Intent serviceLauncher = new Intent();
					serviceLauncher.setClass(context, IMobi_Service.class);
					context.startService(serviceLauncher);
				}
				StartScheduler(context);
				break;
		}
	}


	private void StartScheduler(Context context) {


		GenSettingManager genSettingManager = GenSettingManager
				.GetInstance(context);

		GenSettings genSettings = genSettingManager.GetDBGenSettings();

		PeriodicWorkRequest periodicWorkRequest = null;

		if (genSettings != null) {

			// The interval is read as seconds. Zero, a negative value or no stored settings leaves
			// earlier work untouched. WorkManager raises intervals below its 15 minute minimum, so
			// 300 still runs every 15 minutes.
			if (genSettings.getGpsCheckInterval() > 0) {
				periodicWorkRequest = new PeriodicWorkRequest.Builder(ImobiSchedulerWorkManager.class,
						genSettings.getGpsCheckInterval(),
						TimeUnit.SECONDS)
						.build();

				// REPLACE cancels any work under this unique name and enqueues the new request, so
				// each qualifying broadcast restarts the period.
				WorkManager.getInstance(context).enqueueUniquePeriodicWork("imobi_scheduler", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest);
			}
		}


	}

}
