package app.userinfo;

import android.os.Bundle;

import app.ui.base.BaseActivity;

/**
 * 會進行驗證狀態是否合法的Activity
 *
 */
public abstract class GatedActivity extends BaseActivity {
    /**
     * 若是在此會進行驗證狀態，若不合法則會直接Finish
     *
     * @param savedInstanceState 儲存狀態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // check credential
        if (!isAccessAllowed()) {
            // finish() only schedules the close, so onCreate still runs to the end; super.onCreate
            // below must still be called or the platform throws.
            finish();
        }
        // end check

        // continue setup
        super.onCreate(savedInstanceState);
    }

    // 預設允許，子類別可覆寫此函式決定是否可進入
    public boolean isAccessAllowed() {
        // Subclasses override this to refuse entry; it is checked before super.onCreate, so it
        // must not need state that setup creates.
        return true;
    }
}
