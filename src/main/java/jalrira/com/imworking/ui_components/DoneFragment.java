/*
 * Final page of the registration wizard: its button reports the Done stage to RegistrationFlow,
 * which decides what follows. The page collects no input, so validation always passes,
 * getUserInput returns null and clearInput does nothing.
 */
package jalrira.com.imworking.ui_components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import jalrira.com.imworking.Flows.RegistrationFlow;
import jalrira.com.imworking.R;
import jalrira.com.imworking.domain.RegistrationStages;

public class DoneFragment extends WizardPageFragmentBase {

    private Button doneBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.registration_done, container, false);
        doneBtn = v.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment itself is passed with the stage, as the other wizard pages do.
                RegistrationFlow.getInstance().onNextStageRequested(DoneFragment.this, RegistrationStages.Done);
            }
        });

        return v;
    }

    /*
      Not required.
     */
    @Override
    public boolean validateInput() {
        return true;
    }

    @Override
    public List<String> getUserInput() {
        // Callers reading input from this page get null, not an empty list.
        return null;
    }

    @Override
    public void clearInput() {

    }
}
