/*
 * Lets a fragment set its own action-bar title and icon and give its menu item index.
 */
package jalrira.com.imworking.ui_components;

public interface INavigationAwareFragment {

    void setTitleOnActionBar();
    void setIconOnActionBar();
    int getMenuItemIndex();

}
