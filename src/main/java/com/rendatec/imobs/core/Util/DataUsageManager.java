/*
 * Gathers diagnostic snapshots of the device and of this app's own process and packs them into
 * JSON. GetSystemLog is the main entry point: it calls the private collectors for memory, Wi-Fi,
 * installed and running apps, traffic counters, process memory and connection type, and nests each
 * result under its own key. Each collector catches its own exceptions and returns whatever it
 * built so far, so one failing probe leaves an empty or partial section rather than aborting the
 * log. Public helpers also produce a plain-text app listing, send traffic totals on a background
 * thread and look up a local IP address.
 */
package com.rendatec.imobs.core.Util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.rendatec.imobs.core.Base64;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.SystemInfo;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUsageManager {

    /**
     * Queries memory for this process only: the PID array has one entry, so index 0 of the result
     * is this process. The values are Debug.MemoryInfo's PSS and dirty-page counts, which Android
     * reports in kilobytes.
     */
    private static JSONObject GetApplicationMemoryInfo(Context context){
        JSONObject memoryUsage = new JSONObject();
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int pids[] = {pid};
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
            memoryUsage.put("dalvik", memoryInfoArray[0].dalvikPss);
            memoryUsage.put("dalvikPrivateDirty", memoryInfoArray[0].dalvikPrivateDirty);
            memoryUsage.put("dalvikSharedDirty", memoryInfoArray[0].dalvikSharedDirty);
            memoryUsage.put("nativePrivateDirty", memoryInfoArray[0].nativePrivateDirty);
            memoryUsage.put("nativePss", memoryInfoArray[0].nativePss);
            memoryUsage.put("nativeSharedDirty", memoryInfoArray[0].nativeSharedDirty);
            memoryUsage.put("otherPss", memoryInfoArray[0].otherPss);
            memoryUsage.put("otherPrivateDirty", memoryInfoArray[0].otherPrivateDirty);
            memoryUsage.put("otherSharedDirty", memoryInfoArray[0].otherSharedDirty);
        }catch (Exception e){
            e.printStackTrace();
        }
        return memoryUsage;
    }

    /**
     * Maps the active network's type to a label, and any other type keeps "N/A". With no active
     * network, getActiveNetworkInfo returns null and the getType call throws; the catch logs it
     * and "N/A" is returned.
     */
    private static String GetInterNetConnectivityType(Context context){
        String ret = "N/A";
        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                ret =  "Wifi";
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                ret =  "Mobile";
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                ret =  "Ethernet";
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reports total RAM, available RAM and the low-memory flag, plus whether a removable external
     * volume is mounted. If a step throws, the keys written before the failure stay and the rest
     * are absent.
     */
    private static JSONObject GetMemory(Context context){
        JSONObject memoryJSON = new JSONObject();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            String state = Environment.getExternalStorageState();

            // A removable SD card counts only when it is mounted read-write
            boolean mExternalStorageAvailable = state.equals(Environment.MEDIA_MOUNTED);
            boolean mExternalStorageRemovable = Environment.isExternalStorageRemovable();
            boolean mExternalStorageWriteable = mExternalStorageAvailable && mExternalStorageRemovable;
            // getMemoryInfo fills memInfo in place, so the puts that read it must come after this
            // call.
            am.getMemoryInfo(memInfo);
            memoryJSON.put("totalMem", memInfo.totalMem);
            memoryJSON.put("availMem", memInfo.availMem);
            memoryJSON.put("lowMemory", memInfo.lowMemory);
            memoryJSON.put("externalsd", mExternalStorageWriteable);
        }catch (Exception e){
            e.printStackTrace();
        }
        return memoryJSON;
    }

    /**
     * Scales bm to exactly newWidth by newHeight and stretches it when aspect ratios differ. For
     * example, 1080x1920 to 480x800 uses factors 0.444 and 0.417. Returns null if scaling throws.
     */
    private static Bitmap GetResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        try {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            // The source bitmap is recycled once the scaled copy exists, so callers must not use
            // the bitmap they passed in after this returns.
            bm.recycle();
            return resizedBitmap;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain-text form of GetRunningProcessesList: one label per line under "Installed APP:", then
     * "name - PSS" lines under "Running APP:". This method has no catch, so any exception reaches
     * the caller.
     */
    public static String GetRunningProcesses(Context context) {
        String procslst = "";
        PackageManager pkgmngr = context.getPackageManager();
        List<PackageInfo> packages = pkgmngr.getInstalledPackages(0);
        procslst += "Installed APP:\n";
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo pack = packages.get(i);
            ApplicationInfo appInfo = pack.applicationInfo;
            // Testing for a cleared FLAG_SYSTEM bit keeps only apps that are not part of the
            // system image.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                procslst += appInfo.loadLabel(context.getPackageManager()).toString() + "\n";
        }


        procslst += "Running APP:\n";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
            int pids[] = new int[1];
            pids[0] = procInfo.pid;
            // Makes one getProcessMemoryInfo call per process; getTotalPss sums that process's PSS
            // in kilobytes.
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            procslst+=procInfo.processName + " - " + memoryInfo[0].getTotalPss()+"\n";
        }

        return procslst;
    }

    /**
     * Builds {"instapp": [labels], "runningapp": [{"name", "pss"}]} using the same filtering and
     * memory lookup as GetRunningProcesses.
     */
    private static JSONObject GetRunningProcessesList(Context context) {
        JSONObject procsjson = new JSONObject();
        try {
            JSONArray instapp = new JSONArray();
            PackageManager pkgmngr = context.getPackageManager();
            List<PackageInfo> packages = pkgmngr.getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo pack = packages.get(i);
                ApplicationInfo appInfo = pack.applicationInfo;
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    instapp.put(appInfo.loadLabel(context.getPackageManager()).toString());
            }
            procsjson.put("instapp", instapp);


            JSONArray runningapp = new JSONArray();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            for (int i = 0; i < procInfos.size(); i++) {
                JSONObject runnigApp = new JSONObject();
                ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
                int pids[] = new int[1];
                pids[0] = procInfo.pid;
                Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
                runnigApp.put("name", procInfo.processName);
                runnigApp.put("pss", memoryInfo[0].getTotalPss());
                runningapp.put(runnigApp);
                // runningapp is stored from inside the loop, so the key only appears once a
                // process has been added; with no running processes, the object holds only
                // instapp.
                procsjson.put("runningapp", runningapp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return procsjson;
    }

    /**
     * Returns the current activity screen as a base64 PNG string, or an empty string when capture
     * yields no bitmap or a step throws.
     */
    private static String GetScreenShot(Context context){

        String imgstr = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap b = TakeScreenShot(context);
            if (b != null) {
                // Downscales only when both sides exceed 480x800: 1080x1920 becomes 480x800, while
                // 1080x720 keeps its full size. If resizing returns null, nothing is compressed
                // and the encoding step receives zero bytes.
                if (b.getWidth() > 480 && b.getHeight() > 800) {
                    b = GetResizedBitmap(b, 480, 800);
                    if (b != null) {
                        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    }
                } else {
                    b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                }
                byte[] imageBytes = baos.toByteArray();
                // PNG is lossless, so the quality value of 100 has no effect; the bytes are then
                // encoded with the project's Base64 helper.
                imgstr = Base64.encodeBytes(imageBytes, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return imgstr;
    }

    /**
     * Assembles the full diagnostic JSON from the collectors. The outer catch only guards the puts
     * and the system-info call, so a throw there keeps the keys added before it. Screen capture is
     * not part of this log.
     */
    public static JSONObject GetSystemLog(Context context){

        JSONObject logJSON = new JSONObject();
        try {
            logJSON.put("sysinfo", SystemInfo.GetInstance(context).GetSystemInfoJson(""));
            logJSON.put("memory", GetMemory(context));
            logJSON.put("wifi", GetWifiInfo(context));
            logJSON.put("runningpros", GetRunningProcessesList(context));
            logJSON.put("datausage", GetdataUsage());
            logJSON.put("imappMemoryUsage", GetApplicationMemoryInfo(context));
            logJSON.put("internetconnectivitytype", GetInterNetConnectivityType(context));
        }catch (Exception e){
            e.printStackTrace();
        }
        return logJSON;
    }


    /**
     * Reads the current Wi-Fi connection's RSSI in dBm and buckets it into a strength level from 0
     * to 4.
     */
    private static JSONObject GetWifiInfo(Context context){
        JSONObject wifijson = new JSONObject();
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int rssi = wifiinfo.getRssi();
            // With 5 levels, a strong reading such as -50 dBm maps to 4 and a reading of -100 dBm
            // or lower maps to 0.
            int level = WifiManager.calculateSignalLevel(rssi, 5);
            wifijson.put("rssi", rssi);
            wifijson.put("strength", level);
        }catch (Exception e){
            e.printStackTrace();
        }
        return wifijson;
    }

    /**
     * The counters cover only this app's UID and are cumulative since device boot. TrafficStats
     * returns UNSUPPORTED (-1) where per-UID stats are unavailable.
     */
    private static JSONObject GetdataUsage(){
        JSONObject datausage = new JSONObject();
        try {
            long received = TrafficStats.getUidRxBytes(android.os.Process.myUid());
            long sent = TrafficStats.getUidTxBytes(android.os.Process.myUid());
            datausage.put("received", received);
            datausage.put("sent", sent);
        }catch (Exception e){
            e.printStackTrace();
        }
        return datausage;
    }

    /**
     * Reads the same UID counters as GetdataUsage, but on a new thread, and passes the totals to
     * imobiClient's SaveDataUsage. The caller returns at once and receives no result or error.
     */
    public static void SenddataUsage(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                long received = TrafficStats.getUidRxBytes(android.os.Process.myUid());
                long sent = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                imobiClient.GetInstance(null, null).SaveDataUsage(null, received, sent);
            }
        }).start();

    }


    /**
     * Captures an AppCompatActivity's decor view through its drawing cache. Any other Context type
     * returns null, as does any exception.
     */
    private static Bitmap TakeScreenShot(Context context){

        try {
            if (context instanceof AppCompatActivity) {

                View v = ((AppCompatActivity) context).getWindow().getDecorView();
                v.setDrawingCacheEnabled(true);
                v.buildDrawingCache();
                Bitmap bitmap = v.getDrawingCache();


                Rect statusBarRect = new Rect();
                ((AppCompatActivity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarRect);
                // The top of the visible display frame gives the status bar height, which is cut
                // off the capture.
                int statusbarHeight = statusBarRect.top;

                Display defaultDisplay = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();
                Point windowSize = new Point();
                defaultDisplay.getSize(windowSize);

                int width = windowSize.x;
                int height = windowSize.y;

                // Crops to the display size minus the status bar. For example, a 1080x1920 display
                // with a 63-pixel bar keeps rows 63 to 1919, giving 1080x1857.
                bitmap = Bitmap.createBitmap(bitmap, 0, statusbarHeight, width, height - statusbarHeight);
                // The drawing cache is destroyed only after the crop has been taken, since the
                // cached bitmap is the crop's source.
                v.destroyDrawingCache();
                return bitmap;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Walks every network interface and returns the first non-loopback address found, IPv4 or IPv6
     * depending on enumeration order. Returns an empty string if there is none or enumeration
     * throws.
     */
    public static String getipAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress().toString();
                        // The address is logged at error level under the "ip address" tag each
                        // time one is returned.
                        Log.e("ip address","" +ip);
                        return ip;

                    }
                }
            }
        } catch (SocketException ex) {
            Logger.Log(ex);
        }
        return "";
    }
}
