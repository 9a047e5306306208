/*
 * Shared base for the app's activities. On create it makes a default notification channel and
 * posts a group-summary notification on Android 8.0+, gets the analytics instance and the user
 * repository, rechecks login when a token has expired, and registers for push messages, storing
 * the device id and token in the repository. The login check reports to repositoryCallback, which
 * drives the loading flag and loading view through showLoading and onLoadFinished. The loading
 * view is made in onStart; every show or hide is posted to the UI thread and skipped unless
 * isActive, which is true only from onStart to onStop. Image helpers let the user pick a gallery
 * or camera image, decode and reorient it, and write a JPEG whose path is kept in imagePath.
 */
package app.ui.base;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import app.data.user.ApiCallback;
import app.model.auth.AuthResponse;
import app.user.UserRepository;
import app.user.api.ApiResponse;
import app.user.db.User;
import app.ui.loading.LoadingView;
import app.util.AlertDialogs;
import app.util.DeviceIds;
import app.util.ImageUtils;
import app.util.RepositoryProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.ui.MainActivity;

/**
 * A class of [AppCompatActivity] that adds some common methods to subclasses.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Keys for intent extras; sender and receiver must use the same string for a value to arrive.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_PAGE_TRACE = "page trace";
    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_REQUEST_CODE = "request code";
    public static final String EXTRA_LOGIN_TOKEN = "login_token";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_LOGIN = "is login";
    public static final String EXTRA_LOGINED = "logined";
    public static final String AGREE_TITLE = "agree_title";
    public static final String AGREE_CONTENT = "agree_content";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    public static final String PAGE_MAP = "page_map";
    public static final String PAGE_ACTIVITY_LIST = "page_activity_list";
    public static final String PAGE_ACTIVITY_DETAIL = "page_activity_detail";
    public static final String PAGE_ACTIVITY_ID = "page_activity_id";
    public static final String PAGE_DIARY = "page_diary";
    public static final String PAGE_DIARY_EDIT = "page_diary_edit";
    public static final String PAGE_USER_INFO = "page_user_info";

    /**
     * Instance constants rather than static ones, so code reaches them only through an activity
     * object.
     */
    public final int REQUEST_LOCATION_PERMISSION = 4001;
    public final int REQUEST_STORAGE_PERMISSION = 4002;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_EVENT_DETAIL = 1002;
    public static final int RESULT_EVENT_APPLIED = 1102;
    public static final int REQUEST_CODE_1003 = 1003;
    public static final int REQUEST_SCAN_CHECK_IN = 1004;
    public static final int REQUEST_CODE_1004_B = 1004;
    public static final int REQUEST_SCAN_CHECK_OUT = 1005;
    public static final int REQUEST_CODE_1006 = 1006;
    public static final int REQUEST_DIARY_EDIT = 1007;
    public static final int REQUEST_CODE_1008 = 1008;

    public static final int REQUEST_CODE_3001 = 3001;
    public static final int UPLOAD_TYPE_PHOTO = 3002;
    public static final int REQUEST_CODE_3102 = 3102;
    public static final int UPLOAD_TYPE_RECORD_BOOK = 3003;
    public static final int REQUEST_CODE_3103 = 3103;
    public static final int UPLOAD_TYPE_LICENSE = 3004;
    public static final int REQUEST_CODE_3104 = 3104;
    public static final int REQUEST_EDIT_USER_INFO = 3005;
    public static final int RESULT_RELOAD_USER_INFO = 3105;
    /**
     * showImagePicker starts the gallery pick with REQUEST_GALLERY and the camera capture with
     * REQUEST_CAMERA, so a subclass's onActivityResult tells the two sources apart by these
     * values.
     */
    public static final int REQUEST_GALLERY = 3006;
    public static final int REQUEST_CAMERA = 3007;
    public static final int REQUEST_CHANGE_PASSWORD = 3008;
    public static final int RESULT_PASSWORD_CHANGED = 3009;

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DATA = "data";

    /**
     * Read once, when the class loads, from the http.agent system property; it is null if that
     * property is unset.
     */
    public static String mUserAgent = System.getProperty("http.agent");

    /**
     * Created in onStart when absent and set to null in onDestroy; the show and hide helpers touch
     * it only while isActive is true, which is after onStart has made it.
     */
    private LoadingView loadingDialog;
    private UserRepository repository;
    private FirebaseAnalytics analytics;

    /**
     * True from onStart to onStop; every loading-view call checks it, so nothing is shown or
     * hidden while the activity is stopped.
     */
    private boolean isActive = false;
    /**
     * Shared listeners that finish this activity; setClickListenerById attaches clickListener to a
     * view by id.
     */
    public View.OnClickListener clickListener = new FinishClickListener(this);
    public DialogInterface.OnClickListener dialogListener = new FinishDialogListener(this);

    /**
     * Path of the last JPEG written by saveBitmapToTempFile; empty until the first save, and read
     * by loadBitmapOptions, scanMediaFile and getImagePath.
     */
    private String imagePath = "";
    /**
     * Set when the login check starts loading and cleared by onLoadFinished or clearLoading;
     * exposed through isLoading.
     */
    private boolean loading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            // The channel exists before the first post, or Android 8.0 and later drop it.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));

            // Tapping the notification opens MainActivity with its parent stack rebuilt, so back
            // goes up through the declared parent activities instead of leaving the app.
            Intent resultIntent = new Intent(this, MainActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Adds the back stack for the Intent
            stackBuilder.addNextIntentWithParentStack(resultIntent);

            // Gets a PendingIntent containing the entire back stack
            PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            // The notification only carries a small icon and the content intent, and is marked as
            // a group summary.
            NotificationCompat.Builder noti = new NotificationCompat.Builder(this, channelId)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.status_bar_icon)
                .setGroupSummary(true);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            // Posted with id 0, so each time an activity is created it replaces the earlier
            // notification with that id rather than adding another.
            notificationManagerCompat.notify(0, noti.build());
        }

        // Initialize Firebase Analytics.
        analytics = FirebaseAnalytics.getInstance(this);

        // Must be set before initMessaging, which writes the device id and token into this
        // repository.
        repository = RepositoryProvider.provideDataRepository(this);

        // Login is rechecked only when a token exists and has expired.
        if (repository.isLoggedIn()) {
            if (repository.isTokenExpired())
                registerRepositoryCallback();
        }

        // Runs last because it needs the repository set above.
        initMessaging();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With repository cleared, repositoryCallback drops any late answer and
        // registerRepositoryCallback does nothing.
        repository = null;
        loadingDialog = null;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Every return from the stopped state rechecks login, while onCreate checks only when the
        // token has expired.
        registerRepositoryCallback();
    }

    @Override
    public void onStart() {
        super.onStart();

        isActive = true;
        // Made only once, so one view serves the activity through every stop and start until
        // onDestroy clears it.
        if (loadingDialog == null) loadingDialog = new LoadingView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading view while isActive is still true; once it is false the hide is
        // skipped.
        dismissLoading();
        isActive = false;
    }

    /**
     * Logs a select_content analytics event with the caller's parameters; analytics is set in
     * onCreate, so this must be called after it.
     */
    public void logSelectContent(Bundle bundle) {
        analytics.logEvent("select_content", bundle);
    }

    /**
     * repositoryCallback calls this on both success and failure; the flag is ignored here, and an
     * override that reads it should call super to keep the flag and loading view cleared.
     */
    public void onLoadFinished(boolean success) {
        loading = false;
        dismissLoading();
    }

    /**
     * Starts an asynchronous login check whose progress and result arrive in repositoryCallback;
     * after onDestroy it does nothing.
     */
    public void registerRepositoryCallback() {
        if (repository != null) repository.checkLoginAsync(repositoryCallback);
    }

    public void clearLoading() {
        // Clears only the flag and leaves the loading view as it is, unlike onLoadFinished.
        loading = false;
    }

    /**
     * The View and dialog parameters give these methods the signatures needed for a layout's
     * android:onClick and for dialog button listeners.
     */
    public void onFinishButton(View view) {
        finish();
    }

    public void onFinishDialogButton(DialogInterface dialog, int which) {
        finish();
    }

    public void onBackButton(View view) {
        onBackPressed();
    }

    /**
     * The view must exist in the current layout, since findViewById returns null otherwise and the
     * call then throws.
     */
    public void setClickListenerById(int id) {
        findViewById(id).setOnClickListener(clickListener);
    }

    public void loadBitmapOptions() {
        // First decode with inJustDecodeBounds=true to check dimensions.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills options.outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.decodeFile(imagePath, options);

        // reduce memory usage.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        // The second pass decodes the full image from the same imagePath with the same options
        // object.
        BitmapFactory.decodeFile(imagePath, options);
    }

    public void showImagePicker() {
        // show alert to check image source
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // The positive button opens the gallery and the negative one the camera; the chosen
        // activity reports back with REQUEST_GALLERY or REQUEST_CAMERA.
        dialog.setTitle(R.string.click_upload_source)
            .setPositiveButton(R.string.gallery, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_PICK);

                    // Limits the pick to items of any image type.
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_GALLERY);
                }
            })
            .setNegativeButton(R.string.camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The camera starts only if some app can handle image capture; otherwise the
                    // tap does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivityForResult(intent, REQUEST_CAMERA);
                }
            });

        dialog.show();
    }

    /**
     * Setup the toolbar as a [ActionBar]
     */
    public void setupToolbar() {
        // Needs a layout with R.id.toolbar already set by setContentView; the navigation arrow
        // then calls onBackPressed through BackClickListener.
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new BackClickListener(this));
    }

    /**
     * Callable from any thread; the view is shown on the UI thread with touches intercepted, so
     * the screen behind it can't be used while loading.
     */
    public void showLoading(final String message) {
        runOnUiThread(() -> showLoadingMessage(message));
    }

    public void hideLoading() {
        runOnUiThread(() -> dismissMessage());
    }

    /**
     * Unlike showLoading, this leaves touch interception as it was last set on the view.
     */
    public void showMessageOnUi(final String msg) {
        runOnUiThread(() -> showMessage(msg));
    }

    /**
     * The isActive check also ensures loadingDialog exists, because onStart creates it before any
     * caller can pass this test.
     */
    private void showLoadingMessage(String message) {
        if (!isActive()) return;
        loadingDialog
            .setMessageText(message)
            .setTouchIntercept(true)
            .show();
    }

    private void showMessage(String message) {
        if (!isActive()) return;
        loadingDialog
            .setMessageText(message)
            .show();
    }

    private void dismissMessage() {
        if (!isActive()) return;
        loadingDialog.hide();
    }

    /**
     * Asks the media scanner to index the file at imagePath so galleries list it; call after
     * saveBitmapToTempFile has set that path.
     */
    public void scanMediaFile() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imagePath);
        Uri contentUri = Uri.fromFile(file);

        intent.setData(contentUri);
        sendBroadcast(intent);
    }

    public String getImagePath() {
        return imagePath;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public UserRepository getRepository() {
        return repository;
    }

    /**
     * True if either fine or coarse location has been granted.
     */
    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only read access to external storage is checked.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Looks up the file path behind a content Uri, decodes it at full ARGB_8888 quality, fixes its
     * orientation and saves a JPEG copy, returning the copy's path. Returns an empty string when
     * the query gives no cursor or no row.
     */
    public String getPathFromUri(Uri uri) throws IOException {
        String path = "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver()
            .query(uri, filePathColumn, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Throws IllegalArgumentException if the provider has no DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            String sourcePath = cursor.getString(columnIndex);
            File file = new File(sourcePath);
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);

            // Closed before the decode check so the exception below doesn't leave the cursor open.
            cursor.close();
            // A file that can't be read or decoded gives no bitmap.
            if (bitmap == null) throw new IOException("Cannot decode " + sourcePath);

            Log.i("from galley", "file path(" + file.length() + "):");

            // The result of the orientation fix is what gets saved, not the bitmap as decoded.
            Bitmap resizeBitmap = ImageUtils.fixOrientation(sourcePath, bitmap);

            // saveBitmapToTempFile also stores this path in imagePath.
            path = saveBitmapToTempFile(resizeBitmap);
        } else if (cursor != null) {
            cursor.close();
        }

        return path;
    }

    /**
     * Writes the bitmap as a JPEG into the app's external Pictures folder, records the path in
     * imagePath and returns it; I/O failures are thrown to the caller.
     */
    public String saveBitmapToTempFile(Bitmap bitmap) throws IOException {
        Log.i("from galley", "Origin size:" + bitmap.getByteCount());

        // create jpeg file in JPEG_yyyyMMdd_HHmmss format
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a random part between this prefix and .jpg, so two saves in the same
        // second still get distinct names such as JPEG_<stamp>_<random>.jpg.
        String imageFileName = "JPEG_" + timeStamp + "_";

        // If this returns null, createTempFile falls back to the system's default temporary
        // folder.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Set before writing, so if compress or close throws, imagePath still names the partly
        // written file.
        imagePath = image.getAbsolutePath();

        FileOutputStream out = new FileOutputStream(image);

        // Quality 60 out of 100 gives a smaller file at the cost of detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);

        out.flush();
        out.close();

        Log.i("from galley", "file path:(" + image.length() + ")" + image.getAbsolutePath());

        return image.getAbsolutePath();
    }

    /**
     * synchronized only serialises the posting; the hide itself runs later on the UI thread.
     */
    public synchronized void dismissLoading() {
        runOnUiThread(() -> dismissLoadingUi());
    }

    /**
     * Subscribes to the news topic and turns on auto-init, then requests the instance ID token
     * asynchronously; the device id is stored right away, while the token arrives later in
     * onTokenComplete.
     */
    private void initMessaging() {
        FirebaseMessaging.getInstance()
            .subscribeToTopic("news");
        FirebaseMessaging.getInstance()
            .setAutoInitEnabled(true);

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onTokenComplete(task));

        String memberId = DeviceIds.getDeviceId(getApplicationContext());

        getRepository().setMemberId(memberId);
    }

    private void onTokenComplete(Task task) {
        // The token is read and saved only when the task succeeded.
        if (task.isSuccessful()) {
            // Get new Instance ID token
            String newToken = ((InstanceIdResult) task.getResult())
                .getToken();

            Log.d("BaseActivity", "Refreshed token: " + newToken);

            // The token is kept both in device storage and as the repository's session id.
            DeviceIds.saveRegistrationId(getApplicationContext(), newToken);

            getRepository().setSessionId(newToken);
        }
    }

    private void dismissLoadingUi() {
        if (!isActive()) return;
        loadingDialog.hide();
    }

    /**
     * Receives the result of checkLoginAsync; its handlers can run after onDestroy, which is why
     * they check repository for null first.
     */
    private ApiCallback<AuthResponse> repositoryCallback = new ApiCallback<AuthResponse>() {
        @Override
        public void onBegin() {
        }

        @Override
        public void onLoading() {
            // The flag is set before the view is posted, so isLoading is true for the whole check.
            loading = true;
            showLoading(getString(R.string.loading));
        }

        @Override
        public void onSuccess(Response<AuthResponse> response) {
            // An answer that comes after onDestroy finds no repository and is dropped.
            if (repository == null) return;
            // The new token goes onto the current user, and a User built from the same token is
            // saved asynchronously.
            repository.getCurrentUser().setToken(response.body().getToken());
            repository.updateUserAsync(User.fromToken(response.body().getToken()));
            onLoadFinished(true);
        }

        @Override
        public void onError(ApiResponse apiResponse) {
            // Ends loading before any logout or dialog, so the loading view never stays up over an
            // error.
            if (repository == null) return;
            onLoadFinished(false);
            // Logs out only when apiResponse is non-null and isSuccess() is true; a null response
            // neither logs out nor shows a dialog.
            if (apiResponse != null && apiResponse.isSuccess())
                repository.logout();

            // The dialog appears only for a non-empty error message.
            if (apiResponse != null && !apiResponse.getErrorMessage().isEmpty())
                AlertDialogs.showDialog(BaseActivity.this,
                    getString(R.string.err_network_dialog), apiResponse.getErrorMessage());
        }
    };
}
