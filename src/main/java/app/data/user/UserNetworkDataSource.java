/*
 * Sends user and account requests through Retrofit's UserInterface and turns each reply into
 * ApiCallback events. A single instance, created by initialize() on the application context,
 * supplies the inherited getRetrofit() and getContext(). Most methods enqueue the call
 * asynchronously. Some first call onLoading() synchronously. A 2xx reply goes to onSuccess with
 * the raw Response, and a failure or non-2xx reply goes to onError with an ApiResponse, which is
 * either parsed from the error body or given a fixed message. login() and a token-changing
 * refreshToken() also post a User built from the token to userLiveData, which observers read
 * through getUser().
 */
package app.data.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.AppConfig;

import app.model.auth.AccountRequest;
import app.model.auth.AuthResponse;
import app.model.auth.DatetimeResponse;
import app.model.auth.EmptyResponse;
import app.model.auth.IssueRequest;
import app.model.auth.License;
import app.model.auth.ListResponse;
import app.model.auth.LoginRequest;
import app.model.auth.MemberWrapper;
import app.model.auth.PasswordChangeRequest;
import app.model.auth.PasswordReset;
import app.model.auth.ProfileResponse;
import app.model.auth.RegisterRequest;
import app.model.auth.ResetRequest;
import app.model.auth.ServerTimeResponse;
import app.model.auth.SyncTimeResponse;
import app.model.auth.TimeResponse;
import app.model.auth.TokenResponse;

import app.user.api.ApiResponse;
import app.user.db.User;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.network.ApiInterface.UserInterface;

/**
 * Static callers reach the singleton through getInstance(), which stays null until initialize()
 * has run once. The bindSocial callbacks go through it as well.
 */
public class UserNetworkDataSource extends ApiDataSource {
    private static final String TAG = "UserNetworkDataSource";

    // For Singleton instantiation
    private static final Object LOCK = new Object();

    /**
     * initialize() passes the application context to the constructor, so the held Context outlives
     * single screens. volatile makes the assignment visible to the unlocked first null check in
     * initialize().
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile UserNetworkDataSource instance;

    /**
     * Updated through postValue() from Retrofit callbacks; getUser() exposes it read-only as
     * LiveData.
     */
    private final MutableLiveData<User> userLiveData = new MutableLiveData<>();

    /**
     * Private constructor: instances come only from initialize().
     */
    private UserNetworkDataSource(Context context, AppConfig appConfig) {
        super(context, appConfig);
    }

    /**
     * Returns null before the first initialize() call. Code that dereferences it directly, like
     * the bindSocial callbacks, needs initialize() to have run first.
     */
    public static UserNetworkDataSource getInstance() {
        return instance;
    }

    /**
     * The null check is repeated inside the lock, so two threads racing on first use build one
     * instance.
     */
    public static UserNetworkDataSource initialize(Context context, AppConfig appConfig) {
        Log.d(TAG, "Getting user network data source");
        // After the first call, later calls skip creation and return the existing instance,
        // ignoring their context and appConfig arguments.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) instance = new UserNetworkDataSource(context.getApplicationContext(), appConfig);
                Log.d(TAG, "Made new user network data source");

            }
        }
        return instance;
    }

    /**
     * Hands out the same object as userLiveData, typed as LiveData, so callers observe the values
     * that login() and refreshToken() post.
     */
    public LiveData<User> getUser() {
        return userLiveData;
    }

    /**
     * Unlike the other methods, this returns the Call without sending it; the caller must
     * enqueue() or execute() it and handle the reply.
     */
    public Call<DatetimeResponse> register(RegisterRequest register){
        return getRetrofit().create(UserInterface.class)
                .register(register);
    }

    public void bindSocial(String authorization, String UID, String registrationToken, ResetRequest payload, final ApiCallback<SyncTimeResponse> apiCallback) {

        // The reset key goes out twice: as payload.getResetKey() and inside the payload itself; a
        // null payload throws here before any request.
        getRetrofit().create(UserInterface.class)
                .social(authorization, UID, registrationToken, payload.getResetKey(), payload)
                .enqueue(new Callback<SyncTimeResponse>() {
                    // Any transport failure, such as no network or a timeout, reports the fixed
                    // bind message and ignores the Throwable.
                    @Override
                    public void onFailure(@NonNull Call<SyncTimeResponse> call, @NonNull Throwable t) {
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.setErrorMessage(UserNetworkDataSource.getInstance().getContext().getString(R.string.err_bind_message));

                        apiCallback.onError(apiResponse);
                    }

                    @Override
                    public void onResponse(@NonNull Call<SyncTimeResponse> call, @NonNull Response<SyncTimeResponse> response) {
                        ApiResponse apiResponse = new ApiResponse();
                        try {
                            // A non-2xx error body is read as a string and parsed into
                            // ApiResponse, so the server's own error fields reach the caller.
                            if (!response.isSuccessful()) {
                                String body = response.errorBody().string();
                                apiResponse = ApiResponse.fromJson(body);
                                apiCallback.onError(apiResponse);
                            } else {
                                apiCallback.onSuccess(response);
                            }

                        } catch (IOException e) {
                            // On an IOException the caller gets onError with the bind message.
                            apiResponse.setErrorMessage(UserNetworkDataSource.getInstance().getContext().getString(R.string.err_bind_message));
                            apiCallback.onError(apiResponse);
                        }
                    }
                });
    }

    /**
     * onLoading() fires synchronously before the request is queued. Later, onSuccess or onError
     * fires once from the Retrofit callback.
     */
    public void forgetPassword(AccountRequest payload, final ApiCallback<TimeResponse> callback) {
        callback.onLoading();
        getRetrofit().create(UserInterface.class)
                .forgetPassword(payload)
                .enqueue(new Callback<TimeResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<TimeResponse> call, @NonNull Throwable t) {
                        ApiResponse response = new ApiResponse();
                        response.setErrorMessage(getContext().getString(R.string.err_act_forget_password_error));
                        callback.onError(response);
                    }

                    @Override
                    public void onResponse(@NonNull Call<TimeResponse> call, @NonNull Response<TimeResponse> response) {
                        // The server's error body is not read. Both a non-2xx reply and a
                        // transport failure give the same fixed forget-password message.
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            ApiResponse apiResponse = new ApiResponse();
                            apiResponse.setErrorMessage(getContext().getString(R.string.err_act_forget_password_error));
                            callback.onError(apiResponse);
                        }
                    }
                });
    }

    /**
     * No onLoading() here. Callers that show progress must start it themselves.
     */
    public void getProfile(String authorization, String UID, String registrationToken, final ApiCallback<ProfileResponse> apiCallback) {
        getRetrofit().create(UserInterface.class)
                .info(authorization, UID, registrationToken)
                .enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<ProfileResponse> call, @NonNull Throwable t) {
                        // A transport failure yields an ApiResponse with no error message set.
                        // Callers that display text need a fallback for that case.
                        ApiResponse apiResponse = new ApiResponse();
                        apiCallback.onError(apiResponse);
                    }

                    @Override
                    public void onResponse(@NonNull Call<ProfileResponse> call, @NonNull Response<ProfileResponse> response) {
                        ApiResponse apiResponse = new ApiResponse();
                        // If reading the error body throws, the exception's toString() becomes the
                        // message, and onError still fires once.
                        if (!response.isSuccessful()) {
                            try {
                                String body = response.errorBody().string();
                                apiResponse = ApiResponse.fromJson(body);
                            } catch (IOException e) {
                                apiResponse.setErrorMessage(e.toString());
                            }
                            apiCallback.onError(apiResponse);
                        } else {
                            apiCallback.onSuccess(response);
                        }

                    }
                });

    }

    /**
     * Same reply handling as getProfile, with onLoading() sent first.
     */
    public void getRecordBookUnits(String authorization, String UID, String registrationToken, final ApiCallback<ListResponse> apiCallback) {
        apiCallback.onLoading();
        getRetrofit().create(UserInterface.class)
                .getRecordBookUnitPrefix(authorization, UID, registrationToken)
                .enqueue(new Callback<ListResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<ListResponse> call, @NonNull Throwable t) {
                        ApiResponse apiResponse = new ApiResponse();
                        apiCallback.onError(apiResponse);
                    }

                    @Override
                    public void onResponse(@NonNull Call<ListResponse> call, @NonNull Response<ListResponse> response) {
                        if (!response.isSuccessful()) {
                            ApiResponse apiResponse = new ApiResponse();
                            try {
                                String body = response.errorBody().string();
                                apiResponse = ApiResponse.fromJson(body);
                            } catch (IOException e) {
                                apiResponse.setErrorMessage(e.toString());
                            }
                            apiCallback.onError(apiResponse);
                        } else {
                            apiCallback.onSuccess(response);
                        }
                    }
                });

    }

    /**
     * A successful login has two effects: the token becomes the current User through userLiveData,
     * and the callback receives the full Response.
     */
    public void login(final LoginRequest loginRequest, final ApiCallback<TokenResponse> apiCallback) {
        getRetrofit().create(UserInterface.class)
                .login(loginRequest)
                .enqueue(new Callback<TokenResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<TokenResponse> call, @NonNull Throwable t) {
                        ApiResponse apiResponse = new ApiResponse();
                        apiCallback.onError(apiResponse);
                    }

                    @Override
                    public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {
                        ApiResponse apiResponse = new ApiResponse();
                        if (!response.isSuccessful()) {
                            // body is declared outside the try so the Crashlytics log can include
                            // whatever text was read before parsing failed; it is still "" if
                            // reading itself threw.
                            String body = "";
                            try {
                                body = response.errorBody().string();
                                apiResponse = ApiResponse.fromJson(body);
                            } catch (IOException e) {
                                apiResponse.setErrorMessage(e.getMessage());
                                FirebaseCrashlytics.getInstance().log("login error parse: " + body);
                            }
                            apiCallback.onError(apiResponse);
                        } else {
                            // postValue() hands the new User to observers on the main thread after
                            // this callback returns, so onSuccess below runs before observers see
                            // it.
                            String token = response.body().getToken();
                            userLiveData.postValue(User.fromToken(token));
                            apiCallback.onSuccess(response);
                        }
                    }
                });
    }

    /**
     * The result depends on three cases. A non-2xx reply goes to onError, and when the parsed body
     * has code 400 the caller receives ApiResponse.success() instead of the error. A 2xx reply
     * always goes to onSuccess. Any exception while reading goes to onError carrying
     * ApiResponse.success().
     */
    public void refreshToken(final String authorization, String UID, String registrationToken, final ApiCallback<AuthResponse> apiCallback){
        getRetrofit().create(UserInterface.class)
                .refresh(authorization, UID, registrationToken)
                .enqueue(new Callback<AuthResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<AuthResponse> call, @NonNull Response<AuthResponse> response) {
                        ApiResponse apiResponse = new ApiResponse();
                        boolean success = false;
                        try {
                            if (!response.isSuccessful()) {
                                String body = response.errorBody().string();
                                apiResponse = ApiResponse.fromJson(body);
                                // A 400 code from the server is reported through onError, but with
                                // an ApiResponse.success() object instead of the parsed error.
                                if(apiResponse.getCode() == 400){
                                    apiResponse = ApiResponse.success();
                                }
                            } else {
                                String token = response.body().getToken();
                                // When the token is unchanged the caller gets only onSuccess below;
                                // userLiveData is left as it is.
                                if(token.equals(authorization.replace("Bearer ", ""))){
                                    apiResponse = ApiResponse.success();
                                } else {
                                    userLiveData.postValue(User.fromToken(token));
                                }
                                // success is set only on the 2xx path after the token is handled.
                                // If getting or comparing the token throws first, the catch leaves
                                // it false and the caller gets onError.
                                success = true;
                            }
                        } catch (Exception e){
                            apiResponse = ApiResponse.success();
                        }
                        // The null check covers only this branch. onFailure below calls
                        // apiCallback directly.
                        if(apiCallback != null) {
                            if(success){
                                apiCallback.onSuccess(response);
                            } else {
                                apiCallback.onError(apiResponse);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<AuthResponse> call, @NonNull Throwable t) {
                        ApiResponse apiResponse = new ApiResponse();
                        // Only a socket timeout gets a readable message. Other transport failures
                        // reach onError with an empty ApiResponse.
                        if(t instanceof SocketTimeoutException){
                            apiResponse.setErrorMessage(getContext().getString(R.string.err_time_out));
                        }
                        apiCallback.onError(apiResponse);
                    }
                });
    }

    /**
     * Same shape as forgetPassword: onLoading() first, and one fixed set-password message for both
     * a transport failure and a non-2xx reply.
     */
    public void setPassword(PasswordReset passwordReset, ApiCallback<ServerTimeResponse> callback) {
        callback.onLoading();
        getRetrofit().create(UserInterface.class)
                .setPassword(passwordReset)
                .enqueue(new Callback<ServerTimeResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<ServerTimeResponse> call, @NonNull Throwable t) {
                        ApiResponse response = new ApiResponse();
                        response.setErrorMessage(getContext().getString(R.string.err_act_set_password_error));
                        callback.onError(response);
                    }

                    @Override
                    public void onResponse(@NonNull Call<ServerTimeResponse> call, @NonNull Response<ServerTimeResponse> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            ApiResponse apiResponse = new ApiResponse();
                            apiResponse.setErrorMessage(getContext().getString(R.string.err_act_set_password_error));
                            callback.onError(apiResponse);
                        }
                    }
                });
    }

    /**
     * The account from the request is passed as its own argument and again inside the request. A
     * null request throws here, after onLoading() has already fired.
     */
    public void changePassword(PasswordChangeRequest request, final ApiCallback<MemberWrapper> callback) {
        callback.onLoading();
        getRetrofit().create(UserInterface.class)
                .changePassword(request.getAccount(), request)
                .enqueue(new Callback<MemberWrapper>() {
                    @Override
                    public void onFailure(@NonNull Call<MemberWrapper> call, @NonNull Throwable t) {
                        ApiResponse apiResponse = new ApiResponse();
                        callback.onError(apiResponse);
                    }

                    @Override
                    public void onResponse(@NonNull Call<MemberWrapper> call, @NonNull Response<MemberWrapper> response) {
                        // Neither failure path reads the error body, so onError always gets an
                        // ApiResponse with no message, whatever the server said.
                        if (response.isSuccessful()) {
                            callback.onSuccess(response);
                        } else {
                            ApiResponse apiResponse = new ApiResponse();
                            callback.onError(apiResponse);
                        }
                    }
                });
    }

    /**
     * No onLoading() is sent. A non-2xx error body is parsed into ApiResponse, as in getProfile.
     */
    public void uploadLicense(String authorization, String UID, String registrationToken, License licenseRequest, final ApiCallback<EmptyResponse> callback){
        getRetrofit().create(UserInterface.class)
                .uploadLicense(authorization, UID, registrationToken, licenseRequest)
                .enqueue(new Callback<EmptyResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<EmptyResponse> call, @NonNull Throwable t) {
                        ApiResponse apiResponse = new ApiResponse();
                        callback.onError(apiResponse);
                    }

                    @Override
                    public void onResponse(@NonNull Call<EmptyResponse> call, @NonNull Response<EmptyResponse> response) {
                        if (!response.isSuccessful()) {
                            ApiResponse apiResponse = new ApiResponse();
                            try {
                                String body = response.errorBody().string();
                                apiResponse = ApiResponse.fromJson(body);
                            } catch (IOException e) {
                                apiResponse.setErrorMessage(e.toString());
                            }
                            callback.onError(apiResponse);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                });
    }

    /**
     * Same as uploadLicense apart from the synchronous onLoading() before the request is queued.
     */
    public void uploadRecordBook(String authorization, String UID, String registrationToken, IssueRequest request, final ApiCallback<EmptyResponse> callback){
        callback.onLoading();
        getRetrofit().create(UserInterface.class)
                .uploadRecordBook(authorization, UID, registrationToken, request)
                .enqueue(new Callback<EmptyResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<EmptyResponse> call, @NonNull Throwable t) {
                        ApiResponse apiResponse = new ApiResponse();
                        callback.onError(apiResponse);
                    }

                    @Override
                    public void onResponse(@NonNull Call<EmptyResponse> call, @NonNull Response<EmptyResponse> response) {
                        // A non-2xx reply gets its error body parsed. If reading fails, the
                        // exception text is used, and onError fires once in either case.
                        if (!response.isSuccessful()) {
                            ApiResponse apiResponse = new ApiResponse();
                            try {
                                String body = response.errorBody().string();
                                apiResponse = ApiResponse.fromJson(body);
                            } catch (IOException e) {
                                apiResponse.setErrorMessage(e.toString());
                            }
                            callback.onError(apiResponse);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                });
    }
}
