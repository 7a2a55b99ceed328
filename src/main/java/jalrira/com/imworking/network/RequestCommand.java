/*
 * Everything ApplicationAPI reads to build, authorize and answer one request.
 */
package jalrira.com.imworking.network;

import java.util.Map;

import jalrira.com.imworking.util.Action;

public interface RequestCommand {

    int getMethod();
    String getUrl();
    Map<String, String> getHeader();
    Map<String, String> getPostParams();
    Action getCallback();
    boolean isAuthRequest();

}
