/*
 * Abstract fragment that hosts a WebView with pull-to-refresh for a subclass. Its host activity
 * must implement NetworkCallback: onAttach takes it as eventListener, onStart calls its onBegin,
 * and the client made in setupWebView passes page events to it. A subclass supplies the WebView to
 * setupWebView and the root view to setupRefresh; the load and back helpers do nothing before that
 * or while detached. Static helpers tell whether a fragment is a WebFragment or a
 * UserInfoFragment.
 */
package app.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Map;

import tw.gov.calrilor.ttvolunteer.R;

import app.data.user.AppWebViewClient;
import app.data.user.NetworkCallback;
import app.userinfo.UserInfoFragment;

/**
 * A class of [Fragment] that shows a website.
 */
public abstract class WebFragment extends BaseFragment {
    private final static String TAG = "Web View";

    private WebView webView;
    private NetworkCallback eventListener;
    private SwipeRefreshLayout refreshLayout;

    private AppWebViewClient createWebViewClient(String logTag) {
        return new AppWebViewClient(eventListener, logTag);
    }

    public abstract void updateToken(String token);

    public abstract boolean shouldOverrideUrl(String url);

    public static boolean isWebFragment(Fragment fragment) {
        return (fragment instanceof WebFragment);
    }

    public static boolean isUserInfoFragment(Fragment fragment) {
        return (fragment instanceof UserInfoFragment);
    }

    /**
     * The given view must contain R.id.refresh_view; a pull reloads the page, and scrolling down
     * the page defers to the WebView.
     */
    public void setupRefresh(View view) {
        refreshLayout = view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getWebView() != null) getWebView().reload();
            }
        });

        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return getWebView() != null
                    && getWebView().getScrollY() > 0;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(WebView view, String logTag) {
        // The WebView comes from the subclass, so this must run before any load or goBack call can
        // act.
        webView = view;

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Lets page scripts open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webSettings.setUserAgentString("ttv-app/19");

        WebChromeClient webChromeClient = new WebChromeClient();

        // The client keeps the eventListener held at this moment, so setupWebView must run after
        // onAttach.
        webView.setWebViewClient(createWebViewClient(logTag));
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that isn't a NetworkCallback fails at once with a RuntimeException.
        if (context instanceof NetworkCallback)
            setEventListener((NetworkCallback) context);
        else
            throw new RuntimeException(context.toString() + " must implement NetworkCallback");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment no longer holds the detached host.
        this.eventListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // eventListener was set in onAttach, which always comes before onStart.
        eventListener.onBegin();
    }

    public void setEventListener(NetworkCallback eventListener) {
        this.eventListener = eventListener;
    }

    public NetworkCallback getEventListener() {
        return eventListener;
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        // isAdded keeps loads from running while the fragment is detached.
        if (isAdded() && webView != null)
            webView.loadUrl(url);
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        if (isAdded() && webView != null)
            webView.loadUrl(url, headers);
    }

    /**
     * Returns false when the fragment isn't added, has no WebView or has no history, so the caller
     * can handle back itself.
     */
    public boolean goBack() {
        if (!isAdded() || webView == null) return false;

        // handle back to previous page if possible, and tell whether it went back.
        boolean canGoBack = webView.canGoBack();
        if (canGoBack)
            webView.goBack();
        return canGoBack;
    }

    public void stopRefreshing() {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }
}
