/*
 * Reports a status to the server on a repeating schedule through one shared instance. Creating the
 * instance posts a main-thread task that, after 10 seconds, sends status type 1 and then reposts
 * itself at the configured status check interval in minutes. LogOff removes that task, drops the
 * instance and sends status type 0. Each send runs as a StatusAsync task, and starting one cancels
 * any task still running.
 */
package com.rendatec.imobs.core.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.util.Timer;

public class ImobiConnectionManager {


    private Timer timer;
    /**
     * Fallback minutes when no GenSettings exist: 30 gives a repost delay of 30 * 60 * 1000 =
     * 1,800,000 ms.
     */
    private static int interval=30;

    private static ImobiConnectionManager imobiConnectionManager;
    private Handler handler;
    private Context mContext;

    /**
     * The context is used only when the first instance is created; later calls return that
     * instance and ignore the argument.
     */
    public static ImobiConnectionManager GetInstance(Context mContext)
    {
        if(imobiConnectionManager==null)
        {
            imobiConnectionManager=new ImobiConnectionManager(mContext);
        }
        return imobiConnectionManager;
    }
    private ImobiConnectionManager(Context mContext)
    {
        this.mContext=mContext;
        if(handler==null) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SendStatus();
                    GenSettings genSettings = GenSettingManager.GetInstance(mContext).GetGenSettings();
                    // The interval is read again on every run, so a changed setting applies from
                    // the next repost.
                    handler.postDelayed(this, (genSettings != null ? genSettings.getStatusCheckInterval() : interval) * 60 * 1000);
                }
            }, 10*1000);
        }
    }
    public static  void LogOff()
    {
        if(imobiConnectionManager!=null)
            imobiConnectionManager.handler.removeCallbacksAndMessages(null);
        imobiConnectionManager=null;
        // Status 0 is sent even if no instance existed.
        StatusAsync statusAsync=new StatusAsync(0);
        statusAsync.execute(null,null,null);
    }
    public static  void SendStatus()
    {
        StatusAsync statusAsync=new StatusAsync(1);
        statusAsync.execute(null,null,null);
    }

    public static class StatusAsync extends AsyncTask<String, String, String> {

        static StatusAsync currentTask;
        int statusType=0;
        public StatusAsync(int statusType)
        {
            this.statusType=statusType;
        }

        @Override
        protected String doInBackground(String... strings) {


            imobiClient.GetInstance(null,null).SaveStatus(statusType);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            currentTask=null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try
            {
                JSONParser.GetInstance(null).Cancel("s");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the latest task is tracked, because currentTask is static. Starting a new task
            // cancels the previous one, whose onCancelled then calls JSONParser Cancel with "s".
            if(currentTask!=null)
            {
                currentTask.cancel(true);
            }

            currentTask=this;
        }
    }



}
