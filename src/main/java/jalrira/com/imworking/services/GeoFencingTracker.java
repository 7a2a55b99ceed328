/*
 * Registers and removes geofences around the user's company locations with the Play services
 * geofencing client. track stores its callback and calls addGeofence. That method first asks to
 * remove geofences for locations marked for removal, then builds one geofence per parseable
 * location, checks fine location permission and adds them. It records success or failure under the
 * LocationServiceState preference. unTrack asks to remove the geofences of all current company
 * locations. Each callback sits in a field and is called at most once through its safe helper,
 * which clears it; a second track before the first answers replaces the earlier callback.
 */
package jalrira.com.imworking.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.domain.Company;
import jalrira.com.imworking.domain.Location;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.EventReporter;

public class GeoFencingTracker {
    private static GeoFencingTracker instance;
    private Action<Boolean> trackingCallback;
    private Action<Boolean> unTrackingCallback;


    private GeoFencingTracker() {
    }

    public static synchronized GeoFencingTracker getInstance() {
        if (instance == null) {
            instance = new GeoFencingTracker();
        }

        return instance;
    }

    /**
     * The lock covers only storing the callback and starting the request; the answer arrives later
     * through task listeners, outside this lock.
     */
    public synchronized void track(Action<Boolean> callback) {
        trackingCallback = callback;
        addGeofence();
    }

    public synchronized void unTrack(Action<Boolean> callback) {
        unTrackingCallback = callback;
        removeUserGeofence();
    }


    private void removeUserGeofence() {
        try {
            Company company = UserContext.getUserCompany();
            // With no company this returns early, but the finally block still reports false to the
            // untracking callback.
            if (company == null){
                return;
            }

            List<String> userGeoFenceRequestId = getGeoFenceRequestIds(company);
            // The removal task is not awaited, so the log below runs before the removal is
            // confirmed.
            removeLocations(userGeoFenceRequestId);

            Log.i("GeoFencingTracker", "removing geo fence is done");

        } catch (Exception ex) {
            EventReporter.reportException(ex, "unable to remove geo fence");
            Log.e("GeoFencingTracker", "unable to remove geo fence", ex);
        } finally {
            // The untracking callback receives false on every path, even when the removal request
            // was sent without error.
            safeUntrackingCallback(false);
        }

    }

    /**
     * Returns the keys that addGeofence registers, one per company location, each its latitude and
     * longitude joined by "_".
     */
    private List<String> getGeoFenceRequestIds(Company company) {
        List<String> requestIds = new ArrayList<>();
        for (Location location : company.getCompanyLocations()) {
            requestIds.add(location.getUniqueKey());
        }
        return requestIds;
    }


    @SuppressLint("MissingPermission")
    private void addGeofence() {
        // With no company, the callback gets false and the stored state is not touched.
        Company company = UserContext.getUserCompany();
        if (company == null) {
            safeTrackingCallback(false);
            return;
        }

        // Removal is only requested here; its result is not awaited, and a failure is reported
        // rather than stopping the add.
        removeOutdatedLocations(company);

        List<Location> companyLocations = company.getCompanyLocations();
        List<Geofence> geofencesList = new ArrayList<>();
        for (Location location : companyLocations) {
            Geofence geofence = getGeoFenceFromLocation(location);
            // A location whose coordinates do not parse yields null and is left out instead of
            // failing the whole request.
            if (geofence != null) {
                geofencesList.add(geofence);
            }
        }

        try {
            Intent intent = new Intent(SharedApp.getInstance(), GeofenceReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call,
            // so all geofence events are delivered to GeofenceReceiver.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    SharedApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // If no location produced a geofence, the builder rejects the empty list and the outer
            // catch stores false and reports false.
            GeofencingRequest geoFencingRequest = getGeofencingRequest(geofencesList);
            try {
                int permissionState = ContextCompat.checkSelfPermission(SharedApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION);

                // Without fine location permission, the callback gets false and no state is
                // stored.
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    safeTrackingCallback(false);
                    return;
                } else {
                    GeofencingClient geofencingClient = LocationServices.getGeofencingClient(SharedApp.getInstance());
                    Task<Void> voidTask = geofencingClient.addGeofences(geoFencingRequest, pendingIntent);
                    // Both listeners store the result in LocationServiceState before calling back;
                    // LocationServiceChecker later reads a false there as a reason to start
                    // tracking again.
                    voidTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("GeoFencingTracker", "Geo fence added successfully");
                            setSuccessIndicator(true);
                            safeTrackingCallback(true);
                        }
                    });
                    voidTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            setSuccessIndicator(false);
                            safeTrackingCallback(false);
                        }
                    });
                }
            } catch (Exception ex) {
                EventReporter.reportException(ex, "unable to add geo-fence");
                setSuccessIndicator(false);
                safeTrackingCallback(false);
            }
        } catch (Exception ex) {
            EventReporter.reportException(ex, "adding geo-fence errors along the way");
            setSuccessIndicator(false);
            safeTrackingCallback(false);
        }
    }

    private Geofence getGeoFenceFromLocation(Location location) {
        String key = location.getUniqueKey();

        int radius = 300;
        try {
            // Radii below 100, including 0, become 300: 50 gives 300 and 150 stays 150. If reading
            // the field throws, the default 300 is kept.
            radius = location.radius == 0 || location.radius < 100 ? 300 : location.radius;
        } catch (Throwable ex){
            // keep the default radius
        }


        try {
            double locationLatitude = Double.parseDouble(location.latitude);
            double locationLongitude = Double.parseDouble(location.longitude);
            Geofence.Builder builder = new Geofence.Builder();
            builder.setRequestId(key);
            builder.setCircularRegion(locationLatitude, locationLongitude, radius);
            // Events fire on exit and after dwelling inside. A dwell needs 180000 ms (three
            // minutes) inside the region, and a responsiveness of 360000 ms lets the system delay
            // alerts by up to six minutes.
            builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL);
            builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
            builder.setLoiteringDelay(180000);
            builder.setNotificationResponsiveness(360000);
            return builder.build();
        } catch (Exception ex) {
            EventReporter.reportException(ex, "Unable to create geofence from location");
            return null;
        }
    }


    private void removeOutdatedLocations(Company company) {
        List<Location> outDatedLocations = company.getLocationsToRemove();
        List<String> outDatedLocationsIds = new ArrayList<>();
        // A null or empty list means there is nothing to remove, and the client is not called.
        if (outDatedLocations == null || outDatedLocations.isEmpty()) {
            return;
        }

        for (Location location : outDatedLocations) {
            outDatedLocationsIds.add(location.getUniqueKey());
        }

        try {
            removeLocations(outDatedLocationsIds);
        } catch (Exception ex) {
            EventReporter.reportException(ex, "unable to remove geo-fence");
        }
    }


    @SuppressLint("MissingPermission")
    private void removeLocations(List<String> outDatedLocationsIds) {
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(SharedApp.getInstance());
        // The returned task is not observed, so a failed removal does not throw here and is not
        // reported.
        geofencingClient.removeGeofences(outDatedLocationsIds);
    }


    private void setSuccessIndicator(boolean isSucceed) {
        SharedPreferencesStorage sharedPreferencesStorage = SharedPreferencesStorage.getInstance();
        sharedPreferencesStorage.save("LocationServiceState", isSucceed);
    }


    @SuppressLint("MissingPermission")
    private GeofencingRequest getGeofencingRequest(List<Geofence> geofencesList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A device already inside a region reports a dwell once the loitering delay has passed,
        // instead of waiting for a transition.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(geofencesList);
        return builder.build();
    }


    /**
     * Calling and then clearing the callback means each track request is answered at most once,
     * even if several failure paths run.
     */
    private void safeTrackingCallback(boolean success) {
        if (trackingCallback != null) {
            trackingCallback.call(success);
            trackingCallback = null;
        }
    }

    private void safeUntrackingCallback(boolean success) {
        if (unTrackingCallback != null) {
            unTrackingCallback.call(success);
            unTrackingCallback = null;
        }
    }


}
