/*
 * Compound view that collects a day-off reason: a MissingReportOptionsView reports the chosen
 * option into selectedReason, and an EditText holds free text. Every edit to the text is written
 * to shared preferences under one key, and on creation that stored value is loaded back into the
 * field, so the last typed text comes back next time. Callers read the result through getFreeText
 * and getSelectedReason, and reset clears both.
 */
package jalrira.com.imworking.ui_components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Strings;
import jalrira.com.imworking.util.UiUtils;

public class DayOffReportOptions extends LinearLayout {

    private View rootView;
    private MissingReportOptionsView missingReportOptionsView;
    private EditText freeText;
    private String selectedReason;

    public DayOffReportOptions(Context context) {
        super(context);
        init(context);
    }

    public DayOffReportOptions(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With this view passed as root, the layout is attached to it and inflate returns this
        // same view, so rootView and this are the same object.
        this.rootView = inflate(context, R.layout.day_off_report_view, this);
        this.missingReportOptionsView = this.rootView.findViewById(R.id.day_off_options);
        this.freeText = this.rootView.findViewById(R.id.day_off_text);
        // bindMembers uses the two child views found above, so it must run after the lookups or it
        // would hit null fields.
        bindMembers();
    }

    private void bindMembers() {
        missingReportOptionsView.setCallback(new Action<String>() {
            @Override
            public void call(String item) {
                // selectedReason is written only here and in setSelectedReason and reset; it stays
                // null until an option is picked.
                selectedReason = item;
            }
        });

        freeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is saved after every change, including setText calls from
                // setReasonText, setHint and reset, so reset stores an empty string.
                saveHint(getFreeText());
            }
        });

        // setHint runs after the watcher is attached, so loading the stored text fires
        // afterTextChanged and writes the same value back.
        setHint();
    }

    public String getFreeText() {
        return freeText.getText().toString();
    }

    public String getSelectedReason() {
        return selectedReason;
    }

    public void setSelectedReason(String missingDayReason) {
        this.selectedReason = missingDayReason;
        // The options view is updated too, so its highlighted button matches the stored reason.
        this.missingReportOptionsView.setSelectedBtn(missingDayReason);
    }

    public void setReasonText(String text) {
        // Empty text leaves the current content, such as text restored in setHint, in place.
        if (!Strings.isEmpty(text)) {
            freeText.setText(text);
        }
    }

    private void saveHint(String hint) {
        SharedPreferencesStorage.getInstance().save("MISSING_DAY_REASON_HINT", hint);
    }

    private void setHint() {
        // The key matches the one in saveHint. Despite the name, this value is put into the field
        // as real text, not as a hint.
        String hint = SharedPreferencesStorage.getInstance().get("MISSING_DAY_REASON_HINT");
        String gHint = getContext().getString(R.string.free_text);

        // The resource string is the visible hint and shows only while the field is empty.
        freeText.setHint(gHint);
        freeText.setFocusable(true);
        freeText.requestFocus();

        if (Strings.notEmpty(hint)) {
            freeText.setText(hint);
        }
    }

    public void reset() {
        selectedReason = null;
        // Clearing the field fires the watcher, which overwrites the stored text with an empty
        // string.
        freeText.setText("");
        UiUtils.hideKeyboard(freeText);
        missingReportOptionsView.reset();
        missingReportOptionsView.hideWorkBtn(true);
    }

    public void hideKeyBoard() {
        UiUtils.hideKeyboard(freeText);
    }
}
