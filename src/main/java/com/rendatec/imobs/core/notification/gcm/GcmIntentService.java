/*
 * A JobIntentService that takes intents queued through EnqueueWork and sets static client
 * configuration from manifest meta-data when the service is created. onCreate copies the domain,
 * server domain and endpoint from the application's meta-data into static imobiClient fields,
 * along with the package name and version name. InitilizeServer builds the shared client and its
 * managers once, guarded by the static client reference, then starts the cache delete task on
 * every call.
 */
package com.rendatec.imobs.core.notification.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.rendatec.imobs.core.Log.LogQManager;
import com.rendatec.imobs.core.RequestHandler;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DatabaseHelper;
import com.rendatec.imobs.core.notification.IM_NotificationManager;
import com.rendatec.imobs.core.ui.ImobiMain2;

/**
 * {@code JobIntentService} that receives the GCM messages enqueued by {@code GcmBroadcastReceiver}.
 */
public class GcmIntentService extends JobIntentService {
    public static final int NOTIFICATION_ID = 1;
    /**
     * Static, so one client is shared across service instances; its being non-null is what
     * InitilizeServer checks.
     */
    private static imobiClient iwsClient;
    private static boolean isInitilized;
    private CacheManager cacheManager;
    private NotificationManager mNotificationManager;
    private IM_NotificationManager imnotificationManager;

    /**
     * Queues the intent under job ID 50, the single ID JobIntentService expects for this class. A
     * null intent is dropped, and any enqueue exception is printed and swallowed so the calling
     * receiver keeps running.
     */
    public static void EnqueueWork(Context context, Intent intent) {
        try {
            if (intent != null)
                JobIntentService.enqueueWork(context, GcmIntentService.class, 50, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void InitilizeServer() {
        if (iwsClient == null) {
            Context context = getApplicationContext();
            FileManager.SetKey(context);
            cacheManager = CacheManager.GetInstance(context);
            iwsClient = imobiClient.GetInstance(this, RequestHandler.GetInstance(context), true);
            // Class-level flags, so they apply to every use of the client, not just this one.
            imobiClient.UseJson = true;
            imobiClient.UseGzip = true;

            SaveManager.GetInstance(this);
            imnotificationManager = IM_NotificationManager.GetInstance(this);
            LogQManager.GetInstance(this, iwsClient);
        }
        // Outside the guard, so it runs on every call, not only the first.
        cacheManager.InitlizeDeleteTask();
    }

    private void clearNotification() {
        // Get a NotificationManager
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // GET_META_DATA is needed; without it metaData is null.
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, this throws and the catch below ignores it,
            // leaving the later fields unset.
            String domain = ai.metaData.getString("domain");
            imobiClient.Domain = domain;
            ImobiMain2.setPACKAGE_NAME(getApplicationContext().getPackageName());
            DatabaseHelper.APP_Version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            String Serverdomain = ai.metaData.getString("Serverdomain");
            imobiClient.Serverdomain = Serverdomain;
            String ServerEndPoint = ai.metaData.getString("ServerEndPoint");
            imobiClient.ServerEndPoint = ServerEndPoint;

        } catch (Exception e) {

        }
    }
}
