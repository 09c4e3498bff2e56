/*
 * Activity that only shows the activity_settings_downloader layout.
 */
package com.rendatec.imobs.core;

import android.app.Activity;
import android.os.Bundle;

public class SettingsDownloader extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_downloader);
	}

}
