/*
 * Forwards each geofence broadcast to LocationTrackerService. The received intent is attached as
 * the EXTRA_INTENT extra, and the service is started through ContextCompat.startForegroundService.
 * That call uses startForegroundService on Android 8.0 and later and startService on older
 * versions.
 */
package jalrira.com.imworking.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import jalrira.com.imworking.LocationTrackerService;
import jalrira.com.imworking.SharedApp;

public class GeofenceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GeofenceReceiver", "on geo-fence event");

        Intent locationService = new Intent(SharedApp.getInstance(), LocationTrackerService.class);
        locationService.putExtra(Intent.EXTRA_INTENT,intent);
        ContextCompat.startForegroundService(context, locationService);
    }
}
