package com.rendatec.imobs.core.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rendatec.imobs.core.AppBase;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.NavigateArgs;
import com.rendatec.imobs.core.R;
import com.rendatec.imobs.core.data.ResponseData;
import com.rendatec.imobs.core.data.ws.imobiClient;
import com.rendatec.imobs.core.databinding.ActivityImobiMapBinding;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The "gmap" screen: a map of the places of the lookup named by the screen's first search field,
 * as the server returns them for the screen (GetGmapData: {"markers":[{"id","name","lat","lng",
 * "distance"}]}). Tapping a place shows its info panel and the direction button opens it in the
 * maps app; the action button loads the places again.
 */
public class IMobiMapBusinessActivity extends AppBase implements OnMapReadyCallback {

    private ActivityImobiMapBinding binding;
    private GoogleMap googleMap;
    private JSONObject selectedPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityImobiMapBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.rlInfo.setVisibility(View.GONE);
        binding.imgbtnInfo.setOnClickListener(v -> binding.rlInfo.setVisibility(
                binding.rlInfo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        binding.tvShowDirection.setOnClickListener(v -> ShowDirection());
        binding.btnAction.setOnClickListener(v -> LoadPlaces());

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.rlmap, mapFragment).commitNow();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMarkerClickListener(this::onPlaceClick);
        LoadPlaces();
    }

    private void LoadPlaces() {
        ResponseData response = (ResponseData) getIntent().getSerializableExtra("imobi");
        String screenId = response.getScreenId();
        String fieldId = GetSearchFieldId(response.getData());
        NavigateArgs args = getMim_request() != null ? getMim_request().getNavigateArgs() : null;
        String fieldValue = args != null ? args.getFieldValue() : "";
        new Thread(() -> {
            String data = imobiClient.GetInstance(this, null).GetGmapData(this, Integer.parseInt(screenId), fieldId, fieldValue, null);
            runOnUiThread(() -> ShowPlaces(data));
        }).start();
    }

    /**
     * The "id" of the first field under the screen's "search" element, or "" without one.
     */
    private static String GetSearchFieldId(String screenXml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(screenXml)));
            NodeList search = doc.getElementsByTagName("search");
            if (search.getLength() > 0) {
                NodeList fields = search.item(0).getChildNodes();
                for (int i = 0; i < fields.getLength(); i++) {
                    if (fields.item(i).getNodeType() == Node.ELEMENT_NODE)
                        return ((Element) fields.item(i)).getAttribute("id");
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return "";
    }

    private void ShowPlaces(String data) {
        try {
            googleMap.clear();
            JSONArray places = new JSONObject(data).getJSONArray("markers");
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                LatLng position = new LatLng(place.getDouble("lat"), place.getDouble("lng"));
                Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title(place.optString("name")));
                if (marker != null)
                    marker.setTag(place);
                bounds.include(position);
            }
            if (places.length() > 0)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    private boolean onPlaceClick(Marker marker) {
        SelectPlace((JSONObject) marker.getTag());
        return false;
    }

    private void SelectPlace(JSONObject place) {
        selectedPlace = place;
        binding.tvInfo.setText(place.optString("name"));
        binding.rlInfo.setVisibility(View.VISIBLE);
    }

    private void ShowDirection() {
        if (selectedPlace == null)
            return;
        Uri location = Uri.parse(String.format("geo:0,0?q=%s,%s(%s)", selectedPlace.optString("lat"),
                selectedPlace.optString("lng"), selectedPlace.optString("name")));
        startActivity(new Intent(Intent.ACTION_VIEW, location));
    }
}
