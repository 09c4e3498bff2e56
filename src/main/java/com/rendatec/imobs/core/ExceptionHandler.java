/*
 * Handles uncaught exceptions by reporting them to Firebase Crashlytics and the app logger. It
 * then records a "log" flag of 1 in preferences and ends the process. The context given to the
 * constructor must be an AppBase, or the cast throws inside the handler.
 */
package com.rendatec.imobs.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rendatec.imobs.core.Log.Logger;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    Context context;

    public ExceptionHandler(Context ctx){
        this.context = ctx;
    }

	@Override
	public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
		Exception ex= new Exception(throwable);
		FirebaseCrashlytics.getInstance().recordException(ex);
        Logger.error(ex);
        
        SharedPreferences mPrefs = ((AppBase) context).getPreferences(0);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putInt("log", 1);
        ed.apply();
        System.exit(0);
        
	}

}
