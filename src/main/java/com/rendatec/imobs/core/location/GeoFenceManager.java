/*
 * Keeps a set of Play services geofences around nearby lookup points that follows the device as it
 * moves. Initilize registers a GPS listener with imobiClient when the configured radius is
 * positive, and loads at once if a position is already known. After that, each fix more than 1000
 * m from the last load point fetches nearby lookups from CacheManager, sorts them by distance and
 * hands them to AddRequest(IM_Lookup). That method diffs the lookup IDs against activeList, adding
 * new fences and removing dropped ones. All fences share one cached PendingIntent that delivers
 * transitions to IMobiGeofenceTransIntentService.
 */
package com.rendatec.imobs.core.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.data.CacheManager;
import com.rendatec.imobs.core.data.Lookup;
import com.rendatec.imobs.core.data.lookup.IM_Lookup;
import com.rendatec.imobs.core.data.settings.GenSettingManager;
import com.rendatec.imobs.core.data.ws.imobiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoFenceManager{
    private GeofencingClient mGeofencingClient;
    /**
     * Request IDs this object has asked the client to register; the diff in AddRequest(IM_Lookup)
     * and both RemoveRequests methods keep it in step.
     */
    private List<String> activeList;
    /**
     * Field id passed to the lookup query; it stays 0 until SetLocationEvent reads it from
     * settings.
     */
    private int mfieldId;
    private Context mContext;
    private PendingIntent mGeofencePendingIntent;
    /**
     * Position of the last load; because it starts at 0,0, the first real fix is almost always far
     * enough to trigger a load, e.g. 38.7, -9.1 lies thousands of kilometres away.
     */
    private Double previous_latitude = 0.0,previous_longitude =0.0;

    public GeoFenceManager(Context context) {
        this.mfieldId = 0;
        mGeofencingClient = LocationServices.getGeofencingClient(context);
        activeList = new ArrayList<>();
        mContext = context;
    }

    private imobiClient.GPSStatusEvent mGPSStatusEvent;

    /**
     * Registers one fence; without fine location permission nothing is sent and activeList is not
     * touched.
     */
    private void AddRequest(final String id,double lat,double lng)
    {
        Geofence mGeofence = CreateGeofence(id, lat,lng);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGeofencingClient.addGeofences(getGeofencingRequest(mGeofence), getGeofencePendingIntent());
    }

    private void AddRequest(double lat,double lng)
    {
        IM_Lookup imLookup = CacheManager.GetInstance(mContext).GetLookup(String.valueOf(mfieldId),lat,lng,1000);

        // A null result or null list changes nothing, so existing fences stay registered.
        if(imLookup != null )
        {
            if(imLookup.getLookup() != null)
            {
                // Sorted in place before the diff, so new fences are built nearest first.
                SortAndEnableListItems(imLookup.getLookup());
                AddRequest(imLookup);
            }
        }
    }
    private void SetLocationEvent()
    {
        GenSettingManager genSettingManager = GenSettingManager.GetInstance(mContext);
        if(genSettingManager.GetGenSettings() != null) {
            final int mRadius = genSettingManager.GetGenSettings().getGeoFenceRadius();
            this.mfieldId = genSettingManager.GetDBGenSettings().getGeoFenceFieldId();

            // Checking for an existing listener stops repeated Initilize calls from registering a
            // second one, while the field id is still refreshed each time; the radius here only
            // decides whether to listen.
            if (mRadius > 0 && mGPSStatusEvent == null) {
                mGPSStatusEvent = new imobiClient.GPSStatusEvent() {
                    @Override
                    public void OnGPSStateChange(GPSStatus status, double latitude, double longitude, float altitude, long satellite, String satellite2) {
                        // A latitude of exactly 0.0 is treated as no fix.
                        if (latitude != 0.0) {
                            try {
                                int nRadius = DistanceLocation(previous_latitude,previous_longitude,latitude,longitude);
                                // The previous point is moved before loading, so if loading
                                // throws, for instance on an unparsable coordinate, there is no
                                // retry until the device moves another 1000 m.
                                if(nRadius > 1000) {
                                    previous_latitude = latitude;
                                    previous_longitude = longitude;

                                    AddRequest(latitude,longitude);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                };
                imobiClient.GetInstance(mContext,null).AddGPSStatusEvent(mGPSStatusEvent);
            }
        }
    }

    private void SortAndEnableListItems(List<Lookup>  lookup)
    {
        try {
            Comparator comparator = new Comparator<Lookup>(){
                @Override
                public int compare(Lookup model, Lookup model1) {
                    // Distances are floored, so 12.3 and 12.9 compare equal, and because
                    // Collections.sort is stable such ties keep their original order.
                    return Double.compare(Math.floor(model.getDistance()), Math.floor(model1.getDistance()));
                }
            };
            if (lookup.size() > 0){
                Collections.sort(lookup, comparator);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the straight-line distance in whole metres from Location.distanceTo, truncated
     * toward zero, e.g. 1000.9 m gives 1000, which does not pass the listener's check.
     */
    public int DistanceLocation(Double latitude_one,Double longitude_one,Double latitude_two,Double longitude_two)
    {
        int distance = 0;

        if (!latitude_two.equals("") && !longitude_two.equals("")) {
            Location loc_one = new Location("");

            Location loc_two = new Location("");
            loc_two.setLatitude(latitude_two);
            loc_two.setLongitude(longitude_two);

            loc_one.setLatitude(latitude_one);
            loc_one.setLongitude(longitude_one);

            //in meters
            float distanceInMeters = loc_one.distanceTo(loc_two);
            Double double_distance = Double.valueOf(distanceInMeters);
            distance = Integer.valueOf(double_distance.intValue());
        }
        return distance;
    }

    /*Setup Requests*/
    public  void Initilize()
    {

        // The listener is registered first. When it is registered, the last known position, if
        // any, then gives an immediate load without waiting for the next GPS change.
        SetLocationEvent();

        // The listener is null when settings are missing or the radius is not positive, so no load
        // happens then. This load leaves the previous point at 0,0, so the next GPS fix usually
        // loads again.
        if(mGPSStatusEvent != null && imobiClient.getLatitude() != 0.0)
        {
            AddRequest(imobiClient.getLatitude(),imobiClient.getLongitude());
        }
    }

    /**
     * Example: activeList {A,B} and lookups {B,C} add C and remove A, leaving activeList {B,C}.
     */
    public void AddRequest(IM_Lookup  imLookup){

        List<Geofence> mList = new ArrayList();
        List<String> currentList = new ArrayList();

        if(imLookup.getLookup() != null) {
            // Returning here, before the loop, leaves activeList unchanged when permission is
            // missing.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;

            for (Lookup item : imLookup.getLookup()) {
                if (activeList.contains(item.getId()) == false) {
                    // Coordinates arrive as strings; parseDouble throws on bad text, which leaves
                    // IDs added earlier in the loop in activeList without their fences being sent.
                    mList.add(CreateGeofence(item.getId(), Double.parseDouble(item.getLat()), Double.parseDouble(item.getLng())));
                    activeList.add(item.getId());
                }
                currentList.add(item.getId());
            }

            List<String> remList = GetRemoveList(currentList);

            if(remList.size() > 0)
                mGeofencingClient.removeGeofences(remList);
            if(mList.size() > 0 )
                mGeofencingClient.addGeofences(getGeofencingRequest(mList), getGeofencePendingIntent());
            // The client tasks are not observed, so activeList reflects what was requested, not
            // whether the client accepted it.
            UpdateActiveList(remList);
        }
    }

    private Geofence CreateGeofence(String id, double lat,double lng) {
        int radius = GenSettingManager.GetInstance(mContext).GetGenSettings().getGeoFenceRadius();
        // The radius is read for each fence, so fences added after a settings change use the new
        // radius while older ones keep theirs. Fences never expire and report enter, exit and
        // dwell; dwell fires after 1*60*1000 = 60000 ms inside the circle.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(lat,lng, radius )
                .setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER  |
                    Geofence.GEOFENCE_TRANSITION_EXIT |
                        Geofence.GEOFENCE_TRANSITION_DWELL)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(1*60*1000)
                .build();
        return geofence;
    }

    private List<String> GetRemoveList(List<String> newList)
    {
        List<String> removeList = new ArrayList<>();
        for(String id : activeList)
        {
            if(newList.contains(id) == false)
                removeList.add(id);
        }
        return removeList;
    }
    public void RemoveRequests()
    {
        // Removes every fence registered with the shared PendingIntent, including those from the
        // single-point AddRequest.
        mGeofencingClient.removeGeofences(getGeofencePendingIntent());
        activeList.clear();
    }

    private void UpdateActiveList(List<String> list)
    {
        activeList.removeAll(list);
    }

    public void RemoveRequests(List<String> list)
    {
        mGeofencingClient.removeGeofences(list);
        // IDs not present in activeList are ignored by removeAll.
        UpdateActiveList(list);
    }


    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }

        Intent intent = new Intent(mContext, IMobiGeofenceTransIntentService.class);
        // From API 31 a mutability flag is required; FLAG_MUTABLE lets Play services add the
        // transition details to the intent. The cached instance is reused for adding and for
        // removing by intent.
        if (Build.VERSION.SDK_INT >= 31) {
            mGeofencePendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);
        }else{
            mGeofencePendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return mGeofencePendingIntent;
    }

    private GeofencingRequest getGeofencingRequest(Geofence geofence) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A fence added while the device is already inside fires an enter transition at once.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofence(geofence);
        return builder.build();
    }

    private GeofencingRequest getGeofencingRequest(List<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }


}
