/*
 * Row holder for the logout button; each bind wires the button to the item's listener, which
 * forwards the click as logout.
 */
package app.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import tw.gov.calrilor.ttvolunteer.R;

/**
 * Used for TYPE_LOGOUT rows, the last row populateList adds.
 */
public class LogoutViewHolder extends UserInfoViewHolder {
    public final AppCompatButton logoutButton;

    private LogoutViewHolder(View root, AppCompatButton logoutButton) {
        super(root);

        this.logoutButton = logoutButton;
    }

    /**
     * Inflates the logout layout without attaching it to parent.
     */
    public static LogoutViewHolder create(Context context, ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(R.layout.user_info_logout, parent, false);

        AppCompatButton logoutButton = root.findViewById(R.id.btn_user_info_logout);

        return new LogoutViewHolder(root, logoutButton);
    }

    @Override
    public void bind(UserInfoItem item) {
        // The listener is looked up when the click happens.
        logoutButton.setOnClickListener(view -> item.getListener().logout());
    }
}
