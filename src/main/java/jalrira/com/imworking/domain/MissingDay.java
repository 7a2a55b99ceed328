/*
 * A day that lacks a report, identified by the JSON key _id, plus a selected flag set through its
 * own accessor.
 */
package jalrira.com.imworking.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MissingDay {
    public MissingDay(String id, Date day) {
        this.id = id;
        this.day = day;
    }

    /**
     * Builds an empty instance whose fields are filled in later.
     */
    public MissingDay() {

    }

    @SerializedName("_id")
    public String id;
    public Date day;

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
