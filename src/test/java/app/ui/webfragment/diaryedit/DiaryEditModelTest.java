/*
 * Exercises DiaryEditModel's photo slots and how a loaded diary fills the draft. It runs under
 * Robolectric so android.net.Uri works.
 */
package app.ui.webfragment.diaryedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.user.api.diary.DiaryListResponse;

@RunWith(RobolectricTestRunner.class)
public class DiaryEditModelTest {
    private final Uri a = Uri.parse("/a.jpg"), b = Uri.parse("/b.jpg");

    @Test
    public void photoSlotsAppendReplaceShiftAndStopPastTheLimit() {
        // Traced: setPhoto(2, a) on an empty list appends, giving [a]; index 0 replaces it, [b];
        // index 1 appends, [b, a]; index 2 appends, [b, a, b]. Removing slot 0 shifts the rest
        // down to [a, b].
        DiaryEditModel model = new DiaryEditModel("1", "7");
        model.setPhoto(2, a);
        model.setPhoto(0, b);
        model.setPhoto(1, a);
        model.setPhoto(2, b);
        model.removePhoto(0);
        assertEquals(2, model.getPhotos().size());
        assertEquals(b, model.getPhotos().get(1).getUri());
        // setPhotoUrl writes into the draft data's photo list at the same index, so the model's
        // photo slots and the uploaded URLs have to stay aligned.
        model.setPhotoUrl(1, "http://files/b.jpg");
        assertEquals("http://files/b.jpg", model.getData().getPhotos().get(1).getUrl());
        // Index 5 is past the end, so these calls are expected to append, leaving four entries.
        model.setPhoto(5, a);
        model.setPhoto(5, a);
        assertEquals(4, model.getPhotos().size());
        // At that size, replacing slot 0 and then removing it is still expected to leave four
        // entries with a at the front.
        model.setPhoto(0, b);
        model.removePhoto(0);
        assertEquals(a, model.getPhotos().get(0).getUri());
        assertEquals(4, model.getPhotos().size());
    }

    @Test
    public void savedDiaryFillsDraftButEmptyListsKeepCurrentOnes() {
        DiaryEditModel model = new DiaryEditModel("1", "7");
        // A new model gives empty strings for title and date, not null, since two nulls would
        // concatenate to "nullnull".
        assertEquals("", model.getEventTitle() + model.getEventDate());
        model.setPhoto(0, a);
        // <br /> in the saved content becomes a newline. The empty diaryPhotos list leaves the
        // earlier photo in place, and diaryChecks fill the selected items.
        model.setDetail(new Gson().fromJson("{\"data\":{\"content\":\"a<br />b\",\"diaryPhotos\":[],"
                + "\"diaryChecks\":[{\"categoryCheckItemId\":102}]}}", DiaryListResponse.class));
        assertEquals("a\nb", model.getContent());
        assertEquals(a, model.getPhotos().get(0).getUri());
        assertEquals(102, model.getSelectedItems().get(0).getCategoryCheckItemId());
        // A second detail without content clears the content to the empty string. Its one photo
        // replaces the slot with a URL-only photo that has no Uri. The absent diaryChecks keep the
        // one selected item.
        model.setDetail(new Gson().fromJson("{\"data\":{\"diaryPhotos\":[{\"url\":\"u\"}]}}", DiaryListResponse.class));
        assertEquals("", model.getContent());
        assertNull(model.getPhotos().get(0).getUri());
        assertEquals(1, model.getSelectedItems().size());
    }
}
