/*
 * Reports through a callback whether device location is usable. It counts location as on only when
 * both the GPS and the network providers are enabled. The LocationManager is looked up once and
 * cached in a static field. If that lookup throws, the callback receives null, which
 * LocationServiceChecker treats as unknown and ends without changes.
 */
package jalrira.com.imworking.services;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.EventReporter;

public class LocationServicesEnableChecker {

    private static LocationManager manager;

    public static void isLocationServiceEnabled(Action<Boolean> callback) {
        if (manager == null) {
            try {
                manager = (LocationManager) SharedApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception ex) {
                EventReporter.reportException(ex, "unable to detect if location service is enable");
                callback.call(null);
                return;
            }
        }

        // Either provider being off counts as off: GPS on with network off gives false.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Log.d("LocationServicesChecker", "location service is off");

            callback.call(false);
            return;
        }

        callback.call(true);
        Log.d("LocationServicesChecker", "location service is on");
    }
}
