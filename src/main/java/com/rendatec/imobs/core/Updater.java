/*
 * Activity that checks for a newer app version and downloads the package file to external storage
 * while showing progress. When the download is done it opens the system installer on that file.
 * onCreate builds the layout and runs CheckVersion, which clears canUpdate when the app is up to
 * date, then starts UpdateVersion if updating is still allowed. UpdateVersion does its work on a
 * single background thread, posts view changes back to the UI thread and uses the "lvrs" file to
 * decide whether a fresh download is needed. The download button retries while an update is
 * possible and exits otherwise.
 */
package com.rendatec.imobs.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.rendatec.imobs.core.Enums.SystemResid;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.ImobiMain2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Updater extends AppBase{

	TextView messageView;
	TextView progressText;
	RelativeLayout progressLayout;
	Button updateButton;
	Button downloadButton;
	private int conLength;
	ProgressBar progressBar;
	/**
	 * External storage root with a trailing slash; the package is saved here under the last path
	 * segment of the update URL.
	 */
	String storageDir = Environment.getExternalStorageDirectory() + "/";
	/**
	 * Cleared by CheckVersion when no newer version exists; the download button then finishes the
	 * activity instead of retrying.
	 */
	boolean canUpdate = true;
	/**
	 * Set by CheckVersion when a newer version exists and by the length check. Nothing in this
	 * class sets it back to false, so once set, every later run downloads again.
	 */
	boolean needsDownload = false;
	boolean downloadFailed = false;
	/**
	 * The last started download thread, used to ignore new requests while it is alive.
	 */
	private Thread runningThread;

	
	/**
	 * When offline nothing changes here, so canUpdate stays true and the message set in onCreate
	 * remains.
	 */
	private void CheckVersion()
	{
		imobiClient client = imobiClient.GetInstance(null, null);
		if(client.isOnline(getApplicationContext()))
		{
			Boolean isUpdateAvailable =  client.HasNewVersionAvailable(getApplicationContext(), true).HasNewVersion();
			if(isUpdateAvailable)
			{
				this.messageView.setText("New version found! Please wait\nVersion: " + imobiClient.getVersion() + "\nIf download doesn't starts, please click on \"Retry\" button!");
				this.needsDownload =  true;							
			}
			else
			{
				this.messageView.setText("Application is up to date.");
				this.updateButton.setVisibility(RelativeLayout.INVISIBLE);
				this.downloadButton.setText("Exit");
				this.canUpdate = false;
			}
		}	
	}
	
	/**
	 * Posts to the UI thread, so the download thread can call it directly.
	 */
	private void ShowDownloadError() {
	 	
		runOnUiThread(new Runnable() 
		{
		   public void run() 
		   {
			   Updater.this.progressText.setText("No Connection");
			   Updater.this.progressBar.setVisibility(RelativeLayout.INVISIBLE);
			   utility.ShowAlert(Updater.this, "Error","Oops! There is no Network Connection. Please check your Network Settings.");
		  }
		});
	}
	
	private void UpdateVersion()
	{
		// A second tap while the download thread is alive does nothing.
		if(runningThread != null && runningThread.isAlive())
			return;
		this.progressLayout.setVisibility(RelativeLayout.VISIBLE);
		this.progressBar.setVisibility(RelativeLayout.VISIBLE);
		
	final String dir = getCacheDir().getAbsolutePath();
		
		
	Thread updateThread = new Thread(new Runnable() {
		
		public void run() {		
			try
			{
				int count;
				
				String updateURL = imobiClient.getPath();
				// Example: a URL ending in "/app.apk" gives "app.apk".
				String filename = updateURL.substring( updateURL.lastIndexOf("/")+1 );
				File folder = new File(storageDir);
				folder.mkdirs();
				String newStorageDir = storageDir + filename;
				File f = new File(newStorageDir);
				imobiClient imobiClient = com.rendatec.imobs.core.data.ws.imobiClient.GetInstance(null, null);
				
				// Holds the content length of the last download as a decimal string; an empty read
				// forces a download.
				String strCon = FileManager.ReadFile(getApplicationContext(),"lvrs");
					downloadFailed = false;
					// Counts as failed only when there is no local file and no connection. If the
					// file exists, the code goes on to the install step even when offline.
					if(!f.exists() && !imobiClient.isOnline(Updater.this)){
						downloadFailed = true;	
					}
				// Example: lvrs holds "500000" and the file has 300000 bytes, so needsDownload is
				// set; at 500000 bytes it is left as it was.
				if(strCon.length() > 0){
						Updater.this.conLength = Integer.parseInt(strCon);								
					if(Updater.this.conLength > 0 && f.length() < Updater.this.conLength)
						needsDownload = true;
				}
				else
					needsDownload = true;
				
				boolean fileExists = f.exists();
				
				if((!fileExists || needsDownload) && !downloadFailed)
				{									
						URL url = new URL(updateURL);		        
						URLConnection conexion = url.openConnection();

				        InputStream inputStream = conexion.getInputStream();
				        OutputStream output = null;
				        try {
				        // URLConnection returns -1 when the server sends no length. That value is
				        // then saved, and later length checks skip it because they require a
				        // positive number.
				        Updater.this.conLength = conexion.getContentLength();	
				        
				        //write lvrs text file with new version length
				       FileManager.SaveFileToSD(getApplicationContext(), "lvrs", ""+Updater.this.conLength);
				        Updater.this.progressBar.setMax(Updater.this.conLength);		        
				        output = new BufferedOutputStream(new FileOutputStream(newStorageDir));

				        byte data[] = new byte[1024];
				        
				        int total = 0;

				        // Reads in chunks of up to 1024 bytes. The running total is copied into a
				        // final local for the posted Runnable; 512000 of 1024000 bytes shows
				        // "50%".
				        while ((count = inputStream.read(data)) != -1) 
				        {
				            output.write(data, 0, count);
				            total += count;
				            final int progress = total;
				            
				            Updater.this.runOnUiThread(new Runnable() 
				            {
				                public void run() 
				                {
				                	Updater.this.progressBar.setProgress(progress);
				                	double inPercent = progress / (double)Updater.this.conLength * 100;
				                	Updater.this.progressText.setText(Math.round(inPercent) + "%");
				                } 
				            });
				          
				        }		
				        
				        output.flush();
				        } finally {
						inputStream.close();
				        if(output != null)
				        	output.close();
				        }
				        
				        //Wait 200 ms
				        Thread.sleep(200);
				}	
					
				// Stops before the installer step, so no install is attempted without a file.
				if(downloadFailed){
					ShowDownloadError();
					return;
				}	
				
				Updater.this.runOnUiThread(new Runnable() {
					public void run() {
						Updater.this.progressText.setText("Successfully Downloaded!");
						Updater.this.progressBar.setVisibility(RelativeLayout.INVISIBLE);
					}
				});
						
				Intent intent1; 
				// Below API 24 the installer gets a file URI through ACTION_VIEW. From 24 on, file
				// URIs can't be passed to other apps, so a content URI from the FileProvider with
				// authority PACKAGE_NAME + ".provider" is granted for reading instead. If that
				// fails, the code falls back to the file URI.
				if(Build.VERSION.SDK_INT < 24) {
					intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setDataAndType(Uri.fromFile(new File(newStorageDir)), "application/vnd.android.package-archive");
					startActivity(intent1);
				}else {

				try {
					Uri apkURI = FileProvider.getUriForFile(
							getApplicationContext(),
							ImobiMain2.PACKAGE_NAME + ".provider",
							new File(newStorageDir));
					Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
					installIntent.setData(apkURI);
					installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(installIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
					intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setDataAndType(Uri.fromFile(new File(newStorageDir)), "application/vnd.android.package-archive");
					startActivity(intent1);}
			}
			}
			catch(IOException ex)
			{
				ShowDownloadError();
			}
			catch (Exception ex)
			{
				Logger.Log(ex);
			}				
		}
	});
		updateThread.start();
		runningThread = updateThread;
	}
	
	/**
	 * Asks before leaving. Yes cleans up the client, closes all activities and finishes this one,
	 * and No just dismisses the dialog.
	 */
	@Override
	public  void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to exit?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    imobiClient imobiClient = com.rendatec.imobs.core.data.ws.imobiClient.GetInstance(null, null);
			            imobiClient.CleanAllBeforeExit(); 
			            closeAllActivities();
			            Updater.this.finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The module info view is the root, and the updater layout is inflated into its
		// UIContainer.
		this.moduleInfoManager = new ModuleInfoManager(this);
		View rootLayout = this.moduleInfoManager.CreateModuleInfo(this);
		setContentView(rootLayout);
		
		LinearLayout uiContainer = (LinearLayout)findViewById(SystemResid.UIContainer.getValue());
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.activity_updater, uiContainer);
		
		this.messageView = (TextView)findViewById(R.id.txtMessage);
		this.progressText = (TextView)findViewById(R.id.txtProgress);
		this.progressLayout = (RelativeLayout)findViewById(R.id.rlProgress);
		this.updateButton = (Button)findViewById(R.id.btnUpdate);
		this.downloadButton = (Button) findViewById(R.id.btndownload);
		this.progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		// Shown before the check; CheckVersion replaces it when online and up to date.
		this.messageView.setText("New version found! Please wait\nVersion: " + imobiClient.getVersion() + "\nIf download doesn't start, please click on \"Retry\" button!");
		this.messageView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		
		CheckVersion();
		
		// Starts automatically unless CheckVersion found the app up to date, so an offline check
		// still starts a run.
		if(this.canUpdate)
			UpdateVersion();
			
			// The update button always tries again, subject to the running-thread guard.
			this.updateButton.setOnClickListener(
		        new View.OnClickListener() 
		        {       			
		                public void onClick(View v) {
		                	UpdateVersion();
		                }
		       });
			
			// Rechecks the version before downloading, so this same button turns into Exit if the
			// app is now up to date.
			this.downloadButton.setOnClickListener(
			        new View.OnClickListener() 
			        {       			
			                public void onClick(View v) {
			                	if(Updater.this.canUpdate) {
				                	CheckVersion();
				                	if(canUpdate) {
				                		UpdateVersion();
				                	}
			                	}else {
			                		finish();
			                	}
			                	
			                }
			       }); 
	}


	/**
	 * Returning false means no options menu is shown for this activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	

		return false;
	} 
}
