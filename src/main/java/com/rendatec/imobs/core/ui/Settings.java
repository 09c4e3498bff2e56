/*
 * Lets the user set a server host, a sim value and a debug flag, keeping each as a small plain
 * file through FileManager. onCreate fills the inputs from those files, and Save rewrites or
 * deletes each file and updates the static fields of imobiClient, while the sim value is only
 * stored. Both onCreate and onResume set Utility.isExternalWindow to true.
 */
package com.rendatec.imobs.core.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.Util.Utility;
import com.rendatec.imobs.core.data.ws.imobiClient;

public class Settings extends Activity {
	
	EditText hostInput;
	EditText simInput;
	CheckBox debugCheckBox;
	
	/**
	 * Rebuilds every server URL field of imobiClient from one host, so the URL fields stay
	 * consistent with Serverdomain.
	 */
	private void SetHost(String hst)
	{
		if(hst.length() > 0)
		{

			imobiClient.Serverdomain = hst;
			imobiClient.ServerURL = "http://" + imobiClient.Serverdomain;
	        imobiClient.URL = imobiClient.ServerURL + "/imobiwsv2/imobiservice.asmx";
	        imobiClient.UploadUrl = imobiClient.ServerURL + "/imobiwsv2/imobiUpload.aspx";
	        imobiClient.ImageUrl = imobiClient.ServerURL + "/imobiwsv2";
	        imobiClient.ServerJsonUrl = imobiClient.ServerURL + "/imobiwsv2/";

		}
		else
		{
			try {
				// With no host typed, the domain comes from the "Serverdomain" manifest meta-data;
				// if the package lookup fails, the previous Serverdomain is kept and the URLs
				// below are still rebuilt from it.
				imobiClient.Serverdomain = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("Serverdomain");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The default path takes its protocol and endpoint from imobiClient's fields instead
			// of the fixed values used for a typed host.
			imobiClient.ServerURL = imobiClient.Serverprotocol + "://" + imobiClient.Serverdomain;
	        imobiClient.URL = imobiClient.ServerURL + imobiClient.ServerEndPoint;
	        imobiClient.UploadUrl = imobiClient.ServerURL + imobiClient.ServerEndPoint + "/imobiUpload.aspx";
	        imobiClient.ImageUrl = imobiClient.ServerURL + imobiClient.ServerEndPoint;
	        imobiClient.ServerJsonUrl = imobiClient.ServerURL + imobiClient.ServerEndPoint + "/";
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);		
		
		Utility.isExternalWindow = true;
		
		hostInput = (EditText)findViewById(R.id.edithost);
		simInput = (EditText)findViewById(R.id.editsim);		
		debugCheckBox = (CheckBox)findViewById(R.id.chkEmulator);
		
		// Each input is filled only when its file has content, so an empty or absent file leaves
		// the field as the layout defines it.
		String hst = FileManager.ReadplainFile(getApplicationContext(),"hst");
		if(hst.length() > 0)
		{
			hostInput.setText(hst);
		}
		
		String sim = FileManager.ReadplainFile(getApplicationContext(),"sim");
		if(sim.length() > 0)
		{
			simInput.setText(sim);
		}
		
		String dbg = FileManager.ReadplainFile(getApplicationContext(),"debug");
		// Any content in the debug file counts as checked; Save writes the word "debug" as that
		// content.
		if(dbg.length() > 0)
		{
			debugCheckBox.setChecked(true);
		}
		
		
		Button btn = (Button) findViewById(R.id.BtnSave);

		btn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				if(hostInput.getText().length() > 0)
				{
					// Save and read pass the bare key "hst", while deletion names the file as
					// "hst.im"; the same pairing is used for sim and debug.
					FileManager.SavePlainFileToSD(getApplicationContext(), "hst", hostInput.getText().toString(), false);
					SetHost(hostInput.getText().toString());
				}
				else
				{
					FileManager.DeleteFiles(getApplicationContext(), new String[]{"hst.im"});
					SetHost("");
				}
				
				// The sim value is only written or deleted here; no runtime field is changed.
				if(simInput.getText().length() > 0)
				{
					FileManager.SavePlainFileToSD(getApplicationContext(), "sim", simInput.getText().toString(), false);
					
				}
				else
				{
					FileManager.DeleteFiles(getApplicationContext(), new String[]{"sim.im"});
					
				}
				
				if(debugCheckBox.isChecked())
				{
					FileManager.SavePlainFileToSD(getApplicationContext(), "debug", "debug", false);
					// Debug mode takes effect at once through the static flag, besides being
					// stored for the next time the screen opens.
					imobiClient.isdebug = true;
				}
				else
				{
					FileManager.DeleteFiles(getApplicationContext(), new String[]{"debug.im"});
					imobiClient.isdebug = false;
					
				}
				
				finish();
			}
		});
		
		
		Button btnc = (Button) findViewById(R.id.BtnCancel);

		btnc.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	@Override
	protected void onResume() {

		// The flag is set again on resume, so returning to this screen restores it before the
		// activity runs.
		Utility.isExternalWindow = true;
		super.onResume();
	}
	
	

}
