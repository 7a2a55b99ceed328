/*
 * Describes a GET request for ApplicationAPI.sendRequest. The constructor appends the query
 * parameters to the URL once, so getUrl returns the finished address. getHeader adds an
 * authorization header only for auth requests, and only when a token is stored.
 */
package jalrira.com.imworking.network;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Strings;

public class GETRequestCommand implements RequestCommand {

    private String url;
    private Map<String, Object> queryParams = null;
    private Action callback;
    private boolean isAuthRequest;


    public GETRequestCommand(String url, Map<String, Object> queryParams, Action<String> callback, boolean isAuthRequest) {
        this.url = url;
        this.queryParams = queryParams;
        this.callback = callback;
        this.isAuthRequest = isAuthRequest;
        appendQueryStringParamsToUrl();
    }

    public GETRequestCommand(String url, Map<String, Object> queryParams, Action<String> callback) {
        this(url, queryParams, callback, false);
    }

    @Override
    public int getMethod() {
        return Request.Method.GET;
    }

    /**
     * Builds key=value pairs joined by "&" in the map's iteration order, using each value's
     * toString as-is with no URL encoding. Example: url "/a" with {x=1, y=2} becomes "/a?x=1&y=2",
     * where the substring drops the trailing "&". A null or empty map leaves the URL unchanged.
     */
    private void appendQueryStringParamsToUrl(){
        if(this.queryParams != null && !this.queryParams.isEmpty()){
            StringBuilder sb = new StringBuilder();

            for(Map.Entry<String, Object> e: this.queryParams.entrySet()){
                sb.append(e.getKey());
                sb.append("=");
                sb.append(e.getValue());
                sb.append("&");
            }
            String qs = "?" + sb.substring(0, sb.length() - 1);
            this.url += qs;
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeader() {
        // For an auth request with no stored token this is null, which makes ApplicationAPI return
        // null to the callback without sending anything.
        return this.isAuthRequest ? getAuthHeaders() : null;
    }

    @Override
    public Action getCallback() {
        return this.callback;
    }

    @Override
    public Map<String, String> getPostParams() {
        return null;
    }

    private Map<String, String> getAuthHeaders(){
        String token = UserContext.getToken();
        if(Strings.isEmpty(token))return  null;
        Map<String, String> heads = new HashMap<>();
        heads.put("authorization", "auth " + token);
        return heads;
    }

    @Override
    public boolean isAuthRequest() {
        return this.isAuthRequest;
    }
}
