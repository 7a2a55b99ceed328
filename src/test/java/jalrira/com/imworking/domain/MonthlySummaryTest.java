/*
 * Checks three things: the ISO-date Gson reads date strings, with or without milliseconds, both as
 * map keys and as field values; toSortedDateList drops null days and orders the rest by day; and
 * user info whose date will not parse reads back as null.
 */
package jalrira.com.imworking.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.SortedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Map;

import jalrira.com.imworking.TestEnv;
import jalrira.com.imworking.util.GsonProvider;

@RunWith(RobolectricTestRunner.class)
public class MonthlySummaryTest {

    private static final String JSON = "{totalHours: 9.5, byDateSummary: {"
            + "'2024-03-07T00:00:00.000Z': {dateObject: '2024-03-07T00:00:00.000Z', hours: 1.5},"
            + "'2024-03-05T00:00:00Z': {dateObject: '2024-03-05T00:00:00Z', hours: 8,"
            + " entries: [{id: 'p1', date: '2024-03-05T09:00:00.000Z', action: 'enter'}]},"
            + "'2024-03-06T00:00:00.000Z': null}}";

    @Test
    public void isoDatesAreReadAsMapKeysAndTheDaysSortByDate() {
        MonthlySummary summary = GsonProvider.gsonWithISODateFormat().fromJson(JSON, MonthlySummary.class);
        Map<Date, DailyRecord> byDate = summary.getByDateSummary();
        assertEquals(3, byDate.size());
        // 1709596800000 is 2024-03-05T00:00Z, the key written without milliseconds; 1709629200000
        // is 9 h (32,400,000 ms) later, the entry's 09:00 time.
        assertEquals(8.0, byDate.get(new Date(1709596800000L)).getHours(), 0);
        assertEquals(new Date(1709629200000L), byDate.get(new Date(1709596800000L)).getEntries().get(0).getDate());
        // The 2024-03-06 key maps to JSON null, so the day is in the map but has no record.
        assertNull(byDate.get(new Date(1709683200000L)));

        SortedList<DailyRecord> days = MonthlySummary.toSortedDateList(byDate);
        // Of the three keys only the two non-null days survive, 5 March before 7 March, although
        // the JSON lists 7 March first.
        assertEquals(2, days.size());
        assertEquals(new Date(1709596800000L), days.get(0).getDay());
        assertEquals(new Date(1709769600000L), days.get(1).getDay());
        assertEquals(0, MonthlySummary.toSortedDateList(null).size());
    }

    @Test
    public void malformedUserInfoIsReportedAndReadAsNull() throws Exception {
        TestEnv.reset();
        UserContext.saveUserInfo("{unaccountedDays: [{_id: 'd1', day: 'yesterday'}]}");
        assertNull(UserContext.getUserInfo());
        UserContext.saveUserInfo("{unaccountedDays: [{_id: 'd1', day: '2024-03-05T00:00:00.000Z'}]}");
        assertEquals(new Date(1709596800000L), UserContext.getUserInfo().missingReportDays.get(0).day);
    }
}
