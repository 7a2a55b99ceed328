/*
 * Registration page that collects an employee's full name and email. Pressing Next disables the
 * button, hides the keyboard and asks RegistrationFlow to advance from the EmployeeSignup stage.
 * validateInput and getUserInput expose the trimmed fields. A failed validation shows a message
 * and enables the button again, and clearInput enables it as well.
 */
package jalrira.com.imworking.ui_components;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import jalrira.com.imworking.Flows.RegistrationFlow;
import jalrira.com.imworking.R;
import jalrira.com.imworking.domain.RegistrationStages;
import jalrira.com.imworking.util.Strings;

public class EmployeeLoginFragment extends WizardPageFragmentBase {

    private EditText fullName;
    private EditText email;
    private Button nextBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.employee_login, container,false);
        this.fullName = v.findViewById(R.id.employee_name);
        this.email = v.findViewById(R.id.employee_email);
        nextBtn = v.findViewById(R.id.next_btn);
        initMembers();
        return v;
    }

    private void initMembers() {
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled to block repeated taps; in this class only a failed
                // validateInput or clearInput enables it again.
                nextBtn.setEnabled(false);
                hideSofKeyboard();
                RegistrationFlow.getInstance().onNextStageRequested(EmployeeLoginFragment.this, RegistrationStages.EmployeeSignup);
            }
        });

        // Focus goes to the name field and the keyboard is requested implicitly; any exception
        // from that request is logged and swallowed, so creating the view still completes.
        fullName.requestFocus();
        try{
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fullName, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            Log.e(EmployeeLoginFragment.class.getSimpleName(),"Trying to open soft keyboard failed",e);
        }
    }

    private void hideSofKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The button's window token identifies the window whose keyboard is hidden; the flag 0
        // adds no extra options.
        imm.hideSoftInputFromWindow(this.nextBtn.getWindowToken(),0);
    }

    public boolean validateInput() {
        String first = getTrimmedInput(this.fullName);
        // The name is checked first, so when both fields are bad only the name message appears.
        if (Strings.isEmpty(first)) {
            RegistrationFlow.getInstance().showMessage(getString(R.string.mandatory_field_message));
            this.nextBtn.setEnabled(true);
            return false;
        }

        String em = getTrimmedInput(this.email);
        if (Strings.isEmpty(em) || !isValidEmail(em)) {
            RegistrationFlow.getInstance().showMessage(getString(R.string.mandatory_email_field_message));
            this.nextBtn.setEnabled(true);
            return false;
        }

        return true;
    }

    private boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public List<String> getUserInput() {
        // The order is fixed: index 0 holds the name and index 1 the email, both trimmed.
        List<String> res = new ArrayList<>(2);
        res.add(getTrimmedInput(this.fullName));
        res.add(getTrimmedInput(this.email));
        return res;
    }

    public void clearInput() {
        this.nextBtn.setEnabled(true);
        fullName.setText("");
        email.setText("");
    }

    private String getTrimmedInput(EditText editText) {
        return editText.getText().toString().trim();
    }
}
