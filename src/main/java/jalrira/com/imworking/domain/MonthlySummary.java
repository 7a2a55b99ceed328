/*
 * Holds a month's total hours and its daily records keyed by date, and turns such a map into a
 * list of records ordered by day.
 */
package jalrira.com.imworking.domain;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.SortedList;

import java.util.Date;
import java.util.Map;

public class MonthlySummary {
    private double totalHours;
    private Map<Date, DailyRecord> byDateSummary;

    public double getTotalHours() {
        return totalHours;
    }

    @Keep
    public void setTotalHours(double totalHours) {
        this.totalHours = totalHours;
    }

    public Map<Date, DailyRecord> getByDateSummary() {
        return byDateSummary;
    }

    @Keep
    public void setByDateSummary(Map<Date, DailyRecord> byDateSummary) {
        this.byDateSummary = byDateSummary;
    }

    /**
     * Builds a SortedList of the map's non-null values ordered by getDay ascending, so map
     * iteration order does not matter: records for the 3rd, 1st and 2nd end at positions 0, 1 and
     * 2 as the 1st, 2nd and 3rd. A null map gives an empty list.
     */
    public static SortedList<DailyRecord> toSortedDateList(Map<Date, DailyRecord> summary) {
        SortedList<DailyRecord> sortedList = new SortedList<>(DailyRecord.class, new SortedList.Callback<DailyRecord>() {
            @Override
            public int compare(DailyRecord o1, DailyRecord o2) {
                return o1.getDay().compareTo(o2.getDay());
            }

            // These callbacks do nothing, so no view is told about inserts; the list is only
            // filled and returned.
            @Override
            public void onInserted(int position, int count) {

            }

            @Override
            public void onRemoved(int position, int count) {

            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {

            }

            @Override
            public void onChanged(int position, int count) {

            }

            @Override
            public boolean areContentsTheSame(DailyRecord oldItem, DailyRecord newItem) {
                return false;
            }

            // Returning false means no two records are ever treated as one item, so records with
            // equal days are both kept.
            @Override
            public boolean areItemsTheSame(DailyRecord item1, DailyRecord item2) {
                return false;
            }
        });

        if (summary == null)
            return sortedList;

        for (Map.Entry<Date, DailyRecord> entry : summary.entrySet()) {
            DailyRecord dailyRecord = entry.getValue();
            if (dailyRecord == null)
                continue;

            sortedList.add(dailyRecord);
        }

        return sortedList;
    }

}
