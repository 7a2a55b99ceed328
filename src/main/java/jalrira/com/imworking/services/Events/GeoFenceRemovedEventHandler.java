/*
 * A lazily created singleton handler that marks the location service as off when a geofence is
 * removed.
 */
package jalrira.com.imworking.services.Events;

import jalrira.com.imworking.SharedPreferencesStorage;

public class GeoFenceRemovedEventHandler implements IEventHandler {

   private static GeoFenceRemovedEventHandler instance;

   public synchronized static GeoFenceRemovedEventHandler getInstance() {
      if (instance == null) {
         instance = new GeoFenceRemovedEventHandler();
      }
      return instance;
   }

   @Override
   public void handle() {
      // Stores false under LocationServiceState in the shared preferences store.
      SharedPreferencesStorage.getInstance().save("LocationServiceState", false);
   }

}
