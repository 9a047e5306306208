/*
 * Tests DiaryEditActivity, the form that edits one diary entry (event "1", diary "7", date
 * 2024/05/04), against the backend that TestSupport provides. open builds the form and waits until
 * the event's three check items are listed; check picks one row's checkbox; pickPhoto drives one
 * photo slot through its source dialog and the activity result. The tests save a diary with
 * photos, a check and a note, then read it back. They check that a saved check survives when the
 * diary answers before the event, and that missing intent data or a failing diary request closes
 * the editor.
 */
package tw.gov.calrilor.ttvolunteer.ui.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.util.concurrent.Semaphore;

import app.model.event.IdName;
import app.user.UserRepository;
import app.user.api.diary.DiaryDraft;
import app.util.RepositoryProvider;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import app.user.api.diary.DiaryPhoto;

import tw.gov.calrilor.ttvolunteer.R;
import tw.gov.calrilor.ttvolunteer.TestSupport;
import tw.gov.calrilor.ttvolunteer.network.ApiInterface;

@RunWith(RobolectricTestRunner.class)
public class DiaryEditActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Storage read is granted before every test, so gallery picks go through without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private DiaryEditActivity open() {
        DiaryEditActivity activity = Robolectric.buildActivity(DiaryEditActivity.class,
                DiaryEditActivity.createIntent(app, "1", "7", "2024/05/04")).setup().get();
        // Three children means the event's check items have arrived and been listed; the tests
        // index them 0 to 2.
        TestSupport.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.view_diary_edit_check_item_list)).getChildCount() == 3);
        return activity;
    }

    private CheckBox check(Activity activity, int index) {
        LinearLayout list = activity.findViewById(R.id.view_diary_edit_check_item_list);
        return list.getChildAt(index).findViewById(R.id.chkbox_check_item);
    }

    private void pickPhoto(DiaryEditActivity activity, int slot, int button, Intent result) {
        activity.findViewById(slot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Running the main looper lets the dialog click start the picker before its request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result comes back as RESULT_OK carrying what the chosen source returns. In the test
        // below, the positive button gets a gallery URI as data and the negative button gets a
        // bitmap in the "data" extra. Idling afterwards lets the activity handle the result.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsUploadsAndSavesDiaryThenShowsItAgain() throws Exception {
        TestSupport.login(app, "editor@ttv.tw", "secret1");
        // A gallery image and a camera app are provided so that both photo sources resolve.
        Uri galleryUri = TestSupport.galleryImage(app);
        TestSupport.installCamera(app);

        DiaryEditActivity activity = open();
        assertNotNull(((EditText) activity.findViewById(R.id.edt_diary_edit_note)).getCustomSelectionActionModeCallback());
        // The title and date rows are filled from the event loaded for id "1".
        assertEquals("大安森林公園淨園 2024-05-04 - 2024-05-04",
                text(activity, R.id.txt_diary_edit_event_title) + " " + text(activity, R.id.txt_diary_edit_event_event_date));
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        pickPhoto(activity, R.id.img_diary_edit_photo1, DialogInterface.BUTTON_POSITIVE, new Intent().setData(galleryUri));
        pickPhoto(activity, R.id.img_diary_edit_photo2, DialogInterface.BUTTON_NEGATIVE, shot);
        pickPhoto(activity, R.id.img_diary_edit_photo3, DialogInterface.BUTTON_NEGATIVE, shot);
        // Deleting slot 2 leaves two photos, the count checked after reopening.
        activity.findViewById(R.id.img_diary_edit_photo2_delete).performClick();
        check(activity, 1).performClick();
        ((EditText) activity.findViewById(R.id.edt_diary_edit_note)).setText("swept\npaths");
        ((RecyclerView) activity.findViewById(R.id.lv_diary_edit)).scrollToPosition(3);
        // Scrolling to position 3 and idling lays out the row that holds the submit button, so
        // findViewById can reach it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_diary_edit_submit).performClick();
        TestSupport.waitFor(() -> app.getString(R.string.diary_save_success_message)
                .equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the success dialog with its negative button ends the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Opening again reads the saved diary back: only check 1 is set, and the note keeps its
        // line break. Both photos now have URLs under /api/file/ on the server, so they were
        // uploaded rather than kept as local images.
        DiaryEditActivity again = open();
        TestSupport.waitFor(() -> check(again, 1).isChecked());
        assertFalse(check(again, 0).isChecked());
        assertEquals("swept\npaths", text(again, R.id.edt_diary_edit_note));
        assertEquals(2, DiaryEditActivity.getAdapterOf(again).getDiary().getPhotos().size());
        for (DiaryPhoto photo : DiaryEditActivity.getAdapterOf(again).getDiary().getPhotos()) {
            assertTrue(photo.getUrl().startsWith(app.getString(R.string.ttvolunteer_api_prefix) + "/api/file/"));
        }
    }

    @Test
    public void savedCheckGoesIntoTheDraftWhenTheDiaryAnswersBeforeTheEvent() throws Exception {
        UserRepository user = TestSupport.login(app, "ticker@ttv.tw", "secret1");
        Retrofit retrofit = RepositoryProvider.provideDiaryDataSource(app).getRetrofit();
        DiaryDraft saved = new DiaryDraft("1", "7");
        saved.addCheck(new IdName(102));
        saved.setDiaryContent("old");
        saved.prepareForSave();
        // The draft, with check 102 and the note "old", is written straight to the server through
        // the app's diary Retrofit interface.
        retrofit.create(ApiInterface.DiaryInterface.class)
                .put(user.getToken(), user.getMemberId(), user.getSessionId(), "1", "7", saved).execute();
        // The event's answer waits until the saved diary is on the screen.
        Semaphore eventGate = TestSupport.hold(app, "/api/event/");

        DiaryEditActivity activity = Robolectric.buildActivity(DiaryEditActivity.class,
                DiaryEditActivity.createIntent(app, "1", "7", "2024/05/04")).setup().get();
        // The diary is shown while the event's response is held, so its saved check arrives before
        // the check items exist.
        TestSupport.waitFor(() -> "old".equals(text(activity, R.id.edt_diary_edit_note)));
        eventGate.release();
        TestSupport.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.view_diary_edit_check_item_list)).getChildCount() == 3);
        // Once the event's items are listed, the saved check shows on row 1.
        assertTrue(check(activity, 1).isChecked());
        ((EditText) activity.findViewById(R.id.edt_diary_edit_note)).setText("new");
        ((RecyclerView) activity.findViewById(R.id.lv_diary_edit)).scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_diary_edit_submit).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The draft built on submit still holds the saved check, serialized as diaryChecks [102].
        assertEquals("[102]", new Gson().toJsonTree(DiaryEditActivity.getAdapterOf(activity).getDiary())
                .getAsJsonObject().get("diaryChecks").toString());
    }

    @Test
    public void missingDataOrAnUnreadableSavedDiaryClosesTheEditor() throws Exception {
        TestSupport.login(app, "closer@ttv.tw", "secret1");
        // Without the event, diary and date extras, the editor is finishing right after setup.
        assertTrue(Robolectric.buildActivity(DiaryEditActivity.class, new Intent(app, DiaryEditActivity.class))
                .setup().get().isFinishing());

        // Only requests whose path is exactly /api/diary get a 500 with an empty JSON object as
        // body; every other request passes through unchanged.
        TestSupport.intercept(app, chain -> chain.request().url().encodedPath().equals("/api/diary")
                ? new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500)
                        .message("Error").body(ResponseBody.create("{}", MediaType.get("application/json"))).build()
                : chain.proceed(chain.request()));
        DiaryEditActivity activity = Robolectric.buildActivity(DiaryEditActivity.class,
                DiaryEditActivity.createIntent(app, "1", "7", "2024/05/04")).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(app.getString(R.string.err_network_dialog),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the network error dialog closes the editor.
        assertTrue(activity.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
