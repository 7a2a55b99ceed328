/*
 * Volley JSON request that sends caller-supplied headers and falls back to the base class headers
 * when these are null or empty.
 */
package jalrira.com.imworking.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class AuthenticatedJsonRequest extends JsonObjectRequest{

    private Map<String, String> headers;

    public AuthenticatedJsonRequest(int method, String url, JSONObject jsonRequest, Map<String, String> headers, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headers;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Non-empty headers replace the default set entirely rather than being merged with it.
        if (this.headers == null || this.headers.isEmpty()) return super.getHeaders();
        return this.headers;
    }
}
