/*
 * Describes a form-encoded POST for ApplicationAPI.sendRequest. postParams become the request body
 * through SimpleStringRequest.getParams. An authorization header is built from the stored token
 * only when isAuthRequest is set.
 */
package jalrira.com.imworking.network;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Strings;

public class POSTRequestCommand implements RequestCommand {

    private String url;
    private Map<String, String> postParams = null;
    private Action callback;
    private boolean isAuthRequest;

    public POSTRequestCommand(String url, Map<String, String> postParams,
                              Action<String> callback, boolean isAuthRequest) {
        this.url = url;
        this.callback = callback;
        this.postParams = postParams;
        this.isAuthRequest = isAuthRequest;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public Map<String, String> getHeader() {
        return this.isAuthRequest ? getAuthHeaders() : null;
    }

    @Override
    public Action getCallback() {
        return this.callback;
    }

    @Override
    public Map<String, String> getPostParams() {
        // A null or empty map makes SimpleStringRequest fall back to Volley's default parameters.
        return this.postParams;
    }

    private Map<String, String> getAuthHeaders(){
        String token = UserContext.getToken();
        // With no token the header map is null, so ApplicationAPI treats an auth request as
        // unauthenticated and does not send it.
        if(Strings.isEmpty(token))return  null;
        Map<String, String> heads = new HashMap<>();
        heads.put("authorization", "auth " + token);
        return heads;
    }

    @Override
    public boolean isAuthRequest() {
        return isAuthRequest;
    }
}
