/*
 * Shows a dialog for changing the reason and note of a recorded absence day. `show` stores the
 * caller's callback, builds the views and fills the `DayOffReportOptions` view with the record's
 * date, reason and note before wiring the buttons. Save needs a reason. It disables both buttons
 * while `UserInfoAPI.updateMissingDay` runs and turns them back on afterwards. On success it
 * reports `(true, null)`. Cancel reports `(false, null)` without a request. Neither button closes
 * the dialog; the caller can use the public `dismiss`.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jalrira.com.imworking.R;
import jalrira.com.imworking.domain.DailyRecord;
import jalrira.com.imworking.domain.MissingDay;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.ui_components.DayOffReportOptions;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.ErrorEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.Strings;
import jalrira.com.imworking.util.UiUtils;

public class EditMissingReportsDialog {
    private Dialog dialog;
    private TextView title;
    private View cancelBtn;
    private View saveBtn;
    private DayOffReportOptions dayOffReportOptions;
    /**
     * The record being edited. Its absent-day id and date identify the day in the update request.
     */
    private DailyRecord punch;
    /**
     * Receives whether the record was updated. The second value is always null in the calls this
     * class makes.
     */
    private Action<Pair<Boolean,String>> actionCallback;

    private static EditMissingReportsDialog instance;

    public static synchronized EditMissingReportsDialog getInstance(){
        if (instance == null){
            instance = new EditMissingReportsDialog();
        }

        return instance;
    }

    /**
     * `setPunch` must run after `setLayoutViews`, because it writes into the views found there.
     */
    public void show(Context context, DailyRecord missingEntry, Action<Pair<Boolean,String>> onAction){
        this.actionCallback = onAction;
        dialog = new Dialog(context);
        setLayoutViews();
        setPunch(missingEntry);
        bindMembers();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show();
    }

    public void dismiss(){
        if (dialog != null){
           dialog.dismiss();
        }
    }

    private void setLayoutViews(){
        dialog.setContentView(R.layout.edit_missing_report_view);
        title = dialog.findViewById(R.id.date_title);
        cancelBtn = dialog.findViewById(R.id.cancel_btn);
        saveBtn = dialog.findViewById(R.id.save_btn);
        dayOffReportOptions = dialog.findViewById(R.id.day_off_options_view);

        // The window fills the parent's width and has a fixed height of 370 dp, converted to
        // pixels.
        dialog.getWindow().setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            UiUtils.fromDpToPixel(370));
    }

    private void bindMembers(){
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are disabled first, so a second tap cannot send another request.
                // Each path below turns them back on.
                toggleFunctionalityBtns(false);

                String selectedReason = dayOffReportOptions.getSelectedReason();
                String freeText = dayOffReportOptions.getFreeText();
                // With no reason selected, the buttons come back on, a notice is published and no
                // request is sent.
                if (Strings.isEmpty(selectedReason)){
                    toggleFunctionalityBtns(true);
                    EventAggregator.getInstance().notify(new ErrorEvent(dialog.getContext().getString(R.string.something_wrong_notice)));

                    return;
                }

                // The request identifies the day by the record's absent-day id and its date.
                MissingDay missingDay = new MissingDay(punch.getAbsentDayId(), punch.getDay());
                UserInfoAPI.getInstance().updateMissingDay(missingDay, selectedReason, freeText, new Action<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        toggleFunctionalityBtns(true);
                        // On success the keyboard is hidden before the caller is told. On failure
                        // the buttons are already back on, so the user can retry.
                        if (success){
                            dayOffReportOptions.hideKeyBoard();
                            safeCallback(true,null);
                        } else{
                            EventAggregator.getInstance().notify(new ErrorEvent(dialog.getContext().getString(R.string.something_wrong_notice)));
                        }
                    }
                });
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends no request. It hides the keyboard and reports that nothing was
                // updated.
                dayOffReportOptions.hideKeyBoard();
                safeCallback(false,null);
            }
        });
    }

    /**
     * Resets the options view before loading the record's reason and note, so values from an
     * earlier record do not remain.
     */
    public void setPunch(DailyRecord punch) {
        this.punch = punch;

        setTitle();
        dayOffReportOptions.reset();
        dayOffReportOptions.setSelectedReason(punch.getAbsentReason());
        dayOffReportOptions.setReasonText(punch.getNote());
    }

    private void setTitle(){
        title.setText(DateTimeFormat.dayWithNameFormat.format(punch.getDay()));
    }

    private void toggleFunctionalityBtns(boolean status){
        saveBtn.setEnabled(status);
        cancelBtn.setEnabled(status);
    }

    /**
     * The null check lets the buttons work even when `show` was given no callback.
     */
    private void safeCallback(boolean isUpdated, String reason){
        if (actionCallback != null){
            actionCallback.call(new Pair<>(isUpdated, reason));
        }
    }
}
