/*
 * Drives a loading overlay that already sits in the activity's layout. The constructor looks up
 * the overlay's root, inner panel, progress bar and message text, and lifts the overlay above
 * sibling views. Callers chain the setters to change the message or touch handling, then call
 * show() and hide(), which only toggle the root's visibility. Every method checks the root first,
 * so on a screen without the overlay each call does nothing.
 */
package app.ui.loading;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import tw.gov.calrilor.ttvolunteer.R;

public class LoadingView {

    private static final String TAG = LoadingView.class.getSimpleName();
    private RelativeLayout childLayout;
    private RelativeLayout rootLayout;
    private AppCompatTextView messageView;
    private ProgressBar progressBar;

    /**
     * If the root lookup returns null, the elevation call throws and the catch only logs. The
     * fields are left null, so later calls are skipped by the root check.
     */
    public LoadingView(AppCompatActivity activity) {
        try {
            rootLayout = activity.findViewById(R.id.view_loading_root);
            childLayout = activity.findViewById(R.id.view_loading_child);
            progressBar = activity.findViewById(R.id.pb_loading_view);
            messageView = activity.findViewById(R.id.txt_loading_view_message);
            // Elevation 16 for the root and 20 for the inner panel draws them above siblings with
            // lower elevation. Before API 21 there is no elevation, so the root is moved to the
            // end of its parent's child order instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rootLayout.setElevation(16F);
                childLayout.setElevation(20F);
            } else {
                rootLayout.bringToFront();
            }
        } catch (NullPointerException ex) {
            Log.d(TAG, "Loading View Null");
        }
    }

    private boolean isRootNull() {
        return rootLayout == null;
    }

    /**
     * A null root is reported as showing, but hide() and show() test for null first, so this
     * branch never decides their outcome.
     */
    private boolean isRootShowing() {
        return rootLayout == null || rootLayout.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if(!isRootNull() && isRootShowing()) {
            // GONE also removes the overlay from layout, not just from view.
            rootLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public LoadingView setTouchIntercept(final boolean intercept) {
        if(isRootNull()) return this;
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return intercept;
            }
        });
        return this;
    }

    public LoadingView setMessageRes(int res) {
        if(!isRootNull()) {
            messageView.setText(res);
        }
        return this;
    }

    public LoadingView setMessageText(String message) {
        if(!isRootNull()) {
            messageView.setText(message);
        }
        return this;
    }

    /**
     * Only switches from a hidden state, so a repeated call changes nothing.
     */
    public void show() {
        if(!isRootNull() && !isRootShowing()) {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }
}
