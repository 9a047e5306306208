/*
 * Drives the Firebase messaging service under Robolectric. A message with a notification body
 * posts a notification on a registered channel, and tapping it opens MainActivity. A data-only
 * message posts nothing. A token passed to onNewToken is saved in the app's shared preferences, is
 * sent as the RegistrationToken header on later API calls, and stays the repository's session id
 * after an instance-ID token refresh.
 */
package tw.gov.calrilor.ttvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data.user.ApiCallback;
import app.model.auth.ProfileResponse;
import app.user.UserRepository;
import app.user.api.ApiResponse;
import retrofit2.Response;
import tw.gov.calrilor.ttvolunteer.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TTVolunteerMessageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the local API server running and the app's singletons cleared, so
        // no repository, client or database is carried over from an earlier test.
        TestSupport.reset();
        manager = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void messagePostsNotificationAndNewTokenBecomesSessionIdOfLaterCalls() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create(); // the app was opened once: its channel exists
        TTVolunteerMessageService service = Robolectric.buildService(TTVolunteerMessageService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/news");
        // The gcm.notification.body key makes the bundle a notification message, and its text is
        // what the posted notification must show.
        bundle.putString("gcm.notification.body", "Cleanup at the beach on Sunday");
        service.onMessageReceived(new RemoteMessage(bundle));

        // The notification posted with id 0 is read.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Cleanup at the beach on Sunday", shadowOf(notification).getContentText());
        // The channel named on the notification must already exist in the manager.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Logging in first means the later profile call runs for a logged-in user.
        UserRepository repository = TestSupport.login(app, "push@example.com", "secret1");
        // The interceptor is installed after login, so the login calls are not recorded and only
        // requests made after the token change are.
        List<String> sent = recordRegistrationTokens();
        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", app.getSharedPreferences(app.getString(R.string.ttvolunteer_sp), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.ttvolunteer_reg_id), null));
        // loadProfile is used only to make an API request. The callback ignores the reply because
        // the test reads only the header.
        repository.loadProfile(new ApiCallback<ProfileResponse>() {
            @Override public void onBegin() { }
            @Override public void onLoading() { }
            @Override public void onSuccess(Response<ProfileResponse> response) { }
            @Override public void onError(ApiResponse response) { }
        });
        // Waits until at least one request has gone through the interceptor, so sent.get(0) is the
        // first call after onNewToken.
        TestSupport.waitFor(() -> !sent.isEmpty());
        assertEquals("fcm-token-2", sent.get(0));

        String token = FirebaseInstanceId.getInstance().getToken();
        // A token refresh through the instance-ID service must change neither the Firebase token
        // nor the session id set from onNewToken.
        Robolectric.buildService(TTVolunteerInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(token, FirebaseInstanceId.getInstance().getToken());
        assertEquals("fcm-token-2", repository.getSessionId());
    }

    @Test
    public void messageWithoutNotificationPostsNothing() {
        TTVolunteerMessageService service = Robolectric.buildService(TTVolunteerMessageService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/news");
        // This bundle carries only a data key and no notification fields.
        bundle.putString("event", "42");
        service.onMessageReceived(new RemoteMessage(bundle));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    private List<String> recordRegistrationTokens() throws Exception {
        // A CopyOnWriteArrayList is used because the interceptor adds entries on the HTTP client's
        // thread while the test thread reads them. String.valueOf records a missing header as
        // "null".
        List<String> sent = new CopyOnWriteArrayList<>();
        TestSupport.intercept(app, chain -> {
            sent.add(String.valueOf(chain.request().header("RegistrationToken")));
            return chain.proceed(chain.request());
        });
        return sent;
    }
}
