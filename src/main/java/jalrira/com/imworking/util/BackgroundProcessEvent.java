/*
 * Event carrying a background job's status text, which listeners query to tell whether processing
 * is under way.
 */
package jalrira.com.imworking.util;

public class BackgroundProcessEvent extends IEvent {

    private String status;

    public BackgroundProcessEvent(String status) {
        this.status = status;
    }

    /**
     * True when the status matches ON_PROCESSING ignoring case, so on_processing also counts; the
     * comparison goes through Strings.equalsIgnoreCase.
     */
    public boolean isDuringProcess() {
        return Strings.equalsIgnoreCase(status, "ON_PROCESSING");
    }
}
