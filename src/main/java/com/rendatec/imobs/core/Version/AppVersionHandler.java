/*
 * Polls the server for a newer app version and checks the user's authorization while an Activity
 * is open. Initlize posts a runnable, and each run starts a VersionAsync task that checks in the
 * background and reposts the runnable. Checks therefore repeat until the user is no longer
 * authenticated or the Activity is finishing. A found update is offered once: through the Updater
 * screen for an .apk path, or through a dialog that opens the given link. A failed authorization
 * wipes stored settings and makes the app close.
 */
package com.rendatec.imobs.core.Version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Commandhandler;
import com.rendatec.imobs.core.IMobiVersionResult;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Updater;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.IM_Settings;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBSettings;
import com.rendatec.imobs.core.utility;

public class AppVersionHandler {

	private Handler handler;
	private Activity mcontext;
	/**
	 * True once an update has been prompted, which blocks further prompts until Initlize resets
	 * it.
	 */
	private boolean mversionChecked;

	public AppVersionHandler(Activity context) {
		mcontext = context;
		// The Handler binds to the Looper of the constructing thread, so each reposted runnable
		// runs on that thread.
		handler = new Handler();
		SetAppRunnable();
	}

	private IMobiVersionResult CheckNewVersion() {
		Log.d("TEST_S", "version checking");
		IMobiVersionResult result;
		final imobiClient client = imobiClient.GetInstance(null, null);
		// Runs on the AsyncTask's background thread; every dialog below is posted to the UI thread
		// instead.
		result = client.HasNewVersionAvailable(mcontext, false);

		if (imobiClient.IsAuthenticated()) {
			if (result != null && result.HasNewVersion() && !mversionChecked) {

				mcontext.runOnUiThread(() -> promptUpdate(client));
			}
		} else {
			mcontext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Stored settings are removed before the message is shown; the OK button then
					// cleans up the client, closes all activities and resets the client instance,
					// which requires mcontext to be an AppBase.
					Commandhandler.GetInstance(mcontext).RemoveAllSettings();
					DBSettings.GetInstance(mcontext).deleteSettings("3");

					String message = imobiClient.GetUnAuthenticatedMessage();
					// An empty server message falls back to the fixed text.
					if (message.length() == 0) {
						message = "Unauthorised user or Authorisation restricted, " +
								"\nPlease contact your administrator.";
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
					builder.setMessage(message).setCancelable(false).setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										@SuppressWarnings("unused") DialogInterface dialog,
										@SuppressWarnings("unused") int id) {

									imobiClient.GetInstance(null, null).CleanAllBeforeExit();

									((AppBase) mcontext).closeAllActivities();

									imobiClient.ResetInstance();

								}
							});
					builder.create().show();
				}
			});
		}

		return result;
	}

	private Runnable mRunnable;

	private void SetAppRunnable() {
		mRunnable = new Runnable() {
			@Override
			public void run() {
				VersionAsync versionAsync = new VersionAsync();
				versionAsync.execute(new String[] { "" });
			}
		};
	}

	/**
	 * Static so that a newly starting task can cancel whichever one is still running.
	 */
	static VersionAsync versionTask;

	public class VersionAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			final IM_Settings mode = CacheManager.GetInstance(mcontext)
					.GetSystemSettings(false);

			IMobiVersionResult result = CheckNewVersion();

			// Returning without reposting ends the polling loop; only another Initlize call starts
			// it again.
			if (!imobiClient.IsAuthenticated() || mcontext.isFinishing()) {
				return null;
			}

			if (result != null && result.isSuccess()) {

				// The interval setting is in minutes: 30 gives 30 × 60 × 1000 = 1,800,000 ms,
				// while a failed or null result retries after one minute.
				handler.postDelayed(mRunnable,
						mode.getVersionCheckInterval() * 60 * 1000);
			} else {
				handler.postDelayed(mRunnable, 1 * 60 * 1000);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			versionTask = null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			try {
				// Cancels the pending network request tagged "v" so the superseded check stops.
				JSONParser.GetInstance(null).Cancel("v");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only one check runs at a time, because a starting task cancels the previous one
			// before taking its place.
			if (versionTask != null) {
				versionTask.cancel(true);
			}
			versionTask = this;
		}
	}

	private void ShowUpdateDialog(String aversionName, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		builder.setIcon(R.drawable.ic_update);
		builder.setTitle("Update available!\n"
				+ mcontext.getPackageManager().getApplicationLabel(
						mcontext.getApplicationInfo()) + aversionName);
		builder.setMessage("A newer version of this app is available for download. "
				+ "Please update it from PlayStore!");
		builder.setPositiveButton("Go to Playstore",
				new DialogInterface.OnClickListener() {
					public void onClick(
							@SuppressWarnings("unused") DialogInterface dialog,
							@SuppressWarnings("unused") int id) {

						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						// The link is opened only if some installed app can handle it; otherwise
						// no activity is started.
						if (myIntent.resolveActivity(mcontext
								.getPackageManager()) != null) {
							mcontext.startActivity(myIntent);
						}
					}
				});
		// Exit closes all activities, which requires mcontext to be an AppBase.
		builder.setNegativeButton("Exit", (dialog, which) -> exitApp(dialog, which));
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void promptUpdate(imobiClient client) {
		if (!mcontext.isFinishing()) {
			// A path containing ".apk" opens the Updater screen plus a notice dialog; any other
			// path is used as the link in the update dialog.
			if (imobiClient.getPath().contains(".apk")) {
				mversionChecked = true;
				Intent Updaterpage = new Intent(mcontext, Updater.class);

				mcontext.startActivity(Updaterpage);

				String message = "New version is available ("
						+ imobiClient.getVersion() + ")\n" + "Please update.";

				utility.ShowNewVersionDialog(mcontext, message);
			} else {

				String versionName = imobiClient.getVersion() + "";
				String url = imobiClient.getPath();

				mversionChecked = true;
				ShowUpdateDialog(versionName, url);
			}
		}
	}

	private void exitApp(@SuppressWarnings("unused") DialogInterface dialog,
			@SuppressWarnings("unused") int id) {
		((AppBase) mcontext).closeAllActivities();
	}

	public void Initlize() {
		try {
			mversionChecked = false;
			// The first check runs 5 seconds after this call.
			handler.postDelayed(mRunnable, 5000);
		} catch (Exception e) {
			Logger.Log(e);
		}
	}
}
