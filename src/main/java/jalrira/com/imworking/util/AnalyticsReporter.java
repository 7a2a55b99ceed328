/*
 * Process-wide reporter that, when DEBUG_MODE is on, writes each event's name to the debug log and
 * otherwise does nothing with the event.
 */
package jalrira.com.imworking.util;

import android.util.Log;

import java.util.Map;

public class AnalyticsReporter {
    private static AnalyticsReporter instance;

    public static AnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new AnalyticsReporter();
        }
        return instance;
    }

    /**
     * DEBUG_MODE is read on every call, so switching it at runtime takes effect at once.
     */
    public synchronized void reportEvent(String eventName, Map<String, Object> attributes) {
        if (Constants.DEBUG_MODE) {
            Log.d("AnalyticsReporter", "event report: " + eventName);
        }
    }
}
