/*
 * Submit button row that passes the shared model to the host's onSubmit when the button is tapped.
 * The listener is the host context, cast once in the constructor.
 */
package app.ui.webfragment.diaryedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import tw.gov.calrilor.ttvolunteer.R;

public class DiarySubmitHolder extends DiaryEditViewHolder {
    public final AppCompatButton submitButton;
    public final DiaryEditModel.DiaryEditListener listener;

    private DiarySubmitHolder(View itemView, AppCompatButton submitButton) {
        super(itemView);

        this.submitButton = submitButton;
        // The inflating context must implement DiaryEditListener, otherwise this cast throws
        // ClassCastException.
        this.listener = (DiaryEditModel.DiaryEditListener) itemView.getContext();

    }

    public static DiarySubmitHolder create(Context context, ViewGroup container) {

        View view = LayoutInflater.from(context).inflate(R.layout.diary_edit_submit, container, false);
        AppCompatButton button = view.findViewById(R.id.btn_diary_edit_submit);
        return new DiarySubmitHolder(view,button);

    }

    public void bind(final DiaryEditModel model) {

        // Each bind replaces the click listener, so a tap always submits the model from the latest
        // bind.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onSubmit(model);
            }
        });
    }


}
