/*
 * Shows one volunteer activity's diary page in a web view and runs QR check-in and check-out for
 * that activity. onCreate takes the activity id from the launch link and keeps it in expectedId.
 * When a page finishes loading on a scan-in or scan-out address, stopRefreshing opens the scanner.
 * The scan returns through onActivityResult, which checks that the content is a deep link of the
 * right kind. verifyScan then compares its id with expectedId and sends the request, refreshing an
 * expired token first. Diary edit links open DiaryEditActivity instead, and a RESULT_OK from it
 * reloads the page.
 */
package tw.gov.calrilor.ttvolunteer.ui.diary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.google.android.gms.analytics.HitBuilders;
import com.google.zxing.integration.android.IntentIntegrator;

import app.data.user.ApiCallback;
import app.data.user.ApiUrls;
import app.data.user.DiaryNetworkDataSource;
import app.model.auth.AuthResponse;
import app.user.api.ApiResponse;
import app.user.api.diary.Caption;
import app.user.api.diary.Marker;
import app.user.api.diary.Stub;
import app.user.api.diary.Tag;
import app.ui.base.WebActivity;
import app.util.AlertDialogs;
import app.util.RepositoryProvider;

import retrofit2.Response;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TTVolunteerApplication;

public class DiaryActivity extends WebActivity {
    private static final String TAG = DiaryActivity.class.getSimpleName();

    private int scanType = 1001;
    /**
     * Set once in onCreate from the launch link. Every scanned id must equal it, and it is passed
     * to the diary editor as the event id.
     */
    private String expectedId = "";

    /**
     * Created on first use by getApi and reused for every later check-in or check-out.
     */
    private DiaryNetworkDataSource presenter;

    // 1004: check-in scan, 1005: check-out scan
    private synchronized void sendScanRequest(int type, String activityId) {
        // The request code picks the call and the body type wrapping the id. Any other code sends
        // nothing.
        if (type == REQUEST_SCAN_CHECK_IN) {
            checkIn(new Tag(activityId));
        } else if (type == REQUEST_SCAN_CHECK_OUT) {
            checkOut(new Caption(activityId));
        }
    }

    private void verifyScan(int type, String activityId) {
        // The id is compared before any loading message is shown. For example, expectedId "A12"
        // and a scan of path "/B34/checkin" give "B34", so an error dialog appears and no request
        // is made.
        if (!activityId.equals(expectedId)) {
            AlertDialogs.showDialog(this, getString(R.string.diary_scanner_error), getString(R.string.diary_scanner_error_not_same_id));
            return;
        }
        if (type == REQUEST_SCAN_CHECK_IN) {
            showMessageOnUi(getString(R.string.loading_check_in));
        } else if (type == REQUEST_SCAN_CHECK_OUT) {
            showMessageOnUi(getString(R.string.loading_check_out));
        }
        // When logged in, a valid token sends at once and an expired one is refreshed first. When
        // logged out, only the loading message is cleared.
        if (getRepository().isLoggedIn()) {
            if (getRepository().isTokenExpired()) {
                runWhenLoggedIn(type, activityId);
            } else {
                sendScanRequest(type, activityId);
            }
        } else {
            dismissLoading();
        }
    }

    /**
     * The refreshed token is stored on the current user before dispatchScanResult runs, because
     * checkIn and checkOut read it through getRepository().getToken(). A failed refresh only
     * clears the loading message and shows no dialog.
     */
    private synchronized void runWhenLoggedIn(final int type, final String activityId) {
        getRepository().refreshToken(new ApiCallback() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onSuccess(Response response) {
                getRepository().getCurrentUser().setToken(((AuthResponse) response.body()).getToken());
                dispatchScanResult(DiaryActivity.this, type, activityId);
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(ApiResponse apiResponse) {
                dismissLoading();
            }
        });
    }

    private void checkIn(Tag data) {
        getApi().checkIn(getRepository().getToken(),data, new ApiCallback<Stub>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onSuccess(Response<Stub> response) {
                // The web view goes back one page for any response, before the result is checked.
                getWebView(DiaryActivity.this).goBack();
                // The success dialog appears only for a 2xx response. The loading message is
                // cleared either way.
                if (response.isSuccessful()) {

                    showResultDialog(DiaryActivity.this,true, getString(R.string.diary_scanner_check_in_success));
                }
                dismissLoadingAfterCheckIn(DiaryActivity.this);
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(ApiResponse apiResponse) {
                // Both result dialogs pass true, so closing either one finishes the activity.
                showResultDialog(DiaryActivity.this,true, getString(R.string.diary_scanner_check_in_fail));
                dismissLoadingAfterCheckInFail(DiaryActivity.this);
            }
        });
    }

    private void checkOut(Caption data) {
        getApi().checkOut(getRepository().getToken(),data, new ApiCallback<Marker>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onSuccess(Response<Marker> response) {
                // Unlike checkIn, the success dialog is shown without checking isSuccessful, and
                // the web view is not moved back.
                showResultDialog(DiaryActivity.this,true, getString(R.string.diary_scanner_check_out_success));
                dismissLoadingAfterCheckOut(DiaryActivity.this);
            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(ApiResponse apiResponse) {
                showResultDialog(DiaryActivity.this,true, getString(R.string.diary_scanner_check_out_fail));
                dismissLoadingAfterCheckOutFail(DiaryActivity.this);
            }
        });
    }

    private DiaryNetworkDataSource getApi() {
        if (presenter == null) {
            presenter = RepositoryProvider.provideDiaryDataSource(this);
        }
        return presenter;
    }

    /**
     * Returns the first path segment only when there are at least two segments, otherwise "". For
     * example, "/A12/checkout" gives segments [A12, checkout] and the result "A12", while "/A12"
     * gives "".
     */
    private String parseEventIdFromUri(String url) {
        Uri uri = Uri.parse(url);
        String id = "";
        Log.i(TAG, "host:" + uri.getHost() + ", path:" + uri.getPath());
        Log.i(TAG, "paths(" + uri.getPathSegments().size() + "):");
        if (uri.getPathSegments().size() >= 2) {
            id = uri.getPathSegments().get(0);
        }
        return id;
    }

    /**
     * onCreate reads "link" and "type" back from the "data" bundle, so callers must build the
     * launch intent here.
     */
    public static Intent createIntent(Context context, String link, int type) {
        Intent intent = new Intent(context, DiaryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("link", link);
        bundle.putInt("type", type);
        intent.putExtra("data", bundle);
        return intent;
    }

    private void showScannerPrompt(int type) {
        IntentIntegrator scan = new IntentIntegrator(this);

        // Limits the scanner to QR codes on camera 0, with no beep and no saved barcode image.
        scan.setDesiredBarcodeFormats("QR_CODE");
        scan.setPrompt(getString(R.string.diary_scanner_notice));
        scan.setCameraId(0);
        scan.setBeepEnabled(false);
        scan.setBarcodeImageEnabled(false);
        // Only the check-in and check-out codes start a scan. The type is also the request code,
        // which lets onActivityResult tell which scan returned, and the type-specific prompt
        // replaces the generic one set above.
        if (type == REQUEST_SCAN_CHECK_IN || type == REQUEST_SCAN_CHECK_OUT) {
            scan.setRequestCode(type);
            if (type == REQUEST_SCAN_CHECK_OUT) {
                scan.setPrompt(getString(R.string.diary_scanner_notice_check_out));
            } else {
                scan.setPrompt(getString(R.string.diary_scanner_notice_check_in));
            }
            scan.initiateScan();
        }
    }

    /**
     * These static helpers forward to instance methods, so the anonymous callbacks can reach them
     * through DiaryActivity.this.
     */
    public static void dispatchScanResult(DiaryActivity activity, int type, String activityId) {
        activity.sendScanRequest(type, activityId);
    }

    public static void dismissLoadingAfterCheckInFail(DiaryActivity activity) {
        activity.dismissLoading();
    }

    public static void dismissLoadingAfterCheckIn(DiaryActivity activity) {
        activity.dismissLoading();
    }

    public static void dismissLoadingAfterCheckOutFail(DiaryActivity activity) {
        activity.dismissLoading();
    }

    public static void dismissLoadingAfterCheckOut(DiaryActivity activity) {
        activity.dismissLoading();
    }

    public static void showResultDialog(DiaryActivity activity, boolean finishOnClose, String message) {
        activity.showErrorDialog(finishOnClose, message);
    }

    public static WebView getWebView(DiaryActivity activity) {
        return activity.getWebView();
    }

    private void showErrorDialog(final boolean finishOnClose, String message) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button closes the dialog. The activity finishes only when finishOnClose is
                // true.
                if (finishOnClose) {
                    finish();
                }
            }
        };
        // Every result message, success or failure, uses the scanner-error title.
        AlertDialogs.showDialogWithListener(this, getString(R.string.diary_scanner_error), message, listener);
    }

    @Override
    public void stopRefreshing(String title, String url) {
        super.stopRefreshing(title, url);

        // The load-error page is checked first. Only then do the scan-in and scan-out addresses
        // open the matching scanner.
        if (url.equals(ApiUrls.LOADING_ERROR)) {
            AlertDialogs.showDialogWithListener(this, getString(R.string.title_webview_load_error), getString(R.string.err_webview_load), dialogListener);
        } else if (ApiUrls.isScanInFragment(this, url)) {
            showScannerPrompt(REQUEST_SCAN_CHECK_IN);
        } else if (ApiUrls.isScanOutFragment(this, url)) {
            showScannerPrompt(REQUEST_SCAN_CHECK_OUT);
        }
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        Log.i(TAG, url);

        // A URL with a diary edit id opens the native editor for a result, and returning true
        // keeps the web view from loading it. Any other URL returns false and loads normally.
        String id = ApiUrls.getDiaryEditId(url);
        String diaryDate = ApiUrls.getDiaryEditDate(url);
        if (!TextUtils.isEmpty(id)){
            // 開啟日誌編輯器.
            Intent intent = DiaryEditActivity.createIntent(this,expectedId,id,diaryDate);
            startActivityForResult(intent, REQUEST_DIARY_EDIT);
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity instead of stepping through web history.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getBundleExtra("data");
        String url = data.getString("link", "");
        scanType = data.getInt("type");
        // The id comes from the launch link's path. If it is empty, the activity is finished.
        expectedId = ApiUrls.getActivityIdFromPath(url);
        if (TextUtils.isEmpty(expectedId)) {
            finish();
        }
        // The page is requested with an auth header built from the current token.
        loadPageWithHeaders(url, ApiUrls.createAuthHeader(getRepository().getToken()), TAG);

        TTVolunteerApplication application = (TTVolunteerApplication) getApplication();
        // The same page event goes to the analytics tracker and to logSelectContent. The account
        // name is added only when logged in.
        HitBuilders.HitBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("page trace")
                .setAction("page_diary");
        Bundle selectData = new Bundle();
        if (getRepository().isLoggedIn()) {
            selectData.putString("logined", "is login");
            selectData.putString("account", getRepository().getCurrentUser().getName());
            builder
                    .set("logined", "is login")
                    .set("account", getRepository().getCurrentUser().getName());
        }
        selectData.putString("page", "page_diary");

        logSelectContent(selectData);
        application.getTracker().send(builder.build());
    }

    /**
     * 檢查是否需要重新整理畫面資料.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays false except for request code 1. That case takes over the result so the base class
        // never sees it.
        boolean isChildActivity = false;
        if (requestCode == REQUEST_SCAN_CHECK_IN || requestCode == REQUEST_SCAN_CHECK_OUT) {
            // A cancelled or failed scan returns here without reaching the base class.
            if (resultCode != RESULT_OK) {
                return;
            }
            String scanContent = data.getStringExtra("SCAN_RESULT");
            String errorMsg = "";
            // The scanned content must be a deep link of the requested kind. For example, a
            // check-out code read in check-in mode gives the check-in error.
            if (requestCode == REQUEST_SCAN_CHECK_IN && !ApiUrls.isCheckInDeepLink(scanContent)) {
                errorMsg = getString(R.string.diary_scanner_error_check_in);
            } else if (requestCode == REQUEST_SCAN_CHECK_OUT && !ApiUrls.isCheckOutDeepLink(scanContent)) {
                errorMsg = getString(R.string.diary_scanner_error_check_out);
            }
            if (!errorMsg.isEmpty()) {
                AlertDialogs.showDialog(this, getString(R.string.diary_scanner_error), errorMsg);
                return;
            } else {
                // Only a deep link that passed the check above reaches verifyScan, with its first
                // path segment as the id.
                String activityId = parseEventIdFromUri(scanContent);
                if (!scanContent.isEmpty()) {
                    verifyScan(requestCode, activityId);
                }
            }
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // get a small image
            isChildActivity = true;
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_DIARY_EDIT){
            // 回到日記編輯器後 重新整理日記編輯首頁
            if (resultCode == RESULT_OK) {
                getWebView().reload();
            }
        }
        // Every result except request code 1 with RESULT_OK reaches the base class, including scan
        // results that got this far.
        if (!isChildActivity) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
