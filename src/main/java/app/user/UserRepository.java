/*
 * Keeps the signed-in User in memory, backed by a local UserDao, and forwards account calls to
 * UserNetworkDataSource. Disk work runs on the executors' diskIO thread. The constructor loads the
 * stored user there, and login, refreshToken and changePassword attach a forever-observer to the
 * network user LiveData that writes each emitted user to the DAO and reloads currentUser from it.
 * Authenticated network calls take the token from getToken plus memberId and sessionId, which live
 * only in memory and must be set through their setters first. checkLoginAsync reads the stored
 * user off the main thread and posts a token refresh to the main thread only when the stored token
 * has expired.
 */
package app.user;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.AppConfig;
import app.data.user.ApiCallback;
import app.data.user.UserNetworkDataSource;
import app.model.auth.AccountRequest;
import app.model.auth.EmptyResponse;
import app.model.auth.IssueRequest;
import app.model.auth.License;
import app.model.auth.ListResponse;
import app.model.auth.LoginRequest;
import app.model.auth.MemberWrapper;
import app.model.auth.PasswordChangeRequest;
import app.model.auth.PasswordReset;
import app.model.auth.ProfileResponse;
import app.model.auth.ResetRequest;
import app.model.auth.ServerTimeResponse;
import app.model.auth.SyncTimeResponse;
import app.model.auth.TimeResponse;
import app.user.db.User;
import app.user.db.UserDao;

import java.util.ArrayList;
import java.util.List;

import tw.gov.calrilor.ttvolunteer.R;

public class UserRepository {
    private static final String TAG = "UserRepository";

    private final UserDao localSource;
    private final UserNetworkDataSource remoteSource;
    /**
     * Static monitor taken inside getInstance; the method is itself synchronized on the class, so
     * creation runs under both locks.
     */
    private static final Object LOCK = new Object();
    private static UserRepository instance;
    private final AppConfig executors;

    /**
     * In-memory copy of the stored user. loadUser, deleteUser and the DAO reload after each insert
     * write it on the diskIO thread, while the getters read it on whatever thread calls them.
     */
    private User currentUser;
    /**
     * memberId and sessionId are never persisted. They start null after each process start and are
     * passed unchanged to every authenticated remote call.
     */
    private String memberId;
    private String sessionId;

    private UserRepository(UserDao localSource, UserNetworkDataSource remoteSource, AppConfig executors) {
        this.localSource = localSource;
        this.executors = executors;
        this.remoteSource = remoteSource;
        // Starts the stored-user load asynchronously, so currentUser can still be null right after
        // construction, and isLoggedIn reports false until that disk task ends.
        initUser();
    }

    // 讀取本地使用者，token 需要更新時重新取得個人資料
    private void checkLogin(ApiCallback callback) {
        // Runs on the diskIO thread through checkLoginAsync. When there is no stored user, the
        // token is empty, or the token has not expired, the callback is never called at all.
        currentUser = localSource.getAll();
        if (currentUser != null) {
            if (!TextUtils.isEmpty(currentUser.getToken())) {
                if (currentUser.isTokenExpired()) {
                    // The callback and the LiveData observer in refreshToken need the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        callback.onLoading();
                        refreshToken(callback);
                    });
                }
            }
        }
    }

    // 目前沒在用
    private void insertUserAsync(final User user) {
        executors.diskIO().execute(
                () -> {
                    localSource.delete(user);
                    currentUser = localSource.getAll();
                });
    }

    /**
     * Returns the one shared instance. The arguments are used only on the first call and ignored
     * afterwards, so later callers cannot swap the DAO, data source or executors.
     */
    public static synchronized UserRepository getInstance(
            UserDao localSource, UserNetworkDataSource remoteSource, AppConfig executors) {
        Log.d(TAG, "Getting the user repository");

        if (instance == null) {
            synchronized (LOCK) {
                instance =
                        new UserRepository(
                                localSource, remoteSource, executors);
                Log.d(TAG, "Made new user repository");
            }
        }
        return instance;
    }

    private void initUser() {
        executors.diskIO().execute(this::loadUser);
    }

    private void loadUser() {
        // A missing stored row becomes a blank User so later code sees a non-null user; getToken
        // and isLoggedIn then treat its empty token as signed out.
        currentUser = localSource.getAll();
        if (currentUser == null) {
            currentUser = new User();
        }
    }

    public void release() {
    }

    private void noop() {
    }

    /**
     * Stores the given user, then reloads currentUser from the DAO, so the field holds the stored
     * row rather than the passed object.
     */
    public void updateUserAsync(final User user) {
        executors.diskIO().execute(
                () -> {
                    localSource.insert(user);
                    currentUser = localSource.getAll();
                });
    }

    /**
     * Called on diskIO by logout; removes the row matching the in-memory user and clears the
     * field, and does nothing if no user is loaded.
     */
    private void deleteUser() {
        if (currentUser != null) {
            localSource.delete(currentUser);
            currentUser = null;
        }
    }

    private void updateUser(User user) {
        localSource.insert(user);
        currentUser = localSource.getAll();
    }

    private void insertUser(User user) {
        localSource.delete(user);
        currentUser = localSource.getAll();
    }

    private void saveUser(User user) {
        localSource.delete(user);
        currentUser = localSource.getAll();
    }

    private void saveUserAsync(final User user) {
        executors.diskIO().execute(
                () -> {
                    localSource.delete(user);
                    currentUser = localSource.getAll();
                });
    }

    // **************************************************************
    //  Manager data from network
    // **************************************************************
    public void login(LoginRequest request, ApiCallback callback) {
        // The persisting observer is added only when this LiveData has none yet, so repeated
        // logins do not stack duplicate writers. LiveData requires observeForever to be registered
        // on the main thread, and this observer is never removed.
        LiveData<User> source = remoteSource.getUser();
        remoteSource.login(request, callback);
        if (!source.hasObservers()) source.observeForever(
                user ->
                        executors.diskIO().execute(
                                () -> {
                                    localSource.insert(user);
                                    currentUser = localSource.getAll();
                                }));
    }

    public void logout() {
        executors.diskIO().execute(this::deleteUser);
    }

    public void refreshToken(ApiCallback callback) {
        // Without a loaded user there is no authorization to send, so the callback gets onError
        // with a null argument and no request is made.
        if (currentUser == null) {
            callback.onError(null);
            return;
        }

        //observe changes for users db
        LiveData<User> source = remoteSource.getUser();
        // Sends currentUser.getAuthorization directly instead of going through getToken; a
        // refreshed user arrives through the LiveData and is persisted by the observer below.
        remoteSource.refreshToken(currentUser.getAuthorization(), getMemberId(), getSessionId(), callback);
        if (!source.hasObservers()) source.observeForever(
                user ->
                        executors.diskIO().execute(
                                () -> {
                                    localSource.insert(user);
                                    currentUser = localSource.getAll();
                                }));
    }

    public void checkLoginAsync(ApiCallback callback) {
        executors.diskIO().execute(
                () -> checkLogin(callback));
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Password reset and the reset mail request go out without a token, member id or session id.
     */
    public void resetPassword(PasswordReset request, ApiCallback<ServerTimeResponse> callback) {
        remoteSource.setPassword(request, callback);
    }

    /**
     * Replaces the in-memory user only; nothing is written to the DAO, so the next reload after an
     * insert overwrites it.
     */
    public synchronized void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * Any user emitted after the password change is persisted by the same once-only observer
     * pattern as login.
     */
    public void changePassword(PasswordChangeRequest request, ApiCallback<MemberWrapper> callback) {
        LiveData<User> source = remoteSource.getUser();
        remoteSource.changePassword(request, callback);
        if (!source.hasObservers()) source.observeForever(
                user ->
                        executors.diskIO().execute(
                                () -> {
                                    localSource.insert(user);
                                    currentUser = localSource.getAll();
                                }));
    }

    public void uploadLicense(License request, ApiCallback<EmptyResponse> callback) {
        // Authenticated calls pass token, member id and session id in that order; with no loaded
        // user the token is an empty string.
        remoteSource.uploadLicense(getToken(), getMemberId(), getSessionId(), request, callback);
    }

    public void uploadRecordBook(IssueRequest request, ApiCallback<EmptyResponse> callback) {
        remoteSource.uploadRecordBook(getToken(), getMemberId(), getSessionId(), request, callback);
    }

    public void bindTtpush(ResetRequest request, ApiCallback<SyncTimeResponse> callback) {
        remoteSource.bindSocial(getToken(), getMemberId(), getSessionId(), request, callback);
    }

    public void sendPasswordReset(AccountRequest request, ApiCallback<TimeResponse> callback) {
        remoteSource.forgetPassword(request, callback);
    }

    public String getToken() {
        // Returns an empty string when no user is loaded or its token is empty; otherwise it
        // returns getAuthorization, not the raw token.
        if (currentUser == null || TextUtils.isEmpty(currentUser.getToken())) {
            return "";
        }
        return currentUser.getAuthorization();
    }

    public String getMemberId() {
        return memberId;
    }

    public void loadProfile(ApiCallback<ProfileResponse> callback) {
        remoteSource.getProfile(getToken(), getMemberId(), getSessionId(), callback);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void getRecordBookUnits(ApiCallback<ListResponse> callback) {
        remoteSource.getRecordBookUnits(getToken(), getMemberId(), getSessionId(), callback);
    }

    public User getCurrentUser() {
        // Lazily substitutes a blank User so callers never get null; after logout this blank user
        // exists only in memory and is not stored.
        if (currentUser == null) {
            currentUser = new User();
        }
        return currentUser;
    }

    /**
     * Logs only describe the token; the result is true just when a user exists and its token has
     * expired.
     */
    public synchronized boolean isTokenExpired() {
        if (currentUser == null || TextUtils.isEmpty(currentUser.getToken())) {
            Log.i(TAG, "token is empty");
        } else {
            Log.i(TAG, "token is set");
        }
        return currentUser != null && currentUser.isTokenExpired();
    }

    /**
     * Checks only that a user exists and its token is non-empty; an expired token still counts as
     * logged in, and isTokenExpired reports expiry separately.
     */
    public synchronized boolean isLoggedIn() {
        Log.i(TAG, "===== isLogin() =====");
        if (currentUser == null) {
            Log.i(TAG, "user is null");
            return false;
        }
        if (TextUtils.isEmpty(currentUser.getToken())) {
            Log.i(TAG, "token is empty");
            return false;
        }
        return true;
    }

    /**
     * Only the member and diary log navigation items need a login; any other id returns
     * false.
     */
    public boolean isLoginRequired(int tabID) {
        // Builds the list anew on each call; indexOf returning -1 means the id is neither of the
        // two tabs.
        List<Integer> loginTabs = new ArrayList<>();
        loginTabs.add(R.id.navigation_member);
        loginTabs.add(R.id.navigation_diary_log);
        return (loginTabs.indexOf(tabID) > -1);
    }
}
