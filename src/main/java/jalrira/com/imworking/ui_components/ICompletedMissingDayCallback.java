/*
 * Callback contract for finishing or removing a missing-day entry, passing the chosen action
 * string and, on completion, the item's adapter position.
 */
package jalrira.com.imworking.ui_components;

import jalrira.com.imworking.domain.MissingDay;
import jalrira.com.imworking.util.Action;

public interface ICompletedMissingDayCallback {
    void onComplete(String selectedAction, MissingDay itemRequestedForRemoval, int arrayPositionInTheAdapter);
    void onRemovedItem(MissingDay itemRequestedForRemoval, String selectedAction, Action callback);
}
