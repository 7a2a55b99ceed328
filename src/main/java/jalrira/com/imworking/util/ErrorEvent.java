/*
 * Event that carries one message string, fixed at construction.
 */
package jalrira.com.imworking.util;

public class ErrorEvent extends IEvent {

    private String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
