package jalrira.com.imworking.util;

/**
 * Holds a message string, which getMessage returns unchanged.
 */
public class ErrorEvent extends IEvent {

    private String message;

    public ErrorEvent(String string) {
        this.message = string;
    }

    public String getMessage() {
        return message;
    }
}
