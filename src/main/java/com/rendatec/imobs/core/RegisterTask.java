/*
 * Background task that registers a key through the shared server client and reports the result on
 * the UI thread. A reply starting with "<Error" is shown in a dialog, and its OK button restores
 * the register button and cancels the timer. Any other reply saves dataToSave under "imobidata"
 * when non-empty and stores the command, retyped as RegisterKey, as the button's tag. An exception
 * restores the button, cancels the timer and shows its message.
 */
package com.rendatec.imobs.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.widget.Button;

import com.rendatec.imobs.core.Enums.CommandType;
import com.rendatec.imobs.core.data.imFile;

class RegisterTask extends AsyncTask{
		
		final String key;
		final Screenbase screen;
		final Button button;
		final CountDownTimer timer; 
		final IMobiCtrlBase command;
		final String dataToSave;
		
		RegisterTask(Screenbase screen, String key, Button button, CountDownTimer timer,String dataToSave, IMobiCtrlBase command) {
			this.screen = screen;
			this.key = key;
			this.button = button;
			this.timer = timer;
			this.dataToSave = dataToSave;
			this.command = command;
		}
		
		@Override
		protected Object doInBackground(Object... arg0) {
			try{
				// Runs off the UI thread, so all view and dialog work below is posted with
				// runOnUiThread.
				final String result = Screenbase.serverClient.Register(screen, key);
				screen.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(result.startsWith("<Error")) {
							// Strips the tags, e.g. "<Error>Invalid key</Error>" becomes "Invalid
							// key".
							String message = result.replaceAll("<Error>", "").replaceAll("</Error>", "");
							AlertDialog.Builder builder1 = new AlertDialog.Builder(screen);
							builder1.setTitle("Error");
							builder1.setMessage(message);
							AlertDialog reg = builder1.create();
							reg.setButton("OK",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									button.setText("Register >>");
									button.setEnabled(true);
									timer.cancel();
								}
							});
							reg.show();
						}else {
							// An empty string skips the write.
							if(dataToSave.length() > 0)
								imFile.Write(RegisterTask.this.screen, "imobidata", dataToSave);
							command.setCommandType(CommandType.RegisterKey);
							RegisterTask.this.button.setTag(command); 
						}
					}
				});
			}catch(final Exception ex){
				screen.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						button.setText("Register >>");
						button.setEnabled(true);
						timer.cancel();
						AlertDialog.Builder builder1 = new AlertDialog.Builder(screen);
						builder1.setTitle("Error");
						// getMessage can be null, so toString supplies the text then.
						builder1.setMessage(ex.getMessage() != null ? ex.getMessage() : ex.toString());
						builder1.setPositiveButton("OK", null);
						builder1.create().show();
					}
				});
			}
			return null;
		}
		
	}
