/*
 * Shows a member page in a web view, loading the link from the "data" bundle with the user's auth
 * header and optionally setting the toolbar title. Password-change URLs open SetPasswordActivity
 * for a result. A returned RESULT_PASSWORD_CHANGED is passed back to the caller before closing.
 * Member-profile URLs close the screen with RESULT_RELOAD_USER_INFO so the caller can reload.
 */
package tw.gov.calrilor.ttvolunteer.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.ui.base.WebActivity;
import app.data.user.ApiUrls;

import tw.gov.calrilor.ttvolunteer.ui.user.auth.SetPasswordActivity;

public class UserInfoActivity extends WebActivity {
    private static final String TAG = UserInfoActivity.class.getSimpleName();

    /**
     * Set in onCreate and reused by onLoadFinished to reload the same page.
     */
    private String link;

    /**
     * Both values travel inside one "data" bundle; an empty title leaves the toolbar unchanged.
     */
    public static Intent newIntent(Context context, String title, String link) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("link", link);
        intent.putExtra("data", bundle);

        return intent;
    }

    @Override
    public void stopRefreshing(String title, String url) {
        super.stopRefreshing(title, url);

        // Clears the loading indicator after every page stop, whatever the URL.
        dismissLoading();
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // Defaults to true so both handled URL kinds are kept out of the web view; only the
        // fallback branch lets the web view load the URL.
        boolean override = true;

        if (ApiUrls.isChangePasswordUrl(this, url)) {
            startActivityForResult(SetPasswordActivity.createIntent(this), REQUEST_CHANGE_PASSWORD);
        } else if (ApiUrls.isMemberProfileUrl(this, url)) {
            setResult(RESULT_RELOAD_USER_INFO);

            finish();
        } else {
            override = false;
        }

        return override;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a finished password change is forwarded; any other result for that request, or any
        // other request, goes to the base class.
        if (requestCode == REQUEST_CHANGE_PASSWORD &&
                resultCode == RESULT_PASSWORD_CHANGED) {
            setResult(RESULT_PASSWORD_CHANGED);

            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the base class's loading indicator from the start.
        hideLoading();

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");

        link = bundle.getString("link", "");
        String title = bundle.getString("title", "");

        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        }

        // The page loads now unless the user is logged in with an expired token. That case is left
        // to onLoadFinished. Guests also get a header built from whatever token the repository
        // returns.
        if (!getRepository().isLoggedIn() || !getRepository().isTokenExpired()) {
            loadPageWithHeaders(link, ApiUrls.createAuthHeader(getRepository().getToken()), TAG);
        }
    }

    /**
     * An expired token is refreshed first (BaseActivity.onCreate); the page loads once that is done.
     */
    @Override
    public void onLoadFinished(boolean isSuccess) {
        super.onLoadFinished(isSuccess);

        // A successful report reloads the link with the repository's current token.
        if (isSuccess) {
            loadPageWithHeaders(link, ApiUrls.createAuthHeader(getRepository().getToken()), TAG);
        }
    }
}
