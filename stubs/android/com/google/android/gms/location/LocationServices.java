// Stand-in for Play services location (play-services-location), whose geofencing fails without
// the Play services app: fences are kept in memory and events are read from the intent extras
// that a geofence broadcast carries.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient();
    }
}
