/*
 * Lets the user set a new password in one of two modes, chosen by the 'request code' extra.
 * Through createIntent the mode is a password change, which shows and requires the old-password
 * field and calls changePassword for the current user. Otherwise onCreate expects a VIEW intent
 * whose data Uri parses into a PasswordReset, and closes at once if it doesn't. submitPassword
 * checks the input and starts the matching repository call, whose callback shows a result dialog.
 * Tapping that dialog finishes the screen, adding a result, or a logout and the login screen, only
 * after success.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import tw.gov.calrilor.ttvolunteer.R;
import app.ui.base.BaseActivity;
import app.user.api.ApiResponse;
import app.model.auth.MemberWrapper;
import app.model.auth.PasswordChangeRequest;
import app.model.auth.PasswordReset;
import app.model.auth.ServerTimeResponse;
import app.data.user.ApiCallback;
import app.util.AlertDialogs;

import retrofit2.Response;

public class SetPasswordActivity extends BaseActivity {

    private AppCompatEditText oldPasswordEdit;
    private PasswordReset resetRequest;
    /**
     * -1 marks an intent without the extra, which onCreate treats as the reset-link mode.
     */
    private int requestCode = -1;

    private View.OnClickListener submitClickListener = view -> submitPassword();
    /**
     * This callback and the reset callback report the same way: clear the loading message, then
     * show a dialog whose click finishes the screen. Only onSuccess passes true.
     */
    private ApiCallback<MemberWrapper> changePasswordCallback = new ApiCallback<MemberWrapper>() {
        @Override
        public void onBegin() {
        }

        @Override
        public void onSuccess(Response<MemberWrapper> response) {
            dismissLoading();
            showResultDialogAndFinish(
                    getString(R.string.title_act_set_password_success),
                    getString(R.string.act_set_password_success),
                    true);
        }

        @Override
        public void onLoading() {
            // Shown while the request runs; onSuccess and onError both dismiss it before showing
            // their dialog.
            showMessageOnUi(getString(R.string.loading_process));
        }

        @Override
        public void onError(ApiResponse errorResponse) {
            dismissLoading();
            showResultDialogAndFinish(
                    getString(R.string.title_act_set_password_error),
                    errorResponse.getErrorMessage(),
                    false);
        }
    };

    private ApiCallback<ServerTimeResponse> resetPasswordCallback = new ApiCallback<ServerTimeResponse>() {
        @Override
        public void onBegin() {
        }

        @Override
        public void onSuccess(Response<ServerTimeResponse> response) {
            dismissLoading();
            showResultDialogAndFinish(
                    getString(R.string.title_act_set_password_success),
                    getString(R.string.act_set_password_success),
                    true);
        }

        @Override
        public void onLoading() {
            showMessageOnUi(getString(R.string.loading_process));
        }

        @Override
        public void onError(ApiResponse errorResponse) {
            dismissLoading();
            showResultDialogAndFinish(
                    getString(R.string.title_act_set_password_error),
                    errorResponse.getErrorMessage(),
                    false);
        }
    };

    /**
     * Checks the new password, the confirmation and their equality before any mode-specific step;
     * each failure shows one dialog and returns. In change mode the old password must also be
     * non-empty, and the request is built from the current user's account. In reset mode the
     * parsed reset data receives the new password, and nothing is sent when that data is null.
     */
    private void submitPassword() {
        String password = ((AppCompatEditText) findViewById(R.id.edt_reset_password)).getText().toString();

        if (TextUtils.isEmpty(password)) {
            AlertDialogs.showDialog(this, getString(R.string.title_dialog_input_not_valid), getString(R.string.err_password_empty));
            return;
        }

        String passwordConfirm = ((AppCompatEditText) findViewById(R.id.edt_reset_password_confirm)).getText().toString();
        if (TextUtils.isEmpty(passwordConfirm)) {
            AlertDialogs.showDialog(this, getString(R.string.title_dialog_input_not_valid), getString(R.string.err_password_confirm_empty));
            return;
        }

        if (!passwordConfirm.equals(password)) {
            AlertDialogs.showDialog(this, getString(R.string.title_dialog_input_not_valid), getString(R.string.err_password_inconsistent));
            return;
        }

        if (requestCode == REQUEST_CHANGE_PASSWORD) {
            String oldPassword = oldPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(oldPassword)) {
                AlertDialogs.showDialog(this, getString(R.string.title_dialog_input_not_valid), getString(R.string.err_old_password_empty));
                return;
            }

            // setPasswords takes the new password first, then the old one.
            PasswordChangeRequest request = new PasswordChangeRequest(getRepository().getCurrentUser().getAccount());
            request.setPasswords(password, oldPassword);
            getRepository().changePassword(request, changePasswordCallback);
        } else {
            if (resetRequest != null) {
                resetRequest.setPassword(password);
                getRepository().resetPassword(resetRequest, resetPasswordCallback);
            }
        }
    }

    /**
     * succeeded is true only after success. After an error the screen simply closes without
     * setting a result.
     */
    private void onResultDialogClick(boolean succeeded, DialogInterface dialogInterface, int i) {
        if (succeeded) {
            finishWithResult();
        } else {
            finish();
        }
    }

    /**
     * Always starts change mode. Reset mode is entered only through a VIEW intent that carries a
     * data Uri.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("request code", REQUEST_CHANGE_PASSWORD);
        return intent;
    }

    private boolean isOldPasswordRequired() {
        return requestCode == REQUEST_CHANGE_PASSWORD;
    }

    /**
     * In change mode the caller gets RESULT_PASSWORD_CHANGED. In reset mode the repository logs
     * out and the login screen is started before this one closes.
     */
    private void finishWithResult() {
        if (requestCode == REQUEST_CHANGE_PASSWORD) {
            setResult(RESULT_PASSWORD_CHANGED);
        } else {
            getRepository().logout();
            startActivity(LoginActivity.createIntent(this));
        }
        finish();
    }

    private void onSubmitClicked(View v) {
        submitPassword();
    }

    private void bindSubmitButton() {
        ((AppCompatButton) findViewById(R.id.btn_reset_password)).setOnClickListener(submitClickListener);
    }

    /**
     * Despite its name, this only shows the dialog; the screen finishes when the user taps it,
     * through onResultDialogClick.
     */
    private void showResultDialogAndFinish(String title, String message, boolean succeeded) {
        AlertDialogs.showDialogWithListener(
                this,
                title,
                message,
                (dialogInterface, i) -> onResultDialogClick(succeeded, dialogInterface, i));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        Intent i = getIntent();
        // Must be read before the branch below, which decides whether the old-password field is
        // used and where resetRequest comes from.
        requestCode = i.getIntExtra("request code", -1);
        bindSubmitButton();

        // The old-password field is looked up and shown only in change mode. oldPasswordEdit
        // therefore stays null in reset mode and is read only when requestCode says change.
        if (requestCode == REQUEST_CHANGE_PASSWORD) {
            oldPasswordEdit = findViewById(R.id.edt_reset_old_password);
            oldPasswordEdit.setVisibility(View.VISIBLE);

        } else {
            try {
                final String action = i.getAction();
                final Uri data = i.getData();

                // Reset data is taken only from a VIEW intent carrying a Uri. If parsing yields
                // null, or any of these steps throws NullPointerException, the screen closes
                // without showing anything.
                if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
                    resetRequest = PasswordReset.parse(data);
                }

                if (resetRequest == null) {
                    finish();
                }
            } catch (NullPointerException e) {
                finish();
            }
        }
    }
}
