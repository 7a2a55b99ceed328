package jalrira.com.imworking.domain;

/**
 * The stages of the registration wizard. A stage's number is the index of its wizard page;
 * NotStarted, which has no page, is -1.
 */
public enum RegistrationStages {
    NotStarted, CompanyAuth, EmployeeSignup, ReportConfiguration, Done;

    /**
     * Any number without a page, -1 included, gives NotStarted.
     */
    public static RegistrationStages fromInt(int index) {
        if (index < 0 || index >= values().length - 1) return NotStarted;
        return values()[index + 1];
    }

    public static int toInt(RegistrationStages stage) {
        return stage.ordinal() - 1;
    }
}
