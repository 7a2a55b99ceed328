/*
 * Turns incoming push messages into a system notification that opens LandingActivity, and stores
 * refreshed push tokens through UserContext. A notification is built only from the message's data
 * payload: "content" is required and "title" falls back to a default string, while the
 * notification payload is only logged. createNotification does the building and posting, and
 * onMessageReceived wraps it so a failure is logged and reported instead of leaving the handler.
 */
package jalrira.com.imworking.services.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jalrira.com.imworking.LandingActivity;
import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.util.EventReporter;
import jalrira.com.imworking.util.Strings;

public class PunchyMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PunchyMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Any exception while building or posting is caught here, logged and sent to
        // EventReporter, so a malformed payload cannot propagate out of onMessageReceived.
        try {
            createNotification(remoteMessage);
        } catch (Exception e) {
            Log.e(TAG, "Unable to present notification from push", e);
            EventReporter.reportException(e, "Unable to present notification from push");
        }
    }

    /**
     * Keeps a new push token; the wizard and the map screen send a kept token to the server.
     */
    @Override
    public void onNewToken(String token) {
        UserContext.savePushToken(token);
    }

    /**
     * Returns the posted notification, or null when there is no content text and nothing was
     * posted; onMessageReceived ignores the return value.
     */
    private Notification createNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, LandingActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a LandingActivity already in the task,
        // removing activities above it, instead of starting another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(SharedApp.getInstance(), 1231, intent,
                PendingIntent.FLAG_ONE_SHOT);
        String contentText = getContentText(remoteMessage);
        // Only the content is required: data {"title":"Hi"} with no "content" posts nothing, while
        // {"content":"x"} posts with the default title.
        if (Strings.isEmpty(contentText)){
            return null;
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(SharedApp.getInstance());
        notificationBuilder.setContentTitle(getTitle(remoteMessage));
        notificationBuilder.setContentText(contentText);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setSmallIcon(R.drawable.ic_location_on_black_24dp);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(SharedApp.getInstance().getResources(),
                R.drawable.ic_launcher));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();

        Application context = SharedApp.getInstance();
        // Hide the system "right_icon" view so the large icon is not shown twice
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Finds the framework's "right_icon" view id by name; a result of 0 means the platform
            // has no such id, and no view is touched.
            int idRef = context.getResources().getIdentifier("right_icon", "id",
                    android.R.class.getPackage().getName());
            if (idRef != 0) {
                // The collapsed view is only changed when the notification also has a content
                // intent, which the builder always sets here.
                if (notification.contentIntent != null && notification.contentView != null) {
                    notification.contentView.setViewVisibility(idRef, View.INVISIBLE);
                }

                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(idRef, View.INVISIBLE);
                }

                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(idRef, View.INVISIBLE);
                }
            }
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every push uses the fixed id 1001, so a new message replaces the previous notification
        // rather than adding a second one.
        notificationManager.notify(1001 , notification);
        return notification;
    }

    /**
     * Uses data "title", falling back to nt_default_title when the message is null, the data map
     * is null or empty, or the title is empty.
     */
    private String getTitle(RemoteMessage remoteMessage){
        if (remoteMessage == null) {
            return getString(R.string.nt_default_title);
        }
        Map<String, String> data = remoteMessage.getData();
        if (data == null || data.isEmpty()) {
            return getString(R.string.nt_default_title);
        }
        String title = data.get("title");
        if (Strings.isEmpty(title)) {
            return getString(R.string.nt_default_title);
        }
        return  title;
    }

    /**
     * Follows the same checks as getTitle but returns null instead of a default;
     * createNotification treats that null as "post nothing".
     */
    private String getContentText(RemoteMessage remoteMessage){
        if (remoteMessage == null) {
            return null;
        }
        Map<String, String> data = remoteMessage.getData();
        if (data == null || data.isEmpty()) {
            return null;
        }
        String content = data.get("content");
        if (Strings.isEmpty(content)) {
            return null;
        }
        return  content;
    }
}
