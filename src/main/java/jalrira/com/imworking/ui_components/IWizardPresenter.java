/*
 * Operations the registration flow calls on its wizard host: move to the next page, show a message
 * or yes/no dialog, set the button text, or close.
 */
package jalrira.com.imworking.ui_components;

import jalrira.com.imworking.util.Action;

public interface IWizardPresenter {

    void moveToNextPage();

    void showMessage(String message);

    void closeRegistrationActivity();

    void setNextButtonText(String buttonText);

    void showDialog(String message, Action<Boolean> callback, String yes, String no);
}
