/*
 * Shows one day's `DailyRecord` as a dialog with its date, total working time and a list of its
 * punch entries. Tapping a row opens a time picker. The new time goes to
 * `MonthlyHoursAPI.updatePunch` while the row shows a progress bar. On success the row's label
 * changes, an `EntryUpdatedEvent` is published and a done mark appears; on failure an error event
 * is published. The add-punch controls open the shared `AddPunchDialog`, and when it reports a
 * created punch this dialog publishes an update event and closes. The view holder is an inner
 * class, so its rows can use the outer `notifyError`.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.DailyRecord;
import jalrira.com.imworking.domain.PunchEntry;
import jalrira.com.imworking.services.monthlyHours.MonthlyHoursAPI;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.DateUtils;
import jalrira.com.imworking.util.EntryUpdatedEvent;
import jalrira.com.imworking.util.ErrorEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.Strings;

public class EditHoursDialog {
    private static EditHoursDialog instance;
    private Dialog dialog;
    private TextView dateTitle;
    private TextView total;
    private RecyclerView hoursView;
    private View addPunchText;
    private View addPunchStrip;
    private EditHoursTableAdapter adapter;

    private EditHoursDialog(){}

    public static EditHoursDialog getInstance(){
        if (instance == null){
            instance = new EditHoursDialog();
        }

        return instance;
    }

    /**
     * The layout must be set before `setLayoutViews`, because `findViewById` only works on
     * inflated content.
     */
    public void show(Context context, DailyRecord day){
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.edit_hours_dialog_layout);

        setLayoutViews(dialog, day);
        bindViews(day, context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show();
    }

    private void bindViews(final DailyRecord day,final Context context){
        // The numeric hours are turned into text and passed through `Strings.trim` with a limit of
        // 5 before they are shown as the total.
        String hours = Strings.trim(String.valueOf(day.getHours()),5);
        dateTitle.setText(DateTimeFormat.dayFormat.format(day.getDay()));
        total.setText("Total working time: " + hours + "h");
        // The text and the strip both start the same add-punch flow for this record.
        addPunchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                openAddPunchDialog(context, day);
            }
        });

        addPunchStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                openAddPunchDialog(context, day);
            }
        });
    }

    /**
     * `AddPunchDialog` is shared, so `setCallback` replaces the callback of any earlier caller. On
     * success, `AddPunchDialog` closes itself and this callback closes this dialog as well.
     */
    private void openAddPunchDialog(Context context, DailyRecord holder){
        AddPunchDialog.getInstance().show(context, holder).setCallback(new Action<Date>() {
            @Override
            public void call(Date punchTime) {
                EntryUpdatedEvent entryUpdatedEvent = new EntryUpdatedEvent();
                PunchEntry day = new PunchEntry();
                day.setDate(punchTime);
                entryUpdatedEvent.setData(day, punchTime);
                EventAggregator.getInstance().notify(entryUpdatedEvent);
                dialog.dismiss();
            }
        });
    }

    private void setLayoutViews(Dialog dialog, DailyRecord day){
        dateTitle = dialog.findViewById(R.id.day_title);
        total = dialog.findViewById(R.id.total_hours_title);
        hoursView = dialog.findViewById(R.id.hours_rv);
        // The layout manager is built with the application context from `SharedApp`, not with the
        // dialog's context.
        hoursView.setLayoutManager(new LinearLayoutManager(SharedApp.getInstance(), LinearLayoutManager.VERTICAL, false));
        addPunchText = dialog.findViewById(R.id.add_punch_text);
        addPunchStrip = dialog.findViewById(R.id.add_punch_strip);

        // The adapter needs `hoursView`, so it is created after the views are found.
        initAdapter(day);
    }

    private void initAdapter(DailyRecord day){
        adapter = new EditHoursTableAdapter(day);
        hoursView.setAdapter(adapter);
    }

    public class EditHourViewHolder extends RecyclerView.ViewHolder{
        private TextView hour;
        private TextView action;
        private ImageView actionIcon;
        /**
         * Set in `setViewModel` during binding. The click handler reads it, so a row only works
         * after it has been bound.
         */
        private PunchEntry viewModel;
        private ProgressBar progressBar;
        private View doneMark;


        public EditHourViewHolder(View view) {
            super(view);

            hour = view.findViewById(R.id.item_time);
            action = view.findViewById(R.id.item_action);
            actionIcon = view.findViewById(R.id.action_icon);
            progressBar = view.findViewById(R.id.pb);
            doneMark = view.findViewById(R.id.done_mark);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View w) {
                    openTimePicker(w.getContext());
                }
            });
        }

        private void openTimePicker(final Context context){
            Calendar calendar = Calendar.getInstance();
            // The picker opens at the entry's current hour and minute.
            calendar.setTime(viewModel.getDate());
            TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    // Keeps the entry's date and replaces only the hour and minute. Example: an
                    // entry at 09:00 with 09:30 picked gives the same day at 09:30.
                    Date updatedDate = DateUtils.updateDateWithSpecificTime(viewModel.getDate(),selectedHour, selectedMinute);

                    // Shown while the request runs and hidden in the callback whatever the result.
                    progressBar.setVisibility(View.VISIBLE);
                    MonthlyHoursAPI.getInstance().updatePunch(viewModel, updatedDate, new Action<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            progressBar.setVisibility(View.GONE);
                            if (success){
                                // On success the label changes, listeners are told and the done
                                // mark stays visible on the row.
                                updateView(updatedDate);
                                notifyUpdateEntry(updatedDate);
                                doneMark.setVisibility(View.VISIBLE);
                            } else{
                                notifyError(context.getString(R.string.invalid_time));
                            }
                        }
                    });


                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateTimeFormat.is24HourFormat());

            mTimePicker.show();
        }

        private void updateView(Date date){
            hour.setText(DateTimeFormat.timeFormat.format(date));
        }

        private void notifyUpdateEntry(Date date){
            EntryUpdatedEvent entryUpdatedEvent = new EntryUpdatedEvent();
            // The event carries the original entry with the new date, so listeners can match the
            // entry that was edited.
            entryUpdatedEvent.setData(viewModel, date);
            EventAggregator.getInstance().notify(entryUpdatedEvent);
        }

        public void setViewModel(PunchEntry viewModel) {
            this.viewModel = viewModel;
            hour.setText(DateTimeFormat.timeFormat.format(viewModel.getDate()));
            action.setText(Strings.capitalize(viewModel.getAction()));
            // An action equal to "enter" in any letter case gets the enter icon. Every other
            // action gets the exit icon.
            int drawable = (viewModel.getAction().equalsIgnoreCase("enter")) ?
                    R.drawable.enter : R.drawable.exit;
            actionIcon.setImageResource(drawable);
        }
    }

    public class EditHoursTableAdapter extends RecyclerView.Adapter<EditHourViewHolder> {

        private List<PunchEntry> entries;

        public EditHoursTableAdapter(DailyRecord day){
            // Holds the record's list itself, not a copy, so the rows follow that list.
            this.entries = day.getEntries();
        }

        @Override
        public EditHourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the next line sets the layout params: full width and a
            // height that wraps the content.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_hours_table_item_view, null, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new EditHourViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final EditHourViewHolder holder, final int position) {
            PunchEntry item = entries.get(position);

            holder.setViewModel(item);
        }

        @Override
        public int getItemCount() {
            // A null entry list gives an empty list with no rows.
            return (entries == null) ? 0 : entries.size();
        }
    }

    private void notifyError(String message){
        EventAggregator.getInstance().notify(new ErrorEvent(message));
    }
}
