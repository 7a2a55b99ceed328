/*
 * Checks ImageFetcher against a local HTTP server: a served PNG ends up as a bitmap in the
 * ImageView, and a 404 leaves the view's existing placeholder drawable in place.
 */
package jalrira.com.imworking.services;

import static jalrira.com.imworking.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import jalrira.com.imworking.R;
import jalrira.com.imworking.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

    @Test
    public void loadsTheImageAndKeepsThePlaceholderOnFailure() throws Exception {
        TestEnv.reset();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        // Port 0 lets the system pick a free port on the loopback address; the actual port is read
        // back below to build the base URL.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/avatar.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        AtomicInteger misses = new AtomicInteger();
        images.createContext("/missing.png", exchange -> {
            misses.incrementAndGet();
            // A length of -1 sends the 404 with no body; misses counts how many requests reached
            // this path.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        images.start();
        String base = "http://127.0.0.1:" + images.getAddress().getPort();
        try {
            ImageView loaded = new ImageView(RuntimeEnvironment.getApplication());
            ImageFetcher.getInstance().fetch(base + "/avatar.png", loaded);
            waitUntil(() -> loaded.getDrawable() instanceof BitmapDrawable);
            // The width must match the launcher PNG served above, 48 pixels, so the view holds
            // that image and not some other drawable.
            assertEquals(48, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());

            ImageView failed = new ImageView(RuntimeEnvironment.getApplication());
            failed.setImageResource(R.drawable.profile_placeholder);
            Drawable placeholder = failed.getDrawable();
            ImageFetcher.getInstance().fetch(base + "/missing.png", failed);
            // The miss counter proves the request was made; settle then gives any answer posted to
            // the main looper time to run before the drawable is compared.
            waitUntil(() -> misses.get() == 1);
            TestEnv.settle();
            assertSame(placeholder, failed.getDrawable());
        } finally {
            // Stopping with no delay frees the port even when an assertion failed.
            images.stop(0);
        }
    }
}
