/*
 * Shows a web page's full-screen view over the whole Activity window and restores the window when
 * it closes. The constructor records the window's system UI flags and its requested orientation.
 * onShowCustomView adds the view to the decor view and switches to immersive full screen in
 * landscape. onHideCustomView removes the view and restores the saved flags and orientation.
 * customView and customViewCallback are set together on show and cleared together on hide.
 */
package app.data.user;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenChromeClient extends WebChromeClient {

    private View customView;
    private Activity activity;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int originalOrientation;
    private int originalSystemUiVisibility;

    public FullscreenChromeClient(Activity a) {
        super();
        this.activity = a;
        // Saved once, at construction, so any change the activity makes to these settings
        // afterwards is undone when full screen ends.
        this.originalSystemUiVisibility = a.getWindow().getDecorView().getSystemUiVisibility();
        this.originalOrientation = a.getRequestedOrientation();
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(this.customView);
        this.customView = null;
        this.activity.getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
        this.activity.setRequestedOrientation(this.originalOrientation);
        // Tells the WebView the custom view is gone, after the window has been restored.
        this.customViewCallback.onCustomViewHidden();
        this.customViewCallback = null;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        // If a view is already showing, a second request closes the current one and does not show
        // the new one, whose callback is told it is hidden.
        if (this.customView != null) {
            onHideCustomView();
            callback.onCustomViewHidden();
            return;
        }

        this.customView = view;
        this.customViewCallback = callback;

        ((FrameLayout) this.activity.getWindow().getDecorView()).addView(this.customView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Landscape is requested whatever the view's shape; the saved orientation comes back in
        // onHideCustomView.
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
