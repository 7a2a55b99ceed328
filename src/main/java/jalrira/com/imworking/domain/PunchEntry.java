package jalrira.com.imworking.domain;

import java.util.Date;

/**
 * One punch of a day's record: its server id, its time and its action, "enter" or "exit".
 */
public class PunchEntry {
    private String id;
    private Date date;
    private String action;

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAction() {
        return action;
    }
}
