/*
 * Downloads a monthly hours CSV by POSTing the given params to the hours-CSV endpoint through
 * Volley, with auth headers when a token exists. The response bytes are written to a new temp file
 * in the app cache directory, the same directory CachedFileProvider serves, and only the bare file
 * name reaches the callback. Any failure (null body, I/O error, network error) gives the callback
 * null instead. The params map must carry numeric "month" and a "year" value, because the file
 * name is built from them.
 */
package jalrira.com.imworking.services.monthlyHours;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.network.ApplicationAPI;
import jalrira.com.imworking.network.InputStreamVolleyRequest;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.Constants;
import jalrira.com.imworking.util.DateUtils;
import jalrira.com.imworking.util.Strings;

public class CSVFetcher {

    private static final String TAG = "CSVFetcher";

    private static CSVFetcher instance;
    public static CSVFetcher getInstance() {
        if (instance == null) {
            instance = new CSVFetcher();
        }
        return instance;
    }

    public void fetchFile(final HashMap<String, String> params, final Action<String> callback){

        String url = Constants.Http.GET_HOURS_CSV;
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        Log.d(TAG, "Got new response: " + response + "callback is null = " + (callback == null ? "true" : "false"));

                        if (response != null){
                            // createTempFile inserts a generated part between this prefix and
                            // ".csv", so repeated downloads of the same month never overwrite each
                            // other; its three-character prefix minimum is always met because the
                            // name contains two underscores plus the year text.
                            String fileName = constructFileName(params);
                            File file = null;
                            try {
                                file = File.createTempFile(fileName, ".csv", SharedApp.getInstance().getCacheDir());
                                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                                    outputStream.write(response);
                                    outputStream.flush();
                                }
                                // Only the name, not the full path, is passed back; the receiver
                                // must resolve it against the cache directory.
                                safeCallback(callback, file.getName());
                            } catch (FileNotFoundException e) {
                                Log.e(TAG, "FileNotFoundException", e);
                                safeCallback(callback, null);
                            } catch (IOException e) {
                                Log.e(TAG, "IOException", e);
                                safeCallback(callback, null);
                            }
                        } else {
                            safeCallback(callback, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the server sent a body, the error is replaced by one whose message
                        // is that body, so the log shows the server's reply; the callback still
                        // only receives null.
                        error = parseNetworkError(error);
                        Log.e(TAG, "an exception was throw while trying to fetch from: " + url, error);
                        safeCallback(callback, null);
                    }
                }, params, getAuthHeaders());


        ApplicationAPI.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * The callback is optional; every outcome goes through here, so a null callback is skipped
     * instead of throwing.
     */
    private void safeCallback(Action<String> callback, String fileName){
        if (callback != null) {
            callback.call(fileName);
        }
    }

    private String constructFileName(HashMap<String, String> params){
        // "month" must parse as an integer; a missing or non-numeric value throws
        // NumberFormatException, which the IOException handlers around this call do not catch.
        String monthName = DateUtils.getMonthName(Integer.parseInt(params.get("month")));
        return UserContext.getUser().getName() + "_" + monthName + "_" + params.get("year");
    }

    private VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        if (networkResponse != null) {
            byte[] data = networkResponse.data;
            if (data != null){
                volleyError = new VolleyError(new String(data));
            }
        }
        return volleyError;
    }

    /**
     * Returns null when there is no token, so the request carries neither header; otherwise sends
     * "auth <token>" and the locale's language code, such as "en".
     */
    private Map<String, String> getAuthHeaders(){
        String token = UserContext.getToken();
        if (Strings.isEmpty(token)) {
            return null;
        }
        Map<String, String> authHeaders = new HashMap<>();
        authHeaders.put("authorization", "auth " + token);
        String lang = SharedApp.getInstance().getResources().getConfiguration().locale.getLanguage();
        authHeaders.put("accept-language", lang);
        return authHeaders;
    }
}
