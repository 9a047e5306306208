/*
 * Tests RegistrationActivity and the AgreeActivity it opens. register taps the register button,
 * checks that the confirmation dialog names the account kind (email or ID number), confirms, then
 * returns the message of the dialog that follows. message reads android.R.id.message from the
 * latest dialog and is shared with the other auth tests. The tests cover the agreement links, a
 * full registration proven by logging in with the new account, and the order of the form checks.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.user.ApiCallback;
import app.model.auth.LoginRequest;
import app.user.UserRepository;
import app.user.api.ApiResponse;
import app.util.RepositoryProvider;
import retrofit2.Response;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {
    private RegistrationActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    static String message() {
        // Assumes a dialog is showing; with none it throws a NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void fill(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void fill(String email, String password, String confirm, String idNumber, String name) {
        fill(R.id.edt_reg_set_email, email);
        fill(R.id.edt_reg_set_password, password);
        fill(R.id.edt_reg_set_password_confirm, confirm);
        fill(R.id.edt_reg_set_id_number, idNumber);
        fill(R.id.edt_reg_set_name, name);
    }

    /** Taps register, checks the confirm dialog's account text, confirms; returns the dialog that follows. */
    private String register(int confirmText) {
        activity.findViewById(R.id.btn_reg).performClick();
        // The confirmation appears at once on the tap, before any check runs; even the agreement
        // errors only come after confirming.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(confirmText), message());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a dialog other than the confirmation, which may come from the server reply.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        return message();
    }

    private void check(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void agreementLinksOpenAgreeActivityWithTitleAndText() {
        // Each row holds the clickable text's id, the expected title string and the expected
        // content string.
        int[][] links = {{R.id.tv_agree_use, R.string.agree_use_title, R.string.agree_use_content},
                {R.id.tv_agree_privacy, R.string.agree_privacy_title, R.string.agree_privacy_content}};
        for (int[] link : links) {
            activity.findViewById(link[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The intent the register screen started is fed to AgreeActivity, so the title and
            // content it shows come from that intent.
            AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class, intent).setup().get();
            assertEquals(activity.getString(link[1]), ((TextView) agree.findViewById(R.id.tv_agree_title)).getText().toString());
            assertEquals(activity.getString(link[2]), ((TextView) agree.findViewById(R.id.tv_agree_content)).getText().toString());
            agree.findViewById(R.id.btn_agree_confirm).performClick();
            assertTrue(agree.isFinishing());
        }
    }

    @Test
    public void registersMemberByEmailOnServer() throws Exception {
        // The suffix from nanoTime has at most nine digits, so repeated runs are unlikely to reuse
        // an address on the server.
        String email = "r" + System.nanoTime() % 1_000_000_000L + "@ex.tw";
        check(R.id.chkbox_reg_change_agree_use);
        check(R.id.chkbox_reg_change_agree_privacy);
        fill(email, "secret77", "secret77", "A123456789", "Reg Tester");
        assertEquals(activity.getString(R.string.reg_success_message), register(R.string.dialog_account_use_email));

        UserRepository repository = RepositoryProvider.provideDataRepository(activity);
        // Logs in through the repository rather than the login screen; the callbacks are left
        // empty because only isLoggedIn is checked afterwards.
        repository.login(new LoginRequest(email, "secret77"), new ApiCallback<Object>() {
            @Override public void onBegin() { }
            @Override public void onLoading() { }
            @Override public void onSuccess(Response<Object> response) { }
            @Override public void onError(ApiResponse response) { }
        });
        TestSupport.waitFor(repository::isLoggedIn);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
    }

    @Test
    public void checksRunInOrderEachWithItsDialog() {
        // The agreement checkboxes are checked before any field, the usage terms before privacy.
        assertEquals(activity.getString(R.string.err_i_agree_use), register(R.string.dialog_account_use_email));
        check(R.id.chkbox_reg_change_agree_use);
        assertEquals(activity.getString(R.string.err_i_agree_privacy), register(R.string.dialog_account_use_email));
        check(R.id.chkbox_reg_change_agree_privacy);
        String nl = System.getProperty("line.separator");
        // With every field empty, all five messages arrive together, joined by the platform line
        // separator in the order email, password, confirmation, ID number, name.
        assertEquals(activity.getString(R.string.err_email_empty) + nl + activity.getString(R.string.err_password_empty)
                        + nl + activity.getString(R.string.err_password_confirm_empty) + nl
                        + activity.getString(R.string.err_id_number_empty) + nl + activity.getString(R.string.err_id_name_empty),
                register(R.string.dialog_account_use_email));
        // Once fields are filled, problems are reported one at a time. Here "a@b" fails the email
        // format first; after fixing it, "A12345678" (nine characters) fails the ID length,
        // "1234567890" fails the ID format, password "123456" is too short, and "1234568" against
        // "1234567" fails the match. So email is checked before the ID, and the ID before the
        // password.
        fill("a@b", "1234567", "1234567", "A12345678", "N");
        assertEquals(activity.getString(R.string.err_email_format_not_validate), register(R.string.dialog_account_use_email));
        fill(R.id.edt_reg_set_email, "a@b.tw");
        assertEquals(activity.getString(R.string.err_id_number_then_ten), register(R.string.dialog_account_use_email));
        fill(R.id.edt_reg_set_id_number, "1234567890");
        assertEquals(activity.getString(R.string.err_id_number_then_format), register(R.string.dialog_account_use_email));
        fill(R.id.edt_reg_set_id_number, "A123456789");
        fill(R.id.edt_reg_set_password, "123456");
        assertEquals(activity.getString(R.string.err_password_more_then_six), register(R.string.dialog_account_use_email));
        fill(R.id.edt_reg_set_password, "1234568");
        assertEquals(activity.getString(R.string.err_password_inconsistent), register(R.string.dialog_account_use_email));

        // For a non-negative nanoTime the number lies between 100000000 and 999999999, giving a
        // ten-character ID after "B" that is unlikely to exist already.
        String id = "B" + (100_000_000L + System.nanoTime() % 900_000_000L);
        // With the account-type box checked the email may stay empty and the confirmation names
        // the ID number instead.
        check(R.id.chkbox_reg_change_account_type);
        fill("", "1234567", "1234567", id, "N");
        assertEquals(activity.getString(R.string.reg_success_message), register(R.string.dialog_account_use_id_number));
        // Sending the same data again is refused, and the server's own message is shown.
        assertEquals("account already registered", register(R.string.dialog_account_use_id_number));
    }
}
