/*
 * Formats a log type and a message into one string and sends it through SlackAPI, swallowing any
 * failure.
 */
package jalrira.com.imworking.util;

import android.util.Log;

public class SlackLogReporter {

    private static SlackLogReporter instance;

    public static synchronized SlackLogReporter getInstance() {
        if (instance == null) {
            instance = new SlackLogReporter();
        }
        return instance;
    }

    /**
     * Catches Throwable, including failures while SlackAPI is first set up, so reporting never
     * throws into the caller; on failure only the raw message is logged.
     */
    public void safeReport(String logType, String msg) {
        try {
            String finalMessage = prepareMessage(logType, msg);
            SlackAPI.getInstance().report(finalMessage);
        } catch (Throwable t) {
            Log.e("SlackLogReporter", "reportError: " + msg, t);
        }
    }

    private String prepareMessage(String logType, String msg) {
        return "logType:" + logType + "@@@" + msg;
    }
}
