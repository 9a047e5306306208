/*
 * Tests LoginActivity against a server reset before each test, with one account registered in
 * setUp before the screen is built. submit types the credentials, clears recorded dialogs, taps
 * login and returns the text of the single dialog it expects, or null when the screen finished.
 * The tests cover a good login that sets result 4, returns the token and stores the user in
 * TTVolunteerDatabase, a rejection by the server, the grouped validation messages, the account
 * field's filters switching with the account-type checkbox, and a Facebook button tap that leaves
 * the screen and login state as they were.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.text.InputFilter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.AppConfig;
import app.model.auth.RegisterRequest;
import app.user.UserRepository;
import app.user.db.User;
import app.util.RepositoryProvider;
import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.models.data.TTVolunteerDatabase;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String ACCOUNT = "j8.login@example.com";
    private static final String PASSWORD = "secret123";

    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // execute() runs the registration call before the screen is built, so the account already
        // exists when the tests log in.
        RepositoryProvider.provideUserDataSource(app)
                .register(new RegisterRequest(ACCOUNT, ACCOUNT, PASSWORD, "A123456789", "Login Tester")).execute();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String submit(String account, String password) {
        ((EditText) activity.findViewById(R.id.edt_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.edt_login_password)).setText(password);
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) return null;
        // Every validation problem must arrive in one dialog, not one dialog per field.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void goodInputLogsInStoresUserAndReturnsToken() throws Exception {
        assertNull(submit(ACCOUNT, PASSWORD));
        assertEquals(4, shadowOf(activity).getResultCode());
        String token = shadowOf(activity).getResultIntent().getStringExtra("login_token");
        UserRepository repository = activity.getRepository();
        TestSupport.waitFor(repository::isLoggedIn);
        // The extra holds the bare token, while the repository keeps it with the "Bearer " prefix
        // that EventDetailActivityTest sends as the header.
        assertEquals("Bearer " + token, repository.getToken());
        // The user table is read on the app's disk executor rather than on the test thread; the
        // ten-second timeout on get turns a stuck read into a failure instead of a hang.
        FutureTask<User> read = new FutureTask<>(() -> TTVolunteerDatabase.getInstance(app).getUserDao().getAll());
        AppConfig.getInstance().diskIO().execute(read);
        User stored = read.get(10, TimeUnit.SECONDS);
        assertEquals(ACCOUNT, stored.getAccount());
        assertEquals("Login Tester", stored.getName());
        assertEquals(token, stored.getToken());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        // The server's own error text is shown as given, and the login button is enabled again so
        // the user can retry.
        assertEquals("wrong account or password", submit(ACCOUNT, "wrong-password"));
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertFalse(activity.getRepository().isLoggedIn());
    }

    @Test
    public void badInputGivesOneDialogWithEachMessage() {
        String empty = submit("", "");
        assertTrue(empty.contains(activity.getString(R.string.err_email_empty)));
        assertTrue(empty.contains(activity.getString(R.string.err_password_empty)));
        // "someone@" fails the format check and the six-character "123456" is still too short:
        // passwords need more than six characters.
        String badEmail = submit("someone@", "123456");
        assertTrue(badEmail.contains(activity.getString(R.string.err_email_format_not_validate)));
        assertTrue(badEmail.contains(activity.getString(R.string.err_password_more_then_six)));
        ((CheckBox) activity.findViewById(R.id.account_type)).setChecked(true);
        assertEquals(activity.getString(R.string.err_id_number_then_ten), submit("A12345678", PASSWORD).trim());
        assertEquals(activity.getString(R.string.err_id_number_then_format), submit("AB23456789", PASSWORD).trim());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void accountTypeSwitchesHintFilterAndLength() {
        EditText account = activity.findViewById(R.id.edt_login_account);
        account.setText("a.b+c@d-e.tw");
        assertEquals("a.b+c@d-e.tw", account.getText().toString());
        // The email filter keeps letters, digits and ". + - @", yet "a@@b" ends up empty: the
        // whole input is dropped, not just the offending character.
        account.setText("a@@b");
        assertEquals("", account.getText().toString());
        // The LengthFilter is expected at index 1 of the filter array; changing the filter order
        // breaks these casts.
        assertEquals(30, ((InputFilter.LengthFilter) account.getFilters()[1]).getMax());

        ((CheckBox) activity.findViewById(R.id.account_type)).setChecked(true);
        assertEquals(activity.getString(R.string.input_hint_id_number), account.getHint().toString());
        assertEquals(10, ((InputFilter.LengthFilter) account.getFilters()[1]).getMax());
        // In ID-number mode "A123@" is dropped entirely, while "A1234567890123" is cut by the
        // length filter to its first ten characters.
        account.setText("A123@");
        assertEquals("", account.getText().toString());
        account.setText("A1234567890123");
        assertEquals("A123456789", account.getText().toString());

        ((CheckBox) activity.findViewById(R.id.account_type)).setChecked(false);
        assertEquals(activity.getString(R.string.input_hint_email), account.getHint().toString());
        assertEquals(30, ((InputFilter.LengthFilter) account.getFilters()[1]).getMax());
    }

    @Test
    public void facebookButtonGoesThroughSignInStandIn() {
        // A true result only shows a click listener is attached; afterwards the screen stays open,
        // starts no activity and no login is stored.
        assertTrue(activity.findViewById(R.id.btnFBLogin).performClick());
        TestSupport.waitFor(() -> true);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.getRepository().isLoggedIn());
    }
}
