// Stand-in for Play services location (play-services-location), whose geofencing fails without
// the Play services app: fences are kept in memory and events are read from the intent extras
// that a geofence broadcast carries.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered fences are the device's, shared by every client, keyed by request id.
 */
public class GeofencingClient {
    private static final Map<String, Geofence> registered = new LinkedHashMap<>();

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (registered) {
            for (Geofence geofence : request.getGeofences()) {
                registered.put(geofence.getRequestId(), geofence);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (registered) {
            registered.keySet().removeAll(requestIds);
        }
        return Tasks.forResult(null);
    }

    /**
     * The fences registered now; the tests read them here.
     */
    public List<Geofence> getRegisteredGeofences() {
        synchronized (registered) {
            return new ArrayList<>(registered.values());
        }
    }
}
