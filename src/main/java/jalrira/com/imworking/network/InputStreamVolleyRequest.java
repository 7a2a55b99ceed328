/*
 * Performs an HTTP request through Volley and hands the undecoded response body to a listener as a
 * byte array. Volley calls getParams and getHeaders while building the request,
 * parseNetworkResponse on a worker thread, and then deliverResponse with the parsed bytes.
 */
package jalrira.com.imworking.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Request whose answer is the raw body bytes, such as a file download. Form params and headers
 * are sent as given; null falls back to Volley's defaults.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final HashMap<String, String> params;
    private final Map<String, String> headers;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params,
                                    Map<String, String> headers) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.headers = headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params != null ? params : super.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The body is passed on untouched, with no charset decoding, and the parsed cache headers
        // let Volley's cache keep the entry.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // A null listener throws here, since the constructor stores it unchecked.
        listener.onResponse(response);
    }
}
