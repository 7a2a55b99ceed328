/*
 * Builds punch records, which are enter or exit events with time, position and distance from the
 * workplace, and decides whether a new punch should be accepted given the last reported one. The
 * create overloads all funnel into the five-argument version, which fills in the current time, no
 * note and automatic mode as defaults. Position fields are strings and hold "UNKNOWN" whenever no
 * location or distance is available. Validation reads the last report time and action from
 * UserContext.
 */
package jalrira.com.imworking;

import android.location.Location;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import jalrira.com.imworking.domain.Company;
import jalrira.com.imworking.domain.User;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.util.DateUtils;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.Strings;

public class Punch {
    public String action;
    public String registeredTime;
    public String dayOfMonth;
    public String month;
    public long createTime;
    public String lat;
    public String lon;
    public boolean isManual;
    public String note;
    public String distanceFromLocation;

    public static Punch create(Date time, String actionName, Location location, boolean isManual) {
        return create(time, actionName, location, isManual, null);

    }

    public static Punch create(Date time, String actionName, Location location, boolean isManual, String note) {
        Punch punch = new Punch();
        // The calendar uses the device's default time zone, so day and month follow local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);

        User user = UserContext.getUser();
        punch.action = actionName;
        String userName = user.getName();
        punch.registeredTime = time.toString();
        punch.dayOfMonth = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar months count from zero, so a March punch stores "2".
        punch.month = String.valueOf(calendar.get(Calendar.MONTH));
        // Milliseconds since the epoch; isValidPunch rebuilds the Date from this field.
        punch.createTime = time.getTime();
        punch.isManual = isManual;
        punch.note = note;
        if (location != null) {
            punch.lat = Strings.toString(location.getLatitude(), "UNKNOWN");
            punch.lon = Strings.toString(location.getLongitude(), "UNKNOWN");

            // Distance needs the user's company, read from UserContext above.
            punch.distanceFromLocation = calcDistance(user.getCompany(), location);
        } else {
            punch.lon = "UNKNOWN";
            punch.lat = "UNKNOWN";
            punch.distanceFromLocation = "UNKNOWN";
        }
        return punch;
    }

    public static Punch create(String actionName, Location location, boolean isManual) {
        return create(new Date(), actionName, location, isManual);
    }

    public static Punch create(String actionName, Location loc) {
        return create(actionName, loc, false);
    }

    private static String calcDistance(Company company, Location currentLocation) {
        try {
            Location companyLoc = new Location(company.getCompanyName());
            companyLoc.setLatitude(Double.parseDouble(company.getCompanyLocation().latitude));
            companyLoc.setLongitude(Double.parseDouble(company.getCompanyLocation().longitude));
            // The result is in meters; a company location string that does not parse, or a missing
            // company, ends in the catch and yields "UNKNOWN".
            float dis = companyLoc.distanceTo(currentLocation);
            return Strings.toString(dis, "UNKNOWN");
        } catch (Exception e) {
            Log.e("Punch", "unable to calc distance", e);
            EventReporter.reportException(e, "unable to calc distance");
        }
        return "UNKNOWN";
    }

    public static boolean isValidPunch(Punch punch) {
        if (punch == null) {
            return false;
        }
        try {
            Date reportTime = UserContext.getLastReportTime();
            Date punchTime = new Date(punch.createTime);
            // With no earlier report, any punch passes.
            if (reportTime == null) {
                return true;
            }
            String lastAction = UserContext.getLastReportAction();
            // An exit right after an enter is accepted without checking the day.
            if (punch.action.equalsIgnoreCase("exit") && lastAction.equalsIgnoreCase("enter")) {
                return true;
            }

            // Repeating the last action on the same day is rejected, for example an enter at 9:00
            // after an enter at 8:00; the same repeat on a later day passes.
            if (lastAction.equalsIgnoreCase(punch.action) && DateUtils.isInTheSameDay(reportTime, punchTime)) {
                EventReporter.reportError("Invalid punch. lastAction=" + lastAction + " " + punch.toString());
                return false;
            }
        } catch (Exception e) {
            // Errors during the check are reported and the punch is treated as valid.
            EventReporter.reportException(e, "Error while determine if punch is valid.");
        }
        return true;
    }

    @Override
    public String toString() {
        return "action=" + action + ",day=" + dayOfMonth + ",month=" + month + ",time=" + createTime;
    }
}
