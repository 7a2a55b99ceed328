/*
 * Shows four image buttons (sick, vacation, other, worked) inflated into this flexbox. Tapping one
 * first sets all four back to their plain icons, then shows the tapped button's selected icon and
 * passes a fixed action string to the callback, if one is set. hideWorkBtn shows or hides the
 * wrapper around the worked button, and reset shows it again and clears the selection.
 * setSelectedBtn marks a button from outside without clearing the others and without calling the
 * callback.
 */
package jalrira.com.imworking.ui_components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.flexbox.FlexboxLayout;

import jalrira.com.imworking.R;
import jalrira.com.imworking.util.Action;

public class MissingReportOptionsView extends FlexboxLayout {
    private ImageView sickBtn;
    private ImageView vacationBtn;
    private ImageView otherBtn;
    private ImageView workBtn;
    private View rootView;
    /**
     * May stay null; safeCallback then drops the click's action string, though the icon still
     * changes.
     */
    private Action callback;
    private View workWrapper;

    public MissingReportOptionsView(Context context) {
        super(context);
        init(context);
    }

    public MissingReportOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }



    public void setCallback(Action callback) {
        this.callback = callback;
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout to this view, so the lookups below search
        // its own children.
        this.rootView = ViewGroup.inflate(context, R.layout.missing_report_actions_view, this);
        this.sickBtn = rootView.findViewById(R.id.sick);
        this.vacationBtn = rootView.findViewById(R.id.vacation);
        this.otherBtn = rootView.findViewById(R.id.other);
        this.workBtn = rootView.findViewById(R.id.worked);
        this.workWrapper = rootView.findViewById(R.id.work_wrapper);
        // Must run after the lookups above, since the listeners and resetButonSelectionState use
        // the button fields.
        bindMembers();
    }


    private void bindMembers() {
        sickBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all icons first means only the tapped button looks selected, whichever
                // was selected before.
                resetButonSelectionState();
                ((ImageView)v).setImageResource(R.drawable.ambulance_selected);
                safeCallback("sick");
            }
        });

        vacationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButonSelectionState();
                ((ImageView)v).setImageResource(R.drawable.vacation_selected);
                safeCallback("vacation");
            }
        });

        otherBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButonSelectionState();
                ((ImageView)v).setImageResource(R.drawable.pencil_selected);
                safeCallback("other");
            }
        });

        workBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButonSelectionState();
                ((ImageView)v).setImageResource(R.drawable.briefcase_selected);
                MissingReportOptionsView.this.safeCallback("worked");
            }
        });
    }

    private void safeCallback(String action) {
        if (this.callback != null) {
            callback.call(action);
        }
    }

    /**
     * Hides the wrapper rather than the button, and GONE also gives up its space in the flexbox.
     */
    public void hideWorkBtn(boolean hide) {
        if (hide) {
            workWrapper.setVisibility(View.GONE);
        } else {
            workWrapper.setVisibility(View.VISIBLE);
        }
    }

    public void reset() {
        hideWorkBtn(false);
        resetButonSelectionState();
    }

    private void resetButonSelectionState() {
        sickBtn.setImageResource(R.drawable.ambulance);
        vacationBtn.setImageResource(R.drawable.vacation);
        otherBtn.setImageResource(R.drawable.pencil);
        workBtn.setImageResource(R.drawable.briefcase);
    }

    /**
     * Does not clear the other icons, so call reset first to avoid two selected buttons. Only
     * three strings are matched, case-insensitively; "worked" or any other value changes nothing,
     * and a null action throws. No callback is made.
     */
    public void setSelectedBtn(String action) {
        if (action.equalsIgnoreCase("sick")) {
            sickBtn.setImageResource(R.drawable.ambulance_selected);
        } else if (action.equalsIgnoreCase("vacation")) {
            vacationBtn.setImageResource(R.drawable.vacation_selected);
        } else if (action.equalsIgnoreCase("other")) {
            otherBtn.setImageResource(R.drawable.pencil_selected);
        }
    }
}
