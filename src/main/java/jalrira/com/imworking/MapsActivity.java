/*
 * Hosts the home screen: a map of the user's company locations and their own position, with a
 * navigation drawer that opens the hours, settings and missing-report screens as fragments over
 * the map. onCreate wires things in a fixed order (toolbar, map request, drawer, view lookups,
 * header info, push token, intent navigation, event listener), because later steps use views found
 * by earlier ones. The fragment back stack drives the toolbar title, drawer selection and floating
 * button: an empty stack restores the map state. Missing report days come from UserInfoAPI and are
 * cached in userInfo, which decides whether the bottom bar and drawer entry are shown.
 */
package jalrira.com.imworking;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jalrira.com.imworking.domain.Company;
import jalrira.com.imworking.domain.IDayHolder;
import jalrira.com.imworking.domain.Location;
import jalrira.com.imworking.domain.MissingDay;
import jalrira.com.imworking.domain.User;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.domain.UserInfo;
import jalrira.com.imworking.services.ImageFetcher;
import jalrira.com.imworking.services.UserInfoAPI;
import jalrira.com.imworking.ui_components.BaseActivity;
import jalrira.com.imworking.ui_components.CompleteMissingReportsFragment;
import jalrira.com.imworking.ui_components.CustomAlertDialogBuilder;
import jalrira.com.imworking.ui_components.IHoursTableOptionsAwareFragment;
import jalrira.com.imworking.ui_components.INavigationAwareFragment;
import jalrira.com.imworking.ui_components.MainActivity;
import jalrira.com.imworking.ui_components.MenuSettingsFragment;
import jalrira.com.imworking.ui_components.monthlyHours.AddPunchDialog;
import jalrira.com.imworking.ui_components.monthlyHours.EmployeeHoursFragment;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.BackgroundProcessEvent;
import jalrira.com.imworking.util.EntryUpdatedEvent;
import jalrira.com.imworking.util.EventAggregator;
import jalrira.com.imworking.util.IEvent;
import jalrira.com.imworking.util.IEventListener;
import jalrira.com.imworking.util.Strings;
import jalrira.com.imworking.util.UiUtils;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    private TextView employeeName;
    private TextView lastSeen;
    private TextView companyName;
    private GoogleMap mMap;
    private LatLng currPosition;

    private Marker myLocationMarker;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private MenuItem selected;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private MenuSettingsFragment settingsFragment = null;
    private EmployeeHoursFragment employeeHoursFragment = null;
    private CompleteMissingReportsFragment missingReportsFragment = null;
    private ImageView profileImage;
    private View fab;
    private View missingDaysBar;
    private TextView missingDaysNote;
    private ViewGroup sceneRoot;
    private UserInfo userInfo;
    private TextView missingDaysSubTitle;
    private View overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on each other: initMembers reads the drawer header from
        // navigationView, set by setupDrawerLayout, and setEmployeeInfo writes into header views
        // found by initMembers. checkNavigationFromIntent may open settings, which hides the fab,
        // and the event listener toggles overlay, so both run after initMembers.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);

        initToolbar();
        setUpMapIfNeeded();
        setupDrawerLayout();
        initMembers();
        setEmployeeInfo();
        sendPushToken();
        checkNavigationFromIntent();
        listenToBackgroundProcessing();
    }

    /**
     * Registered under the key "MapsActivity" until onDestroy. An updated entry refetches missing
     * days without animating the bar. A background process toggles the overlay, and other events
     * are ignored.
     */
    private void listenToBackgroundProcessing() {

        // The overlay change is posted with runOnUiThread so that a notification delivered off the
        // main thread still updates the view on the main thread.
        EventAggregator.getInstance().register("MapsActivity", new IEventListener() {
            @Override
            public void notify(IEvent event) {
                if (event instanceof EntryUpdatedEvent){
                    // The bar is not animated here, so an edit updates the counts and texts
                    // without moving the bar or the button.
                    refreshMissingDaysList(false);
                    return;
                }
                if (!(event instanceof BackgroundProcessEvent)) return;

                if (((BackgroundProcessEvent)event).isDuringProcess()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            overlay.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            overlay.setVisibility(View.INVISIBLE);
                        }
                    });
                }

            }
        });
    }

    /**
     * Only the value "settings" (in any letter case) under the MENUE_SCREEN_KEY extra opens a
     * screen. A missing or empty extra, or any other value, leaves the map showing. A null item is
     * passed because no drawer entry was tapped.
     */
    private void checkNavigationFromIntent() {
        Intent intent = getIntent();
        if (intent != null){
            String screenKey = intent.getStringExtra("MENUE_SCREEN_KEY");
            if (Strings.isEmpty(screenKey)) return;

            if (screenKey.equalsIgnoreCase("settings")){
                openSettingsScreen(null);
            }
        }
    }

    /**
     * The token is sent only when one is stored. A null callback is passed, so the result of the
     * save is not handled here.
     */
    private void sendPushToken() {
        String pushToken = UserContext.getPushToken();
        if (!Strings.isEmpty(pushToken))
            UserInfoAPI.getInstance().savePushToken(pushToken, null);
    }

    private void setupDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        navigationView.setNavigationItemSelectedListener(new  NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {

                // Tapping the entry that is already selected does nothing, and returning false
                // tells the view not to treat it as a new selection.
                if (selected != null &&  selected == menuItem)
                    return false;

                switch (menuItem.getItemId()){
                    case R.id.my_hours_btn:
                        openMyHoursView(menuItem);
                        break;

                    case R.id.settings_btn:
                        openSettingsScreen(menuItem);
                        break;

                    case R.id.log_out:
                        logout(menuItem);
                        break;

                    case R.id.complete_hours_btn:
                        showMissingDaysList();
                        break;
                    default:
                        break;
                }
                // Log out is never kept checked, because the user may cancel the dialog. Every
                // other entry becomes the recorded selection, which the back stack listener and
                // uncheckedSelectedMenuItem later clear.
                if (menuItem.getItemId() != R.id.log_out) {
                    selected = menuItem;
                    menuItem.setChecked(true);
                } else{
                    menuItem.setChecked(false);
                }

                drawerLayout.closeDrawers();
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The home button does double duty: with any fragment on the back stack it closes the
            // top one, and with an empty stack it opens the drawer.
            case android.R.id.home:
                if (getFragmentCount() > 0){
                    removeFragment(getCurrentFragment());
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }

                return true;
            case R.id.share_hours:
                // Both options forward to the current fragment, cast to
                // IHoursTableOptionsAwareFragment. They are hidden on the map and only become
                // visible while a fragment using them is shown.
                if (item.isVisible()){
                    ((IHoursTableOptionsAwareFragment) getCurrentFragment()).onShareClick();
                }
                return false;
            case R.id.new_entry:
                if (item.isVisible()){
                    ((IHoursTableOptionsAwareFragment) getCurrentFragment()).onNewEntrySelected();
                }
                return false;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is kept in topBarMenu before inflating so the hideOption calls right after, and
        // later calls from the back stack listener, act on this menu.
        topBarMenu = menu;

        // Inflate the menu from xml
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Share and new entry start hidden, because the map itself has no hours table to act on.
        hideOption(R.id.share_hours);
        hideOption(R.id.new_entry);

        return super.onCreateOptionsMenu(menu);
    }


    private void initToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is left empty on the map. Fragments set their own title and the back stack
        // listener clears it again when the stack empties.
        toolbar.setTitle("");

        setHomeIcon();
    }

    /**
     * Resets the up indicator to the menu icon. Fragments may swap it through setIconOnActionBar,
     * so it is set again whenever the back stack becomes empty.
     */
    private void setHomeIcon() {
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initMembers() {

        // Header views live inside the navigation view's first header, not in the activity layout,
        // so they are looked up from headerView.
        View headerView = navigationView.getHeaderView(0);
        fab = findViewById(R.id.fab);
        employeeName = headerView.findViewById(R.id.employee_name);
        lastSeen = headerView.findViewById(R.id.last_seen);
        companyName = headerView.findViewById(R.id.company_name);
        profileImage = headerView.findViewById(R.id.profile_image);
        sceneRoot = findViewById(R.id.content);
        missingDaysBar = findViewById(R.id.missingDaysBar);
        missingDaysNote = findViewById(R.id.missingDaysNote);
        missingDaysSubTitle = findViewById(R.id.missingDaysSubTitle);
        overlay = findViewById(R.id.hours_overlay);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                // With an empty stack the map is showing again: title, icon, options, drawer
                // selection, missing-days bar and fab all return to their map state.
                if (fragmentManager.getBackStackEntryCount() == 0 ) {
                    toolbar.setTitle("");
                    setHomeIcon();
                    hideOption(R.id.share_hours);
                    hideOption(R.id.new_entry);

                    uncheckedSelectedMenuItem();

                    showMissingDaysIndication();
                    showFab();
                } else{
                    Fragment currentFragment =  getCurrentFragment();
                    // Only fragments implementing INavigationAwareFragment update the toolbar and
                    // drawer. The fragment reports its own drawer index, so reaching a screen by
                    // back navigation checks the right entry. Other fragments leave the toolbar
                    // and the fab as they were.
                    if (currentFragment instanceof INavigationAwareFragment){
                        INavigationAwareFragment navigationAwareFragment = (INavigationAwareFragment) currentFragment;

                        navigationAwareFragment.setTitleOnActionBar();
                        navigationAwareFragment.setIconOnActionBar();

                        MenuItem newSelected = navigationView.getMenu().getItem(navigationAwareFragment.getMenuItemIndex());
                        newSelected.setChecked(true);
                        selected = newSelected;

                        // The hours screen keeps the fab (it adds entries there). Every other
                        // navigation-aware screen hides it.
                        if (currentFragment instanceof EmployeeHoursFragment){
                            restoreFabPosition();
                        } else {
                            hideFab();
                        }
                    }
                }
                // Runs for every back stack change, so the drawer never stays open over a newly
                // shown or removed screen.
                drawerLayout.closeDrawers();
            }
        });

        missingDaysBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMissingDaysList();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fab has two jobs: on the hours screen it adds an entry through that
                // fragment, and anywhere else it opens the punch dialog for today.
                if (getCurrentFragment() instanceof EmployeeHoursFragment){
                    ((IHoursTableOptionsAwareFragment)getCurrentFragment()).onNewEntrySelected();
                } else{
                    punch(view);
                }
            }
        });

    }

    /**
     * Clears both the check mark and the recorded selection, so the same entry can be chosen again
     * from the drawer.
     */
    private void uncheckedSelectedMenuItem() {

        if (selected != null){
            selected.setChecked(false);
            selected = null;
        }
    }

    private void setEmployeeInfo(){

        // Expects a signed-in user with a company and an email, since each is dereferenced without
        // a check. The avatar URL base can be overridden by the timeclock.avatarUrl system
        // property. The lower-cased email is hashed with MD5, and the query asks for a generated
        // identicon at 180 pixels when none exists.
        User employee = UserContext.getUser();
        String employeeName = employee.getName();
        String company = employee.getCompany().getCompanyName();
        String gravatarUrl = System.getProperty("timeclock.avatarUrl", "https://www.gravatar.com/avatar/")
                + Strings.md5(employee.getEmail().toLowerCase())
                + "?d=identicon&s=180";

        String lastReport = UserContext.getLastReportTimeFormatted();

        this.employeeName.setText(employeeName);
        this.companyName.setText(company);

        ImageFetcher.getInstance().fetch(gravatarUrl, profileImage);

        // With no recorded report the line is hidden instead of showing an empty label.
        if (Strings.isEmpty(lastReport))
            this.lastSeen.setVisibility(View.INVISIBLE);
        else
            this.lastSeen.setText("Last seen: " + lastReport);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();

        // Reset on every resume, so a title left by a fragment does not stay on the map screen.
        toolbar.setTitle("");

        // Reuses the cached userInfo when present. Only the first resume, or one with no data yet,
        // asks the server.
        showMissingDaysIndication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventAggregator.getInstance().unRegister("MapsActivity");
    }

    /**
     * Requests the map asynchronously if it has not been obtained yet.
     * <p>
     * Called from {@link #onResume()} as well, since {@link #onCreate(Bundle)} may not run again
     * when the user returns to this activity.
     * </p>
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }
    }

    private void setUpMap() {

        // Draws nothing without a company. Without either fine or coarse location permission it
        // also returns before any marker or location layer is added.
        Company company = UserContext.getUserCompany();
        if (company == null) return;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Turns on the blue my-location layer. The custom "you" marker below is drawn in addition
        // to it.
        mMap.setMyLocationEnabled(true);

        List<Location> list = company.getCompanyLocations();
        // With no locations the method stops here, so no location-change listener is set and the
        // camera is never moved.
        if (list == null || list.isEmpty()) return;

        final List<Marker> markers = new ArrayList<Marker>();

        for (Location loc :list){

            // Latitude and longitude are stored as strings, and Double.parseDouble throws
            // NumberFormatException for any that are not numbers.
            LatLng latlng = new LatLng(Double.parseDouble(loc.latitude), Double.parseDouble(loc.longitude));
            Marker marker = mMap.addMarker(new MarkerOptions().position(latlng).title(getString(R.string.office_title))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.office_marker)));
            // Each office marker opens its info window at once, so the title is visible without
            // tapping.
            marker.showInfoWindow();
            markers.add(marker);
        }

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(android.location.Location location) {
                // Each position update replaces the previous "you" marker rather than adding
                // another, so at most one exists at a time.
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                }
                currPosition = new LatLng(location.getLatitude(), location.getLongitude());
                myLocationMarker = mMap.addMarker(new MarkerOptions().position(currPosition)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.me_marker))
                        .title(getString(R.string.you_title)));

                animateCamera(markers, myLocationMarker);
            }
        });
        // Frames the office markers at once. myLocationMarker is still null on the first setup, so
        // only the offices are included until the first position update.
        animateCamera(markers, myLocationMarker);
    }

    /**
     * Builds bounds around every office marker plus the user's marker when one exists. setUpMap
     * only calls this with a non-empty list, which LatLngBounds.Builder.build needs, since it
     * throws when nothing was included.
     */
    private void animateCamera(final List<Marker> markers, final Marker myLocationMarker) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (Marker m : markers) {
            b.include(m.getPosition());
        }
        if (myLocationMarker != null) {
            b.include(myLocationMarker.getPosition());
        }

        LatLngBounds bounds = b.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 20);
        // The camera first jumps to the framed bounds with 20 pixels of padding, only to read the
        // zoom that fits them.
        mMap.moveCamera(cu);

        float currentZoom = mMap.getCameraPosition().zoom;
        // It then re-centres on the middle of the bounds at a zoom far below that value, so the
        // animation that follows to the same bounds plays as a zoom-in toward the markers.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), currentZoom - 200));

        mMap.animateCamera(cu);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is only set from here. setUpMapIfNeeded keeps requesting the map on resume until
        // this has run with a real map.
        if (googleMap == null) {
            // Could not get map.
            return;
        }
        // Successfully got the map. Call the method that allows the use of all the
        // map's features.
        mMap = googleMap;
        setUpMap();
    }

    public void catchMapClick(View view) {
        // Extra click on the map that does nothing
    }

    public void openMyHoursView(MenuItem item) {

        // A new fragment is made on every open. The done callback removes this instance, and the
        // field is overwritten on the next open.
        employeeHoursFragment = new EmployeeHoursFragment();

        // The slide transitions are only set on Lollipop and later. Older devices show the
        // fragment without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            employeeHoursFragment.setEnterTransition(new Slide(Gravity.RIGHT));
            employeeHoursFragment.setExitTransition(new Slide(Gravity.RIGHT));
        }

        employeeHoursFragment.setDoneCallback(new Action<Boolean>() {
            @Override
            public void call(Boolean data) {
                removeFragment(employeeHoursFragment);
            }
        });

        attacheFragment(employeeHoursFragment, R.id.main_container);
        // The hours screen keeps the fab, so it is shown and moved to its 20 dp margin, the
        // position used when the missing-days bar is collapsed.
        restoreFabPosition();
    }

    private void restoreFabPosition() {
        showFab();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // beginDelayedTransition before the margin change animates the move instead of
            // jumping. It is only called where the platform has it, KitKat and later.
            TransitionManager.beginDelayedTransition(sceneRoot);
        }

        CoordinatorLayout.LayoutParams fabLP = (CoordinatorLayout.LayoutParams ) fab.getLayoutParams();
        fabLP.bottomMargin = UiUtils.fromDpToPixel(20);
    }

    private void showMissingDaysList() {

        // The cached userInfo is passed as is. It is null if no fetch has returned yet.
        missingReportsFragment = new CompleteMissingReportsFragment();
        missingReportsFragment.setUserInfo(userInfo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            missingReportsFragment.setEnterTransition(new Slide());
            missingReportsFragment.setExitTransition(new Slide());
        }

        hideFab();
        attacheFragment(missingReportsFragment, R.id.main_container);
    }

    private void hideFab() {

        // Fades the fab out and slides it down by its own height plus 300 pixels over 150 ms,
        // enough to move it fully off the bottom edge.
        fab.animate()
                .alpha(0.0f)
                .translationY(fab.getHeight() + 300)
                .setDuration(150);
    }

    private void showFab() {
        // Reverses hideFab over 300 ms, back to full opacity and no vertical offset.
        fab.animate()
                .alpha(1.0f)
                .translationY(0)
                .setDuration(300);
    }


    /**
     * The item argument is unused, which lets checkNavigationFromIntent pass null. The done
     * callback removes this instance from the back stack.
     */
    public void openSettingsScreen(MenuItem item) {

        settingsFragment = new MenuSettingsFragment();
        settingsFragment.setDoneCallback(new Action<Boolean>() {
            @Override
            public void call(Boolean data) {
                removeFragment(settingsFragment);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settingsFragment.setEnterTransition(new Slide(Gravity.RIGHT));
            settingsFragment.setExitTransition(new Slide(Gravity.RIGHT));
        }

        hideFab();
        attacheFragment(settingsFragment, R.id.main_container);
    }

    public void logout(MenuItem item) {
        int color = ContextCompat.getColor(SharedApp.getInstance(), R.color.negative_secondary);

        CustomAlertDialogBuilder.build(
                this,
                getString(R.string.logout_messsage),
                new Action<Boolean>() {
                    @Override
                    public void call(Boolean yes) {

                        // On confirm, sign-out finishes first, then the start screen opens and
                        // this activity is finished, so Back does not return to the map. On
                        // cancel, the drawer selection that is still recorded is cleared.
                        if (yes){
                            UserContext.signOut(new Action<Boolean>() {
                                @Override
                                public void call(Boolean data) {
                                    Intent intent = new Intent(MapsActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else{
                            uncheckedSelectedMenuItem();
                        }
                    }
                }, getString(R.string.logout_positive_message),
                getString(R.string.logout_negative_message),
                color).show();
    }

    public void punch(final View view) {

        // getDay builds the current moment on each call, so the dialog always targets today. The
        // callback shows a "Saved" snackbar on the tapped view and dismisses the dialog.
        final AddPunchDialog addPunchDialog = AddPunchDialog.getInstance();
        addPunchDialog.show(this,
                new IDayHolder() {
                    @Override
                    public Date getDay() {

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        return calendar.getTime();
                    }
                });

        addPunchDialog.setCallback(new Action<Date>() {
            @Override
            public void call(Date data) {
                Snackbar.make(view, "Saved", Snackbar.LENGTH_SHORT).show();
                addPunchDialog.dismiss();
            }
        });
    }

    //region Missing days handling

    private void showMissingDaysIndication() {
        // With no cached data it fetches and animates the bar once the result arrives. Otherwise
        // it redraws from the cache without a network call.
        if (userInfo == null){
            refreshMissingDaysList(true);
        } else{
            handleMissingIndicationFromOnResume();
        }
    }

    /**
     * Replaces the cache with whatever comes back, null included. Texts and the bar only change
     * when there is at least one missing day, so a null or empty result leaves the current bar and
     * drawer entry as they are. withAnimation is false for edits, which only update the texts.
     */
    private void refreshMissingDaysList(final Boolean withAnimation) {
        UserInfoAPI.getInstance().fetch(new Action<UserInfo>() {
            @Override
            public void call(UserInfo data) {

                userInfo = data;
                if (userInfo == null) return;

                List<MissingDay> missingDays = userInfo.missingReportDays;
                if (missingDays == null || missingDays.isEmpty()) return;

                setMissingDaysText(missingDays);
                if (withAnimation){
                    animateMissingDaysBar();
                }
            }
        });
    }

    /**
     * Works from the cached userInfo only. An empty or null list hides the drawer entry and
     * collapses the bar, and a non-empty one refreshes the texts and expands it.
     */
    private void handleMissingIndicationFromOnResume()  {

        if (userInfo == null) return;

        List<MissingDay> missingDays = userInfo.missingReportDays;
        if (missingDays == null || missingDays.isEmpty()){
            hideMissingDaysText();
            hideAnimateMissingDaysBar();
            return;
        }

        setMissingDaysText(missingDays);
        animateMissingDaysBar();
    }

    /**
     * Collapses the bar to zero height and drops the fab back to a 20 dp margin in one delayed
     * transition, so both move together.
     */
    private void hideAnimateMissingDaysBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            TransitionManager.beginDelayedTransition(sceneRoot);
        }

        ViewGroup.LayoutParams missingDaysBarLP = missingDaysBar.getLayoutParams();
        CoordinatorLayout.LayoutParams fabLP = (CoordinatorLayout.LayoutParams ) fab.getLayoutParams();

        missingDaysBarLP.height = 0;
        fabLP.bottomMargin = UiUtils.fromDpToPixel(20);

        missingDaysBar.setLayoutParams(missingDaysBarLP);
        fab.setLayoutParams(fabLP);
    }

    private void animateMissingDaysBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            TransitionManager.beginDelayedTransition(sceneRoot);
        }

        ViewGroup.LayoutParams missingDaysBarLP = missingDaysBar.getLayoutParams();
        CoordinatorLayout.LayoutParams fabLP = (CoordinatorLayout.LayoutParams ) fab.getLayoutParams();

        // The fab margin is the bar height plus the usual 20 dp: 60 + 20 = 80 dp, which keeps the
        // button just above the expanded bar.
        missingDaysBarLP.height = UiUtils.fromDpToPixel(60);
        fabLP.bottomMargin = UiUtils.fromDpToPixel(80);

        missingDaysBar.setLayoutParams(missingDaysBarLP);
        fab.setLayoutParams(fabLP);
    }

    private void hideMissingDaysText() {
        // Index 2 of the drawer menu is taken to be the missing-reports entry. setMissingDaysText
        // relies on the same index, so both must change together if the menu order changes.
        navigationView.getMenu().getItem(2).setVisible(false);
    }

    private void setMissingDaysText(List<MissingDay> days) {
        // Picks the plural or singular strings from the count. For 3 days, the plural strings are
        // formatted with 3. For 1 day, the singular strings are used with no number. Callers pass
        // only non-empty lists, so 0 never reaches here.
        int numberOfMissingDays = days.size();
        boolean hasMultipleMissingDays =  numberOfMissingDays > 1;

        String missingDaysMessage = hasMultipleMissingDays ?
                getString(R.string.missingDaysTitle, numberOfMissingDays) :
                getString(R.string.missingDaysTitleSingular);
        String missingDaysSubTitleMessage = getString(R.string.missingDaysSubTitle);
        missingDaysNote.setText(missingDaysMessage);
        missingDaysSubTitle.setText(missingDaysSubTitleMessage);

        MenuItem missingDaysMenuItem = navigationView.getMenu().getItem(2);
        String missingDaysMenuText = hasMultipleMissingDays ?
                getString(R.string.missing_report_menu, numberOfMissingDays) :
                getString(R.string.missing_report_singular_menu);
        // The drawer entry gets a matching title and is made visible, undoing any earlier
        // hideMissingDaysText.
        missingDaysMenuItem.setTitle(missingDaysMenuText);
        missingDaysMenuItem.setVisible(true);
    }

    //endregion
}
