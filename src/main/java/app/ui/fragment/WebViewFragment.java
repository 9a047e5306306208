/*
 * Shows the unit page from ApiUrls in a WebView, adding an auth header whenever a token is
 * present. The token comes from the arguments written by newInstance and can be replaced later by
 * updateToken, which reloads the page. The host must implement BaseFragment.BundleCallback and is
 * sent a page bundle after each view creation. Links to activity or unit detail pages are not
 * loaded in place but opened in EventDetailActivity for a result.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.user.ApiUrls;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.WebFragment;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.ui.event.EventDetailActivity;

public class WebViewFragment extends WebFragment {
    private static final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * Arguments key under which newInstance stores the token.
     */
    private static final String TOKEN_KEY = "token";

    private String token;
    private BaseFragment.BundleCallback listener;

    private void loadPage() {
        String url = ApiUrls.getUnitUrl(getContext());
        // A null or empty token loads the page without headers.
        if (TextUtils.isEmpty(token))
            loadUrl(url);
        else
            loadUrlWithHeaders(url,
                    ApiUrls.createAuthHeader(token));
    }

    /**
     * The token is kept in the arguments so onCreate can read it back after the fragment is
     * recreated.
     */
    public static WebViewFragment newInstance(final String token) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle b = new Bundle();
        b.putString(TOKEN_KEY, token);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void updateToken(final String newToken) {
        // Calls made while detached are ignored. The new token is stored only in the field, so a
        // recreated fragment starts again from the token in its arguments.
        if (isAdded()) {
            // A token equal to the current one returns early. Without this check, every page
            // report would start another reload.
            if (newToken.equals(token)) return;
            token = newToken;
            loadPage();
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof BaseFragment.BundleCallback)
            listener = (BaseFragment.BundleCallback) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement BundleCallback");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString with a default returns an empty string when the key is missing or holds null,
        // so token is never null here.
        token = getArguments().getString(TOKEN_KEY, "");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_view, container,
                false);
        WebView webView = v.findViewById(R.id.web_view_fragment);
        setupWebView(webView, TAG);
        setupRefresh(v);
        // The page is loaded on every view creation, using whatever token is current.
        loadPage();
        return v;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tells the host this screen is the user info page, each time the view is created.
        Bundle params = new Bundle();
        params.putString("page", "page_user_info");
        listener.onBundle(params);
    }

    @Override
    public boolean shouldOverrideUrl(final String url) {
        Log.i(TAG, url);
        // Activity and unit detail links open the detail screen rather than loading in the WebView.
        // Returning true stops the WebView from loading them.
        if (ApiUrls.isActivityUrlWithId(getContext(), url) || ApiUrls.isUnitUrlWithId(getContext(), url)) {
            Intent intent = EventDetailActivity.newIntent(getContext(), url);
            // The result comes back under REQUEST_EVENT_DETAIL.
            startActivityForResult(intent, BaseActivity.REQUEST_EVENT_DETAIL);
            return true;
        }
        return false;
    }
}
