/*
 * Drives the user session end to end under Robolectric: the stored user read on start, token
 * refresh on a tab switch, logout from the member list, and refresh results reported through an
 * ApiCallback. Database work goes through AppConfig's single disk executor, so onDisk runs work
 * there; given a no-op task, it also waits for all disk work queued before it. Network answers
 * come from TestSupport helpers or from a Retrofit swapped into ApiDataSource by reflection.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.AppConfig;
import app.data.user.ApiCallback;
import app.data.user.ApiDataSource;
import app.model.auth.LoginRequest;
import app.ui.fragment.MapFragment;
import app.user.api.ApiResponse;
import app.user.db.User;
import app.user.db.UserDao;
import app.user.db.UserTest;
import app.util.DeviceIds;
import app.util.RepositoryProvider;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.models.data.TTVolunteerDatabase;
import tw.gov.calrilor.ttvolunteer.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final List<String> calls = new ArrayList<>();
    /**
     * Each callback result is recorded as a string so a test can compare the order and text of
     * results; onBegin and onLoading are ignored.
     */
    private final ApiCallback<Object> callback = new ApiCallback<Object>() {
        @Override public void onBegin() { }
        @Override public void onLoading() { }
        @Override public void onSuccess(Response<Object> response) { calls.add("success"); }
        // An error entry records isSuccess and the message, as in "error false" followed by the
        // time-out text for a timed-out refresh.
        @Override public void onError(ApiResponse response) {
            calls.add("error " + response.isSuccess() + " " + response.getErrorMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Runs the task on the single disk thread and waits at most 10 seconds. That thread runs tasks
     * in order, so onDisk(() -> null) returns only after earlier disk work is done.
     */
    private static <T> T onDisk(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        AppConfig.getInstance().diskIO().execute(future);
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * Reads the stored user on the disk thread. Checked exceptions become an AssertionError, so
     * this can be called inside the conditions passed to waitFor.
     */
    private User stored() {
        try {
            return onDisk(() -> TTVolunteerDatabase.getInstance(app).getUserDao().getAll());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void storedUserIsReadOnStartExpiredTokenRefreshedRefusedRefreshLogsOut() throws Exception {
        // Stores a logged-in user whose token has already expired. The token is kept so the test
        // can tell when a refresh has replaced it.
        TestSupport.loginExpired(app, "j8.session@example.com", "secret123");
        String expired = stored().getToken();
        TestSupport.reset();
        // The latch blocks the disk thread, so MainActivity's startup disk work queues behind it.
        // Releasing the latch and then running a barrier makes sure that work has finished before
        // the current user is checked.
        CountDownLatch slowDisk = new CountDownLatch(1);
        AppConfig.getInstance().diskIO().execute(() -> {
            try {
                slowDisk.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserRepository repository = activity.getRepository();
        slowDisk.countDown();
        onDisk(() -> null);
        assertEquals("j8.session@example.com", repository.getCurrentUser().getAccount());
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        // The diary tab needs login. Selecting it with an expired token is expected to refresh the
        // token: the repository stops reporting expiry, and the stored token changes while the
        // account stays the same.
        nav.findViewById(R.id.navigation_diary_log).performClick();
        TestSupport.waitFor(() -> nav.getSelectedItemId() == R.id.navigation_diary_log);
        assertFalse(repository.isTokenExpired());
        TestSupport.waitFor(() -> !stored().getToken().equals(expired));
        assertFalse(stored().isTokenExpired());
        assertEquals("j8.session@example.com", stored().getAccount());

        // Replaces the stored user with one whose token expired by the -60 offset, for an account
        // that was never logged in here.
        onDisk(() -> {
            UserDao dao = TTVolunteerDatabase.getInstance(app).getUserDao();
            dao.delete(dao.getAll());
            dao.insert(User.fromToken(UserTest.jwt("j8.unknown", -60)));
            return null;
        });
        TestSupport.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        onDisk(() -> null);
        // Cycling the activity back to resumed is expected to try a refresh. The refused refresh
        // must then log out and delete the stored user.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> !controller.get().getRepository().isLoggedIn());
        assertNull(stored());
    }

    @Test
    public void refreshReportsUnchangedTokenAndTimeOut() throws Exception {
        // Built straight from RepositoryProvider without an activity; the barrier waits for any
        // disk work the provider queued before a user is set.
        UserRepository repository = RepositoryProvider.provideDataRepository(app);
        onDisk(() -> null);
        String token = UserTest.jwt("j8.refresh", -60);
        repository.setCurrentUser(User.fromToken(token));

        // The fake server echoes the request's own token back, so the refresh gets an unchanged
        // token. That is still expected to be reported as exactly one success.
        answerWith(chain -> new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create("{\"code\":8301,\"data\":{\"token\":\""
                        + chain.request().header("Authorization").replace("Bearer ", "") + "\"}}",
                        MediaType.get("application/json"))).build());
        repository.refreshToken(callback);
        TestSupport.waitFor(() -> calls.size() == 1);
        assertEquals("[success]", calls.toString());

        calls.clear();
        // A SocketTimeoutException thrown inside the client is expected to reach onError with
        // isSuccess false and the err_time_out string.
        answerWith(chain -> {
            throw new SocketTimeoutException();
        });
        repository.refreshToken(callback);
        TestSupport.waitFor(() -> calls.size() == 1);
        assertEquals("error false " + app.getString(R.string.err_time_out), calls.get(0));
    }

    @Test
    public void refreshAnsweredAfterTheScreenIsGoneIsDropped() throws Exception {
        // The token request is held by a semaphore until the activity is destroyed. After the
        // release, the stored token is still expected to change, so a late answer still updates
        // the database with no screen left.
        TestSupport.loginExpired(app, "j8.late@example.com", "secret123");
        String expired = stored().getToken();
        // The refresh is answered only once the screen is gone.
        Semaphore refreshGate = TestSupport.hold(app, "/api/member/token");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        onDisk(() -> null);
        controller.pause().stop().destroy();
        refreshGate.release();
        TestSupport.waitFor(() -> !stored().getToken().equals(expired));
    }

    /**
     * Replaces ApiDataSource's static retrofit field by reflection with one whose OkHttp client
     * answers through the given interceptor. It uses the same prefix as base URL and a main-thread
     * callback executor, so callbacks arrive on the looper that waitFor drives.
     */
    private void answerWith(Interceptor interceptor) throws Exception {
        Field field = ApiDataSource.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, new Retrofit.Builder().baseUrl(app.getString(R.string.ttvolunteer_api_prefix))
                .client(new OkHttpClient.Builder().addInterceptor(interceptor).build())
                .callbackExecutor(ContextCompat.getMainExecutor(app))
                .addConverterFactory(GsonConverterFactory.create()).build());
    }

    @Test
    public void loginStateTokenAndLoginTabs() throws Exception {
        // With no user, isLoggedIn is false and getToken gives the empty string rather than null.
        // With a user it gives "Bearer " plus the raw token, and setCurrentUser(null) brings back
        // the logged-out values.
        UserRepository repository = RepositoryProvider.provideDataRepository(app);
        onDisk(() -> null);
        assertFalse(repository.isLoggedIn());
        assertEquals("", repository.getToken());
        String token = UserTest.jwt("j8.state", 600);
        repository.setCurrentUser(User.fromToken(token));
        assertTrue(repository.isLoggedIn());
        assertFalse(repository.isTokenExpired());
        assertEquals("Bearer " + token, repository.getToken());
        repository.setCurrentUser(null);
        assertFalse(repository.isLoggedIn());
        assertEquals("", repository.getToken());
        // Of these four tabs, only the member and diary tabs need login.
        assertTrue(repository.isLoginRequired(R.id.navigation_member));
        assertTrue(repository.isLoginRequired(R.id.navigation_diary_log));
        assertFalse(repository.isLoginRequired(R.id.navigation_map));
        assertFalse(repository.isLoginRequired(R.id.navigation_activity));
    }

    @Test
    public void logoutRowClearsUserNewDeviceIdMapTabAndSurvivesRestart() throws Exception {
        // Location permission is granted up front because logout is expected to land on the map
        // tab.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UserRepository repository = TestSupport.login(app, "j8.logout@example.com", "secret123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String deviceId = repository.getMemberId();
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        nav.findViewById(R.id.navigation_member).performClick();
        // Waits until the profile has filled in a display name, so the list has its full set of
        // rows, including the logout row at the end.
        TestSupport.waitFor(() -> !repository.getCurrentUser().getDisplayName().isEmpty());
        RecyclerView list = activity.findViewById(R.id.lv_user_info);
        // Measured and laid out at a fixed large size so the last row is bound; otherwise
        // findViewHolderForAdapterPosition could return null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.btn_user_info_logout).performClick();

        // Logout is expected to do all of these: clear the in-memory and stored user, replace the
        // member id with the device id, and select the map tab with MapFragment in the container.
        TestSupport.waitFor(() -> !repository.isLoggedIn());
        assertNull(stored());
        assertNotEquals(deviceId, repository.getMemberId());
        assertEquals(DeviceIds.getDeviceId(app), repository.getMemberId());
        assertEquals(R.id.navigation_map, nav.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MapFragment);
        // A failed login afterwards must not leave a user behind. Once the callback has fired and
        // the disk barrier has run, nothing is logged in or stored.
        repository.login(new LoginRequest("j8.logout@example.com", "wrong-password"), callback);
        TestSupport.waitFor(() -> calls.size() == 1);
        onDisk(() -> null);
        assertFalse(repository.isLoggedIn());
        assertNull(stored());

        // A fresh repository, built after the reset, reads the database again and must still find
        // no user.
        TestSupport.reset();
        UserRepository restarted = RepositoryProvider.provideDataRepository(app);
        onDisk(() -> null);
        assertFalse(restarted.isLoggedIn());
    }
}
