/*
 * Checks that a fresh install goes from the landing screen to the first page of the registration
 * wizard, the company PIN page.
 */
package jalrira.com.imworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalrira.com.imworking.ui_components.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallLandsOnTheCompanyPinPage() throws Exception {
        // Clears stored state so the landing screen sees a fresh install.
        TestEnv.reset();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        Intent next = null;
        // The landing screen starts the next screen asynchronously, so this polls up to 50 times,
        // 100 ms apart, which is about 5 seconds, for the started intent.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(landing).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the intent the landing screen sent, so the test checks the
        // screen that was actually asked for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        EditText pin = main.findViewById(R.id.pin_code);
        assertNotNull(pin);
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
    }
}
