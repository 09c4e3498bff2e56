/*
 * Keeps one shared best-known device location, fed by the Play services fused client and by the
 * platform LocationManager's GPS and network providers, and pushes it to registered
 * onlocationChangeListener objects. Construction reads the resubscription period from settings,
 * builds both callbacks, registers them on a dedicated HandlerThread looper and starts a 60-second
 * watchdog timer. Each incoming fix is screened by the provider switches and by isBetterLocation
 * before it replaces the best fix, and then every listener is told. After a good fix, fused
 * updates are dropped unless the main app has called Subscribe, and a one-shot timer re-registers
 * everything after the resubscription period. The best fix, the timestamps and the flags are
 * static, so every instance that GetInstanceV2 creates shares them.
 */
package com.rendatec.imobs.core.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.settings.GenSettings;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class imobi_LocationListenerV2 {
    /**
     * Fused updates are requested only when this equals "true" exactly; the GPS interval check
     * compares it with "false", so any other value counts as neither.
     */
    public static String enableFused = "true";
    /**
     * Passed straight to LocationRequest.setPriority on each subscription.
     */
    public static int gpsAccuracy = 100;
    /**
     * 1 turns on NETWORK_PROVIDER registration and lets IsProviderValid accept NETWORK fixes; any
     * other value turns off both.
     */
    public static int networkProvider = 1;
    /**
     * 1 turns on GPS_PROVIDER registration and lets IsProviderValid accept GPS fixes; any other
     * value turns off both.
     */
    public static int gpsProvider = 1;
    private static final String TAG = "GPS";
    /**
     * Time of the last callback from either source, set before any filtering, so even a rejected
     * fix keeps the watchdog from firing.
     */
    private static Date lastUdate = new Date();
    /**
     * Starts the 60 s window for non-GPS fixes: a better non-GPS fix triggers UnSubscribeUpdates
     * only when it arrives more than 60 s after this time.
     */
    private static Date LastGPSProviderDate = new Date();
    private static TimerTask subscrtimerTask;
    private static Context mContext;
    private static TimerTask timerTask;
    private Timer subscrtimer;
    private Timer timer;
    private LocationManager mlocationManager;
    private LocationListener mlocationlistener;

    /**
     * Shared best fix; every CallListeners notification passes this value, which is still null
     * until a first fix arrives.
     */
    private static Location mcurrentBestLocation;
    private static imobi_LocationListenerV2 mimobi_LocationListenerV2;
    /**
     * True while fused updates are removed; it starts true, but the constructor's subscription
     * clears it.
     */
    private static boolean isUnsubscribed = true;
    /**
     * Set by Subscribe and cleared by UnSubscribe; while it is true, UnSubscribeUpdates does
     * nothing.
     */
    private static boolean iSMainAppLaunched = false;
    /**
     * Milliseconds. It is both the delay before resubscribing and the age gap that makes a fix
     * significantly newer or older in isBetterLocation; GetSettings turns minutes into ms, so 2
     * becomes 120000.
     */
    private static int SUBSCRIPTION_TIME = 60000;
    private final long UPDATE_INTERVAL = 1000 * 10;  /* 10 secs */
    private final long FAST_UPDATE_INTERVAL = 1000 * 5; /* 5 secs */
    private final long UPDATE_DISTANCE = 10; //10 mts

    /**
     * Its Looper delivers all fused and LocationManager callbacks, so the thread must be running
     * before SubscribeUpdates registers them.
     */
    HandlerThread locationThread = new HandlerThread("LOCATION_PROVIDER");
    private FusedLocationProviderClient mFusedLocationProviderClient;

    private LocationRequest mLocationRequest;
    private ArrayList<onlocationChangeListener> mListeners;
    private LocationCallback mLocationCallback;

    /**
     * Order matters: settings load first so SUBSCRIPTION_TIME is set, and Initilize creates the
     * watchdog task that InitlizeTimer then schedules; Initilize also subscribes already.
     */
    private imobi_LocationListenerV2(Context mcontext) {

        try {
            locationThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GetSettings(mcontext);
        Initilize(mcontext);
        mContext = mcontext;
        InitlizeTimer();
    }


    /**
     * Creates the shared instance lazily on the first call; the context passed on later calls is
     * ignored.
     */
    public static imobi_LocationListenerV2 GetInstance(Context mcontext) {
        if (mimobi_LocationListenerV2 == null) {
            mimobi_LocationListenerV2 = new imobi_LocationListenerV2(mcontext);
        }
        return mimobi_LocationListenerV2;
    }

    /**
     * With isFirst true it builds a new instance even when one exists; nothing here unsubscribes
     * the earlier one, and static state such as the best fix carries over.
     */
    public static imobi_LocationListenerV2 GetInstanceV2(Context mcontext, boolean isFirst) {
        if (mimobi_LocationListenerV2 == null || isFirst) {
            mimobi_LocationListenerV2 = new imobi_LocationListenerV2(mcontext);
        }
        return mimobi_LocationListenerV2;
    }

    /**
     * Reads the subscription interval in minutes; with no settings, or on any exception, the
     * previous value stays, 60000 ms by default.
     */
    private void GetSettings(Context mcontext) {

        try {
            GenSettings settings = GenSettingManager.GetInstance(mcontext).GetGenSettings();

            if (settings != null) {
                SUBSCRIPTION_TIME = settings.getGpsSubScriptionInterval() * 60000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the fused callback, the LocationManager listener and the watchdog task, then
     * subscribes; it runs once per instance.
     */
    private void Initilize(Context mcontext) {

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mcontext);


        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                try {


                    lastUdate = new Date();

                    if (locationResult.getLastLocation().getLatitude() != 0.0 && locationResult.getLastLocation().getLatitude() != 0.0) {
                        Location loc;
                        if (mcurrentBestLocation == null) {
                            loc = locationResult.getLastLocation();
                            mcurrentBestLocation = loc;

                        } else {
                            // Returns the best of the batch measured against the current best, or
                            // the current best itself when nothing in the batch beats it.
                            loc = GetLatestLocation(locationResult, false);
                            if (loc != null) {
                                if (!IsProviderValid(loc)) {
                                    return;
                                }
                                mcurrentBestLocation = loc;

                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CallListeners();

            }
        };

        mListeners = new ArrayList<>();


        mlocationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
        mlocationlistener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                boolean isbloc = false;
                try {
                    Log.d(TAG, "onLocationChanged : " + location.getProvider() + "," + location.getLatitude() + "," + location.getLongitude());

                    lastUdate = new Date();

                    if (location.getLatitude() != 0.0 && location.getLatitude() != 0.0) {
                        if (mcurrentBestLocation == null) {
                            mcurrentBestLocation = location;
                        } else {

                            if (!IsProviderValid(location)) {
                                return;
                            }

                            isbloc = isBetterLocation(location, mcurrentBestLocation);
                            if (isbloc) {
                                mcurrentBestLocation = location;
                                // A better GPS fix always unsubscribes and restarts the 60 s
                                // window. A better network fix unsubscribes only once 60 s have
                                // passed since that window began, so a network fix 45 s after the
                                // last GPS fix leaves updates running.
                                if (!location.getProvider().toUpperCase().equals("GPS")) {
                                    if ((new Date().getTime() - LastGPSProviderDate.getTime()) > 60000) {
                                        LastGPSProviderDate = new Date();

                                        UnSubscribeUpdates();
                                    }
                                } else {
                                    LastGPSProviderDate = new Date();
                                    UnSubscribeUpdates();
                                }
                            }
                        }
                    } else {

                        // A zero-latitude fix, such as the blank one from onProviderEnabled, never
                        // becomes the best. Instead the fused last location is fetched
                        // asynchronously and, if present, replaces the best without any comparison
                        // and notifies listeners again.
                        mFusedLocationProviderClient.getLastLocation()
                                .addOnSuccessListener(new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // Got last known location. In some rare situations this can be null.
                                        if (location != null) {
                                            mcurrentBestLocation = location;
                                            CallListeners();
                                        }
                                    }
                                });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs for every fix, kept or not, unless an invalid provider returned early, so
                // listeners may receive the unchanged best or null.
                CallListeners();

                Log.d(TAG, "onLocationChanged :isBetterLoc - " + isbloc);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    for (int i = 0; i < mListeners.size(); i++) {
                        {

                        }
                    }

                }
            }

            // For each listener it reports availability and then feeds a blank fix into
            // onLocationChanged, so n listeners cause n fused last-location requests; the nested
            // synchronized blocks work because Java monitors are reentrant.
            public void onProviderEnabled(String provider) {
                synchronized (mListeners) {
                for (int i = 0; i < mListeners.size(); i++) {
                    try {
                        {
                            mListeners.get(i).GPSStatusChange(GPSStatus.Availabe);
                            // A location that always stays at 0,0, so it is treated as "no fix"
                            Location blankLocation = new Location("GPS") {
                                @Override
                                public void setLatitude(double latitude) {
                                    super.setLatitude(0);
                                }

                                @Override
                                public void setLongitude(double longitude) {
                                    super.setLongitude(0);
                                }
                            };

                            onLocationChanged(blankLocation);
                        }
                    } catch (Exception e) {
                        Logger.Log(e);
                    }
                }
                }
            }

            // Reports unavailability to each listener; no fix is sent.
            public void onProviderDisabled(String provider) {
                synchronized (mListeners) {
                    for (int i = 0; i < mListeners.size(); i++) {
                        try {
                            {
                                mListeners.get(i).GPSStatusChange(GPSStatus.NotAvailable);
                            }
                        } catch (Exception e) {
                            Logger.Log(e);
                        }
                    }
                }
            }

        };


        // Watchdog that InitlizeTimer runs every 60 s. If no callback has arrived for longer than
        // imobiClient.LocationResetInterval, compared directly with the elapsed milliseconds, each
        // listener gets OnReset, and this repeats on every run until a fix updates lastUdate.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    long interval = (new Date().getTime()) - lastUdate.getTime();
                    Log.d(TAG, "Timer : interval :" + interval);
                    if (interval > imobiClient.LocationResetInterval) {
                        synchronized (mListeners) {
                            for (int i = 0; i < mListeners.size(); i++) {
                                try {

                                    mListeners.get(i).OnReset();
                                } catch (Exception e) {
                                    Logger.Log(e);
                                }
                            }
                        }

                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        SubscribeUpdates();
    }

    /**
     * Schedules one non-repeating SubscribeUpdates call after SUBSCRIPTION_TIME on a new Timer;
     * SubscribeUpdates cancels that Timer so its thread ends.
     */
    private void InitlizeSubScriTimer() {
        subscrtimerTask = new TimerTask() {
            @Override
            public void run() {

                try {
                    // The LocationManager registrations in SubscribeUpdates use the location
                    // thread's Looper, so this timer thread can finish once they are made.
                    SubscribeUpdates();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        subscrtimer = new Timer();
        //Set the schedule function and rate
        subscrtimer.schedule(subscrtimerTask, SUBSCRIPTION_TIME);
    }

    private void InitlizeTimer() {
        // The timer is created once per instance; the fixed-rate task first runs after 60 s and
        // then every 60 s.
        if (timer == null) {
            timer = new Timer();
        }

        //Set the schedule function and rate
        timer.scheduleAtFixedRate(timerTask,
                //Set how long before to start calling the TimerTask (in milliseconds)
                60000,
                //Set the amount of time between each execution (in milliseconds)
                60000);
    }

    @SuppressLint("MissingPermission")
    private void SubscribeUpdates() {

        try {
            if (!locationThread.isAlive()) {
                locationThread.start();
            }

            // Cleared before registering, so UnSubscribeUpdates can act on the next good fix.
            isUnsubscribed = false;

            if (subscrtimer != null) {
                // When this runs inside the timer's own task, cancelling lets that task finish
                // while the timer takes no more work.
                subscrtimer.cancel();
            }


            mLocationRequest = new LocationRequest();

            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FAST_UPDATE_INTERVAL);
            mLocationRequest.setPriority(gpsAccuracy);

            if (enableFused.equals("true")) {
                mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                        locationThread.getLooper());
            }
            // GPS polls every 10 s, or every 5 s when it is the only source: gpsProvider 1,
            // networkProvider 0 and enableFused "false" give 5000 ms.
            long mInterval = 1000 * 10;
            if (gpsProvider == 1) {
                if (networkProvider == 0 && enableFused.equals("false")) {
                    mInterval = 1000 * 5;
                }
                mlocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        mInterval,
                        UPDATE_DISTANCE,
                        mlocationlistener,
                        locationThread.getLooper());
            }

            if (networkProvider == 1) {
                mlocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        1000 * 10,
                        UPDATE_DISTANCE,
                        mlocationlistener,
                        locationThread.getLooper());
            }


            getLastKnownLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the fused updates; the LocationManager listener stays registered, and the
     * resubscription timer makes SubscribeUpdates register everything again after
     * SUBSCRIPTION_TIME.
     */
    private void UnSubscribeUpdates() {
        try {
            // Skipped while already unsubscribed, so a burst of good fixes does not stack
            // resubscription timers, and skipped while the main app holds a subscription.
            if (!isUnsubscribed && !iSMainAppLaunched) {
                isUnsubscribed = true;
                mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
                Log.d(TAG, "UnSubscribeUpdates : SubTime :" + SUBSCRIPTION_TIME);
                InitlizeSubScriTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private void getLastKnownLocation() {
        try {
            if (mFusedLocationProviderClient != null) {
                Location mloc = mlocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Replaces the current best only with a non-null, better fix; the fused result,
                // when it arrives, is compared the same way.
                if (mloc != null && isBetterLocation(mloc, mcurrentBestLocation)) {
                    mcurrentBestLocation = mloc;
                }
                if (mloc == null) {
                    mFusedLocationProviderClient.getLastLocation()
                            .addOnSuccessListener(location -> {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null && isBetterLocation(location, mcurrentBestLocation)) {
                                    mcurrentBestLocation = location;
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ranks two fixes by age first and accuracy second. A fix more than SUBSCRIPTION_TIME newer
     * wins outright and one that much older loses; otherwise a more accurate fix wins, a newer fix
     * of equal or better accuracy wins, and a newer fix up to 200 m less accurate wins only from
     * the same provider.
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {

        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > SUBSCRIPTION_TIME;
        boolean isSignificantlyOlder = timeDelta < -SUBSCRIPTION_TIME;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            Log.d(TAG, "isBetterLocation : isSignificantlyNewer");
            return true;
        } else if (isSignificantlyOlder) {
            Log.d(TAG, "isBetterLocation : isSignificantlyOlder");
            return false;
        }

        // The cast truncates toward zero, so accuracies of 20.7 and 20.2 give 0 and count as
        // equal; a newer fix then wins by the second rule.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;

        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        if (isMoreAccurate) {
            Log.d(TAG, "isBetterLocation : isMoreAccurate");
            return true;
        } else if (isNewer && !isLessAccurate) {
            Log.d(TAG, "isBetterLocation : isNewer && !isLessAccurate");
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            Log.d(TAG, "isBetterLocation : isNewer && !isSignificantlyLessAccurate && isFromSameProvider");
            return true;
        }

        return false;
    }

    /**
     * Compares providers without failing on null; two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Hands the current best to the new listener at once, outside the lock; a listener added twice
     * gets two calls per update.
     */
    public void AddLocationChangeListener(onlocationChangeListener objlocationl) {
        synchronized (mListeners) {
            mListeners.add(objlocationl);
        }
        if (imobi_LocationListenerV2.mcurrentBestLocation != null) {
            objlocationl.onlocationChange(imobi_LocationListenerV2.mcurrentBestLocation);
        }
    }

    /**
     * Iterates under the list's lock, so adds and removes wait; an exception from one listener is
     * logged and the others still run.
     */
    public void CallListeners() {
        synchronized (mListeners) {
            for (int i = 0; i < mListeners.size(); i++) {
                try {
                    mListeners.get(i).onlocationChange(mcurrentBestLocation);
                } catch (Exception e) {
                    Logger.Log(e);
                }
            }
        }
    }

    /**
     * The running best starts as the shared best, so a batch entry is returned only if it beats
     * that fix and every earlier entry; with no shared best, the first entry is taken. An empty
     * batch returns null.
     */
    public Location GetLatestLocation(LocationResult locationResult, boolean GetFirstOne) {
        Location latestLocation = null;
        if (!locationResult.getLocations().isEmpty()) {
            for (final Location location : locationResult.getLocations()) {
                if (latestLocation == null) {
                    latestLocation = mcurrentBestLocation;
                }
                if (isBetterLocation(location, latestLocation)) {
                    latestLocation = location;
                }
            }
        }

        return latestLocation;
    }

    /**
     * Matches the upper-cased provider name against the three switches; any other provider is
     * rejected.
     */
    public boolean IsProviderValid(Location location) {
        if (location.getProvider().toUpperCase().equals("FUSED") && enableFused.equals("true")) {
            return true;

        } else if (location.getProvider().toUpperCase().equals("NETWORK") && networkProvider == 1) {
            return true;

        } else if (location.getProvider().toUpperCase().equals("GPS") && gpsProvider == 1) {
            return true;

        }
        return false;
    }

    /**
     * Removes only the first matching registration.
     */
    public void RemoveLocationChangeListener(onlocationChangeListener objlocationl) {
        synchronized (mListeners) {
            mListeners.remove(objlocationl);
        }
    }

    /**
     * Holds the subscription for the main app and registers again at once if updates were dropped.
     */
    public void Subscribe() {
        iSMainAppLaunched = true;
        if (isUnsubscribed) {
            SubscribeUpdates();
        }
    }

    /**
     * Releases the hold and drops fused updates right away if they are active.
     */
    public void UnSubscribe() {


        iSMainAppLaunched = false;
        UnSubscribeUpdates();
    }

    /**
     * Removes both fused and LocationManager updates whatever the main-app hold, then schedules
     * the same one-shot resubscription.
     */
    public void UnSubscribeAllUpdates() {

        try {

            isUnsubscribed = true;
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mlocationManager.removeUpdates(mlocationlistener);

            Log.d(TAG, "UnSubscribeUpdates : SubTime :" + SUBSCRIPTION_TIME);
            InitlizeSubScriTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When there is no best fix it tries the last-known values; a GPS value is used at once, but a
     * fused answer lands only later, so this call may still return null.
     */
    public Location getcurrentBestLocation() {
        if (mcurrentBestLocation == null) {
            getLastKnownLocation();
        }
        return mcurrentBestLocation;
    }

    /**
     * Callbacks arrive on several threads: the location looper, the watchdog Timer thread, the
     * thread that calls AddLocationChangeListener and the fused Task listener's thread.
     */
    public interface onlocationChangeListener {
        public void onlocationChange(Location location);

        public void OnReset();

        public void GPSStatusChange(GPSStatus gpsStatus);
    }

}
