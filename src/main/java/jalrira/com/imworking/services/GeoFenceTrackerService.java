/*
 * Starts a foreground service that registers the company geofences through GeoFencingTracker and
 * then stops itself. The caller's completion callback is kept in a static field from start until
 * the tracking answer arrives. A later start therefore replaces any callback still waiting. The
 * callback is called once with "done" and then cleared.
 */
package jalrira.com.imworking.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Date;

import jalrira.com.imworking.ForegroundService;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.util.Action;

public class GeoFenceTrackerService extends ForegroundService {
    public static Action<String> doneCallback;

    // to be used by other services
    public static void start() {
        start(null);
    }

    public static void start(Action callback) {
        doneCallback = callback;
        Context context = SharedApp.getInstance().getApplicationContext();
        Intent locationService = new Intent(context, GeoFenceTrackerService.class);
        Log.d("foregroundServiceStart", new Date().toString());
        // On Android 8.0 (O) and later a service started from the background must go through
        // startForegroundService; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(locationService);
        } else {
            context.startService(locationService);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("GeoFenceTrackerService", "geofence-tacking started");
        GeoFencingTracker.getInstance().track(new Action<Boolean>() {
            @Override
            public void call(Boolean success) {
                Log.d("GeoFenceTrackerService", "geofence-tacking success="+success);
                if (doneCallback != null) {
                    doneCallback.call("done");
                    doneCallback = null;
                }
                // The service stops only after tracking has answered, whether it succeeded or
                // failed.
                GeoFenceTrackerService.this.stopSelf();
            }
        });

    }
}
