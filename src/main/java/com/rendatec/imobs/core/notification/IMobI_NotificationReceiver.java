/*
 * Holds one lazily created instance with no state or behaviour. getInstance creates it on the
 * first call and returns it after that.
 */
package com.rendatec.imobs.core.notification;

public class IMobI_NotificationReceiver {


    private static IMobI_NotificationReceiver mNotificationReceiver;

    private IMobI_NotificationReceiver()
    {

    }

    public static IMobI_NotificationReceiver getInstance()
    {
        if(mNotificationReceiver == null)
            mNotificationReceiver = new IMobI_NotificationReceiver();
        return mNotificationReceiver;
    }
}
