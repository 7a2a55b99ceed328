/*
 * Drives the push-message service directly under Robolectric and checks its effects through the
 * shadow NotificationManager and UserContext. setUp resets the shared test state before each
 * service is created, so a token or notification from one test does not carry into the next.
 * Messages are built from alternating key and value strings and handed to onMessageReceived. The
 * result is read back as notification 1001, where null means nothing was posted.
 */
package jalrira.com.imworking.services.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalrira.com.imworking.LandingActivity;
import jalrira.com.imworking.R;
import jalrira.com.imworking.TestEnv;
import jalrira.com.imworking.domain.UserContext;

@RunWith(RobolectricTestRunner.class)
public class PunchyMessagingServiceTest {
    private PunchyMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        service = Robolectric.buildService(PunchyMessagingService.class).create().get();
    }

    private Notification shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up notification id 1001 only and returns null when nothing with that id was
        // posted, which the no-content test relies on.
        return shadowOf(manager).getNotification(1001);
    }

    /**
     * Pairs the arguments as key, value, key, value; an odd count makes data[i + 1] run past the
     * end of the array and throw.
     */
    private static RemoteMessage message(String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("server@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void aMessageWithContentIsShownAndOpensTheApp() {
        service.onMessageReceived(message("content", "3 days have no report"));
        Notification notification = shown();
        assertEquals(service.getString(R.string.nt_default_title), shadowOf(notification).getContentTitle().toString());
        assertEquals("3 days have no report", shadowOf(notification).getContentText().toString());
        assertEquals(LandingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second message posted under the same id replaces the first, so reading id 1001 again
        // shows the supplied title instead of the default one.
        service.onMessageReceived(message("title", "Hours", "content", "Please report"));
        assertEquals("Hours", shadowOf(shown()).getContentTitle().toString());
    }

    @Test
    public void aMessageWithoutContentShowsNothing() {
        service.onMessageReceived(message("title", "Hours"));
        assertNull(shown());
    }

    @Test
    public void aNewTokenIsKeptForTheServer() {
        service.onNewToken("token-7");
        assertEquals("token-7", UserContext.getPushToken());
    }
}
