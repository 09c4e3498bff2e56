/*
 * Handles uncaught exceptions by printing the stack trace and writing the exception message to
 * im_exception.log in the app's private file storage. The application context it writes through is
 * taken from an AppBase at construction.
 */
package com.rendatec.imobs.core.exception;

import android.content.Context;

import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Log.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static String EXCEPTION_LOG = "im_exception.log";
	public Context mContext;

	public GlobalExceptionHandler(AppBase mainCbsMobileActivity) {
		mContext = mainCbsMobileActivity.getApplicationContext();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		e.printStackTrace();
		try {
			// MODE_PRIVATE replaces the file's contents, so only the latest message is kept.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					mContext.openFileOutput(EXCEPTION_LOG, Context.MODE_PRIVATE));
			// Exceptions without a message would otherwise make write() throw
			outputStreamWriter.write(String.valueOf(e.getMessage()));
			outputStreamWriter.close();
		} catch (IOException outEx) {
			outEx.printStackTrace();
			Logger.error(outEx);
		}
	}
}
