// Stand-in for Google Maps (play-services-maps), which cannot run without the Play services app:
// the map is a plain list of its markers and camera on screen.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
