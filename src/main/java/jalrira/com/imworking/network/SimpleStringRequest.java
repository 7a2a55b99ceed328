/*
 * Volley string request that sends the supplied headers and form parameters, each falling back to
 * the base class when null or empty, and retries with its own policy.
 */
package jalrira.com.imworking.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class SimpleStringRequest extends StringRequest {

    private Map<String, String> headers;
    private Map<String, String> postParams;

    public SimpleStringRequest(int method, String url, Map<String, String> headers, Map<String, String> postParams, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.headers = headers;
        this.postParams = postParams;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // For a POST, Volley's StringRequest encodes the returned map as the form body.
        if (postParams == null || postParams.isEmpty()) return super.getParams();
        return postParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (this.headers == null || this.headers.isEmpty()) return super.getHeaders();
        return this.headers;
    }

    /**
     * Volley's default timeout and backoff multiplier, up to 4 retries. One instance per request,
     * so the retry count it keeps reaches its limit.
     */
    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
            4,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * Returns this request's own policy rather than the one held by the base class, so a policy
     * set through setRetryPolicy is not what this getter reports.
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }


}
