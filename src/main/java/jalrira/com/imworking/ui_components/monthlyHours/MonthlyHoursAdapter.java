/*
 * Supplies twelve month pages to a ViewPager, with position 0 the current month and each higher
 * position one month earlier, wrapping into the previous year. getItem builds a
 * MonthlyHoursSummaryFragment for a position's (year, month), remembers it in fragmentMap, and
 * records its loaded total in monthTotalMap, forwarding the total to the layout wrapper when that
 * page is showing. An EventAggregator listener reacts to edit, missing-report, delete and
 * month-refresh events by mapping a date back to a position and reloading that page's fragment.
 * The current month and year are read once at construction, so the mapping from positions to
 * months stays fixed to that moment.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jalrira.com.imworking.domain.MonthlySummary;
import jalrira.com.imworking.services.monthlyHours.MonthlyHoursAPI;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.DeleteDayEntriesEvent;
import jalrira.com.imworking.util.EntryUpdatedEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.IEvent;
import jalrira.com.imworking.util.IEventListener;
import jalrira.com.imworking.util.MissingReportEntryUpdatedEvent;
import jalrira.com.imworking.util.MonthRefresh;

public class MonthlyHoursAdapter extends FragmentStatePagerAdapter {

    private final IHoursTableLayoutWrapper layoutWrapper;
    private RelativeLayout rootView;
    /**
     * 0-based Calendar month at construction; page positions are counted back from it.
     */
    private int currentMonth;
    private int currentYear;
    /**
     * Number of pages, and also the wrap-around used when a month falls in the previous year.
     */
    private static int TOTAL_MONTH_VIEW = 12;
    /**
     * Maps each position to its loaded total; a null value marks a month with no daily entries, a
     * missing key means not yet loaded, and getTotalHours returns null for both.
     */
    private Map<Integer, Double> monthTotalMap;
    /**
     * Holds the last fragment getItem made for each position; a later getItem call for the same
     * position replaces it.
     */
    private Map<Integer, Fragment> fragmentMap;
    private final ViewPager pager;

    public MonthlyHoursAdapter(FragmentManager fm, ViewPager pager, View rootView, IHoursTableLayoutWrapper layoutWrapper) {
        super(fm);
        this.pager = pager;
        // The cast requires the inflated root to be a RelativeLayout; the adapter uses only its
        // context, to show the missing-reports dialog.
        this.rootView = (RelativeLayout) rootView;
        this.layoutWrapper = layoutWrapper;
        this.monthTotalMap = new HashMap<>();
        this.fragmentMap = new HashMap<>();
        init();
    }

    private void init() {
        Calendar calendar = Calendar.getInstance();
        this.currentMonth = calendar.get(Calendar.MONTH);
        this.currentYear = calendar.get(Calendar.YEAR);

        listenToEditEvents();
    }

    private void listenToEditEvents() {
        EventAggregator.getInstance().register("MonthlyHoursAdapter", new IEventListener() {
            @Override
            public void notify(final IEvent event) {
                if (event instanceof EntryUpdatedEvent) {
                    EntryUpdatedEvent editEvent = (EntryUpdatedEvent) event;
                    Date date = editEvent.getViewModel().getDate();
                    // The page to reload is found from the edited entry's date.
                    refreshMonth(date);
                }else if(event instanceof MissingReportEntryUpdatedEvent){
                    final MissingReportEntryUpdatedEvent reportEntryUpdatedEvent = (MissingReportEntryUpdatedEvent) event;
                    EditMissingReportsDialog.getInstance().show(rootView.getContext(),
                            reportEntryUpdatedEvent.getPunch(), new Action<Pair<Boolean, String>>() {
                        @Override
                        public void call(Pair<Boolean, String> param) {
                            // The month is reloaded only when the dialog reports success, and the
                            // dialog is dismissed either way.
                            if(param.first){
                                refreshMonth(reportEntryUpdatedEvent.getPunch().getDay());
                            }

                            EditMissingReportsDialog.getInstance().dismiss();
                        }
                    });
                }else if(event instanceof DeleteDayEntriesEvent){
                    final DeleteDayEntriesEvent deleteDayEntriesEvent = (DeleteDayEntriesEvent) event;
                    // The day's month is reloaded once the delete call answers, whatever its
                    // Boolean result.
                    MonthlyHoursAPI.getInstance().delete(deleteDayEntriesEvent.getDailyRecord(), new Action<Boolean>() {
                        @Override
                        public void call(Boolean param) {
                            refreshMonth(deleteDayEntriesEvent.getDailyRecord().getDay());
                        }
                    });

                }else if(event instanceof MonthRefresh){
                    // The event carries only a month, which is set on today's date before the date
                    // is mapped to a position.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.MONTH,((MonthRefresh)event).getMonth());
                    refreshMonth(calendar.getTime());
                }
            }
        });
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }


    /**
     * Reloads the page whose fragment getItem stored for this month; its load callback pushes the
     * new total. A month whose page the pager hasn't made loads when the pager makes it.
     */
    private void refreshMonth(Date date) {
        int position = getPositionFromMonth(date);
        MonthlyHoursSummaryFragment fragment = (MonthlyHoursSummaryFragment) this.fragmentMap.get(position);
        if (fragment == null) {
            return;
        }
        fragment.resetView();
        fragment.reInitView();
    }

    @Override
    public Fragment getItem(final int position) {
        MonthlyHoursSummaryFragment fragment = new MonthlyHoursSummaryFragment();
        androidx.core.util.Pair<Integer, Integer> requestParams = getRequestParamsByPosition(position);
        fragment.setRequestParams(requestParams);
        fragment.setOnDataLoadedCallback(new Action<MonthlySummary>() {
            @Override
            public void call(MonthlySummary param) {
                // A summary with no per-date entries counts as no data and is stored as null, so
                // the screen shows its no-data message.
                if(param == null || param.getByDateSummary().isEmpty()){
                    monthTotalMap.put(position,null);
                }else{
                    monthTotalMap.put(position, param.getTotalHours());
                }

                // the total shown follows the data of the page that shows
                if (position == pager.getCurrentItem()) {
                    MonthlyHoursAdapter.this.layoutWrapper.setTotalHours(position);
                }
            }
        });

        // Stored so that refreshMonth can later find the fragment for a month.
        this.fragmentMap.put(position,fragment);
        return fragment;
    }

    /**
     * Maps a date's month to its page and ignores the year: with March (2) current, a November
     * date (10) gives 2 - 10 = -8, then 12 - 8 = 4.
     */
    private int getPositionFromMonth(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int monthNumber = c.get(Calendar.MONTH);
        int monthDifference = currentMonth - monthNumber;

        if (monthDifference >= 0) {
            return monthDifference;
        } else {
            return TOTAL_MONTH_VIEW - Math.abs(monthDifference);
        }
    }

    /**
     * Inverse of getPositionFromMonth: with March (2) current, position 4 gives 2 - 4 = -2, so
     * month 12 - 2 = 10, November of the previous year, while positions 0 to 2 stay in the current
     * year.
     */
    public androidx.core.util.Pair<Integer, Integer> getRequestParamsByPosition(int position) {
        int monthDifference = currentMonth - position;
        if (monthDifference >= 0) {
            return new androidx.core.util.Pair<>(currentYear, monthDifference);
        } else {
            int month = TOTAL_MONTH_VIEW - Math.abs(monthDifference);
            int year = currentYear - 1;
            return new androidx.core.util.Pair<>(year, month);
        }
    }

    /**
     * Null for a page not yet loaded, or loaded with no entries.
     */
    public Double getTotalHours(int position){
        return this.monthTotalMap.get(position);
    }

    @Override
    public int getCount() {
        return TOTAL_MONTH_VIEW;
    }
}
