package app.ui.base;

import android.view.View;

/**
 * A class of default click listener that finishes the activity on clicked.
 */
public final class FinishClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public FinishClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
