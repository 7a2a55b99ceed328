/*
 * Holds enter and exit times for one date. setDate stores the date and fills in the default hours
 * of 9 and 18; tapping either time opens a time picker, and the chosen hour and minute are applied
 * to the stored date, then saved and shown. getEnterExitPair returns the current pair, and reset
 * sets the date and both times to null and shows "00:00" in both fields.
 */
package jalrira.com.imworking.ui_components;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import jalrira.com.imworking.R;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.DateUtils;

public class ReportDayView extends LinearLayout {
    private View rootView;
    private TextView enterText;
    private TextView exitText;
    /**
     * Hours on the 24-hour clock, applied as HOUR_OF_DAY.
     */
    private int defaultEnterTime = 9;
    private int defaultExitTime = 18;
    private Date enterTime;
    private Date exitTime;
    private Date date;

    public ReportDayView(Context context) {
        super(context);
        init(context);
    }

    public ReportDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context ctx) {
        rootView = LinearLayout.inflate(ctx, R.layout.missing_day_as_work_view, this);
        enterText = rootView.findViewById(R.id.enter_text);
        exitText = rootView.findViewById(R.id.exit_text);
        bindMembers();
    }

    private void bindMembers() {
        this.enterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePicker(v.getContext(), new Action<Date>() {
                    @Override
                    public void call(Date updatedDate) {
                        enterTime = updatedDate;
                        enterText.setText(DateTimeFormat.timeFormat.format(updatedDate));
                    }
                });
            }
        });

        this.exitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePicker(v.getContext(), new Action<Date>() {
                    @Override
                    public void call(Date updatedDate) {
                        exitTime = updatedDate;
                        exitText.setText(DateTimeFormat.timeFormat.format(updatedDate));
                    }
                });
            }
        });
    }

    public ReportDayView setDate(Date date) {
        this.date = date;
        setDefaultTimes();
        return this;
    }

    private void setDefaultTimes() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.date);
        // Only the hour changes; minutes and smaller fields keep the date's values, so a date at
        // midnight gives enter 09:00 and exit 18:00.
        calendar.set(Calendar.HOUR_OF_DAY, this.defaultEnterTime);
        this.enterTime = calendar.getTime();
        enterText.setText(DateTimeFormat.timeFormat.format(this.enterTime));
        // Reusing the calendar is fine because getTime above returned a separate Date for
        // enterTime.
        calendar.set(Calendar.HOUR_OF_DAY, this.defaultExitTime);
        this.exitTime = calendar.getTime();
        exitText.setText(DateTimeFormat.timeFormat.format(this.exitTime));
    }

    public ReportDayView reset() {
        this.date = null;
        this.enterTime = null;
        this.exitTime = null;
        // Only the text is reset; getEnterExitPair returns two nulls until setDate is called
        // again.
        this.enterText.setText("00:00");
        this.exitText.setText("00:00");
        return this;
    }

    public Pair<Date, Date> getEnterExitPair() {
        return new Pair<>(this.enterTime, this.exitTime);
    }

    /**
     * The date must be set first, or setTime fails. The picker opens at the date's own hour and
     * minute, not at the current enter or exit time, so a midnight date opens at 00:00.
     */
    private void openTimePicker(final Context context, final Action<Date> onUpdate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        TimePickerDialog mTimePicker = new TimePickerDialog(context, R.style.timeicker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The chosen time is applied to the stored date, not to the previous enter or exit
                // time.
                Date update = DateUtils.updateDateWithSpecificTime(date, selectedHour, selectedMinute);
                onUpdate.call(update);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateTimeFormat.is24HourFormat());
        mTimePicker.show();
    }

}
