/*
 * Runs the daily maintenance path against the stub time-clock server, with a signed-in employee
 * and location permission granted. It covers the scheduled daily job; the daily broadcast that
 * warns about location, retries stored failed punches and refreshes the offices; the location
 * check and its state flag; the store of failed punches; and the configuration update. Tests share
 * app state through SharedPreferencesStorage keys, and each requested service start is run by
 * hand.
 */
package jalrira.com.imworking.services;

import static jalrira.com.imworking.TestEnv.waitUntil;
import static jalrira.com.imworking.services.TrackingTest.fences;
import static jalrira.com.imworking.services.TrackingTest.runStartedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Map;

import jalrira.com.imworking.Punch;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.TestEnv;
import jalrira.com.imworking.domain.Company;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.jobs.DailyJob;
import jalrira.com.imworking.services.config.ConfigurationUpdater;
import jalrira.com.imworking.util.GsonProvider;
import stubserver.TimeClockServer;

@RunWith(RobolectricTestRunner.class)
public class DailyChainTest {
    /**
     * An office the server does not return; its fence request id is built as lat_long, here
     * 31.5_34.5.
     */
    private static final String DROPPED = "{lat: '31.5', long: '34.5', radius: 200}";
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

    private static SharedPreferencesStorage storage() {
        return SharedPreferencesStorage.getInstance();
    }

    private void setLocation(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private Notification locationNotification() {
        // The location warning is looked up by notification id 1000; null means none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    private Map<String, String> failedPunches() {
        // FAILED_PUNCHES_KEY holds a JSON object of string to string; the tests read only its
        // keys, which end with an underscore and the action.
        return GsonProvider.gson().fromJson(storage().get("FAILED_PUNCHES_KEY"), new TypeToken<Map<String, String>>() { }.getType());
    }

    @Test
    public void androidJobRunsTheDailyJobToItsEndInManualMode() throws Exception {
        storage().save("REPORT_MODE", "MANUAL_REPORT");
        DailyJob.schedule();
        // schedule registers a JobRequest tagged DailyJob, and its id lets JobProxy.Common run it
        // here as the job service would.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("DailyJob").iterator().next();
        JobProxy.Common proxy = new JobProxy.Common(app, new JobCat("DailyChainTest"), request.getJobId());
        Job.Result[] result = new Job.Result[1];
        // executeJobRequest blocks until the job ends, so it runs on its own thread while
        // waitUntil keeps idling the main looper for any work the job posts there.
        new Thread(() -> result[0] = proxy.executeJobRequest(proxy.getPendingRequest(true, true), null)).start();
        waitUntil(() -> result[0] != null);
        assertEquals(Job.Result.SUCCESS, result[0]);
    }

    @Test
    public void theDailyBroadcastWarnsRetriesAndUpdatesTheOffices() throws Exception {
        storage().save("REPORT_MODE", "AUTOMATIC_REPORT");
        Company stored = UserContext.getUserCompany();
        // Replacing the second office with DROPPED makes the stored list differ from the server's,
        // so the daily update has one office to drop and one to bring back.
        stored.getCompanyLocations().remove(1);
        stored.getCompanyLocations().add(GsonProvider.gson().fromJson(DROPPED, jalrira.com.imworking.domain.Location.class));
        UserContext.saveCompany(GsonProvider.gson().toJson(stored));
        GeoFenceTrackerService.start();
        runStartedService(GeoFenceTrackerService.class);
        // Tracking from the stored company registers the dropped office's fence, which the update
        // must later remove.
        waitUntil(() -> fences().containsKey("31.5_34.5"));
        FailedToReportPunchesHandler.getInstance().storeFailedToReportPunch(Punch.create("enter", null));
        setLocation(false);

        // One idle of the main looper is enough for the receiver's two-action location warning and
        // the cleared LocationServiceState; the retry and the office update then go through the
        // server.
        app.sendBroadcast(new Intent(app, DailyTaskReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, locationNotification().actions.length);
        assertFalse(storage().getBoolean("LocationServiceState"));
        // Both the emptied failed-punch store and a new tracker start must appear before that
        // start is run, which registers fences from the updated offices.
        waitUntil(() -> storage().get("FAILED_PUNCHES_KEY").isEmpty() && shadowOf(app).peekNextStartedService() != null);
        runStartedService(GeoFenceTrackerService.class);
        waitUntil(() -> !fences().containsKey("31.5_34.5"));

        Company updated = UserContext.getUserCompany();
        assertEquals(2, updated.getCompanyLocations().size());
        // The dropped office is not just gone from the list but kept in locationsToRemove under
        // its unique key.
        assertEquals(1, updated.getLocationsToRemove().size());
        assertEquals("31.5_34.5", updated.getLocationsToRemove().get(0).getUniqueKey());
        assertTrue(fences().containsKey("32.0700_34.7940"));
    }

    /**
     * Returns the callback flag after one idle: true means the check answered without waiting for
     * a service.
     */
    private boolean[] check() {
        boolean[] done = new boolean[1];
        LocationServiceChecker.getInstance().check(s -> done[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    @Test
    public void theLocationCheckWarnsOnlyInAutomaticModeAndTracksAgainWhenLocationIsBack() throws Exception {
        storage().save("REPORT_MODE", "MANUAL_REPORT");
        setLocation(false);
        assertTrue(check()[0]);
        assertNull(locationNotification());

        storage().save("LocationServiceState", true);
        setLocation(true);
        assertTrue(check()[0]);
        storage().save("LocationServiceState", false);
        assertTrue(check()[0]);
        storage().save("REPORT_MODE", "AUTOMATIC_REPORT");
        storage().save("LocationServiceState", true);
        assertTrue(check()[0]);
        // In automatic mode, with location on and the flag already true, the check answers at once
        // and starts no tracker.
        assertNull(shadowOf(app).getNextStartedService());

        storage().save("LocationServiceState", false);
        boolean[] done = check();
        // With the flag false in automatic mode and location on, the answer waits for the tracker
        // service, and running that service sets the flag back to true.
        assertFalse(done[0]);
        runStartedService(GeoFenceTrackerService.class);
        waitUntil(() -> done[0]);
        assertTrue(storage().getBoolean("LocationServiceState"));
    }

    @Test
    public void aFailedPunchIsKeptOnceAndOnlyWhatStillFailsStaysAfterTheRetry() throws Exception {
        Date time = new Date(System.currentTimeMillis() - 60000);
        FailedToReportPunchesHandler handler = FailedToReportPunchesHandler.getInstance();
        // The two enter punches share time and action, so they are stored under one key and the
        // store holds two entries, not three.
        handler.storeFailedToReportPunch(Punch.create(time, "enter", null, false));
        handler.storeFailedToReportPunch(Punch.create(time, "enter", null, false));
        handler.storeFailedToReportPunch(Punch.create(time, "lunch", null, false));
        assertEquals(2, failedPunches().size());

        boolean[] done = new boolean[1];
        handler.retryToReportPunch(o -> done[0] = true);
        waitUntil(() -> done[0]);
        assertEquals(1, failedPunches().size());
        // After the retry only the _lunch key remains: entries whose send succeeded are removed
        // and the one still failing is kept.
        assertTrue(failedPunches().keySet().iterator().next().endsWith("_lunch"));
    }

    @Test
    public void aPunchThatFailsWhileARetryAwaitsItsAnswersIsKept() throws Exception {
        FailedToReportPunchesHandler handler = FailedToReportPunchesHandler.getInstance();
        handler.storeFailedToReportPunch(Punch.create(new Date(System.currentTimeMillis() - 60000), "enter", null, false));
        boolean[] done = new boolean[1];
        handler.retryToReportPunch(o -> done[0] = true);
        // Stored after the retry began but before its answers came, so the retry's clean-up must
        // remove only the enter it sent and keep this entry.
        handler.storeFailedToReportPunch(Punch.create(new Date(), "exit", null, false));
        waitUntil(() -> done[0]);
        assertEquals(1, failedPunches().size());
        assertTrue(failedPunches().keySet().iterator().next().endsWith("_exit"));
    }

    @Test
    public void theDailyUpdateGivesAStoredCompanyWithoutOfficesTheServersOffices() throws Exception {
        storage().save("REPORT_MODE", "MANUAL_REPORT");
        Company stored = UserContext.getUserCompany();
        // A company saved with null offices makes the update take the server's list, two offices
        // in the test data.
        stored.setCompanyLocations(null);
        UserContext.saveCompany(GsonProvider.gson().toJson(stored));
        boolean[] done = new boolean[1];
        ConfigurationUpdater.getInstance().updateIfNeeded(o -> done[0] = true);
        waitUntil(() -> done[0]);
        assertEquals(2, UserContext.getUserCompany().getCompanyLocations().size());
    }
}
