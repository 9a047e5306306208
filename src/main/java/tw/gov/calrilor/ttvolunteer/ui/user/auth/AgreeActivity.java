/*
 * Shows a title and body text taken from the launching intent's extras, and closes itself when the
 * confirm button is tapped.
 */
package tw.gov.calrilor.ttvolunteer.ui.user.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.ui.base.BaseActivity;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * 顯示協議內容與確認操作的 Activity。
 */
public class AgreeActivity extends BaseActivity {

    private TextView titleView;
    private TextView contentView;
    private AppCompatButton confirmButton;

    private void initViews() {
        titleView = findViewById(R.id.tv_agree_title);
        contentView = findViewById(R.id.tv_agree_content);
        confirmButton = findViewById(R.id.btn_agree_confirm);
        // Confirming only finishes the screen and sets no result for the caller.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void fillContent() {
        // The launching intent must carry extras with the keys agree_title and agree_content.
        Bundle bundle = getIntent().getExtras();
        titleView.setText(bundle.getString("agree_title"));
        contentView.setText(bundle.getString("agree_content"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // fillContent writes into them.
        setContentView(R.layout.activity_agree);
        initViews();
        fillContent();
    }

}
