// Stand-in for Google Maps (play-services-maps), which cannot run without the Play services app:
// the map is a plain list of its markers and camera on screen.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * A marker is a row of the map's list, removed with it.
 */
public final class Marker {
    private final LatLng position;
    private final View row;

    public Marker(MarkerOptions options, View row) {
        this.position = options.getPosition();
        this.row = row;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        row.setVisibility(View.VISIBLE);
    }

    public void remove() {
        ((ViewGroup) row.getParent()).removeView(row);
    }
}
