/*
 * Drives the member tab of MainActivity and the UserInfoActivity web page under Robolectric,
 * against the backend that TestSupport provides, with TestSupport.reset run before each test.
 * PushAccountTest shares openMemberTab and row: the first opens the tab and waits for the header
 * row to show the profile, and the second forces the member list to lay out and returns one row's
 * view. The tests check what the record rows and the edit button launch, and how result codes 3105
 * and 3009 come back to the tab as a profile reload and as a logout. They also check that the web
 * page sends the current, refreshed token in its Authorization header.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Executors;

import app.data.user.ApiUrls;
import app.user.UserRepository;
import app.user.db.User;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.models.data.TTVolunteerDatabase;
import tw.gov.calrilor.ttvolunteer.ui.user.UserInfoActivity;
import tw.gov.calrilor.ttvolunteer.ui.user.auth.SetPasswordActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberPageTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Opens the member tab of a fresh MainActivity and waits for the profile in the header. */
    static MainActivity openMemberTab(UserRepository repository) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_member);
        // The wait needs both parts: the repository must hold a name again, and the header row at
        // position 0 must already show it. text returns an empty string while that row is not
        // bound, so the loop simply keeps polling.
        TestSupport.waitFor(() -> !repository.getCurrentUser().getDisplayName().isEmpty()
                && text(row(activity, 0), R.id.txt_user_info_name).equals(repository.getCurrentUser().getDisplayName()));
        return activity;
    }

    /** The view of one row of the member list, laid out tall enough to hold every row. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.lv_user_info);
        if (list == null) return null;
        // The list is measured and laid out at a fixed 1000 by 20000 pixels so the RecyclerView
        // binds holders for all of its rows at once. At a normal height, rows further down would
        // have no holder and this method would return null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        // This returns null when no holder is bound at that adapter position, for example before
        // the list data has arrived.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        // A null row yields an empty string instead of throwing, so wait conditions can poll
        // before the list exists.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void memberTabShowsSavedProfileOpensRecordsAndHandlesEditResults() throws Exception {
        UserRepository repository = TestSupport.login(app, "member@example.com", "secret1");
        // The local name and number are blanked before the tab opens. The header checks below then
        // see values filled in again: the name Tester and a number of the form V followed by six
        // digits.
        repository.getCurrentUser().setName("");
        repository.getCurrentUser().setNumber("");
        MainActivity activity = openMemberTab(repository);
        View header = row(activity, 0);
        assertEquals("Tester", text(header, R.id.txt_user_info_name));
        assertEquals("member@example.com", text(header, R.id.txt_user_info_email));
        assertTrue(text(header, R.id.txt_user_info_number).matches("V[0-9]{6}"));
        // The refilled name must also reach the local database, which stored reads.
        TestSupport.waitFor(() -> "Tester".equals(stored().getDisplayName()));

        ShadowActivity shadow = shadowOf(activity);
        // Each pair holds a title string resource and the link expected for it, in the order the
        // record rows appear in the list.
        Object[][] records = {{R.string.user_info_record_item_book, ApiUrls.getMemberBookUrl(app)},
                {R.string.user_info_record_item_rewoard, ApiUrls.getMemberRewardUrl(app)},
                {R.string.user_info_record_item_unit, ApiUrls.getMemberUnitUrl(app)},
                {R.string.user_info_record_item_group, ApiUrls.getMemberGroupUrl(app)},
                {R.string.user_info_record_item_insurances, ApiUrls.getMemberInsuranceUrl(app)},
                {R.string.user_info_record_item_training, ApiUrls.getMemberTrainingUrl(app)},
                {R.string.user_info_record_item_event, ApiUrls.getMemberActivityUrl(app)}};
        for (int i = 0; i < records.length; i++) {
            // Record rows start at adapter position 2, after the header at 0 and the push-account
            // row at 1, so records[0] is row 2 and records[6] is row 8.
            row(activity, i + 2).findViewById(R.id.view_user_info_record_item).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
            // The launch intent carries a "data" bundle whose "title" and "link" strings are what
            // UserInfoActivity opens with.
            assertEquals(app.getString((Integer) records[i][0]), intent.getBundleExtra("data").getString("title"));
            assertEquals(records[i][1], intent.getBundleExtra("data").getString("link"));
        }

        row(activity, 0).findViewById(R.id.btn_user_info_edit).performClick();
        // peek leaves the intent queued, so the get call below can take it again to deliver a
        // result.
        Intent edit = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(ApiUrls.getMemberEditUrl(app), edit.getBundleExtra("data").getString("link"));
        // Setting a stale name first shows that result 3105 makes the tab load the name again
        // instead of keeping the local value.
        repository.getCurrentUser().setDisplayName("stale");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 3105, null);
        TestSupport.waitFor(() -> "Tester".equals(repository.getCurrentUser().getDisplayName()));

        row(activity, 0).findViewById(R.id.btn_user_info_edit).performClick();
        // Result 3009 logs the user out and moves the bottom navigation back to the map tab.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 3009, null);
        TestSupport.waitFor(() -> !repository.isLoggedIn());
        assertEquals(R.id.navigation_map,
                ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void memberPageWithAnExpiredTokenLoadsOnceTheTokenIsRefreshed() throws Exception {
        UserRepository repository = TestSupport.loginExpired(app, "expired@example.com", "secret1");
        String expired = repository.getToken();
        String link = ApiUrls.getMemberBookUrl(app);
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class,
                UserInfoActivity.newIntent(app, "Book", link)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The page loads its link once. The Authorization header it sent must be the token the
        // repository now holds, not the expired one captured above.
        TestSupport.waitFor(() -> link.equals(shadowOf(web).getLastLoadedUrl()));
        String sent = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
        assertNotEquals(expired, sent);
        assertEquals(repository.getToken(), sent);
    }

    private User stored() {
        try {
            // The user table is queried on a separate single-thread executor, and the test blocks
            // on the Future. Any failure, including one thrown by the query, is rethrown as an
            // AssertionError.
            return Executors.newSingleThreadExecutor()
                    .submit(() -> TTVolunteerDatabase.getInstance(app).getUserDao().getAll()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void memberPageLoadsWithAuthHeaderAndRoutesPasswordChangeAndProfileLinks() throws Exception {
        UserRepository repository = TestSupport.login(app, "pages@example.com", "secret1");
        String link = ApiUrls.getMemberEditUrl(app);
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class,
                UserInfoActivity.newIntent(app, "Edit profile", link)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // The token is stored with its "Bearer " scheme prefix, and the WebView sends it unchanged
        // as the Authorization header.
        assertTrue(repository.getToken().startsWith("Bearer "));
        assertEquals(repository.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // A change-password link is intercepted (true). Instead of loading in the WebView, it
        // opens SetPasswordActivity for result with request code 3008.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiUrls.getChangePasswordUrl(app)));
        ShadowActivity.IntentForResult change = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SetPasswordActivity.class.getName(), change.intent.getComponent().getClassName());
        assertEquals(3008, change.requestCode);
        // When SetPasswordActivity answers 3009, the page finishes and passes 3009 on as its own
        // result, which the member tab treats as a logout.
        shadowOf(page).receiveResult(change.intent, 3009, null);
        assertTrue(page.isFinishing());
        assertEquals(3009, shadowOf(page).getResultCode());

        UserInfoActivity other = Robolectric.buildActivity(UserInfoActivity.class,
                UserInfoActivity.newIntent(app, "", link)).setup().get();
        web = other.findViewById(R.id.web_view);
        // The page's own link is left to the WebView (false). A profile link is intercepted and
        // finishes the page with 3105, the code the member tab answers by reloading the profile.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiUrls.getMemberProfileUrl(app)));
        assertTrue(other.isFinishing());
        assertEquals(3105, shadowOf(other).getResultCode());
    }
}
