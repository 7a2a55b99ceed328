/*
 * Lets the user fill in a missing day either as worked time or as a day off. The radio group picks
 * which child the view switcher shows: child 0 is the enter/exit time view and child 1 the day-off
 * options, and each change animates the header colour. Save builds a MissingReportFulfilment from
 * whichever child is showing and hands it to the action callback, and cancel hands over the
 * one-argument cancel form. Callers chain setDay, setActionCallback and setSelectedView, and reset
 * clears the day, the callback and both children so the view can be reused.
 */
package jalrira.com.imworking.ui_components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.util.Action;

public class MissingReportOtherView extends LinearLayout {
    private View rootView;
    private View container;
    private View header;
    private TextView title;
    private Date day;
    private Action<MissingReportFulfilment> actionCallback;
    /**
     * The pattern gives the abbreviated weekday, then year-month-day, in the default locale.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EE yyyy-MM-dd");
    private RadioGroup options;
    private RadioButton workBtn;
    private RadioButton dayOffBtn;
    private ViewSwitcher viewSwitcher;
    private DayOffReportOptions dayOffReportOptions;
    private ReportDayView reportDayView;
    private View saveBtn;
    private View cancelBtn;

    public MissingReportOtherView(Context context) {
        super(context);
        init(context);
    }

    public MissingReportOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context ctx) {
        rootView = LinearLayout.inflate(ctx, R.layout.missing_report_other_view, this);
        this.container = rootView.findViewById(R.id.main_container);
        this.header = rootView.findViewById(R.id.header);
        this.title = rootView.findViewById(R.id.date_title);
        this.dayOffReportOptions = rootView.findViewById(R.id.day_off_options_view);
        this.reportDayView = rootView.findViewById(R.id.report_as_work_view);
        this.viewSwitcher = rootView.findViewById(R.id.options_switcher);
        this.options = rootView.findViewById(R.id.options_group);
        this.workBtn = rootView.findViewById(R.id.work_btn);
        this.dayOffBtn = rootView.findViewById(R.id.day_off_btn);
        this.saveBtn = rootView.findViewById(R.id.save);
        this.cancelBtn = rootView.findViewById(R.id.cancel);
        initMembers();
        bindViews();
    }

    private void initMembers() {
        options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the day-off button, including -1 when the group is cleared,
                // takes the work-day branch.
                if (checkedId == R.id.day_off_btn) {
                    // Each change starts a fresh 250 ms animator from a fixed start colour, not
                    // from the header's current colour.
                    ValueAnimator colorAnimator = getColorAnimator(R.color.accent, R.color.negative_primary);
                    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            header.setBackgroundColor((int) animation.getAnimatedValue());
                        }
                    });
                    colorAnimator.start();
                    // Index 1 must be the day-off child; reportAsWorkDayViewInFocus tells the
                    // children apart by id.
                    viewSwitcher.setDisplayedChild(1);
                    dayOffBtn.setTextColor(ContextCompat.getColor(SharedApp.getInstance(), R.color.white));
                    workBtn.setTextColor(ContextCompat.getColor(SharedApp.getInstance(), R.color.primary_text));
                } else {
                    ValueAnimator colorAnimator = getColorAnimator(R.color.negative_primary, R.color.accent);
                    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            header.setBackgroundColor((int) animation.getAnimatedValue());
                        }
                    });
                    colorAnimator.start();
                    viewSwitcher.setDisplayedChild(0);
                    dayOffBtn.setTextColor(ContextCompat.getColor(SharedApp.getInstance(), R.color.primary_text));
                    workBtn.setTextColor(ContextCompat.getColor(SharedApp.getInstance(), R.color.white));
                    // Switching to work time clears any reason or text chosen in the day-off
                    // options, so returning there starts empty.
                    dayOffReportOptions.reset();
                }
            }
        });
    }

    /**
     * Checking a button fires the group listener only when the checked button changes, so the
     * header and switcher update only then.
     */
    private void setDayOffState() {
        dayOffBtn.setChecked(true);
    }

    private void setAsWorkDayState() {
        workBtn.setChecked(true);
    }

    /**
     * ArgbEvaluator blends each colour channel separately; the resource ids are resolved through
     * the application context.
     */
    private ValueAnimator getColorAnimator(int fromColor, int toColor) {
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(SharedApp.getInstance(), fromColor), ContextCompat.getColor(SharedApp.getInstance(), toColor));
        colorAnimator.setDuration(250);
        return colorAnimator;
    }

    private void bindViews() {
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides by the child being shown, not by the radio state, so the payload always
                // matches what the user sees.
                boolean asWorkDay = reportAsWorkDayViewInFocus();
                if (asWorkDay) {
                    // The enter/exit pair comes straight from ReportDayView, so both times are
                    // null if setDay was not called after a reset.
                    safeCallback(new MissingReportFulfilment(false, true, reportDayView.getEnterExitPair().first, reportDayView.getEnterExitPair().second));
                } else {
                    safeCallback(new MissingReportFulfilment(false, false, dayOffReportOptions.getSelectedReason(), dayOffReportOptions.getFreeText()));
                }
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-argument form, with true, is the cancel payload; the save paths pass
                // false as their first argument.
                safeCallback(new MissingReportFulfilment(true));
            }
        });
    }

    private boolean reportAsWorkDayViewInFocus() {
        return this.viewSwitcher.getCurrentView().getId() == R.id.report_as_work_view;
    }

    private void safeCallback(MissingReportFulfilment fulfilment) {
        if (this.actionCallback != null) {
            this.actionCallback.call(fulfilment);
        }
    }

    /**
     * Needs a non-null day: it is formatted into the title and also resets the time view to its
     * default hours for that day.
     */
    public MissingReportOtherView setDay(Date day) {
        this.day = day;
        reportDayView.setDate(day);
        setTitle();
        return this;
    }

    private void setTitle() {
        title.setText(dayFormat.format(this.day));
    }

    public MissingReportOtherView setActionCallback(Action<MissingReportFulfilment> callback) {
        this.actionCallback = callback;
        return this;
    }

    /**
     * "other", in any case, selects the day-off view with reason "other"; any other value selects
     * the work-time view, and null throws.
     */
    public MissingReportOtherView setSelectedView(String action) {
        if (action.equalsIgnoreCase("other")) {
            setDayOffState();
            dayOffReportOptions.setSelectedReason("other");
        } else {
            setAsWorkDayState();
        }

        return this;
    }

    /**
     * Returning true consumes every touch that reaches this view, so touches do not pass through
     * to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Moves focus to the container and drops the callback, so a later save reaches nobody until a
     * new one is set. The radio choice and header colour are left as they are.
     */
    public MissingReportOtherView reset() {
        container.requestFocus();
        this.day = null;
        this.actionCallback = null;
        this.dayOffReportOptions.reset();
        this.reportDayView.reset();
        return this;
    }
}
