/*
 * Receives geofence transitions from Play services through the PendingIntent built in
 * GeoFenceManager and records each one in DBGeofence. IntentService runs onHandleIntent on a
 * worker thread, one intent at a time. Each triggering fence gets a row with its request ID, a
 * transition code and a dd/MM/yyyy HH:mm:ss timestamp in the device's default time zone.
 */
package com.rendatec.imobs.core.location;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.rendatec.imobs.core.database.DBGeofence;
import com.rendatec.imobs.core.ui.ImobiMain2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IMobiGeofenceTransIntentService extends IntentService {
    private String TAG = "GEOFENCE";

    private GeofencingClient mGeofencingClient;

    public IMobiGeofenceTransIntentService() {
        super("IMobiGeofenceTransIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGeofencingClient = LocationServices.getGeofencingClient(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Handling errors
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error is dropped without recording anything.
        if (geofencingEvent.hasError()) {
            return;
        }

        // Retrieve GeofenceTransition
        int geoFenceTransition = geofencingEvent.getGeofenceTransition();

        // Update Settings and Types of Transitions
        List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
        // One event can carry several fences, all sharing the same transition type.
        UpdateSettings(geoFenceTransition,triggeredGeofences);
    }


    private void UpdateSettings(int type,List<Geofence> geofences) {
        DBGeofence dbGeofence  = DBGeofence.GetInstance(this);
        for (Geofence geofence : geofences) {
            dbGeofence.GetGeoFences(geofence.getRequestId(),1);
            // The timestamp is taken per fence, so fences in one event can get different seconds.
            String date  = GetTime(new Date());
            String id  = geofence.getRequestId();
            // Exit is stored as 2. Enter and dwell are both stored as 1.
            if(type == Geofence.GEOFENCE_TRANSITION_EXIT)
                dbGeofence.InsertTimeSpent(id,2, date);
            else
                dbGeofence.InsertTimeSpent(id,1, date);
        }
    }

    private String GetPackageName()
    {
        String packageName = ImobiMain2.getPACKAGE_NAME();
        // Falls back to the app's own package name when ImobiMain2 holds an empty one.
        if(packageName.length() <= 0)
            packageName = getPackageName();
        return packageName;
    }

    private String GetTime(Date date)
    {
        SimpleDateFormat timestamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return timestamp.format(date);
    }

    /**
     * Uses the same pattern as GetTime; returns null when the text does not match it.
     */
    private Date GetTimefromString(String date)
    {
        Date mDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy" + " " + "HH:mm:ss");
        try {
            mDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  mDate;
    }
}
