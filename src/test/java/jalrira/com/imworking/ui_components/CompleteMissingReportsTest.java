/*
 * Walks the missing-reports screen in MapsActivity end to end against a stub time-clock server.
 * setUp signs a user in, waits for the map note to count three unreported days, opens the list
 * from that bar and waits for its three rows, so every test starts from three rows. Each row
 * expands to its options. Sick and vacation are saved straight from the row, while other and
 * worked open a shared panel whose height switches between 0 and MATCH_PARENT. Alerts are read and
 * dismissed through alertAfter, and each test ends by going home to the map and checking the note
 * and the navigation menu.
 */
package jalrira.com.imworking.ui_components;

import static jalrira.com.imworking.TestEnv.dialogAfter;
import static jalrira.com.imworking.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jalrira.com.imworking.MapsActivity;
import jalrira.com.imworking.R;
import jalrira.com.imworking.TestEnv;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.DateUtils;
import stubserver.TimeClockServer;

@RunWith(RobolectricTestRunner.class)
public class CompleteMissingReportsTest {
    private TimeClockServer server;
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        TestEnv.signIn("Dana Levi", "dana@test.example");
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        // The note is polled, not asserted, because it is filled in after setup returns; the tests
        // count on the stub server reporting exactly three missing days at the start.
        waitUntil(() -> text(R.id.missingDaysNote).equals("3 days have no report"));
        activity.findViewById(R.id.missingDaysBar).performClick();
        waitUntil(() -> rows().getChildCount() == 3);
    }

    @After
    public void tearDown() {
        // Runs after each test; the failure test has already stopped the server itself, so stop is
        // reached a second time there.
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView rows() {
        return activity.findViewById(R.id.missing_days_rv);
    }

    private View other() {
        return activity.findViewById(R.id.other_view);
    }

    /** Opens a row's options, unless they are open, and taps one. */
    private void choose(int row, int option) throws InterruptedException {
        // Row and option are a child index in the RecyclerView and a view id inside that row. The
        // row is tapped only while its wrapper is hidden, so a row that is already open is not
        // collapsed again. The wait covers the wrapper becoming visible after the click.
        View rowView = rows().getChildAt(row);
        View options = rowView.findViewById(R.id.missing_day_action_wrapper);
        if (options.getVisibility() != View.VISIBLE) rowView.performClick();
        waitUntil(() -> options.getVisibility() == View.VISIBLE);
        rowView.findViewById(option).performClick();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount(); i++) {
            titles.add(((TextView) rows().getChildAt(i).findViewById(R.id.missing_day_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Captures the dialog the action opens, reads its message and dismisses it with the positive
     * button before returning, so the next step finds no alert left open.
     */
    private String alertAfter(Runnable action) throws InterruptedException {
        Dialog alert = dialogAfter(action);
        String message = ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString();
        alert.findViewById(R.id.positive_btn).performClick();
        return message;
    }

    @Test
    public void everyDayIsReportedUntilTheDoneViewShows() throws Exception {
        String first = titles().get(0);
        choose(0, R.id.sick);
        // A simple reason is saved from the row itself: the shared panel stays at height 0, and
        // the row disappears once the save completes, leaving two.
        assertEquals(0, other().getLayoutParams().height);
        waitUntil(() -> rows().getChildCount() == 2);
        assertFalse(titles().contains(first));

        // "other": the panel opens on the day-off side with "other" chosen
        choose(0, R.id.other);
        // The panel expands to fill the screen. Switching to work and back leaves the day-off side
        // with no reason text, so saving raises the reason alert.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, other().getLayoutParams().height);
        assertTrue(((RadioButton) other().findViewById(R.id.day_off_btn)).isChecked());
        other().findViewById(R.id.work_btn).performClick();
        other().findViewById(R.id.day_off_btn).performClick();
        assertEquals("Please select a reason.", alertAfter(() -> other().findViewById(R.id.save).performClick()));
        // Cancel collapses the panel without reporting anything, so the row count stays at two.
        other().findViewById(R.id.cancel).performClick();
        assertEquals(0, other().getLayoutParams().height);
        assertEquals(2, rows().getChildCount());

        // Free text alone is enough to save on the day-off side; saving removes the row and
        // collapses the panel again.
        choose(0, R.id.other);
        ((TextView) other().findViewById(R.id.day_off_text)).setText("moving house");
        other().findViewById(R.id.save).performClick();
        waitUntil(() -> rows().getChildCount() == 1);
        assertEquals(0, other().getLayoutParams().height);

        // "worked": the panel opens on the work side with 09:00-18:00 of that day
        choose(0, R.id.worked);
        assertTrue(((RadioButton) other().findViewById(R.id.work_btn)).isChecked());
        // Only the formatted time is compared, built from today's date with hour 9 and minute 0,
        // so the day part of the date plays no role.
        Date nine = DateUtils.updateDateWithSpecificTime(new Date(), 9, 0);
        assertEquals(DateTimeFormat.timeFormat.format(nine), ((TextView) other().findViewById(R.id.enter_text)).getText().toString());
        // An enter time of 19:00 falls after the prefilled exit, so save must refuse with the
        // both-times alert; 08:30 is then accepted.
        TimePickerDialog picker = (TimePickerDialog) dialogAfter(() -> other().findViewById(R.id.enter_text).performClick());
        picker.updateTime(19, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please state both enter and exit times.", alertAfter(() -> other().findViewById(R.id.save).performClick()));
        TimePickerDialog valid = (TimePickerDialog) dialogAfter(() -> other().findViewById(R.id.enter_text).performClick());
        valid.updateTime(8, 30);
        valid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        other().findViewById(R.id.save).performClick();
        // Once the last row is reported, the done view appears and fills the height.
        waitUntil(() -> activity.findViewById(R.id.done_reporting).getVisibility() == View.VISIBLE);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.done_reporting).getLayoutParams().height);

        // The home item pops the fragment. Once the back stack is empty, the third navigation item
        // (index 2) must be hidden, since no missing day remains.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertFalse(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().getItem(2).isVisible());
    }

    @Test
    public void whatIsLeftShowsBackOnTheMapAndAFailureKeepsTheRow() throws Exception {
        choose(0, R.id.vacation);
        waitUntil(() -> rows().getChildCount() == 2);
        // With the server stopped the next report fails: the error notice is shown and the row
        // stays, so the count remains two.
        server.stop();
        choose(0, R.id.sick);
        TestEnv.waitForText(activity, activity.getString(R.string.something_wrong_notice));
        assertEquals(2, rows().getChildCount());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        // Back on the map, both the note and the title of the third navigation item show the two
        // days that are still open.
        assertEquals("2 days have no report", text(R.id.missingDaysNote));
        assertEquals("Complete 2 missing days",
                ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().getItem(2).getTitle().toString());

        // the screen closes before a report fails: the failure is dropped, with no crash
        activity.findViewById(R.id.missingDaysBar).performClick();
        waitUntil(() -> rows().getChildCount() == 2);
        choose(0, R.id.sick);
        // The activity is destroyed right after the tap, and settle then lets pending work run;
        // the test passes only if the late result throws nothing.
        controller.pause().stop().destroy();
        TestEnv.settle();
    }
}
