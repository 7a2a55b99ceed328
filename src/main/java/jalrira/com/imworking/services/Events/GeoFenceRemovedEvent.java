/*
 * An event that adds no members to IEvent.
 */
package jalrira.com.imworking.services.Events;

import jalrira.com.imworking.util.IEvent;

public class GeoFenceRemovedEvent extends IEvent {
}
