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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "gmap" screen: a map of the places the server returns for the screen (GetGmapData with the
 * screen id and the navigation field). The data is a JSON array of places with "lat", "lng",
 * "title", "info" and an optional "nscreen". Tapping a place shows its info panel; the direction
 * button opens it in the maps app and the action button opens its screen.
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
        binding.btnAction.setOnClickListener(v -> OpenPlaceScreen());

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
        String screenId = response != null ? response.getScreenId() : "";
        NavigateArgs args = getMim_request() != null ? getMim_request().getNavigateArgs() : null;
        String fieldId = args != null ? args.getFieldid() : "0";
        String fieldValue = args != null ? args.getFieldValue() : "0";
        new Thread(() -> {
            String data = imobiClient.GetInstance(this, null).GetGmapData(this, Integer.parseInt(screenId), fieldId, fieldValue, null);
            runOnUiThread(() -> ShowPlaces(data));
        }).start();
    }

    void ShowPlaces(String data) {
        try {
            JSONArray places = new JSONArray(data);
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                LatLng position = new LatLng(place.getDouble("lat"), place.getDouble("lng"));
                Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title(place.optString("title")));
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

    void SelectPlace(JSONObject place) {
        selectedPlace = place;
        binding.tvInfo.setText(place.optString("title") + "\n" + place.optString("info"));
        binding.btnAction.setVisibility(place.optString("nscreen").length() > 0 ? View.VISIBLE : View.GONE);
        binding.rlInfo.setVisibility(View.VISIBLE);
    }

    private void ShowDirection() {
        if (selectedPlace == null)
            return;
        Uri location = Uri.parse(String.format("geo:0,0?q=%s,%s(%s)", selectedPlace.optString("lat"),
                selectedPlace.optString("lng"), selectedPlace.optString("title")));
        startActivity(new Intent(Intent.ACTION_VIEW, location));
    }

    private void OpenPlaceScreen() {
        if (selectedPlace != null && selectedPlace.optString("nscreen").length() > 0)
            Navigate(selectedPlace.optString("nscreen"));
    }
}
