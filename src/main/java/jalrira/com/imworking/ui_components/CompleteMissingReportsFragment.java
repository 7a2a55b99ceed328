/*
 * Lists the user's days that lack a work report. Each row expands to show options, and a chosen
 * option travels from the row through the adapter's onComplete to this fragment's onRemovedItem.
 * That method either sends the report straight to UserInfoAPI or first opens a slide-in panel to
 * collect a reason, free text or enter and exit times. A blocking overlay covers the screen while
 * a request runs. On success the adapter removes the row from the shared list, and once the list
 * is empty a done view expands. setUserInfo must be called before onCreateView, because initView
 * reads userInfo.
 */
package jalrira.com.imworking.ui_components;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.MissingDay;
import jalrira.com.imworking.domain.UserInfo;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.ErrorEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.Strings;
import jalrira.com.imworking.util.UiUtils;

public class CompleteMissingReportsFragment extends Fragment implements INavigationAwareFragment, ICompletedMissingDayCallback {

    /**
     * The adapter holds the same UserInfo and removes days from its list, so the size checks here
     * see those removals.
     */
    private UserInfo userInfo;
    private RecyclerView missingDaysView;
    private MissingDayAdapter missingDayAdapter;
    private MissingReportOtherView otherView;
    private View blockingOverlay;
    private View missingReportsMainView;
    private View doneView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        missingReportsMainView = inflater.inflate(R.layout.complete_missing_reports_view, container, false);
        missingDaysView = missingReportsMainView.findViewById(R.id.missing_days_rv);
        blockingOverlay = missingReportsMainView.findViewById(R.id.blocking_overlay);
        otherView = missingReportsMainView.findViewById(R.id.other_view);
        doneView = missingReportsMainView.findViewById(R.id.done_reporting);

        initView();
        return missingReportsMainView;
    }

    private void initView() {

        // With no data, no adapter is created and the list stays empty, since showNoDataView does
        // nothing.
        if (userInfo == null || userInfo.missingReportDays == null || userInfo.missingReportDays.isEmpty()) {
            showNoDataView();
            return;
        }

       missingDaysView.setLayoutManager(new LinearLayoutManager(SharedApp.getInstance(), LinearLayoutManager.VERTICAL, false));
        missingDayAdapter = new MissingDayAdapter(userInfo, this);
        missingDaysView.setAdapter(missingDayAdapter);
        // The click listener does nothing, but it makes the overlay consume taps so they don't
        // reach the list beneath while it is visible.
        blockingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        // Starts hidden; addLockOverlay shows it.
        blockingOverlay.setVisibility(View.GONE);
        otherView.setBackgroundResource(R.color.white);

    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int getMenuItemIndex() {
        return 2;
    }

    @Override
    public void setTitleOnActionBar() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.complete_hours_title);
    }

    @Override
    public void setIconOnActionBar() {
        ((BaseActivity)getActivity()).setBackArrowIconOnTopbar();
    }

    /**
     * Left empty; rows report to the adapter's onComplete, which forwards to onRemovedItem here.
     */
    @Override
    public void onComplete(String status, MissingDay day, int index) {

    }

    @Override
    public void onRemovedItem(MissingDay day, String selectedAction, Action callback) {
        // "other" and "worked", in any case, need more input and open the panel. Every other
        // action is sent directly as the reason. The callback removes the row and is called only
        // on success.
        if (selectedAction.equalsIgnoreCase("other") || selectedAction.equalsIgnoreCase("worked")) {
            Action<MissingReportFulfilment> reportMissingDayFulfilmentCallback = new Action<MissingReportFulfilment>() {
                @Override
                public void call(MissingReportFulfilment fulfilment) {
                    // A cancel closes and resets the panel without sending anything.
                    if (!fulfilment.isCancelAction()) {
                        if (fulfilment.shouldReportAsWork()) {
                            // The error goes through the event aggregator, so the activity shows
                            // it as a dialog while the panel stays open for correction.
                            if (!fulfilment.isValidTimes()) {
                                EventAggregator.getInstance().notify(new ErrorEvent("Please state both enter and exit times."));
                                return;
                            }
                            addLockOverlay();
                            reportMissingDayAsWork(day, fulfilment, new Action<Boolean>() {
                                @Override
                                public void call(Boolean success) {
                                    afterMissingDayReportActions(success, callback);
                                }
                            });
                        } else if (!Strings.isEmpty(fulfilment.getReason())) {
                            addLockOverlay();
                            reportMissingDay(day, fulfilment.getReason(), fulfilment.getFreeText(), new Action<Boolean>() {
                                @Override
                                public void call(Boolean success) {
                                    afterMissingDayReportActions(success, callback);
                                }
                            });
                        } else {
                            EventAggregator.getInstance().notify(new ErrorEvent("Please select a reason."));
                        }
                    } else {
                        toggleOtherViewAnimation();
                        otherView.reset();
                    }
                }
            };
            // The panel opens with the chosen action already selected.
            openOtherOptionsView(day, selectedAction, reportMissingDayFulfilmentCallback);
        } else {
            addLockOverlay();
            reportMissingDay(day, selectedAction, null, new Action<Boolean>() {
                @Override
                public void call(Boolean success) {
                    // The callback removes the day from the shared list first, so the size check
                    // that follows sees the new count: with one day left, a success leaves 0 and
                    // shows the done view.
                    reportMissingDayRequestCallback(success, callback);
                    if (userInfo.missingReportDays.size() == 0) {
                        showDoneView();
                    }
                }
            });
        }
    }

    private void reportMissingDayAsWork(MissingDay missingDay, final MissingReportFulfilment fulfilment, Action<Boolean> callback) {
        // Sends the enter and exit times and free text collected in the panel.
        UserInfoAPI.getInstance().reportMissingDayAsWork(missingDay, fulfilment.getEnterTime(), fulfilment.getExitTime(), fulfilment.getFreeText(), callback);
    }

    private void afterMissingDayReportActions(Boolean success, Action callback) {
        // The panel is open at this point, so the toggle sets its height to 0 and closes it before
        // the result is handled.
        toggleOtherViewAnimation();
        reportMissingDayRequestCallback(success, callback);
        otherView.reset();
        if (userInfo.missingReportDays.size() == 0) {
            showDoneView();
        }
    }

    private void showDoneView() {

        // Delayed transitions exist only from API 19 on; older devices change the height without
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition((ViewGroup) missingReportsMainView);
        }
        ViewGroup.LayoutParams viewLP = doneView.getLayoutParams();
        // The height flips between 0 and MATCH_PARENT, so a done view laid out at height 0 grows
        // to fill the screen.
        if (viewLP.height == 0) {
            viewLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            viewLP.height = 0;
        }

        doneView.setVisibility(View.VISIBLE);
        doneView.setLayoutParams(viewLP);
    }

    private void openOtherOptionsView(final MissingDay day, String reportedReason, Action<MissingReportFulfilment> callback) {
        // The panel is reset before the new day, callback and selection are set, so values from an
        // earlier day are not carried over.
        otherView.reset().setDay(day.day).setActionCallback(callback).setSelectedView(reportedReason);
        toggleOtherViewAnimation();
    }

    private void toggleOtherViewAnimation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition((ViewGroup) missingReportsMainView);
        }
        ViewGroup.LayoutParams viewLP = otherView.getLayoutParams();
        // A height of 0 means closed. The same call opens a closed panel to MATCH_PARENT and
        // closes an open one, so opens and closes have to alternate.
        if (viewLP.height == 0) {
            viewLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            viewLP.height = 0;
        }

        otherView.setLayoutParams(viewLP);
    }

    private void reportMissingDayRequestCallback(Boolean success, Action callback) {
        // On failure the day stays in the list and a snackbar is shown while the screen is still
        // attached. The overlay is removed in both cases.
        if (success) {
            callback.call(success);
        } else if (isAdded()) {
            ((BaseActivity) getActivity()).showSnackBar(missingReportsMainView, getResources().getString(R.string.something_wrong_notice));
        }

        removeLockOverlay();
    }

    private void reportMissingDay(MissingDay day, String action, String freeText, Action<Boolean> callback) {
        // freeText is null for direct reports, which need none.
        UserInfoAPI.getInstance().reportMissingDay(day, action, freeText, callback);
    }

    private void addLockOverlay() {
        // Fades in over 150 ms and becomes visible when the animation starts, so taps are blocked
        // right away.
        blockingOverlay.animate().alpha(1).setDuration(150).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                blockingOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void removeLockOverlay() {
        // Becomes GONE only when the 150 ms fade ends, so taps stay blocked during the fade.
        blockingOverlay.animate().alpha(0).setDuration(150).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                blockingOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Binds rows from the fragment's userInfo list and passes each row's chosen action on to the
     * fragment.
     */
    public class MissingDayAdapter extends RecyclerView.Adapter<missingDayViewHolder> implements ICompletedMissingDayCallback {

        private UserInfo userInfo;
        private SimpleDateFormat dayFormat;
        private ICompletedMissingDayCallback onRemovedItemCallback;

        public MissingDayAdapter(UserInfo userInfo, ICompletedMissingDayCallback onRemovedItemCallback) {
            // Each day is shown as an abbreviated weekday followed by year-month-day, in the
            // default locale.
            dayFormat = new SimpleDateFormat("EE yyyy-MM-dd");
            this.userInfo = userInfo;
            this.onRemovedItemCallback = onRemovedItemCallback;
        }

        @Override
        public missingDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the row is given full width and wrap-content height
            // explicitly.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.missing_day_row_view, null);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new missingDayViewHolder(v);
        }

        @Override
        public void onBindViewHolder(missingDayViewHolder holder, int position) {
            // The format is set first because viewData uses it to render the date.
            holder.setFormat(dayFormat);
            holder.viewData(userInfo.missingReportDays.get(position), position);
            holder.setOnActionSelectedCallback(this);
            // Holders are recycled, so a holder that was last and hid its divider must show it
            // again when bound to a middle row.
            if (position == getItemCount() - 1) {
                holder.hideDivider();
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            if (userInfo == null || userInfo.missingReportDays == null || userInfo.missingReportDays.isEmpty()) {
                return 0;
            }

            return userInfo.missingReportDays.size();
        }

        @Override
        public void onComplete(String status, MissingDay day, final int index) {
            // The index is the one captured when the row was bound.
            onRemovedItemCallback.onRemovedItem(day, status, new Action<Boolean>() {
                @Override
                public void call(Boolean success) {
                    if (success) {
                        // After the removal, the range-changed notice rebinds the rows that
                        // follow, so each gets its new rowIndex. Removing index 1 of 3 turns the
                        // old index 2 into 1.
                        userInfo.missingReportDays.remove(index);
                        // This is the fragment's field, which holds this same adapter created in
                        // initView.
                        missingDayAdapter.notifyItemRemoved(index);
                        missingDayAdapter.notifyItemRangeChanged(index, getItemCount());
                    }
                }
            });
        }

        @Override
        public void onRemovedItem(MissingDay day, String reason, Action completeAction) {

        }
    }

    private class missingDayViewHolder extends RecyclerView.ViewHolder {

        private TextView dayTitle;
        private View divider;
        private MissingReportOptionsView actionBtnsWrapper;
        private MissingDay day;
        private ICompletedMissingDayCallback callback;
        private int rowIndex;
        private SimpleDateFormat format;
        private View rowCollapsed;
        private View container;

        public missingDayViewHolder(View itemView) {
            super(itemView);
            initMembers(itemView);
            bindMembers();
        }

        private void initMembers(View itemView) {
            dayTitle = itemView.findViewById(R.id.missing_day_title);
            divider = itemView.findViewById(R.id.row_divider);
            actionBtnsWrapper = itemView.findViewById(R.id.missing_day_action_wrapper);
            rowCollapsed = itemView.findViewById(R.id.row_collapsed);
            container = itemView;

        }

        private void bindMembers() {
            // The options view reports the chosen action id, which becomes the status passed to
            // onComplete.
            actionBtnsWrapper.setCallback(new Action<String>() {
                @Override
                public void call(String actionId) {
                    safeCallback(actionId);
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a delay of 0, the toggle runs on the next main-thread message, after
                    // the click handling has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actionBtnsWrapper.reset();
                            // The options are reset before toggling, and the returned open state
                            // drives the colours and the stored selection.
                            boolean openedState = UiUtils.toggleExpandCollapse(actionBtnsWrapper);
                            changeBgColorByState(openedState);
                        }
                    }, 0);
                }
            });
        }

        private void changeBgColorByState(boolean openedState) {
            if (openedState) {
                setRowInExpandState();
            } else {
                setRowInCollapsedState();
            }
            // Storing the state on the MissingDay lets viewData restore it when the row is
            // rebound.
            day.setSelected(openedState);
        }

        private void setRowInExpandState() {
            actionBtnsWrapper.setBackgroundResource(R.color.white);
            rowCollapsed.setBackgroundResource(R.color.white);
            dayTitle.setTextColor(ContextCompat.getColor(SharedApp.getInstance(), R.color.primary_dark));
        }

        private void setRowInCollapsedState() {
            actionBtnsWrapper.setBackgroundResource(R.color.almost_white_with_light_opacity);
            rowCollapsed.setBackgroundResource(R.color.almost_white_with_light_opacity);
            dayTitle.setTextColor(ContextCompat.getColor(SharedApp.getInstance(), R.color.primary_text));
        }

        private void safeCallback(String status) {
            // Choices made before a callback is set are dropped.
            if (callback != null) {
                callback.onComplete(status, day, rowIndex);
            }
        }

        public void hideDivider() {
            divider.setVisibility(View.GONE);
        }

        public void viewData(MissingDay data, int rowIndex) {
            day = data;
            this.rowIndex = rowIndex;
            dayTitle.setText(format.format(day.day));
            // Restore the row's expanded or collapsed state
            if (!data.isSelected()) {
                // A collapsed row is reset so that no earlier choice is still shown.
                actionBtnsWrapper.reset();
                UiUtils.collapse(actionBtnsWrapper);
                setRowInCollapsedState();
            } else {
                UiUtils.expand(actionBtnsWrapper);
                setRowInExpandState();
            }


        }

        public void setFormat(SimpleDateFormat format) {
            this.format = format;
        }

        public void setOnActionSelectedCallback(ICompletedMissingDayCallback rowCallback) {
            callback = rowCallback;
        }
    }

    /**
     * Left empty, so an empty list shows nothing extra.
     */
    private void showNoDataView() {

    }
}
