/*
 * A registration wizard page that asks for a six-character pin code and advances the registration
 * flow to the CompanyAuth stage as soon as a valid pin is typed, with no submit button. On success
 * the field is disabled, and clearInput empties it and enables it again.
 */
package jalrira.com.imworking.ui_components;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import jalrira.com.imworking.Flows.RegistrationFlow;
import jalrira.com.imworking.R;
import jalrira.com.imworking.domain.RegistrationStages;
import jalrira.com.imworking.util.Strings;

public class CompanyLoginFragment extends WizardPageFragmentBase {

    private EditText pinCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.company_login, container, false);
        pinCode = view.findViewById(R.id.pin_code);
        initMembers();

        return view;
    }

    private void initMembers() {
        pinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the sixth character typed moves the flow on at once.
                if (validateInput()) {
                    RegistrationFlow.getInstance().onNextStageRequested(CompanyLoginFragment.this, RegistrationStages.CompanyAuth);
                }
            }
        });
    }

    @Override
    public boolean validateInput() {

        // The text is trimmed, so surrounding spaces do not count: " 123456 " passes as six
        // characters.
        String pin = getUserInputInner();
        if (Strings.isEmpty(pin)) {
            return false;
        }

        // Only exactly six characters pass. Disabling the field on success stops further edits
        // from requesting the next stage again until clearInput runs.
        if (pin.length() < 6 || pin.length() > 6) {
            return false;
        } else {
            pinCode.setEnabled(false);
            return true;
        }
    }

    @Override
    public List<String> getUserInput() {
        // One element: the trimmed pin.
        List<String> pinCodeList = new ArrayList<>(1);
        pinCodeList.add(getUserInputInner());
        return pinCodeList;
    }

    @Override
    public void clearInput() {
        // Emptying the text fires afterTextChanged, but an empty pin fails validation, so no stage
        // change is requested.
        pinCode.setText("");
        pinCode.setEnabled(true);
    }

    private String getUserInputInner() {
        return pinCode.getText().toString().trim();
    }
}
