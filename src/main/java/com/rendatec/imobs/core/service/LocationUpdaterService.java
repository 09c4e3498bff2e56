package com.rendatec.imobs.core.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.location.imobi_LocationListenerV2;

/**
 * Foreground service that keeps location updates coming for GeoTracker while the app is in the
 * background. GeoTracker binds to it and receives every fix as a local broadcast ACTION_BROADCAST
 * carrying the Location under EXTRA_LOCATION. The fixes come from the LocationManager providers
 * that imobi_LocationListenerV2's gpsProvider and networkProvider flags enable (AppBase sets them
 * from the preferences).
 */
public class LocationUpdaterService extends Service {

    private static final String PACKAGE_NAME = "com.rendatec.imobs.core";
    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";
    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";

    /**
     * Milliseconds between fixes from start, and while GeoTracker is tracking.
     */
    private static final long UPDATE_INTERVAL = 1000 * 10;
    private static final long FASTER_UPDATE_INTERVAL = 1000;
    private static final int NOTIFICATION_ID = 1002;
    private static final String CHANNEL_ID = "imobi-location";

    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            Intent intent = new Intent(ACTION_BROADCAST);
            intent.putExtra(EXTRA_LOCATION, location);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    };

    public class LocalBinder extends Binder {
        public LocationUpdaterService getService() {
            return LocationUpdaterService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        startForeground(NOTIFICATION_ID, BuildNotification());
        RequestLocationUpdates(UPDATE_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        RemoveLocationUpdates();
        super.onDestroy();
    }

    public void RequestFasterLocationUpdates() {
        RequestLocationUpdates(FASTER_UPDATE_INTERVAL);
    }

    public void RemoveLocationUpdates() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Replaces any earlier request. Without location permission the request throws and no fix
     * arrives.
     */
    @SuppressLint("MissingPermission")
    private void RequestLocationUpdates(long interval) {
        try {
            mLocationManager.removeUpdates(mLocationListener);
            if (imobi_LocationListenerV2.gpsProvider == 1) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0,
                        mLocationListener, Looper.getMainLooper());
            }
            if (imobi_LocationListenerV2.networkProvider == 1) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0,
                        mLocationListener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            Log.e("LocationUpdaterService", "location updates not started", e);
        }
    }

    private Notification BuildNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Location", NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(getString(R.string.location_service_is_running))
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true)
                .build();
    }
}
