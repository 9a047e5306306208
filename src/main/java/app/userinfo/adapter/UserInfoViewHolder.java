/*
 * Common base for the profile row holders; the adapter creates one subclass per view type and
 * calls bind with that row's item.
 */
package app.userinfo.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class UserInfoViewHolder extends RecyclerView.ViewHolder {

    public UserInfoViewHolder(View itemView) {
        super(itemView);

    }

    public abstract void bind(UserInfoItem item);
}
