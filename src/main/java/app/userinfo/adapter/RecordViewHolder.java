/*
 * Binds one record row. It shows the record's label, hides or shows the divider as the record
 * says, and on click sends the label and value to the listener's openRecord.
 */
package app.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * Used for TYPE_RECORD rows; the item must carry a RecordItem.
 */
public class RecordViewHolder extends UserInfoViewHolder {
    private final View clickArea;

    private final AppCompatTextView titleText;
    private final View dividerLine;

    private RecordViewHolder(View root, View clickArea, AppCompatTextView titleText, View dividerLine) {
        super(root);
        this.clickArea = clickArea;
        this.titleText = titleText;
        this.dividerLine = dividerLine;
    }

    public static RecordViewHolder create(Context context, ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(R.layout.user_info_record_item, parent, false);

        // clickArea is the touch target; the whole root is not made clickable here.
        View clickArea = root.findViewById(R.id.view_user_info_record_item);
        View dividerLine = root.findViewById(R.id.view_user_info_record_line);

        AppCompatTextView titleText = root.findViewById(R.id.txt_user_info_record_item);

        return new RecordViewHolder(root, clickArea, titleText, dividerLine);
    }

    @Override
    public void bind(UserInfoItem item) {
        // getRecord returns null for items built without a record, so bind relies on the item
        // being a record row.
        RecordItem record = item.getRecord();

        // The label becomes the opened screen's tag and the value its URL.
        clickArea.setOnClickListener(view -> item.getListener().openRecord(record.getLabel(), record.getValue()));
        titleText.setText(record.getLabel());
        // Set in both directions so that a recycled holder does not keep the previous row's
        // divider state.
        dividerLine.setVisibility(record.isLineHidden() ? View.GONE :View.VISIBLE);
    }
}
