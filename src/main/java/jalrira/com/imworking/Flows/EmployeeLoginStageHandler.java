/*
 * Registers the employee under the company chosen in the previous stage. handle validates the page
 * and builds a POST body from the name and email inputs plus the company pin stored by the company
 * stage, then sends it. The callback parses the returned company, persists it with the token and
 * user, reports the sign-up and moves to the next page. A missing response or a parse failure
 * clears the page and shows a generic error, leaving the wizard on this page.
 */
package jalrira.com.imworking.Flows;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.Company;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.network.ApplicationAPI;
import jalrira.com.imworking.network.POSTRequestCommand;
import jalrira.com.imworking.ui_components.WizardPageFragmentBase;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Constants;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.GsonProvider;

public class EmployeeLoginStageHandler extends StageHandler{
    @Override
    public void handle() {
        if(wizardPage == null){
            Log.w(getTag(), "a handle function called with current page: null");
            return;
        }

        // A validation failure returns silently, relying on the page itself to show what is wrong.
        if(!wizardPage.validateInput()){
            return;
        }

        final List<String> userInputs =  wizardPage.getUserInput();
        if(userInputs == null || userInputs.isEmpty()){
            Log.w(getTag(), "a handle function called with no user input, make sure to validate user input before calling handle stage");
            return;
        }

        // Inputs are read by position: index 0 is the name and index 1 the email.
        Map<String, String> data = new HashMap<>();
        // Read from storage rather than from the previous handler, since each stage gets a new
        // handler instance.
        String pinCode = RegistrationFlow.getInstance().getCompanyPinCode();
        data.put("name", userInputs.get(0));
        data.put("email", userInputs.get(1));
        data.put("pinCode", pinCode);
        POSTRequestCommand request = new POSTRequestCommand(Constants.Http.REGISTER, data, new Action<String>() {
                    @Override
                    public void call(String response) {
                        if (response == null) {
                            Log.w(getTag(), "unable to receive information from server");
                            wizardPage.clearInput();
                            RegistrationFlow.getInstance().showMessage(SharedApp.getInstance().getString(R.string.something_wrong_notice));
                        } else {
                            try {
                                // Parsing comes first, so a malformed body throws before anything
                                // is saved and ends in the catch below.
                                Company company = GsonProvider.gson().fromJson(response, Company.class);

                                // save company info on storage so we can launch sign up quickly next time
                                UserContext.saveCompany(response);
                                // save token to storage
                                UserContext.saveToken(company.getToken());
                                // save user name and email to storage
                                UserContext.saveUser(userInputs.get(0), userInputs.get(1), company);
                                //register successfully
                                EventReporter.reportSignUp(userInputs.get(0), userInputs.get(1), company);
                                RegistrationFlow.getInstance().moveToNextPage();
                            } catch (Exception e) {
                                Log.e("EmployeeLoginHandler", "unable to parse company info json", e);
                                // Same recovery as the null case: the fields are emptied and the
                                // user can submit again from this page.
                                wizardPage.clearInput();
                                RegistrationFlow.getInstance().showMessage(SharedApp.getInstance().getString(R.string.something_wrong_notice));
                            }
                        }
                    }
                }, false);
        ApplicationAPI.getInstance().sendRequest(request);
    }
}
