/*
 * Routes a view click, such as the toolbar's up arrow, to the given activity's onBackPressed, so
 * any override of it also applies.
 */
package app.ui.base;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public BackClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
