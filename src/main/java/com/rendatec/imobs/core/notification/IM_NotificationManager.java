/*
 * Keeps one process-wide wrapper around the system notification service so that code anywhere can
 * cancel a notification by id. GetInstance creates it on the first call, and every later call
 * returns that same object.
 */
package com.rendatec.imobs.core.notification;

import android.app.NotificationManager;
import android.content.Context;

public class IM_NotificationManager {

    private Context mContext;
    private static IM_NotificationManager imNotificationManager;
    private NotificationManager mnotificationManager;

    private IM_NotificationManager(Context context) {
        mContext = context;
        if (context != null)
            mnotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Only the context from the first call is kept. Contexts passed on later calls are ignored.
     */
    public static IM_NotificationManager GetInstance(Context context){
        if(imNotificationManager == null)
            imNotificationManager = new IM_NotificationManager(context);
        return imNotificationManager;
    }

    public void CancelNotification(int notificationId){
        // Does nothing while mnotificationManager is null (an instance first asked for without a context).
        if(mnotificationManager != null)
            mnotificationManager.cancel(notificationId);
    }
}
