/*
 * Hooks a fragment implements to react to new-entry and share actions.
 */
package jalrira.com.imworking.ui_components;

public interface IHoursTableOptionsAwareFragment {
    void onNewEntrySelected();
    void onShareClick();
}
