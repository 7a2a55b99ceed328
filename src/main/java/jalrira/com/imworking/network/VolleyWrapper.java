/*
 * Holds one static Volley request queue, built lazily from the application context that the
 * constructor stores. A VolleyWrapper must therefore be constructed before getRequestQueue first
 * runs.
 */
package jalrira.com.imworking.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jalrira.com.imworking.SharedApp;

/**
 * Network wrapper around a shared Volley request queue.
 */
public class VolleyWrapper {

    private static final Object TAG = "VolleyWrapper";
    private static RequestQueue sRequestQueue;
    private static Context applicationContext;

    public VolleyWrapper() {
        applicationContext = SharedApp.getInstance();
    }


    public static RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(applicationContext);
        }

        return sRequestQueue;
    }

    public static <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to "VolleyWrapper", so every queued request carries a tag
        // that the queue's cancelAll can match.
        req.setTag((TextUtils.isEmpty(tag) ? TAG : tag));
        getRequestQueue().add(req);
    }

}
