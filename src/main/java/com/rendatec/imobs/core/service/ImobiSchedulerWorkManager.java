package com.rendatec.imobs.core.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Periodic work ("imobi_scheduler", every GenSettings gpsCheckInterval seconds, at least 15
 * minutes) scheduled by ImobiMain, ImobiMain2 and IMobi_AutoStart: it starts IMobi_Service again
 * when the system has stopped it.
 */
public class ImobiSchedulerWorkManager extends Worker {

    public ImobiSchedulerWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!IMobi_Service.isIsRunning()) {
            // Started from the background, so it must be a foreground service start;
            // IMobi_Service calls startForeground in onCreate.
            Intent intent = new Intent(getApplicationContext(), IMobi_Service.class);
            ContextCompat.startForegroundService(getApplicationContext(), intent);
        }
        return Result.success();
    }
}
