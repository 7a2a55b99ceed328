/*
 * Lets the pager adapter push a page's loaded total back to the screen.
 */
package jalrira.com.imworking.ui_components.monthlyHours;

public interface IHoursTableLayoutWrapper {
    void setTotalHours(int position);
}
