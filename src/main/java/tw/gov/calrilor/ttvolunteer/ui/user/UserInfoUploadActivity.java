/*
 * Lets the user pick or shoot an image and upload it as a profile photo, a license, or a record
 * book, chosen by the "type" int in the launch bundle. On Android M and later, setup waits for
 * storage permission, and denial closes the screen. Submitting validates the inputs, then
 * uploadFile posts the image through its own Retrofit client. For licenses and record books, the
 * URL the server returns is sent in a second repository request, whose callback closes the screen
 * on success. Record books also need a unit chosen from a list fetched when the views are set up,
 * plus a six-character number.
 */
package tw.gov.calrilor.ttvolunteer.ui.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import app.ui.base.BaseActivity;
import app.data.user.ApiCallback;
import app.user.api.ApiData;
import app.user.api.ApiResponse;
import app.model.auth.EmptyResponse;
import app.model.auth.IssueRequest;
import app.model.auth.License;
import app.model.auth.ListResponse;
import app.model.auth.ListResponse.Item;
import app.util.AlertDialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.network.ApiInterface.FileInterface;

public class UserInfoUploadActivity extends BaseActivity {
    private static final String TAG = UserInfoUploadActivity.class.getSimpleName();

    /**
     * Read from the launch bundle only after storage permission is settled, and compared against
     * the UPLOAD_TYPE_* constants everywhere below.
     */
    private int uploadType;
    private ImageView photoView;
    private AppCompatEditText titleInput;
    /**
     * Stays null until onActivityResult resolves a path; submit refuses to upload while it is
     * null.
     */
    private File photoFile = null;
    /**
     * Assigned only in setupUnitSpinner, so it stays null for other types or when no unit list
     * arrived.
     */
    private AppCompatSpinner unitSpinner;
    private AppCompatEditText recordNumberInput;

    public static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, UserInfoUploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtra("data", bundle);

        return intent;
    }

    /**
     * Puts a placeholder entry with id -1 first, which submit validation rejects, so the user must
     * pick a real unit. It then shows the record-book section and hides the title section.
     */
    private void setupUnitSpinner(ArrayList<Item> unitList) {
        ArrayList<Item> spinnerList = new ArrayList<>();
        spinnerList.add(new Item(-1, getString(R.string.user_info_upload_record_book_select_unit_prefix)));
        spinnerList.addAll(unitList);

        View recordBook = findViewById(R.id.view_user_upload_record_book);
        View title = findViewById(R.id.view_user_upload_title);

        unitSpinner = findViewById(R.id.spn_user_upload_unit_prefix);
        ArrayAdapter<Item> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinnerList);
        unitSpinner.setAdapter(adapter);

        recordNumberInput = findViewById(R.id.edt_user_upload_record_book_number);

        recordBook.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }

    private void initViews() {
        setupToolbar();

        photoView = findViewById(R.id.img_user_upload_photo);
        findViewById(R.id.btn_user_upload_click_select_photo).setOnClickListener(selectPhotoListener);

        AppCompatTextView titleLabel = findViewById(R.id.txt_user_upload_title);
        titleInput = findViewById(R.id.edt_user_upload_title_value);

        AppCompatButton submitBtn = findViewById(R.id.btn_user_upload);
        submitBtn.setOnClickListener(submitListener);

        titleLabel.setText(R.string.upload_title);

        // Record book and photo fill the title with a fixed value and disable editing, while
        // license leaves it editable with a hint. Only record book fetches the unit list.
        if (uploadType == UPLOAD_TYPE_RECORD_BOOK) {
            setTitle(R.string.upload_record_book_title);

            titleLabel.setText(R.string.upload_title_book);
            titleInput.setText(R.string.upload_value_book);
            titleInput.setEnabled(false);

            getRepository().getRecordBookUnits(unitListCallback);
        } else if (uploadType == UPLOAD_TYPE_LICENSE) {
            setTitle(R.string.upload_license_title);

            titleInput.setHint(R.string.upload_value_hint);
        } else if (uploadType == UPLOAD_TYPE_PHOTO) {
            setTitle(R.string.upload_photo_title);

            titleLabel.setText(R.string.upload_title_photo);
            titleInput.setText(R.string.upload_value_photo);
            titleInput.setEnabled(false);
        }
    }

    /**
     * Builds a multipart body with the file under "file" plus its name as a text part, then sends
     * it with the repository token. Callbacks run on the main executor, so the UI updates inside
     * them happen on the UI thread.
     */
    private synchronized void uploadFile() {
        showLoading(getString(R.string.loading_upload));

        // Multipart body with the selected image
        RequestBody image = RequestBody.create(MediaType.parse(
                "image/*"), photoFile);
        MultipartBody.Part fileToUpload =
                MultipartBody.Part.createFormData("file", photoFile.getName(), image);

        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"),
                photoFile.getName());

        //adding the logging interceptor
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BASIC logs request and response lines only, not the image bytes.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        //creating the retrofit object
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.ttvolunteer_api_prefix))
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //creating our api
        FileInterface fileInterface = retrofit.create(FileInterface.class);

        //creating a call and calling the upload image method
        Call<ApiData> call = fileInterface.upload(
                getRepository().getToken(),
                filename,
                fileToUpload);

        //finally performing the call
        call.enqueue(new Callback<ApiData>() {
            @Override
            public void onResponse(@NonNull Call<ApiData> call, @NonNull Response<ApiData> response) {
                if (response.isSuccessful()) {
                    // This URL points at the stored file and is what the follow-up license or
                    // record-book request carries.
                    String url = response.body().getDataUrl();

                    // A photo needs nothing more, so the screen closes here; the other types close
                    // from uploadCallback after their second request.
                    if (uploadType == UPLOAD_TYPE_PHOTO) {
                        // Photo upload needs no follow-up request
                        dismissLoading();
                        finish();
                    } else if (uploadType == UPLOAD_TYPE_RECORD_BOOK) {
                        // Reads the spinner at response time, so a unit changed after submitting
                        // is the one sent.
                        Item item = (Item) unitSpinner.getSelectedItem();

                        IssueRequest request = new IssueRequest(
                                item.getId()
                                , recordNumberInput.getText().toString()
                                , url);

                        getRepository().uploadRecordBook(request, uploadCallback);
                    } else if (uploadType == UPLOAD_TYPE_LICENSE) {
                        License license = new License(titleInput.getText().toString(), url);
                        // Every license uploaded here is sent with type id 1.
                        license.setLicenseTypeId(1);

                        getRepository().uploadLicense(license, uploadCallback);
                    }
                } else {
                    // An HTTP error status and a network failure show the same dialog and keep the
                    // screen open for a retry.
                    dismissLoading();
                    AlertDialogs.showDialog(UserInfoUploadActivity.this
                            , getString(R.string.title_upload_err_title)
                            , getString(R.string.err_network_dialog));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiData> call, @NonNull Throwable t) {
                dismissLoading();
                AlertDialogs.showDialog(UserInfoUploadActivity.this
                        , getString(R.string.title_upload_err_title)
                        , getString(R.string.err_network_dialog));
            }
        });
    }

    private View.OnClickListener selectPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showImagePicker();
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks run in order and the first failure shows a dialog and returns. An empty title
            // blocks only licenses, since the other types fill their title themselves. Record-book
            // checks run only when the title is not empty, which holds because that title is
            // prefilled.
            if (photoFile == null) {
                AlertDialogs.showDialog(UserInfoUploadActivity.this
                        , getString(R.string.upload_err_title)
                        , getString(R.string.upload_err_image_empty));

                return;
            } else if (TextUtils.isEmpty(titleInput.getText().toString())) {
                if (uploadType == UPLOAD_TYPE_LICENSE) {
                    AlertDialogs.showDialog(UserInfoUploadActivity.this
                            , getString(R.string.upload_err_title)
                            , getString(R.string.upload_err_license_empty));

                    return;
                }
            } else {
                if (uploadType == UPLOAD_TYPE_RECORD_BOOK) {
                    // With no unit list loaded the spinner is null, so item is null and the unit
                    // error is shown. For example, unit chosen and number "12345" (5 chars) gives
                    // the invalid-number error, while "123456" passes.
                    Item item = unitSpinner == null ? null : (Item) unitSpinner.getSelectedItem();
                    String number = recordNumberInput.getText().toString();
                    String err = "";

                    if (item == null || item.getId() == -1) {
                        err = getString(R.string.upload_err_record_book_unit_prefix);
                    } else if (TextUtils.isEmpty(number)) {
                        err = getString(R.string.upload_err_number_empty);
                    } else if (number.length() != 6) {
                        err = getString(R.string.upload_err_number_invalid);
                    }

                    if (!TextUtils.isEmpty(err)) {
                        AlertDialogs.showDialog(UserInfoUploadActivity.this
                                , getString(R.string.upload_err_title)
                                , err);

                        return;
                    }
                }
            }

            uploadFile();
        }
    };

    /**
     * Handles the second request for licenses and record books: success closes the screen, and an
     * error shows the server's message and stays open.
     */
    private ApiCallback<EmptyResponse> uploadCallback = new ApiCallback<EmptyResponse>() {
        @Override
        public void onSuccess(Response<EmptyResponse> response) {
            dismissLoading();

            finish();
        }

        @Override
        public void onError(ApiResponse res) {
            dismissLoading();

            AlertDialogs.showDialog(UserInfoUploadActivity.this
                    , getString(R.string.title_upload_err_title)
                    , res.getErrorMessage());
        }

        @Override
        public void onLoading() {
            showLoading(getString(R.string.loading_upload));
        }

        @Override
        public void onBegin() {
        }
    };

    private ApiCallback<IssueRequest> userInfoCallback = new ApiCallback<IssueRequest>() {
        @Override
        public void onSuccess(Response<IssueRequest> response) {
            dismissLoading();

            finish();
        }

        @Override
        public void onError(ApiResponse res) {
            dismissLoading();

            AlertDialogs.showDialog(UserInfoUploadActivity.this
                    , getString(R.string.title_upload_err_title)
                    , res.getErrorMessage());
        }

        @Override
        public void onLoading() {
            showLoading(getString(R.string.loading_upload));
        }

        @Override
        public void onBegin() {
        }
    };

    /**
     * The spinner is built only for a non-empty list. An error or empty list leaves unitSpinner
     * null, so submit will keep reporting the unit error.
     */
    private ApiCallback<ListResponse> unitListCallback = new ApiCallback<ListResponse>() {
        @Override
        public void onSuccess(Response<ListResponse> response) {
            dismissLoading();
            if (response != null && response.body() != null) {
                ArrayList<Item> unitList = response.body().getData();

                if (unitList.size() > 0) {
                    setupUnitSpinner(unitList);
                }
            }
        }

        @Override
        public void onError(ApiResponse res) {
            dismissLoading();
        }

        @Override
        public void onLoading() {
            showLoading(getString(R.string.loading));
        }

        @Override
        public void onBegin() {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery results always use the returned URI. Camera results use a URI when one is given,
        // or else the bitmap under the "data" extra, which is written to a temporary file.
        if (resultCode == RESULT_OK) {
            try {
                String path = "";

                if (requestCode == REQUEST_GALLERY) {
                    Uri uri = data.getData();
                    Glide.with(this).load(uri).into(photoView);

                    path = getPathFromUri(uri);
                }

                if (requestCode == REQUEST_CAMERA) {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        path = getPathFromUri(uri);
                    } else {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        photoView.setImageBitmap(bitmap);

                        path = saveBitmapToTempFile(bitmap);
                    }
                }

                // An empty path, or an IOException from resolving or saving it, leaves photoFile
                // as it was.
                if (!TextUtils.isEmpty(path)) {
                    photoFile = new File(path);
                    Glide.with(this).load(photoFile).into(photoView);
                }
            } catch (IOException e) {
            }
        } else {
            // Cancelled or failed picks go to the base class without touching photoFile.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_upload);

        // When permission must be requested, reading the type and building the views wait for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermission()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        } else {
            Intent intent = getIntent();

            Bundle bundle = intent.getBundleExtra("data");
            uploadType = bundle.getInt("type");

            initViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // A grant runs the same setup as onCreate; a denial, or an empty result array, closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = getIntent();

                Bundle bundle = intent.getBundleExtra("data");
                uploadType = bundle.getInt("type");

                initViews();
            } else {
                finish();
            }
        }
    }
}
