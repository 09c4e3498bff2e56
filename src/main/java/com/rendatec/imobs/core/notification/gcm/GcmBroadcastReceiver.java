package com.rendatec.imobs.core.notification.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Passes incoming GCM messages on to {@code GcmIntentService} and notifies the app by a broadcast.
 */

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Forwards the original intent, with its message extras, to GcmIntentService and then
     * announces the arrival to the app.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        Intent intentcomponent = intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
        GcmIntentService.EnqueueWork(context, intentcomponent);
        // Let the app know that a GCM message has arrived.
        intent = new Intent("com.rendatec.imobs.core.IMOBI_GCMMESSAGE");
        // The announcement is a new intent with only an action, so listeners get no message
        // content from it.
        context.sendBroadcast(intent);
    }
}
