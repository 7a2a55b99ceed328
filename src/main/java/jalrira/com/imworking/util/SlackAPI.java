/*
 * Lazily created singleton that relays a text message to the server's report-to-Slack endpoint.
 * report builds a POST with the message under the text key and hands it to ApplicationAPI for
 * sending.
 */
package jalrira.com.imworking.util;

import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.network.ApplicationAPI;
import jalrira.com.imworking.network.POSTRequestCommand;

public class SlackAPI {

    private static SlackAPI instance;

    private SlackAPI() {
    }

    /**
     * Synchronized so only one instance is created; the first call also needs SharedApp's instance
     * for the Volley queue.
     */
    public static synchronized SlackAPI getInstance() {
        if (instance == null) {
            instance = new SlackAPI();
            Volley.newRequestQueue(SharedApp.getInstance());
        }
        return instance;
    }

    /**
     * Returns as soon as the request is handed to ApplicationAPI; nothing here waits for or reads
     * a response.
     */
    public void report(String msg) {
        POSTRequestCommand command = new POSTRequestCommand(Constants.Http.REPORT_TO_SLACK, getPostParams(msg), null, true);
        ApplicationAPI.getInstance().sendRequest(command);
    }

    private HashMap<String, String> getPostParams(String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("text", msg);
        return params;
    }
}
