/*
 * Runs the sign-in screen. The account field accepts either an ID number or an email, depending on
 * a checkbox that switches its hint, character filter and length cap. Tapping login trims both
 * fields, validates them, then sends a LoginRequest through the repository and locks the form;
 * success hands the token back to the caller with result code 4 and closes, while failure unlocks
 * the form and shows an error. Separate buttons open the forgot-password and registration screens,
 * and a Facebook login is started through the SDK's LoginManager, whose results reach this screen
 * through onActivityResult.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.data.user.ApiCallback;
import app.model.auth.LoginRequest;
import app.model.auth.TokenResponse;
import app.user.api.ApiResponse;
import app.ui.base.BaseActivity;
import app.util.AlertDialogs;
import app.util.RegexUtil;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * 使用者登入頁，負責輸入帳號資訊與觸發登入流程。
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private AppCompatEditText accountInput;
    private AppCompatEditText passwordInput;
    private AppCompatButton loginButton;
    private AppCompatButton forgotPasswordButton;
    private AppCompatButton facebookLoginButton;
    private AppCompatButton registerButton;
    private AppCompatCheckBox accountTypeCheckBox;
    /**
     * Created in initFacebookLogin and given every activity result, so it must exist before
     * onActivityResult runs.
     */
    private CallbackManager callbackManager;

    /**
     * Rejects a whole inserted chunk rather than single characters: returning an empty string
     * drops the inserted text, while null keeps it unchanged. The checkbox is read on each call,
     * so the allowed set follows the current mode. For example, pasting "a b" in email mode is
     * dropped entirely because the space matches the pattern.
     */
    public InputFilter accountFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
          // ID mode allows only ASCII letters and digits. Email mode allows word characters, dot,
          // plus, hyphen and at signs, and also rejects a source that contains two or more at
          // signs in a row.
          Pattern noSpecial = accountTypeCheckBox.isChecked()
                  ? Pattern.compile("[^A-Za-z0-9]")
                  : Pattern.compile("[^\\w.+\\-@]|(@{2,})");
          Matcher matcher = noSpecial.matcher(source.toString());
          if (matcher.find()) {
            return "";
          }
          return null;
        }
    };

    private ApiCallback<TokenResponse> loginCallback = new ApiCallback<TokenResponse>() {
        @Override
        public void onSuccess(Response<TokenResponse> response) {
          Intent intent = new Intent();
          // A successful response is taken to have a body, and its token is returned to the caller
          // under the key login_token.
          intent.putExtra("login_token", response.body().getToken());
          setResult(4, intent);
          finish();
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onError(ApiResponse error) {
          // Delegates through the static helper to handleLoginError, which unlocks the form again.
          onLoginFailure(LoginActivity.this, error);
        }

        @Override
        public void onBegin() {

        }
    };

    /**
     * setFormLocked(true) disables the form; it stays locked until handleLoginError unlocks
     * it.
     */
    private void doLogin(String account, String password) {
        // The request is issued first, and the form is then locked, so its inputs and buttons take
        // no further taps while the login is pending.
        LoginRequest request = new LoginRequest(account, password);
        getRepository().login(request, loginCallback);
        setFormLocked(true);
        showMessageOnUi(getString(R.string.loading_login));
    }

    private void initViews() {
        accountInput = findViewById(R.id.edt_login_account);
        passwordInput = findViewById(R.id.edt_login_password);
        loginButton = findViewById(R.id.btn_login);
        forgotPasswordButton = findViewById(R.id.btn_forgot_password);
        facebookLoginButton = findViewById(R.id.btnFBLogin);
        registerButton = findViewById(R.id.btnRegister);
        accountTypeCheckBox = findViewById(R.id.account_type);
        // Each toggle replaces the whole filter array, pairing the shared accountFilter with a
        // length cap of 10 characters for ID numbers or 30 for email.
        accountTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    accountInput.setHint(R.string.input_hint_id_number);
                    accountInput.setFilters(new InputFilter[] {accountFilter, new InputFilter.LengthFilter(10) });
                } else {
                    accountInput.setHint(R.string.input_hint_email);
                    accountInput.setFilters(new InputFilter[] {accountFilter, new InputFilter.LengthFilter(30) });
                }
            }
        });

        // Applies the same filters for the checkbox's starting state, because the change listener
        // fires only on later toggles.
        if (accountTypeCheckBox.isChecked()) {
            accountInput.setFilters(new InputFilter[] {accountFilter, new InputFilter.LengthFilter(10) });
        } else {
            accountInput.setFilters(new InputFilter[] {accountFilter, new InputFilter.LengthFilter(30) });
        }
    }

    private boolean validateCredentials(String account, String password) {
        StringBuilder message = new StringBuilder();
        // An empty account reports the email-empty message in either mode. Otherwise ID mode needs
        // exactly 10 characters that RegexUtil.isValidIdNumber accepts, and email mode needs
        // RegexUtil.isValidEmail to accept the account.
        if (TextUtils.isEmpty(account)) {
          message.append(getString(R.string.err_email_empty)).append("\n");
        } else if (accountTypeCheckBox.isChecked()) {
          if (account.length() != 10) {
            message.append(getString(R.string.err_id_number_then_ten)).append("\n");
          } else if (!RegexUtil.isValidIdNumber(account)) {
            message.append(getString(R.string.err_id_number_then_format)).append("\n");
          }
        } else if (!accountTypeCheckBox.isChecked() && !RegexUtil.isValidEmail(account)) {
          message.append(getString(R.string.err_email_format_not_validate)).append("\n");
        }

        if (TextUtils.isEmpty(password)) {
          message.append(getString(R.string.err_password_empty));
        } else if (password.length() <= 6) {
          message.append(getString(R.string.err_password_more_then_six));
        }

        if (message.length() > 0) {
          AlertDialogs.showDialog(this,
                  getString(R.string.title_dialog_input_not_valid),
                  message.toString());
          return false;
        }
        return true;
    }

    /**
     * True disables all inputs and buttons, and false enables them.
     */
    private void setFormLocked(boolean locked) {
        accountInput.setEnabled(!locked);
        passwordInput.setEnabled(!locked);
        loginButton.setEnabled(!locked);
        forgotPasswordButton.setEnabled(!locked);
        facebookLoginButton.setEnabled(!locked);
        registerButton.setEnabled(!locked);
    }

    private void handleLoginError(ApiResponse error) {
        dismissLoading();
        setFormLocked(false);
        AlertDialogs.showDialog(
                LoginActivity.this,
                getString(R.string.title_dialog_login_error),
                (TextUtils.isEmpty(error.getErrorMessage()))
                        ? error.formatError(getString(R.string.err_login_error))
                        : error.getErrorMessage()
        );
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginResult.getAccessToken();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks only for the public_profile read permission; the outcome comes back through
                // onActivityResult to the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
            }
        });
    }

    private void initForgotPasswordButton() {
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
              startActivity(intent);
            }
        });
    }

    private void initLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation, so " secret12 " is checked and sent
                // as "secret12".
                String account = getAccountInput(LoginActivity.this).getEditableText().toString().trim();
                String password = getPasswordInput(LoginActivity.this).getEditableText().toString().trim();
                if (validateInput(LoginActivity.this, account, password)) {
                  performLogin(LoginActivity.this, account, password);
                }
            }
        });
    }

    private void initRegisterButton() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = RegistrationActivity.createIntent(LoginActivity.this);
              startActivity(intent);
            }
        });
    }

    /**
     * These static accessors take the activity explicitly, and the login button's listener reads
     * the fields through them.
     */
    public static AppCompatEditText getAccountInput(LoginActivity activity) {
        return activity.accountInput;
    }

    public static AppCompatCheckBox getAccountTypeCheckBox(LoginActivity activity) {
        return activity.accountTypeCheckBox;
    }

    public static AppCompatEditText getPasswordInput(LoginActivity activity) {
        return activity.passwordInput;
    }

    public static boolean validateInput(LoginActivity activity, String account, String password) {
        return activity.validateCredentials(account, password);
    }

    public static void performLogin(LoginActivity activity, String account, String password) {
        activity.doLogin(account, password);
    }

    public static void onLoginFailure(LoginActivity activity, ApiResponse error) {
        activity.handleLoginError(error);
    }

    private void onPlaceholder() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook CallbackManager so that its registered callback
        // can receive login results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: views are looked up only after the layout is set, and the button
        // setup methods need the fields that initViews assigned.
        setContentView(R.layout.activity_login);
        initViews();
        initLoginButton();
        initRegisterButton();
        initForgotPasswordButton();
        initFacebookLogin();
        setClickListenerById(R.id.btn_close);
    }

}
