/*
 * Records a device's route as a series of stored location points and uploads them to a server.
 * Fixes from the fused location client, and fixes broadcast locally by LocationUpdaterService,
 * pass an accuracy and jump check in CheckValidLocation. They then pass a distance and speed check
 * in OnLocationUpdate, and accepted fixes are written through DBGeoTrack and broadcast inside the
 * app. One shared instance holds the track state (reference id, track type, chainage, sequence,
 * master id, uid) and mirrors it to the "imtrack" file, so a running track is picked up again when
 * the instance is next created. A loop on a HandlerThread uploads pending rows grouped by uid, and
 * Firestore route spans for track type 2 are listened to and rebroadcast as JSON.
 */
package com.rendatec.imobs.core.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.maps.android.PolyUtil;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.FileManager;
import com.rendatec.imobs.core.data.imAuthData;
import com.rendatec.imobs.core.data.ws.IM_TrackInfo;
import com.rendatec.imobs.core.data.ws.JSONParser;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.database.DBGeoTrack;
import com.rendatec.imobs.core.service.LocationUpdaterService;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Firestore snapshot listener so that GetTrackUpdate can register this instance
 * directly on the "data" collection.
 */
public class GeoTracker implements EventListener<QuerySnapshot> {
    /**
     * Single shared instance; GetInstance creates it on first use and GetCopy returns it without
     * creating one.
     */
    private static GeoTracker mGeoTracker;
    private Context mContext;
    /**
     * Accuracy cutoff in metres: CheckValidLocation rejects any fix whose reported accuracy is 300
     * or more.
     */
    private int mAccuracy = 300;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Static so that MonitorUpdates requests fused updates and registers the receiver once; Pause,
     * Stop and a service disconnect clear it so the next MonitorUpdates requests them again.
     */
    private static boolean locationUpdateRequested = false;
    /**
     * Requested update interval in milliseconds; MonitorUpdates uses half of it, 500 ms, as the
     * fastest interval.
     */
    private static int UPDATE_INTERVAL = 1000 * 1;
    private Handler mUploadHandler;
    private LocationManager mlocationManager;

    /**
     * Last fused fix that passed CheckValidLocation, whether or not it was stored; it is the
     * reference for the next jump check and the value GetTrackLocation broadcasts.
     */
    private Location mLastProviderLocation;
    /**
     * Last fix actually written to the table; OnLocationUpdate measures distance and elapsed time
     * from it. When rebuilt from the file or from table rows only latitude and longitude are set,
     * so its time is 0 and the first speed after a restore is spread over a very long span and
     * comes out near zero.
     */
    private Location mLastAddedLocation;
    LocationCallback locationCallback;
    /**
     * Provider filter: an empty list accepts every provider, otherwise the fix's lower-cased
     * provider name must appear in the list exactly as stored.
     */
    private List<String> mProviders;
    /**
     * Reference id of the current track; it is stored with each point and used to pick the
     * matching Firestore document in onEvent.
     */
    private int mRefId;
    /**
     * Minimum distance in metres between stored points in OnLocationUpdate; CheckValidLocation
     * multiplies the same value by 1000 for its jump limit.
     */
    private int mdistance;
    /**
     * Gate for OnLocationUpdate and for the Start methods, which do nothing while it is true.
     */
    public boolean isRunning = false;
    /**
     * Saved to the track file as 1 or 0; on restore the track is resumed automatically when the
     * saved value is 0.
     */
    private boolean isPaused = false;
    /**
     * Track type; 0 means no track and OnLocationUpdate ignores fixes while it is 0 or below.
     * Start sets 1, the patrol starts set 2, and StartV2 takes it from the caller.
     */
    private int mGeoTrackType = 0;
    /**
     * Span polylines received from Firestore; Resume and CheckPetrolValid test whether the current
     * position is near any point in them.
     */
    private List<ArrayList<GeoPoint>> mGeoPoints = new ArrayList<>();
    private int mChainageNo = 0;
    /**
     * Set while the app's screen is away so that per-point broadcasts are skipped; OnUserBack
     * clears it after resending the whole track.
     */
    private boolean isUserLeave = false;
    public static final String ACTION_TRACKEDLATLONG = "lmdi.imobi.ACTION_TRACKEDLATLONG";
    public static final String ACTION_TRACKED_JSON = "lmdi.imobi.ACTION_TRACKEDJSON";
    public static final String ACTION_TRACK_LASTLOCATION = "lmdi.imobi.ACTION_LASTLOCATION";
    public static final String ACTION_TRACK_TERMINATE = "lmdi.imobi.ACTION_TRACKTERMINATE";
    public static final String ACTION_TRACK_PETROLVALIDATE = "lmdi.imobi.ACTION_PETROLVALIDATE";
    /**
     * Replaced by a new Handler for each fused callback; all of them share the LocationUpdater
     * thread's looper.
     */
    private Handler mHandler;
    /**
     * Speed in km/h from the last distance and speed check; it is sent with each point broadcast
     * and reset to 1 when the first fix is accepted.
     */
    private float mavgSpeed = 1f;
    /**
     * Sequence number for the next stored point; AddDataToTable post-increments it, and a chainage
     * change or a start resets it to 1.
     */
    private int mSequence = 1;
    /**
     * Id returned when the master row is inserted; every stored point and upload carries it.
     */
    private long mMasterId;
    /**
     * Speed limit in km/h: a candidate point whose computed speed is at or above it is dropped.
     */
    private int mspeedTolerance = 75;
    public ITrackUpdateHandler OnTrackUpdate;

    private Boolean mBound = false;

    LocationReceiver locationReceiver;

    /**
     * Uid of the current track; uploads are grouped by it, and StartV2 and StartPetrolV2 restart
     * the track when a different uid is passed.
     */
    private String muid = "";
    /**
     * Shared by the upload loop and UploadTrackTask so that an upload is not started while another
     * is marked as running.
     */
    private static boolean isTrackUpdaterRunning = false;
    /**
     * Number of pending rows as last counted by the observer loop, which refreshes it every 10
     * seconds; the upload loop reads it to decide whether to upload.
     */
    public static int getSyncTracks() {
        return SyncTracks;
    }

    private static int SyncTracks = 0;

    /**
     * A HandlerThread can be started once, so PushTrackLocation starts it only while trackHandler
     * is still null.
     */
    HandlerThread trackThread = new HandlerThread("GeoTrackerThread");
    Handler trackHandler = null;

    /**
     * Points stored in this session, in order; EncodeRoute turns them into the path saved with the
     * End row, and GetTrackDataJson rebuilds them from the table.
     */
    List<LatLng> routePoints = new ArrayList<>();

    LocationUpdaterService locationService;

    /**
     * Binding to LocationUpdaterService is asynchronous, so locationService stays null until
     * onServiceConnected runs.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocationUpdaterService.LocalBinder binder = (LocationUpdaterService.LocalBinder) service;

            locationService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            locationService = null;
            mBound = false;
            // Clearing the flag lets the next MonitorUpdates request fused updates again after the
            // service drops.
            locationUpdateRequested = false;
        }
    };

    /**
     * Creates the instance lazily; the context passed on the first call is kept and contexts
     * passed later are ignored.
     */
    public static GeoTracker GetInstance(Context _context) {
        if (mGeoTracker == null)
            mGeoTracker = new GeoTracker(_context);
        return mGeoTracker;
    }

    /**
     * Returns null if GetInstance has not yet been called.
     */
    public static GeoTracker GetCopy() {
        return mGeoTracker;
    }


    /**
     * The calls below run in a set order: the provider list must exist before any fix arrives, and
     * the restore in LoadExistingTrackInfo may start monitoring and storing points. A stored point
     * starts the upload loop when trackHandler is null, so the later InitializeTrackUpdater call
     * then finds the handler already set and does nothing.
     */
    private GeoTracker(Context _context) {
        this.mContext = _context;
        //initialize a new HandlerThread
        HandlerThread handlerThread = new HandlerThread("LocationUpdater");
        // This thread runs the handlers built in the fused callback, which keeps the checks and
        // database writes off the callback's looper.
        handlerThread.start();

        try {

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(final LocationResult result) {
                    try {
                        // Lower-cased so it can be compared with the entries of mProviders.
                        String providerName = result.getLastLocation().getProvider().toLowerCase();
                        Log.d("TEST_S", "LocationCallback " + providerName);

                        if (mProviders.size() == 0 || mProviders.contains(providerName)) {

                            //Get a reference to the LooperThread’s Looper
                            //pass the Looper reference to a new Handler
                            mHandler = new Handler(handlerThread.getLooper()) {
                                @Override
                                public void handleMessage(Message inputMessage) {
                                    //handle incoming message

                                        if (CheckValidLocation(result.getLastLocation())) {
                                            // Updated before OnLocationUpdate runs, so the next
                                            // jump check compares against this fix even if
                                            // OnLocationUpdate does not store it.
                                            mLastProviderLocation = result.getLastLocation();

                                                OnLocationUpdate(result.getLastLocation());
                                        }
                                }
                            };
                            mHandler.sendMessage(Message.obtain(null, 1));
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        Logger.error(ex);
                    }
                }
            };

                mlocationManager =
                        (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                mFusedLocationProviderClient =
                        LocationServices.getFusedLocationProviderClient(mContext);


                // Must run before LoadExistingTrackInfo, which can start location updates whose
                // callback reads mProviders.
                SetDefaultProviders();
                LoadExistingTrackInfo();
                StartTrackLocationObserver();
                InitializeTrackUpdater();
            locationReceiver = new LocationReceiver();
            Intent mServiceIntent = new Intent(mContext, LocationUpdaterService.class);
            // The foreground service is started when not detected as running; the bind below
            // attaches to it in either case.
            if (!isServiceRunning(LocationUpdaterService.class))  {
                ContextCompat.startForegroundService(mContext, new Intent(mContext, LocationUpdaterService.class));
            }
            try {
                // Drops any earlier binding made with this connection; when none exists the call
                // throws, the exception is only printed, and the finally block binds regardless.
                mContext.unbindService(mServiceConnection);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                mContext.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }



    /**
     * Stores one point and then broadcasts it. The point is added to routePoints before encoding,
     * so the path saved with an End row includes the end point itself. The time is the fix's own
     * time formatted in the device's default time zone. Exceptions are logged and rethrown, so
     * they reach the caller's catch block.
     */
    private void AddDataToTable(Location _location, int _trackstatus) {
        try {
            Log.d("TEST_S", "AddDataToTable");

            routePoints.add(new LatLng(_location.getLatitude(), _location.getLongitude()));

           String encodePath = "";
            // Only End rows carry an encoded path; every other row stores an empty string.
            if (_trackstatus == TrackStatus.End.getValue()) {
                encodePath = EncodeRoute();
            }

            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date resultdate = new Date();
            String mDate = df.format(_location.getTime());

            dbGeoTrack.InsertGPSInfo(
                    mRefId,
                    _location.getLatitude(),
                    _location.getLongitude(),
                    mDate,
                    _location.getProvider(),
                    _location.getAccuracy(),
                    mGeoTrackType,
                    getmChainageNo(),
                    _trackstatus,
                    mSequence++,
                    mMasterId,
                    muid,
                    encodePath);
            // Starts the upload loop lazily the first time a point is stored.
            if (trackHandler == null)
                InitializeTrackUpdater();
            SentlocationaBroadcast(_location);
        } catch (Exception e) {

            e.printStackTrace();
            Logger.error(e);
            throw e;
        }
    }

    /**
     * Encodes the session's points with the polyline algorithm; any exception yields an empty path
     * instead of failing the insert.
     */
    private String EncodeRoute() {
        try
        {
            return PolyUtil.encode(routePoints);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * A fresh track inserts a new master row and keeps its id in mMasterId; otherwise the chainage
     * of the existing master row identified by mMasterId is updated.
     */
    private void AddTrackMain(int _refId, int _chainagefrom, boolean isfreash) {
        try {

            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            if (isfreash)
                mMasterId = dbGeoTrack.InsertTrackMain(_refId, mGeoTrackType, mdistance, mChainageNo, muid);
            else {
                dbGeoTrack.UpdateChainageNo(_refId, mChainageNo, mMasterId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }


    /**
     * Requests location updates, then replaces the provider filter from a comma-separated string
     * such as "gps,fused", which becomes two entries; entries are not trimmed, and an empty string
     * leaves the current filter unchanged.
     */
    public void Init(String _providers) {
        try {
            MonitorUpdates();
            if (_providers.length() > 0) {
                String[] arrproviders = _providers.split(",");
                if (arrproviders.length > 0) {
                    mProviders.clear();
                    // Arrays.asList gives a fixed-size view, so its entries are copied into the
                    // resizable list instead of replacing it.
                    List<String> mprov = Arrays.asList(arrproviders);
                    mProviders.addAll(mprov);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }

    /**
     * Runs UploadTrackInfo on an AsyncTask background thread and clears the shared running flag
     * once the upload returns.
     */
    private static class UploadTrackTask extends AsyncTask<Void, Void, Void> {
        WeakReference<GeoTracker> trackerRef;

        @Override
        protected Void doInBackground(Void... params) {
            trackerRef.get().UploadTrackInfo();
            isTrackUpdaterRunning = false;
            return null;
        }
    }






    /**
     * Accepts a fix when its accuracy is under mAccuracy and it is no more than mdistance * 1000
     * metres from the last accepted fused fix. With mdistance 10 the limit is 10,000 m, so a fix
     * 12 km away is rejected. The first fix after startup has nothing to compare with and is
     * accepted. A null fix or any exception yields false.
     */
    private boolean CheckValidLocation(Location location) {

        boolean isValid = false;
        try {
            if (location.getAccuracy() < mAccuracy) {
                if (mLastProviderLocation == null) {
                    isValid = true;
                    // The speed is reset so that the first broadcast point does not carry a speed
                    // from an earlier track.
                    mavgSpeed = 1;
                }
                if (mLastProviderLocation != null) {
                    float distance = 0;
                    float[] results = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            mLastProviderLocation.getLatitude(), mLastProviderLocation.getLongitude(), results);
                     distance = results[0];
                    Log.d("TEST_S", "CheckValidLocation "+distance);
                    // With the default mdistance of 0 this passes only when the new fix is at the
                    // same position as the last accepted one.
                    if (distance <= mdistance * 1000) {
                        isValid = true;

                    }
                }
            }
            return isValid;
        } catch (Exception e) {
            Logger.error(e);
            return isValid;
        }
    }

    /**
     * Stores a fix when a track is running and the fix is far enough and slow enough. For example,
     * with mdistance 20 and tolerance 75, a fix 50 m and 5000 ms after the last stored point gives
     * 50 / 5000 * 3600 = 36 km/h and is stored, while 200 m in 5000 ms gives 144 km/h and is
     * dropped.
     */
    public void OnLocationUpdate(Location _location) {
        try {
            if (!isRunning) {
                return;
            }
            if (mGeoTrackType<=0)
            {
                return;
            }
            // The first fix of a track is stored without any distance or speed test.
            if (mLastAddedLocation == null) {
                AddDataToTable(_location, TrackStatus.Log.getValue());

            } else {
                long timeDelta = _location.getTime() - mLastAddedLocation.getTime();
                long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeDelta);
                float distance = 0;
                float[] results = new float[1];
                Location.distanceBetween(
                        mLastAddedLocation.getLatitude(), mLastAddedLocation.getLongitude(),
                        _location.getLatitude(), _location.getLongitude(), results);
                distance = results[0];
                Log.d("TEST_S", "OnLocationUpdate distance :"+distance);

                // Fixes that are too close or too fast return before mLastAddedLocation changes,
                // so the next fix is measured from the last stored point and slow movement adds up
                // until it crosses the threshold.
                if (distance >= mdistance) {
                    // metres per millisecond * 3600 gives km/h
                    mavgSpeed = distance / timeDelta * 3600;
                    if (mavgSpeed < mspeedTolerance) {
                        AddDataToTable(_location, TrackStatus.Log.getValue());
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            // Reached only after a row was written, including the first fix of a track.
            mLastAddedLocation = _location;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }





    /**
     * Requests fused updates once per request cycle and binds to the service on every call.
     * Without fine or coarse location permission it returns at once, skipping the bind as well.
     */
    public void MonitorUpdates() {
        try {
            if (!locationUpdateRequested) {

                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                LocationRequest mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(UPDATE_INTERVAL);
                mLocationRequest.setFastestInterval(UPDATE_INTERVAL / 2);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The callback is tied to the looper of the thread calling this method.
                mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest,
                        locationCallback,
                        Looper.myLooper());
                // Asks the client to deliver any fixes it is holding in a batch right away.
                mFusedLocationProviderClient.flushLocations();
                locationUpdateRequested = true;
                if (locationReceiver == null)
                    locationReceiver = new LocationReceiver();
                // The service's local broadcasts feed the same checks through LocationReceiver, so
                // fixes can arrive by both paths.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(locationReceiver, new IntentFilter(LocationUpdaterService.ACTION_BROADCAST));
            }


            Intent mServiceIntent = new Intent(mContext.getApplicationContext(), LocationUpdaterService.class);
            // Binding happens on each call, using the application context; the ServiceConnection
            // handles the result.
            mContext.getApplicationContext().bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            // On the first call the binding is still pending and locationService is null, so the
            // faster request reaches the service only on later calls.
            if (locationService != null) {
                locationService.RequestFasterLocationUpdates();

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * Rebuilds state from the "imtrack" file written by SaveTrackTmpFile. Identity fields and the
     * last position are restored whenever the file exists; track settings and monitoring are
     * restored only when the saved pause flag is 0. A paused track therefore stays stopped until
     * Resume is called.
     */
    private void LoadExistingTrackInfo() {

        IM_TrackInfo trackInfo = (IM_TrackInfo) FileManager.ReadObjectFile(
                mContext,
                "imtrack");
        try {
            if (trackInfo != null) {
                Location lastLocation = new Location("gps");
                lastLocation.setLatitude(trackInfo.getLastLat());
                lastLocation.setLongitude(trackInfo.getLastLng());

                mLastAddedLocation = lastLocation;
                muid = trackInfo.getMuid();
                mRefId = trackInfo.getRefId();
                // A missing sequence id falls back to "1".
                mSequence = Integer.parseInt(trackInfo.getmSeqId() == null?"1":trackInfo.getmSeqId());
            }
            if(trackInfo!=null && trackInfo.getmPaused() == 0) {

                mChainageNo = trackInfo.getChainageNo();
                mdistance = trackInfo.getDistance();
                mGeoTrackType = trackInfo.getTrackType();
                mMasterId = trackInfo.getmMasterId();
                // Restarting with false stores the current best location as a Log row, not a new
                // Start row.
                StartMonitoring(false);
                isRunning = true;

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Every 10 seconds counts the pending rows into SyncTracks, on a dedicated "LocationObserver"
     * thread; the first count runs 10 seconds after construction.
     */
    private void StartTrackLocationObserver()
    {

        final HandlerThread handlerThread = new HandlerThread("LocationObserver");
        handlerThread.start();
        //Get a reference to the LooperThread’s Looper
        //pass the Looper reference to a new Handler
        Handler handler = new Handler(handlerThread.getLooper());
        try {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
                    SyncTracks = dbGeoTrack.GetGPSInfos().size();

                    // The new Handler binds to the looper of the thread running this runnable, so
                    // every later count stays on the LocationObserver thread.
                    new Handler().postDelayed(this, 10000);

                }
            }, 10000);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    private void InitializeTrackUpdater()
    {
        try {
            PushTrackLocation();

        } catch (Exception e) {
            Logger.error(e);

        }
    }
    /**
     * Starts a loop on GeoTrackerThread that runs every 6 seconds and uploads when the last count
     * shows pending rows and no upload is marked as running. Because the count is refreshed every
     * 10 seconds, a new row can wait up to roughly 16 seconds before it is uploaded.
     */
    private void PushTrackLocation() {
        if (trackHandler == null) {
            trackThread.start();

            trackHandler = new Handler(trackThread.getLooper());

            trackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isTrackUpdaterRunning && getSyncTracks() > 0) {

                        isTrackUpdaterRunning = true;
                        UploadTrackInfo();
                    }
                    // UploadTrackInfo runs synchronously on this thread, so the upload has
                    // finished by the time the flag is cleared.
                    isTrackUpdaterRunning = false;
                    // Reschedules on the GeoTrackerThread looper, since that is the thread running
                    // this runnable.
                    new Handler().postDelayed(this, (6000));
                }

            });
        }

    }
    /**
     * Writes the pause position as a Log row, using the last stored point or else the client's
     * current best location, then marks the track paused, saves the file and stops fused updates.
     * The service is left running; Stop ends it.
     */
    public void Pause() {
        try {

            if (mLastAddedLocation != null) {
                AddDataToTable(mLastAddedLocation, TrackStatus.Log.getValue());
            } else {
                Location currentLocation = imobiClient.GetInstance(mContext, null).getcurrentBestLocation();
                if (currentLocation != null) {
                    AddDataToTable(currentLocation, TrackStatus.Log.getValue());
                }
            }
            isRunning = false;
            isPaused = true;
            SaveTrackTmpFile();
            mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
            locationUpdateRequested = false;

            // If the receiver is not registered this throws, and the catch below logs it.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    /**
     * Resumes a paused track when the current position is within _distance metres of a reference
     * point and returns whether it did. With _distance 100, a position 80 m from the last stored
     * point resumes the track. If mLastAddedLocation is null, the exception is caught and false is
     * returned.
     */
    public boolean Resume(int _distance) {
        boolean resume = false;
        try {
            if (mGeoTrackType > 1) {
                // For patrol tracks with loaded spans, the reference is every point of every span;
                // the break leaves only the inner loop, so later spans are still checked, and this
                // branch returns here without saving the file.
                if (mGeoPoints != null && mGeoPoints.size() > 0)   {
                    for (ArrayList<GeoPoint> geoPoints : mGeoPoints) {
                        float distance = 0;
                        float[] results = new float[1];
                        for (GeoPoint mgeoPoint : geoPoints) {
                            Location.distanceBetween(
                                    imobiClient.getLatitude(), imobiClient.getLongitude(),
                                    mgeoPoint.getLatitude(), mgeoPoint.getLongitude(), results);
                            distance = results[0];
                            if (distance <= _distance) {
                                resume = true;
                                isRunning = true;
                                // Repeated calls are harmless for the fused request because of
                                // locationUpdateRequested, but each call binds again.
                                MonitorUpdates();
                                break;
                            }
                        }

                    }
                    return resume;
                }
                float distance = 0;
                float[] results = new float[1];
                Location.distanceBetween(
                        mLastAddedLocation.getLatitude(), mLastAddedLocation.getLongitude(),
                        imobiClient.getLatitude(), imobiClient.getLongitude(), results);
                distance = results[0];

                if (distance <= _distance) {
                    resume = true;
                    isPaused = false;
                    isRunning = true;
                    SaveTrackTmpFile();
                }

            } else {
                float distance = 0;
                float[] results = new float[1];
                Location.distanceBetween(
                        mLastAddedLocation.getLatitude(), mLastAddedLocation.getLongitude(),
                        imobiClient.getLatitude(), imobiClient.getLongitude(), results);
                distance = results[0];
                if (distance <= _distance) {
                    resume = true;
                    isPaused = false;
                    isRunning = true;
                    SaveTrackTmpFile();
                }
            }
            // MonitorUpdates runs after the flags are set, so fixes that arrive at once pass the
            // isRunning gate.
            if(resume) {
                MonitorUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
        return resume;
    }

    /**
     * Marks the screen as away only while a track is running; broadcasts of single points then
     * stop until OnUserBack.
     */
    public void OnUserLeave() {

        if (isRunning) {
            isUserLeave = true;
        }

    }

    /**
     * Broadcasts the last accepted fused fix, or a null extra when none has been accepted yet.
     */
    @SuppressLint("MissingPermission")
    public void GetTrackLocation()
    {
        try {
            if (mLastProviderLocation != null)
                SentBroadcastLastLocation(mLastProviderLocation);
            else SentBroadcastLastLocation(null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Listens to the "data" collection under document "user" plus the logged-in id, in the
     * collection named by the app's "domain" metadata value. Each call adds another listener with
     * this instance as the receiver.
     */
    public void GetTrackUpdate() {
        try {

            imAuthData authData = DBAuthentication.GetInstance(mContext).GetAuthenticationData();

            FirebaseFirestore db = FirebaseFirestore.getInstance();

            int mOrgSrNo = authData.getId();
            db.collection(mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("domain")).document("user" + mOrgSrNo)
                    .collection("data")
                    .addSnapshotListener(this);

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }


    /**
     * Handles added documents only. Each added document clears mGeoPoints, including one whose
     * refid differs from the current track. A matching document gets a listener on its "Spans"
     * subcollection, and each span is sent as JSON such as {"latlng":[[lat,lng],...],"spanId":id}
     * with track type 2.
     */
    @Override
    public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
        // A snapshot error is ignored and no data is changed.
        if (e != null) {
            return;
        }

        for (DocumentChange dc : snapshot.getDocumentChanges()) {
            DocumentSnapshot rootData = dc.getDocument();

            switch (dc.getType()) {
                case ADDED:

                    try {
                        mGeoPoints.clear();
                        if (rootData.getData().get("refid") != null) {
                            // This local variable hides the field, which is read through
                            // this.mRefId on the next line.
                            int mRefId = Integer.parseInt(rootData.getData().get("refid").toString());
                            if (this.mRefId != mRefId)
                                continue;
                            try {

                                rootData.getReference().collection("Spans").addSnapshotListener(new EventListener<QuerySnapshot>() {
                                    @Override
                                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                                        @Nullable FirebaseFirestoreException e) {
                                        try {

                                            // A snapshot lists every span document each time it
                                            // fires, so spans are appended to mGeoPoints again on
                                            // every later change.
                                            for (DocumentSnapshot document : snapshots.getDocuments()) {

                                                ArrayList<GeoPoint> geoPoints = (ArrayList<GeoPoint>) document.getData().get("latlng");
                                                mGeoPoints.add(geoPoints);

                                                JSONObject _obj = new JSONObject();
                                                JSONArray finalarray = new JSONArray();

                                                for (GeoPoint point : geoPoints) {

                                                    JSONArray waypoint = new JSONArray();
                                                    waypoint.put(point.getLatitude());
                                                    waypoint.put(point.getLongitude());
                                                    finalarray.put(waypoint);
                                                }
                                                _obj.put("latlng", finalarray);
                                                _obj.put("spanId", document.getData().get("id"));
                                                String trackData = _obj.toString();

                                                SentBroadcastTrackJsonData(trackData, 2);
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(mContext, "Unable to load route data", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "Route data is not in correct format", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case MODIFIED:
                    break;
                case REMOVED:
                    break;
            }
        }
    }

    /**
     * Linear search over the batch headers for the one whose "uid" equals the row's UID; returns
     * null when none matches, which starts a new batch.
     */
    private JSONObject GetObject(Map<JSONObject, JSONArray> map, ContentValues value) throws JSONException {
        for (JSONObject jobj : map.keySet()) {
            if (jobj.getString("uid").equals(value.getAsString("UID")))
                return jobj;
        }
        return null;
    }

    /**
     * Groups pending rows by uid and sends one request per uid. For example, rows 5 and 6 with uid
     * A and row 7 with uid B give two requests whose "id" fields are "5,6" and "7". On Success
     * those ids are marked as synced; any other result leaves the rows pending for the next loop.
     * Returns the pending count read at the start, not the number uploaded.
     */
    public int UploadTrackInfo()
    {
        int locations = 0;
        try {
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            List<ContentValues> _pendinglocs = dbGeoTrack.GetGPSInfos();


            locations = _pendinglocs.size();

            // JSONObject does not override equals or hashCode, so keys are matched by identity and
            // changing a header's "id" later does not break lookups.
            Map<JSONObject, JSONArray> allLocationObject =
                    new HashMap<JSONObject, JSONArray>();

            if (!_pendinglocs.isEmpty()) {
                for (ContentValues locValue : _pendinglocs) {

                    JSONObject locJsonObj = GetObject(allLocationObject, locValue);

                    if (locJsonObj == null) {
                        locJsonObj = new JSONObject();
                        // The header is built from the first row of each uid; the id list grows as
                        // more rows join it.
                        locJsonObj.put("id", locValue.getAsString("ID"));
                        locJsonObj.put("Refid", locValue.getAsInteger("REFID"));
                        locJsonObj.put("TrackType", locValue.getAsInteger("TRACKTYPE"));
                        // Fixed header values sent with every batch of this kind.
                        locJsonObj.put("command", 3);
                        locJsonObj.put("masterid", locValue.getAsLong("MASTER_ID"));
                        locJsonObj.put("uid", locValue.getAsString("UID"));
                        locJsonObj.put("version", 4);
                        JSONArray allLocJsonObject = new JSONArray();


                        // Entries are positional, so this block and the copy in the else branch
                        // must keep the same order.
                        JSONArray jarray = new JSONArray();
                        jarray.put(locValue.getAsString("ID"));
                        jarray.put(locValue.getAsDouble("GPSLAT"));
                        jarray.put(locValue.getAsDouble("GPSLNG"));
                        jarray.put(locValue.getAsString("GPSTIME"));
                        jarray.put(locValue.getAsString("TRACKTYPE"));
                        jarray.put(locValue.getAsInteger("CHAINAGE"));
                        jarray.put(locValue.getAsInteger("TRACKSTATE"));
                        jarray.put(locValue.getAsString("GPSPROV"));
                        jarray.put(locValue.getAsInteger("TRACKSEQ"));
                        jarray.put(locValue.getAsLong("MASTER_ID"));
                        jarray.put(locValue.getAsString("UID"));
                        jarray.put(locValue.getAsString("PATHTXT"));

                        allLocJsonObject.put(jarray);
                        allLocationObject.put(locJsonObj, allLocJsonObject);
                    } else {
                        String id = locJsonObj.getString("id");
                        // Appends the row id to the comma-separated list that the success path
                        // passes to UpdateGPSInfoAsSynced.
                        locJsonObj.put("id", String.format("%s,%s", id, locValue.getAsString("ID")));
                        JSONArray onlineJsonObject = allLocationObject.get(locJsonObj);


                        JSONArray jarray = new JSONArray();
                        jarray.put(locValue.getAsString("ID"));
                        jarray.put(locValue.getAsDouble("GPSLAT"));
                        jarray.put(locValue.getAsDouble("GPSLNG"));
                        jarray.put(locValue.getAsString("GPSTIME"));
                        jarray.put(locValue.getAsString("TRACKTYPE"));
                        jarray.put(locValue.getAsInteger("CHAINAGE"));
                        jarray.put(locValue.getAsInteger("TRACKSTATE"));
                        jarray.put(locValue.getAsString("GPSPROV"));
                        jarray.put(locValue.getAsInteger("TRACKSEQ"));
                        jarray.put(locValue.getAsLong("MASTER_ID"));
                        jarray.put(locValue.getAsString("UID"));
                        jarray.put(locValue.getAsString("PATHTXT"));

                        onlineJsonObject.put(jarray);
                    }
                }
            }

            if (!allLocationObject.isEmpty()) {
                for (JSONObject trackInfoObj : allLocationObject.keySet()) {
                    try {
                        // Read before "locations" is added; it holds the joined ids for this uid.
                        String resultID = trackInfoObj.getString("id");


                        trackInfoObj.put("locations", allLocationObject.get(trackInfoObj));
                        JSONObject responseObj = JSONParser.GetInstance(mContext).JsonTrackInfo(trackInfoObj.toString());
                        // A null response skips this batch and leaves its rows pending.
                        if (responseObj == null)
                            continue;

                        if (responseObj.getBoolean("Success")) {
                            dbGeoTrack.UpdateGPSInfoAsSynced(resultID);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
        return locations;
    }
    /**
     * From Android O onward this scans the app's running process list; earlier versions scan
     * getRunningServices for the service's class name.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List< ActivityManager.RunningAppProcessInfo > processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo service : processes) {
                    if (serviceClass.getName().equals(service.getClass().getName())) {
                        return true;
                    }
                }
            }
        } else {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes an End row carrying the encoded route, from the last stored point or else the current
     * best location, then stops fused updates, the bound service and the receiver. The track file
     * is not deleted here; Clear does that.
     */
    public void Stop() {
        try {
            imobiClient client = imobiClient.GetInstance(mContext, null);
            if (mLastAddedLocation != null) {
                AddDataToTable(mLastAddedLocation, TrackStatus.End.getValue());
            } else {
                Location currentLocation = client.getcurrentBestLocation();
                if (currentLocation != null) {
                    AddDataToTable(currentLocation, TrackStatus.End.getValue());
                }
            }
            isRunning = false;
            mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
            locationUpdateRequested = false;

            // The service is stopped only when it is bound.
            if(locationService != null) {
                locationService.RemoveLocationUpdates();
                mContext.stopService(new Intent(mContext, LocationUpdaterService.class));
            }
            if(locationReceiver != null)
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(locationReceiver);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    public int getmChainageNo() {
        return mChainageNo;
    }

    /**
     * Resets the sequence to 1 and updates the chainage on the current master row. In the Start
     * methods this runs before the fresh master insert, so it updates the row named by the
     * previous mMasterId.
     */
    public void setmChainageNo(int _mChainageFrom) {
        mChainageNo = _mChainageFrom;
        mSequence = 1;
        AddTrackMain(mRefId, _mChainageFrom, false);
    }

    /**
     * Requests updates, marks the track running, stores the current best location as a Start row
     * on a fresh start or a Log row on a restore, and saves the file. Returns true unless an
     * exception is thrown.
     */
    private boolean StartMonitoring(boolean isFresh) {
        try {
            Log.d("TEST_S"  , "StratMonitoring");


            MonitorUpdates();

            isRunning = true;
            isPaused = false;
           Location currentLocation = imobiClient.GetInstance(mContext, null).getcurrentBestLocation();
            if (currentLocation != null) {
                AddDataToTable(currentLocation, isFresh?TrackStatus.Start.getValue():TrackStatus.Log.getValue());

            }
            SaveTrackTmpFile();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
        return false;
    }


    /**
     * Same steps as StartMonitoring, but the file is saved before the first point, so its sequence
     * id is the value before that point's increment, and the first point is always a Start row.
     */
    private void StartPetrolling() {
        try {

            MonitorUpdates();
            isRunning = true;
            isPaused = false;
            SaveTrackTmpFile();
            Location currentLocation = imobiClient.GetInstance(mContext, null).getcurrentBestLocation();
            if (currentLocation != null) {
                AddDataToTable(currentLocation, TrackStatus.Start.getValue());

            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    /**
     * Starts a patrol (track type 2) unless one is running. All stored points and master rows are
     * cleared first, so rows not yet uploaded are discarded.
     */
    public void StartPetrol(int _refId, int _distance) {
        if(!isRunning) {
            mdistance = _distance;
            // isRunning is set before the setup steps, so a fix arriving during setup can be
            // checked against the new settings.
            isRunning = true;
            mRefId = _refId;
            mLastAddedLocation = null;
            setmChainageNo(0);
            mGeoTrackType = 2;
            mSequence = 1;
            routePoints.clear();
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            dbGeoTrack.ClearAllGpsInfo();
            dbGeoTrack.ClearAllTrackMain();
            AddTrackMain(_refId, mChainageNo, true);
            StartPetrolling();
        }

    }
    /**
     * Same as the two-argument StartPetrol, but also sets the speed tolerance used by
     * OnLocationUpdate.
     */
    public void StartPetrol(int _refId, int _distance, int _speedTolerance) {
        if(!isRunning) {
            mspeedTolerance = _speedTolerance;
            mdistance = _distance;
            isRunning = true;
            mRefId = _refId;
            mLastAddedLocation = null;
            setmChainageNo(0);
            mGeoTrackType = 2;
            mSequence = 1;
            routePoints.clear();
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            dbGeoTrack.ClearAllGpsInfo();
            dbGeoTrack.ClearAllTrackMain();
            AddTrackMain(_refId, mChainageNo, true);

            StartPetrolling();
        }

    }

    /**
     * Also restarts a running patrol when the uid differs; muid is set before AddTrackMain, so the
     * new master row carries the new uid.
     */
    public void StartPetrolV2(int _refId, int _distance, String _uid) {
        if(!isRunning || !_uid.equals(muid) ) {
            mdistance = _distance;
            isRunning = true;
            mRefId = _refId;
            mLastAddedLocation = null;
            setmChainageNo(0);
            mGeoTrackType = 2;
            mSequence = 1;
            muid = (_uid);
            routePoints.clear();
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            dbGeoTrack.ClearAllGpsInfo();
            dbGeoTrack.ClearAllTrackMain();
            AddTrackMain(_refId, mChainageNo, true);
            StartPetrolling();
        }
    }

    /**
     * Starts a track of the caller's type, replacing a running one when the uid differs. A type of
     * 0 or below makes OnLocationUpdate ignore every fix. Returns the result of StartMonitoring,
     * or false when nothing is started.
     */
    public boolean StartV2(int _refId, int _distance,int _chainageNo , String _uid , int _traceType) {
        Log.d("TEST_S", "StartV2");
        if (!isRunning || !_uid.equals(muid)) {
            mdistance = _distance;

            mRefId = _refId;
            setmChainageNo(_chainageNo);
            mGeoTrackType = _traceType;
            mSequence = 1;
            muid = (_uid);
            routePoints.clear();
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            dbGeoTrack.ClearAllGpsInfo();
            dbGeoTrack.ClearAllTrackMain();
            AddTrackMain(_refId, _chainageNo, true);
            return StartMonitoring(true);
        }
        return false;
    }

    /**
     * Starts a track of type 1 unless one is running; like the patrol starts, it clears every
     * stored point and master row first.
     */
    public boolean Start(int _refId, int _distance, int _chainagefrom) {
        if (!isRunning) {
            mdistance = _distance;
            mRefId = _refId;
            setmChainageNo(_chainagefrom);
            mGeoTrackType = 1;
            mSequence = 1;
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            routePoints.clear();
            dbGeoTrack.ClearAllGpsInfo();
            dbGeoTrack.ClearAllTrackMain();
            AddTrackMain(_refId, _chainagefrom, true);
            return StartMonitoring(true);
        }
        return false;
    }

    /**
     * Same as the three-argument Start, but also sets the speed tolerance.
     */
    public boolean Start(int _refId, int _distance, int _chainagefrom , int _speedTolerance) {
        if (!isRunning) {
            mspeedTolerance = _speedTolerance;
            mdistance = _distance;
            mRefId = _refId;
            setmChainageNo(_chainagefrom);
            mGeoTrackType = 1;
            mSequence = 1;
            routePoints.clear();
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            dbGeoTrack.ClearAllGpsInfo();
            dbGeoTrack.ClearAllTrackMain();
            AddTrackMain(_refId, _chainagefrom, true);
            return StartMonitoring(true);
        }
        return false;
    }



    /**
     * Deletes the saved track file and forgets the last stored point, so the next track starts
     * without a distance reference.
     */
    private void ClearData() {
        try {
            FileManager.DeleteFiles(mContext, new String[]{"imtrack.im"});
            mLastAddedLocation = null;

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }

    /**
     * Stop runs first so that the End row can still use mLastAddedLocation before ClearData drops
     * it.
     */
    public void Clear() {
        Stop();
        ClearData();
    }


    /**
     * Writes the current track state under "imtrack", the name LoadExistingTrackInfo reads; the
     * last position is written only when a point has been stored.
     */
    private void SaveTrackTmpFile() {
        try {
            IM_TrackInfo trackInfo = new IM_TrackInfo();
            trackInfo.setDistance(mdistance);
            trackInfo.setRefId(mRefId);
            trackInfo.setmPaused(isPaused?1:0);
            trackInfo.setTrackType(mGeoTrackType);
            trackInfo.setChainageNo(getmChainageNo());
            trackInfo.setmMasterId(mMasterId);
            trackInfo.setMuid(muid);
            trackInfo.setmSeqId(String.valueOf(mSequence));

            if (mLastAddedLocation != null) {
                trackInfo.setLastLat(mLastAddedLocation.getLatitude());
                trackInfo.setLastLng(mLastAddedLocation.getLongitude());
            }

            FileManager.SaveFileToSD(mContext, "imtrack", trackInfo);

        } catch (Exception e) {
            Logger.error(e);
        }
    }
    /**
     * Builds a new snapshot of the track state without the last position, in the form
     * SaveTrackInfo accepts.
     */
    public IM_TrackInfo GetTrackInfo() {
        IM_TrackInfo trackInfo = new IM_TrackInfo();
        try {
            trackInfo.setDistance(mdistance);
            trackInfo.setRefId(mRefId);
            trackInfo.setmPaused(isPaused ? 1 : 0);
            trackInfo.setTrackType(mGeoTrackType);
            trackInfo.setChainageNo(getmChainageNo());
            trackInfo.setmMasterId(mMasterId);
            trackInfo.setmSeqId(String.valueOf(mSequence));
            trackInfo.setMuid(muid);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
        return trackInfo;
    }

    /**
     * Same parsing as Init, without requesting location updates.
     */
    public void SetProviders(String _providers) {
        try {
            if (_providers.length() > 0) {
                String[] arrproviders = _providers.split(",");
                if (arrproviders.length > 0) {
                    mProviders.clear();
                    List<String> mprov = Arrays.asList(arrproviders);
                    mProviders.addAll(mprov);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }

    private void SetDefaultProviders() {
        mProviders = new ArrayList<>();
    }

    /**
     * Returns the stored points of a track as {"latlng":[[lat,lng],...]} and rebuilds in-memory
     * state from them. routePoints is refilled so a later End row encodes the whole track,
     * mLastAddedLocation becomes the last row's position, and mSequence continues after its
     * TRACKSEQ, e.g. 14 gives 15. With no rows the result is "{}" and only routePoints is emptied.
     */
    private String GetTrackDataJson(int _refId, int _trackType)
    {
        String json = "";
        try
        {
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            List<ContentValues> lsttrack = dbGeoTrack.GetGPSInfos(String.valueOf(_refId),String.valueOf(_trackType), mMasterId);
            JSONObject geolocList = new JSONObject();
            JSONArray finalarray = new JSONArray();
            routePoints.clear();
            if (lsttrack.size() > 0) {
                for (ContentValues track : lsttrack) {
                    routePoints.add(new LatLng(track.getAsDouble("GPSLAT"),track.getAsDouble("GPSLNG")));
                    JSONArray locations = new JSONArray();
                    locations.put(track.getAsDouble("GPSLAT"));
                    locations.put(track.getAsDouble("GPSLNG"));
                    finalarray.put(locations);
                }
                Location location = new Location(LocationManager.GPS_PROVIDER);
                ContentValues lastvalues = lsttrack.get(lsttrack.size() - 1);
                location.setLatitude(lastvalues.getAsDouble("GPSLAT"));
                location.setLongitude(lastvalues.getAsDouble("GPSLNG"));
                mLastAddedLocation = location;
                mSequence = lastvalues.getAsInteger("TRACKSEQ") + 1;
                geolocList.put("latlng", finalarray);
            }

            json = geolocList.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
        return json;

    }

    /**
     * Restores the type, chainage, distance and master id from the first master row for the
     * reference id, then loads the points through GetTrackDataJson. Without a master row the
     * fields keep their values.
     */
    public String LoadTrackData(int _refId, int _trackType) {
        String json = "";
        try {
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            List<ContentValues> lstMain = dbGeoTrack.GetGPSInfoMain(String.valueOf(_refId));
            if (lstMain.size() > 0) {
                ContentValues values = lstMain.get(0);
                mGeoTrackType = values.getAsInteger("TRACKTYPE");
                mChainageNo = values.getAsInteger("CHAINAGENO");
                mdistance = values.getAsInteger("DISTANCE");
                mMasterId = values.getAsLong("MASTER_ID");
                mRefId = _refId;
            }
            json = GetTrackDataJson(_refId,_trackType);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
        return json;
    }

    /**
     * Restores the track settings from the first master row, but not the master id, then
     * subscribes to the Firestore route data.
     */
    public void LoadPetrolingData(int _refId) {
        try {
            mRefId = _refId;
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            List<ContentValues> lstMain = dbGeoTrack.GetGPSInfoMain(String.valueOf(_refId));
            if (lstMain.size() > 0) {
                ContentValues values = lstMain.get(0);
                mGeoTrackType = values.getAsInteger("TRACKTYPE");
                mChainageNo = values.getAsInteger("CHAINAGENO");
                mdistance = values.getAsInteger("DISTANCE");
                mRefId = _refId;

            }
            GetTrackUpdate();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
    }

    /**
     * Broadcasts whether the current position is within _distance metres of any loaded span point.
     * With no spans loaded, "trackAvailable" is false and "valid" stays false. For example, with
     * _distance 50, a point 30 m away sets valid to true.
     */
    public void CheckPetrolValid(int _distance) {
        boolean isValid = false;
        boolean isForFetch = true;
        if (mGeoPoints!=null && mGeoPoints.size() > 0) {
            for (ArrayList<GeoPoint> geoPoints : mGeoPoints) {
                float distance = 0;
                float[] results = new float[1];
                for (GeoPoint mgeoPoint : geoPoints) {
                    Location.distanceBetween(
                            imobiClient.getLatitude(), imobiClient.getLongitude(),
                            mgeoPoint.getLatitude(), mgeoPoint.getLongitude(), results);
                    distance = results[0];
                    if (distance <= _distance) {
                        isValid = true;
                        break;
                    }
                }

            }
        }
        else {
            isForFetch = false;
        }
        SentBroadcastTrackPetrolValidate(isValid,isForFetch);

    }

        /**
         * Uploads all rows for the info's reference id and track type in one request and returns
         * true on Success, after deleting those rows and their master row. Each row is an 11-entry
         * array without the path, and the header adds the sequence id.
         */
        public boolean SaveTrackInfo(IM_TrackInfo _info) {
        try {
            DBGeoTrack dbGeoTrack = DBGeoTrack.GetInstance(mContext);
            List<ContentValues> _pendinglocs = dbGeoTrack.GetGPSInfosforSync(String.valueOf(_info.getRefId()),String.valueOf(_info.getTrackType()));
            JSONObject locJsonObj = new JSONObject();
            locJsonObj.put("Refid", _info.getRefId());
            locJsonObj.put("TrackType", _info.getTrackType());
            locJsonObj.put("command", 1);
            locJsonObj.put("masterid", _info.getmMasterId());
            locJsonObj.put("seqid", _info.getmSeqId());
            locJsonObj.put("uid", _info.getMuid());
            locJsonObj.put("version", 4);

            JSONArray allLocJsonObject = new JSONArray();
            for(ContentValues value : _pendinglocs)
            {
                JSONArray jarray = new JSONArray();
                jarray.put(value.getAsString("ID"));
                jarray.put(value.getAsDouble("GPSLAT"));
                jarray.put(value.getAsDouble("GPSLNG"));
                jarray.put(value.getAsString("GPSTIME"));
                jarray.put(value.getAsString("TRACKTYPE"));
                jarray.put(value.getAsInteger("CHAINAGE"));
                jarray.put(value.getAsInteger("TRACKSTATE"));
                jarray.put(value.getAsString("GPSPROV"));
                jarray.put(value.getAsInteger("TRACKSEQ"));
                jarray.put(value.getAsLong("MASTER_ID"));
                // Read as a long, unlike the string read in UploadTrackInfo.
                jarray.put(value.getAsLong("UID"));
                allLocJsonObject.put(jarray);
            }

            locJsonObj.put("locations",allLocJsonObject);
            JSONObject responseObj = JSONParser.GetInstance(mContext).JsonTrackInfo(locJsonObj.toString());
            if (responseObj == null)
                return false;

            // A cleanup failure is logged but does not change the result, which is still true.
            if (responseObj.getBoolean("Success")) {
                try {
                    dbGeoTrack.ClearGPSInfo(String.valueOf(_info.getRefId()));
                    dbGeoTrack.ClearTrackMain(String.valueOf(_info.getRefId()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.error(ex);
                }
                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e);
        }
        return false;
    }




    /**
     * The broadcast is limited to this app's package; the location extra may be null.
     */
    private void SentBroadcastLastLocation(Location lastLocation)
    {
        try {
            Intent intent = new Intent(ACTION_TRACK_LASTLOCATION);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("location",lastLocation);
            mContext.sendBroadcast(intent);
        }
        catch(Exception ex)
        {
            Logger.error(ex);
        }
    }
    /**
     * Sends one stored point with the current track type and speed, unless the screen is away.
     */
    private void SentlocationaBroadcast(Location location) {
        try {
            if (isUserLeave)
                return;
            Intent intent = new Intent(ACTION_TRACKEDLATLONG);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("lat", location.getLatitude());
            intent.putExtra("lng", location.getLongitude());
            intent.putExtra("tracktype", mGeoTrackType);
            intent.putExtra("speed", mavgSpeed);
            mContext.sendBroadcast(intent);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private void SentBroadcastTrackJsonData(String jsondata,int _trackType) {
        try {
            Intent intent = new Intent(ACTION_TRACKED_JSON);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("json", jsondata);
            intent.putExtra("tracktype", _trackType);
            mContext.sendBroadcast(intent);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private void SentBroadcastTrackPetrolValidate(boolean isValid,boolean isDataforFetch) {
        try {
            Intent intent = new Intent(ACTION_TRACK_PETROLVALIDATE);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("valid", isValid);
            intent.putExtra("trackAvailable",isDataforFetch);
            mContext.sendBroadcast(intent);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
    /**
     * Resends the whole track while it is running. GetTrackDataJson also resets mLastAddedLocation
     * and mSequence from the table as a side effect.
     */
    public void OnUserBack() {
        try {
            if(isRunning) {
                String jsondata = GetTrackDataJson(mRefId, mGeoTrackType);
                SentBroadcastTrackJsonData(jsondata, mGeoTrackType);
                isUserLeave = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(ex);
        }
    }
    /**
     * Callback contract for location changes, carrying one Location.
     */
    public interface ITrackUpdateHandler
    {
        void OnLocationChange(Location location);
    }


    /**
     * Numeric states saved in TRACKSTATE: Start, Log and End are the ones written by the code
     * shown.
     */
    public enum TrackStatus {
        Default(0),
        Start(1),
        Log(2),
        End(3),
        Pause(4),
        Resume(5);

        private final int id;

        TrackStatus(int msgID) {
            id = msgID;
        }

        /**
         * Maps 0 to 3 to their constants; 4, 5 and any other value return null.
         */
        public static TrackStatus fromInteger(int x) {
            switch (x) {
                case 0:
                    return Default;
                case 1:
                    return Start;
                case 2:
                    return Log;
                case 3:
                    return End;
                default:
                    return null;
            }
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Receives fixes from the service's local broadcast and runs the same checks as the fused path
     * on a new HandlerThread. Unlike that path it does not update mLastProviderLocation, so its
     * fixes are jump-checked against the last accepted fused fix.
     */
    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.d("TEST_S", "onReceive");

            // If the extra is missing, the location is null, CheckValidLocation returns false and
            // the thread still quits.
            Location location = intent.getParcelableExtra("com.rendatec.imobs.core.location");

            // Each broadcast starts its own HandlerThread, which quits once the fix is handled.
            HandlerThread handlerThread = new HandlerThread("LocationReceiver");
            handlerThread.start();
            Handler mHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    //handle incoming message

                            if (CheckValidLocation(location)) {
                                OnLocationUpdate(location);

                            }
                            handlerThread.quit();
                }
            };
            mHandler.sendMessage(Message.obtain(null, 1));
        }
    }

}
