/*
 * Edits one diary entry for an event: a list of photos plus a note, all held by a
 * DiaryEditAdapter. Once login and the storage permission are checked, initContent reads the ids
 * from the launch bundle and builds the adapter. It then starts two loads at once, the event
 * detail and the saved diary. Each callback sets its flag, success or failure, and
 * checkLoadComplete clears the loading message only when both are set. On submit,
 * uploadPendingPhotos uploads local photos one at a time: each finished upload stores its URL in
 * the adapter and calls uploadPendingPhotos again. When no local photo is left, the draft is saved
 * with putDiary, and confirming the success dialog returns RESULT_OK to the caller.
 */
package tw.gov.calrilor.ttvolunteer.ui.diary;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.analytics.HitBuilders;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import app.data.user.ApiCallback;
import app.data.user.DiaryNetworkDataSource;
import app.data.user.EventNetworkDataSource;
import app.user.api.ApiData;
import app.user.api.ApiResponse;
import app.user.api.diary.DiaryDraft;
import app.user.api.diary.DiaryListResponse;
import app.user.api.diary.DiaryPhoto;
import app.model.event.Draft;
import app.model.event.EventWrapper;
import app.ui.base.BaseActivity;
import app.ui.webfragment.diaryedit.DiaryEditAdapter;
import app.ui.webfragment.diaryedit.DiaryEditModel;
import app.util.AlertDialogs;
import app.util.RepositoryProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TTVolunteerApplication;
import tw.gov.calrilor.ttvolunteer.network.ApiInterface.FileInterface;

/**
 * Edits a diary.
 */
public class DiaryEditActivity extends BaseActivity implements DiaryEditModel.DiaryEditListener {

    private static final String TAG = DiaryEditActivity.class.getSimpleName();

    /**
     * These keys link createIntent to initContent inside the "data" bundle. Both sides must use
     * the same names.
     */
    private static final String EXTRA_EVENT_ID = "event_id";
    private static final String EXTRA_DIARY_ID = "diary_id";
    private static final String EXTRA_DIARY_DATE = "diary_date";

    /**
     * Stays null until initContent runs, so getPhotoAdapter and the photo callbacks depend on
     * initContent having run.
     */
    private RecyclerView photoList;
    /**
     * Scroll state saved before the image picker opens and restored once the chosen photo is set.
     * This keeps the list where the user left it.
     */
    private Parcelable listState;

    /**
     * Filled by initContent from the bundle and handed to the adapter and to both load requests.
     */
    private String eventId = "";
    private String diaryId = "";
    private String diaryDate = "";

    // 本次編輯中正在選取的景點照片，在編輯完照片後會更換對應位置的照片.
    private int photoPosition = -1;

    /**
     * 標示是否已成功讀取景點資料.
     */
    private boolean eventLoaded = false;

    /**
     * 標示是否成功讀取日誌規格.
     */
    private boolean optionsLoaded = false;

    /**
     * Network Helper.
     */
    private DiaryNetworkDataSource presenter;

    /**
     * 取得由外部呼叫onCreate時帶進來的參數.
     */
    private void initContent() {
        Bundle data = getIntent().getBundleExtra("data");
        // onCreate has already checked that the bundle exists before this can run.
        eventId = data.getString(EXTRA_EVENT_ID);
        diaryId = data.getString(EXTRA_DIARY_ID);
        diaryDate = data.getString(EXTRA_DIARY_DATE);

        // initContent can run again from onRequestPermissionsResult or onLoadFinished. Each run
        // builds a new adapter, restarts both loads and sends the analytics event again.
        photoList = findViewById(R.id.lv_diary_edit);
        // One span in a vertical staggered grid lays the items out as a plain vertical list.
        photoList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // 設定Adapter.
        photoList.setAdapter(new DiaryEditAdapter(DiaryEditActivity.this, eventId,diaryId,diaryDate));

        // GA
        TTVolunteerApplication application = (TTVolunteerApplication) getApplication();

        // The same page event goes to the analytics tracker and to logSelectContent. The account
        // name is added only when logged in.
        HitBuilders.HitBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("page trace")
                .setAction("page_diary_edit");
        Bundle selectData = new Bundle();
        if (getRepository().isLoggedIn()) {
            selectData.putString("logined", "is login");
            selectData.putString("account", getRepository().getCurrentUser().getName());
            builder
                    .set("logined", "is login")
                    .set("account", getRepository().getCurrentUser().getName());
        }
        selectData.putString("page", "page_diary_edit");

        logSelectContent(selectData);
        application.getTracker().send(builder.build());

        // 取得景點資料以及日誌編輯器的選項設定。
        loadEventDetail();

        loadDiaryOptions();
    }

    public static Intent createIntent(Context context, String eventId, String diaryId, String diaryDate) {
        Intent intent = new Intent(context, DiaryEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_EVENT_ID, eventId);
        bundle.putString(EXTRA_DIARY_ID, diaryId);
        bundle.putString(EXTRA_DIARY_DATE, diaryDate);
        intent.putExtra("data", bundle);
        return intent;
    }

    /**
     * These static helpers let the callback objects reach private state and methods through
     * DiaryEditActivity.this.
     */
    public static void showLoadingMessage(DiaryEditActivity activity, String loading) {
        activity.showLoading(loading);
    }

    public static void hideLoadingOnLoadFail(DiaryEditActivity activity) {
        activity.dismissLoading();
    }

    /**
     * Returns the value it assigns, and the same holds for setOptionsLoaded and setUploadIndex.
     */
    public static boolean setEventLoaded(DiaryEditActivity activity, boolean b) {
        activity.eventLoaded = b;
        return b;
    }

    public static void hideLoadingOnUploadFail(DiaryEditActivity activity) {
        activity.dismissLoading();
    }

    public static DiaryEditAdapter getAdapterOf(DiaryEditActivity activity) {
        return activity.getPhotoAdapter();
    }

    public static void checkLoadCompleteOf(DiaryEditActivity activity) {
        activity.checkLoadComplete();
    }

    public static boolean setOptionsLoaded(DiaryEditActivity activity, boolean b) {
        activity.optionsLoaded = b;
        return b;
    }

    public static void showSavingMessage(DiaryEditActivity activity, String loading) {
        activity.showLoading(loading);
    }

    public static void hideLoadingOnSaveFail(DiaryEditActivity activity) {
        activity.dismissLoading();
    }

    public static int getUploadIndex(DiaryEditActivity activity) {
        return activity.uploadIndex;
    }

    public static int setUploadIndex(DiaryEditActivity activity, int i) {
        activity.uploadIndex = i;
        return i;
    }

    public static void hideLoadingOnInvalidIndex(DiaryEditActivity activity) {
        activity.dismissLoading();
    }

    public static void continueUploadPhotos(DiaryEditActivity activity) {
        activity.uploadPendingPhotos();
    }

    /**
     * 取得日誌編輯器的EventAdapter.
     */
    private DiaryEditAdapter getPhotoAdapter() {
        // The cast holds because initContent only installs a DiaryEditAdapter.
        return (DiaryEditAdapter) photoList.getAdapter();
    }

    /**
     * 取得日誌編輯器的選項設定以及資料。
     */
    private void loadDiaryOptions() {
        // The data source is assigned here and later reused by uploadPendingPhotos for putDiary. A
        // save therefore needs this method to have run first.
        presenter = RepositoryProvider.provideDiaryDataSource(this);
        // The event id and diary id together name the saved diary to fetch.
        DiaryDraft draftNote= new DiaryDraft(eventId,diaryId);
        presenter.getDiary(getRepository().getToken(), getRepository().getMemberId(), getRepository().getSessionId(),
                draftNote, loadOptionsCallback);
    }

    /**
     *  取得景點資料.
     */
    private void loadEventDetail() {
        EventNetworkDataSource eventDataSource = RepositoryProvider.provideEventDataSource(this);
        Draft draft = new Draft();
        // The event id is sent in the Draft's title field as the lookup key.
        draft.setTitle(eventId);
        eventDataSource.getEventDetail(getRepository().getToken(), getRepository().getMemberId(), draft, loadEventCallback);

    }

    /**
     * 載入景點資料.
     */
    private ApiCallback<EventWrapper> loadEventCallback = new ApiCallback<EventWrapper>() {
        @Override
        public void onBegin() {

        }

        @Override
        public void onSuccess(Response<EventWrapper> response) {
            // The flag is set before checkLoadComplete so that the check sees this load as
            // finished.
            eventLoaded = true;
            getPhotoAdapter().setEvent(response.body());
            checkLoadComplete();
        }

        @Override
        public void onLoading() {
            // Only this callback shows the loading message. The options load shares the same
            // message and relies on checkLoadComplete to clear it.
            showLoadingMessage(DiaryEditActivity.this, getString(R.string.loading));
        }

        @Override
        public void onError(ApiResponse apiResponse) {
            // A failed event load still counts as finished, so the loading message can clear. The
            // adapter is left without an event.
            eventLoaded = true;
            checkLoadComplete();
        }
    };
    /**
     * 日誌編輯選項資料.
     */
    private ApiCallback<DiaryListResponse> loadOptionsCallback = new ApiCallback<DiaryListResponse>() {
        @Override
        public void onBegin() {

        }

        @Override
        public void onSuccess(Response<DiaryListResponse> response) {
            // The saved diary's body goes to the adapter, which keeps the draft that
            // uploadPendingPhotos later reads.
            optionsLoaded = true;
            getPhotoAdapter().setDetail(response.body());
            checkLoadComplete();
        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onError(ApiResponse apiResponse) {
            optionsLoaded = true;
            checkLoadComplete();
            // The saved diary could not be read: the editor closes, so a save cannot overwrite it.
            AlertDialogs.showDialogWithListener(DiaryEditActivity.this, getString(R.string.title_webview_load_error),
                    getString(R.string.err_network_dialog), dialogListener);
        }
    };

    /**
     * 編輯寫入完成的連結回應.
     */
    private ApiCallback<DiaryListResponse> saveCallback = new ApiCallback<DiaryListResponse>() {
        @Override
        public void onBegin() {

        }

        @Override
        public void onSuccess(Response<DiaryListResponse> response) {
            // Saving only shows this dialog. Its OK button ends the editor through
            // onOkClickListener.
            AlertDialogs.showDialogWithListener(DiaryEditActivity.this, getString(R.string.diary_save_success),
                    getString(R.string.diary_save_success_message), onOkClickListener);
        }

        @Override
        public void onLoading() {
            showSavingMessage(DiaryEditActivity.this, getString(R.string.loading_diary_save));
        }

        @Override
        public void onError(ApiResponse apiResponse) {
            AlertDialogs.showDialog(DiaryEditActivity.this, getString(R.string.diary_save_fail),
                    getString(R.string.diary_save_fail_message));
            // After a failed save the editor stays open with its edits, so the user can submit
            // again.
            hideLoadingOnSaveFail(DiaryEditActivity.this);
        }
    };

    public DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // RESULT_OK is what makes DiaryActivity reload its diary page.
            setResult(RESULT_OK);
            DiaryEditActivity.this.finish();
        }
    };

    /**
     * 所有資料是否讀取完成.
     */
    private synchronized void checkLoadComplete() {
        // Both loads must have reported, in any order. For example, if the event has loaded but
        // the options are pending, this returns and the loading message stays.
        if (!eventLoaded || !optionsLoaded) {
            return;
        }
        dismissLoading();
    }

    /**
     * Position of the photo whose upload is in flight. onSubmit and an upload failure set it to
     * -1, and onResponse ignores a response while it is negative.
     */
    private int uploadIndex;

    private synchronized void uploadPendingPhotos() {
        DiaryDraft draft = getPhotoAdapter().getDiary();
        // target a list of photos
        List<DiaryPhoto> photos = draft.getPhotos();
        // The search starts at index 0 on every call. A photo counts as pending while its URL is
        // empty and it has a local Uri.
        int photoCount = photos.size();
        // find Photo note with URI
        for (int i=0; i < photoCount; ++i){
            DiaryPhoto photo = photos.get(i);
            if (photo.getUrl().isEmpty() && photo.getUri() != null) {
                // 需要上傳照片
                File uploadFile = new File(photo.getUri().getPath());
                uploadIndex = i;
                // The placeholders are 1-based. For example, pending photo i = 1 of 3 shows index
                // 2 and size 3.
                showLoading(getString(R.string.loading_diary_photo_upload)
                        .replace("{index}", Integer.toString(i + 1))
                        .replace("{size}", Integer.toString(photoCount)));
                uploadPhoto(uploadFile);
                // Only one upload runs at a time. uploadCallback calls back in here for the next
                // one.
                return;
            }
        }
        // The draft is saved only after the loop finds no pending photo.
        draft.prepareForSave();
        // 至此所有需要上傳的照片皆已上傳過.
        presenter.putDiary(getRepository().getToken(), getRepository().getMemberId(), getRepository().getSessionId(),
                draft , saveCallback);
    }

    /**
     * 上傳檔案
     *
     * @param file 檔案路徑
     */
    private synchronized void uploadPhoto(File file) {
        // A new client and Retrofit instance are built for each upload, using the base URL from
        // resources. Callbacks run on the main executor so uploadCallback can update the adapter
        // and dialogs.
        showLoading(getString(R.string.loading_upload));
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"),
                file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // add another part within the multipart request
        RequestBody fullName = RequestBody.create(MediaType.parse("text/plain"), file.getName());

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(interceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.ttvolunteer_api_prefix))
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        FileInterface fileInterface = retrofit.create(FileInterface.class);

        // finally, execute the request
        Call<ApiData> call = fileInterface.upload(
                getRepository().getToken(),
                fullName,
                body);

        call.enqueue(uploadCallback);
    }

    /**
     * 上傳檔回傳callback
     */
    public Callback<ApiData> uploadCallback = new Callback<ApiData>() {
        @Override
        public void onFailure(@NonNull Call<ApiData> call, @NonNull Throwable t) {
            // Error
            hideLoadingOnUploadFail(DiaryEditActivity.this);
            setUploadIndex(DiaryEditActivity.this, -1);
        }

        @Override
        public void onResponse(@NonNull Call<ApiData> call, @NonNull Response<ApiData> response) {
            // A negative index means no upload is expected, so the response is dropped and only
            // the loading message is cleared.
            if (uploadIndex < 0) {
                hideLoadingOnInvalidIndex(DiaryEditActivity.this);
                return;
            }

            if (response.isSuccessful()) {
                ApiData data = response.body();
                String url = data.getDataUrl();
                // The returned URL is stored at uploadIndex before uploadPendingPhotos looks for
                // the next pending photo.
                getPhotoAdapter().setPhotoUrl(uploadIndex,url);
                continueUploadPhotos(DiaryEditActivity.this);
            } else {
                // A non-2xx response clears the loading message and ends the chain. Nothing is
                // saved.
                hideLoadingOnLoadFail(DiaryEditActivity.this);
            }
        }
    };

    @Override
    public void onPhotoClick(int position) {
        // The slot and scroll position are kept so onActivityResult knows which photo to replace.
        photoPosition = position;
        listState = photoList.getLayoutManager().onSaveInstanceState();
        showImagePicker();
    }

    @Override
    public void onPhotoDelete(int position) {
        getPhotoAdapter().removePhoto(position);
    }

    /**
     * 旅程編輯完成後通知.
     */
    @Override
    public void onSubmit(DiaryEditModel model) {
        // 檢查是否有需要上傳的照片.
        // 取得預設位置.
        uploadIndex = -1;
        showLoading(getString(R.string.loading_diary_submit));
        uploadPendingPhotos();
    }

    @Override
    public void onContentChanged(String content) {
        getPhotoAdapter().setNote(content);
    }

    /**
     * 取得照片.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // An OK result with no photo slot selected is dropped and does not reach the base
            // class.
            if (photoPosition == -1) {
                return;
            }
            try {
                String fileUri = "";
                if (requestCode == REQUEST_GALLERY) {
                    Uri selectedImage = data.getData();
                    fileUri = getPathFromUri(selectedImage);
                } else if (requestCode == REQUEST_CAMERA) {
                    // A camera result with a content Uri is read like a gallery pick. Without one,
                    // the thumbnail bitmap is saved to a temp file instead.
                    if (data != null && data.getData() != null) {
                        Uri selectedImage = data.getData();
                        fileUri = getPathFromUri(selectedImage);
                    } else {
                        Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                        fileUri = saveBitmapToTempFile(imageBitmap);
                    }
                }
                if (!fileUri.isEmpty()) {
                    // The photo is replaced only when a path was produced, and the saved scroll
                    // state is restored afterwards.
                    getPhotoAdapter().setPhoto(photoPosition, Uri.parse(fileUri));
                    photoList.getLayoutManager().onRestoreInstanceState(listState);
                }
                // The slot is reset after a handled result, so later results are ignored until the
                // next photo click.
                photoPosition = -1;
            } catch (IOException e) {
            }
        } else {
            // Only non-OK results are passed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * checks login information.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A logged-out user gets no content view and no loads.
        if (!getRepository().isLoggedIn()) return;

        // When the token has expired, the repository callback is registered. onLoadFinished then
        // runs initContent once the session is updated.
        if (getRepository().isTokenExpired()) registerRepositoryCallback();

        if (getIntent() == null || getIntent().getBundleExtra("data") == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_diary_edit);

        setupToolbar();
        setTitle(R.string.title_diary_edit);
        // From Android 6.0 on, reading photos needs a runtime grant. The setup waits for
        // onRequestPermissionsResult instead of running here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission()) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);
                return;
            }
        }
        initContent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // A granted permission continues setup. A denied one closes the editor.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initContent();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onLoadFinished(boolean updated) {
        super.onLoadFinished(updated);
        // Nothing is rebuilt unless the base class reports that the session data was updated.
        if (!updated) {
            return;
        }
        initContent();
    }
}
