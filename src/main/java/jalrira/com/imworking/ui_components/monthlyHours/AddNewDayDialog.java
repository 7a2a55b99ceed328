/*
 * Shows a dialog for adding a day that has no entries yet, either as worked hours with enter and
 * exit times or as an absence with a reason and optional note. `show` stores the target date,
 * builds a fresh dialog and hands control to the embedded `MissingReportOtherView`, whose callback
 * checks the input and chooses between `UserInfoAPI.createNewDay` and `createMissingDay`. Both
 * requests end in `handleNewEntryResponse`, which publishes an error or an `EntryUpdatedEvent` and
 * then closes the dialog. The single shared instance keeps `date` and `dialog` between calls, so
 * callbacks always use the most recent `show`.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import java.util.Date;

import jalrira.com.imworking.R;
import jalrira.com.imworking.domain.PunchEntry;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.ui_components.MissingReportFulfilment;
import jalrira.com.imworking.ui_components.MissingReportOtherView;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.EntryUpdatedEvent;
import jalrira.com.imworking.util.ErrorEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.Strings;
import jalrira.com.imworking.util.UiUtils;

public class AddNewDayDialog {
    private MissingReportOtherView reportDay;
    private Dialog dialog;
    /**
     * Set by `show` and read later by `createMissingDay` and `notifyNewEntry`, so a new `show`
     * changes the day used by any request still pending.
     */
    private Date date;

    private static AddNewDayDialog instance;

    /**
     * Creates the shared instance lazily; the method is synchronized, so two threads calling it
     * first cannot build two instances.
     */
    public static synchronized AddNewDayDialog getInstance(){
        if (instance == null){
            instance = new AddNewDayDialog();
        }

        return instance;
    }

    /**
     * The order matters: `setLayoutViews` finds `reportDay`, and `bindMembers` then configures it.
     * Each call replaces the previous `Dialog` object.
     */
    public void show(Context context, Date date){
        this.date = date;
        dialog = new Dialog(context);
        setLayoutViews();
        bindMembers();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dialog.show();
    }

    private void setLayoutViews(){
        dialog.setContentView(R.layout.add_new_day_view);
        reportDay = dialog.findViewById(R.id.report_day);

        // The window fills the parent's width and has a fixed height of 370 dp, converted to
        // pixels. This must run after `setContentView`.
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.fromDpToPixel(370));
    }

    private void bindMembers(){
        // Clears the report view, sets the day and preselects the work mode before registering the
        // callback that handles the user's decision.
        reportDay.reset().setDay(date).setSelectedView("work").setActionCallback(new Action<MissingReportFulfilment>() {
            @Override
            public void call(MissingReportFulfilment fulfilment) {
                // Cancel only closes the dialog. Any other action is sent down the work path or
                // the absence path.
                if (!fulfilment.isCancelAction()){
                    if (fulfilment.shouldReportAsWork()){
                        // Reporting work needs both times to be valid. Otherwise an `ErrorEvent`
                        // is published and the dialog stays open so the times can be fixed.
                        if (!fulfilment.isValidTimes()){
                            EventAggregator.getInstance().notify(new ErrorEvent("Please state both enter and exit times."));

                            return;
                        }

                        reportNewEntry(fulfilment);
                    } else{
                        // An absence needs a reason that is not empty. The free text is optional.
                        if (!Strings.isEmpty(fulfilment.getReason())){
                            createMissingDay(fulfilment);
                        } else{
                            EventAggregator.getInstance().notify(new ErrorEvent("Please select a reason."));
                        }
                    }
                } else{
                    dialog.dismiss();
                }
            }
        });
    }

    private void createMissingDay(final MissingReportFulfilment info){
        // The result of this call and of `createNewDay` goes through the same handler.
        UserInfoAPI.getInstance().createMissingDay(date, info.getReason(), info.getFreeText(), new Action<Boolean>() {
            @Override
            public void call(Boolean success) {
                handleNewEntryResponse(success);
            }
        });
    }

    private void showErrorMessage(String errorMessage){
        EventAggregator.getInstance().notify(new ErrorEvent(errorMessage));
    }

    private void reportNewEntry(final MissingReportFulfilment info){
        String comment = info.getFreeText();

        UserInfoAPI.getInstance().createNewDay(info.getEnterTime(),info.getExitTime(), comment, new Action<Boolean>() {
            @Override
            public void call(Boolean success) {
                handleNewEntryResponse(success);
            }
        });
    }

    /**
     * Closes the dialog in both cases. An update event is published only on success. A null
     * `success` would throw `NullPointerException` when it is unboxed.
     */
    private void handleNewEntryResponse(Boolean success){
        if (!success){
            showErrorMessage("Unable to add day. If it's happen again please contact our support.");
            dialog.dismiss();
            return;
        }

        notifyNewEntry();
        dialog.dismiss();
    }

    /**
     * Listeners receive a `PunchEntry` that holds only the date, which is enough to tell them
     * which day changed.
     */
    private void notifyNewEntry(){
        EntryUpdatedEvent entryUpdatedEvent = new EntryUpdatedEvent();
        PunchEntry day = new PunchEntry();
        day.setDate(date);
        entryUpdatedEvent.setData(day, date);
        EventAggregator.getInstance().notify(entryUpdatedEvent);
    }
}
