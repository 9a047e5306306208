/*
 * Exercises UserInfoUploadActivity for the upload types 3002, 3003 and 3004, from choosing a photo
 * through the form checks to filing on the server. open logs in, builds the screen, answers its
 * storage permission request as granted and, for type 3003, waits until the unit-prefix spinner
 * holds four entries and the loading view is hidden. pick goes through the photo chooser and
 * returns the intent it started, while cameraPhoto skips the chooser and feeds a bitmap result
 * straight in. submit clears recorded dialogs, taps upload and reports either the dialog's text or
 * null when the screen finished instead.
 */
package tw.gov.calrilor.ttvolunteer.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class UserInfoUploadActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private UserInfoUploadActivity open(String account, int type) throws Exception {
        TestSupport.login(app, account, "secret1");
        UserInfoUploadActivity activity = Robolectric.buildActivity(UserInfoUploadActivity.class,
                UserInfoUploadActivity.newIntent(app, type)).setup().get();
        // The screen requests the storage permission as soon as it is set up; the permission is
        // granted in the shadow application first and then reported through
        // onRequestPermissionsResult with the same request code, so the screen sees a consistent
        // grant.
        assertEquals(4002, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(4002, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        if (type == 3003) {
            // For type 3003 the prefix list arrives asynchronously; tests later select indexes 1
            // and 2, which only exist once the spinner holds its four entries.
            TestSupport.waitFor(() -> ((Spinner) activity.findViewById(R.id.spn_user_upload_unit_prefix)).getCount() == 4);
            TestSupport.waitFor(() -> activity.findViewById(R.id.view_loading_root).getVisibility() == View.GONE);
        }
        return activity;
    }

    /** Taps upload; returns the message of the dialog it gives, or null when the screen closed. */
    private static String submit(Activity activity) {
        // Cleared so a dialog left from an earlier submit cannot be taken as this tap's answer;
        // with the slate empty, null afterwards reliably means the screen finished.
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_user_upload).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null || activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the photo button and the gallery (positive) or camera (negative) choice. */
    private static Intent pick(Activity activity, int choice) {
        // The chooser is an AlertDialog: the positive button leads to an ACTION_PICK intent and
        // the negative one to ACTION_IMAGE_CAPTURE, as the tests check.
        activity.findViewById(R.id.btn_user_upload_click_select_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(choice).performClick();
        // peek is used while waiting so the started intent is not consumed; the get call
        // afterwards removes it from the shadow's queue.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void cameraPhoto(UserInfoUploadActivity activity) {
        // Calls onActivityResult with request code 3007 directly, so no chooser or started intent
        // is needed. The "data" extra carries a Bitmap the way ACTION_IMAGE_CAPTURE returns a
        // thumbnail when no output file is given.
        activity.onActivityResult(3007, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
    }

    private void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void recordBookFromGalleryIsFiledAndARefusedFilingShowsItsMessage() throws Exception {
        UserInfoUploadActivity activity = open("book@example.com", 3003);
        // Type 3003 shows the record book section and hides the title field that type 3004 uses.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_user_upload_record_book).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_user_upload_title).getVisibility());

        Intent gallery = pick(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(TestSupport.galleryImage(activity)));

        ((Spinner) activity.findViewById(R.id.spn_user_upload_unit_prefix)).setSelection(2);
        // "12345a" is six characters long but contains a letter, so the number check must reject
        // non-digits and not only the wrong length; its message mentions "6-digit".
        setText(activity, R.id.edt_user_upload_record_book_number, "12345a");
        assertTrue(submit(activity).contains("6-digit"));
        assertFalse(activity.isFinishing());
        setText(activity, R.id.edt_user_upload_record_book_number, "123456");
        // null means no dialog appeared and the screen closed, which is how a successful filing
        // shows.
        assertNull(submit(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenseFromCameraIsFiled() throws Exception {
        // Installed before the screen opens, so the camera choice in the chooser has an activity
        // to start.
        TestSupport.installCamera(app);
        UserInfoUploadActivity activity = open("license@example.com", 3004);
        assertEquals(app.getString(R.string.upload_value_hint),
                ((EditText) activity.findViewById(R.id.edt_user_upload_title_value)).getHint().toString());

        Intent capture = pick(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        setText(activity, R.id.edt_user_upload_title_value, "First aid");
        assertNull(submit(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoThatCantBeSentSaysSoAndASentPhotoCloses() throws Exception {
        UserInfoUploadActivity activity = open("photo@example.com", 3002);
        cameraPhoto(activity);
        // Removing the saved image file makes the upload fail; the screen reports it with the
        // general network dialog and stays open. The next cameraPhoto writes a fresh file so the
        // retry goes through.
        new File(activity.getImagePath()).delete();
        assertEquals(app.getString(R.string.err_network_dialog), submit(activity));
        cameraPhoto(activity);
        assertNull(submit(activity));
        assertTrue(activity.isFinishing());
        // The loading view must also be hidden after a successful upload, even though the screen
        // is already finishing.
        TestSupport.waitFor(() -> activity.findViewById(R.id.view_loading_root).getVisibility() == View.GONE);
    }

    @Test
    public void uploadChecksStopWithTheirDialogs() throws Exception {
        UserInfoUploadActivity book = open("checks@example.com", 3003);
        // The checks run in a fixed order, each stopping with its own dialog: image, then unit
        // prefix, then an empty number, then a number of the wrong length ("12345" has five
        // digits).
        assertEquals(app.getString(R.string.upload_err_image_empty), submit(book));
        cameraPhoto(book);
        assertEquals(app.getString(R.string.upload_err_record_book_unit_prefix), submit(book));
        ((Spinner) book.findViewById(R.id.spn_user_upload_unit_prefix)).setSelection(1);
        assertEquals(app.getString(R.string.upload_err_number_empty), submit(book));
        setText(book, R.id.edt_user_upload_record_book_number, "12345");
        assertEquals(app.getString(R.string.upload_err_number_invalid), submit(book));

        // Built without a new login; the session from open above is still in place. With a photo
        // but an empty value field, type 3004 stops at the license check.
        UserInfoUploadActivity license = Robolectric.buildActivity(UserInfoUploadActivity.class,
                UserInfoUploadActivity.newIntent(app, 3004)).setup().get();
        cameraPhoto(license);
        assertEquals(app.getString(R.string.upload_err_license_empty), submit(license));
    }
}
