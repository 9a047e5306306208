/*
 * Shows the event's check items as checkboxes and keeps the draft's set of checks in step with
 * them. On the first bind that has items, bind inflates one checkbox row per item, ticks the rows
 * whose id appears in the model's selected checks, adds those items to the draft, and then
 * attaches a listener that adds or removes items as the user toggles them. Later binds inflate
 * nothing and only tick boxes found through the id map. A null or empty item list shows the
 * no-data text instead.
 */
package app.ui.webfragment.diaryedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;
import java.util.Map;

import app.model.event.IdName;
import app.user.api.diary.DiaryCheck;
import tw.gov.calrilor.ttvolunteer.R;

public class DiaryCheckListHolder extends DiaryEditViewHolder {
    public final ViewGroup container;
    private AppCompatTextView emptyView;
    private LinearLayout listLayout;
    /**
     * Set after the first build so that later binds do not add a second copy of every row to
     * listLayout.
     */
    private boolean checkListBuilt = false;

    /**
     * Maps a check item id to its box, so a rebind can find the box for each selected check
     * without searching the views.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, AppCompatCheckBox> checkBoxes = new HashMap<>();

    private DiaryCheckListHolder(View itemView, ViewGroup container, AppCompatTextView emptyView, LinearLayout listLayout) {
        super(itemView);
        this.container = container;
        this.emptyView = emptyView;
        this.listLayout = listLayout;
    }

    public static DiaryCheckListHolder create(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.diary_edit_check_list, container, false);
        AppCompatTextView emptyView = view.findViewById(R.id.txt_diary_edit_check_item_no_data);
        LinearLayout listLayout = view.findViewById(R.id.view_diary_edit_check_item_list);
        return new DiaryCheckListHolder(view, container, emptyView, listLayout);

    }

    public void bind(final DiaryEditModel model) {

        // In this branch listLayout's visibility is left as it was, and checkListBuilt stays
        // false, so the list is still built once items arrive.
        if (model.getCheckItems() == null || model.getCheckItems().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            if (!checkListBuilt) {

                for (final IdName item : model.getCheckItems()) {

                    // The row takes layout params from container but is not attached to it. It is
                    // added to listLayout further down.
                    View view = LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.diary_edit_check_item, container, false);
                    AppCompatCheckBox checkBox = view.findViewById(R.id.chkbox_check_item);
                    checkBox.setText(item.getName());
                    // The listener is cleared before setting the initial state; a saved check is
                    // added to the draft here once, and a later rebind that ticks it again adds
                    // nothing, as the box is already checked.
                    checkBox.setOnCheckedChangeListener(null);
                    // The break stops after the first selected check with this item's id, so the
                    // item is added to the draft at most once here.
                    for (DiaryCheck selected : model.getSelectedItems()) {
                        if (selected.getCategoryCheckItemId() == item.getId()) {
                            checkBox.setChecked(true);
                            model.addCheckItem(item);
                            break;
                        }
                    }
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {
                                model.addCheckItem(item);
                            } else {
                                model.removeCheckItem(item);
                            }
                        }
                    });
                    listLayout.addView(view);
                    checkBoxes.put(item.getId(), checkBox);
                }
            } else {
                // The rebind path only ticks boxes and never clears them. Because the listener is
                // already attached, ticking a box the user had cleared fires it and adds the item
                // back. For example, if id 5 is selected and its box was cleared, a rebind checks
                // it and calls addCheckItem. Ids that have no box are skipped.
                for (DiaryCheck selected : model.getSelectedItems()) {
                    if (checkBoxes.get(selected.getCategoryCheckItemId()) != null) {
                        checkBoxes.get(selected.getCategoryCheckItemId()).setChecked(true);
                    }
                }
            }
            checkListBuilt = true;
            listLayout.setVisibility(View.VISIBLE);
        }
    }

}
