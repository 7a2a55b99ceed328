/*
 * Ends registration by asking the flow to close the wizard.
 */
package jalrira.com.imworking.Flows;

public class DoneStageHandler extends StageHandler{
    @Override
    public void handle() {
        RegistrationFlow.getInstance().closeWizard();
    }
}
