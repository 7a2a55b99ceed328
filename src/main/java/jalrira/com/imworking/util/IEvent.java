/*
 * Base for app events; the default name is the subclass's simple name, so an ErrorEvent reports
 * ErrorEvent.
 */
package jalrira.com.imworking.util;

public abstract class IEvent {

    public String getEventName(){
        return this.getClass().getSimpleName();
    }
}
