package app.data.user;

/**
 * Lifecycle hooks for a network-backed page load; shouldOverrideUrl lets the implementer claim a
 * URL.
 */
public interface NetworkCallback {

    void onPageStarted();

    boolean shouldOverrideUrl(String url);

    void onError();

    void onPageFinished(String title, String url);

    void onBegin();
}
