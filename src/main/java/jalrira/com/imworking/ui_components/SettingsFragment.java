/*
 * A registration wizard page for choosing manual or automatic reporting. Next asks
 * RegistrationFlow to advance with this fragment and the ReportConfiguration stage, and
 * getUserInput reports the choice as a single mode string. Location permission requests go out
 * with request code 1001, and their result reaches the callback stored by
 * askForRequiredPermission.
 */
package jalrira.com.imworking.ui_components;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import jalrira.com.imworking.Flows.RegistrationFlow;
import jalrira.com.imworking.R;
import jalrira.com.imworking.domain.RegistrationStages;
import jalrira.com.imworking.util.Action;

public class SettingsFragment extends WizardPageFragmentBase {
    private RadioButton manualReport;
    private RadioButton autoReport;
    private Button nextBtn;
    private Action<Boolean> callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_settings, container, false);
        manualReport = view.findViewById(R.id.radio_manual);
        autoReport = view.findViewById(R.id.radio_automatic);
        nextBtn = view.findViewById(R.id.next_setting_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationFlow.getInstance().onNextStageRequested(SettingsFragment.this, RegistrationStages.ReportConfiguration);
            }
        });

        return view;
    }

    @Override
    public boolean validateInput() {
        // No checks are made; getUserInput always yields exactly one of the two mode strings.
        return true;
    }

    @Override
    public List<String> getUserInput() {
        List<String> list = new ArrayList<>(1);
        // If neither radio is checked, the choice counts as automatic.
        if (manualReport.isChecked()) {
            list.add("MANUAL_REPORT");
        } else {
            list.add("AUTOMATIC_REPORT");
        }

        return list;
    }

    public void clearInput() {
        // Clearing means going back to automatic, not leaving both radios unchecked.
        autoReport.setChecked(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1001, used by askForRequiredPermission, is handled; other codes are ignored.
        if (requestCode == 1001) {
            // Only the first result is checked, which is fine location. An empty result array, as
            // when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.call(true);
                }
            } else {
                if (callback != null) {
                    callback.call(false);
                }
            }
        }
    }

    public void setPunchMode(String mode) {
        // Case-insensitive; any other value selects manual, and a null mode throws.
        if (mode.equalsIgnoreCase("AUTOMATIC_REPORT")) {
            autoReport.setChecked(true);
        } else {
            manualReport.setChecked(true);
        }
    }

    public void askForRequiredPermission(Action<Boolean> callback) {
        // Replaces any earlier callback, so only the latest caller hears the result.
        this.callback = callback;
        String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        requestPermissions(permissions, 1001);
    }

    public void promptPermissionRequest(Action<Boolean> callback) {
        // Before API 23, permissions are granted at install time, so the callback is told true at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RegistrationFlow.getInstance().promptPermissionRequest(callback);
        } else {
            callback.call(true);
        }
    }
}
