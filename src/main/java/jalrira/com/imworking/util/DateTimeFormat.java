/*
 * Shared formatters for display strings and ISO-style timestamps. The time formatter picks 24-hour
 * or 12-hour style once, from the device setting when the class loads, which needs the SharedApp
 * instance to exist by then.
 */
package jalrira.com.imworking.util;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

import jalrira.com.imworking.SharedApp;

public class DateTimeFormat {

    public static SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd/yy");
    /**
     * Chosen only at class initialization, so a later change to the device's 24-hour setting is
     * not picked up until the process restarts.
     */
    public static SimpleDateFormat timeFormat = getSimpleDateFormat();
    public static SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public static SimpleDateFormat dayWithNameFormat = new SimpleDateFormat("EE yyyy-MM-dd");

    private static SimpleDateFormat getSimpleDateFormat() {
        SimpleDateFormat timeFormat24hr = new SimpleDateFormat("HH:mm");
        // h counts hours 1-12, so half past noon shows as 12:30 PM.
        SimpleDateFormat timeFormat12hr = new SimpleDateFormat("h:mm a");

        if(is24HourFormat()) {
            return timeFormat24hr;
        } else {
            return timeFormat12hr;
        }
    }

    /**
     * Asks Android's DateFormat for the user's clock preference using the application context.
     */
    public static boolean is24HourFormat() {
        return DateFormat.is24HourFormat(SharedApp.getInstance());
    }
}
