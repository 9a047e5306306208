/*
 * Row holder that offers to install the push app; its one button forwards clicks to the item's
 * listener as installTtpush.
 */
package app.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * Used for TYPE_INSTALL rows, which populateList picks when the push app is not installed.
 */
public class InstallViewHolder extends UserInfoViewHolder {
    private InstallViewHolder(View root, AppCompatButton installButton) {
        super(root);

        this.installButton = installButton;
    }

    /**
     * Inflates the push-app layout without attaching it and looks up the install button.
     */
    public static InstallViewHolder create(Context context, ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(R.layout.user_info_ttpush_app, parent, false);

        AppCompatButton installButton = root.findViewById(R.id.btn_user_info_install_ttpush);

        return new InstallViewHolder(root, installButton);
    }

    @Override
    public void bind(UserInfoItem item) {
        // The listener is read from the item at click time.
        installButton.setOnClickListener(v -> item.getListener().installTtpush());
    }

    /**
     * Set once in the constructor; declared below the methods.
     */
    public final AppCompatButton installButton;
}
