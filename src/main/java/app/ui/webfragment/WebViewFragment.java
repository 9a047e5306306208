/*
 * Shows the diary web page with the user's auth header and turns taps on some links into native
 * screens. The token passed to newInstance is stored in the arguments, read back in onCreate and
 * used by loadPage, which runs once the view is built and again from updateToken when the token
 * changes. onAttach requires the host to implement BundleCallback, and onViewCreated tells that
 * host which page is shown. shouldOverrideUrl sends event and diary links to their activities and
 * map links to Google Maps, and returns true in every branch.
 */
package app.ui.webfragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.data.user.ApiUrls;
import app.ui.base.BaseFragment;
import app.ui.base.WebFragment;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.ui.diary.DiaryActivity;
import tw.gov.calrilor.ttvolunteer.ui.event.EventDetailActivity;

public class WebViewFragment extends WebFragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    private String token;
    private BaseFragment.BundleCallback listener;

    /**
     * Builds the request from the current token field, so onCreate must have read the token before
     * onCreateView calls this, and updateToken must store a new token before calling it.
     */
    private void loadPage() {
        loadUrlWithHeaders(ApiUrls.getDiaryUrl(getContext()), ApiUrls.createAuthHeader(this.token));
    }

    /**
     * The token goes into the fragment arguments under "token", the same key onCreate reads back.
     */
    public static WebViewFragment newInstance(String token) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reloads only when the new token differs from the stored one and the fragment is
     * attached; an equal value returns early, so repeated reports cannot loop.
     */
    @Override
    public void updateToken(String newToken) {
        // Calls made before the fragment is attached are dropped without storing the token.
        // newToken must be non-null, because equals is called on it.
        if (isAdded()) {
            if (newToken.equals(token)) {
                return;
            } else {
                token = newToken;
                loadPage();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rejecting a host that does not implement BundleCallback here means listener is set
        // before onViewCreated uses it.
        if (context instanceof BaseFragment.BundleCallback) {
            listener = (BaseFragment.BundleCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BundleCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "token" argument falls back to an empty string. The arguments themselves must
        // be present, so the fragment is expected to be built through newInstance.
        token = getArguments().getString("token", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container,
                false);
        WebView webView = view.findViewById(R.id.web_view_fragment);
        setupWebView(webView, TAG);

        setupRefresh(view);

        loadPage();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle pageBundle = new Bundle();
        pageBundle.putString("page", "page_user_info");
        // Reports "page_user_info" to the host under the "page" key each time the view is created.
        listener.onBundle(pageBundle);

    }


    @Override
    public boolean shouldOverrideUrl(String url) {

        Log.i(TAG, url);
        Intent intent = null;
        // The checks run in order and the first match wins, so an event link with an id is never
        // treated as a diary link.
        if (ApiUrls.isActivityUrlWithId(getContext(), url)) {
            intent = EventDetailActivity.newIntent(getContext(), url);
        } else if (ApiUrls.isDiaryUrl(getContext(), url)) {
            intent = DiaryActivity.createIntent(getContext(), url, 1003);
        } else if (ApiUrls.isDiaryActivityUrl(getContext(), url)) {
            // This diary match differs from the one above only in the number passed to
            // DiaryActivity.
            intent = DiaryActivity.createIntent(getContext(), url, 1006);
        } else if (ApiUrls.hasMapParam(url)) {
            // open map links in Google Maps when it is installed
            String query = Uri.parse(url).getQueryParameter("map");
            // The "map" query value is passed as the geo search term, e.g. "...?map=Calrilor" gives
            // "geo:0,0?q=Calrilor".
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + query);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            // If no installed app can take the map intent, control falls through with intent still
            // null, so nothing opens.
            if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(mapIntent);
                return true;
            }
        }


        if(intent != null){

            startActivity(intent);
        }

        // Unmatched links also return true, after opening nothing.
        return true;
    }
}
