/*
 * Lets the user request a password-reset email. The typed address is checked locally, and only
 * when it passes is an AccountRequest sent through the repository. The shared resetCallback drives
 * the screen afterwards: it shows a loading indicator while the request runs, then dismisses it
 * and shows either a success dialog or the server's error message.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import app.data.user.ApiCallback;
import app.model.auth.AccountRequest;
import app.model.auth.TimeResponse;
import app.user.api.ApiResponse;
import app.ui.base.BaseActivity;
import app.util.AlertDialogs;
import app.util.RegexUtil;

import retrofit2.Response;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * 引導使用者申請重設密碼的 Activity。
 */
public class ForgotPasswordActivity extends BaseActivity {

    private AppCompatTextView titleView;
    private AppCompatTextView descView;
    private AppCompatEditText emailInput;
    private AppCompatButton sendButton;
    private View.OnClickListener sendClickListener = this::onSendClicked;

    /**
     * This callback is reused for every reset request. Both outcome handlers dismiss the loading
     * indicator that onLoading opened, so it closes on success and on error alike.
     */
    private ApiCallback<TimeResponse> resetCallback = new ApiCallback<TimeResponse>() {
        @Override
        public void onSuccess(Response<TimeResponse> response) {
          dismissLoading();
          AlertDialogs.showDialogWithListener(ForgotPasswordActivity.this,
                  getString(R.string.title_act_set_password_success),
                  getString(R.string.act_forget_password_success),
                  dialogListener);
        }

        @Override
        public void onLoading() {
            showLoading(getString(R.string.loading_process));
        }

        @Override
        public void onError(ApiResponse error) {
          dismissLoading();
          AlertDialogs.showDialog(ForgotPasswordActivity.this,
                  getString(R.string.title_act_forget_password_error),
                  error.getErrorMessage());
        }

        @Override
        public void onBegin() {

        }
    };

    private void initViews() {
        titleView = findViewById(R.id.txt_forgot_password_title);
        descView = findViewById(R.id.txt_forgot_password_desc);
        emailInput = findViewById(R.id.edt_forgot_password_email);
        sendButton = findViewById(R.id.btn_forgot_password_send_email);
        sendButton.setOnClickListener(sendClickListener);
        setClickListenerById(R.id.btn_close);
    }

    private boolean validateEmail(String email) {
        // At most one email message is collected, because the empty and format checks exclude each
        // other. An empty string reports only err_email_empty, and a non-empty string that
        // RegexUtil.isValidEmail rejects reports only the format error.
        StringBuilder message = new StringBuilder();
        if (TextUtils.isEmpty(email)) {
          message.append(getString(R.string.err_email_empty)).append("\n");
        } else if (!RegexUtil.isValidEmail(email)) {
          message.append(getString(R.string.err_email_format_not_validate)).append("\n");
        }
        if (message.length() > 0) {
          AlertDialogs.showDialogWithButton(this,
                  getString(R.string.title_dialog_input_not_valid),
                  message.toString(),
                  getString(R.string.close));
        }
        // The result is valid exactly when no message was added, so every false return follows a
        // shown dialog.
        return message.length() <= 0;
    }

    private void onSendClicked(View view) {
        requestPasswordReset();
    }

    private void requestPasswordReset() {
        // The text is used as typed, without trimming, so any surrounding spaces reach both
        // validation and the request.
        String email = emailInput.getText().toString();
        if (validateEmail(email)) {
          AccountRequest request = new AccountRequest(email);
          // Nothing is sent when validation fails; the dialog from validateEmail is the only
          // feedback.
          getRepository().sendPasswordReset(request, resetCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initViews();
    }

}
