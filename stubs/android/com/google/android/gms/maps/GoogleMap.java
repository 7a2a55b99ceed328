// Stand-in for Google Maps (play-services-maps), which cannot run without the Play services app:
// the map is a plain list of its markers and camera on screen.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final LinearLayout view;
    private final TextView cameraText;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnMyLocationChangeListener myLocationChangeListener;
    private LocationListener locationListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
        this.cameraText = new TextView(view.getContext());
        view.addView(cameraText);
        showCamera();
    }

    public Marker addMarker(MarkerOptions options) {
        TextView row = new TextView(view.getContext());
        if (options.getIcon() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
        }
        row.setText(String.format(Locale.US, "%s (%.5f, %.5f)", options.getTitle(),
                options.getPosition().latitude, options.getPosition().longitude));
        view.addView(row);
        return new Marker(options, row);
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    /**
     * While enabled, every fix of the device's location providers goes to the listener.
     */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            manager.removeUpdates(locationListener);
            locationListener = null;
        }
        if (!enabled) return;
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            cameraPosition = new CameraPosition(update.bounds.getCenter(), zoomToFit(update.bounds, update.padding));
        } else {
            cameraPosition = new CameraPosition(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
        }
        showCamera();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera moves at once, unlike Google Maps, which animates it over time.
        moveCamera(update);
    }

    /**
     * The greatest zoom at which the bounds fit the view: the world is 256 dp wide at zoom 0 and
     * doubles with each step.
     */
    private float zoomToFit(LatLngBounds bounds, int padding) {
        float density = view.getResources().getDisplayMetrics().density;
        // A view that has not been laid out yet counts as 320 by 480 dp, where Google Maps throws
        // IllegalStateException for a bounds update on a map whose size is still zero.
        float widthDp = Math.max(1, (view.getWidth() > 0 ? view.getWidth() : 320 * density) - 2 * padding) / density;
        float heightDp = Math.max(1, (view.getHeight() > 0 ? view.getHeight() : 480 * density) - 2 * padding) / density;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) zoom = Math.min(zoom, log2(widthDp * 360 / (256 * lngSpan)));
        if (latSpan > 0) zoom = Math.min(zoom, log2(heightDp * 180 / (256 * latSpan)));
        return (float) Math.max(MIN_ZOOM, zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private void showCamera() {
        cameraText.setText(String.format(Locale.US, "camera (%.5f, %.5f) zoom %.1f",
                cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom));
    }
}
