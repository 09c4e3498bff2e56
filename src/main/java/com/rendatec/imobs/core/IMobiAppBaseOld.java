/*
 * Sets up the Android application process: it installs MultiDex while the base context attaches,
 * takes a partial wake lock in onCreate and releases it in onTerminate. It also holds a routine
 * that dumps the current logcat buffer into a fixed log file under external storage. That file
 * starts with lines for the device and app version, and the routine returns its path, or null when
 * an I/O error occurs.
 */
package com.rendatec.imobs.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;

import androidx.multidex.MultiDex;

import com.rendatec.imobs.core.ui.ImobiMain2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class IMobiAppBaseOld   extends Application {

    private PowerManager.WakeLock mWakeLock=null;


    private String extractLogToFile(Thread t, Throwable e) {
        PackageInfo info = null;
        PackageManager manager = this.getPackageManager();
        try {
            // On NameNotFoundException, info stays null and the header prints (null) for the app
            // version.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e2) {

        }

        String model = Build.MODEL;
        // Adds the maker only when the model lacks it: maker ABC with model Z10 gives ABC Z10,
        // while a model already reading ABC Z10 is kept as is; the check is case-sensitive.
        if (!model.startsWith(Build.MANUFACTURER)) {
            model = Build.MANUFACTURER + " " + model;
        }

        String path = Environment.getExternalStorageDirectory() + "/Android/data/" + ImobiMain2.PACKAGE_NAME + "/files/settings/log";
        String fullName = path + "/" + "log.log";

        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(fullName);
        // Any earlier log is deleted first, so each call writes a fresh file rather than appending
        // to the old one.
        file.delete();
        // Extract to file.
        InputStreamReader reader = null;
        FileWriter writer = null;
        try {
            // With -d, logcat dumps the buffer and exits, so the read loop below reaches end of
            // stream. On API 15 and lower only the listed tags are kept, and *:s silences all
            // others.
            String cmd = (Build.VERSION.SDK_INT<=15)?"logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s":"logcat -d -v time";
            // get input stream
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new InputStreamReader(process.getInputStream());

            // write output stream
            writer = new FileWriter(file);
            writer.write("Android version: " + Build.VERSION.SDK_INT + "\n");
            writer.write("Device: " + model + "\n");
            writer.write("App version: " + (info == null ? "(null)" : (Object) Integer.valueOf(info.versionCode)) + "\n");

            char[] buffer = new char[10000];
            do {
                int n = reader.read(buffer, 0, buffer.length);
                if (n == -1) {
                    break;
                }
                writer.write(buffer, 0, n);
            } while (true);

            reader.close();
            writer.close();
        } catch (IOException e3) {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e1) {
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e1) {
                }


            return null;
        }

        return fullName;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that classes from secondary dex files can load before
        // onCreate and the rest of app startup.
        MultiDex.install(this);
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; acquire has no
        // timeout, so the lock holds until it is released.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"Pratap:GPS TRACKER");
        if(!mWakeLock.isHeld())
            mWakeLock.acquire();
    }
    @Override
    public void onTerminate()
    {
        if(mWakeLock!=null)
        mWakeLock.release();
        super.onTerminate();
    }


}
