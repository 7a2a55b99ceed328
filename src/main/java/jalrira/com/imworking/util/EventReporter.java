/*
 * Static entry points that send app events to several sinks: AnalyticsReporter, Crashlytics with
 * its Answers custom events, and the Slack log relay. Attribute maps are flattened into one line
 * of text for Slack. Every public method is static synchronized, so all reports serialize on the
 * class lock, and the delegating overloads re-enter that lock. DEBUG_MODE is read on each call; in
 * debug, errors and exceptions reach only the local log.
 */
package jalrira.com.imworking.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalrira.com.imworking.Punch;
import jalrira.com.imworking.domain.Company;

public class EventReporter {

    public static synchronized void reportCustom(String eventName) {
        reportCustom(eventName, null);
    }

    /**
     * Goes to both AnalyticsReporter and Slack whatever DEBUG_MODE is; a null map reaches Slack as
     * an empty attribute part, so reportCustom of Login sends logType:Login@@@.
     */
    public static synchronized void reportCustom(String eventName, Map<String, Object> attributes) {
        AnalyticsReporter.getInstance().reportEvent(eventName, attributes);
        SlackLogReporter.getInstance().safeReport(eventName, getAttributeString(attributes));
    }

    private static String getAttributeString(Map<String, Object> attributes) {
        if (attributes != null && !attributes.isEmpty()) {
            List<String> strings = new ArrayList<>(attributes.size());

            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                try {
                    strings.add(entry.getKey() + "@@" + entry.getValue().toString());
                } catch (Exception ignored){

                }
            }
            return Strings.join(", ", strings);
        } else {
            return "";
        }
    }

    /**
     * Sent only to AnalyticsReporter, not to Slack; the four fields come straight from the punch.
     */
    public static synchronized void reportPunch(Punch punch, boolean isManuallyPunched) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("action", punch.action);
        map.put("distance_from_location", punch.distanceFromLocation);
        map.put("report_time", punch.registeredTime);
        map.put("is_manual", isManuallyPunched);
        AnalyticsReporter.getInstance().reportEvent("Punch", map);
    }

    public static synchronized void reportPunch(Punch punch) {
        reportPunch(punch, false);
    }

    /**
     * Company must be non-null because its PIN is read; the attributes go to both
     * AnalyticsReporter and Slack.
     */
    public static synchronized void reportSignUp(String name, String email, Company company) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("name", name);
        map.put("email", email);
        map.put("company_PIN", company.getPinCode());
        AnalyticsReporter.getInstance().reportEvent("Sign UP", map);
        SlackLogReporter.getInstance().safeReport("Sign UP", getAttributeString(map));
    }

    /**
     * In release builds the full message goes to Slack, while Answers gets it through Strings.trim
     * with a limit of 100.
     */
    public static synchronized void reportError(String message) {
        if (Constants.DEBUG_MODE) {
            Log.e("EventReporter", "reportError: " + message);
        } else {
            Answers answers = Answers.getInstance();
            CustomEvent event = new CustomEvent("error");
            event.putCustomAttribute("errorMessage", Strings.trim(message, 100));
            answers.logCustom(event);
            SlackLogReporter.getInstance().safeReport("error", message);
            Log.d("EventReporter", message);
        }
    }

    /**
     * A non-empty wrapper message is first sent through reportError, so in release both an error
     * line and an exception line reach Slack. Outside debug the throwable is also logged and
     * recorded by Crashlytics with the wrapper as a log entry; in debug only reportError's log
     * line appears.
     */
    public static synchronized void reportException(Throwable t, String wrapperMessage) {
        if (Strings.notEmpty(wrapperMessage)) {
            reportError(wrapperMessage);
        }
        if (!Constants.DEBUG_MODE) {
            Log.e("EventReporter", wrapperMessage, t);
            Crashlytics.getInstance().core.log(0, "EventReporter", wrapperMessage);
            Crashlytics.logException(t);
            SlackLogReporter.getInstance().safeReport("exception", wrapperMessage);
        }
    }

    public static synchronized void reportException(Throwable t) {
        reportException(t, "");
    }
}
