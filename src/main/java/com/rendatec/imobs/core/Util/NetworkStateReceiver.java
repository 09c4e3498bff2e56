/*
 * Handles connectivity broadcasts off the main thread, sending ACTION_IMOBI_CONNECTED whenever the
 * active network is connected and updating the running imobiClient. The static isConnected flag
 * records the last state acted on. A version check therefore runs only on a switch to connected,
 * while each disconnected broadcast marks the client offline.
 */
package com.rendatec.imobs.core.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rendatec.imobs.core.data.ws.imobiClient;

public class NetworkStateReceiver extends BroadcastReceiver {

    public static final String ACTION_IMOBI_CONNECTED = "com.rendatec.imobs.core.IMOBI_CONNECTED";
    /**
     * Shared by all receiver instances and written from the background task. It changes only when
     * imobiClient.GetRunningInstance returns a client.
     */
    private static boolean isConnected = false;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... param) {
                try {
                    Bundle extras = null;
                    if (intent != null)
                        extras = intent.getExtras();
                    // Broadcasts without extras are ignored entirely.
                    if (extras != null) {
                        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = connManager.getActiveNetworkInfo();
                        if(info != null) {
                            if (info.isConnected()) {
                                context.sendBroadcast(new Intent(ACTION_IMOBI_CONNECTED));
                            }
                        }
                        imobiClient c = imobiClient.GetRunningInstance();
                        if(c != null) {
                            // Example: two connected broadcasts in a row call GetVersion only
                            // once. A disconnect in between resets the flag, so the next connect
                            // calls it again.
                            if (info != null && info.isConnected() && !isConnected) {
                                isConnected = true;
                                c.GetVersion(context);
                            } else if (info == null || !info.isConnected()) {
                                isConnected = false;
                                c.SetOnlineStatus(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
            @Override
            protected void onPostExecute(Object result) {

            }
        }.execute(null, null, null);
    }
}
