/*
 * Checks MainActivity's activity tab after login. The tab's WebView loads the unit page, sending
 * the repository's Bearer token as its Authorization header, and a FirebaseAnalytics log line
 * names the page and the account. Activity links open EventDetailActivity instead of loading in
 * place. Back press steps back through WebView history while there is any, and only then finishes
 * the activity.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import app.data.user.ApiUrls;
import app.user.UserRepository;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.ui.event.EventDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityTabTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void activityTabLoadsItsPageWithTheTokenAndOpensActivityLinks() throws Exception {
        // Logging in before MainActivity is built means the tab has a token to send.
        UserRepository repository = TestSupport.login(RuntimeEnvironment.getApplication(), "tab@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_activity).performClick();
        // The web fragment appears only after the tab switch has run on the main looper, so the
        // test waits for its WebView.
        TestSupport.waitFor(() -> activity.findViewById(R.id.web_view_fragment) != null);

        WebView webView = activity.findViewById(R.id.web_view_fragment);
        ShadowWebView web = shadowOf(webView);
        assertEquals(ApiUrls.getUnitUrl(activity), web.getLastLoadedUrl());
        assertTrue(repository.getToken().startsWith("Bearer "));
        assertEquals(repository.getToken(), web.getLastAdditionalHttpHeaders().get("Authorization"));
        // ShadowLog keeps every log line, so the analytics event is found by its tag and by its
        // page= and account= text.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("page=") && log.msg.contains("account=tab@example.com")));

        String link = ApiUrls.getActivityUrl(activity) + "/3";
        // Returning true means the WebView does not load the link itself; the activity starts
        // EventDetailActivity with the link in its "data" bundle instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getBundleExtra("data").getString("link"));

        // With history available, back press calls goBack once and the activity stays open.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Without history, the same back press finishes the activity.
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
