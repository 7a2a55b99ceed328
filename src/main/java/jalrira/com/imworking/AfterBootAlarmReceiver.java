/*
 * Reads the stored report mode on any broadcast it receives and starts the geofence tracker
 * service only when that mode matches "AUTOMATIC_REPORT"; in any other mode it does nothing.
 */
package jalrira.com.imworking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jalrira.com.imworking.services.GeoFenceTrackerService;
import jalrira.com.imworking.util.Strings;

/**
 * restarts the geofence tracker service after reboot when in automatic report mode
 */
public class AfterBootAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String mode = SharedPreferencesStorage.getInstance().get("REPORT_MODE");
        if (Strings.equalsIgnoreCase(mode, "AUTOMATIC_REPORT")) {
            GeoFenceTrackerService.start();
        }
    }
}
