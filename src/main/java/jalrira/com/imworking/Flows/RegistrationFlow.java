/*
 * Coordinates the sign-up wizard. A single shared instance receives each next-page request, picks
 * the handler for that stage, gives it the current page and runs it. It is also the handlers' only
 * route back to the UI, through the presenter. The presenter must be set with setFlowPresenter
 * before any stage runs, since nearly every method calls it directly. The reached stage and the
 * company pin are kept in shared preferences, which lets isComplete report whether registration
 * finished.
 */
package jalrira.com.imworking.Flows;

import android.util.Log;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.domain.CompanyBasicInfo;
import jalrira.com.imworking.domain.RegistrationStages;
import jalrira.com.imworking.services.GeoFenceTrackerService;
import jalrira.com.imworking.ui_components.IWizardPresenter;
import jalrira.com.imworking.ui_components.WizardPageFragmentBase;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Strings;

/**
 * Handle the logic of sign up flow
 */
public class RegistrationFlow {
    private static RegistrationFlow instance;

    /**
     * Holds the handler of the latest request so clearInputFields can reach that handler's page
     * after an asynchronous reply.
     */
    private StageHandler stageHandler;
    private IWizardPresenter flowPresenter;

    private RegistrationFlow() {

    }

    public static RegistrationFlow getInstance() {
        if (instance == null) {
            instance = new RegistrationFlow();
        }
        return instance;
    }


    public void setFlowPresenter(IWizardPresenter presenter) {
        this.flowPresenter = presenter;
    }

    /**
     * @param stage start handling the given state in the SignUp process.
     */
    public void onNextStageRequested(WizardPageFragmentBase currentPageFragment, RegistrationStages stage) {
        // A new handler is made on each request and replaces the previous one.
        stageHandler = StageHandlerProvider.provide(stage);
        if (stageHandler == null) {
            Log.e("RegistrationFlow", "unable tp find matching handler to current wizard stage");
            flowPresenter.showMessage(SharedApp.getInstance().getString(R.string.something_wrong_notice));
            return;
        }
        stageHandler.setWizardPage(currentPageFragment);
        stageHandler.handle();
    }


    public void verifyCompany(CompanyBasicInfo comp, Action<Boolean> isCorrectCompany) {
        // The question is the workplace prompt, a space, the capitalized company name and a
        // closing "'?"; the positive label is left empty and the negative label is the
        // not-my-workplace text.
        String msg = SharedApp.getInstance().getString(R.string.workplace_q) + " " + Strings.capitalize(comp.getCompanyName()) + "'?";
        flowPresenter.showDialog(msg, isCorrectCompany, "", SharedApp.getInstance().getString(R.string.not_my_workplace));
    }


    public static RegistrationStages getCurrentStage() {
        // A stage that was never saved reads as -1, the storage default for ints, before
        // conversion.
        return RegistrationStages.fromInt(SharedPreferencesStorage.getInstance().getInt("STAGE_KEY"));
    }

    public void saveStage(int stage) {
        SharedPreferencesStorage.getInstance().save("STAGE_KEY", stage);
    }

    /**
     * Call when we are done processing sign up stage
     */
    public void onNextStageFinish(int stage) {
        saveStage(stage);
    }

    /**
     * move to next page
     */
    public void moveToNextPage() {
        flowPresenter.moveToNextPage();
    }

    /**
     * clear the input fields
     */
    public void clearInputFields() {
        // If no stage has run yet, or its page is null, the call fails and is only logged.
        try {
            stageHandler.wizardPage.clearInput();
        }catch (Exception e){
            Log.e("RegistrationFlow", "unable to clear stage input fields", e);
        }

    }

    /**
     * show message from the bottom of the screen
     */
    public void showMessage(String msg) {
        flowPresenter.showMessage(msg);
    }

    /**
     * save the company pin
     */
    public void saveCompanyInfo(CompanyBasicInfo comp) {
        SharedPreferencesStorage.getInstance().save("COMPANY_PIN", comp.getPinCode());
    }

    /**
     * get company pin
     */
    public String getCompanyPinCode() {
        return SharedPreferencesStorage.getInstance().get("COMPANY_PIN");
    }

    public boolean isComplete() {
        // True only when the stored stage converts to Done.
        return getCurrentStage() == RegistrationStages.Done;
    }

    public void setNextButtonText(String buttonText) {
        flowPresenter.setNextButtonText(buttonText);
    }

    public void startTracking() {
        GeoFenceTrackerService.start();
    }

    public void closeWizard() {
        flowPresenter.closeRegistrationActivity();
    }

    public void promptPermissionRequest(Action<Boolean> action) {
        String msg = SharedApp.getInstance().getString(R.string.location_permission);
        // Only a positive label is given, as "OK".
        flowPresenter.showDialog(msg, action, "OK", "");
    }

}
