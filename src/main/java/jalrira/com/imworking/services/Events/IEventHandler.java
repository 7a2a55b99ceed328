/*
 * The handler contract; a handler is chosen only by the event's name.
 */
package jalrira.com.imworking.services.Events;

public interface IEventHandler {
   void handle();
}
