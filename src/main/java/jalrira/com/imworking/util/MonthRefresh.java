/*
 * Event carrying a month number; the constructor does not check its range, so the valid values are
 * whatever the sender uses.
 */
package jalrira.com.imworking.util;

public class MonthRefresh extends IEvent {

    private int month;

    public MonthRefresh(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }
}
