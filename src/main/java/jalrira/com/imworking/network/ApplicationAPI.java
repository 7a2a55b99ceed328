/*
 * Sends requests described by command objects through the shared Volley queue and hands each
 * outcome to the command's callback. sendJsonRequest handles JSON bodies, and sendRequest handles
 * string responses with form parameters. Both refuse an auth request that has no headers. Both
 * publish ON_PROCESSING before queuing and ON_PROCESSING_DONE on success or error, and both pass
 * null to the callback on any failure. parseNetworkError swaps a Volley error for one whose
 * message is the server's response body. The single instance creates a VolleyWrapper, and that
 * constructor sets the context the request queue is built from.
 */
package jalrira.com.imworking.network;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.BackgroundProcessEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.EventReporter;

public class ApplicationAPI {

    private VolleyWrapper volley;
    private static ApplicationAPI instance;

    /**
     * Constructing the VolleyWrapper stores the application context that
     * VolleyWrapper.getRequestQueue needs, so getInstance must run before the queue is first
     * created.
     */
    private ApplicationAPI() {
        this.volley = new VolleyWrapper();
    }

    public static ApplicationAPI getInstance() {
        if (instance == null) instance = new ApplicationAPI();
        return instance;
    }


    /**
     * The callback receives the parsed JSON response on success. It receives null on a network
     * error and also on a refused auth request, so the argument alone does not tell those two
     * cases apart.
     */
    public void sendJsonRequest(final JsonPOSTRequestCommand command) {

        final Action callback = command.getCallback();
        final Map<String, String> header = command.getHeader();
        // An auth request whose command yields no headers, for example because no token is stored,
        // never reaches the network. The callback, if any, gets null at once and no processing
        // events are sent.
        if (command.isAuthRequest()) {
            if (header == null || header.isEmpty()) {
                if(callback != null) {
                    Log.e("API", "Trying to call auth endpoint without being authenticate");
                    callback.call(null);
                }
                return;
            }
        }
        AuthenticatedJsonRequest jsonRequest = new AuthenticatedJsonRequest(command.getMethod(), command.getUrl(), command.getBody(), command.getHeader(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The error listener sends the same event, so each ON_PROCESSING posted
                        // below is matched by one DONE from whichever listener Volley calls.
                        EventAggregator.getInstance().notify(new BackgroundProcessEvent("ON_PROCESSING_DONE"));
                        if (callback != null) {
                            callback.call(response);
                        }

                        Log.d("API", "Got new response: " + response.toString() + "callback is null = " + (callback == null ? "true" : "false"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventAggregator.getInstance().notify(new BackgroundProcessEvent("ON_PROCESSING_DONE"));
                        VolleyError parsedError = parseNetworkError(error);
                        if(callback != null) {
                            callback.call(null);
                        }
                        Log.e("API", "an exception was throw while trying to fetch from: " + command.getUrl(), parsedError);
                        Log.e("API", "getCause: ", parsedError.getCause());
                        EventReporter.reportError("Exception when fetching from: " + command.getUrl() + " | getCause: " + parsedError.getCause());
                        parsedError.printStackTrace();
                    }
                });

        // Posted only after the auth check has passed, just before the request is queued.
        EventAggregator.getInstance().notify(new BackgroundProcessEvent("ON_PROCESSING"));
        VolleyWrapper.addToRequestQueue(jsonRequest, "API");
    }

    /**
     * Follows the same flow as sendJsonRequest, but for string responses. The command's post
     * parameters become the form body through SimpleStringRequest.getParams.
     */
    public void sendRequest(final RequestCommand command) {
        final Action callback = command.getCallback();
        final Map<String, String> header = command.getHeader();
        if (command.isAuthRequest()) {
            if (header == null || header.isEmpty()) {
                if(callback != null) {
                    Log.e("API", "Trying to call auth endpoint without being authenticate");
                    callback.call(null);
                }
                return;
            }
        }
        SimpleStringRequest req = new SimpleStringRequest(command.getMethod(), command.getUrl(), header,
                command.getPostParams(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        EventAggregator.getInstance().notify(new BackgroundProcessEvent("ON_PROCESSING_DONE"));
                        if (callback != null) {
                            callback.call(response);
                        }

                        Log.d("API", "Got new response: " + response.toString() + "callback is null = " + (callback == null ? "true" : "false"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventAggregator.getInstance().notify(new BackgroundProcessEvent("ON_PROCESSING_DONE"));
                        VolleyError parsedError = parseNetworkError(error);
                        if(callback != null) {
                            callback.call(null);
                        }
                        Log.e("API", "an exception was throw while trying to fetch from: " + command.getUrl(), parsedError);
                        Log.e("API", "getCause: ", parsedError.getCause());
                        EventReporter.reportError("Exception when fetching from: " + command.getUrl() + " | getCause: " + parsedError.getCause());
                        parsedError.printStackTrace();
                    }
                });
        EventAggregator.getInstance().notify(new BackgroundProcessEvent("ON_PROCESSING"));
        VolleyWrapper.addToRequestQueue(req, "API");
    }

    /**
     * Queues a caller-built request directly, with none of the auth check, events or error
     * handling above. An empty tag falls back to VolleyWrapper's default.
     */
    public void addToRequestQueue(Request req, String tag){ VolleyWrapper.addToRequestQueue(req, tag); }

    /**
     * When the server sent a response body, returns a new error whose message is that body decoded
     * with the platform default charset, for example the text of a 400 reply. When there was no
     * response at all, as with a timeout or no connection, or the response had no body, the
     * original error comes back unchanged.
     */
    private VolleyError parseNetworkError(VolleyError error) {
        VolleyError correctError = null;
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            // Replace the error with one carrying the response body, if any
            if(networkResponse.data != null) {
                correctError = new VolleyError(new String(networkResponse.data));
            }
        }
        return (correctError==null ? error : correctError);

    }
}
