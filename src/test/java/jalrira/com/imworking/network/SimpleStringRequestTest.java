/*
 * Feeds BasicNetwork a stack that only times out, to check that a SimpleStringRequest stops after
 * five attempts, the first plus four retries, and surfaces Volley's TimeoutError.
 */
package jalrira.com.imworking.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SimpleStringRequestTest {

    @Test
    public void aRequestThatKeepsTimingOutFailsAfterFourRetries() throws Exception {
        int[] attempts = new int[1];
        BaseHttpStack timingOut = new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException {
                // a connection error ends a run that would retry for ever
                if (++attempts[0] > 5) throw new ConnectException("a sixth attempt");
                throw new SocketTimeoutException();
            }
        };
        SimpleStringRequest request = new SimpleStringRequest(Request.Method.GET, "http://127.0.0.1/", null, null, r -> { }, e -> { });
        try {
            // performRequest runs every attempt synchronously on this thread and consults the
            // request's retry policy after each timeout.
            new BasicNetwork(timingOut).performRequest(request);
            fail("no error");
        } catch (TimeoutError expected) {
            // Exactly five calls reached the stack. A sixth would have thrown ConnectException,
            // which Volley reports as a different error that this catch does not take.
            assertEquals(5, attempts[0]);
        }
    }
}
