/*
 * Turns one geofence transition delivered to the service into a clock punch. The geofencing event
 * is read from an intent nested in the start intent's EXTRA_INTENT extra. Enter and dwell become
 * "enter" and exit becomes "exit". The punch is reported as an event and sent through ClockPuncher
 * with retry on failure. The service stops itself once the punch callback fires, or right away
 * when the event has an error or an unhandled transition type.
 */
package jalrira.com.imworking;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import jalrira.com.imworking.services.Events.GeoFenceRemovedEvent;
import jalrira.com.imworking.services.IPC.IPCBroadcastPublisher;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.EventReporter;

/**
 * handles geofence transitions and reports them as punches
 */
public class LocationTrackerService extends ForegroundService {
    @Override
    protected void onHandleIntent(Intent i) {
        // The geofencing data is not in the start intent itself. It is in the intent stored under
        // EXTRA_INTENT.
        Intent intent = i.getParcelableExtra(Intent.EXTRA_INTENT);
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Returns without calling stopSelf.
        if (geofencingEvent == null) {
            EventReporter.reportError("LocationTrackerService.onHandleIntent could not get geofencingevent from intent");
            return;
        }
        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
            String errorMessage = GeofenceErrorMessages.getErrorString(this, errorCode);
            Log.e("LocationTrackerService", errorMessage);
            EventReporter.reportError("geofencingEvent has error=true: " + errorMessage);
            // Only error code 1000 publishes a geofence-removed event to other components. Every
            // error code is reported and stops the service.
            if (errorCode == 1000) {
                IPCBroadcastPublisher.getInstance().publish(new GeoFenceRemovedEvent());
            }
            stopContinuesService(i);
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Test that the reported transition was of interest.

        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL
                || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // Dwell is treated as arriving, so ENTER and DWELL both punch "enter" and only EXIT
            // punches "exit".
            punch(
                    (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) ?
                            "enter" :
                            "exit"),
                    geofencingEvent.getTriggeringLocation(), i);
        } else {
            // Reached only for transition values other than enter, dwell and exit.
            EventReporter.reportError("geofenceTransition is not enter nor exit");
            // Log the error.
            Log.w("LocationTrackerService",
                    "transition type: " +
                            (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL ?
                                    "dwell transition" :
                                    "unknown transition"
                            )
            );
            stopContinuesService(i);
        }
    }

    /**
     * Stops the whole service with stopSelf(), not just the start that delivered this intent.
     */
    private void stopContinuesService(Intent i) {
        stopSelf();
    }

    /**
     * Uses the two-argument punch overload, so a punch that fails to reach the server is stored
     * for retry.
     */
    private void punch(String clockInOrOut, Location triggeringLocation, final Intent i) {
        Punch punch = Punch.create(clockInOrOut, triggeringLocation);

        //report punch event
        EventReporter.reportPunch(punch);

        // The callback also fires synchronously with "invalid punch" when the punch is rejected,
        // so the service stops in that case too.
        ClockPuncher.getInstance().punch(punch, new Action<String>() {
            @Override
            public void call(String reportResponse) {
                Log.d("LocationTrackerService", "got response: " + reportResponse);
                // nothing left to do except stopping the service
                Log.d("LocationTrackerService", "finish reporting , calling stop self");
                stopContinuesService(i);
            }
        });
    }
}
