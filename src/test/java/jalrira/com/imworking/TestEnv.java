package jalrira.com.imworking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import jalrira.com.imworking.Flows.RegistrationFlow;
import jalrira.com.imworking.domain.Company;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.services.GeoFencingTracker;
import jalrira.com.imworking.util.Constants;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.GsonProvider;
import stubserver.TimeClockServer;

/**
 * What the tests share: a fresh server stand-in on the port of the server setting, singletons
 * that don't outlive a test, a signed-in employee, and waiting for the server's answers.
 */
public final class TestEnv {

    private static final String[] SINGLETONS = {
            "jalrira.com.imworking.SharedPreferencesStorage", "jalrira.com.imworking.util.EventAggregator",
            "jalrira.com.imworking.Flows.RegistrationFlow", "jalrira.com.imworking.services.GeoFencingTracker",
            "jalrira.com.imworking.services.LocationServiceChecker",
            "jalrira.com.imworking.ui_components.monthlyHours.AddPunchDialog",
            "jalrira.com.imworking.ui_components.monthlyHours.EditHoursDialog",
            "jalrira.com.imworking.ui_components.monthlyHours.AddNewDayDialog",
            "jalrira.com.imworking.ui_components.monthlyHours.EditMissingReportsDialog"};

    /**
     * Starts the server stand-in with the tests' data, after a reset.
     */
    public static TimeClockServer startServer() throws Exception {
        reset();
        return TimeClockServer.start(Integer.getInteger("stub.port"), new File("src/test/resources/test-data.json"));
    }

    /**
     * Forgets what the singletons kept from an earlier test's application.
     */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            setStatic(Class.forName(name), "instance", null);
        }
        setStatic(jalrira.com.imworking.services.LocationServicesEnableChecker.class, "manager", null);
        setStatic(jalrira.com.imworking.services.GeoFenceTrackerService.class, "doneCallback", null);
        // as at the process start, before a call sets this shared format to UTC
        DateTimeFormat.iso8601Format.setTimeZone(TimeZone.getDefault());
        List<String> keys = new ArrayList<>();
        for (Geofence fence : fences()) keys.add(fence.getRequestId());
        LocationServices.getGeofencingClient(RuntimeEnvironment.getApplication()).removeGeofences(keys);
    }

    /**
     * The fences that are registered on the device now.
     */
    public static List<Geofence> fences() {
        return LocationServices.getGeofencingClient(RuntimeEnvironment.getApplication()).getRegisteredGeofences();
    }

    /**
     * Registers the company's offices, as automatic mode does, and waits for the tracker's answer.
     */
    public static void track() throws InterruptedException {
        boolean[] done = new boolean[1];
        GeoFencingTracker.getInstance().track(ok -> done[0] = true);
        waitUntil(() -> done[0]);
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Registers the employee with the server and stores what the wizard stores, up to its Done
     * stage.
     */
    public static void signIn(String name, String email) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.Http.REGISTER).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("name=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                    + "&pinCode=TEST01").getBytes(StandardCharsets.UTF_8));
        }
        String json;
        try (InputStream in = connection.getInputStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Company company = GsonProvider.gson().fromJson(json, Company.class);
        UserContext.saveCompany(json);
        UserContext.saveToken(company.getToken());
        UserContext.saveUser(name, email, company);
        RegistrationFlow.getInstance().saveStage(3);
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Runs the action and returns the dialog that it shows.
     */
    public static Dialog dialogAfter(Runnable action) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Runs the main looper until a view of the activity shows the text, such as a snackbar's.
     */
    public static void waitForText(Activity activity, String text) throws InterruptedException {
        waitUntil(() -> {
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    /**
     * Lets the answers of the requests sent so far arrive.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
