/*
 * Base for every wizard stage: the flow first hands it the current page through setWizardPage,
 * then calls handle, which reads input from that page.
 */
package jalrira.com.imworking.Flows;

import jalrira.com.imworking.ui_components.WizardPageFragmentBase;

public abstract class StageHandler {
    protected WizardPageFragmentBase wizardPage;

    public void setWizardPage(WizardPageFragmentBase wizardPage){
        this.wizardPage = wizardPage;
    }

    public String getTag(){
        return this.getClass().getSimpleName();
    }

    /**
     * handle the logic of each registration flow  stage
     */
    public abstract void handle();

}
