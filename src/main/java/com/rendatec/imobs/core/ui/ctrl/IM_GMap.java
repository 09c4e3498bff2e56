/*
 * Hosts a map view inside a linear layout and lets callers draw polylines and markers on it. The
 * constructor reads XML attributes. Init then creates the MapView, registers a GPS listener with
 * the shared client and requests the map asynchronously. onMapReady stores the map, replays JSON
 * paths that DrawPath queued while the map was null, and turns on the location layer when
 * permission exists. Every drawing method posts its work to the UI thread through the hosting
 * AppBase activity. Polylines are kept in mPolylines under caller-chosen ids, so a later call can
 * extend or replace them.
 */
package com.rendatec.imobs.core.ui.ctrl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Enums.GPSStatus;
import com.rendatec.imobs.core.Util.ImageManager;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.ui.AttributeBuilder;
import com.rendatec.imobs.core.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class IM_GMap extends LinearLayout implements IMobi_CtrlBase, OnMapReadyCallback {
    private Context mcontext;
    /**
     * Set from the "ownlocation" attribute in SetAttributes.
     */
    private boolean mShowOwnLocation = false;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private Location mLocation;
    private GoogleMap.OnMyLocationButtonClickListener mLocationClickListener;
    /**
     * Polylines keyed by caller id. The single-point drawPath appends to an existing entry, while
     * the JSON and encoded variants remove the entry and replace it.
     */
    private HashMap<Integer, Polyline> mPolylines;
    private Marker currentLocationMarker;
    /**
     * JSON path requests made before onMapReady. They are replayed there in request order and then
     * cleared.
     */
    private List<DrawJsonData> drawData = new ArrayList<>();
    public IM_GMap(Context context) {
        super(context);
    }
    private String onLoadScript = "";
    /**
     * True once a user gesture moves the camera, which stops point-by-point drawing from
     * recentering. Pressing the my-location button clears it, so the camera follows new points
     * again.
     */
    private boolean hasMapMoved = false;

    public IM_GMap(Context context, NamedNodeMap attr, IMobi_CtrlBase ctrlBase) {
        super(context);
        mcontext = context;
        mPolylines = new HashMap<>();
        SetAttributes(attr);
        Init();

    }
    /**
     * Created once in Init and reused, so attach and detach add and remove the same listener
     * object.
     */
    imobiClient.GPSStatusEvent gpsStatusListener;

    private void Init()
    {
        if(gpsStatusListener == null) {
            gpsStatusListener = new imobiClient.GPSStatusEvent() {
                @Override
                public void OnGPSStateChange(GPSStatus gpsState, double latitude, double longitude, float accuracy, long timeStampUTC, String provider) {
                    // Each GPS update replaces mLocation with only latitude, longitude and
                    // provider. A latitude of exactly 0 is treated as no fix and is not forwarded.
                    mLocation = new Location(provider);
                    mLocation.setLatitude(latitude);
                    mLocation.setLongitude(longitude);
                    if (latitude != 0) {
                        IM_GMap.this.OnLcationChange(latitude, longitude);
                    }

                }
            };
        }
        // Registration happens before the map exists, so updates can arrive while mGoogleMap is
        // still null.
        imobiClient.GetInstance(mcontext, null).AddGPSStatusEvent(gpsStatusListener);

        GoogleMapOptions options = new GoogleMapOptions();
        // The map starts over (0,0) at zoom 1 until onMapReady animates it to a known location.
        options.camera(new CameraPosition(new LatLng(0, 0), 1, 0, 0));
        mMapView = new MapView(mcontext,options);
        this.addView(mMapView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mMapView.setLayoutParams(params);
        // The MapView requires its host to forward lifecycle calls: onCreate runs here and
        // onResume runs through OnResume. Bundle.EMPTY supplies no saved state.
        mMapView.onCreate(Bundle.EMPTY);
        // The map calls onMapReady on this object once it is available.
        mMapView.getMapAsync(this);


        mLocationClickListener = new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                hasMapMoved = false;
                // Returning false lets the map also run its default centering on the user's
                // location.
                return false;
            }
        };
    }

    /**
     * Keeps the current zoom and only changes the center, so a zoom level the user picked survives
     * path updates. It needs mGoogleMap to be set.
     */
    private void MoveCamera(LatLng latLng)
    {
        float zoom = mGoogleMap.getCameraPosition().zoom;

        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(latLng, zoom);


        mGoogleMap.animateCamera(center);

    }

    private void OnLcationChange(double latitude, double longitude)
    {
    }


    @Override
    public void Show() {

    }

    @Override
    public void Hide() {

    }

    @Override
    public void AddChild(View view) {

    }

    @Override
    public void setLayout(AttributeBuilder.ImLayout layout) {

    }

    @Override
    public AttributeBuilder.ImLayout getIMLayout() {
        return null;
    }

    @Override
    public void SetText(String text) {

    }

    @Override
    public void SetOnBeforeClick(String function) {

    }

    @Override
    public void SetOnAfterClick(String function) {

    }

    @Override
    public void SetOnLoad(String function) {
        // Stored and handed back by getOnLoad; this class never runs it.
        onLoadScript = function;
    }

    @Override
    public void SetonResume(String function) {

    }

    @Override
    public void OnResume() {
        // Forwards resume to the MapView as part of the lifecycle calls it requires from its host.
        mMapView.onResume();
    }

    // The shared client holds the map's listener only while the map is on a screen.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        imobiClient.GetInstance(mcontext, null).AddGPSStatusEvent(gpsStatusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imobiClient.GetInstance(mcontext, null).RemoveGPSStatusEvent(gpsStatusListener);
    }

    @Override
    public String getOnLoad() {
        return onLoadScript;
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
       this.mGoogleMap = googleMap;
        // Queued paths are drawn before the permission check, so they appear even when that check
        // returns early.
        for(int i=0;i<drawData.size();i++)
        {
            DrawJsonData d = drawData.get(i);
            drawPath(d.getPolyLineId(),d.getJson(),d.getColor());
        }
        drawData.clear();
        // Without either location permission this returns early, and the gesture listener is
        // never installed.
        if (ContextCompat.checkSelfPermission(mcontext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mcontext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)  {

            return;
        }
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.setOnMyLocationButtonClickListener(mLocationClickListener);
        // Only gestures count. Camera moves started by MoveCamera or by the animation below report
        // other reasons and leave hasMapMoved unchanged.
        mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    hasMapMoved = true;
                }
            }
        });

        // The client reports a latitude of 0 when it has no fix, in which case the camera stays at
        // its starting position.
        if(imobiClient.getLatitude() != 0)
        {
            LatLng myLocation =
                    new LatLng(imobiClient.getLatitude(), imobiClient.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(myLocation)      // Sets the center of the map to the user's location
                    .zoom(12)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            // Animates over 2000 ms to the last known fix at zoom 12.
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);

        }
    }

    private void SetAttributes(NamedNodeMap attributes) {

        try {
            // Only the "ownlocation" attribute is read; every other name falls through the switch.
            for (int i = 0; i < attributes.getLength(); i++) {
                Node n = attributes.item(i);
                String nodeName = n.getNodeName();
                switch (nodeName) {
                    case "ownlocation":
                        mShowOwnLocation = Boolean.parseBoolean(n.getNodeValue());
                        break;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the single current-position marker and fits the camera to it. Bounds built from one
     * point with 50 dp padding simply center on that point. Nothing happens while the map isn't
     * ready.
     */
    private void SetCurrentLocation(final double lat, final double lng) {
        ((AppBase) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleMap != null) {
                    LatLng newLatLng = new LatLng(lat, lng);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(newLatLng);
                    markerOptions.title("Current Position");
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

                    if (currentLocationMarker != null) {
                        currentLocationMarker.remove();
                    }
                    currentLocationMarker = mGoogleMap.addMarker(markerOptions);

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(currentLocationMarker.getPosition());
                    LatLngBounds bounds = builder.build();
                    int padding = utility.dpToPx(50, (AppBase) mcontext);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mGoogleMap.animateCamera(cu);
                }
            }
        });

    }

    public void Clear()
    {
        ((AppBase) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes every marker and polyline from the map, but mPolylines keeps its
                // entries, so later calls still find the old ids.
                if(mGoogleMap != null)
                    mGoogleMap.clear();
            }
        });

    }

    /**
     * The public DrawPath checks mGoogleMap before calling this; the runnable itself does not.
     */
    private void drawPath(final int polyLineId, final double lat, final double lng, final String color)
    {
        try {
            ((AppBase) mcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LatLng newLatLng = new LatLng(lat, lng);
                    // An existing id gets the new point appended, its color and z-index reset, and
                    // the camera recentered unless the user has dragged the map. A new id starts a
                    // geodesic line of one point and leaves the camera where it is.
                    if(mPolylines.containsKey(polyLineId))
                    {
                        Polyline polyLine = mPolylines.get(polyLineId);
                        // The point list is passed back through setPoints so that the appended
                        // point takes effect on the drawn line.
                        List<LatLng> points =  polyLine.getPoints();
                        points.add(newLatLng);
                        polyLine.setPoints(points);
                        polyLine.setColor(Color.parseColor(color));
                        polyLine.setZIndex(100);
                        if(!hasMapMoved)
                            MoveCamera(newLatLng);
                    }else {
                        Polyline polyLine = mGoogleMap.addPolyline(new PolylineOptions()
                                .add(newLatLng)
                                .width(10)
                                .color(Color.parseColor(color))
                                .geodesic(true));
                        mPolylines.put(polyLineId, polyLine);

                    }

                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Point updates sent before the map is ready are dropped, unlike the JSON variant, which
     * queues them.
     */
    public void DrawPath(int polyLineId, double lat, double lng, String color){
        if(mGoogleMap != null)
            drawPath(polyLineId, lat,lng,color);
    }

    /**
     * Expects JSON such as {"latlng":[[lat,lng],...]}. Any line with the same id is removed first,
     * so a parse error is printed and the old line stays removed.
     */
    private void drawPath(final int polyLineId, final String json, final String color)
    {
        try {

            ((AppBase) mcontext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(mPolylines.containsKey(polyLineId))
                        {
                            mPolylines.remove(polyLineId).remove();
                        }
                        JSONObject obj = new JSONObject(json);
                        JSONArray latlngs = obj.getJSONArray("latlng");
                        // An empty "latlng" array throws here, so no line is drawn.
                        JSONArray firstLatLng = latlngs.getJSONArray(0);
                        LatLng newLatLng = new LatLng(firstLatLng.getDouble(0), firstLatLng.getDouble(1));
                        ArrayList<LatLng> points = new ArrayList<>();
                        for(int i=0;i<latlngs.length();i++)
                        {
                            JSONArray point = latlngs.getJSONArray(i);
                            LatLng latlngP = new LatLng(point.getDouble(0), point.getDouble(1));
                            points.add(latlngP);
                        }
                        // Draws straight (non-geodesic) segments with bevelled joints, 10 px wide.
                        Polyline polyLine = mGoogleMap.addPolyline(new PolylineOptions()
                                .addAll(points)
                                .width(10)
                                .color(Color.parseColor(color))
                                .jointType(JointType.BEVEL)
                                .geodesic(false));
                        mPolylines.put(polyLineId, polyLine);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * When the map isn't ready, the request is queued and onMapReady draws it later, in order.
     */
    public void DrawPath(int polyLineId, String json, String color)
    {
        if(mGoogleMap != null)
            drawPath(polyLineId, json,color);
        else
        {
            DrawJsonData data = new DrawJsonData();
            data.setColor(color);
            data.setJson(json);
            data.setPolyLineId(polyLineId);
            drawData.add(data);
        }

    }

    public void AddMarker(final double lat,final double lng,final String title,  final String iconPath)
    {
        ((AppBase) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mGoogleMap != null) {
                        LatLng newLatLng = new LatLng(lat, lng);
                        Marker mk = mGoogleMap.addMarker(new MarkerOptions().position(newLatLng).title(title));
                        // An empty iconPath keeps the default marker; a non-empty one loads its
                        // bitmap through ImageManager.
                        if (iconPath.length() > 0) {
                            Bitmap bitmap = ImageManager.GetImage(mcontext, iconPath);
                            mk.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decodes a path in the encoded polyline format and replaces any line with the same id. It
     * neither checks for a ready map nor queues, so a null map ends in the caught exception.
     */
    public void DrawPathEncoded(final int polyLineId,final  String encodedPath,  final String color)
    {
        ((AppBase) mcontext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if(mPolylines.containsKey(polyLineId))
                    {
                        mPolylines.remove(polyLineId).remove();
                    }
                    List<LatLng> decodePath = PolyUtil.decode(encodedPath);

                    Polyline polyLine = mGoogleMap.addPolyline(new PolylineOptions()
                            .addAll(decodePath)
                            .width(10)
                            .color(Color.parseColor(color))
                            .jointType(JointType.BEVEL)
                            .geodesic(false));
                    mPolylines.put(polyLineId, polyLine);


                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Holds one queued DrawPath request: the line id, the JSON text and the color string.
     */
    public class DrawJsonData  {
        private String json;
        private int polyLineId;
        private String color;

        public String getColor() {
            return color;
        }

        public String getJson() {
            return json;
        }

        public int getPolyLineId() {
            return polyLineId;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setJson(String json) {
            this.json = json;
        }

        public void setPolyLineId(int polyLineId) {
            this.polyLineId = polyLineId;
        }
    }
}
