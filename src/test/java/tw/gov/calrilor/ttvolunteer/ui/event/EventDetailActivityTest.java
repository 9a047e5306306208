/*
 * Drives EventDetailActivity under Robolectric and checks how its WebView loads event pages and
 * reacts to the links the page follows. Every test resets shared state through TestSupport and
 * reads the API prefix from resources, because each expected URL is built from it. The logged-in
 * test opens the screen from a view link, then walks the WebViewClient through a finished page, an
 * in-app link that is reloaded with the token header, and a completion link that ends the screen
 * with result 1102. The logged-out test covers the login redirect, the HTTP error path and the
 * close link.
 */
package tw.gov.calrilor.ttvolunteer.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.user.UserRepository;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.ui.user.auth.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp for each test; every URL the tests expect starts with this value.
     */
    private String prefix;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefix = app.getString(R.string.ttvolunteer_api_prefix);
    }

    @Test
    public void viewLinkLoadsWithHeaderAndApplyCompleteReturns1102() throws Exception {
        UserRepository repository = TestSupport.login(app, "event@ttv.tw", "secret1");
        // A share link for event 2 must end up as prefix + "/app/activity/2", so the screen
        // rebuilds the page address from the shared path rather than loading the shared URL
        // itself.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/share/event/2"));
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class, view).setup().get();
        WebView web = activity.getWebView();
        assertEquals(prefix + "/app/activity/2", shadowOf(web).getLastLoadedUrl());
        // The header must equal the repository token exactly; LoginActivityTest shows that value
        // already carries the "Bearer " prefix.
        assertEquals(repository.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, prefix + "/app/activity/2");
        // A true result means the client took over the member link and reloaded it in the same
        // WebView, sending the Authorization header again.
        assertTrue(client.shouldOverrideUrlLoading(web, prefix + "/app/activity/2/member"));
        assertEquals(prefix + "/app/activity/2/member", shadowOf(web).getLastLoadedUrl());
        assertEquals(repository.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // The client returns false for the apply-complete link, yet the screen still sets its
        // result and starts finishing before the call returns.
        assertFalse(client.shouldOverrideUrlLoading(web, prefix + "/app/activity/2/apply-complete"));
        assertEquals(1102, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedOutExtraLinkMemberPageOpensLoginListClosesErrorShowsDialog() {
        EventDetailActivity activity = Robolectric.buildActivity(EventDetailActivity.class,
                EventDetailActivity.newIntent(app, prefix + "/app/activity/3")).setup().get();
        WebView web = activity.getWebView();
        assertEquals(prefix + "/app/activity/3", shadowOf(web).getLastLoadedUrl());
        // Without a login no header map is passed at all, so the shadow records null rather than
        // an empty map.
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Logged out, the same member link is still intercepted, but it starts LoginActivity
        // instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(web, prefix + "/app/activity/3/member"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        client.onPageStarted(web, prefix + "/app/activity/3", null);
        // The request argument is null, so the error handling must not rely on it; a 500 response
        // has to show the load-error dialog, blank the WebView and hide the loading view.
        client.onReceivedHttpError(web, null, new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.err_webview_load), message.getText().toString());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading_root).getVisibility());

        assertFalse(activity.isFinishing());
        // The bare activity list address closes the screen; the return value is not checked here.
        client.shouldOverrideUrlLoading(web, prefix + "/app/activity");
        assertTrue(activity.isFinishing());
    }
}
