/*
 * Checks the login gate on MainActivity's bottom tabs. While logged out, tapping the member tab or
 * the diary tab starts LoginActivity for result with request code 3 and leaves the map tab
 * selected. After the account logs in and a result with code 4 and the login_token extra arrives,
 * the diary tab is selected and its content is a WebViewFragment.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.user.UserRepository;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.ui.user.auth.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void loggedOutTabsAskForLoginThenOpenAfterIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        ShadowActivity shadow = shadowOf(activity);
        // Each pass taps one tab and takes its login intent off the started queue, so the second
        // pass sees only its own request.
        for (int tab : new int[] {R.id.navigation_member, R.id.navigation_diary_log}) {
            nav.findViewById(tab).performClick();
            ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(3, login.requestCode);
            // The tapped tab is not selected while the user is logged out.
            assertEquals(R.id.navigation_map, nav.getSelectedItemId());
        }

        Application app = RuntimeEnvironment.getApplication();
        // TestSupport.login registers the account on the local server first, so the login
        // succeeds.
        UserRepository repository = TestSupport.login(app, "j8.gate@example.com", "secret123");
        String token = repository.getCurrentUser().getToken();
        // The diary tab, the last one tapped, is the one expected to open once this result
        // arrives.
        shadow.receiveResult(LoginActivity.createIntent(activity), 4, new Intent().putExtra("login_token", token));
        TestSupport.waitFor(() -> nav.getSelectedItemId() == R.id.navigation_diary_log);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof app.ui.webfragment.WebViewFragment);
    }
}
