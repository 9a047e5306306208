/*
 * Holds the shared state behind the diary edit rows. It wraps the DiaryDraft that collects
 * content, photos and checks, together with the event whose name, date range and check items are
 * shown. setEvent supplies the check items. setDetail copies server content, photos and selected
 * checks into the draft and selection. The check and photo methods change the draft directly, so
 * every holder that binds this object sees the same data.
 */
package app.ui.webfragment.diaryedit;

import android.net.Uri;

import app.model.event.EventWrapper;
import app.model.event.IdName;
import app.user.api.diary.DiaryCheck;
import app.user.api.diary.DiaryDraft;
import app.user.api.diary.DiaryListResponse;
import app.user.api.diary.DiaryPhoto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class DiaryEditModel {

    /**
     * These view type values are what the adapter's getItemViewType returns and what
     * onCreateViewHolder switches on.
     */
    public static final int TYPE_INFO = 0;
    public static final int TYPE_CHECK = 1;
    public static final int TYPE_CONTENT = 2;
    public static final int TYPE_SUBMIT = 3;
    public static int maxPhotos = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    private EventWrapper event;
    private DiaryListResponse detail;

    private ArrayList<IdName> checkItems;
    private ArrayList<DiaryCheck> selectedItems;
    private DiaryDraft data;
    private String date = "";
    private DiaryEditListener listener;
    private int mode;

    public DiaryEditModel(String eventId, String eventDate) {

        this.data = new DiaryDraft(eventId, eventDate);
    }

    public void addCheckItem(IdName item) {

        this.data.addCheck(item);
    }

    /**
     * Created empty on first access, so the check list holder can loop over the selection before
     * any detail arrives.
     */
    public ArrayList<DiaryCheck> getSelectedItems() {
        if (this.selectedItems == null) {
            this.selectedItems = new ArrayList<>();

        }
        return this.selectedItems;
    }
    public String getContent() {
        return this.data.getDiaryContent();
    }

    public String getDate() {
        return this.date;
    }

    public DiaryDraft getData() {

        return this.data;
    }

    public ArrayList<IdName> getCheckItems() {
        return checkItems;
    }

    /**
     * Returns an empty string before setEvent runs, so the info row shows a blank title.
     */
    public String getEventTitle() {
        if (this.event == null) {
            return "";
        }
        return this.event.getName();
    }

    public DiaryEditListener getListener() {
        return this.listener;
    }

    public ArrayList<DiaryPhoto> getPhotos() {
        return this.data.getPhotos();
    }

    public String getEventDate() {
        if (this.event == null) {
            return "";
        }
        return this.event.getDateRange();
    }

    public int getMode() {
        return this.mode;
    }

    public boolean isDetailEmpty() {
        return this.detail == null;
    }

    public void removeCheckItem(IdName item) {

        this.data.removeCheck(item);
    }

    /**
     * Removes one entry and copies the rest into a new list, so later photos move down one slot.
     * For example, removing index 0 from [a, b, c] leaves [b, c]. An index past the end throws
     * IndexOutOfBoundsException.
     */
    public void removePhoto(int index) {

        if (this.data.getPhotos().size() > this.maxPhotos) {
            return;
        }
        ArrayList<DiaryPhoto> photos = this.data.getPhotos();
        photos.remove(index);
        ArrayList<DiaryPhoto> newPhotos = new ArrayList<>();

        for (DiaryPhoto photo : photos) {

            newPhotos.add(photo);
        }
        this.data.setPhotos(newPhotos);

    }

    public void setPhotoUrl(int index, String url) {

        // Needs a photo already at index, otherwise get throws.
        DiaryPhoto photo = this.data.getPhotos().get(index);
        photo.setUrl(url);
    }

    public void setContent(String content) {
        this.data.setDiaryContent(content);

    }

    public void setDetail(DiaryListResponse detail) {
        this.detail = detail;
        if (this.detail != null) {

            // Only the exact text "<br />" is turned into a newline before the content goes into
            // the editor.
            this.data.setDiaryContent(this.detail.getContent().replaceAll("<br />", "\n"));
            // Photos and selected checks are replaced only when the detail has some, so a detail
            // with zero photos or checks keeps the current ones.
            if (this.detail.getPhotoCount() > 0) {
                this.data.setPhotos(this.detail.getPhotos());
            }
            if (this.detail.getCheckCount() > 0) {
                this.selectedItems = this.detail.getChecks();
            }
        }
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEvent(EventWrapper event) {

        this.event = event;
        // event must be non-null, because getCheckItems is called on it.
        this.checkItems = event.getCheckItems();
    }

    public void setPhoto(int index, Uri uri) {

        int count = this.data.getPhotos().size();
        // Returns only when the list already holds more than maxPhotos entries.
        if (count > this.maxPhotos) {
            return;
        }

        DiaryPhoto photo = new DiaryPhoto();
        photo.setUri(uri);
        photo.setUrl("");

        // The draft's own list is changed in place, with no copy.
        ArrayList<DiaryPhoto> photos = this.data.getPhotos();

        // append when the slot is past the end, otherwise replace it
        if (index > (count - 1)) {

            photos.add(photo);
        } else {

            photos.set(index, photo);
        }
    }

    public void setListener(DiaryEditListener listener) {
        this.listener = listener;

    }

    /**
     * The host context implements this interface. The content and submit holders cast their
     * context to it.
     */
    public interface DiaryEditListener {
        void onContentChanged(String content);

        void onPhotoClick(int index);

        void onPhotoDelete(int index);

        void onSubmit(DiaryEditModel model);
    }
}
