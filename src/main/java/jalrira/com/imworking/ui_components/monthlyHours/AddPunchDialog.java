/*
 * Shows a dialog for adding one enter or exit punch to the day given by an `IDayHolder`. `show`
 * builds the views. It defaults to an Enter punch on the holder's day at the current clock hour
 * and minute, then wires the radio group, the time label and the buttons. Each change updates
 * `punchType` or `punchTime` and refreshes the description. Save sends a `Punch` through
 * `ClockPuncher`. On an accepted response the optional callback receives `punchTime` and the
 * dialog closes. The single shared instance keeps the callback between `show` calls until
 * `setCallback` replaces it.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import jalrira.com.imworking.ClockPuncher;
import jalrira.com.imworking.Punch;
import jalrira.com.imworking.R;
import jalrira.com.imworking.domain.IDayHolder;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.DateUtils;
import jalrira.com.imworking.util.ErrorEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.Strings;
import jalrira.com.imworking.util.UiUtils;

public class AddPunchDialog {
    private static AddPunchDialog instance;
    private IDayHolder dayHolder;
    private Dialog dialog;
    private View cancel;
    private TextView punchHour;
    private RadioGroup options;
    private View save;
    private TextView punchDescription;
    private EditText freeText;
    private String punchType;
    private Date punchTime;
    /**
     * Read only when a save succeeds, so it can be set after `show`, as the chained
     * `show(...).setCallback(...)` call does.
     */
    private Action<Date> onNewPunchCreated;

    /**
     * The private constructor makes `getInstance` the only way to get the shared dialog.
     */
    private AddPunchDialog(){}

    public static AddPunchDialog getInstance(){
        if (instance == null){
            instance = new AddPunchDialog();
        }

        return instance;
    }

    /**
     * The order matters: `setLayoutViews` finds the views, `bindMembers` sets defaults that need
     * `dayHolder` and `punchHour`, and `updateText` reads the defaults. Returns `this` so a
     * callback can be chained.
     */
    public AddPunchDialog show(Context context, IDayHolder dayHolder) {
        this.dayHolder = dayHolder;
        dialog = new Dialog(context);
        setLayoutViews();
        bindMembers();
        updateText();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show();
        return this;
    }

    private void setLayoutViews(){
        dialog.setContentView(R.layout.add_punch_view);
        punchHour = dialog.findViewById(R.id.punch_hour);
        options = dialog.findViewById(R.id.options_group);
        save = dialog.findViewById(R.id.save);
        cancel = dialog.findViewById(R.id.cancel);
        freeText = dialog.findViewById(R.id.note);
        punchDescription = dialog.findViewById(R.id.punch_text);

        // The window fills the parent's width and has a fixed height of 320 dp, converted to
        // pixels.
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.fromDpToPixel(320));
    }

    /**
     * The null check allows this to be called before any `show` without failing.
     */
    public void dismiss(){
        if (dialog != null){
            dialog.dismiss();
        }
    }

    public void setCallback(Action<Date> onCreated){
        this.onNewPunchCreated = onCreated;
    }

    private void bindMembers(){
        setDefaults();
        // Any checked id other than `enter_btn` counts as Exit, including -1 when the selection is
        // cleared.
        options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.enter_btn){
                    punchType = "Enter";
                } else {
                    punchType = "Exit";
                }

                updateText();
            }
        });

        punchHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                // The picker writes the time label itself. This callback stores the chosen date
                // and refreshes the description.
                openTimePicker(dialog.getContext(), new Action<Date>() {
                    @Override
                    public void call(Date date) {
                        punchTime = date;

                        updateText();
                    }
                });
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validPunch()) {
                    String note = freeText.getText().toString();
                    // The type is lowercased, so "Enter" is sent as "enter" and "Exit" as "exit".
                    // The note is taken from the text field as typed.
                    Punch punch = Punch.create(punchTime, punchType.toLowerCase(), null, true, note);

                    ClockPuncher.getInstance().punch(punch, new Action<String>() {
                        @Override
                        public void call(String response) {
                            // A save succeeds only when the response is not empty and is not
                            // "invalid punch" in any letter case. On failure the dialog stays open
                            // for another try.
                            if (Strings.notEmpty(response) && !response.equalsIgnoreCase("invalid punch")) {
                                safeCallback();
                                dialog.dismiss();
                            } else {
                                showErrorMessage("Invalid information, make sure you are not reporting future time or invalid punches order");
                            }
                        }
                    }, false);
                } else{
                    // The same message appears when `validPunch` fails, and then `ClockPuncher` is
                    // not called.
                    showErrorMessage("Invalid information, make sure you are not reporting future time or invalid punches order");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                    dialog.dismiss();
            }
        });
    }

    /**
     * Example: holder day on the 3rd and current time 14:05 gives an Enter punch on the 3rd at
     * 14:05. The label is written here directly because `updateText` fills only the description.
     */
    private void setDefaults(){
        punchType = "Enter";
        punchTime = dayHolder.getDay();
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        punchTime = DateUtils.updateDateWithSpecificTime(punchTime,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
        punchHour.setText(DateTimeFormat.timeFormat.format(punchTime));
    }

    private void updateText(){
        // Only the "Enter" literal stored in `punchType` gives "Started". Everything else gives
        // "Finished", as in "Finished work on <day> at 17:30".
        String text = ((punchType == "Enter") ? "Started" : "Finished") + " work on " + DateTimeFormat.dayFormat.format(dayHolder.getDay());
        // Used when `punchTime` is null.
        String time = " at 00:00";
        if (punchTime != null){
            time = " at " + DateTimeFormat.timeFormat.format(punchTime);
        }

        punchDescription.setText(text + time);
    }

    /**
     * `setCallback` is optional, so the null check lets a save finish with no listener.
     */
    private void safeCallback(){
        if (onNewPunchCreated != null){
            onNewPunchCreated.call(punchTime);
        }
    }

    private void showErrorMessage(String message){
        EventAggregator.getInstance().notify(new ErrorEvent(message));
    }

    /**
     * The check covers only that the fields are filled: the type is not empty and the time is not
     * null.
     */
    private boolean validPunch(){
        boolean isFilled = Strings.notEmpty(punchType) && punchTime != null;
        if (!isFilled){
            return false;
        }

        return true;
    }

    /**
     * The picker starts at the hour and minute of the holder's day, not at the current
     * `punchTime`, and the chosen time is put onto that same day. Whether it shows a 24-hour clock
     * follows `DateTimeFormat.is24HourFormat`.
     */
    private void openTimePicker(Context context, final Action<Date> onUpdate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dayHolder.getDay());
        TimePickerDialog mTimePicker = new TimePickerDialog(context, R.style.timeicker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                Date date = DateUtils.updateDateWithSpecificTime(dayHolder.getDay(),selectedHour,selectedMinute);
                punchHour.setText(DateTimeFormat.timeFormat.format(date));
                onUpdate.call(date);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateTimeFormat.is24HourFormat());

        mTimePicker.show();
    }
}
