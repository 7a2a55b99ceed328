/*
 * Describes one day of work, with enter and exit times, hours, punch entries, a note and absence
 * data, all exposed through getters only; the day itself is also reachable through IDayHolder.
 */
package jalrira.com.imworking.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import jalrira.com.imworking.util.Strings;

public class DailyRecord implements IDayHolder {
    /**
     * Gson fills these two fields from the JSON keys dateObject and reason rather than from the
     * field names.
     */
    @SerializedName("dateObject")
    private Date day;
    private Date enterTime;
    private Date exitTime;
    private double hours;
    @SerializedName("reason")
    private String absentReason;
    private String absentDayId;
    private String note;
    private List<PunchEntry> entries;

    public Date getEnterTime() {
        return enterTime;
    }

    public Date getExitTime() {
        return exitTime;
    }

    public double getHours() {
        return hours;
    }

    @Override
    public Date getDay() {
        return day;
    }

    /**
     * Absence is decided only by absentDayId, so a record with a reason but no id counts as
     * present.
     */
    public boolean isAbsent() {
        return !Strings.isEmpty(absentDayId);
    }

    public String getAbsentReason() {
        return absentReason;
    }

    public String getAbsentDayId() {
        return absentDayId;
    }

    public String getNote() {
        return note;
    }

    public List<PunchEntry> getEntries() {
        return entries;
    }
}
