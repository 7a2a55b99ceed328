/*
 * Base screen that owns the fragment manager and, for as long as it lives, listens on the shared
 * event aggregator, turning each ErrorEvent into an alert dialog. Fragments are stacked with a
 * back-stack name equal to their class name and a tag equal to their stack position, which lets
 * getCurrentFragment find the top one by tag. It also offers dialog and snackbar helpers, toggles
 * top-bar menu items and picks a back arrow that matches the layout direction.
 */
package jalrira.com.imworking.ui_components;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import jalrira.com.imworking.R;
import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.ErrorEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.IEvent;
import jalrira.com.imworking.util.IEventListener;

public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so attacheFragment and removeFragment work only after onCreate has
     * run.
     */
    private FragmentManager fragmentManager;
    /**
     * Stays null until assigned outside this class; hideOption tolerates null, while showOption
     * needs it set.
     */
    protected Menu topBarMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // Registered under a key of this screen's own, the same key that onDestroy removes, so
        // another screen's onDestroy leaves it in place.
        EventAggregator.getInstance().register("BaseActivity" + hashCode(), new IEventListener() {
            @Override
            public void notify(IEvent event) {
                if (event instanceof ErrorEvent) {
                    ErrorEvent error = (ErrorEvent) event;
                    // The error gets a single "OK" button and no callback; events of any other
                    // type are ignored.
                    showAlertDialog(error.getMessage(), null, "OK", null);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventAggregator.getInstance().unRegister("BaseActivity" + hashCode());
    }

    protected void attacheFragment(Fragment fr, int holderContainerId) {
        String backStateName = fr.getClass().getName();
        // With flags 0, this pops every entry above the most recent one named after fr's class.
        // When it pops something, that earlier instance is shown again and fr is not added.
        boolean fragmentPurged = fragmentManager.popBackStackImmediate(backStateName, 0);
        if (!fragmentPurged) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The tag is the back-stack count before the add, so fragments get "0", "1", "2" in
            // order. With 2 entries, the new fragment is tagged "2" and the count becomes 3, so
            // getCurrentFragment looks up tag "2".
            ft.add(holderContainerId, fr, Integer.toString(getFragmentCount()));
            ft.addToBackStack(fr.getClass().getName());
            ft.commit();
        }
    }

    protected void removeFragment(Fragment fr) {
        if (fr == null)
            return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The removal commits asynchronously and the top back-stack entry is then popped, so the
        // stack count drops by one.
        ft.remove(fr);
        ft.commit();
        fragmentManager.popBackStack();
    }

    public void showAlertDialog(String message, Action<Boolean> callBack, String action1, String action2) {

        if (!isFinishing()) {
            // Only this variant colours the first button, using negative_secondary; showDialog
            // keeps the layout's colour.
            int secondaryIconColor = ContextCompat.getColor(SharedApp.getInstance(), R.color.negative_secondary);
            CustomAlertDialogBuilder.build(BaseActivity.this, message, callBack, action1, action2, secondaryIconColor).show();
        }
    }

    public void showDialog(String message, Action<Boolean> callBack, String action1, String action2) {
        // Skipped while the activity is finishing, like showAlertDialog, so no dialog is attached
        // to a closing window.
        if (!isFinishing()) {
            CustomAlertDialogBuilder.build(BaseActivity.this, message, callBack, action1, action2).show();
        }
    }

    public void showSnackBar(View container, String message) {
        Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show();
    }

    protected int getFragmentCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    protected Fragment getCurrentFragment() {
        return getFragmentAt(getFragmentCount() - 1);
    }

    private Fragment getFragmentAt(int i) {
        // Returns null when the back stack is empty; otherwise it looks the fragment up by the
        // position tag given in attacheFragment.
        return (this.getFragmentCount() > 0) ? getSupportFragmentManager().findFragmentByTag(Integer.toString(i)) : null;
    }

    /**
     * topBarMenu must contain the id. Before the menu is created there is nothing to hide, and
     * onCreateOptionsMenu hides the options itself.
     */
    public void hideOption(int id) {
        if (topBarMenu == null) return;
        MenuItem item = topBarMenu.findItem(id);
        item.setVisible(false);
    }

    public void showOption(int id) {
        // Needs topBarMenu set and the id present in it.
        MenuItem item = topBarMenu.findItem(id);
        item.setVisible(true);
    }

    public void setBackArrowIconOnTopbar() {
        ActionBar actionBar = getSupportActionBar();
        // Layout direction can only be read from API 17 on, so older devices always get the
        // back-pointing arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (this.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                // In right-to-left layouts the forward arrow is used, so it points toward the
                // start side of the screen.
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_forward_white_24dp);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            }
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }
}
