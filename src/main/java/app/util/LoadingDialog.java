/*
 * Holds one process-wide progress dialog built from the progress_view layout and hands it out
 * through getInstance or getInstanceWithMessage. The instance is reused while callers pass the
 * same Context object and is rebuilt whenever a different one arrives, so each screen gets a
 * dialog on its own window. show() and dismiss() check the dialog's current state, so repeated
 * calls do nothing. The message variants set text before showing.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import tw.gov.calrilor.ttvolunteer.R;

public class LoadingDialog {

    private static final String TAG = "LoadingDialog";
    private static final Object LOCK = new Object();
    /**
     * Shared by both factory methods, so only one dialog is held at a time. Requesting one for a
     * new screen drops the reference to the previous screen's dialog.
     */
    private static LoadingDialog instance;
    private AlertDialog dialog;
    // The screen the dialog is bound to; another screen gets a dialog of its own.
    private final Context context;

    private LoadingDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the builder attaches it as the dialog's content view.
        final View textEntryView = factory.inflate(R.layout.progress_view, null);
        builder.setView(textEntryView);
        dialog = builder.create();
    }

    private LoadingDialog(Context context, int message) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = factory.inflate(R.layout.progress_view, null);
        TextView messageView = textEntryView.findViewById(R.id.txt_loading_msg);
        messageView.setText(message);
        builder.setView(textEntryView);
        dialog = builder.create();
    }

    public static LoadingDialog getInstance(Context context) {
        // Contexts are compared by identity, so two different objects for the same screen still
        // cause a rebuild.
        if (instance == null || instance.context != context) {
            synchronized (LOCK) {
                instance = new LoadingDialog(context);
                Log.d(TAG, "Made new Loading Dialog");
            }
        }
        return instance;
    }

    public static LoadingDialog getInstanceWithMessage(Context context, int message) {
        // The message is applied only when a new dialog is built. If an instance already exists
        // for this context, it is returned with its old text.
        if (instance == null || instance.context != context) {
            synchronized (LOCK) {
                instance = new LoadingDialog(context, message);
                Log.d(TAG, "Made new Loading Dialog");
            }
        }
        return instance;
    }

    public synchronized void dismiss() {
        Dialog current = dialog;
        if (current != null && current.isShowing()) {
            dialog.dismiss();
        }
    }

    public LoadingDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
        return this;
    }

    public synchronized void show() {
        Dialog current = dialog;
        if (current != null && !current.isShowing()) {
            dialog.show();
        }
    }

    /**
     * setMessage sets the AlertDialog's built-in message, not the txt_loading_msg view that the
     * message constructor fills.
     */
    public void showWithMessage(String message) {
        dialog.setMessage(message);
        show();
    }

    public void showCancelableWithMessage(String message) {
        dialog.setMessage(message);
        // This setting stays on the dialog, so later show() calls on the same instance can also be
        // cancelled by an outside touch.
        dialog.setCanceledOnTouchOutside(true);
        show();

    }
}
