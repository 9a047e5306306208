/*
 * A singleton that sends diary check-in, check-out, fetch and update requests through the shared
 * Retrofit client and reports each result to an ApiCallback. Each method creates a DiaryInterface
 * service and enqueues the call. A transport failure or a non-2xx response becomes an ApiResponse
 * with no fields set, and that goes to onError. getDiary and putDiary call onLoading first;
 * checkIn and checkOut do not. checkOut and putDiary report success with a null Response, so their
 * callers get no body.
 */
package app.data.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.gov.calrilor.ttvolunteer.network.ApiInterface.DiaryInterface;

import app.user.api.ApiResponse;
import app.user.api.diary.Caption;
import app.user.api.diary.DiaryDraft;
import app.user.api.diary.DiaryListResponse;
import app.user.api.diary.Marker;
import app.user.api.diary.Stub;
import app.user.api.diary.Tag;

import app.AppConfig;

public class DiaryNetworkDataSource extends ApiDataSource {

    private static final String TAG = "DiaryNetworkDataSource";

    // For singleton instantiation
    private static final Object lock = new Object();
    /**
     * Holds only the application context, not the caller's, so keeping it in a static field does
     * not keep an Activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DiaryNetworkDataSource instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private DiaryNetworkDataSource(Context c, AppConfig config) {
        super(c, config);
    }

    /**
     * Get the singleton for this class
     */
    public static DiaryNetworkDataSource getInstance(Context context, AppConfig config) {
        Log.d(TAG, "Getting diary network data source");

        // Double-checked locking: because the field is volatile, a thread that skips the lock
        // still sees a fully built instance. Once the instance exists, the context and config
        // passed to later calls are ignored.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) instance = new DiaryNetworkDataSource(context.getApplicationContext(), config);
                Log.d(TAG, "Made new diary network data source");
            }
        }
        return instance;
    }

    public void checkIn(String token, Tag body, final ApiCallback<Stub> callback) {
        DiaryInterface service = getRetrofit().create(DiaryInterface.class);
        // Only the tag's value is sent, with the token.
        Call<Stub> call = service.checkIn(token, body.getValue());
        call.enqueue(new Callback<Stub>() {
            @Override
            public void onFailure(@NonNull Call<Stub> call, @NonNull Throwable t) {
                ApiResponse err = new ApiResponse();
                // The cause of the failure is dropped; the callback receives an ApiResponse with
                // nothing set.
                callback.onError(err);
            }

            @Override
            public void onResponse(@NonNull Call<Stub> call, @NonNull Response<Stub> response) {
                if(response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    ApiResponse err = new ApiResponse();
                    callback.onError(err);
                }
            }
        });
    }

    public void checkOut(String token, Caption body, final ApiCallback<Marker> callback) {
        DiaryInterface service = getRetrofit().create(DiaryInterface.class);
        Call<Marker> call = service.checkout(token, body.getValue());
        call.enqueue(new Callback<Marker>() {
            @Override
            public void onFailure(@NonNull Call<Marker> call, @NonNull Throwable t) {
                ApiResponse err = new ApiResponse();
                callback.onError(err);
            }

            @Override
            public void onResponse(@NonNull Call<Marker> call, @NonNull Response<Marker> response) {
                if(response.isSuccessful()) {
                    // Success is reported as null, so callers must not read a Marker from the
                    // response.
                    callback.onSuccess(null);
                } else {
                    ApiResponse err = new ApiResponse();
                    callback.onError(err);
                }
            }
        });
    }

    public void getDiary(String token, String uid, String registrationToken, DiaryDraft body, final ApiCallback<DiaryListResponse> callback) {
        // onLoading runs on the calling thread, before the request is even built.
        callback.onLoading();
        DiaryInterface service = getRetrofit().create(DiaryInterface.class);
        // Only the draft's activity and diary ids are sent, as query data next to the UID and
        // registration token headers.
        Call<DiaryListResponse> call = service.get(token, uid, registrationToken, body.getActivityId(), body.getDiaryId());
        call.enqueue(new Callback<DiaryListResponse>() {
            @Override
            public void onFailure(@NonNull Call<DiaryListResponse> call, @NonNull Throwable t) {
                ApiResponse err = new ApiResponse();
                callback.onError(err);
            }

            @Override
            public void onResponse(@NonNull Call<DiaryListResponse> call, @NonNull Response<DiaryListResponse> response) {
                if(response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    ApiResponse err = new ApiResponse();
                    callback.onError(err);
                }
            }
        });
    }

    public void putDiary(String token, String uid, String registrationToken, DiaryDraft body, final ApiCallback<DiaryListResponse> callback) {
        callback.onLoading();
        DiaryInterface service = getRetrofit().create(DiaryInterface.class);
        // Sends the activity and diary ids separately and also the whole draft as the request body.
        Call<DiaryListResponse> call = service.put(token, uid, registrationToken, body.getActivityId(), body.getDiaryId(), body);
        call.enqueue(new Callback<DiaryListResponse>() {
            @Override
            public void onFailure(@NonNull Call<DiaryListResponse> call, @NonNull Throwable t) {
                ApiResponse err = new ApiResponse();
                callback.onError(err);
            }

            @Override
            public void onResponse(@NonNull Call<DiaryListResponse> call, @NonNull Response<DiaryListResponse> response) {
                if(response.isSuccessful()) {
                    // Logs the body of the request that was sent, taken from the raw response, not
                    // the response content.
                    Log.i("put diary data", bodyToString(response.raw().request().body()));

                    callback.onSuccess(null);
                } else {
                    ApiResponse err = new ApiResponse();
                    callback.onError(err);
                }
            }
        });
    }
}
