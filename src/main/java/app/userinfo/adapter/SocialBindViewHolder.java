/*
 * Row holder for the social-binding row. Each bind wires both buttons to the item's listener and
 * hides the facebook divider. It then resets both buttons to unbound and disables any button whose
 * tag, "facebook" or "ttpush", appears in the user's extras list.
 */
package app.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * Used for TYPE_SOCIAL rows, which populateList picks when the push app is installed.
 */
public class SocialBindViewHolder extends UserInfoViewHolder {
    private SocialBindViewHolder(View root, View facebookDivider, AppCompatButton facebookButton, AppCompatButton ttpushButton) {
        super(root);

        this.facebookDivider = facebookDivider;
        this.facebookButton = facebookButton;
        this.ttpushButton = ttpushButton;
    }

    public static SocialBindViewHolder create(Context context, ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(R.layout.user_info_social_bind, parent, false);
        View facebookDivider = root.findViewById(R.id.view_user_info_bind_facebook_view);
        AppCompatButton facebookButton = root.findViewById(R.id.btn_user_info_bind_facebook);
        AppCompatButton ttpushButton = root.findViewById(R.id.btn_user_info_bind_ttpush);
        return new SocialBindViewHolder(root, facebookDivider, facebookButton, ttpushButton);
    }

    @Override
    public void bind(UserInfoItem item) {
        facebookButton.setOnClickListener(v -> item.getListener().bindFacebook());
        // The divider is hidden on every bind; nothing here shows it.
        facebookDivider.setVisibility(View.GONE);
        ttpushButton.setOnClickListener(v -> item.getListener().bindTtpush());
        // A tag in extras marks that account as already bound and disables its button. Both
        // buttons start unbound, so a recycled holder is reset.
        facebookButton.setText(R.string.social_bind);
        facebookButton.setEnabled(true);
        ttpushButton.setText(R.string.social_bind);
        ttpushButton.setEnabled(true);
        // With no user or no extras, both buttons stay enabled and show the unbind label.
        if (item.getUserInfo() != null && item.getUserInfo().getExtras() != null) {
            // Example: extras ["ttpush"] disables only the push button and marks it bound, while
            // the facebook button stays enabled; repeated tags just apply the same change again.
            for (String tag : item.getUserInfo().getExtras()) {
                if ("facebook".equals(tag)) {
                    facebookButton.setText(R.string.social_binded);
                    facebookButton.setEnabled(false);
                }
                if ("ttpush".equals(tag)) {
                    ttpushButton.setText(R.string.social_binded);
                    ttpushButton.setEnabled(false);
                }
            }
        }
    }

    private final View facebookDivider;
    private final AppCompatButton facebookButton;
    private final AppCompatButton ttpushButton;
}
