package jalrira.com.imworking;

import android.content.Context;

/**
 * Readable text for the error codes a geofencing event can carry.
 */
public class GeofenceErrorMessages {

    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            // the geofences were removed, for example because location was turned off
            case 1000:
                return context.getString(R.string.geofence_not_available);
            case 1001:
                return context.getString(R.string.geofence_too_many_geofences);
            case 1002:
                return context.getString(R.string.geofence_too_many_pending_intents);
            default:
                return context.getString(R.string.unknown_geofence_error, errorCode);
        }
    }
}
