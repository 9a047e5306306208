package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import b.c.b.d_2;

import tw.gov.calrilor.ttvolunteer.R;

public class LoadingDialog {

    private static final String TAG = "g";
    private static final Object LOCK = new Object();
    private static LoadingDialog instance;
    private d_2 dialog;

    private LoadingDialog(Context context) {
        d_2.a_2 builder = new d_2.a_2(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.progress_view, null);
        builder.M(textEntryView);
        dialog = builder.a();
    }

    private LoadingDialog(Context context, int message) {
        d_2.a_2 builder = new d_2.a_2(context);
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = factory.inflate(R.layout.progress_view, null);
        TextView messageView = textEntryView.findViewById(R.id.txt_loading_msg);
        messageView.setText(message);
        builder.M(textEntryView);
        dialog = builder.a();
    }

    public static LoadingDialog getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                instance = new LoadingDialog(context);
                Log.d(TAG, "Made new Loading Dialog");
            }
        }
        return instance;
    }

    public static LoadingDialog getInstanceWithMessage(Context context, int message) {
        if (instance == null) {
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

    public void showWithMessage(String message) {
        dialog.t(message);
        show();
    }

    public void showCancelableWithMessage(String message) {
        dialog.t(message);
        dialog.setCanceledOnTouchOutside(true);
        show();

    }
}
