package jalrira.com.imworking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.TimeClockServer;

/**
 * The app's start on this machine, where its host is Robolectric: the stand-in server runs on
 * stub.port, LandingActivity is launched, its landing timer fires, and the screen it reached is
 * printed: the activity and the texts it shows. Run by the start profile, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TimeClockServer server = TimeClockServer.start(Integer.getInteger("stub.port"), new File("stubs/server/data.json"));
        try {
            Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
            print(landing);
            Intent next = null;
            for (int i = 0; i < 50 && next == null; i++) {
                Thread.sleep(100);
                next = shadowOf(landing).getNextStartedActivity();
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            print(activity);
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        StringBuilder screen = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), screen);
        System.out.print(screen);
    }

    private static void texts(View view, StringBuilder out) {
        // views hidden or outside the window, such as the other pages of a pager, are not shown
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            out.append("  [").append(((EditText) view).getHint()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
