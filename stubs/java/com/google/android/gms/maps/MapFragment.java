// Stand-in for Google Play services maps (not served in a usable form): MapFragment, a framework
// (android.app) Fragment that shows a MapView and hands out its GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private MapView mapView;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        // Only create, resume, pause, destroy and low memory reach the view; unlike the Maps SDK's
        // MapFragment, start, stop and saving instance state are not forwarded.
        mapView.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            mapView.getMapAsync(callback);
        }
        pending.clear();
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            pending.add(callback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }
}
