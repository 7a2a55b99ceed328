/*
 * Exercises geofence tracking against the stub server with a signed-in employee. It covers
 * registering office fences through GeoFenceTrackerService, turning geofence broadcasts into
 * punches through GeofenceReceiver and LocationTrackerService, keeping and retrying punches the
 * server missed, handling a geofence error, and restarting after boot. Robolectric does not run
 * requested services itself, so each test runs the requested start by hand with runStartedService;
 * DailyChainTest shares these static helpers.
 */
package jalrira.com.imworking.services;

import static jalrira.com.imworking.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalrira.com.imworking.LocationTrackerService;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.TestEnv;
import jalrira.com.imworking.domain.DailyRecord;
import jalrira.com.imworking.domain.MonthlySummary;
import jalrira.com.imworking.services.monthlyHours.MonthlyHoursAPI;
import stubserver.TimeClockServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private TimeClockServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        TestEnv.signIn("Dana Levi", "dana@test.example");
        TestEnv.grantLocation();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the service whose start was asked for last, as the system would. */
    static <T extends Service> T runStartedService(Class<T> type) {
        // getNextStartedService removes the intent from the pending list, so each requested start
        // can be run only once and a second call finds the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the service with the requested intent and delivers create and one onStartCommand
        // with flags 0 and start id 1, as the system would.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /**
     * Maps each registered fence's request id to its radius, so tests can look fences up by office
     * key.
     */
    static Map<String, Float> fences() {
        Map<String, Float> fences = new HashMap<>();
        for (Geofence fence : TestEnv.fences()) {
            fences.put(fence.getRequestId(), fence.getRadius());
        }
        return fences;
    }

    @Test
    public void trackingRegistersEachOfficeWithAtLeast100MetresAndStops() throws Exception {
        String[] answers = new String[1];
        // The callback appends every answer it gets, so a second answer would show up as donedone
        // in the final check.
        GeoFenceTrackerService.start(done -> answers[0] = (answers[0] == null ? "" : answers[0]) + done);
        GeoFenceTrackerService service = runStartedService(GeoFenceTrackerService.class);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        waitUntil(() -> answers[0] != null);
        // Each office key gets its own radius; by the test's name, none is below 100 metres.
        assertEquals(150f, fences().get("32.0853_34.7818"), 0);
        assertEquals(300f, fences().get("32.0700_34.7940"), 0);
        assertTrue(SharedPreferencesStorage.getInstance().getBoolean("LocationServiceState"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // settle lets any late second answer arrive before the single done is asserted.
        TestEnv.settle();
        assertEquals("done", answers[0]);
    }

    @Test
    public void withoutLocationPermissionTrackingAnswersAndStops() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String[] answer = new String[1];
        GeoFenceTrackerService.start(done -> answer[0] = String.valueOf(done));
        GeoFenceTrackerService service = runStartedService(GeoFenceTrackerService.class);
        // Checked without waiting: with permissions denied, the answer comes during startCommand
        // itself and no fence is added.
        assertEquals("done", answer[0]);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(fences().isEmpty());
    }

    private static Intent geofenceEvent(int transition, double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        // These are the extras that GeofencingEvent reads its transition and triggering location
        // from.
        return new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
    }

    private void broadcast(Intent event) {
        // An explicit class sends the event to GeofenceReceiver only, and the idle then runs its
        // onReceive.
        event.setClass(app, GeofenceReceiver.class);
        app.sendBroadcast(event);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private List<DailyRecord> today() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        MonthlySummary[] month = new MonthlySummary[1];
        // Calendar.MONTH is zero-based and is passed unchanged to the monthly fetch.
        MonthlyHoursAPI.getInstance().fetch(now.get(Calendar.MONTH), now.get(Calendar.YEAR), summary -> month[0] = summary);
        waitUntil(() -> month[0] != null);
        return new java.util.ArrayList<>(month[0].getByDateSummary().values());
    }

    @Test
    public void aDwellPunchesEnterAndAnExitPunchesExit() throws Exception {
        // A dwell at the first office's coordinates starts LocationTrackerService, which reports
        // enter and then stops itself.
        broadcast(geofenceEvent(Geofence.GEOFENCE_TRANSITION_DWELL, 32.0853, 34.7818));
        LocationTrackerService service = runStartedService(LocationTrackerService.class);
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        // An exit from a point away from the office reports exit, and both punches land on today's
        // single record in that order.
        broadcast(geofenceEvent(Geofence.GEOFENCE_TRANSITION_EXIT, 32.09, 34.79));
        LocationTrackerService exit = runStartedService(LocationTrackerService.class);
        waitUntil(() -> shadowOf(exit).isStoppedBySelf());

        List<DailyRecord> days = today();
        assertEquals(1, days.size());
        assertEquals("enter", days.get(0).getEntries().get(0).getAction());
        assertEquals("exit", days.get(0).getEntries().get(1).getAction());
    }

    @Test
    public void aPunchTheServerMissedIsKeptAndSentByTheRetry() throws Exception {
        // With the server down the enter punch cannot be sent, so it must be kept under
        // FAILED_PUNCHES_KEY.
        server.stop();
        broadcast(geofenceEvent(Geofence.GEOFENCE_TRANSITION_ENTER, 32.0853, 34.7818));
        LocationTrackerService service = runStartedService(LocationTrackerService.class);
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(SharedPreferencesStorage.getInstance().get("FAILED_PUNCHES_KEY").isEmpty());

        // The new server starts again from the test data, so the employee signs in again before
        // the retry.
        server = TestEnv.startServer();
        TestEnv.signIn("Dana Levi", "dana@test.example");
        boolean[] done = new boolean[1];
        FailedToReportPunchesHandler.getInstance().retryToReportPunch(o -> done[0] = true);
        waitUntil(() -> done[0]);
        // A retry that sends everything leaves an empty string in storage.
        assertEquals("", SharedPreferencesStorage.getInstance().get("FAILED_PUNCHES_KEY"));
        assertEquals("enter", today().get(0).getEntries().get(0).getAction());
    }

    @Test
    public void error1000MarksTrackingAsStopped() throws Exception {
        SharedPreferencesStorage.getInstance().save("LocationServiceState", true);
        // The intent carries only error code 1000 and no transition; the service stops itself at
        // once and clears LocationServiceState afterwards.
        broadcast(new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, 1000));
        LocationTrackerService service = runStartedService(LocationTrackerService.class);
        assertTrue(shadowOf(service).isStoppedBySelf());
        waitUntil(() -> !SharedPreferencesStorage.getInstance().getBoolean("LocationServiceState"));
    }

    @Test
    public void afterBootTrackingRestartsInAutomaticModeOnly() throws Exception {
        SharedPreferencesStorage.getInstance().save("REPORT_MODE", "MANUAL_REPORT");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // In manual mode the boot broadcast requests no service start.
        assertNull(shadowOf(app).getNextStartedService());

        SharedPreferencesStorage.getInstance().save("REPORT_MODE", "AUTOMATIC_REPORT");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // In automatic mode, runStartedService asserts that the boot broadcast requested
        // GeoFenceTrackerService.
        runStartedService(GeoFenceTrackerService.class);
    }
}
