/*
 * Shows one month's daily work records as a scrolling table, with a spinner while data loads and
 * swipe-to-refresh. onCreateView inflates the layout and calls initView, which asks
 * MonthlyHoursAPI for the month and year. A non-empty summary goes to HoursTableAdapter, which
 * sorts it by date and picks a present-day or absent-day row holder for each record.
 * setRequestParams must be called before the view is created, because initView reads year and
 * month at that point. A tap or long press stores the row in the adapter, and the context menu
 * reads it back to post delete or absence events through EventAggregator or to open
 * EditHoursDialog.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.DailyRecord;
import jalrira.com.imworking.domain.MonthlySummary;
import jalrira.com.imworking.services.monthlyHours.MonthlyHoursAPI;
import jalrira.com.imworking.ui_components.CustomAlertDialogBuilder;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.DeleteDayEntriesEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.MissingReportEntryUpdatedEvent;
import jalrira.com.imworking.util.MonthRefresh;
import jalrira.com.imworking.util.Strings;

public class MonthlyHoursSummaryFragment extends Fragment {

    // Row view types of the hours table
    private static final int VIEW_TYPE_PRESENT = 20;
    /**
     * Only this value is tested in onCreateViewHolder; any other view type gets the present-day
     * layout.
     */
    private static final int VIEW_TYPE_ABSENT = 30;

    /**
     * Set only by setRequestParams and 0 until then; both fetches and the MonthRefresh event read
     * these.
     */
    private int year;
    private int month;

    /**
     * Holds the last non-empty summary; it is null while loading, after resetView, or when a fetch
     * returned nothing.
     */
    private MonthlySummary viewModel = null;
    private HoursTableAdapter adapter;

    private ProgressBar progressBar;
    private RecyclerView hoursTableView;
    private RelativeLayout rootView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Optional; when set it receives every fetch result from initView and reInitView, including
     * null or empty summaries.
     */
    private Action<MonthlySummary> onDataLoadedCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = (RelativeLayout) inflater.inflate(R.layout.monthly_hours_table_view, container, false);
        progressBar = rootView.findViewById(R.id.hours_pb);
        hoursTableView = rootView.findViewById(R.id.hours_rv);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        // The views must be looked up first, since initView immediately uses progressBar and
        // hoursTableView.
        initView();
        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(hoursTableView);
        listenToRefreshRequest();
        return rootView;
    }

    /**
     * A swipe only posts a MonthRefresh carrying the month; no fetch happens here, and within this
     * class the refresh indicator is cleared only by resetView.
     */
    private void listenToRefreshRequest() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventAggregator.getInstance().notify(new MonthRefresh(month));
            }
        });
    }

    /**
     * Starts with a fresh adapter and a visible spinner. The fetch callback hides the spinner
     * whatever the result, but passes only a non-null, non-empty summary to the adapter, so an
     * empty month leaves a table with zero rows.
     */
    private void initView() {
        viewModel = null;
        progressBar.setVisibility(View.VISIBLE);
        hoursTableView.setLayoutManager(new LinearLayoutManager(SharedApp.getInstance(), LinearLayoutManager.VERTICAL, false));

        adapter = new HoursTableAdapter();
        hoursTableView.setAdapter(adapter);

        MonthlyHoursAPI.getInstance().fetch(month, year, new Action<MonthlySummary>() {
            @Override
            public void call(MonthlySummary param) {
                progressBar.setVisibility(View.INVISIBLE);

                if(param != null && !param.getByDateSummary().isEmpty()) {
                    viewModel = param;
                    progressBar.setVisibility(View.INVISIBLE);
                    adapter.setSummary(viewModel);
                }

                if(onDataLoadedCallback != null) {
                    onDataLoadedCallback.call(param);
                }
            }
        });
    }

    /**
     * Clears the table without fetching. The spinner is shown and the swipe indicator stopped, and
     * the new adapter gets a null summary, so getItemCount is 0. The true flag recycles the old
     * rows. Pair this with reInitView to load again.
     */
    public void resetView() {
        viewModel = null;
        progressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);

        adapter = new HoursTableAdapter();
        hoursTableView.swapAdapter(adapter, true);
        adapter.setSummary(viewModel);
    }

    /**
     * Fetches again into the current adapter. Unlike initView, it does not show the spinner itself
     * and relies on resetView having done so. A null or empty result leaves the adapter's current
     * data in place.
     */
    public void reInitView() {

        MonthlyHoursAPI.getInstance().fetch(month, year, new Action<MonthlySummary>() {
            @Override
            public void call(MonthlySummary param) {
                progressBar.setVisibility(View.INVISIBLE);

                if(param != null && !param.getByDateSummary().isEmpty()) {
                    viewModel = param;
                    adapter.setSummary(viewModel);
                }

                if(onDataLoadedCallback != null) {
                    onDataLoadedCallback.call(param);
                }
            }
        });
    }

    /**
     * The pair's first value is the year and its second the month; a null component throws when it
     * is unboxed.
     */
    public void setRequestParams(Pair<Integer, Integer> requestParams) {
        year = requestParams.first;
        month = requestParams.second;
    }

    public void setOnDataLoadedCallback(Action<MonthlySummary> onDataLoadedCallback) {
        this.onDataLoadedCallback = onDataLoadedCallback;
    }

    @Override
    public void onPause() {
        System.out.println("ON PAUSE");
        super.onPause();
    }

    @Override
    public void onResume() {
        System.out.println("ON RESUME");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventAggregator.getInstance().unRegister("MonthlyHoursSummaryFragment");
        System.out.println("ON DESTROY");
    }

    /**
     * Each item gets its own click listener that routes to onContextItemSelected and returns true,
     * so the click is handled there.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.hours_option_menu, menu);
        for(int i=0; i<menu.size(); i++) {
            menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onContextItemSelected(item);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the edit and delete items are handled; any other id just falls through to the
        // superclass.
        switch(item.getItemId()) {
            case R.id.edit_entry:
                onEditEntrySelection();
                break;

            case R.id.delete_entry:
                onDeleteEntrySelection();
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Acts on the row last stored by a click or long press, and does nothing if none has been
     * stored yet. The record is final so the dialog callback can capture it. The delete event is
     * posted only when the dialog reports false.
     */
    private void onDeleteEntrySelection() {
        final DailyRecord dailyRecord = adapter.getClickedDailyRecord();
        if(dailyRecord == null) {
            return;
        }
        String date = DateTimeFormat.dayFormat.format(dailyRecord.getDay());
        CustomAlertDialogBuilder.build(getContext(), "Are you sure you want to delete " + date + " entry?", new Action<Boolean>() {
            @Override
            public void call(Boolean param) {
                if(!param) {
                    EventAggregator.getInstance().notify(new DeleteDayEntriesEvent(dailyRecord));
                }
            }
        }, "No","Yes, delete").show();
    }

    /**
     * Absent days are handed on as a MissingReportEntryUpdatedEvent, while days with times open
     * EditHoursDialog for the stored record.
     */
    private void onEditEntrySelection() {
        DailyRecord dailyRecord = adapter.getClickedDailyRecord();
        if(dailyRecord != null) {
        	if(dailyRecord.isAbsent()) {
        		EventAggregator.getInstance().notify(new MissingReportEntryUpdatedEvent(dailyRecord));
        	} else {
        		EditHoursDialog.getInstance().show(getContext(), dailyRecord);
        	}
        }
    }

    public class HoursTableAdapter extends RecyclerView.Adapter<HoursTableViewHolderBase> {

        /**
         * Null until setSummary receives a summary, which is why getItemCount and isAbsent check
         * for null.
         */
        private SortedList<DailyRecord> dailyRecords;
        /**
         * Keeps the last selected row until another row is clicked or the adapter is replaced.
         */
        private DailyRecord clickedDailyRecord;

        @NonNull
        @Override
        public HoursTableViewHolderBase onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;

			if(viewType == VIEW_TYPE_ABSENT) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hours_table_absent_day_item_view, null, false);
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
				return new HoursTableAbsentDayRowViewHolder(view);
			}
			else {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hours_table_item_view, null, false);
				view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
				return new HoursTableViewHolder(view);
			}
		}

        @Override
        public void onBindViewHolder(@NonNull final HoursTableViewHolderBase holder, final int position) {

            // Listeners are installed again on every bind and capture this position, so the stored
            // record matches the row that was bound.
            holder.setDailyRecord(dailyRecords.get(position));
            holder.setBackgroundColor(R.color.almost_white);
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so the view goes on to
                    // show the context menu registered on the list.
                    setClickedDailyRecord(position);
                    return false;
                }
            });

            // A plain click also opens the context menu
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is stored before performLongClick so that the menu that opens
                    // reads this row; the long-click listener then stores the same record again.
                    setClickedDailyRecord(position);
                    holder.itemView.performLongClick();
                }
            });
        }

        @Override
        public void onViewRecycled(@NonNull HoursTableViewHolderBase holder) {
            // Removes the long-click listener from a view leaving the screen; onBindViewHolder
            // installs a new one when the holder is reused.
            holder.itemView.setOnLongClickListener(null);
            super.onViewRecycled(holder);
        }

		@Override
		public int getItemViewType(int position) {
        	// Chooses the row layout per record, which onCreateViewHolder then uses to pick the
        	// holder class.
        	if(isAbsent(position)) return VIEW_TYPE_ABSENT;
        	else return VIEW_TYPE_PRESENT;
		}

		private boolean isAbsent(int position) {
        	if(dailyRecords == null) return false;
        	return dailyRecords.get(position).isAbsent();
		}

		@Override
        public int getItemCount() {
            if(dailyRecords == null) return 0;
            return dailyRecords.size();
        }

        /**
         * A null summary clears the rows. Otherwise the by-date summary is turned into a
         * date-sorted list, and the whole table is redrawn.
         */
        public void setSummary(MonthlySummary summary) {
            if(summary == null) this.dailyRecords = null;
            else this.dailyRecords = MonthlySummary.toSortedDateList(summary.getByDateSummary());
            notifyDataSetChanged();
        }

        public DailyRecord getClickedDailyRecord() {
            return clickedDailyRecord;
        }

        /**
         * The index must be valid in dailyRecords; it comes from a bound position, so the list is
         * non-null whenever this is reached.
         */
        public void setClickedDailyRecord(int index) {
            this.clickedDailyRecord = dailyRecords.get(index);
        }
    }

    public abstract class HoursTableViewHolderBase extends RecyclerView.ViewHolder {

        /**
         * Both subclasses format with the shared DateTimeFormat instances.
         */
        protected SimpleDateFormat dayFormat = DateTimeFormat.dayFormat;
        protected SimpleDateFormat timeFormat = DateTimeFormat.timeFormat;

        public HoursTableViewHolderBase(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * No-op default; both subclasses override it and call super first.
         */
        public void setDailyRecord(DailyRecord data) {}

        /**
         * Takes a resource id such as R.color.almost_white, applied with setBackgroundResource.
         */
        public abstract void setBackgroundColor(int color);
    }

    public class HoursTableViewHolder extends HoursTableViewHolderBase {

        private TextView date;
        private TextView enter;
        private TextView exit;
        private TextView total;
        private View container;

        public HoursTableViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.item_date);
            enter = itemView.findViewById(R.id.item_enter);
            exit = itemView.findViewById(R.id.item_exit);
            total = itemView.findViewById(R.id.item_total);
            container = itemView.findViewById(R.id.row_container);
        }

        public void setBackgroundColor(int color) {
            container.setBackgroundResource(color);
        }

        @Override
        public void setDailyRecord(DailyRecord data) {
            super.setDailyRecord(data);
            date.setText(dayFormat.format(data.getDay()));

            // A missing enter or exit time is shown as "--:--" rather than left blank.
            if(data.getEnterTime() != null) {
                enter.setText(timeFormat.format(data.getEnterTime()));
            }
            else {
                enter.setText("--:--");
            }

            if(data.getExitTime() != null) {
                exit.setText(timeFormat.format(data.getExitTime()));
            }
            else {
                exit.setText("--:--");
            }

            // The hours value goes through String.valueOf and then Strings.trim with a limit of 5
            // before display.
            total.setText(Strings.trim(String.valueOf(data.getHours()), 5));
        }
    }


    public class HoursTableAbsentDayRowViewHolder extends HoursTableViewHolderBase {

		private TextView date;
		private TextView absentReason;
		private TextView note;

		private View container;

		public HoursTableAbsentDayRowViewHolder(@NonNull View itemView) {
			super(itemView);
			date = itemView.findViewById(R.id.item_date);
			absentReason = itemView.findViewById(R.id.absent_reason);
			note = itemView.findViewById(R.id.absent_note);
			container = itemView.findViewById(R.id.row_container);
		}

		public void setBackgroundColor(int color) {
			container.setBackgroundResource(color);
		}

		@Override
		public void setDailyRecord(DailyRecord data) {
			super.setDailyRecord(data);
			date.setText(dayFormat.format(data.getDay()));
			// An empty absence reason shows "Unknown". An empty note shows "----", and other notes
			// go through Strings.trimEllipsis with a limit of 10.
			absentReason.setText(Strings.isEmpty(data.getAbsentReason()) ? "Unknown" : data.getAbsentReason());
			note.setText(Strings.isEmpty(data.getNote()) ? "----" : Strings.trimEllipsis(data.getNote(), 10));
		}
	}
}
