/*
 * Event that carries one DailyRecord, set at construction and read back through its getter.
 */
package jalrira.com.imworking.util;

import jalrira.com.imworking.domain.DailyRecord;

public class DeleteDayEntriesEvent extends IEvent {

    private DailyRecord dailyRecord;

    public DeleteDayEntriesEvent(DailyRecord dailyRecord) {
        this.dailyRecord = dailyRecord;
    }

    public DailyRecord getDailyRecord() {
        return dailyRecord;
    }
}
