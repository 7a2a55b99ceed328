/*
 * Base for services that run in the foreground and pass each start command to a subclass. Creating
 * the service posts an ongoing low-importance notification and promotes the service to the
 * foreground. Each onStartCommand logs, calls onHandleIntent synchronously, and returns
 * START_NOT_STICKY so the system does not recreate the service with a null intent after killing
 * it. The static builder helper makes sure the notification channel exists on Android O and later
 * before a builder for it is returned.
 */
package jalrira.com.imworking;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Date;

public abstract class ForegroundService extends Service {

    @Override
    public void onCreate() {
        // The foreground notification is posted before super.onCreate, so promotion to the
        // foreground is the first thing the service does.
        createAndShowForegroundNotification();
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("ContinuesIntentService", "foreground notification");
    }

    private void createAndShowForegroundNotification() {
        // The "PUNCHY_ABOUT_TIME" channel is created with low importance the first time it is
        // needed. After that, the existing channel is reused.
        NotificationCompat.Builder builder = getNotificationBuilder(this, "PUNCHY_ABOUT_TIME", NotificationManager.IMPORTANCE_LOW);
        builder.setOngoing(true);

        builder.setSmallIcon(R.drawable.ic_sync);
        builder.setLargeIcon(BitmapFactory.decodeResource(SharedApp.getInstance().getResources(), R.drawable.ic_launcher));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("Punchy is syncing...");

        Notification notification = builder.build();
        Log.d("preStartForeground", new Date().toString());
        // Each subclass uses the same fixed id 1011, so their foreground notifications share one
        // slot.
        startForeground(1011, notification);
        Log.d("postStartForeground", new Date().toString());
    }

    public static NotificationCompat.Builder getNotificationBuilder(Context context, String channelId, int importance) {
        // Channels exist only from API 26. On older versions, the compat builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
        }

        return new NotificationCompat.Builder(context, channelId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.app_name);
        String description = "Punchy background tasks";
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);
            // An existing channel is left unchanged, so a later call with another importance keeps
            // the first one.
            if (nChannel == null) {
                nChannel = new NotificationChannel(id, appName, importance);
                nChannel.setDescription(description);
                nm.createNotificationChannel(nChannel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        onHandleIntent(intent);
        // onHandleIntent has already returned by this point. Any work it started must stop the
        // service itself.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Clients can only start these services.
        return null;
    }

    /**
     * Runs on the thread that calls onStartCommand, which is normally the main thread, so long
     * blocking work here delays the app's UI thread.
     */
    protected abstract void onHandleIntent(Intent intent);
}
