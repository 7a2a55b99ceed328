/*
 * Checks whether device location is on and reacts to it. When location is off in automatic report
 * mode, it shows a notification with buttons for the location settings and the app's settings
 * screen, and it stores LocationServiceState as false. When location is on while that stored state
 * equals false, it restarts geofence tracking through GeoFenceTrackerService. check(Action) stores
 * the caller's callback and runs check(false). Every branch ends in safeCallback, which calls the
 * callback once with "done" and clears it, either at once or after tracking answers.
 */
package jalrira.com.imworking.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import jalrira.com.imworking.MapsActivity;
import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.Strings;

public class LocationServiceChecker {
    private static LocationServiceChecker instance;
    private Action<String> doneCallback;
    /**
     * This flag is never changed, so the comparison below tests whether the stored state equals
     * false.
     */
    private boolean serviceOff = false;

    private LocationServiceChecker() {
    }

    public static synchronized LocationServiceChecker getInstance() {
        if (instance == null) {
            instance = new LocationServiceChecker();
        }

        return instance;
    }


    /**
     * preventTracking lets a caller run the check and notification without restarting geofencing.
     * Called directly, this overload stores no callback, so safeCallback can only answer one left
     * by an earlier check(Action).
     */
    public void check(final boolean preventTracking) {
        final boolean isAutoReportMode = Strings.equalsIgnoreCase(SharedPreferencesStorage.getInstance().
                get("REPORT_MODE"), "AUTOMATIC_REPORT");

        LocationServicesEnableChecker.isLocationServiceEnabled(new Action<Boolean>() {
            @Override
            public void call(Boolean isLocationEnabled) {
                SharedPreferencesStorage sharedPreferencesStorage = SharedPreferencesStorage.getInstance();
                // Null means the location manager could not be obtained, so the check ends without
                // touching the notification or the stored state.
                if (isLocationEnabled == null) {
                    safeCallback();
                    return;
                }

                if (!isLocationEnabled) {//if location service off, not depends on anything else will show notification
                    if (isAutoReportMode) {
                        showTurnOnLocationNotification();
                        EventReporter.reportCustom("client_location_off");
                        // Storing false here lets the next check made with location on restart
                        // tracking.
                        sharedPreferencesStorage.save("LocationServiceState", false);
                        safeCallback();
                    } else {
                        safeCallback();
                    }
                } else {
                    // location service was off before and now there is
                    if (sharedPreferencesStorage.getBoolean("LocationServiceState") == serviceOff) {
                        if (isAutoReportMode && !preventTracking) {
                            // The check finishes only after the tracker service answers, so the
                            // caller's callback waits for geofence registration.
                            GeoFenceTrackerService.start(new Action<String>() {
                                @Override
                                public void call(String param) {
                                    safeCallback();
                                }
                            });
                        } else {
                            safeCallback();
                        }
                    } else {
                        safeCallback();
                    }
                }
            }
        });
    }

    private void safeCallback() {
        if (doneCallback != null) {
            doneCallback.call("done");
            doneCallback = null;
        }
    }

    public void check(Action<String> callback) {
        // A second call made before the first finishes replaces the waiting callback, so the
        // earlier caller is never answered.
        doneCallback = callback;
        check(false);
    }


    private Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(SharedApp.getInstance());
        builder.setContentTitle(SharedApp.getInstance().getString(R.string.nt_default_title));
        builder.setContentText(SharedApp.getInstance().getString(R.string.location_service_off));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(SharedApp.getInstance().getString(R.string.no_auto_report));
        builder.setStyle(bigTextStyle);
        builder.setSmallIcon(R.drawable.ic_location_off_black_24dp);
        builder.setLargeIcon(BitmapFactory.decodeResource(SharedApp.getInstance().getResources(), R.drawable.ic_launcher));
        builder.setAutoCancel(true);
        // Requests a white light blinking 1500 ms on and 1500 ms off on devices that support it.
        builder.setLights(Color.WHITE, 1500, 1500);
        builder.addAction(getOpenSettingsAction());
        builder.addAction(getOpenAppSettingsAction());
        return builder.build();
    }

    private NotificationCompat.Action getOpenSettingsAction() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Both actions use request code 1234 with FLAG_ONE_SHOT. Their intents differ in action or
        // target, so they stay separate PendingIntents, and each can be fired once.
        PendingIntent locationActionsIntent = PendingIntent.getActivity(SharedApp.getInstance(), 1234, intent, PendingIntent.FLAG_ONE_SHOT);
        return new NotificationCompat.Action(R.drawable.ic_location_on_black_24dp, "Turn on", locationActionsIntent);
    }


    private NotificationCompat.Action getOpenAppSettingsAction() {
        Intent intent = new Intent(SharedApp.getInstance(), MapsActivity.class);
        intent.putExtra("MENUE_SCREEN_KEY", "settings");
        PendingIntent locationActionsIntent = PendingIntent.getActivity(SharedApp.getInstance(), 1234, intent, PendingIntent.FLAG_ONE_SHOT);
        return new NotificationCompat.Action(R.drawable.ic_settings_black_24dp, "App Settings", locationActionsIntent);
    }

    private void showTurnOnLocationNotification() {
        Notification notification = createNotification();
        NotificationManager notificationManager = (NotificationManager) SharedApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1000 makes each new copy replace the previous one instead of stacking them.
        notificationManager.notify(1000, notification);
        EventReporter.reportCustom("Turn_location_service_notification");
    }
}
