/*
 * Shows an AMap 2D map with one marker at the latitude and longitude extras, and centres the
 * camera there at zoom 16. The MapView is created in code, and each lifecycle callback and the
 * saved state are forwarded to it so the map keeps in step with the Activity.
 */
package com.mv.kyshop.gaodemap;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * 地图导航：在地图上标出目的地
 */
public class GPSActivity extends Activity {
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        setContentView(mapView);
        // The saved Bundle goes to the MapView before the map is used.
        mapView.onCreate(savedInstanceState);
        // Missing extras default to 0, which puts the marker at latitude 0, longitude 0.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        LatLng target = new LatLng(latitude, longitude);
        AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(target).title("目的地"));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 16));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
