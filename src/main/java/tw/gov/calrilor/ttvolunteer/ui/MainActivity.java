/*
 * Hosts the bottom-navigation tabs (map, diary log, activity web page, member info) by swapping
 * one fragment at a time in main_container. A tab that needs login or a fresh token is stored in
 * pendingNavigationId and selected again later, either after the login screen returns a token or
 * when the repository reports valid data in onLoadFinished. Map camera moves become nearby-event
 * requests whose results go back to the map as markers, and marker taps open the event detail
 * screen. The activity also acts as the network callback for web fragments, passing tokens, URL
 * decisions and loading state between them and the repository. Startup first settles the location
 * permission, then sends the map page-trace event and shows the map.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.user.api.ApiResponse;
import app.model.event.Marker;
import app.model.event.PlaceListResponse;
import app.model.auth.ProfileResponse;
import app.model.auth.ResetRequest;
import app.model.auth.SyncTimeResponse;
import app.user.db.User;
import app.data.user.ApiCallback;
import app.data.user.ApiUrls;
import app.data.user.EventNetworkDataSource;
import app.data.user.NetworkCallback;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.WebFragment;
import app.ui.fragment.MapFragment;
import app.ui.fragment.WebViewFragment;
import app.userinfo.UserInfoFragment;
import app.util.AlertDialogs;
import app.util.DeviceIds;
import app.util.RepositoryProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import retrofit2.Response;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TTVolunteerApplication;
import tw.gov.calrilor.ttvolunteer.ui.event.EventDetailActivity;
import tw.gov.calrilor.ttvolunteer.ui.user.auth.LoginActivity;

public class MainActivity
        extends BaseActivity
        implements NetworkCallback,
                   MapFragment.OnMapActionListener,
                   UserInfoFragment.OnUserInfoListener,
                   BaseFragment.BundleCallback {

    /**
     * Bundle key for the selected tab id across recreation.
     */
    private static final String NAVIGATION_ID_KEY = "navigation_id";

    /**
     * Menu id of the tab currently shown, or 0 for none; it changes only when a tab switch
     * actually happens or on logout.
     */
    private int navigationId = 0;
    /**
     * Tab the user asked for while blocked by login or token refresh, or 0 when nothing waits; it
     * is only cleared in onLoadFinished.
     */
    private int pendingNavigationId = 0;
    /**
     * Created once and reused on each return to the map tab, so its markers and camera survive tab
     * switches.
     */
    private MapFragment mapFragment;
    private BottomNavigationView bottomNavigation;
    /**
     * Assigned only in initAnalytics, which runs after the location permission step.
     */
    private EventNetworkDataSource eventService;

    /**
     * Returning false from the listener keeps the previous item highlighted, which is how blocked
     * tabs stay unselected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = item ->
            onMenuItemSelected(item);
    /**
     * Receives nearby events requested in onMapMoved and shows a loading message while the request
     * runs.
     */
    public ApiCallback<PlaceListResponse> eventCallback = new ApiCallback<PlaceListResponse>() {
        @Override
        public void onBegin() {
        }

        @Override
        public void onSuccess(Response<PlaceListResponse> response) {
            dismissLoading();
            // Results are dropped if the user left the map tab before the response arrived.
            if (currentFragmentOf(MainActivity.this) instanceof MapFragment) {
                // For example, 3 places add 3 markers, while 0 places show the map_no_event toast
                // instead.
                if (response.body().getData().size() > 0) {
                    ((MapFragment) currentFragmentOf(MainActivity.this)).addMarkers(response.body().getData());
                } else {
                    Toast.makeText(
                            MainActivity.this,
                            getString(R.string.map_no_event),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

        @Override
        public void onError(ApiResponse response) {
            dismissLoading();
        }

        @Override
        public void onLoading() {
            showLoading(getString(R.string.loading));
        }
    };

    /**
     * Static so anonymous callbacks can reach whichever fragment is current when their response
     * arrives.
     */
    public static Fragment currentFragmentOf(MainActivity activity) {
        return activity.getCurrentFragment();
    }

    private void addToMainContainer(Fragment fragment) {
        addFragment(getSupportFragmentManager(), fragment, R.id.main_container);
    }

    // Adds the fragment to the given container without replacing existing ones.
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment);
        transaction.commit();
    }

    /**
     * Whatever fragment switchFragment or addToMainContainer last placed in main_container.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * setSelectedItemId fires the navigation listener, so this goes through the same login and
     * token checks as a tap.
     */
    public void selectDiaryLog() {
        bottomNavigation.setSelectedItemId(R.id.navigation_diary_log);
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPageStarted() {
        showLoading(getString(R.string.loading));
    }


    @Override
    public void onError() {
        dismissLoading();
    }

    @Override
    public User getUserInfo() {
        return getRepository().getCurrentUser();
    }

    @Override
    public void logout() {
        // Clears the login, then resets the device id and uses it as the member id for later
        // anonymous requests.
        popBackStack();
        getRepository().logout();

        String deviceId = DeviceIds.resetDeviceId(getApplicationContext());
        getRepository().setMemberId(deviceId);

        // Selecting the map tab replaces whatever fragment was showing, such as the member page.
        navigationId = R.id.navigation_map;
        bottomNavigation.setSelectedItemId(R.id.navigation_map);
    }

    @Override
    public void bindTtpushAccount(String password, String number) {
        // Only the password is checked; a blank password stops the request before any network call,
        // and the number may be empty.
        if (TextUtils.isEmpty(password) || password.trim().isEmpty()) {
            Toast.makeText(this, R.string.err_password_empty, Toast.LENGTH_LONG).show();
            return;
        }
        showMessageOnUi(getString(R.string.loading));
        // The request carries the current account, the literal platform "ttpush", the password and
        // the number.
        ResetRequest requestModel = new ResetRequest(getRepository().getCurrentUser().getAccount(),
                                                     "ttpush",
                                                     password,
                                                     number);
        getRepository().bindTtpush(requestModel, new ApiCallback<SyncTimeResponse>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(Response<SyncTimeResponse> response) {
                dismissLoading();
                // The platform list is updated only on the in-memory user, then redrawn if the
                // member page is still showing.
                ArrayList<String> extras = getRepository().getCurrentUser().getExtras();
                extras.add("ttpush");
                getRepository().getCurrentUser().setExtras(extras);
                Fragment currentFragment = currentFragmentOf(MainActivity.this);
                // The cast to UserInfoFragment depends on isUserInfoFragment returning true only
                // for that fragment type.
                if (WebFragment.isUserInfoFragment(currentFragment)) {
                    ((UserInfoFragment) currentFragment).updateUserInfo(
                            getRepository().getCurrentUser());
                }
            }

            @Override
            public void onError(ApiResponse response) {
                // The server's error message is shown in a dialog titled with the bind string.
                AlertDialogs.showDialog(MainActivity.this,
                                        getString(R.string.title_bind),
                                        response.getErrorMessage());
                dismissLoading();
            }

            @Override
            public void onLoading() {
            }
        });
    }

    @Override
    public void reloadUserInfo() {
        loadUserProfile();
    }

    /**
     * Does nothing when logged out; with an expired token it registers the repository callback to
     * refresh the token and still sends the profile request.
     */
    private void loadUserProfile() {
        if (!getRepository().isLoggedIn()) {
            return;
        }
        if (getRepository().isTokenExpired()) {
            registerRepositoryCallback();
        }
        showMessageOnUi(getString(R.string.loading));
        getRepository().loadProfile(new ApiCallback<ProfileResponse>() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onSuccess(Response<ProfileResponse> response) {
                ProfileResponse data = response.body();
                User user = MainActivity.this.getRepository().getCurrentUser();
                // Each profile field overwrites the cached user, and the server's platforms list
                // replaces the extras.
                user.setEmail(data.getEmail());
                user.setName(data.getName());
                user.setNumber(data.getNumber());
                user.setDisplayName(data.getDisplayName());
                user.setExtras(data.getPlatforms());
                user.setPhotoLink(data.getProfilePhotoUrl());
                user.setPhone1(data.getPhone1());
                user.setPhone2(data.getPhone2());
                Fragment currentFragment = MainActivity.currentFragmentOf(MainActivity.this);
                // The user is persisted and redrawn only while the member page is current;
                // otherwise only the in-memory copy changes.
                if (WebFragment.isUserInfoFragment(currentFragment)) {
                    MainActivity.this.getRepository().updateUserAsync(user);
                    ((UserInfoFragment) currentFragment).updateUserInfo(user);
                }
                MainActivity.this.dismissLoading();
            }

            @Override
            public void onError(ApiResponse response) {
                MainActivity.this.dismissLoading();
            }

            @Override
            public void onLoading() {
            }
        });
    }

    /**
     * Pushes the repository's current token into a web fragment; onStart also calls this for the
     * two web tabs.
     */
    @Override
    public void onBegin() {
        Fragment fragment = getCurrentFragment();
        if (WebFragment.isWebFragment(fragment)) {
            ((WebFragment) fragment).updateToken(getRepository().getToken());
        }
    }

    /**
     * The current web fragment decides how a URL is handled; any other fragment gets false.
     */
    @Override
    public boolean shouldOverrideUrl(String url) {
        Fragment fragment = getCurrentFragment();
        if (WebFragment.isWebFragment(fragment)) {
            return ((WebFragment) fragment).shouldOverrideUrl(url);
        }
        return false;
    }

    @Override
    public void onPageFinished(String title, String url) {

        // Ends the web fragment's refresh indicator before the loading message is dismissed.
        if ((getCurrentFragment()) instanceof WebFragment) {
            ((WebFragment) getCurrentFragment()).stopRefreshing();
        }
        dismissLoading();

    }

    @Override
    public void onMarkerSelected(int id) {
        // For marker id 42 the detail page URL is the activity URL followed by "/42"; the result
        // comes back in onActivityResult.
        startActivityForResult(EventDetailActivity.newIntent(this, ApiUrls.getActivityUrl(this) + "/" + String
                                       .valueOf(id)),
                               REQUEST_EVENT_DETAIL);
    }

    @Override
    public void onMapMoved(double latitude, double longitude, float zoom) {
        // The marker carries the camera centre and zoom; the account label is added only for a
        // logged-in user with a valid token.
        Marker marker = new Marker(latitude, longitude);
        marker.setZoom(zoom);
        if (getRepository().isLoggedIn() && !getRepository().isTokenExpired()) {
            marker.setLabel(getRepository().getCurrentUser().getAccount());
        }
        eventService.getNearbyEvents(getRepository().getToken(),
                              getRepository().getMemberId(),
                              marker,
                              eventCallback);
    }

    /**
     * With requireAttached the map tab must be selected and the map fragment must exist and be
     * added, which guards the lifecycle forwarding below.
     */
    private boolean isMapVisible(boolean requireAttached) {
        if (requireAttached) {
            return navigationId == R.id.navigation_map && mapFragment != null && mapFragment
                    .isAdded();
        } else {
            return navigationId == R.id.navigation_map;
        }
    }

    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Checks run in order: a tab needing login while logged out opens LoginActivity with
        // request code 3, and an expired token starts a refresh; both remember the tab and return
        // false.
        if (getRepository().isLoginRequired(id) && !getRepository().isLoggedIn()) {
            startActivityForResult(LoginActivity.createIntent(this), 3);
            pendingNavigationId = id;
            return false;
        }
        if (getRepository().isLoggedIn() && getRepository().isTokenExpired()) {
            Log.i("Menu Click", "Refresh Token");
            registerRepositoryCallback();
            pendingNavigationId = id;
            return false;
        }
        if (id == R.id.navigation_map) {
            navigationId = id;
            showMapFragment();
            return true;
        }
        // The diary tab uses the WebViewFragment from app.ui.webfragment, while the activity tab
        // below uses the imported one from app.ui.fragment; both get the current token.
        if (id == R.id.navigation_diary_log) {
            navigationId = id;
            switchFragment(
                    app.ui.webfragment.WebViewFragment.newInstance(getRepository().getToken()));
            return true;
        }
        if (id == R.id.navigation_activity) {
            navigationId = id;
            switchFragment(WebViewFragment.newInstance(getRepository().getToken()));
            return true;
        }

        if (id == R.id.navigation_member) {
            // Reselecting the member tab returns false without rebuilding the fragment or
            // reloading the profile.
            if (navigationId != id) {
                navigationId = id;
                switchFragment(UserInfoFragment.newInstance());
                loadUserProfile();
                return true;
            }
        }

        return false;
    }

    /**
     * Replace removes the previous tab's fragment, and nothing goes on the back stack.
     */
    private void switchFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    private void createShortcut() {
        Intent resultIntent = new Intent(this, LauncherActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(LauncherActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(this, LauncherActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1, shortcutIntent, 0);
    }

    /**
     * Creates the map fragment only the first time.
     */
    private void showMapFragment() {
        if (mapFragment == null) {
            mapFragment = new MapFragment();
        }
        switchFragment(mapFragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A restored state without the key, or a fresh start, falls back to the map tab.
        navigationId = savedInstanceState != null ? savedInstanceState
                .getInt(NAVIGATION_ID_KEY, R.id.navigation_map) : R.id.navigation_map;
        initBottomNavigation();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // On Android M and later without location permission, analytics and the map wait for
        // onRequestPermissionsResult; otherwise they start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission()) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            initAnalytics();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The map fragment gets onStop only while it is the attached map tab; onPause and onResume
        // below follow the same rule.
        if (isMapVisible(true)) { mapFragment.onStop(); }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab id is written only while a navigation is pending; otherwise onCreate restores
        // the map tab.
        if (pendingNavigationId != 0) {
            outState.putInt(NAVIGATION_ID_KEY, navigationId);
        }
    }

    @Override
    public void onBackPressed() {
        // On the two web tabs, back first steps back in the page history and leaves the activity
        // only when goBack reports no earlier page.
        if ((navigationId == R.id.navigation_activity) || (navigationId == R.id.navigation_diary_log)) {
            Fragment cur = getCurrentFragment();
            // A web tab that went back one page keeps the app open.
            if (cur instanceof WebFragment && ((WebFragment) cur).goBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // initAnalytics runs whether permission was granted or denied, so the map appears either
        // way.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isMapVisible(false);
            }
            initAnalytics();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 with a login_token extra stores the token on the current user and selects
        // the pending tab again, repeating the menu checks; a missing token returns before the
        // event-applied check.
        if (navigationId != 0 && resultCode == 4) {
            if (data.getStringExtra("login_token") == null) {
                return;
            }
            getRepository().getCurrentUser().setToken(data.getStringExtra("login_token"));
            bottomNavigation.setSelectedItemId(pendingNavigationId);
        }
        // An applied event from the detail screen switches to the diary log tab.
        if (resultCode == RESULT_EVENT_APPLIED) {
            selectDiaryLog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Web tabs get the latest token each time the activity becomes visible.
        if ((navigationId == R.id.navigation_activity) || (navigationId == R.id.navigation_diary_log)) {
            onBegin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isMapVisible(true)) { mapFragment.onPause(); }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMapVisible(true)) { mapFragment.onResume(); }
    }

    @Override
    public void onLoadFinished(boolean dataValid) {
        // Invalid data leaves the pending tab in place; valid data selects it once and clears it.
        super.onLoadFinished(dataValid);
        if (!dataValid) {
            return;
        }
        if (pendingNavigationId != 0) {
            bottomNavigation.setSelectedItemId(pendingNavigationId);
            pendingNavigationId = 0;
        }
    }

    @Override
    public void requestBindTtpush() {
        // Checks run in order: member page showing, logged in, a phone on file (otherwise the
        // bind-phone dialog), and a valid token (otherwise a refresh and stop), before the bind
        // dialog lists the user's phones.
        if (!WebFragment.isUserInfoFragment(getCurrentFragment())) {
            return;
        }
        UserInfoFragment fragment = (UserInfoFragment) getCurrentFragment();
        if (!getRepository().isLoggedIn()) {
            return;
        }
        if (getRepository().getCurrentUser().isPhoneEmpty()) {
            fragment.showBindPhoneDialog();
            return;
        }
        if (getRepository().isTokenExpired()) {
            registerRepositoryCallback();
            return;
        }
        fragment.showBindTtpushDialog(getRepository().getCurrentUser().getPhones());
    }

    @Override
    public void onBundle(Bundle bundle) {
        TTVolunteerApplication application = (TTVolunteerApplication) getApplication();
        trackPage(bundle, application);
    }

    /**
     * Sends one page event to two places: the application tracker, with the page name as the
     * action, and logSelectContent with the bundle; a logged-in user adds the login flag and
     * account to both, mutating the caller's bundle.
     */
    private void trackPage(Bundle bundle, TTVolunteerApplication application) {
        HitBuilders.HitBuilder eventBuilder;
        eventBuilder = new HitBuilders
                        .EventBuilder()
                        .setCategory("page trace")
                        .setAction(bundle.getString("page"));

        if (getRepository().isLoggedIn()) {
            bundle.putString("logined", "is login");
            bundle.putString("account", getRepository().getCurrentUser().getAccount());
            eventBuilder.set("logined", "is login");
            eventBuilder.set("account", getRepository().getCurrentUser().getAccount());
        }

        logSelectContent(bundle);
        application.getTracker().send(eventBuilder.build());

    }


    /**
     * Besides sending the page_map trace the same way trackPage does, this creates the event data
     * source used by onMapMoved and shows the map, so startup reaches the map only through here.
     */
    private void initAnalytics() {
        eventService = RepositoryProvider.provideEventDataSource(this);
        TTVolunteerApplication application = (TTVolunteerApplication) getApplication();
        HitBuilders.HitBuilder eventBuilder;
        eventBuilder = new HitBuilders
                        .EventBuilder()
                        .setCategory("page trace")
                        .setAction("page_map");

        Bundle bundle = new Bundle();
        if (getRepository().isLoggedIn()) {
            bundle.putString("logined", "is login");
            bundle.putString("account", getRepository().getCurrentUser().getAccount());
            eventBuilder.set("logined", "is login");
            eventBuilder.set("account", getRepository().getCurrentUser().getAccount());
        }

        bundle.putString("page", "page_map");
        logSelectContent(bundle);
        application.getTracker().send(eventBuilder.build());
        showMapFragment();
    }

    /**
     * The listener is attached once in onCreate, before any programmatic setSelectedItemId call.
     */
    private void initBottomNavigation() {
        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);
    }

}
