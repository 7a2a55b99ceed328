/*
 * Value object holding how a missing-day report was resolved: a cancel, a reason with free text,
 * or enter and exit times. Each constructor fills only its own group, leaving the other fields
 * false or null.
 */
package jalrira.com.imworking.ui_components;

import java.util.Date;

import jalrira.com.imworking.util.DateUtils;

public class MissingReportFulfilment {
    private boolean isCancelAction;
    private boolean shouldReportAsWork;
    private String reason;
    private String freeText;

    private Date enterTime;
    private Date exitTime;

    /**
     * Only the cancel flag is set; shouldReportAsWork stays false and every string and date stays
     * null.
     */
    public MissingReportFulfilment(boolean isCancelAction) {
        this.isCancelAction = isCancelAction;
    }

    public MissingReportFulfilment(boolean isCancelAction, boolean shouldReportAsWork, String reason, String freeText) {
        this.isCancelAction = isCancelAction;
        this.shouldReportAsWork = shouldReportAsWork;
        this.reason = reason;
        this.freeText = freeText;
    }

    public MissingReportFulfilment(boolean isCancelAction, boolean shouldReportAsWork, Date enterTime, Date exitTime) {
        this.isCancelAction = isCancelAction;
        this.shouldReportAsWork = shouldReportAsWork;
        this.enterTime = enterTime;
        this.exitTime = exitTime;
    }

    public boolean isCancelAction() {
        return isCancelAction;
    }

    public boolean shouldReportAsWork() {
        return shouldReportAsWork;
    }

    public String getReason() {
        return reason;
    }

    public String getFreeText() {
        return freeText;
    }

    public Date getEnterTime() {
        return enterTime;
    }

    public Date getExitTime() {
        return exitTime;
    }

    /**
     * The times count as valid only when both exist and DateUtils.isBefore holds. For example,
     * enter 09:00 and exit 17:00 pass, while an object built with the reason constructor has null
     * times and fails.
     */
    public boolean isValidTimes() {
        if (this.enterTime == null || this.exitTime == null) {
            return false;
        }

        return DateUtils.isBefore(this.enterTime, this.exitTime);
    }
}
