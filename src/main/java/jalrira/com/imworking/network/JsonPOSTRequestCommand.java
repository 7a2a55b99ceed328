/*
 * Describes a POST whose body is a JSON object. ApplicationAPI.sendJsonRequest reads getBody in
 * addition to the RequestCommand getters.
 */
package jalrira.com.imworking.network;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Strings;

public class JsonPOSTRequestCommand implements IJsonRequestCommand, RequestCommand {

    private String url;
    JSONObject body;
    private Action callback;
    private boolean isAuthRequest;

    public JsonPOSTRequestCommand(String url, JSONObject body, Action<Object> callback, boolean isAuthRequest) {
        this.url = url;
        this.body = body;
        this.callback = callback;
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
        // Ignores isAuthRequest: the authorization header is built whenever a token is stored, and
        // null comes back only when there is none. A new map is built on each call.
        String token = UserContext.getToken();
        if(Strings.isEmpty(token))return  null;
        Map<String, String> heads = new HashMap<>();
        heads.put("authorization", "auth " + token);
        return heads;
    }

    @Override
    public Action getCallback() {
        return this.callback;
    }

    @Override
    public boolean isAuthRequest() {
        return this.isAuthRequest;
    }

    @Override
    public Map<String, String> getPostParams() {
        // Always null, because the data travels in the JSON body rather than in form fields.
        return null;
    }

    public JSONObject getBody() { return this.body; }
}
