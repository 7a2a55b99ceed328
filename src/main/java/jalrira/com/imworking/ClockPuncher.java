/*
 * Sends one work punch to the server as a POST request through the shared application API, with
 * the punch's fields as form parameters. The single instance is created lazily on first use. The
 * response callback decides what happens to the punch: a null response with retry requested stores
 * it with the failed-punch handler, and any other outcome records it as the user's last punch. The
 * caller's callback then gets the same response.
 */
package jalrira.com.imworking;

import android.util.Log;

import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.network.ApplicationAPI;
import jalrira.com.imworking.network.POSTRequestCommand;
import jalrira.com.imworking.services.FailedToReportPunchesHandler;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Constants;
import jalrira.com.imworking.util.Strings;

/**
 * this class invokes clock-in, clock-out request, and stores failed punches for retry
 */
public class ClockPuncher {
    private static ClockPuncher instance;
    private ClockPuncher(){}

    public static ClockPuncher getInstance() {
        if (instance == null) {
            instance = new ClockPuncher();
            Volley.newRequestQueue(SharedApp.getInstance());
        }
        return instance;
    }

    /**
     * Invalid punches never reach the network: the callback gets the text "invalid punch" instead
     * of a server response, and the method returns at once.
     */
    public void punch(final Punch punch, final Action<String> callback, final boolean retryIncasOfFailure) {
        if (!Punch.isValidPunch(punch)) {
            if (callback != null) {
                callback.call("invalid punch");
            }
            if (punch != null) {
                Log.d("ClockPuncher", "Invalid punch." + punch.toString());
            } else {
                Log.d("ClockPuncher", "Invalid punch.");
            }
            return;
        }

        POSTRequestCommand postRequestCommand = new POSTRequestCommand(Constants.Http.REPORT, getPostParams(punch),
                new Action<String>() {
            @Override
            public void call(String reportResponse) {
                // failure with retry requested: keep the punch for later
                if (reportResponse == null && retryIncasOfFailure) {
                    FailedToReportPunchesHandler.getInstance().storeFailedToReportPunch(punch);
                } else {
                    // Reached on a non-null response and also on a null response when retry was
                    // not requested, so a failed punch can still be recorded as the last one.
                    UserContext.setLastPunchInfo(punch.createTime, punch.action);
                }

                if (callback != null) {
                    callback.call(reportResponse);
                }
            }
        }, true);
        ApplicationAPI.getInstance().sendRequest(postRequestCommand);
    }

    /**
     * Always asks for retry, so a failed punch from this overload is kept for a later attempt.
     */
    public void punch(Punch punch, Action<String> callback) {
        punch(punch, callback, true);
    }

    /**
     * Maps punch fields to POST keys: longitude goes under "long", the manual flag becomes the
     * text "true" or "false", and "note" is sent only when the note is not empty.
     */
    private HashMap<String, String> getPostParams(Punch punch) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", punch.action);
        params.put("lat", punch.lat);
        params.put("long", punch.lon);
        params.put("registeredTime", punch.registeredTime);
        params.put("distanceFromLocation", punch.distanceFromLocation);
        params.put("isManual", punch.isManual ? "true" : "false");
        if (Strings.notEmpty(punch.note))
            params.put("note", punch.note);
        return params;
    }
}
