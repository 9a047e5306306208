/*
 * Abstract activity that shows web pages in a WebView under a toolbar with pull-to-refresh.
 * Loading through loadPage or loadPageWithHeaders first configures the WebView and attaches a
 * client that reports page events to pageListener, which hides loading, sets the toolbar title,
 * stops the refresh spinner and treats error titles as failures. WebChromeHandler swaps
 * full-screen video into a container in place of the WebView and shows JavaScript alerts as
 * dialogs. A subclass decides which URLs to override, and back presses walk the WebView history
 * before leaving the activity.
 */
package app.ui.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Map;

import app.data.user.ApiUrls;
import app.data.user.AppWebViewClient;
import app.data.user.NetworkCallback;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * A class of [AppCompatActivity] that shows a website.
 */
public abstract class WebActivity extends BaseActivity {
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_TOKEN = "token";

    private WebView webView;
    private FrameLayout videoContainer;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read only once, when the WebView is first found in setupWebView.
     */
    private int originalOrientation;
    private int originalUiVisibility;

    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set after the first good page; from then on onError is ignored, so a later failure doesn't
     * pass the error URL to stopRefreshing.
     */
    private boolean pageLoaded = false;

    private NetworkCallback pageListener = new NetworkCallback() {
        @Override
        public void onBegin() {
        }

        @Override
        public void onPageStarted() {
            // Hides any loading message as soon as a page starts.
            hideLoading();
        }

        @Override
        public void onPageFinished(String title, String url) {
            // Any page whose title contains 404 or 500 anywhere is treated as a failed load.
            if (title.contains("404") || title.contains("500")) {
                // stopRefreshing receives LOADING_ERROR as the url, so an override can react to
                // the failure; pageLoaded is left unchanged.
                stopRefreshing("", ApiUrls.LOADING_ERROR);
                return;
            }

            // Sets the page title as the toolbar title only when no title exists yet.
            if (getSupportActionBar().getTitle().toString().isEmpty())
                getSupportActionBar().setTitle(title);

            // stopRefreshing receives the page title and url, which an override can use.
            stopRefreshing(title, url);
            pageLoaded = true;
            dismissLoading();
        }

        @Override
        public void onError() {
            // Errors count only until a page has loaded once.
            if (pageLoaded) return;
            stopRefreshing("", ApiUrls.LOADING_ERROR);
        }

        @Override
        public boolean shouldOverrideUrl(String url) {
            // Each URL decision goes to the subclass's abstract shouldOverrideUrl.
            return WebActivity.this.shouldOverrideUrl(url);
        }
    };

    private AppWebViewClient createWebViewClient(String logTag) {
        return new AppWebViewClient(pageListener, logTag);
    }

    public abstract boolean shouldOverrideUrl(String url);

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String logTag) {
        // Views and the original window state are looked up only on the first call; settings and
        // clients are reapplied on every load.
        if (webView == null) {
            webView = findViewById(R.id.web_view);
            videoContainer = findViewById(R.id.view_video_container);

            originalOrientation = getRequestedOrientation();
            originalUiVisibility = getWindow()
                .getDecorView()
                .getSystemUiVisibility();
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure content; the setting exists
            // only from Android 5.0.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Replaces the default user agent with this fixed string.
        webSettings.setUserAgentString("ttv-app/19");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // A fresh chrome client per setup; it reads webView, videoContainer and customViewCallback
        // from the enclosing activity.
        WebChromeHandler webChromeHandler = new WebChromeHandler();
        webView.setWebChromeClient(webChromeHandler);
        // A new client is made for each load so that the current logTag is passed to it.
        webView.setWebViewClient(createWebViewClient(logTag));
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Both loaders need setupWebView to have run, since webView is null before it.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    /**
     * The title and url are ignored here; subclasses can override this to use them.
     */
    public void stopRefreshing(String title, String url) {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    public void loadPage(String url, String logTag) {
        loadPageWithHeaders(url, null, logTag);
    }

    public void loadPageWithHeaders(String url, Map<String, String> headers, String logTag) {
        // Setup runs before each load, so the client carrying this logTag is in place when the
        // load starts.
        setupWebView(logTag);
        if (headers == null)
            loadUrl(url);
        else
            loadUrlWithHeaders(url, headers);
    }

    public class WebChromeHandler extends WebChromeClient {
        private WebChromeHandler() {
        }

        @Override
        public void onHideCustomView() {
            // Does nothing until setupWebView has found both views.
            if (webView == null || videoContainer == null) return;
            // Tells the WebView the custom view is gone so playback leaves full screen.
            if (customViewCallback != null) customViewCallback.onCustomViewHidden();

            webView.setVisibility(View.VISIBLE);
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);

            super.onHideCustomView();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            new AlertDialog.Builder(view.getContext())
                .setTitle("TTVolunteer")
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();

            // Confirms the alert at once, so the page continues without waiting for the dialog's
            // button.
            result.confirm();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (videoContainer == null || videoContainer == null) return;

            // Hide the WebView and show the video container in its place
            webView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            // Place the custom view into the container
            videoContainer.addView(view);
            // Kept so onHideCustomView can notify the WebView when the video is closed.
            customViewCallback = callback;

            super.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        setupToolbar();

        refreshLayout = findViewById(R.id.refresh_view);
        // A pull reloads the current page; stopRefreshing ends the spinner when that page finishes
        // or fails.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getWebView() != null) getWebView().reload();
            }
        });

        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // The refresh gesture starts only when the page is scrolled to its top.
                return getWebView() != null && getWebView().getScrollY() > 0;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // handle back to previous page if possible.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
