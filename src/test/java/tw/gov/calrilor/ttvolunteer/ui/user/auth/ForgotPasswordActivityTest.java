/*
 * Tests ForgotPasswordActivity against the local ApiServer that TestSupport.reset returns. send
 * fills in the address, taps send, waits for a dialog newer than the one shown before and reads
 * its text through RegistrationActivityTest.message. One test registers a fresh account and checks
 * that only its exact address makes the server hold a reset key; the other covers the checks made
 * before anything is sent.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static tw.gov.calrilor.ttvolunteer.ui.user.auth.RegistrationActivityTest.message;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;
import app.model.auth.RegisterRequest;
import app.util.RepositoryProvider;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    private ApiServer server;
    private ForgotPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
    }

    /** Enters the address, taps send and returns the dialog's message once a dialog shows. */
    static String send(ForgotPasswordActivity activity, String email) {
        // Comparing with the previous dialog instead of null lets send run several times on one
        // screen; SetPasswordActivityTest also calls it to get a reset key issued.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.edt_forgot_password_email)).setText(email);
        activity.findViewById(R.id.btn_forgot_password_send_email).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return message();
    }

    @Test
    public void serverMailsKnownAddressAndRefusesUnknown() throws Exception {
        // The suffix comes from nanoTime and has at most nine digits, so repeated runs against the
        // same server are unlikely to reuse an address.
        String email = "f" + System.nanoTime() % 1_000_000_000L + "@ex.tw";
        RepositoryProvider.provideUserDataSource(activity)
                .register(new RegisterRequest(email, email, "secret77", "A123456789", "Forgetful")).execute();

        // Prefixing "x" gives an address the server does not know; it refuses it and, as the next
        // line checks, keeps no key for the real account.
        assertEquals(activity.getString(R.string.err_act_forget_password_error), send(activity, "x" + email));
        assertNull(server.resetKey(email));
        assertEquals(activity.getString(R.string.act_forget_password_success), send(activity, email));
        assertNotNull(server.resetKey(email));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(activity::isFinishing);
    }

    @Test
    public void emptyAndMalformedAddressesStopWithTheirDialog() {
        // Both messages end with "\n", so the validation output ends each message with a newline
        // even when only one is shown; "a.b@c" is rejected as malformed.
        assertEquals(activity.getString(R.string.err_email_empty) + "\n", send(activity, ""));
        assertEquals(activity.getString(R.string.err_email_format_not_validate) + "\n", send(activity, "a.b@c"));
    }
}
