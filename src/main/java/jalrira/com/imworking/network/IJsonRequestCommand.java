/*
 * Marker interface with no members, implemented by JsonPOSTRequestCommand.
 */
package jalrira.com.imworking.network;

public interface IJsonRequestCommand {
}
