/*
 * Passes WebView page events to a NetworkCallback and logs them under a tag the caller supplies.
 * Page start, page finish, load errors and HTTP errors are forwarded. Both forms of
 * shouldOverrideUrlLoading, the string form and the request form, leave the decision to the
 * callback's shouldOverrideUrl. Every SSL error is cancelled, so a page with a certificate problem
 * stops loading.
 */
package app.data.user;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

public class AppWebViewClient extends WebViewClient {
	private NetworkCallback callback;

	private String logTag;

	public AppWebViewClient(NetworkCallback callback, String tag) {
		this.callback = callback;
		logTag = tag;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);

		Log.d(logTag, "Finished");

		// Sends the page title as the WebView reports it, together with the URL that finished.
		callback.onPageFinished(webView.getTitle(), url);
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);

		Log.d(logTag, "Started(" + url + ")");

		callback.onPageStarted();
	}

	@Override
	public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(webView, request, error);
		// The error code is read only on API 23 and up; the callback hears about the error on any
		// version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.d(logTag, "Load Error:(" + error.getErrorCode() + ")");
		}

		callback.onError();
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
		super.onReceivedHttpError(webView, request, errorResponse);

		Log.d(logTag, String.valueOf(errorResponse.getStatusCode()));

		callback.onError();
	}

	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
		// Cancelling without calling super stops the load, and the callback is not told about it.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		Log.d(logTag, "shouldOverrideUrlLoading(above lollipop): " + url);

		return callback.shouldOverrideUrl(url);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
		// Both override paths reduce to the same string URL, so the callback applies one rule to
		// old and new API levels.
		String url = request.getUrl().toString();

		Log.d(logTag, "shouldOverrideUrlLoading: " + url);

		return callback.shouldOverrideUrl(url);
	}
}
