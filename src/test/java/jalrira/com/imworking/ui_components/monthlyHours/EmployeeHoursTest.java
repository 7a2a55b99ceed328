/*
 * Exercises the monthly hours screen of MapsActivity against a stub time-clock server. Data is
 * seeded through UserInfoAPI, with dates built relative to the first of the current month. The
 * screen is then opened from the navigation drawer and read page by page from the month ViewPager,
 * with each page's table flattened into pipe-joined row strings. Edits go through the row context
 * menu, and new entries go through the new-entry date picker and the dialog it opens. Each change
 * is checked by waiting until the table, the total line or a dialog reaches the expected state.
 * The last tests share the month as CSV and read the file back through CachedFileProvider.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import static jalrira.com.imworking.TestEnv.dialogAfter;
import static jalrira.com.imworking.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalrira.com.imworking.MapsActivity;
import jalrira.com.imworking.R;
import jalrira.com.imworking.TestEnv;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.services.monthlyHours.CachedFileProvider;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.DateUtils;
import stubserver.TimeClockServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeHoursTest {
    private TimeClockServer server;
    private MapsActivity activity;
    /**
     * Day 1 of the current month with its time set to 0:00, computed in setUp before the activity
     * is built. Every seeded and expected date is an offset from it, so the tests do not depend on
     * today's day of the month.
     */
    private Date firstOfMonth;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer();
        TestEnv.signIn("Ada Stone", "ada@test.example");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        firstOfMonth = DateUtils.updateDateWithSpecificTime(calendar.getTime(), 0, 0);
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Date at(int day, int hour) {
        return at(0, day, hour);
    }

    /**
     * Steps back monthsBack whole months, forward day - 1 days, then sets the hour. Starting from
     * day 1 keeps the month step from clamping a late day such as the 31st. For example, at(1, 2,
     * 9) is the 2nd of last month at 09:00, and at(3, 0) is the 3rd of this month at hour 0.
     */
    private Date at(int monthsBack, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstOfMonth);
        calendar.add(Calendar.MONTH, -monthsBack);
        calendar.add(Calendar.DAY_OF_MONTH, day - 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }

    private void addWorkedDay(int day, int from, int to) throws InterruptedException {
        addWorkedDay(0, day, from, to);
    }

    /**
     * The callback writes its result into a one-slot array because a lambda cannot assign a local
     * variable. The wait ends only on true, so a create that reports false keeps the test waiting.
     */
    private void addWorkedDay(int monthsBack, int day, int from, int to) throws InterruptedException {
        Boolean[] done = new Boolean[1];
        UserInfoAPI.getInstance().createNewDay(at(monthsBack, day, from), at(monthsBack, day, to), "", ok -> done[0] = ok);
        waitUntil(() -> Boolean.TRUE.equals(done[0]));
    }

    /**
     * Seeds an absence at hour 0 of that day with the given reason and note, and waits on the
     * callback the same way as addWorkedDay.
     */
    private void addDayOff(int day, String reason, String note) throws InterruptedException {
        Boolean[] done = new Boolean[1];
        UserInfoAPI.getInstance().createMissingDay(at(day, 0), reason, note, ok -> done[0] = ok);
        waitUntil(() -> Boolean.TRUE.equals(done[0]));
    }

    /**
     * Triggers the drawer's hours item, then waits until the fragment tagged "0" is an
     * EmployeeHoursFragment, since it is not in place when the menu action returns.
     */
    private EmployeeHoursFragment openHours() throws InterruptedException {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.my_hours_btn, 0);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("0") instanceof EmployeeHoursFragment);
        return (EmployeeHoursFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
    }

    /**
     * Asks the pager's own adapter, through instantiateItem, for the fragment at that position;
     * page() then takes that fragment's view.
     */
    private MonthlyHoursSummaryFragment month(int position) {
        ViewPager pager = activity.findViewById(R.id.month_vp);
        return (MonthlyHoursSummaryFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private View page(int position) {
        return month(position).getView();
    }

    private List<String> rows() {
        return rows(0);
    }

    /** The texts of each row of the table of the month at this position. */
    private List<String> rows(int position) {
        // Each cell is cast to TextView and appended after " | ", except the first. For example,
        // cells "1", "sick" and "flu" give "1 | sick | flu". A child that is not a TextView throws
        // ClassCastException.
        RecyclerView table = page(position).findViewById(R.id.hours_rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                text.append(j == 0 ? "" : " | ").append(((TextView) row.getChildAt(j)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** The enter and exit columns of a row, in the app's time format. */
    private String times(int day, int enter, int exit) {
        // Produces the tail of a worked row for that day. For example, times(1, 9, 17) is " | "
        // plus the 09:00 time, then " | " plus the 17:00 time on the 1st, each passed through the
        // table's own time format.
        return " | " + DateTimeFormat.timeFormat.format(at(day, enter)) + " | " + DateTimeFormat.timeFormat.format(at(day, exit));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    /**
     * Clicks the row first, then sends the menu item straight to the month fragment's
     * onContextItemSelected instead of opening a real context menu. It returns the dialog that
     * handler opens.
     */
    private Dialog rowMenu(int row, int item) throws InterruptedException {
        RecyclerView table = page(0).findViewById(R.id.hours_rv);
        table.getChildAt(row).performClick();
        return dialogAfter(() -> month(0).onContextItemSelected(new RoboMenuItem(item)));
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMonthsWorkedAndAbsentDaysAndPages() throws Exception {
        addWorkedDay(1, 9, 17);
        addDayOff(2, "sick", "flu");
        openHours();
        // 9 to 17 gives 8.0 hours, and the absence row ends with its reason and note. The total
        // line is polled separately because it may update after the rows do.
        waitUntil(() -> rows().size() == 2);
        Calendar now = Calendar.getInstance();
        assertEquals(DateUtils.getMonthName(now.get(Calendar.MONTH)), text(R.id.curr_month));
        assertTrue(rows().get(0), rows().get(0).endsWith(times(1, 9, 17) + " | 8.0"));
        assertTrue(rows().get(1), rows().get(1).endsWith(" | sick | flu"));
        waitUntil(() -> text(R.id.total_hours).equals("Total working time: 8.0h"));

        // The next button steps to the previous calendar month, which has no data here, and the
        // prev button returns to position 0, the current month.
        activity.findViewById(R.id.next_month_btn).performClick();
        now.add(Calendar.MONTH, -1);
        assertEquals(DateUtils.getMonthName(now.get(Calendar.MONTH)), text(R.id.curr_month));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
        activity.findViewById(R.id.prev_month_btn).performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.month_vp)).getCurrentItem());

        // A day added on the server after the page has loaded appears only once the page is
        // refreshed through swipeDown.
        addWorkedDay(3, 8, 12);
        swipeDown(0);
        waitUntil(() -> rows().size() == 3);
    }

    /**
     * Reads SwipeRefreshLayout's private listener field by reflection and calls onRefresh
     * directly, as a finished pull-down would. getDeclaredField throws NoSuchFieldException if the
     * field name differs.
     */
    private void swipeDown(int position) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = page(position).findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void anEarlierMonthsTotalFollowsItsRefreshedData() throws Exception {
        // Seeds 09:00 to 17:00 on the 1st of last month (8.0h), then adds 09:00 to 10:00 on the
        // 2nd and refreshes page 1. The header total must then move to 9.0h, that is 8 + 1.
        addWorkedDay(1, 1, 9, 17);
        openHours();
        activity.findViewById(R.id.next_month_btn).performClick();
        waitUntil(() -> text(R.id.total_hours).equals("Total working time: 8.0h"));
        addWorkedDay(1, 2, 9, 10);
        swipeDown(1);
        waitUntil(() -> rows(1).size() == 2);
        waitUntil(() -> text(R.id.total_hours).equals("Total working time: 9.0h"));
    }

    @Test
    public void editsAWorkedDaysPunchAndAddsOne() throws Exception {
        addWorkedDay(1, 9, 17);
        openHours();
        waitUntil(() -> rows().size() == 1);
        // The edit dialog opens showing the day's 8.0h total. Setting its first punch row to 10:00
        // must leave 10 to 17 in the table, which is 7.0 hours.
        Dialog edit = rowMenu(0, R.id.edit_entry);
        assertEquals("Total working time: 8.0h", dialogText(edit, R.id.total_hours_title));
        RecyclerView punches = edit.findViewById(R.id.hours_rv);
        TimePickerDialog picker = (TimePickerDialog) dialogAfter(() -> punches.getChildAt(0).performClick());
        picker.updateTime(10, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows().size() == 1 && rows().get(0).endsWith(times(1, 10, 17) + " | 7.0"));

        // Tapping the add-punch text opens a dialog whose text is expected to start with the
        // started-work wording.
        Dialog addPunch = dialogAfter(() -> edit.findViewById(R.id.add_punch_text).performClick());
        assertTrue(dialogText(addPunch, R.id.punch_text).startsWith("Started work on "));
    }

    @Test
    public void editsAnAbsentDaysReasonAndNote() throws Exception {
        addDayOff(2, "sick", "flu");
        openHours();
        waitUntil(() -> rows().size() == 1);
        Dialog edit = rowMenu(0, R.id.edit_entry);
        // Switching the reason to vacation and the note to beach replaces the sick entry in place,
        // so the table keeps a single row.
        edit.findViewById(R.id.vacation).performClick();
        ((TextView) edit.findViewById(R.id.day_off_text)).setText("beach");
        edit.findViewById(R.id.save_btn).performClick();
        waitUntil(() -> !edit.isShowing() && rows().size() == 1 && rows().get(0).endsWith(" | vacation | beach"));
    }

    @Test
    public void deletesAWorkedDayAndAnAbsentDay() throws Exception {
        addWorkedDay(1, 9, 17);
        addDayOff(2, "sick", "flu");
        openHours();
        waitUntil(() -> rows().size() == 2);
        // Each delete dialog is answered with its negative button. The worked row goes first and
        // leaves the absence; after the second delete the table is empty and the no-data view
        // shows.
        rowMenu(0, R.id.delete_entry).findViewById(R.id.negative_btn).performClick();
        waitUntil(() -> rows().size() == 1 && rows().get(0).endsWith(" | sick | flu"));
        rowMenu(0, R.id.delete_entry).findViewById(R.id.negative_btn).performClick();
        waitUntil(() -> rows().isEmpty() && activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    /**
     * Opens the new-entry menu item, sets the date picker to the given day's year, month and day,
     * and returns the dialog that its positive button opens.
     */
    private Dialog newDay(Date day) throws InterruptedException {
        DatePickerDialog picker = (DatePickerDialog) dialogAfter(() -> shadowOf(activity).clickMenuItem(R.id.new_entry));
        Calendar date = Calendar.getInstance();
        date.setTime(day);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return dialogAfter(() -> picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    /**
     * Opens the time picker behind the given field and confirms it at the given hour with minute
     * 0.
     */
    private static void pickTime(Dialog dialog, int field, int hour) throws InterruptedException {
        TimePickerDialog picker = (TimePickerDialog) dialogAfter(() -> dialog.findViewById(field).performClick());
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addsAWorkedDayAndADayOff() throws Exception {
        openHours();
        Dialog worked = newDay(at(1, 0));
        // Only the enter time is picked before saving, so save must raise the both-times alert,
        // which is dismissed before valid times are entered.
        pickTime(worked, R.id.enter_text, 19);
        Dialog error = dialogAfter(() -> worked.findViewById(R.id.save).performClick());
        assertEquals("Please state both enter and exit times.", dialogText(error, R.id.dialog_message));
        error.findViewById(R.id.positive_btn).performClick();

        pickTime(worked, R.id.enter_text, 8);
        pickTime(worked, R.id.exit_text, 18);
        worked.findViewById(R.id.save).performClick();
        // 08:00 to 18:00 is 10.0 hours; the dialog must close and the day must appear as the only
        // row.
        waitUntil(() -> !worked.isShowing() && rows().size() == 1 && rows().get(0).endsWith(times(1, 8, 18) + " | 10.0"));

        Dialog off = newDay(at(2, 0));
        // The day-off side with no reason is refused with the reason alert. Choosing vacation then
        // saves a second row, listed after the worked day.
        off.findViewById(R.id.day_off_btn).performClick();
        Dialog noReason = dialogAfter(() -> off.findViewById(R.id.save).performClick());
        assertEquals("Please select a reason.", dialogText(noReason, R.id.dialog_message));
        noReason.findViewById(R.id.positive_btn).performClick();
        off.findViewById(R.id.vacation).performClick();
        off.findViewById(R.id.save).performClick();
        waitUntil(() -> !off.isShowing() && rows().size() == 2 && rows().get(1).contains(" | vacation | "));
    }

    @Test
    public void aDayAddedInAMonthWithoutItsPageShowsWhenPagedTo() throws Exception {
        openHours();
        // The 1st of the month five months back. Its page has not been created when the day is
        // saved, yet paging to position 5 must still load the row and the 10.0h total.
        Dialog worked = newDay(at(5, 1, 0));
        pickTime(worked, R.id.enter_text, 8);
        pickTime(worked, R.id.exit_text, 18);
        worked.findViewById(R.id.save).performClick();
        waitUntil(() -> !worked.isShowing());
        ((ViewPager) activity.findViewById(R.id.month_vp)).setCurrentItem(5);
        waitUntil(() -> rows(5).size() == 1 && text(R.id.total_hours).equals("Total working time: 10.0h"));
    }

    @Test
    public void sharesTheMonthAsCsvThroughTheProvider() throws Exception {
        addWorkedDay(1, 9, 17);
        openHours();
        waitUntil(() -> rows().size() == 1);
        // Sharing must start a chooser that wraps an ACTION_SEND. Its stream URI must be on the
        // provider authority, with a file name that begins with the user's name and an underscore.
        shadowOf(activity).clickMenuItem(R.id.share_hours);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("jalrira.com.imworking.csvfileprovider", file.getAuthority());
        assertTrue(file.getLastPathSegment().startsWith("Ada Stone_"));

        // The file is read back through a provider set up on the URI's own authority. It must
        // start with the CSV header and hold the seeded day's times and hours as comma-separated
        // fields.
        CachedFileProvider provider = Robolectric.setupContentProvider(CachedFileProvider.class, file.getAuthority());
        try (ParcelFileDescriptor fd = provider.openFile(file, "r");
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            String csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv, csv.startsWith("date,enter,exit,hours,reason,note\n"));
            assertTrue(csv, csv.contains(",09:00,17:00,8.0,"));
        }
    }

    @Test
    public void aFailedDownloadShowsTheNote() throws Exception {
        openHours();
        // The server is stopped before sharing, so the download fails: the note text appears and
        // no activity is started.
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.share_hours);
        TestEnv.waitForText(activity, activity.getString(R.string.csv_download_note));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
