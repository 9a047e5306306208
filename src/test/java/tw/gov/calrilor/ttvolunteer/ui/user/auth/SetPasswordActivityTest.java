/*
 * Tests SetPasswordActivity in its two modes: changing the password of a logged-in user, opened
 * through createIntent and asking for the old password, and resetting through a link that carries
 * the account and a key. submit fills the fields, taps the button and returns the message of the
 * first new dialog; close presses that dialog's negative button. A separate test covers
 * PasswordReset.parse and the JSON it produces.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.gov.calrilor.ttvolunteer.ui.user.auth.RegistrationActivityTest.message;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import app.model.auth.PasswordReset;
import app.user.UserRepository;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static String submit(SetPasswordActivity activity, String oldPassword, String password, String confirm) {
        // Reset mode has no old password field to fill, so it passes null and the field is left
        // alone.
        if (oldPassword != null) ((EditText) activity.findViewById(R.id.edt_reset_old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.edt_reset_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edt_reset_password_confirm)).setText(confirm);
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_reset_password).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return message();
    }

    private static void close() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static String account() {
        // The suffix from nanoTime has at most nine digits, so each test gets an account unlikely
        // to exist already.
        return "s" + System.nanoTime() % 1_000_000_000L + "@ex.tw";
    }

    @Test
    public void changeFlowChecksOldPasswordOnServerAndReturns3009() throws Exception {
        TestSupport.login(app, account(), "oldpass1");
        SetPasswordActivity wrong = Robolectric.buildActivity(SetPasswordActivity.class, SetPasswordActivity.createIntent(app)).setup().get();
        submit(wrong, "nopass1", "newpass1", "newpass1");
        close();
        TestSupport.waitFor(wrong::isFinishing);
        // A wrong old password is refused; after its dialog closes the screen finishes with result
        // 0, which is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(wrong).getResultCode());

        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, SetPasswordActivity.createIntent(app)).setup().get();
        assertEquals(app.getString(R.string.act_set_password_success), submit(activity, "oldpass1", "newpass1", "newpass1"));
        close();
        TestSupport.waitFor(activity::isFinishing);
        // Only a successful change finishes with result 3009.
        assertEquals(3009, shadowOf(activity).getResultCode());
    }

    @Test
    public void resetLinkSetsPasswordLogsOutAndOpensLogin() throws Exception {
        String account = account();
        UserRepository repository = TestSupport.login(app, account, "oldpass1");
        // Reuses the forgot-password flow so the server issues a key for this account.
        ForgotPasswordActivityTest.send(Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get(), account);
        String key = server.resetKey(account);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/member/reset-pw?account=" + Uri.encode(account) + "&key=" + key));
        // The manifest must route the reset link to SetPasswordActivity.
        assertEquals(SetPasswordActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, link).setup().get();
        assertEquals(app.getString(R.string.act_set_password_success), submit(activity, null, "newpass1", "newpass1"));
        // The server drops the key once it has been used.
        assertNull(server.resetKey(account));
        close();
        // Closing the success dialog logs the user out and opens LoginActivity.
        TestSupport.waitFor(() -> !repository.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Logging in with the new password checks that the reset took effect.
        TestSupport.login(app, account, "newpass1");

        Intent noKey = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/member/reset-pw?account=" + account));
        // A link without a key closes the screen right away.
        assertTrue(Robolectric.buildActivity(SetPasswordActivity.class, noKey).setup().get().isFinishing());
    }

    @Test
    public void newPasswordsAndOldPasswordAreRequired() {
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, SetPasswordActivity.createIntent(app)).setup().get();
        // The new password is checked first, even though the confirmation "x" is filled; then the
        // confirmation, then the match, and the old password only last.
        assertEquals(app.getString(R.string.err_password_empty), submit(activity, "", "", "x"));
        assertEquals(app.getString(R.string.err_password_confirm_empty), submit(activity, "", "pass123", ""));
        assertEquals(app.getString(R.string.err_password_inconsistent), submit(activity, "", "pass123", "pass124"));
        assertEquals(app.getString(R.string.err_old_password_empty), submit(activity, "", "pass123", "pass123"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetLinkNeedsAccountAndKey() {
        PasswordReset reset = PasswordReset.parse(Uri.parse("http://localhost/member/reset-pw?account=a%40b.tw&key=k1"));
        assertNotNull(reset);
        reset.setPassword("pw1");
        // The %40 is decoded to "@", setPassword fills both password and confirm, and Gson writes
        // the fields in the order account, key, password, confirm.
        assertEquals("{\"account\":\"a@b.tw\",\"key\":\"k1\",\"password\":\"pw1\",\"confirm\":\"pw1\"}", new Gson().toJson(reset));
        // An empty key counts as missing, as does a missing account; a null Uri also gives null.
        assertNull(PasswordReset.parse(Uri.parse("http://localhost/member/reset-pw?account=a&key=")));
        assertNull(PasswordReset.parse(Uri.parse("http://localhost/member/reset-pw?key=k1")));
        assertNull(PasswordReset.parse(null));
    }
}
