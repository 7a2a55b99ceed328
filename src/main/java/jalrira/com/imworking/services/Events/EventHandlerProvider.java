/*
 * Looks up the handler for an event name, ignoring case; names with no handler give null.
 */
package jalrira.com.imworking.services.Events;

public class EventHandlerProvider {
   public static IEventHandler provide(String eventName) {
      if (eventName.equalsIgnoreCase("GeoFenceRemovedEvent")) {
         return GeoFenceRemovedEventHandler.getInstance();
      }
      return null;
   }
}
