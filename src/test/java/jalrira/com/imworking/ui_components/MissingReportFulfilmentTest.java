/*
 * Checks isValidTimes on MissingReportFulfilment: it must be true only when both times are set and
 * enter is strictly before exit. Equal, reversed or null times are rejected, and so is a
 * fulfilment built from a reason and a note.
 */
package jalrira.com.imworking.ui_components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

public class MissingReportFulfilmentTest {

    /**
     * Every case uses the Date constructor with the same two leading flags; only the enter and
     * exit dates vary.
     */
    private static boolean valid(Date enter, Date exit) {
        return new MissingReportFulfilment(false, true, enter, exit).isValidTimes();
    }

    @Test
    public void timesAreValidOnlyWhenBothAreSetAndEnterIsBeforeExit() {
        // The dates are 9 and 18 hours after the epoch (32,400,000 and 64,800,000 ms), so only
        // their order matters.
        Date nine = new Date(9 * 3600000L);
        Date six = new Date(18 * 3600000L);
        assertTrue(valid(nine, six));
        assertFalse(valid(six, nine));
        assertFalse(valid(nine, nine));
        assertFalse(valid(null, six));
        assertFalse(valid(nine, null));
        assertFalse(new MissingReportFulfilment(false, false, "sick", "").isValidTimes());
    }
}
