/*
 * Keeps the signed-in user's state in the shared preferences storage singleton, each value under
 * its own key: raw strings for tokens, Gson JSON for the user, company and user info, and a
 * timestamp with an action for the last punch. Every method is static and reads or writes storage
 * directly, so a value saved here is visible to any later call. Signing out stops geofence
 * tracking first and then wipes all stored values.
 */
package jalrira.com.imworking.domain;

import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.text.DateFormat;
import java.util.Date;

import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.services.GeoFencingTracker;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.GsonProvider;
import jalrira.com.imworking.util.Strings;

public class UserContext {

    private static String LAST_REPORT_DATE_KEY = "LAST_REPORT_DATE_KEY";
    private static String LAST_REPORT_ACTION_KEY = "LAST_REPORT_ACTION_KEY";

    private static String USER_KEY = "USER_KEY";
    private static String COMPANY = "COMPANY";
    private static String TOKEN = "TOKEN";
    private static String PUSH_TOKEN = "PUSH_TOKEN";
    private static String USER_INFO_KEY = "USER_INFO_KEY";

    public static void saveToken(String token) {
        SharedPreferencesStorage.getInstance().save(TOKEN, token);
    }

    public static String getToken() {
        return SharedPreferencesStorage.getInstance().get(TOKEN);
    }

    /**
     * Logged-in status depends only on the stored user JSON, not on the token.
     */
    public static boolean isLoggedInUser() {
        return Strings.notEmpty(SharedPreferencesStorage.getInstance().get(USER_KEY));
    }

    /**
     * The string is stored unchanged and later parsed as Company JSON by getUserCompany, so it
     * must be that JSON.
     */
    public static void saveCompany(String company) {
        SharedPreferencesStorage.getInstance().save(COMPANY, company);
    }

    public static Company getUserCompany() {
        String data = SharedPreferencesStorage.getInstance().get(COMPANY);
        if (Strings.isEmpty(data)) return null;
        // Unlike getUserInfo, this method does not catch a parse error, so the error reaches the
        // caller.
        return GsonProvider.gson().fromJson(data, Company.class);
    }

    public static void saveUser(String name, String email, Company company) {
        User user = new User(name, email, company);
        String json = GsonProvider.gson().toJson(user);
        SharedPreferencesStorage.getInstance().save(USER_KEY, json);
    }

    public static User getUser() {
        String data = SharedPreferencesStorage.getInstance().get(USER_KEY);
        if (Strings.isEmpty(data)) return null;
        return GsonProvider.gson().fromJson(data, User.class);
    }

    public static Date getLastReportTime() {
        long stamp = SharedPreferencesStorage.getInstance().getLong(LAST_REPORT_DATE_KEY);
        // A stored -1 is read as meaning no report has been made.
        if (stamp == -1) return null;

        return new Date(stamp);
    }

    public static String getLastReportTimeFormatted() {
        Date date = getLastReportTime();
        if (date == null) return null;

        // Formats the date with the default locale's date-time style.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        return dateFormat.format(date);
    }

    public static String getLastReportAction() {
        return SharedPreferencesStorage.getInstance().get(LAST_REPORT_ACTION_KEY);
    }

    /**
     * Writes the time and the action as a pair, so getLastReportTime and getLastReportAction
     * describe the same punch.
     */
    public static void setLastPunchInfo(long stamp, String action) {
        Log.d("UserContext", "saving last report time:" + stamp);
        SharedPreferencesStorage.getInstance().save(LAST_REPORT_DATE_KEY, stamp);
        SharedPreferencesStorage.getInstance().save(LAST_REPORT_ACTION_KEY, action);
    }

    public static void signOut(final Action<Boolean> callback) {
        try {
            GeoFencingTracker.getInstance().unTrack(new Action<Boolean>() {
                @Override
                public void call(Boolean arg) {
                    // Storage is cleared only once untracking calls back, whatever Boolean it
                    // passes, and the caller always receives true.
                    SharedPreferencesStorage.getInstance().clearAll();
                    callback.call(true);
                }
            });
        } catch (Exception e) {
            SharedPreferencesStorage.getInstance().clearAll();
            if (callback != null) callback.call(true);
        }
    }

    public static void savePushToken(String fbToken) {
        SharedPreferencesStorage.getInstance().save(PUSH_TOKEN, fbToken);
    }

    public static void removedPushToken() {
        // Deletes only when a token is stored; otherwise nothing is written.
        if (Strings.isEmpty(getPushToken())) return;

        SharedPreferencesStorage.getInstance().delete(PUSH_TOKEN);
    }

    public static String getPushToken() {
        return SharedPreferencesStorage.getInstance().get(PUSH_TOKEN);
    }

    //region userInfo
    public static void saveUserInfo(String userInfo) {
        SharedPreferencesStorage.getInstance().save(USER_INFO_KEY, userInfo);
    }

    public static UserInfo getUserInfo() {
        String data = SharedPreferencesStorage.getInstance().get(USER_INFO_KEY);
        if (Strings.isEmpty(data)) return null;
        try {
            // User info is parsed with the ISO date format; malformed JSON is reported and yields
            // null instead of throwing.
            return GsonProvider.gsonWithISODateFormat().fromJson(data, UserInfo.class);
        } catch (JsonSyntaxException e) {
            EventReporter.reportException(e);
            return null;
        }
    }

    //endregion
}
