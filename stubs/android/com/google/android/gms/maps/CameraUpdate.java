// Stand-in for Google Maps (play-services-maps), which cannot run without the Play services app:
// the map is a plain list of its markers and camera on screen.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: to bounds with padding in pixels, or to a target at a zoom.
 */
public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng target, float zoom) {
        this.bounds = bounds;
        this.padding = padding;
        this.target = target;
        this.zoom = zoom;
    }
}
