/*
 * Lists the queued save entries held by SaveManager and offers a menu action that deletes them
 * all. onCreate builds the shared module layout, finds its UI container and adds a list view bound
 * to the queue. Failures during deletion are shown in a plain alert dialog.
 */
package com.rendatec.imobs.core;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.SaveQueueAdapter;

public class Imobi_saveQ extends AppBase {

	
	
	ListView listView;

	@Override
	public void ShowAlert(String title, String message) {
		// Builds a dialog with only a title and message; no buttons are added.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.create().show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ModuleInfoManager moduleInfo = new ModuleInfoManager(this);
		android.view.View rootLayout = moduleInfo.CreateModuleInfo(this);
		setContentView(rootLayout);

		// Must come after setContentView, because the container is looked up in the layout just
		// set; otherwise findViewById returns null and addView below throws.
		LinearLayout uiContainer = (LinearLayout) findViewById(SystemResid.UIContainer
				.getValue());

		listView = new ListView(this);
		// A zero cache colour hint lets the list draw over a transparent background while
		// scrolling.
		listView.setCacheColorHint(0);
		uiContainer.addView(listView);
		listView.setTextFilterEnabled(true);
		listView.setAdapter(new SaveQueueAdapter(this, R.layout.savequeue, SaveManager.getSaveQArrayList()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.imobi_qmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try {

			Context context = getApplicationContext();

			if (item.getItemId() == R.id.DeleteAll) {
				SaveManager.GetInstance(context).DeleteAll();
				return true;
			}
		} catch (Exception ex) {
			// Any failure from DeleteAll is shown as an alert, and the method then falls through
			// to return false.
			ShowAlert("Error", ex.getMessage());
		}

		return false;
	}

}
