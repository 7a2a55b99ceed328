/*
 * Callback whose single method receives every event typed as the IEvent base class.
 */
package jalrira.com.imworking.util;

public interface IEventListener {
    void notify(IEvent event);
}
