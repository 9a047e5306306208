/*
 * Tests DiaryActivity, the WebView page of one activity's diary, against the backend that
 * TestSupport provides. open loads the page for an activity id. scan imitates the page finishing
 * at a check-in URL whose fragment picks scan-in or scan-out, then returns a QR result to the
 * scanner request. assertDialog waits for the dialog that reports the outcome. The tests cover
 * check-in, the editor link, each scan-out refusal, and refreshing an expired token before
 * check-in.
 */
package tw.gov.calrilor.ttvolunteer.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String prefix;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        prefix = app.getString(R.string.ttvolunteer_api_prefix);
    }

    @After
    public void tearDown() {
        // Clears the token-lifetime property set in expiredTokenIsRefreshedBeforeCheckIn, even
        // when that test fails before clearing it itself.
        System.clearProperty("apiserver.tokenSeconds");
    }

    private DiaryActivity open(int activityId) {
        return Robolectric.buildActivity(DiaryActivity.class,
                DiaryActivity.createIntent(app, prefix + "/app/diary/activity/" + activityId, 1006)).setup().get();
    }

    private Intent scan(DiaryActivity activity, String fragment, String code) {
        WebView web = activity.getWebView();
        // Reporting a finished page at the loaded URL plus "/check-in#scan-in" or
        // "/check-in#scan-out" is what makes the activity start the scanner for result.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl() + "/check-in#" + fragment);
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result uses the SCAN_RESULT and SCAN_RESULT_FORMAT extras a barcode scanner returns.
        // The scanner intent is returned so callers can check its prompt.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        return scanner;
    }

    private void assertDialog(int message) {
        String expected = app.getString(message);
        // The outcome dialog may appear later, so this polls until the latest dialog shows the
        // expected text in the standard android.R.id.message view.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && expected.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void scanInChecksInAndEditLinkOpensEditor() throws Exception {
        UserRepository repository = TestSupport.login(app, "scan@ttv.tw", "secret1");
        DiaryActivity activity = open(1);
        WebView web = activity.getWebView();
        assertEquals(repository.getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        Intent scanner = scan(activity, "scan-in", "ttv://activity/1/checkin");
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(app.getString(R.string.diary_scanner_notice_check_in), scanner.getStringExtra("PROMPT_MESSAGE"));
        // The code names activity 1 and checkin, which matches the page, so check-in succeeds.
        assertDialog(R.string.diary_scanner_check_in_success);

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                prefix + "/app/diary/activity/1#edit?id=7&date=2024%2F05%2F04");
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle data = editor.getBundleExtra("data");
        assertEquals(DiaryEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("1", data.getString("event_id"));
        assertEquals("7", data.getString("diary_id"));
        assertEquals("2024/05/04", data.getString("diary_date"));
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        // An OK result from the editor reloads the page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void scanOutRejectsWrongCodesAndReportsServerRefusal() throws Exception {
        TestSupport.login(app, "scanout@ttv.tw", "secret1");
        DiaryActivity activity = open(2);
        Intent scanner = scan(activity, "scan-out", "ttv://activity/2/checkin");
        assertEquals(app.getString(R.string.diary_scanner_notice_check_out), scanner.getStringExtra("PROMPT_MESSAGE"));
        // A checkin code is refused when scanning out.
        assertDialog(R.string.diary_scanner_error_check_out);
        scan(activity, "scan-out", "ttv://activity/3/checkout");
        // A checkout code for activity 3 on activity 2's page is refused as a different id.
        assertDialog(R.string.diary_scanner_error_not_same_id);
        scan(activity, "scan-out", "ttv://activity/2/checkout");
        // A matching checkout code still ends in the check-out failure dialog here.
        assertDialog(R.string.diary_scanner_check_out_fail);
    }

    @Test
    public void expiredTokenIsRefreshedBeforeCheckIn() throws Exception {
        // With the property at 0 during login, the token issued below is already expired.
        System.setProperty("apiserver.tokenSeconds", "0");
        UserRepository repository = TestSupport.login(app, "expired@ttv.tw", "secret1");
        String first = repository.getToken();
        DiaryActivity activity = open(3);
        // Opening the page replaces the token. The property is cleared before the scan so it no
        // longer applies.
        TestSupport.waitFor(() -> !repository.getToken().equals(first));
        System.clearProperty("apiserver.tokenSeconds");
        scan(activity, "scan-in", "ttv://activity/3/checkin");
        assertDialog(R.string.diary_scanner_check_in_success);
    }
}
