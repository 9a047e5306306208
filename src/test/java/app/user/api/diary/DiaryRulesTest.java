/*
 * Checks how diary and event model objects turn into JSON and back. Serialising a draft after
 * prepareForSave gives the upload fields: content with HTML line breaks, the ids of the checks it
 * kept, and its photo URLs. Replies with null or missing data read back as empty text and zero
 * counts. EventWrapper builds its date range from whichever of the start and end dates are
 * present. Each test builds its input from setters or JSON strings and compares the result with
 * literal expected values.
 */
package app.user.api.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.event.EventWrapper;
import app.model.event.IdName;

@RunWith(RobolectricTestRunner.class)
public class DiaryRulesTest {
    /**
     * One default Gson, shared by the tests, serialises the draft and parses every reply.
     */
    private final Gson gson = new Gson();

    @Test
    public void prepareForSaveBuildsTheUploadFields() {
        DiaryDraft draft = new DiaryDraft("1", "7");
        draft.setDiaryContent("a\nb\n");
        IdName kept = new IdName(101), dropped = new IdName(102);
        draft.addCheck(kept);
        draft.addCheck(dropped);
        // A new IdName with the same id as kept does not remove it, because the expected list
        // below is "[101]". Only the instance passed to addCheck earlier, dropped, is taken out.
        draft.removeCheck(new IdName(101));
        draft.removeCheck(dropped);
        DiaryPhoto uploaded = new DiaryPhoto(), pending = new DiaryPhoto();
        uploaded.setUrl("http://files/1.jpg");
        draft.getPhotos().add(uploaded);
        // The pending photo has no URL. It still takes a place in diaryPhotos, as null after the
        // uploaded one, so the photo order is kept.
        draft.getPhotos().add(pending);
        draft.prepareForSave();
        // The second call must leave the fields unchanged. Otherwise "\n" would be converted twice
        // and the asserted values would differ.
        draft.prepareForSave();
        JsonObject json = gson.toJsonTree(draft).getAsJsonObject();
        // Each "\n" becomes "<br />" in diary.content, so "a\nb\n" gives "a<br />b<br />".
        assertEquals("a<br />b<br />", json.getAsJsonObject("diary").get("content").getAsString());
        assertEquals("[101]", json.get("diaryChecks").toString());
        assertEquals("[\"http://files/1.jpg\",null]", json.get("diaryPhotos").toString());
    }

    @Test
    public void diaryReplyFallsBackToEmpty() {
        // A null data object still answers zero for both counts instead of failing.
        DiaryListResponse none = gson.fromJson("{\"data\":null}", DiaryListResponse.class);
        assertEquals(0, none.getPhotoCount());
        assertEquals(0, none.getCheckCount());
        // Explicit nulls inside data read back as "" content and zero photos.
        DiaryListResponse nulls = gson.fromJson("{\"data\":{\"content\":null,\"diaryPhotos\":null}}", DiaryListResponse.class);
        assertEquals("", nulls.getContent());
        assertEquals(0, nulls.getPhotoCount());
        assertEquals(0, gson.fromJson("{}", DiaryListResponse.class).getCheckCount());
    }

    @Test
    public void eventWrapperDateRangeAndMissingEvent() {
        assertNull(gson.fromJson("{}", EventWrapper.class).getCheckItems());
        // Both dates present are joined with " - ". With an empty end only the start is returned,
        // with only an end that end is returned, and with neither the result is "".
        assertEquals("2024-05-04 - 2024-05-05", event("\"dateStart\":\"2024-05-04\",\"dateEnd\":\"2024-05-05\"").getDateRange());
        assertEquals("2024-05-04", event("\"dateStart\":\"2024-05-04\",\"dateEnd\":\"\"").getDateRange());
        assertEquals("2024-05-05", event("\"dateEnd\":\"2024-05-05\"").getDateRange());
        assertEquals("", event("\"name\":\"n\"").getDateRange());
    }

    /**
     * Wraps the given field text in {"data":{...}}, the shape EventWrapper parses.
     */
    private EventWrapper event(String fields) {
        return gson.fromJson("{\"data\":{" + fields + "}}", EventWrapper.class);
    }
}
