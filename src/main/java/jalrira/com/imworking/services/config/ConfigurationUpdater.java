package jalrira.com.imworking.services.config;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.domain.Company;
import jalrira.com.imworking.domain.Location;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.services.GeoFenceTrackerService;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.GsonProvider;
import jalrira.com.imworking.util.Strings;

/**
 * Refreshes the stored company configuration from the user-info response, then re-registers
 * geofences.
 */
public class ConfigurationUpdater {

   private static ConfigurationUpdater instance;

   public synchronized static ConfigurationUpdater getInstance() {
      if (instance == null) {
         instance = new ConfigurationUpdater();
      }
      return instance;
   }

   /**
    * doneCallback is passed on to the tracker when report mode is AUTOMATIC_REPORT; otherwise it
    * is called at once.
    */
   public void updateIfNeeded(final Action doneCallback) {
      Log.d("ConfigurationUpdater", "begin check");
      UserInfoAPI.getInstance().fetchWithoutParsing(new Action<String>() {
         @Override
         public void call(String response) {
            Log.d("ConfigurationUpdater", "" + response);
            if (!Strings.isEmpty(response)) {
               // The user-info body is parsed directly as a Company.
               Company newCompany = GsonProvider.gson().fromJson(response, Company.class);
               Company userCompany = UserContext.getUserCompany();
               // needsUpdate also sets locationsToRemove on newCompany, so it has to run before
               // newCompany is serialized below.
               if (needsUpdate(newCompany, userCompany)) {
                  Log.i("ConfigurationUpdater", "New configuration found");
                  Log.d("ConfigurationUpdater", "" + response);
                  UserContext.saveCompany(GsonProvider.gson().toJson(newCompany));
               }
            }
            // Runs even when the response was empty, so geofences are re-added on every check.
            reAddGeofence(doneCallback);
         }
      });
   }

   private void reAddGeofence(Action action) {
      String reportMode = SharedPreferencesStorage.getInstance().get("REPORT_MODE");
      if (Strings.equalsIgnoreCase(reportMode, "AUTOMATIC_REPORT")) {
         GeoFenceTrackerService.start(action);
      } else {
         action.call("done");
      }
   }

   /**
    * Compares locations by getUniqueKey. If the new list is non-empty, this always returns true.
    * For example, stored keys {A, B} and new keys {B, C} give a removal list of [A]. With no new
    * locations, only the single company location is compared.
    */
   private boolean needsUpdate(Company newCompany, Company userCompany) {
      List<Location> preLocations = userCompany.getCompanyLocations(); // locations from preferences
      List<Location> newLocations = newCompany.getCompanyLocations(); // newly downloaded locations

      if (newLocations != null && !newLocations.isEmpty()) {
         Map<String, Location> newLocationsMap = new HashMap<String, Location>();
         buildPreLocationMap(newLocations, newLocationsMap);

         List<Location> locationsToRemove = new ArrayList<Location>();
         // A stored company without a location list has none to remove.
         for (Location preLoc: preLocations == null ? new ArrayList<Location>() : preLocations) {
            if (!newLocationsMap.containsKey(preLoc.getUniqueKey())) {
               // the company dropped this location
               locationsToRemove.add(preLoc);
            }
         }
         newCompany.setLocationsToRemove(locationsToRemove);
         return true;
      } else {
         return !Location.isSameLocation(newCompany.getCompanyLocation(), userCompany.getCompanyLocation());
      }
   }

   /**
    * Maps each location by its key. When keys repeat, the last location with that key wins.
    */
   private void buildPreLocationMap(List<Location> preLocations, Map<String, Location> preLocationsMap) {
      for (Location location: preLocations) {
         preLocationsMap.put(location.getUniqueKey(), location);
      }
   }
}
