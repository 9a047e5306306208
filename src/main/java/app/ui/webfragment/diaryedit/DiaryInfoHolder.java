/*
 * Event information row that shows the event title, the event date range and the diary date taken
 * from the model. create inflates the layout and finds the three text views. bind copies the
 * values into them on each call, and the model supplies empty strings while no event is set.
 */
package app.ui.webfragment.diaryedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import tw.gov.calrilor.ttvolunteer.R;

public class DiaryInfoHolder extends DiaryEditViewHolder {
    public final AppCompatTextView titleView, eventDateView, diaryDateView;

    private DiaryInfoHolder(View itemView, AppCompatTextView titleView, AppCompatTextView eventDateView, AppCompatTextView diaryDateView) {
        super(itemView);
        this.titleView = titleView;
        this.eventDateView = eventDateView;
        this.diaryDateView = diaryDateView;
    }

    public static  DiaryInfoHolder create(Context context, ViewGroup container){
        View view = LayoutInflater.from(context).inflate(R.layout.diary_edit_event_info, container,false);
        AppCompatTextView titleView = view.findViewById(R.id.txt_diary_edit_event_title);
        AppCompatTextView eventDateView = view.findViewById(R.id.txt_diary_edit_event_event_date);
        AppCompatTextView diaryDateView = view.findViewById(R.id.txt_diary_edit_date);
        return new DiaryInfoHolder(view,titleView,eventDateView,diaryDateView);

    }

    /**
     * Reads fresh values on every bind, so the row updates whenever the adapter refreshes after
     * setEvent.
     */
    public void bind(final DiaryEditModel model) {
        this.titleView.setText(model.getEventTitle());
        this.eventDateView.setText(model.getEventDate());
        this.diaryDateView.setText(model.getDate());

    }

}
