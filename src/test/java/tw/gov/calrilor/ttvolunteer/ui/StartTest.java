/*
 * Launches MainActivity without a login and checks its startup state. The bottom navigation has
 * four items with the map selected, and a notification with id 0 has been posted on a channel that
 * exists. The repository's session id holds the Firebase instance token and its member id holds
 * the device id.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.DeviceIds;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void mainActivityOpensOnMapWithNotificationAndIds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        Menu menu = nav.getMenu();
        // Four items in all: the three checked below plus the map, which is selected at start.
        assertEquals(4, menu.size());
        assertNotNull(menu.findItem(R.id.navigation_activity));
        assertNotNull(menu.findItem(R.id.navigation_diary_log));
        assertNotNull(menu.findItem(R.id.navigation_member));
        assertEquals(R.id.navigation_map, nav.getSelectedItemId());

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(shadowOf(manager).getNotification(0).getChannelId()));
        // The session id may be set after setup returns, so it is polled before being compared
        // with the Firebase token.
        TestSupport.waitFor(() -> activity.getRepository().getSessionId() != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), activity.getRepository().getSessionId());
        assertEquals(DeviceIds.getDeviceId(app), activity.getRepository().getMemberId());
    }
}
