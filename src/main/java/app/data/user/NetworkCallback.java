package app.data.user;

/**
 * Lifecycle hooks for a network-backed page load; shouldHandleUrl lets the implementer claim a
 * URL.
 */
public interface NetworkCallback {

    void onStart();

    boolean shouldHandleUrl(String url);

    void onRetry();

    void onError(String error, String errorMsg);

    void onFinish();
}
