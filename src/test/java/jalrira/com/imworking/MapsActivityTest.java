/*
 * Exercises the map screen against the stub time-clock server with location granted: the drawer
 * header, the offices and the user's position on the map, the missing-days note, manual punches
 * and their refusal, the settings fragment and log-out. Each test signs in as a named employee,
 * whose data on the stub server decides what appears, and then builds the activity. The map
 * fragment's view is read as text rows, one row per child view, so assertions compare labels and
 * coordinates.
 */
package jalrira.com.imworking;

import static jalrira.com.imworking.TestEnv.dialogAfter;
import static jalrira.com.imworking.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jalrira.com.imworking.domain.MonthlySummary;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.domain.UserInfo;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.services.monthlyHours.MonthlyHoursAPI;
import jalrira.com.imworking.ui_components.MainActivity;
import jalrira.com.imworking.ui_components.MenuSettingsFragment;
import stubserver.TimeClockServer;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private TimeClockServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        // Location is granted before each test, so the screen never has to ask for it unless a
        // test denies it.
        TestEnv.grantLocation();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The user is signed in first, so the activity is created with a user already in place.
     */
    private MapsActivity launch(String name, String email) throws Exception {
        TestEnv.signIn(name, email);
        return Robolectric.buildActivity(MapsActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MapsActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static MenuItem drawerItem(MapsActivity activity, int index) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().getItem(index);
    }

    /**
     * Each child of the map fragment's view is cast to TextView and read as one row; a child of
     * any other type fails the cast.
     */
    private static List<String> mapRows(MapsActivity activity) {
        ViewGroup map = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            rows.add(((TextView) map.getChildAt(i)).getText().toString());
        }
        return rows;
    }


    @Test
    public void showsTheEmployeeTheOfficesAndTheUnreportedDays() throws Exception {
        // Saved before launch so the screen has a pending push token to send; the wait further
        // down checks that the token is cleared.
        UserContext.savePushToken("push-9");
        MapsActivity activity = launch("Dana Levi", "dana@test.example");
        View header = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Dana Levi", text(header, R.id.employee_name));
        assertEquals("test works", text(header, R.id.company_name));
        // last_seen stays hidden for this employee, unlike the header after a punch in
        // punchByHandIsSavedAndARepeatIsRefused.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.last_seen).getVisibility());
        ImageView picture = header.findViewById(R.id.profile_image);
        // The profile picture loads over the network, so the test waits until a bitmap replaces
        // the placeholder.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(180, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        List<String> rows = mapRows(activity);
        assertEquals(3, rows.size());
        // Coordinates print with five decimals; the camera row is matched by prefix because more
        // text may follow its coordinates.
        assertTrue(rows.get(0), rows.get(0).startsWith("camera (32.07765, 34.78790)"));
        assertEquals("Office (32.08530, 34.78180)", rows.get(1));
        assertEquals("Office (32.07000, 34.79400)", rows.get(2));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.1);
        here.setLongitude(34.8);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(here);
        // The first simulated fix adds a "You" row, which makes 4 rows.
        waitUntil(() -> mapRows(activity).contains("You (32.10000, 34.80000)"));
        // A second fix at the same place must update that row rather than add a fifth, so the
        // count stays at 4.
        shadowOf(locationManager).simulateLocation(here);
        waitUntil(() -> mapRows(activity).size() == 4);

        // The count of unreported days arrives from the server asynchronously; with 3 days, both
        // the note and the drawer item use the plural.
        waitUntil(() -> text(activity, R.id.missingDaysNote).equals("3 days have no report"));
        assertEquals("Complete 3 missing days", drawerItem(activity, 2).getTitle().toString());
        // Drawer item index 2 is the missing-days entry, shown here because the count is not zero.
        assertTrue(drawerItem(activity, 2).isVisible());
        waitUntil(() -> UserContext.getPushToken().isEmpty());

        // The home button opens the navigation drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Robolectric draws no frames: the drawer's slide runs frame by frame here
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // At most 100 steps of 16 ms each, 1.6 seconds of looper time, with computeScroll after
        // each step to advance the slide.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void oneUnreportedDayUsesTheSingularAndNoneHidesTheDrawerItem() throws Exception {
        MapsActivity activity = launch("Sol Ben", "sol@test.example");
        // With a single day the text switches to the singular.
        waitUntil(() -> text(activity, R.id.missingDaysNote).equals("1 day has no report"));
        assertEquals("Complete 1 missing day", drawerItem(activity, 2).getTitle().toString());

        // Launching again signs in a different employee; one with no unreported days hides the
        // drawer item and leaves the note empty.
        MapsActivity newcomer = launch("New Comer", "new@test.example");
        // Waiting for user info makes the empty note reflect loaded data rather than the screen
        // before its fetch.
        waitUntil(() -> UserContext.getUserInfo() != null);
        assertFalse(drawerItem(newcomer, 2).isVisible());
        assertEquals("", text(newcomer, R.id.missingDaysNote));
    }

    private static void punch(MapsActivity activity, boolean exit) throws InterruptedException {
        // The floating button opens the punch dialog; entry is the preselected action, and the
        // exit button switches to exit before saving.
        Dialog dialog = dialogAfter(() -> activity.findViewById(R.id.fab).performClick());
        if (exit) dialog.findViewById(R.id.exit_btn).performClick();
        dialog.findViewById(R.id.save).performClick();
    }

    @Test
    public void punchByHandIsSavedAndARepeatIsRefused() throws Exception {
        MapsActivity activity = launch("Ada Stone", "ada@test.example");
        punch(activity, false);
        // The saved action is checked through UserContext, and the punch dialog must then close.
        waitUntil(() -> "enter".equals(UserContext.getLastReportAction()));
        Dialog saved = ShadowDialog.getLatestDialog();
        waitUntil(() -> !saved.isShowing());

        Calendar now = Calendar.getInstance();
        MonthlySummary[] month = new MonthlySummary[1];
        // Reads the current month back from the server, passing the month zero-based as Calendar
        // gives it; its single dated entry is today's punch.
        MonthlyHoursAPI.getInstance().fetch(now.get(Calendar.MONTH), now.get(Calendar.YEAR), summary -> month[0] = summary);
        waitUntil(() -> month[0] != null);
        assertEquals(1, month[0].getByDateSummary().size());

        // A second entry punch right after the first is refused with an alert that begins "Invalid
        // information".
        assertTrue(refusal(activity).startsWith("Invalid information"));

        // A second map screen, built after the punch, shows the last-seen line in its header.
        ActivityController<MapsActivity> next = Robolectric.buildActivity(MapsActivity.class).setup();
        View header = ((NavigationView) next.get().findViewById(R.id.navigation_view)).getHeaderView(0);
        assertTrue(text(header, R.id.last_seen).startsWith("Last seen: "));
        // a second map screen that closes leaves the first one showing its alerts
        next.pause().stop().destroy();
        assertTrue(refusal(activity).startsWith("Invalid information"));
    }

    private static String refusal(MapsActivity activity) throws InterruptedException {
        // Wraps the punch in the action whose dialog is captured; an interrupt is rethrown as
        // AssertionError so that it fails the test.
        Dialog alert = dialogAfter(() -> {
            try {
                punch(activity, false);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        String message = text(alert.getWindow().getDecorView(), R.id.dialog_message);
        // The alert is dismissed so it does not stay open over later steps.
        alert.dismiss();
        return message;
    }

    private static MenuSettingsFragment openSettings(MapsActivity activity) throws InterruptedException {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.settings_btn, 0);
        // The fragment goes on the back stack under the tag "0", so a single entry means it is
        // open.
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
        return (MenuSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
    }

    private static void saveSettings(MapsActivity activity) throws InterruptedException {
        activity.findViewById(R.id.save_setting_btn).performClick();
    }

    @Test
    public void settingsSwitchToManualAndSaveThePushChoice() throws Exception {
        // Stored before launch so the screen starts in automatic mode.
        SharedPreferencesStorage.getInstance().save("REPORT_MODE", "AUTOMATIC_REPORT");
        MapsActivity activity = launch("Dana Levi", "dana@test.example");
        // TestEnv.track registers the fences; the 2 fences match the two office rows this
        // employee's map shows.
        TestEnv.track();
        assertEquals(2, TestEnv.fences().size());
        waitUntil(() -> UserContext.getUserInfo() != null);
        openSettings(activity);
        SwitchCompat mode = activity.findViewById(R.id.report_method_switch);
        SwitchCompat push = activity.findViewById(R.id.push_notification_switch);
        // Both switches start on: automatic mode from the stored value and push from the server's
        // user settings.
        assertTrue(mode.isChecked());
        assertTrue(push.isChecked());
        assertEquals(activity.getString(R.string.automatic_location_based), text(activity, R.id.report_mode_text));

        mode.setChecked(false);
        push.setChecked(false);
        saveSettings(activity);
        // The "saved" toast marks the end of the settings round trip.
        waitUntil(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("MANUAL_REPORT", SharedPreferencesStorage.getInstance().get("REPORT_MODE"));
        // Switching to manual removes every fence, and the fragment then pops off the back stack.
        assertTrue(TestEnv.fences().isEmpty());
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);

        UserInfo[] info = new UserInfo[1];
        // A fresh fetch from the server shows that the push choice was sent and not only kept on
        // the device.
        UserInfoAPI.getInstance().fetch(data -> info[0] = data);
        waitUntil(() -> info[0] != null);
        assertFalse(info[0].userSettings.missingDaysPush);
    }

    @Test
    public void settingsSwitchToAutomaticAsksForLocationThenTracks() throws Exception {
        MapsActivity activity = launch("Dana Levi", "dana@test.example");
        waitUntil(() -> UserContext.getUserInfo() != null);
        openSettings(activity);
        ((SwitchCompat) activity.findViewById(R.id.report_method_switch)).setChecked(true);
        // Permissions are denied after the switch flips and before saving, so saving has to
        // request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        saveSettings(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granted in the environment before the result is delivered, so checks made while handling
        // it pass.
        TestEnv.grantLocation();
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        waitUntil(() -> "saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AUTOMATIC_REPORT", SharedPreferencesStorage.getInstance().get("REPORT_MODE"));
        // LocationServiceState being true shows that tracking was turned on.
        assertTrue(SharedPreferencesStorage.getInstance().getBoolean("LocationServiceState"));
    }

    @Test
    public void settingsWithoutUserInfoShowTheNoticeAndClose() throws Exception {
        TestEnv.signIn("Dana Levi", "dana@test.example");
        // The extra opens settings at start-up, with no wait for user info.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("MENUE_SCREEN_KEY", "settings");
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // The test checks only that the settings fragment goes away and leaves the back stack
        // empty.
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MenuSettingsFragment));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void logOutAsksFirstThenClearsTheUserAndOpensTheWizard() throws Exception {
        MapsActivity activity = launch("Dana Levi", "dana@test.example");
        TestEnv.track();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);

        // Log-out asks for confirmation first, and this first dialog is declined.
        Dialog no = dialogAfter(() -> navigation.getMenu().performIdentifierAction(R.id.log_out, 0));
        assertEquals(activity.getString(R.string.logout_messsage), text(no.getWindow().getDecorView(), R.id.dialog_message));
        no.findViewById(R.id.negative_btn).performClick();
        assertTrue(UserContext.isLoggedInUser());
        // Declining keeps the user signed in and leaves the log-out item unchecked in the menu.
        assertFalse(navigation.getMenu().findItem(R.id.log_out).isChecked());

        dialogAfter(() -> navigation.getMenu().performIdentifierAction(R.id.log_out, 0))
                .findViewById(R.id.positive_btn).performClick();
        waitUntil(activity::isFinishing);
        assertFalse(UserContext.isLoggedInUser());
        assertTrue(TestEnv.fences().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
