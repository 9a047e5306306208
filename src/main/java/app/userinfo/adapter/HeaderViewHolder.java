/*
 * Builds and binds the profile header row. The static create method inflates the header layout,
 * looks up its photo, text and button views, and passes them to a private constructor. On each
 * bind, the three buttons are wired to the item's listener and the user's photo and details are
 * filled in. When the item has no user, all of them are reset.
 */
package app.userinfo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.user.db.User;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * Holder for the TYPE_HEADER row; its views are fixed at construction and only their contents
 * change on bind.
 */
public class HeaderViewHolder extends UserInfoViewHolder {

    public final AppCompatTextView editButton;
    public final AppCompatTextView uploadRecordButton;
    public final AppCompatTextView uploadLicenseButton;

    public final View root;
    public final AppCompatImageView photoImage;
    public final AppCompatTextView numberText;

    public final AppCompatTextView nameText;

    public final AppCompatTextView emailText;

    /**
     * Private, so instances come only from create.
     */
    private HeaderViewHolder(View root, AppCompatImageView photoImage, AppCompatTextView nameText, AppCompatTextView emailText, AppCompatTextView numberText, AppCompatTextView editButton, AppCompatTextView uploadRecordButton, AppCompatTextView uploadLicenseButton) {
        super(root);
        this.root = root;
        this.photoImage = photoImage;
        this.nameText = nameText;
        this.emailText = emailText;
        this.numberText = numberText;

        this.editButton = editButton;
        this.uploadRecordButton = uploadRecordButton;
        this.uploadLicenseButton = uploadLicenseButton;
    }

    /**
     * Inflates without attaching to parent, because RecyclerView attaches the row itself.
     */
    public static HeaderViewHolder create(Context context, ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(R.layout.user_info_header, parent, false);

        AppCompatImageView photoImage = root.findViewById(R.id.img_user_info_photo);
        AppCompatTextView nameText = root.findViewById(R.id.txt_user_info_name);
        AppCompatTextView emailText = root.findViewById(R.id.txt_user_info_email);
        AppCompatTextView numberText = root.findViewById(R.id.txt_user_info_number);

        AppCompatTextView editButton = root.findViewById(R.id.btn_user_info_edit);
        AppCompatTextView uploadRecordButton = root.findViewById(R.id.btn_user_info_upload_record_book);
        AppCompatTextView uploadLicenseButton = root.findViewById(R.id.btn_user_info_upload_license);

        return new HeaderViewHolder(root, photoImage, nameText, emailText, numberText, editButton, uploadRecordButton, uploadLicenseButton);
    }

    /**
     * The lint check is silenced for the Glide option calls whose returned values are not used.
     */
    @SuppressLint("CheckResult")
    @Override
    public void bind(UserInfoItem item) {

        // The listener is read from the item when the click happens, not at bind time, so it
        // follows the item's current listener.
        editButton.setOnClickListener(v -> item.getListener().editUserInfo());
        uploadRecordButton.setOnClickListener(v -> item.getListener().uploadRecordBook());
        uploadLicenseButton.setOnClickListener(v -> item.getListener().uploadLicense());

        // With no user, the avatar and the text fields are reset, so a recycled holder shows no
        // earlier user.
        if (item.getUserInfo() != null) {
            User user = item.getUserInfo();
            RequestOptions options = new RequestOptions();
            // The default avatar is shown while the photo loads and again if loading fails.
            options.placeholder(R.drawable.icon_default_avatar).error(R.drawable.icon_default_avatar);
            // The photo link is loaded with a circle crop into the avatar view, using the options
            // above as the request manager's defaults.
            Glide.with(root.getContext()).setDefaultRequestOptions(options).load(item.getUserInfo().getPhotoLink()).apply(RequestOptions.circleCropTransform()).into(photoImage);

            // The display name wins over the name when it is not empty. For example, displayName
            // "" and name "Lin" gives "Lin", and both empty gives "".
            String name = "";
            if (!TextUtils.isEmpty(user.getDisplayName())) {
                name = user.getDisplayName();
            } else if (!TextUtils.isEmpty(user.getName())) {
                name = user.getName();
            }

            nameText.setText(name);

            // Email and number are set as returned, with no fallback.
            emailText.setText(user.getEmail());
            numberText.setText(user.getNumber());
        } else {
            // With no user, a stock circle image replaces any photo left from an earlier bind.
            Glide.with(root.getContext()).load(R.drawable.img_circle_photo).apply(RequestOptions.circleCropTransform()).into(photoImage);
            nameText.setText("");
            emailText.setText("");
            numberText.setText("");
        }
    }
}
