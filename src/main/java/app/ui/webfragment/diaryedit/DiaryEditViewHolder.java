/*
 * Base holder type that lets the adapter bind every row against the same DiaryEditModel with a
 * single bind call.
 */
package app.ui.webfragment.diaryedit;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class DiaryEditViewHolder extends RecyclerView.ViewHolder {
    public DiaryEditViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(DiaryEditModel diaryEditModel);
}
