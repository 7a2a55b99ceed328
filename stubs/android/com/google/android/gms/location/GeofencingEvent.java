// Stand-in for Play services location (play-services-location), whose geofencing fails without
// the Play services app: fences are kept in memory and events are read from the intent extras
// that a geofence broadcast carries.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

/**
 * A geofence broadcast carries these extras: EXTRA_ERROR_CODE (int, absent without an error),
 * EXTRA_TRANSITION (int, a Geofence.GEOFENCE_TRANSITION_* value) and EXTRA_TRIGGERING_LOCATION
 * (a Location).
 */
public final class GeofencingEvent {
    public static final String EXTRA_ERROR_CODE = "gms_error_code";
    public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    public static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int errorCode;
    private final int transition;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringLocation = triggeringLocation;
    }

    /**
     * Null for a null intent.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                (Location) intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
