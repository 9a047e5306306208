/*
 * Dialog button listener that finishes the given activity whichever button was pressed; the which
 * argument is ignored.
 */
package app.ui.base;

import android.content.DialogInterface;

public final class FinishDialogListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public FinishDialogListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
