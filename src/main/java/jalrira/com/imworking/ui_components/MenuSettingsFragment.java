/*
 * Settings screen with two switches: automatic, location-based reporting versus manual reporting,
 * and push notifications for missing days. Their starting state comes from the REPORT_MODE
 * preference and the cached UserInfo. On save, the switch is compared with the stored mode:
 * turning automatic off stores MANUAL_REPORT and stops geofence tracking, and turning it on first
 * asks for location permission, then continues in onRequestPermissionsResult. Each path ends in
 * saveNotificationSettings, which runs its completion action directly when the push switch is
 * unchanged and otherwise hands it to the server call. The completion hides the spinner, shows a
 * toast and calls the done callback with false.
 */
package jalrira.com.imworking.ui_components;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.domain.UserInfo;
import jalrira.com.imworking.domain.UserSettings;
import jalrira.com.imworking.services.GeoFencingTracker;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.GsonProvider;
import jalrira.com.imworking.util.Strings;

public class MenuSettingsFragment extends Fragment implements INavigationAwareFragment {

    private Button saveBtn;
    private SwitchCompat autoReport;
    private TextView autoReportText;
    private SwitchCompat pushNotification;
    /**
     * Set through setDoneCallback; closeFragment calls it with false when the screen should close.
     */
    private Action<Boolean> callback;
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Filled in initButtonState; saveNotificationSettings reads userInfo.userSettings, so it needs
     * that load to have found both objects.
     */
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu_app_settings, container, false);
        this.autoReport = rootView.findViewById(R.id.report_method_switch);
        this.autoReportText = rootView.findViewById(R.id.report_mode_text);
        this.pushNotification = rootView.findViewById(R.id.push_notification_switch);
        this.saveBtn = rootView.findViewById(R.id.save_setting_btn);
        this.progressBar = rootView.findViewById(R.id.pb_settings);
        // This runs before the listeners below are attached, so its setChecked calls do not
        // trigger them; that is why the mode text is set directly inside it.
        initButtonState();

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled after a save; the screen closes through the callback
                // instead.
                saveBtn.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                saveSettings();
            }
        });

        autoReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setReportModeText(isChecked);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setTitleOnActionBar();
    }

    private void initButtonState() {
        // The comparison ignores case, and any other or missing value counts as manual mode.
        boolean isAutomaticMode = Strings.equalsIgnoreCase(SharedPreferencesStorage.getInstance().get("REPORT_MODE"), "AUTOMATIC_REPORT");
        userInfo = UserContext.getUserInfo();

        // Without user info, a notice appears and the screen closes at once, with no "saved"
        // toast.
        if (userInfo == null) {
            ((BaseActivity) getActivity()).showSnackBar(rootView, getResources().getString(R.string.something_wrong_notice));
            afterSavingNewSettingsActions(false);
            return;
        }

        UserSettings userSettings = userInfo.userSettings;
        if (userSettings == null) {
            ((BaseActivity) getActivity()).showSnackBar(rootView, getResources().getString(R.string.something_wrong_notice));
            afterSavingNewSettingsActions(false);
            return;
        }

        autoReport.setChecked(isAutomaticMode);
        // The push switch shows the value cached in UserInfo, not a preference.
        pushNotification.setChecked(userSettings.missingDaysPush);

        setReportModeText(isAutomaticMode);
    }

    private void setReportModeText(boolean isAutomatic) {
        String res = "";

        if (isAutomatic) {
            res = SharedApp.getInstance().getString(R.string.automatic_location_based);
        } else {
            res = SharedApp.getInstance().getString(R.string.manual_report_xt);
        }

        autoReportText.setText(res);
    }

    private void saveSettings() {
        boolean isAutomaticMode = Strings.equalsIgnoreCase(SharedPreferencesStorage.getInstance().get("REPORT_MODE"), "AUTOMATIC_REPORT");

        // The branch depends on the switch and the stored mode. Switch off with AUTOMATIC_REPORT
        // stored switches to manual; switch on with manual stored needs permission first; any
        // other pair saves only the notification setting.
        if (!autoReport.isChecked() && isAutomaticMode) {
            onManualOptionSelected();
            // Save notification settings if changed
            saveNotificationSettings(new Action() {
                @Override
                public void call(Object o) {
                    afterSavingNewSettingsActions();
                }
            });
        } else if (autoReport.isChecked() && !isAutomaticMode) {
            // Nothing is saved here; the rest runs in onRequestPermissionsResult once the user
            // answers.
            actAccordingRequiredPermission();
        } else {
            // Save notification settings if changed
            saveNotificationSettings(new Action() {
                @Override
                public void call(Object o) {
                    afterSavingNewSettingsActions();
                }
            });
        }
    }

    private void saveNotificationSettings(Action action) {
        boolean isActive = userInfo.userSettings.missingDaysPush;
        boolean isActiveInUi = pushNotification.isChecked();

        // With no change, the action runs right away with true and no network call is made.
        if (isActiveInUi == isActive) {
            if (action != null) {
                action.call(true);
            }
            return;
        }

        // The in-memory and locally cached UserInfo, serialized as JSON with ISO dates, are
        // updated before the API call is made.
        userInfo.userSettings.missingDaysPush = isActiveInUi;
        UserContext.saveUserInfo(GsonProvider.gsonWithISODateFormat().toJson(userInfo));
        UserInfoAPI.getInstance().saveNotificationSettings(isActiveInUi, false, action);
    }

    private void onManualOptionSelected() {
        SharedPreferencesStorage.getInstance().save("REPORT_MODE", "MANUAL_REPORT");
        // No callback is passed when tracking stops.
        GeoFencingTracker.getInstance().unTrack(null);
    }

    private void afterSavingNewSettingsActions(boolean isSave) {
        removePreLoader();
        // The spinner is hidden before the close callback runs.
        closeFragment();

        if (isSave) {
            Toast.makeText(SharedApp.getInstance(), "saved", Toast.LENGTH_SHORT).show();
        }
    }

    private void afterSavingNewSettingsActions() {
        afterSavingNewSettingsActions(true);
    }

    private void closeFragment() {
        if (this.callback != null) {
            this.callback.call(false);
        }
    }

    private void removePreLoader() {
        this.progressBar.setVisibility(View.GONE);
    }


    public void setDoneCallback(Action<Boolean> callback) {
        this.callback = callback;
    }

    private void actAccordingRequiredPermission() {
        // Request code 1001 must match the case handled in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                // Only the first result, for ACCESS_FINE_LOCATION, is checked. An empty result
                // array or a coarse-only grant goes to the manual branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The mode is saved before tracking starts, and the notification save runs
                    // whatever Boolean track reports.
                    SharedPreferencesStorage.getInstance().save("REPORT_MODE", "AUTOMATIC_REPORT");
                    GeoFencingTracker.getInstance().track(new Action<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            saveNotificationSettings(new Action() {
                                @Override
                                public void call(Object o) {
                                    afterSavingNewSettingsActions();
                                }
                            });
                        }
                    });
                } else {
                    // A denial stores manual mode, so the switch being on is not persisted.
                    onManualOptionSelected();
                    saveNotificationSettings(new Action() {
                        @Override
                        public void call(Object o) {
                            afterSavingNewSettingsActions();
                        }
                    });
                }
                return;
            }
        }
    }

    public int getMenuItemIndex() {
        return 0;
    }


    @Override
    public void setTitleOnActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings);
    }


    @Override
    public void setIconOnActionBar() {
        ((BaseActivity) getActivity()).setBackArrowIconOnTopbar();
    }
}
