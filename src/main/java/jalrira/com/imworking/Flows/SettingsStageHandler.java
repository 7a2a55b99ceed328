/*
 * Applies the report mode chosen on the settings page. Manual mode is stored at once. Automatic
 * mode first shows a permission explanation and then asks for the location permission; it either
 * stores automatic mode and starts tracking, or falls back to manual on the page. Both paths end
 * in done, which may upload the push token before relabelling the next button and advancing.
 */
package jalrira.com.imworking.Flows;

import java.util.List;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.ui_components.SettingsFragment;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Strings;

/**
 * handle the wizard page that allow the user to configure the app
 */
public class SettingsStageHandler extends StageHandler {
    @Override
    public void handle() {
        // The first input holds the selected mode name; the comparison ignores case.
        List<String> userInput = wizardPage.getUserInput();
        String modeType = userInput.get(0);

        if (Strings.equalsIgnoreCase(modeType, "AUTOMATIC_REPORT")) {
            ((SettingsFragment) wizardPage).promptPermissionRequest(new Action<Boolean>() {

                @Override
                public void call(Boolean isPromptedUser) {
                    ((SettingsFragment) wizardPage).askForRequiredPermission(new Action<Boolean>() {
                        @Override
                        public void call(Boolean isPermissionsGranted) {
                            if (isPermissionsGranted) {
                                //save the user selections
                                SharedPreferencesStorage.getInstance().save("REPORT_MODE", "AUTOMATIC_REPORT");
                                RegistrationFlow.getInstance().startTracking();
                            } else {
                                //location permission did not granted by the user
                                RegistrationFlow.getInstance().showMessage(SharedApp.getInstance().getString(R.string.manual_mode_toast));
                                ((SettingsFragment) wizardPage).setPunchMode("MANUAL_REPORT");
                            }
                            // Reached on both grant and denial, so the wizard advances in either
                            // case.
                            done();
                        }
                    });
                }
            });
        } else {
            //set the mode to manual punch
            SharedPreferencesStorage.getInstance().save("REPORT_MODE", "MANUAL_REPORT");
            done();
        }
    }

    private void done() {
        final String pushToken = UserContext.getPushToken();
        // With no stored push token the upload is skipped; with one, advancing waits for the
        // server reply but ignores whether it was saved.
        if (!Strings.isEmpty(pushToken)) {
            UserInfoAPI.getInstance().savePushToken(pushToken, new Action<Boolean>() {
                        @Override
                        public void call(Boolean isSaved) {
                            // The text is set before moving so the final page shows Done on the
                            // button.
                            RegistrationFlow.getInstance().setNextButtonText("Done");
                            RegistrationFlow.getInstance().moveToNextPage();
                        }
                    }
            );
        } else {
            RegistrationFlow.getInstance().setNextButtonText("Done");
            RegistrationFlow.getInstance().moveToNextPage();
        }
    }
}
