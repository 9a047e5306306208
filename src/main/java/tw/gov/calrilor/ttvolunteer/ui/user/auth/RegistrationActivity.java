/*
 * Collects sign-up details, checks them on the device, passes a reCAPTCHA check and then posts a
 * registration request. The register button opens a confirmation dialog, and its confirm button
 * runs submit. submit reads the fields, validateInput checks them in a fixed order,
 * verifyRecaptcha gets a token, and requestRegistration sends the request and shows the server's
 * answer. The account-type check box is shared state read at each stage: when checked, the ID
 * number becomes the account and the email may be left empty; otherwise the email is the account
 * and is required. The view fields are assigned in bindViews, so onCreate must call it after
 * setContentView and before any listener can fire.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import tw.gov.calrilor.ttvolunteer.R;
import app.ui.base.BaseActivity;
import app.user.api.ApiResponse;
import app.model.auth.DatetimeResponse;
import app.model.auth.RegisterRequest;
import app.util.RepositoryProvider;
import app.util.AlertDialogs;
import app.util.RegexUtil;
import app.util.TextBuffer;

import java.io.IOException;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends BaseActivity {

    private static final String LOG_TAG = RegistrationActivity.class.getSimpleName();

    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private EditText idNumberEdit;
    private TextView agreeUseView;
    private TextView agreePrivacyView;
    private AppCompatButton registerButton;
    private EditText nameEdit;
    private AppCompatCheckBox agreeUseCheckBox;
    private AppCompatCheckBox agreePrivacyCheckBox;
    /**
     * When checked, registration uses the ID number as the account. It decides whether email is
     * required in validateRequiredFields and validateInput, which value submit sends as the
     * account, and which message showAccountTypeDialog shows.
     */
    private AppCompatCheckBox accountTypeCheckBox;

    /**
     * Builds a plain explicit intent with no extras, since onCreate reads nothing from its intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RegistrationActivity.class);
    }

    public InputFilter emailFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            final String pattern = "[^\\w.+\\-@]|(@{2,})";

            if(Pattern.compile(pattern).matcher(source.toString()).find()){
                return "";
            } else {
                return null;
            }
        }
    };

    /**
     * Uses the same drop-or-keep rule for the ID number: any insertion with a character outside
     * ASCII letters and digits, such as '-' or a space, is discarded whole. bindViews pairs this
     * filter with a 10-character length limit, which matches the exact length validateInput
     * demands.
     */
    public InputFilter idNumberFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            final String pattern = "[^A-Za-z0-9]";

            if(Pattern.compile(pattern).matcher(source.toString()).find()){
                return "";
            } else {
                return null;
            }
        }
    };

    /**
     * Gathers a message for every empty required field into one buffer, so the user sees all gaps
     * in a single dialog, and returns true only when nothing was added. Email counts as required
     * only when the account-type box is unchecked, because the email then becomes the account.
     */
    private Boolean validateRequiredFields(String email, String password, String passwordConfirm, String idNumber, String name) {
        TextBuffer errors = new TextBuffer();

        if (!accountTypeCheckBox.isChecked() && TextUtils.isEmpty(email)) {
            errors.append(getString(R.string.err_email_empty));
        }

        if (TextUtils.isEmpty(password)) {
            errors.appendLine(getString(R.string.err_password_empty));
        }

        if (TextUtils.isEmpty(passwordConfirm)) {
            errors.appendLine(getString(R.string.err_password_confirm_empty));
        }

        if (TextUtils.isEmpty(idNumber)) {
            errors.appendLine(getString(R.string.err_id_number_empty));
        }

        if (TextUtils.isEmpty(name)) {
            errors.appendLine(getString(R.string.err_id_name_empty));
        }

        if (!errors.isEmpty()) {
            AlertDialogs.showDialog(this,
                    getString(R.string.title_dialog_input_not_valid),
                    errors.toString());
        }

        return errors.isEmpty();
    }

    /**
     * Site key handed to SafetyNet's verifyWithRecaptcha in verifyRecaptcha.
     */
    private static final String RECAPTCHA_SITE_KEY = "YOUR_RECAPTCHA_SITE_KEY";

    /**
     * Runs the checks in order and stops at the first failure, showing one dialog for it and
     * returning false. The order is: both agreement boxes, the required-field sweep, email format,
     * ID length, ID format, password length and finally password confirmation. Only a true result
     * lets submit go on to reCAPTCHA.
     */
    private Boolean validateInput(
            String email,
            String password,
            String passwordConfirm,
            String idNumber,
            String name) {

        if (!agreeUseCheckBox.isChecked()) {
            AlertDialogs.showDialog(
                    this,
                    getString(R.string.title_dialog_reg_warning),
                    getString(R.string.err_i_agree_use));
            return false;
        }

        if (!agreePrivacyCheckBox.isChecked()) {
            AlertDialogs.showDialog(
                    this,
                    getString(R.string.title_dialog_reg_warning),
                    getString(R.string.err_i_agree_privacy));
            return false;
        }

        if (!validateRequiredFields(email, password, passwordConfirm, idNumber, name))
            return false;

        // Passes when the box is checked and the email is empty, since the ID number is then the
        // account; otherwise the email must satisfy RegexUtil.isValidEmail. So in ID-number mode a
        // typed email must still be well formed, and in email mode the format is always checked.
        if (!((accountTypeCheckBox.isChecked() && TextUtils.isEmpty(email))
                || RegexUtil.isValidEmail(email))) {
            AlertDialogs.showDialog(
                    this,
                    getString(R.string.title_dialog_input_not_valid),
                    getString(R.string.err_email_format_not_validate));
            return false;
        }

        // Length is checked before format so that a short entry, such as one of 9 characters, gets
        // its own message.
        if (idNumber.length() != 10) {
            AlertDialogs.showDialog(
                    this,
                    getString(R.string.title_dialog_input_not_valid),
                    getString(R.string.err_id_number_then_ten));
            return false;
        }

        if (!RegexUtil.isValidIdNumber(idNumber)) {
            AlertDialogs.showDialog(
                    this,
                    getString(R.string.title_dialog_input_not_valid),
                    getString(R.string.err_id_number_then_format));
            return false;
        }

        // Requires at least 7 characters: a 6-character password such as 'abcdef' fails because 6
        // <= 6, while 'abcdefg' passes.
        if (password.length() <= 6) {
            AlertDialogs.showDialog(
                    this,
                    getString(R.string.title_dialog_input_not_valid),
                    getString(R.string.err_password_more_then_six));
            return false;
        }

        // compareTo returns 0 only for identical strings, so any difference, including letter
        // case, is rejected.
        if (password.compareTo(passwordConfirm) != 0) {
            AlertDialogs.showDialog(
                    this,
                    getString(R.string.title_dialog_input_not_valid),
                    getString(R.string.err_password_inconsistent));
            return false;
        }

        return true;
    }

    /**
     * Enables or disables the listed inputs and the register button together, so the button can't
     * start a second request while one is in flight. requestRegistration locks the form before
     * sending and unlocks it in both callbacks.
     */
    private void setFormLocked(boolean lock) {
        boolean unlock = !lock;
        emailEdit.setEnabled(unlock);
        passwordEdit.setEnabled(unlock);
        passwordConfirmEdit.setEnabled(unlock);
        idNumberEdit.setEnabled(unlock);
        registerButton.setEnabled(unlock);
        accountTypeCheckBox.setEnabled(unlock);
    }

    /**
     * Sends the registration asynchronously through the user data source and reports the outcome
     * on screen. On Android, Retrofit's enqueue delivers its callbacks on the main thread, which
     * is why they can touch views and dialogs directly.
     */
    private void requestRegistration(RegisterRequest registerRequest) {
        setFormLocked(true);
        showMessageOnUi(getString(R.string.loading_registration));
        RepositoryProvider.provideUserDataSource(this)
                .register(registerRequest)
                .enqueue(new Callback<DatetimeResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<DatetimeResponse> call, @NonNull Response<DatetimeResponse> response) {
                        // Both callbacks first unlock the form and hide the loading message, so
                        // the form becomes usable again whatever the outcome.
                        setFormLocked(false);
                        dismissLoading();

                        ApiResponse errorResponse = new ApiResponse();

                        // Only a 2xx status counts as success; the success dialog hands its click
                        // to dialogListener.
                        if (response.isSuccessful()) {
                            AlertDialogs.showDialogWithListener(
                                    RegistrationActivity.this,
                                    getString(R.string.title_dialog_reg_success),
                                    getString(R.string.reg_success_message),
                                    dialogListener);
                        } else {
                            try {
                                // A failed status carries its reason in the error body, which is
                                // parsed as JSON into an ApiResponse whose error message is then
                                // shown. If reading the body throws IOException, the exception
                                // text becomes the message instead.
                                errorResponse = ApiResponse.fromJson(response.errorBody().string());
                            } catch (IOException e) {
                                errorResponse.setErrorMessage(e.toString());
                            }
                            AlertDialogs.showDialog(
                                    RegistrationActivity.this,
                                    getString(R.string.title_dialog_reg_error),
                                    errorResponse.getErrorMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<DatetimeResponse> call, Throwable t) {
                        setFormLocked(false);
                        dismissLoading();
                        Log.d(LOG_TAG, "call failure");
                    }
                });
    }

    /**
     * Must run after setContentView, since every lookup here reads the inflated layout. It also
     * wires the click listeners, the account-type hint swap and the input filters.
     */
    private void bindViews() {
        emailEdit = findViewById(R.id.edt_reg_set_email);
        passwordEdit = findViewById(R.id.edt_reg_set_password);
        passwordConfirmEdit = findViewById(R.id.edt_reg_set_password_confirm);
        idNumberEdit = findViewById(R.id.edt_reg_set_id_number);
        agreeUseView = findViewById(R.id.tv_agree_use);
        agreePrivacyView = findViewById(R.id.tv_agree_privacy);
        registerButton = findViewById(R.id.btn_reg);
        registerButton.setOnClickListener(registerClickListener);
        agreeUseView.setOnClickListener(agreeUseClickListener);
        agreePrivacyView.setOnClickListener(agreePrivacyClickListener);

        nameEdit = findViewById(R.id.edt_reg_set_name);
        agreeUseCheckBox = findViewById(R.id.chkbox_reg_change_agree_use);
        agreePrivacyCheckBox = findViewById(R.id.chkbox_reg_change_agree_privacy);
        accountTypeCheckBox = findViewById(R.id.chkbox_reg_change_account_type);

        // Only the hints change with the box: checked shows the plain email hint and the
        // account-style ID hint, unchecked shows the reverse, telling the user which field will
        // become the account.
        accountTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    emailEdit.setHint(R.string.input_hint_email);
                    idNumberEdit.setHint(R.string.input_hint_id_number_account);
                } else {
                    emailEdit.setHint(R.string.input_hint_email_account);
                    idNumberEdit.setHint(R.string.input_hint_id_number);
                }
            }
        });

        // Each array replaces any filters set by the layout; the email is capped at 30 characters
        // and the ID number at 10.
        emailEdit.setFilters(new InputFilter[]{emailFilter, new InputFilter.LengthFilter(30)});
        idNumberEdit.setFilters(new InputFilter[]{idNumberFilter, new InputFilter.LengthFilter(10)});
    }

    /**
     * Reads all five fields as text, validates them, and picks the account: the ID number when the
     * account-type box is checked, otherwise the email. The email is sent as typed in both modes,
     * so it may be empty in ID-number mode.
     */
    private void submit() {
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String passwordConfirm = passwordConfirmEdit.getText().toString();
        String idNumber = idNumberEdit.getText().toString();
        String name = nameEdit.getText().toString();

        if (validateInput(email, password, passwordConfirm, idNumber, name)) {
            String account = accountTypeCheckBox.isChecked() ? idNumber : email;

            final RegisterRequest registerRequest = new RegisterRequest(
                    email,
                    account,
                    password,
                    idNumber,
                    name
            );

            // Registration is not sent here; it waits for a non-empty reCAPTCHA token.
            verifyRecaptcha(registerRequest);
        }
    }

    /**
     * Asks SafetyNet for a reCAPTCHA token. The listeners are bound to this activity, so the Tasks
     * API removes them when the activity stops. Registration goes ahead only when the token string
     * is non-empty; an empty token or a failure leaves the form as it is with no message.
     */
    private void verifyRecaptcha(final RegisterRequest registerRequest) {
        SafetyNet.getClient(this)
                .verifyWithRecaptcha(RECAPTCHA_SITE_KEY)
                .addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse recaptchaTokenResponse) {
                        String userResponse = recaptchaTokenResponse.getTokenResult();
                        if (!userResponse.isEmpty()) {
                            requestRegistration(registerRequest);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e instanceof ApiException) {
                            // An error occurred when communicating with the
                            // reCAPTCHA service.
                            ApiException apiException = (ApiException) e;
                        }
                    }
                });
    }

    /**
     * Shows a confirmation dialog naming the account kind before anything is validated, with
     * useEmail choosing the message. Only the confirm button leads to submit; cancel just closes
     * the dialog.
     */
    public void showAccountTypeDialog(boolean useEmail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warn);
        builder.setMessage(getString(useEmail ? R.string.dialog_account_use_email : R.string.dialog_account_use_id_number));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submit();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Opens AgreeActivity with the agree_use title and content strings in the 'agree_title' and
     * 'agree_content' extras. The privacy listener below uses the same keys with the privacy
     * strings.
     */
    private View.OnClickListener agreeUseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();

            bundle.putString("agree_title", getString(R.string.agree_use_title));
            bundle.putString("agree_content", getString(R.string.agree_use_content));

            Intent intent = new Intent(RegistrationActivity.this, AgreeActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private View.OnClickListener agreePrivacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();

            bundle.putString("agree_title", getString(R.string.agree_privacy_title));
            bundle.putString("agree_content", getString(R.string.agree_privacy_content));

            Intent intent = new Intent(RegistrationActivity.this, AgreeActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };


    /**
     * Passes true when the account-type box is unchecked, meaning the email will be the account.
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAccountTypeDialog(!accountTypeCheckBox.isChecked());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // The close button is registered through the base class's setClickListenerById. bindViews
        // runs after setContentView so the layout already exists.
        setClickListenerById(R.id.btn_close);

        bindViews();
    }
}
