/*
 * Holds the app-wide debug switch and the server endpoint addresses. Each endpoint string is the
 * shared base address followed by a relative path. All of them are static finals built from
 * non-constant expressions, so they are computed when the nested Http class first initializes
 * rather than inlined into callers.
 */
package jalrira.com.imworking.util;

public class Constants {

    /**
     * Plain mutable static, false until assigned; other code reads it on each call, so only the
     * Http addresses depend on it having been set before Http is first touched.
     */
    public static boolean DEBUG_MODE;


    /**
     * Every endpoint joins BASE_URL and a path with no separator added, so any base, including one
     * given through the property, must end in a slash; a base ending in api would turn register
     * into apiregister.
     */
    public static class Http {

        /**
         * Fixed when Http is initialized. Changing DEBUG_MODE later leaves this and every URL
         * below unchanged. The system property timeclock.baseUrl, when set, points it at another
         * server, such as the stand-in server on this machine.
         */
        public static final String BASE_URL = System.getProperty("timeclock.baseUrl", DEBUG_MODE ? "https://staging.timeclock.example/api/" : "https://server.timeclock.example/api/");

        public static final String GET_COMPANY = BASE_URL + "get-company-info";
        public static final String REGISTER = BASE_URL + "register";
        public static final String REPORT = BASE_URL + "report";
        public static final String REPORT_TO_SLACK = BASE_URL + "report-to-slack";
        public static final String GET_PUNCHES_FOR_MONTH = BASE_URL + "get-punches";
        public static final String GET_USER_INFO = BASE_URL + "get-loggedin-info";
        /**
         * Missing-day operations use two path prefixes: reporting and report-as-hours go under
         * unaccounted-days, while update, create and delete go under absent-days.
         */
        public static final String REPORT_MISSING_DAYS = BASE_URL + "unaccounted-days/report";
        public static final String UPDATE_MISSING_DAYS = BASE_URL + "absent-days/update";
        public static final String CREATE_MISSING_DAY = BASE_URL + "absent-days/create";
        public static final String DELETE_MISSING_DAY = BASE_URL + "absent-days/delete";
        public static final String MISSING_DAY_REPORT_AS_WORK = BASE_URL + "unaccounted-days/report-as-hours";
        public static final String SAVE_NOTIFICATION_SETTINGS = BASE_URL + "unaccounted-days/change-notify-settings";
        public static final String SAVE_PUSH = BASE_URL + "register-employee-push";
        public static final String GET_HOURS_CSV = BASE_URL + "export-to-csv";
        public static final String UPDATE_PUNCH = BASE_URL + "punch/update";
        public static final String DELETE_PUNCHES = BASE_URL + "punch/delete-punches";
        public static final String CREATE_DAY = BASE_URL + "punch/create-day";

    }

}
