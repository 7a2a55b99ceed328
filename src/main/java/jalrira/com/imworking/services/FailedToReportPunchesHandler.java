/*
 * Keeps punches that could not be reported in shared preferences and resends them later. They sit
 * under one key as a JSON map from a time-and-action key to the punch's JSON.
 * storeFailedToReportPunch adds an entry unless its key is already there. retryToReportPunch sends
 * each stored punch through ClockPuncher and counts the answers; once all have arrived,
 * postReportActions rewrites the stored map and the done callback runs. That stored map is the
 * only state the two paths share, and each path reads and rewrites it as a whole.
 */
package jalrira.com.imworking.services;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import jalrira.com.imworking.ClockPuncher;
import jalrira.com.imworking.Punch;
import jalrira.com.imworking.SharedPreferencesStorage;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.GsonProvider;
import jalrira.com.imworking.util.Strings;

public class FailedToReportPunchesHandler {
    private static FailedToReportPunchesHandler instance;

    private FailedToReportPunchesHandler() {
    }

    /**
     * Creates the single instance on first use; the method is synchronized so that concurrent
     * first calls cannot build two.
     */
    public static synchronized FailedToReportPunchesHandler getInstance() {
        if (instance == null) {
            instance = new FailedToReportPunchesHandler();
        }
        return instance;
    }


    public void storeFailedToReportPunch(Punch punch) {
        SharedPreferencesStorage sharedPreferencesStorage = SharedPreferencesStorage.getInstance();
        String failedPunchesObject = sharedPreferencesStorage.get("FAILED_PUNCHES_KEY");

        Gson gson = GsonProvider.gson();

        // Two punches with the same creation time and action get the same key, so the second one
        // is dropped rather than stored twice.
        String itemKey = constructKeyFromPunch(punch);

        if (Strings.isEmpty(failedPunchesObject)) {
            Map<String, String> failPunches = new HashMap<>();
            failPunches.put(itemKey, gson.toJson(punch));
            sharedPreferencesStorage.save("FAILED_PUNCHES_KEY", gson.toJson(failPunches));

        } else {
            Map<String, String> failPunches = gson.fromJson(failedPunchesObject, new TypeToken<Map<String, String>>() {
            }.getType());
            if (failPunches.containsKey(itemKey)) {
                Log.d("FailedToReportPunches","punch for that day exist, no need to store again");
            } else {
                failPunches.put(itemKey, gson.toJson(punch));
                Log.d("FailedToReportPunches","Saving punch for lazy reporting");
                sharedPreferencesStorage.save("FAILED_PUNCHES_KEY", gson.toJson(failPunches));
            }
        }
    }

    private String constructKeyFromPunch(Punch punch) {
        // The key is the creation time and the action joined by "_", so a punch whose createTime
        // prints as T and whose action prints as A gets "T_A".
        return punch.createTime + "_" + punch.action;
    }


    public void retryToReportPunch(final Action doneCallback) {
        // Collects only the entries whose retry fails; after every retry has answered, it replaces
        // the retried entries in the stored map.
        final Map<String, String> failedPunches = new HashMap<>();
        String failedPunchesObject = SharedPreferencesStorage.getInstance().get("FAILED_PUNCHES_KEY");
        Gson gson = GsonProvider.gson();
        // With nothing stored, the callback gets "done" at once and ClockPuncher is never called.
        if (Strings.isEmpty(failedPunchesObject)) {
            doneCallback.call("done");
            return;
        }
        Map<String, String> failPunches = gson.fromJson(failedPunchesObject, new TypeToken<Map<String, String>>() {
        }.getType());

        // A one-element array lets the anonymous callbacks raise a shared count. When the count
        // reaches mapSize, every retry has answered. For example, with three stored punches the
        // third answer triggers the write-back and the done callback, in whatever order the
        // answers arrive.
        final int[] counter = {0};
        final int mapSize = failPunches.size();
        try {
            for (final Map.Entry<String, String> entry : failPunches.entrySet()) {
                Punch punch = gson.fromJson(entry.getValue(), Punch.class);
                ClockPuncher.getInstance().punch(punch, new Action<String>() {
                    @Override
                    public void call(String param) {
                        // A null answer from ClockPuncher marks this punch as still failed; any
                        // non-null answer counts as reported.
                        if (param == null) {
                            failedPunches.put(entry.getKey(), entry.getValue());
                            // we still save locally this punch
                            EventReporter.reportError("Retry report punch failed");
                        }

                        counter[0]++;
                        if (counter[0] == mapSize) {
                            // The whole retried map is passed on so that its keys can be dropped
                            // from what is stored now, keeping only entries that were added while
                            // the retry ran.
                            postReportActions(failPunches, failedPunches);
                            EventReporter.reportCustom("retry_report_success");
                            doneCallback.call("done");
                        }
                    }
                }, false);
            }
        } catch (Exception ex) {
            // An exception while starting the retries, such as one from parsing a stored punch,
            // ends the method with "done" at once; retries already started are not waited for.
            Log.e("FailedToReportHandler", "FailedToReportPunchesHandler", ex);
            doneCallback.call("done");
        }
    }

    /**
     * Writes back the punches that still failed, with those stored while the retry ran, or deletes
     * the key when there are none.
     */
    private void postReportActions(Map<String, String> retriedPunches, Map<String, String> failedPunches) {
        Gson gson = GsonProvider.gson();
        SharedPreferencesStorage sharedPreferencesStorage = SharedPreferencesStorage.getInstance();
        String storedPunches = sharedPreferencesStorage.get("FAILED_PUNCHES_KEY");
        if (!Strings.isEmpty(storedPunches)) {
            Map<String, String> stored = gson.fromJson(storedPunches, new TypeToken<Map<String, String>>() {
            }.getType());
            // Every retried key is removed, whether its retry succeeded or not, and the ones that
            // failed come back through failedPunches. For example, stored {a,b,c}, retried {a,b}
            // and a failing give the saved map {a,c}.
            stored.keySet().removeAll(retriedPunches.keySet());
            failedPunches.putAll(stored);
        }

        // An empty result deletes the key, so the next retry finds nothing stored and returns at
        // once.
        if (failedPunches.size() > 0) {
            sharedPreferencesStorage.save("FAILED_PUNCHES_KEY", gson.toJson(failedPunches));

        } else {
            sharedPreferencesStorage.delete("FAILED_PUNCHES_KEY");
        }
    }
}
