/*
 * Wraps the user-info HTTP endpoints: each request method builds a GET or POST command, often with
 * a string map of parameters, hands it to ApplicationAPI, and turns the response string into a
 * callback result. Fetches pass back the body or a parsed UserInfo, with null on failure. Writes
 * pass back a Boolean, and only an empty response counts as failure. Missing-day report and update
 * share saveMissingDay and the getPostParams builders, while the create methods build their own
 * maps with UTC ISO dates.
 */
package jalrira.com.imworking.services;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jalrira.com.imworking.domain.MissingDay;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.domain.UserInfo;
import jalrira.com.imworking.network.ApplicationAPI;
import jalrira.com.imworking.network.GETRequestCommand;
import jalrira.com.imworking.network.POSTRequestCommand;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Constants;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.GsonProvider;
import jalrira.com.imworking.util.Strings;

public class UserInfoAPI {

   /**
    * Created on the first getInstance call; the object holds no other state, so every caller
    * shares the same instance.
    */
   private static UserInfoAPI instance;

   private UserInfoAPI() {}

   public static UserInfoAPI getInstance() {
      if (instance == null) {
         instance = new UserInfoAPI();
      }
      return instance;
   }

   /**
    * Hands the raw user-info body to the callback without parsing or storing it.
    */
   public void fetchWithoutParsing(final Action <String> callback) {
      GETRequestCommand command = new GETRequestCommand(Constants.Http.GET_USER_INFO, null, new Action<String>() {

         @Override
         public void call(String response) {
            if (response == null) {
               callback.call(null);
               return;
            }
            // A callback that throws is called a second time, with null, instead of letting the
            // exception escape.
            try {
               callback.call(response);
            } catch (Exception e) {
               callback.call(null);
            }
         }
      }, true);

      ApplicationAPI.getInstance().sendRequest(command);
   }

   public void fetch(final Action <UserInfo> callback) {
      GETRequestCommand command = new GETRequestCommand(Constants.Http.GET_USER_INFO, null, new Action<String>() {

         @Override
         public void call(String response) {
            if (response == null) {
               callback.call(null);
               return;
            }
            try {
               // Parsing comes before saving, so a body that fails to parse is never stored; the
               // exception is reported and the callback gets null.
               UserInfo info = GsonProvider.gsonWithISODateFormat().fromJson(response, UserInfo.class);
               // The raw response string is stored, not the parsed object.
               UserContext.saveUserInfo(response);
               callback.call(info);
            } catch (Exception e) {
               EventReporter.reportException(e);
               callback.call(null);
            }
         }
      }, true);

      ApplicationAPI.getInstance().sendRequest(command);
   }

   /**
    * The times go through the getPostParams overload that formats them with Date.toString, and the
    * reason is sent as an empty string.
    */
   public void reportMissingDayAsWork(MissingDay day, Date inTime, Date outTime, String note, final Action <Boolean> callback) {
      POSTRequestCommand command = new POSTRequestCommand(Constants.Http.MISSING_DAY_REPORT_AS_WORK, getPostParams(day, inTime, outTime, note),
            new Action<String>() {

               @Override
               public void call(String response) {
                  // Success is judged only by a non-empty body; its content is never inspected.
                  if (Strings.isEmpty(response)) {
                     callback.call(false);
                  } else {
                     callback.call(true);
                     EventReporter.reportCustom("Missing Day Reported");
                  }
               }
            }, true);

      ApplicationAPI.getInstance().sendRequest(command);
   }

   /**
    * Both times are sent in DateTimeFormat.iso8601Format, in UTC as its 'Z' says. The note key is
    * left out entirely when the note is empty.
    */
   public void createNewDay(final Date punchInDate, final Date punchOutDate, final String note, final Action <Boolean> callback) {
      // Sets UTC on the shared formatter object itself, so the change persists for every other
      // user of DateTimeFormat.iso8601Format.
      DateTimeFormat.iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("punchInTime", DateTimeFormat.iso8601Format.format(punchInDate));
      map.put("punchOutTime", DateTimeFormat.iso8601Format.format(punchOutDate));
      if (Strings.notEmpty(note)) {
         map.put("note", note);
      }

      POSTRequestCommand command = new POSTRequestCommand(Constants.Http.CREATE_DAY, map,
            new Action<String>() {

         @Override
         public void call(String response) {
            if (Strings.isEmpty(response)) {
               callback.call(false);
            } else {
               callback.call(true);
               // The callback runs before the analytics event is reported.
               EventReporter.reportCustom("User created new Day");
            }
         }
      }, true);

      ApplicationAPI.getInstance().sendRequest(command);
   }

   private Map<String, String> getPostParams(MissingDay day, Date inTime, Date outTime, String note) {
      // Reuses the three-argument builder with an empty reason, then adds the two times.
      HashMap<String, String> postParams = getPostParams(day, "", note);
      // Date.toString uses the default time zone and a non-ISO layout, unlike the UTC ISO strings
      // that createNewDay and createMissingDay send.
      postParams.put("inTime", inTime.toString());
      postParams.put("outTime", outTime.toString());
      return postParams;
   }

   /**
    * Posts to REPORT_MISSING_DAYS; updateMissingDay posts the same parameters to
    * UPDATE_MISSING_DAYS.
    */
   public void reportMissingDay(MissingDay day, String reason, String note, Action <Boolean> action) {
      saveMissingDay(Constants.Http.REPORT_MISSING_DAYS, day, reason, note, action);
   }

   /**
    * Takes a bare date instead of an existing MissingDay, so no day id is sent.
    */
   public void createMissingDay(Date date, String reason, String note, final Action <Boolean> callback) {
      // A local alias of the same shared formatter, so setting UTC here also changes it for every
      // other caller.
      SimpleDateFormat iso8601Format = DateTimeFormat.iso8601Format;
      iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("reason", reason);
      map.put("date", iso8601Format.format(date));
      if (Strings.notEmpty(note)) {
         map.put("note", note);
      }


      POSTRequestCommand command = new POSTRequestCommand(Constants.Http.CREATE_MISSING_DAY, map,
            new Action<String>() {

               @Override
               public void call(String response) {
                  if (Strings.isEmpty(response)) {
                     callback.call(false);
                  } else {
                     callback.call(true);
                     EventReporter.reportCustom("Missing Day Created");
                  }
               }
            }, true);

      ApplicationAPI.getInstance().sendRequest(command);
   }

   public void updateMissingDay(MissingDay day, String reason, String note, final Action <Boolean> action) {
      saveMissingDay(Constants.Http.UPDATE_MISSING_DAYS, day, reason, note, action);
   }

   /**
    * Report and update both come here; they differ only in the endpoint and log the same analytics
    * event name.
    */
   private void saveMissingDay(String endpont, MissingDay day, String reason, String note,
                               final Action <Boolean> callback) {
      POSTRequestCommand command = new POSTRequestCommand(endpont, getPostParams(day, reason, note),
            new Action<String>() {

         @Override
         public void call(String response) {
            if (Strings.isEmpty(response)) {
               callback.call(false);
            } else {
               callback.call(true);
               EventReporter.reportCustom("Missing Day Reported");
            }
         }
      }, true);

      ApplicationAPI.getInstance().sendRequest(command);
   }

   /**
    * doneCallback is optional here, and a null one is skipped on both outcomes.
    */
   public void savePushToken(String pushToken, final Action<Boolean> doneCallback) {
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("pushToken", pushToken);
      POSTRequestCommand savePushTokenCommand = new POSTRequestCommand(Constants.Http.SAVE_PUSH, map, new Action<String>() {

         @Override
         public void call(String response) {
            if (!Strings.isEmpty(response)) {
               EventReporter.reportCustom("Push token saved");
               // Runs only when the response is non-empty and before doneCallback; on an empty
               // response the token is left alone and the callback gets false.
               UserContext.removedPushToken();
               if (doneCallback != null) {
                  doneCallback.call(true);
               }
            } else {
               if (doneCallback != null) {
                  doneCallback.call(false);
               }
            }
         }
      }, true);

      ApplicationAPI.getInstance().sendRequest(savePushTokenCommand);
   }

   private HashMap<String, String> getPostParams(MissingDay day, String reason, String note) {
      HashMap<String, String> map = new HashMap<String, String>();
      // The same id is sent under both dayId and absentDayId.
      map.put("dayId", day.id);
      map.put("absentDayId", day.id);
      // The reason is always put, even when it is empty, while the note is added only when
      // Strings.notEmpty holds.
      map.put("reason", reason);
      if (Strings.notEmpty(note)) {
         map.put("note", note);
      }
      return map;
   }

   public void saveNotificationSettings(boolean usePush, boolean useEmail, final Action<Boolean> callback) {
      HashMap<String, String> map = new HashMap<String, String>();
      // The flags are sent as the strings "true" or "false"; for example, usePush=true and
      // useEmail=false give usePush="true" and useEmail="false".
      map.put("useEmail", String.valueOf(useEmail));
      map.put("usePush", String.valueOf(usePush));

      POSTRequestCommand command = new POSTRequestCommand(Constants.Http.SAVE_NOTIFICATION_SETTINGS, map,
            new Action<String>() {

         @Override
         public void call(String response) {
            if (Strings.isEmpty(response)) {
               callback.call(false);
            } else {
               callback.call(true);
               EventReporter.reportCustom("Change notification settings");
            }
         }
      }, true);

      ApplicationAPI.getInstance().sendRequest(command);
   }
}
