/*
 * Shows an event page in a web view, taking the link either from a VIEW intent's data URI or from
 * the "data" bundle built by newIntent. onCreate loads the link with an auth header when a
 * logged-in user's token is still valid, waits on a repository callback when it has expired, and
 * loads it without headers for guests. onLoadFinished reloads the same link with the current token
 * after a successful load report. shouldOverrideUrl takes over member URLs and closes the screen
 * on list or apply-complete URLs.
 */
package tw.gov.calrilor.ttvolunteer.ui.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.ui.base.WebActivity;
import app.data.user.ApiUrls;
import app.util.AlertDialogs;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.ui.user.auth.LoginActivity;

public class EventDetailActivity extends WebActivity {
    private static final String TAG = EventDetailActivity.class.getSimpleName();

    /**
     * Starts empty so that onCreate closes the screen when neither intent source yields a link.
     */
    private String link = "";

    /**
     * Wraps the URL under "link" inside a bundle stored as the "data" extra, which is the shape
     * onCreate reads back.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("link", url);
        intent.putExtra("data", bundle);

        return intent;
    }

    @Override
    public void stopRefreshing(String title, String url) {
        super.stopRefreshing(title, url);

        // On the loading-error URL the title is reset and the web view is blanked before the
        // dialog, so the failed page is not left on screen; every other URL is handed to
        // ApiUrls.logLoadError.
        if (url.equals(ApiUrls.LOADING_ERROR)) {
            getSupportActionBar().setTitle(R.string.title_event_detail);
            getWebView().loadUrl("about:blank");

            AlertDialogs.showDialogWithListener(this
                    , getString(R.string.title_webview_load_error)
                    , getString(R.string.err_webview_load)
                    , dialogListener);
        } else {
            ApiUrls.logLoadError(url);
        }
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        boolean override = false;

        // Returning true stops the web view from loading member URLs itself: guests get the login
        // screen, logged-in users get the same URL loaded with their token header. All other URLs
        // return false, even the list and apply-complete URLs that also close the screen.
        if (ApiUrls.isActivityMemberUrl(this, url)) {
            if (!getRepository().isLoggedIn()) {
                startActivity(LoginActivity.createIntent(this));
            } else {
                loadUrlWithHeaders(url, ApiUrls.createAuthHeader(getRepository().getToken()));
            }

            override = true;
        } else {
            if (ApiUrls.isActivityListUrl(this, url)) {
                finish();
            } else if (ApiUrls.isActivityApplyCompleteUrl(this, url)) {
                setResult(RESULT_EVENT_APPLIED);

                finish();
            }
        }

        return override;
    }

    @Override
    public void onBackPressed() {
        String url = getWebView().getUrl();

        // On an event URL that carries an id the screen is finished, and the base back handling
        // still runs afterward.
        if (ApiUrls.isActivityUrlWithId(this, url)) {
            finish();
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "data" bundle makes bundle.getString throw the caught NullPointerException.
        // finish() does not stop this method, so link stays empty and the steps below still run.
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri data = intent.getData();

            if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
                // Parse link from a VIEW intent
                link = ApiUrls.getActivityEventUrl(this, data);
            } else {
                // Read link from the intent extras
                Bundle bundle = intent.getBundleExtra("data");
                link = bundle.getString("link", "");
            }
        } catch (NullPointerException e) {
            finish();
        }

        if (TextUtils.isEmpty(link)) {
            finish();
        }

        // Three paths: an expired token waits for the repository callback, a valid token loads
        // with an auth header, and a guest loads without headers.
        if (getRepository().isLoggedIn()) {
            if (getRepository().isTokenExpired()) {
                registerRepositoryCallback();
            } else {
                // Load link with token
                loadPageWithHeaders(link, ApiUrls.createAuthHeader(getRepository().getToken()), TAG);
            }
        } else {
            loadPage(link, TAG);
        }
    }

    @Override
    public void onLoadFinished(boolean isSuccess) {
        super.onLoadFinished(isSuccess);

        // Reloads the original link with whatever token the repository now holds, so the page is
        // fetched again as the logged-in user.
        if (isSuccess) {
            loadPageWithHeaders(link, ApiUrls.createAuthHeader(getRepository().getToken()), TAG);
        }
    }
}
