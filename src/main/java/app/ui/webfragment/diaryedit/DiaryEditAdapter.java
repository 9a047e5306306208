/*
 * Adapter for a fixed list of four diary edit rows: event info, check list, note with photos, and
 * submit. Every row binds the same DiaryEditModel, which the adapter creates from the event id,
 * event date and diary date. The host sends event, detail, photo and note changes through the
 * setters. Setters that change what rows show call notifyDataSetChanged, and getDiary returns the
 * draft that the rows have built up.
 */
package app.ui.webfragment.diaryedit;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.event.EventWrapper;
import app.model.event.IdName;
import app.user.api.diary.DiaryDraft;
import app.user.api.diary.DiaryListResponse;

import java.util.ArrayList;

public class DiaryEditAdapter extends RecyclerView.Adapter<DiaryEditViewHolder> {

    private Context context;
    private DiaryEditModel model;
    private ArrayList<IdName> checkItems;

    public DiaryEditAdapter(Context context, String eventId, String eventDate, String date) {

        this.context = context;
        this.model = new DiaryEditModel(eventId, eventDate);
        this.model.setDate(date);
    }


    public DiaryDraft getDiary() {

        return this.model.getData();
    }

    @Override
    public void onBindViewHolder(@NonNull DiaryEditViewHolder holder, int position) {

        // Every holder receives the same model object, so changes made by one row are seen by all
        // the others.
        holder.bind(this.model);

    }

    @Override
    public int getItemViewType(int position) {

        // With a count of 4, position 0 is info, 2 is content, 3 is submit, and position 1 falls
        // through to the check list.
        if (position == 0) {
            return DiaryEditModel.TYPE_INFO;
        } else if (position == (getItemCount() - 2)) {

            return DiaryEditModel.TYPE_CONTENT;
        } else if (position == (getItemCount() - 1)) {

            return DiaryEditModel.TYPE_SUBMIT;
        } else {

            return DiaryEditModel.TYPE_CHECK;
        }
    }

    @NonNull
    @Override
    public DiaryEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case DiaryEditModel.TYPE_INFO:
                return DiaryInfoHolder.create(context, parent);
            case DiaryEditModel.TYPE_CHECK:
                return DiaryCheckListHolder.create(context, parent);
            case DiaryEditModel.TYPE_CONTENT:
                return DiaryContentHolder.create(context, parent);
            case DiaryEditModel.TYPE_SUBMIT:
                return DiarySubmitHolder.create(context, parent);

        }

        // Only reached for a view type that getItemViewType never returns.
        return null;
    }


    @Override
    public int getItemCount() {

        return 4;
    }

    public void removePhoto(int index) {

        this.model.removePhoto(index);
        this.notifyDataSetChanged();

    }

    /**
     * The URL is set on the existing photo object and no rows are rebound.
     */
    public void setPhotoUrl(int index, String url) {

        this.model.setPhotoUrl(index, url);
    }

    /**
     * Does not notify, so the editor is not rebound with the text the user is typing.
     */
    public void setNote(String note) {

        this.model.setContent(note);
    }

    public void setDetail(DiaryListResponse response) {
        this.model.setDetail(response);

        this.notifyDataSetChanged();

    }

    public void setEvent(EventWrapper event) {

        this.model.setEvent(event);
        this.notifyDataSetChanged();
    }

    /**
     * Refreshing after the change makes the content row show the new URI in its slot.
     */
    public void setPhoto(int index, Uri uri) {
        this.model.setPhoto(index, uri);
        this.notifyDataSetChanged();
    }
}
