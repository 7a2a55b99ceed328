/*
 * Checks the company pin typed on the first wizard page against the server and, once the user
 * confirms the returned company, stores its pin and advances the wizard. handle reads the pin and
 * sends an asynchronous GET, and everything after that runs in the response callback. The callback
 * goes through the RegistrationFlow singleton for messages, input clearing, the confirmation
 * dialog, storage and paging. The stored pin is what the employee sign-up stage later reads, so
 * this stage must succeed first.
 */
package jalrira.com.imworking.Flows;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.CompanyBasicInfo;
import jalrira.com.imworking.network.ApplicationAPI;
import jalrira.com.imworking.network.GETRequestCommand;
import jalrira.com.imworking.ui_components.WizardPageFragmentBase;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Constants;
import jalrira.com.imworking.util.GsonProvider;
import jalrira.com.imworking.util.Strings;

public class CompanyAuthStageHandler extends StageHandler{
    @Override
    public void handle() {
        if(wizardPage == null){
            Log.w(getTag(), "a handle function called with current page: null");
            return;
        }

        // Only the first input is used as the pin; an empty value stops here without any request
        // or message, so the page is expected to validate it first.
        final List<String> userInputs =  wizardPage.getUserInput();
        String pinCode = userInputs.get(0);
        if(Strings.isEmpty(pinCode)){
            Log.w(getTag(), "a handle function called with no pincode provided, make sure to validate user input before calling handle stage");
            return;
        }

        Map<String, Object> queryParm = new HashMap<>();
        queryParm.put("pinCode", pinCode);
        final RegistrationFlow registrationFlow = RegistrationFlow.getInstance();

        GETRequestCommand request = new GETRequestCommand(Constants.Http.GET_COMPANY, queryParm, new Action<String>() {
            @Override
            public void call(String response) {
                // A null response is the only failure handled here; the user sees the not-found
                // message and must type the pin again.
                if (response == null) {
                    Log.w(getTag(), "unable to receive information from server");
                    registrationFlow.showMessage(SharedApp.getInstance().getString(R.string.company_not_found_toast));
                    registrationFlow.clearInputFields();
                } else {
                    final CompanyBasicInfo companyBasicInfo = GsonProvider.gson().fromJson(response, CompanyBasicInfo.class);
                    // The flow shows a confirmation dialog naming the company, and this callback
                    // receives the user's yes or no.
                    RegistrationFlow.getInstance().verifyCompany(companyBasicInfo, new Action<Boolean>() {
                        @Override
                        public void call(Boolean isValidCompany) {
                            if (isValidCompany) {
                                registrationFlow.saveCompanyInfo(companyBasicInfo);
                                registrationFlow.moveToNextPage();
                            } else {
                                registrationFlow.clearInputFields();
                                registrationFlow.showMessage(SharedApp.getInstance().getString(R.string.renter_pin));
                            }
                        }
                    });
                }
            }
        });
        ApplicationAPI.getInstance().sendRequest(request);
    }

}
