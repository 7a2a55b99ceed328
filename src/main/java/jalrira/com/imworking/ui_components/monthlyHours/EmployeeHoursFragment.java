/*
 * Shows a swipeable pager of month pages with the displayed month's name and total hours above it,
 * and handles the hosting activity's share and new-entry actions. onCreateView finds the views and
 * builds a MonthlyHoursAdapter with this fragment as its IHoursTableLayoutWrapper, so each page's
 * load callback can push its total back through setTotalHours. Page changes and the prev/next
 * buttons update currentYear and currentMonthNumber through setMonthName, and both the CSV share
 * and the date picker read those two fields. While a CSV fetch runs, a click-absorbing overlay is
 * shown, and a successful share ends by calling the done callback.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.services.monthlyHours.CSVFetcher;
import jalrira.com.imworking.services.monthlyHours.FileShareService;
import jalrira.com.imworking.ui_components.BaseActivity;
import jalrira.com.imworking.ui_components.IHoursTableOptionsAwareFragment;
import jalrira.com.imworking.ui_components.INavigationAwareFragment;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.DateUtils;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.Strings;

public class EmployeeHoursFragment extends Fragment implements IHoursTableLayoutWrapper, INavigationAwareFragment
        , IHoursTableOptionsAwareFragment {

    private View rootView;

    private TextView currentMonth;
    private TextView totalHours;
    private TextView noDataMessage;
    private ViewPager pager;
    private View prev;
    private View next;
    private View overlay;

    private MonthlyHoursAdapter adapter;
    /**
     * 0-based Calendar month index of the displayed page, as given by the adapter; like
     * currentYear it stays 0 until setMonthName first runs.
     */
    private int currentMonthNumber;
    private int currentYear;
    /**
     * Set through setDoneCallback; if it stays null, closeFragment does nothing.
     */
    private Action<Boolean> closeFragmanetCallback;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup
            , Bundle savedInstanceState) {

        this.rootView = layoutInflater.inflate(R.layout.employye_hours_layout, viewGroup, false);
        this.currentMonth = rootView.findViewById(R.id.curr_month);
        this.totalHours = rootView.findViewById(R.id.total_hours);
        this.noDataMessage = rootView.findViewById(R.id.no_data);
        this.pager = rootView.findViewById(R.id.month_vp);
        this.prev = rootView.findViewById(R.id.prev_month_btn);
        this.next = rootView.findViewById(R.id.next_month_btn);
        this.overlay = rootView.findViewById(R.id.hours_overlay);
        // Hidden until a CSV fetch starts; toggleOverlay shows it and hides it again.
        this.overlay.setVisibility(View.GONE);

        // initPager needs the views found above and rootView, which it hands to the adapter.
        initPager();
        bindEvents();
        return rootView;
    }

    private void bindEvents() {
        this.prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });
        this.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        // Giving the overlay a click listener makes it clickable, so while it is visible it
        // consumes taps instead of letting them reach the controls beneath.
        this.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
    }

    private void openAddDayDialog(Context context, Date selectedDate) {
        AddNewDayDialog.getInstance().show(context, selectedDate);
    }

    private void initPager() {
        this.adapter = new MonthlyHoursAdapter(getChildFragmentManager(), pager, rootView, this);
        this.pager.setAdapter(adapter);
        // Keeps three pages on each side of the current one alive, so nearby month pages aren't
        // destroyed and reloaded on every swipe.
        this.pager.setOffscreenPageLimit(3);
        // onPageSelected is not called for the first page, so the label for position 0 is set
        // here; its total arrives later from the adapter's load callback.
        setMonthName(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setMonthName(position);
                // If the new page hasn't loaded yet, getTotalHours gives null and the no-data
                // message shows until that page's load callback calls setTotalHours again.
                EmployeeHoursFragment.this.setTotalHours(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setMonthName(int position) {
        // The pair is (year, 0-based month); both are kept so the share request and the date
        // picker use the displayed page's month.
        Pair<Integer, Integer> res = this.adapter.getRequestParamsByPosition(position);
        this.currentYear = res.first;
        this.currentMonthNumber = res.second;
        this.currentMonth.setText(DateUtils.getMonthName(currentMonthNumber));
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleOnActionBar();
    }

    public void setNoResultMode() {
        this.noDataMessage.setVisibility(View.VISIBLE);
        this.totalHours.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setTotalHours(int position) {
        // Null both for a month with no entries and for a page whose data hasn't arrived yet.
        Double totalHours = this.adapter.getTotalHours(position);
        // Visibility is reset first so that a month with data clears a no-data message left over
        // from a previous page.
        this.noDataMessage.setVisibility(View.INVISIBLE);
        this.totalHours.setVisibility(View.VISIBLE);

        if (totalHours == null) {
            setNoResultMode();
        } else {
            this.totalHours.setText("Total working time: " + Strings.trim(String.valueOf(totalHours), 5) + "h");
        }
    }

    private void next() {
        // A higher position is an earlier month, so this moves one month back; ViewPager clamps
        // the index, so on the last page nothing changes.
        this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
    }

    private void previous() {
        // Moves one month forward in time, toward position 0; at position 0 ViewPager clamps the
        // index and the page stays.
        this.pager.setCurrentItem(this.pager.getCurrentItem() - 1);
    }

    /**
     * Requires the host to be an AppCompatActivity with a support action bar; otherwise the cast
     * or the chained call throws.
     */
    @Override
    public void setTitleOnActionBar() {
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle(R.string.hours_table);
    }

    @Override
    public void setIconOnActionBar() {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        BaseActivity activity =  (BaseActivity) getActivity();
        activity.setBackArrowIconOnTopbar();
        activity.showOption(R.id.share_hours);
    }

    @Override
    public void onShareClick() {
        HashMap<String, String> params = new HashMap<>();
        // The month is sent as the 0-based Calendar index of the displayed page, not as a 1-based
        // month number.
        params.put("month", String.valueOf(currentMonthNumber));
        params.put("year", String.valueOf(currentYear));
        BaseActivity activity = (BaseActivity) getActivity();
        EventReporter.reportCustom("Share CSV file");

        // The overlay blocks further taps until the fetch callback hides it, whatever the result.
        toggleOverlay(true);
        CSVFetcher.getInstance().fetchFile(params, new Action<String>() {
            @Override
            public void call(String param) {
                toggleOverlay(false);

                // An empty result is treated as no file and only shows the download note.
                if (Strings.isEmpty(param)) {
                    activity.showSnackBar(rootView, SharedApp.getInstance().getString(R.string.csv_download_note));
                } else {
                    activity.showSnackBar(rootView, "Download complete:" + param);
                    // The name uses a 1-based month: a displayed April (index 3) gives "_Hours_4_"
                    // followed by the year.
                    String fileName = UserContext.getUser().getName() + "'s_Hours_" + (EmployeeHoursFragment.this.currentMonthNumber + 1) + "_" + EmployeeHoursFragment.this.currentYear;
                    Intent intent = FileShareService.getInstance().share(param, fileName);
                    activity.startActivity(Intent.createChooser(intent, fileName));
                    // The done callback runs only on this path, after the chooser is started; an
                    // empty result leaves the fragment open.
                    closeFragment();
                }
            }
        });
    }

    /**
     * Opens the picker on the displayed month. The day is kept from today, or is the month's last
     * day when the month is shorter.
     */
    @Override
    public void onNewEntrySelected() {
        final Calendar calendar = Calendar.getInstance();
        // The year and month are set on day 1, so a shorter month doesn't roll into the next one.
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // currentYear is 0 before setMonthName has run, and in that case the calendar keeps
        // today's year.
        if(this.currentYear > 0){
            calendar.set(Calendar.YEAR, this.currentYear);
        }

        calendar.set(Calendar.MONTH, this.currentMonthNumber);
        // For example, on the 31st with April displayed, the day becomes 30, April's last day.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(today, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

        final Context context = this.getContext();
        DatePickerDialog datePicker = new DatePickerDialog(context, R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The captured calendar is overwritten with the picked date before it is handed to
                // the add-day dialog.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                EmployeeHoursFragment.this.openAddDayDialog(context,calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Dates after the current moment can't be picked.
        datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePicker.show();
    }

    private void toggleOverlay(boolean on){
        if(on){
            this.overlay.setVisibility(View.VISIBLE);
        }else{
            this.overlay.setVisibility(View.GONE);
        }
    }

    public void setDoneCallback(Action<Boolean> callback){
        this.closeFragmanetCallback = callback;
    }

    private void closeFragment(){
        if(this.closeFragmanetCallback != null){
            // Always passes false.
            this.closeFragmanetCallback.call(false);
        }
    }

    @Override
    public int getMenuItemIndex() {
        return 1;
    }
}
