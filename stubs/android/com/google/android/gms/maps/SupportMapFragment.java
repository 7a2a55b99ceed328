// Stand-in for Google Maps (play-services-maps), which cannot run without the Play services app:
// the map is a plain list of its markers and camera on screen.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFE8EEF0);
        map = new GoogleMap(view);
        if (pending != null) pending.onMapReady(map);
        pending = null;
        return view;
    }

    /**
     * Hands the map over at once when the view exists, else when it is created.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pending = callback;
        }
    }
}
