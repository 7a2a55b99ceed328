/*
 * Event that carries one DailyRecord, set at construction and returned by getPunch.
 */
package jalrira.com.imworking.util;

import jalrira.com.imworking.domain.DailyRecord;

public class MissingReportEntryUpdatedEvent extends IEvent {

    private DailyRecord punch;

    public MissingReportEntryUpdatedEvent(DailyRecord punch) {
        this.punch = punch;
    }

    public DailyRecord getPunch() {
        return punch;
    }

}
