/*
 * Date helpers working in the default time zone: English month names by zero-based index, same-day
 * comparison, replacing a date's hour and minute, and strict ordering of two instants.
 */
package jalrira.com.imworking.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Built on the first request and reused afterwards.
     */
    private static String[] months_arr;

    private static String[] getMonths() {
        if (months_arr == null) {
            months_arr = new String[]{
                    "January",
                    "February",
                    "March",
                    "April",
                    "May",
                    "June",
                    "July",
                    "August",
                    "September",
                    "October",
                    "November",
                    "December"};
        }
        return months_arr;
    }

    /**
     * The index is zero-based like Calendar.MONTH: 0 gives January and 11 gives December; 12 or
     * above returns the text Invalid month.
     */
    public static String getMonthName(int month) {
        String[] months = getMonths();
        if (month < months.length) {
            return months[month];
        } else {
            return "Invalid month";
        }
    }

    /**
     * Two instants match when calendar year and day of year agree in the default time zone, so
     * 23:59 and 00:01 the next day differ although only minutes apart.
     */
    public static boolean isInTheSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date1);
        c2.setTime(date2);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Seconds and milliseconds of the input are kept, so 09:15:42 with 17 and 0 becomes 17:00:42;
     * Calendar is lenient by default, so hour 25 rolls over to 01:00 of the next day.
     */
    public static Date updateDateWithSpecificTime(Date date, int hr, int min) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, hr);
        c.set(Calendar.MINUTE, min);
        return c.getTime();
    }

    /**
     * Strict comparison of millisecond values, so equal instants give false.
     */
    public static boolean isBefore(Date date, Date expectedAfter) {
        return date.getTime() < expectedAfter.getTime();
    }

}
