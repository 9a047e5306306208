/*
 * Shows the diary note editor and three photo slots, and reports edits and taps to the host.
 * create casts the host context to DiaryEditListener. The text watcher sends the full text after
 * each change, and each photo and delete view reports its fixed slot index from 0 to 2. bind
 * writes the model's content into the editor and fills each slot from the model's photo at that
 * index, or shows a placeholder and hides the delete button when there is no photo there. The text
 * selection action mode is cancelled, so no copy or paste bar appears.
 */
package app.ui.webfragment.diaryedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.user.api.diary.DiaryPhoto;
import tw.gov.calrilor.ttvolunteer.R;

public class DiaryContentHolder extends DiaryEditViewHolder {
    private final AppCompatEditText editText;
    private final ImageView
            photo1, photo2, photo3,
            deleteButton1, deleteButton2, deleteButton3;
    private final DiaryEditModel.DiaryEditListener listener;
    /**
     * Sends the whole text after each change. Because bind calls setText, binding also sends the
     * model's current content back through the listener.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (listener != null) listener.onContentChanged(s.toString());
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private DiaryContentHolder(View itemView, AppCompatEditText editText, ImageView photo1, ImageView photo2, ImageView photo3, ImageView deleteButton1, ImageView deleteButton2, ImageView deleteButton3, DiaryEditModel.DiaryEditListener listener) {
        super(itemView);
        this.editText = editText;
        // Any exception thrown while setting up the editor is caught and ignored, so the photo
        // wiring below still runs.
        try {
            // The watcher is attached before clearing the text; the listener is not set yet, so
            // it sees no change during construction.
            editText.addTextChangedListener(textWatcher);
            editText.setText("");
            // Returning false from onCreateActionMode cancels the action mode, so selecting text
            // opens no menu.
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        } catch (Exception e) {

        }

        this.listener = listener;
        this.photo1 = photo1;
        this.photo2 = photo2;
        this.photo3 = photo3;
        this.deleteButton1 = deleteButton1;
        this.deleteButton2 = deleteButton2;
        this.deleteButton3 = deleteButton3;

        // Slot indexes 0, 1 and 2 match the order bind uses and the positions in the model's photo
        // list.
        this.photo1.setOnClickListener(photoListener(0));
        this.photo2.setOnClickListener(photoListener(1));
        this.photo3.setOnClickListener(photoListener(2));
        this.deleteButton1.setOnClickListener(deleteListener(0));
        this.deleteButton2.setOnClickListener(deleteListener(1));
        this.deleteButton3.setOnClickListener(deleteListener(2));

    }

    /**
     * Reports only the slot index. The model and adapter are not changed here.
     */
    private View.OnClickListener deleteListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoDelete(index);
            }
        };
    }

    public static DiaryContentHolder create(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.diary_edit_content, container, false);
        // The context must implement DiaryEditListener, otherwise this cast throws
        // ClassCastException and the row cannot be created.
        DiaryEditModel.DiaryEditListener listener = (DiaryEditModel.DiaryEditListener) context;

        ImageView photo1 = view.findViewById(R.id.img_diary_edit_photo1);
        ImageView photo2 = view.findViewById(R.id.img_diary_edit_photo2);
        ImageView photo3 = view.findViewById(R.id.img_diary_edit_photo3);

        ImageView deleteButton1 = view.findViewById(R.id.img_diary_edit_photo1_delete);
        ImageView deleteButton2 = view.findViewById(R.id.img_diary_edit_photo2_delete);
        ImageView deleteButton3 = view.findViewById(R.id.img_diary_edit_photo3_delete);
        AppCompatEditText editText = view.findViewById(R.id.edt_diary_edit_note);
        return new DiaryContentHolder(view, editText, photo1, photo2, photo3, deleteButton1, deleteButton2, deleteButton3, listener);

    }

    private View.OnClickListener photoListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(index);
            }
        };
    }


    private void loadPlaceholder(ImageView imgView) {
        // Glide.with(editText) ties the load to the editor view's lifecycle.
        Glide.with(editText)
                .load(R.drawable.icon_image_holder)
                .into(imgView);
    }


    /**
     * Sets the URI directly on the view without Glide, so the placeholder and error options built
     * here are never applied.
     */
    @SuppressLint("CheckResult")
    private void showLocalPhoto(ImageView imgView, Uri uri) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_image_holder);
        options.error(R.drawable.icon_image_holder);

        imgView.setImageURI(uri);
    }


    @SuppressLint("CheckResult")
    private void showRemotePhoto(ImageView imgView, final String url) {

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.icon_image_holder);
        options.error(R.drawable.icon_image_holder);

        // Loads the remote URL with Glide. The options built above are not passed to this request.
        Glide.with(editText)
                .load(url)
                .into(imgView);
    }

    public void bind(DiaryEditModel model) {

        editText.setText(model.getContent());

        // photo1 and deleteButton1 are the defaults for slot 0. Slots 1 and 2 switch to the second
        // and third views.
        for (int i = 0; i < 3; i++) {

            ImageView imgView, deleteButton;
            imgView = photo1;
            deleteButton = deleteButton1;

            if (i == 1) {
                imgView = photo2;
                deleteButton = deleteButton2;
            } else if (i == 2) {
                imgView = photo3;
                deleteButton = deleteButton3;
            }

            try {
                // get(i) throws when the list has fewer than i + 1 photos, and the catch below
                // treats that as an empty slot. For example, with two photos, slots 0 and 1 show
                // images and slot 2 gets the placeholder with its delete button hidden.
                DiaryPhoto photo = model.getPhotos().get(i);
                // A local URI takes precedence over a URL. If there is neither, the view keeps its
                // previous image but the delete button is still shown.
                if (photo.getUri() != null) {
                    showLocalPhoto(imgView, photo.getUri());

                } else if (photo.getUrl() != null && !photo.getUrl().isEmpty()) {
                    showRemotePhoto(imgView, photo.getUrl());
                }
                deleteButton.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // no photo at this slot
                loadPlaceholder(imgView);
                deleteButton.setVisibility(View.GONE);
            }

        }
    }
}
