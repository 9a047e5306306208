package tw.gov.calrilor.ttvolunteer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.data.user.ApiCallback;
import app.data.user.ApiDataSource;
import app.data.user.DiaryNetworkDataSource;
import app.data.user.EventNetworkDataSource;
import app.data.user.UserNetworkDataSource;
import app.model.auth.LoginRequest;
import app.model.auth.RegisterRequest;
import app.user.UserRepository;
import app.user.api.ApiResponse;
import app.util.RepositoryProvider;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import tw.gov.calrilor.ttvolunteer.models.data.TTVolunteerDatabase;

/**
 * Shared by the tests: starts the API replacement in this JVM, drops the app's singletons left by an earlier test
 * (each Robolectric test gets a new application and data folder), and runs the main looper until a condition holds
 * while the network and disk threads work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Call from @Before: the server is started once, the app's singletons are dropped. */
    public static ApiServer reset() throws Exception {
        ApiServer server = ApiServer.start();
        clear(UserRepository.class, "instance");
        clear(UserNetworkDataSource.class, "instance");
        clear(DiaryNetworkDataSource.class, "instance");
        clear(EventNetworkDataSource.class, "instance");
        clear(ApiDataSource.class, "retrofit");
        clear(TTVolunteerDatabase.class, "instance");
        return server;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Puts the interceptor in front of the app's one shared Retrofit client (dropped again by reset). */
    public static void intercept(Context context, Interceptor interceptor) throws Exception {
        Retrofit retrofit = RepositoryProvider.provideDiaryDataSource(context).getRetrofit();
        Field field = ApiDataSource.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit.newBuilder().client(((OkHttpClient) retrofit.callFactory()).newBuilder()
                .addInterceptor(interceptor).build()).build());
    }

    /** Holds each request whose path starts with the prefix until the returned gate is released. */
    public static Semaphore hold(Context context, String pathPrefix) throws Exception {
        Semaphore gate = new Semaphore(0);
        intercept(context, chain -> {
            if (chain.request().url().encodedPath().startsWith(pathPrefix)) gate.acquireUninterruptibly();
            return chain.proceed(chain.request());
        });
        return gate;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers the account on the server and logs it in through the app's repository; returns the repository. */
    public static UserRepository login(Context context, String account, String password) throws Exception {
        RepositoryProvider.provideUserDataSource(context)
                .register(new RegisterRequest(account, account, password, "A123456789", "Tester")).execute();
        UserRepository repository = RepositoryProvider.provideDataRepository(context);
        repository.login(new LoginRequest(account, password), new ApiCallback<Object>() {
            @Override public void onBegin() { }
            @Override public void onLoading() { }
            @Override public void onSuccess(Response<Object> response) { }
            @Override public void onError(ApiResponse response) { }
        });
        waitFor(repository::isLoggedIn);
        return repository;
    }

    /** Like login, but the server hands out a token that has already expired. */
    public static UserRepository loginExpired(Context context, String account, String password) throws Exception {
        System.setProperty("apiserver.tokenSeconds", "-60");
        try {
            return login(context, account, password);
        } finally {
            System.clearProperty("apiserver.tokenSeconds");
        }
    }

    /** A JPEG picked in a gallery app: the content Uri answers its file path as MediaStore's DATA column. */
    public static Uri galleryImage(Context context) throws Exception {
        File picture = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://gallery.app/images/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{picture.getAbsolutePath()}});
        shadowOf(context.getContentResolver()).setCursor(uri, cursor);
        return uri;
    }

    /** Installs a camera app that answers ACTION_IMAGE_CAPTURE. */
    public static void installCamera(Context context) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }
}
