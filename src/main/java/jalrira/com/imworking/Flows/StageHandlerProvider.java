/*
 * Returns a fresh handler for each known registration stage, so no handler state survives between
 * stages; a stage missing from the switch gives null, which the flow reports as an error.
 */
package jalrira.com.imworking.Flows;

import jalrira.com.imworking.domain.RegistrationStages;

public class StageHandlerProvider {
    public static StageHandler provide(RegistrationStages stage){
        switch (stage){
            case CompanyAuth:
                return new CompanyAuthStageHandler();
            case EmployeeSignup:
                return new EmployeeLoginStageHandler();
            case ReportConfiguration:
                return new SettingsStageHandler();
            case Done:
                return new DoneStageHandler();
        }
        return null;
    }
}
