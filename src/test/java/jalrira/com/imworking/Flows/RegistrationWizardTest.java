/*
 * Drives the registration wizard in MainActivity, one page at a time, against a local stub
 * time-clock server: company PIN lookup and confirmation, employee signup, report-mode choice and
 * the final page. Each test starts a fresh server and activity, and helpers chain the earlier
 * steps so that later tests begin on the right page. Assertions read the pager's page, the toasts
 * and dialogs, and what UserContext, RegistrationFlow and SharedPreferencesStorage kept.
 */
package jalrira.com.imworking.Flows;

import static jalrira.com.imworking.TestEnv.dialogAfter;
import static jalrira.com.imworking.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalrira.com.imworking.LandingActivity;
import jalrira.com.imworking.MapsActivity;
import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.TestEnv;
import jalrira.com.imworking.domain.RegistrationStages;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.services.GeoFenceTrackerService;
import jalrira.com.imworking.ui_components.MainActivity;
import stubserver.TimeClockServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationWizardTest {
    private TimeClockServer server;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, so any request the activity makes
        // from setup on finds it running.
        server = TestEnv.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.main_pager);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private EditText pin() {
        return activity.findViewById(R.id.pin_code);
    }


    private void enterCompany() throws InterruptedException {
        // Typing the six-character PIN is what triggers the lookup; dialogAfter returns the dialog
        // that appears in answer.
        Dialog confirm = dialogAfter(() -> pin().setText("TEST01"));
        assertEquals("Is this your workplace: ' Test works'?",
                ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        // Confirming moves the pager from the PIN page, index 0, to the signup page, index 1.
        confirm.findViewById(R.id.positive_btn).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    private void enterEmployee(String name, String email) {
        ((EditText) activity.findViewById(R.id.employee_name)).setText(name);
        ((EditText) activity.findViewById(R.id.employee_email)).setText(email);
        // Both the field checks and the signup request start from this click.
        activity.findViewById(R.id.next_btn).performClick();
    }

    @Test
    public void companyPinIsConfirmedAndStored() throws Exception {
        enterCompany();
        assertEquals("TEST01", RegistrationFlow.getInstance().getCompanyPinCode());
    }

    @Test
    public void unknownPinToastsAndClearsTheField() throws Exception {
        pin().setText("NOPE00");
        // The lookup answers asynchronously, so the test waits for the field to clear before it
        // checks the toast.
        waitUntil(() -> pin().getText().length() == 0);
        assertEquals(activity.getString(R.string.company_not_found_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(pin().isEnabled());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void notMyWorkplaceClearsThePin() throws Exception {
        dialogAfter(() -> pin().setText("TEST01")).findViewById(R.id.negative_btn).performClick();
        // Declining the company resets both the field and the stored PIN to empty text.
        assertEquals("", pin().getText().toString());
        assertEquals(activity.getString(R.string.renter_pin), ShadowToast.getTextOfLatestToast());
        assertEquals("", RegistrationFlow.getInstance().getCompanyPinCode());
    }

    @Test
    public void onlySixCharacterPinsAreLookedUp() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        pin().setText("TEST0");
        pin().setText("TEST012");
        // settle lets any lookup the two edits might have started finish, so an unchanged latest
        // dialog shows that none was opened.
        TestEnv.settle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertTrue(pin().isEnabled());
    }

    @Test
    public void employeeIsRegisteredAndStored() throws Exception {
        enterCompany();
        enterEmployee("Ada Stone", "ada@test.example");
        // Page 2 appears only after the server answers the signup, so the test waits for it before
        // reading the stored user.
        waitUntil(() -> pager.getCurrentItem() == 2);
        assertEquals("Ada Stone", UserContext.getUser().getName());
        assertEquals("ada@test.example", UserContext.getUser().getEmail());
        // The stored company name is in lower case, unlike the text of the confirmation dialog.
        assertEquals("test works", UserContext.getUserCompany().getCompanyName());
        assertFalse(UserContext.getToken().isEmpty());
    }

    @Test
    public void emptyNameAndBadEmailShowTheirMessages() throws Exception {
        enterCompany();
        // A name made only of spaces counts as empty.
        enterEmployee("  ", "ada@test.example");
        assertEquals(activity.getString(R.string.mandatory_field_message), ShadowToast.getTextOfLatestToast());
        enterEmployee("Ada Stone", "ada-at-test");
        assertEquals(activity.getString(R.string.mandatory_email_field_message), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.next_btn).isEnabled());
        assertEquals(1, pager.getCurrentItem());
        assertFalse(UserContext.isLoggedInUser());
    }

    /**
     * Takes a fresh activity through the PIN and signup pages to page 2, the report-mode page.
     */
    private void reachReportMode() throws InterruptedException {
        enterCompany();
        enterEmployee("Ada Stone", "ada@test.example");
        waitUntil(() -> pager.getCurrentItem() == 2);
    }

    @Test
    public void nextAfterPagingBackLandsOnTheReportModePageAgain() throws Exception {
        reachReportMode();
        pager.setCurrentItem(1);
        activity.findViewById(R.id.next_btn).performClick();
        waitUntil(() -> pager.getCurrentItem() != 1);
        assertEquals(2, pager.getCurrentItem());
        // ReportConfiguration is stage 2 by RegistrationStages.toInt (ordinal 3 minus 1), matching
        // its page index, so paging back to 1 and pressing next must not reset the stage.
        assertEquals(RegistrationStages.ReportConfiguration, RegistrationFlow.getCurrentStage());
    }

    @Test
    public void manualModeIsStoredAndTheWizardCompletes() throws Exception {
        reachReportMode();
        ((RadioButton) activity.findViewById(R.id.radio_manual)).setChecked(true);
        activity.findViewById(R.id.next_setting_btn).performClick();
        assertEquals("MANUAL_REPORT", SharedPreferencesStorage.getInstance().get("REPORT_MODE"));
        // Manual mode needs no permission, so the pager moves straight to the last page, 3, with
        // no wait.
        assertEquals(3, pager.getCurrentItem());

        activity.findViewById(R.id.done_btn).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(RegistrationFlow.getInstance().isComplete());
        // A new landing screen sees the finished registration and starts the map screen; it does
        // so asynchronously, hence the wait.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        waitUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        assertEquals(MapsActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    private void answerLocationRequest(boolean granted) throws InterruptedException {
        // Pressing next opens an explanation dialog, and only its positive button leads on to the
        // runtime permission request.
        dialogAfter(() -> activity.findViewById(R.id.next_setting_btn).performClick()).findViewById(R.id.positive_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Location is granted in the environment before the result is delivered, so permission
        // checks made while handling it pass as well.
        if (granted) TestEnv.grantLocation();
        // The same result is given for both entries.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
    }

    @Test
    public void automaticModeWithPermissionStartsTrackingAndSendsThePushToken() throws Exception {
        reachReportMode();
        UserContext.savePushToken("push-1");
        answerLocationRequest(true);
        assertEquals("AUTOMATIC_REPORT", SharedPreferencesStorage.getInstance().get("REPORT_MODE"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeoFenceTrackerService.class.getName(), service.getComponent().getClassName());
        waitUntil(() -> pager.getCurrentItem() == 3);
        // a token the server took is no longer kept
        assertEquals("", UserContext.getPushToken());
    }

    @Test
    public void automaticModeWithoutPermissionFallsBackToManual() throws Exception {
        reachReportMode();
        answerLocationRequest(false);
        assertEquals(activity.getString(R.string.manual_mode_toast), ShadowToast.getTextOfLatestToast());
        // A denial flips the choice to manual but stores no report mode and starts no service, and
        // the wizard still ends on page 3.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_manual)).isChecked());
        assertEquals("", SharedPreferencesStorage.getInstance().get("REPORT_MODE"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(3, pager.getCurrentItem());
    }
}
