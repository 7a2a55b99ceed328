/*
 * Builds MonthlyHoursAdapter on a bare FragmentActivity with a position listener that does
 * nothing, and checks that its twelve positions map to year and month pairs. Position 0 must match
 * the current year and month, and each later position must be one month earlier, with Calendar.add
 * rolling the year back. In March, for example, position 3 is December of the previous year.
 * Months are Calendar.MONTH values, so January is 0.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import jalrira.com.imworking.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class MonthlyHoursAdapterTest {

    @Test
    public void eachPositionIsOneMonthEarlierAcrossTheYear() throws Exception {
        TestEnv.reset();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MonthlyHoursAdapter adapter = new MonthlyHoursAdapter(activity.getSupportFragmentManager(),
                new ViewPager(activity), new RelativeLayout(activity), position -> { });
        assertEquals(12, adapter.getCount());
        Calendar expected = Calendar.getInstance();
        for (int position = 0; position < 12; position++) {
            Pair<Integer, Integer> yearMonth = adapter.getRequestParamsByPosition(position);
            assertEquals("position " + position, expected.get(Calendar.YEAR), (int) yearMonth.first);
            assertEquals("position " + position, expected.get(Calendar.MONTH), (int) yearMonth.second);
            expected.add(Calendar.MONTH, -1);
        }
    }
}
