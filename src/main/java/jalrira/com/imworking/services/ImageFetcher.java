/*
 * Issues a Volley image request for a URL and, if it succeeds, sets the decoded bitmap on the
 * given view. The single shared instance keeps no state of its own between calls.
 */
package jalrira.com.imworking.services;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import jalrira.com.imworking.network.ApplicationAPI;

/**
 * Loads an image from a URL into an ImageView. A failed load leaves the view as it was.
 */
public class ImageFetcher {
    private static ImageFetcher instance;

    public static synchronized ImageFetcher getInstance() {
        if (instance == null) {
            instance = new ImageFetcher();
        }
        return instance;
    }

    public void fetch(String url, final ImageView imageView) {
        // A max width and height of 0 ask Volley to decode at full size; CENTER_INSIDE and
        // ARGB_8888 govern any scaling and the pixel format.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // keep the placeholder
            }
        });
        ApplicationAPI.getInstance().addToRequestQueue(request, "ImageFetcher");
    }
}
