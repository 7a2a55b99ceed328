/*
 * Checks the rule that refuses a punch repeating the last stored action. setUp clears the
 * singletons and stores a user, then each case stores a last punch through UserContext and asks
 * Punch.isValidPunch about a new one.
 */
package jalrira.com.imworking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import jalrira.com.imworking.domain.Company;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.util.GsonProvider;

@RunWith(RobolectricTestRunner.class)
public class PunchTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        UserContext.saveUser("Ada", "ada@test.example", GsonProvider.gson().fromJson("{companyName:'x'}", Company.class));
    }

    private static Punch punch(String action, Date time) {
        return Punch.create(time, action, null, true);
    }

    @Test
    public void aRepeatedActionIsRefusedOnlyOnTheSameDay() {
        Date now = new Date();
        assertTrue(Punch.isValidPunch(punch("enter", now)));

        // A stored enter one minute earlier makes a second enter on the same day invalid, while
        // exit, or enter a day later, still passes.
        UserContext.setLastPunchInfo(now.getTime() - 60000, "enter");
        assertFalse(Punch.isValidPunch(punch("enter", now)));
        assertTrue(Punch.isValidPunch(punch("exit", now)));
        assertTrue(Punch.isValidPunch(punch("enter", new Date(now.getTime() + DAY))));

        UserContext.setLastPunchInfo(now.getTime() - 60000, "exit");
        // Upper-case EXIT is refused after a stored exit, so the action comparison ignores case.
        assertFalse(Punch.isValidPunch(punch("EXIT", now)));
        assertTrue(Punch.isValidPunch(punch("enter", now)));
        assertFalse(Punch.isValidPunch(null));
    }
}
