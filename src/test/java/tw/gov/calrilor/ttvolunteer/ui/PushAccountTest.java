/*
 * Tests the push-account row of the member tab, adapter position 1: which buttons it shows
 * depending on whether the push app's package is installed, and what each button does. Installed
 * packages and intent resolution are faked through Robolectric's shadow package manager. Member
 * data goes through the TestSupport backend, which a test calls directly with OkHttp when it must
 * register a member or read a profile. The tests cover the install link, the no-phone prompt that
 * leads to the edit page, and a full bind whose result shows both in the row and in the profile on
 * the server.
 */
package tw.gov.calrilor.ttvolunteer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Semaphore;

import app.data.user.ApiUrls;
import app.user.UserRepository;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PushAccountTest {

    /**
     * Package name of the push app; the install links below are built from it.
     */
    private static final String PUSH_APP = "com.calrilor.ttpush";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Registers a package under this name, so the app sees the push app as installed.
     */
    private void installPushApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = PUSH_APP;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void addHandler(String uri, String packageName) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        // Makes an ACTION_VIEW intent for exactly this URI resolve to a fake activity in the given
        // package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), resolve);
    }

    @Test
    public void withoutPushAppInstallOpensStoreOrWebLink() throws Exception {
        MainActivity activity = MemberPageTest.openMemberTab(TestSupport.login(app, "install@example.com", "secret1"));
        View row = MemberPageTest.row(activity, 1);
        // Without the push app installed, the row has no bind button, only the install button.
        assertNull(row.findViewById(R.id.btn_user_info_bind_ttpush));
        // With activity checking on, Robolectric's startActivity throws when no activity resolves
        // the intent, so only URIs registered through addHandler can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=" + PUSH_APP;
        addHandler(web, "com.example.browser");
        row.findViewById(R.id.btn_user_info_install_ttpush).performClick();
        // With only a browser handler registered, the click opens the web store page.
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());

        String store = "market://details?id=" + PUSH_APP;
        addHandler(store, "com.example.store");
        // Once a market handler exists as well, the same click opens the store URI instead, so the
        // store link wins whenever it resolves.
        row.findViewById(R.id.btn_user_info_install_ttpush).performClick();
        assertEquals(Uri.parse(store), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutPhoneBindAsksForPhoneAndFacebookShowsToast() throws Exception {
        installPushApp();
        MainActivity activity = MemberPageTest.openMemberTab(TestSupport.login(app, "nophone@example.com", "secret1"));
        View row = MemberPageTest.row(activity, 1);
        // This member has no phone on record, so the bind click shows a dialog asking for one. Its
        // positive button opens the member edit page for result.
        row.findViewById(R.id.btn_user_info_bind_ttpush).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.err_bind_ttpush_no_phone), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ApiUrls.getMemberEditUrl(app), edit.getBundleExtra("data").getString("link"));

        row.findViewById(R.id.btn_user_info_bind_facebook).performClick();
        // The Facebook button only shows a toast with this fixed text.
        assertEquals("Facebook Bind click", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withPhonesBindIsSentToServerAndRowShowsBound() throws Exception {
        installPushApp();
        OkHttpClient http = new OkHttpClient();
        // Registers a member with two phone numbers directly through the register endpoint before
        // logging in.
        String member = "{\"account\":\"phones@example.com\",\"email\":\"phones@example.com\",\"password\":\"secret1\","
                + "\"confirm\":\"secret1\",\"name\":\"Tester\",\"phone1\":\"0911222333\",\"phone2\":\"0944555666\"}";
        http.newCall(new Request.Builder().url(app.getString(R.string.ttvolunteer_api_prefix) + "/api/member/register")
                .post(RequestBody.create(member, MediaType.get("application/json"))).build()).execute().close();
        UserRepository repository = TestSupport.login(app, "phones@example.com", "secret1");
        MainActivity activity = MemberPageTest.openMemberTab(repository);
        Button bind = MemberPageTest.row(activity, 1).findViewById(R.id.btn_user_info_bind_ttpush);
        assertEquals(app.getString(R.string.social_bind), bind.getText().toString());
        bind.performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner phones = dialog.findViewById(R.id.spn_dialog_bind_ttpush_phone);
        // The dialog's spinner lists both phones, with phone2 at position 1.
        assertEquals(2, phones.getCount());
        assertEquals("0944555666", phones.getItemAtPosition(1));
        ((TextView) dialog.findViewById(R.id.edt_dialog_bind_ttpush_password)).setText("push-secret");
        // The bind request waits until the loading view has been seen.
        Semaphore bindGate = TestSupport.hold(app, "/api/member/social/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The held request is let through only once the loading view is visible.
        TestSupport.waitFor(() -> activity.findViewById(R.id.view_loading_root).getVisibility() == View.VISIBLE);
        bindGate.release();

        // After a successful bind, the button shows the bound text and is disabled.
        TestSupport.waitFor(() -> app.getString(R.string.social_binded).equals(
                ((Button) MemberPageTest.row(activity, 1).findViewById(R.id.btn_user_info_bind_ttpush)).getText().toString()));
        assertFalse(MemberPageTest.row(activity, 1).findViewById(R.id.btn_user_info_bind_ttpush).isEnabled());
        String profile = http.newCall(new Request.Builder().url(app.getString(R.string.ttvolunteer_api_prefix) + "/api/member/profile")
                .header("Authorization", repository.getToken()).build()).execute().body().string();
        // The profile read straight from the server must list a binding whose platform is ttpush.
        // The profile text is used as the failure message.
        assertTrue(profile, profile.contains("\"platform\":\"ttpush\""));
    }
}
