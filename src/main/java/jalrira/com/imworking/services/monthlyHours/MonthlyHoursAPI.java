/*
 * Singleton that sends the monthly-hours requests: fetching a month's MonthlySummary, moving one
 * punch to a new time, and deleting a day. Each method packs its arguments into a request command
 * whose Action turns the raw response into the caller's boolean or summary result, then hands the
 * command to ApplicationAPI. Deleting a day takes one of two routes: absent days go by their
 * absent-day id, others by the ids of all their punches in one JSON request. The public methods
 * are synchronized on the single instance, so only one request is built at a time.
 */
package jalrira.com.imworking.services.monthlyHours;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import jalrira.com.imworking.domain.DailyRecord;
import jalrira.com.imworking.domain.MonthlySummary;
import jalrira.com.imworking.domain.PunchEntry;
import jalrira.com.imworking.network.ApplicationAPI;
import jalrira.com.imworking.network.GETRequestCommand;
import jalrira.com.imworking.network.JsonPOSTRequestCommand;
import jalrira.com.imworking.network.POSTRequestCommand;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Constants;
import jalrira.com.imworking.util.DateTimeFormat;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.GsonProvider;
import jalrira.com.imworking.util.Strings;

public class MonthlyHoursAPI {

    private static MonthlyHoursAPI instance;

    private MonthlyHoursAPI(){
    }

    public static synchronized MonthlyHoursAPI getInstance(){
        if (instance == null){
            instance = new MonthlyHoursAPI();
        }
        return instance;
    }

    /**
     * The callback receives null when the response is null or parsing fails, otherwise the summary
     * parsed from the JSON.
     */
    public synchronized void fetch(int month, int year, final Action<MonthlySummary> callback){
        Map<String, Object> params = new HashMap<>(2);
        params.put("month", month);
        params.put("year", year);

        GETRequestCommand command = new GETRequestCommand(Constants.Http.GET_PUNCHES_FOR_MONTH, params,
                new Action<String>() {
                    @Override
                    public void call(final String response) {

                        if (response == null){
                            callback.call(null);
                            return;
                        }

                        try {
                            // parseSummary calls the callback itself, so an exception thrown from
                            // the callback is also caught here and results in a second call with
                            // null.
                            parseSummary(response, callback);
                        } catch (Exception e) {
                            callback.call(null);
                        }
                    }
                }, true);

        ApplicationAPI.getInstance().sendRequest(command);
    }

    public synchronized void updatePunch(final PunchEntry punch, Date newTime, final Action<Boolean> callback){
        Map<String, String> params = new HashMap<>();
        // iso8601Format is one shared object, so setting UTC here changes the time zone for every
        // other user of DateTimeFormat.iso8601Format as well.
        SimpleDateFormat dateFormat = DateTimeFormat.iso8601Format;
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        params.put("punchId", punch.getId());
        // The new time is sent in UTC: 10:00 local time at UTC+2 goes out as 08:00.
        params.put("time", dateFormat.format(newTime));

        POSTRequestCommand command = new POSTRequestCommand(Constants.Http.UPDATE_PUNCH, params, new Action<String>() {
            @Override
            public void call(String response) {
                // Any non-empty response counts as success and null or "" as failure; only a
                // success is reported as a custom event.
                if (Strings.isEmpty(response)){
                    callback.call(false);
                } else {
                    callback.call(true);
                    EventReporter.reportCustom("Punch updated");
                }
            }
        }, true);

        ApplicationAPI.getInstance().sendRequest(command);
    }

    public synchronized void delete(DailyRecord day, final Action<Boolean> callback) {
        // An absent day is deleted through its absent-day id and the method returns before any
        // punch ids are collected.
        if (day.isAbsent()) {
            deleteAbsentDay(day, callback);
            return;
        }
        List<PunchEntry> punches = day.getEntries();
        JSONArray punchPostJson = new JSONArray();
        JSONObject punchesWrapperJson = new JSONObject();

        // Punches with ids "a" and "b" give the body {"punches":["a","b"]}; a day with no entries
        // sends an empty array.
        for (PunchEntry punch : punches){
            punchPostJson.put(punch.getId());
        }

        try {
            punchesWrapperJson.put("punches", punchPostJson);

            JsonPOSTRequestCommand command = new JsonPOSTRequestCommand(Constants.Http.DELETE_PUNCHES,
                    punchesWrapperJson, new Action<Object>() {
                @Override
                public void call(Object response) {
                    // Unlike the other calls, success here is a null response, and any non-null
                    // response means the deletion failed.
                    if (response != null){
                        callback.call(false);
                    } else {
                        callback.call(true);
                    }
                }
            }, true);

            ApplicationAPI.getInstance().sendJsonRequest(command);
        } catch (Exception e){
            callback.call(false);
            e.printStackTrace();
        }
    }

    private synchronized void deleteAbsentDay(DailyRecord day, final Action<Boolean> callback) {
        Map<String, String> params = new HashMap<>(1);
        params.put("absentDayId", day.getAbsentDayId());

        POSTRequestCommand command = new POSTRequestCommand(Constants.Http.DELETE_MISSING_DAY, params,
                new Action<String>() {
                    @Override
                    public void call(String response) {
                        if (Strings.isEmpty(response)) {
                            callback.call(false);
                        } else {
                            callback.call(true);
                            EventReporter.reportCustom("Missing day delete");
                        }
                    }
                }, true);

        ApplicationAPI.getInstance().sendRequest(command);
    }

    private void parseSummary(String response, Action<MonthlySummary> callback) {
        // Dates in the JSON are read with the ISO date format from GsonProvider, so the server
        // must send dates in that form for parsing to succeed.
        Gson gson = GsonProvider.gsonWithISODateFormat();
        MonthlySummary summary = gson.fromJson(response, MonthlySummary.class);
        callback.call(summary);
    }
}
