/*
 * RecyclerView adapter for the profile list. Each UserInfoItem's type doubles as its view type:
 * onCreateViewHolder maps a type to the matching holder's create method, and onBindViewHolder
 * passes the item to that holder's bind. setItems installs the list and refreshes the view.
 * clearListeners removes each item's listener so the rows stop calling back.
 */
package app.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoViewHolder> {
    /**
     * Used to inflate every row holder.
     */
    private Context context;

    /**
     * Null until setItems is called; getItemCount treats that as zero rows.
     */
    private ArrayList<UserInfoItem> items;
    public UserInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull UserInfoViewHolder holder, int position) {
        UserInfoItem item = items.get(position);

        // All five known types go to the holder's own bind; an item with any other type is left
        // unbound.
        switch (item.getType()) {
            case UserInfoItem.TYPE_HEADER:
            case UserInfoItem.TYPE_RECORD:
            case UserInfoItem.TYPE_INSTALL:
            case UserInfoItem.TYPE_SOCIAL:
            case UserInfoItem.TYPE_LOGOUT:
                holder.bind(item);

                break;
        }
    }

    @NonNull
    @Override
    public UserInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType, which is the item's type; an unknown type returns
        // null.
        switch (viewType) {
            case UserInfoItem.TYPE_HEADER:
                return HeaderViewHolder.create(context, parent);

            case UserInfoItem.TYPE_SOCIAL: {
                return SocialBindViewHolder.create(context, parent);
            }
            case UserInfoItem.TYPE_RECORD: {
                return RecordViewHolder.create(context, parent);
            }

            case UserInfoItem.TYPE_INSTALL: {
                return InstallViewHolder.create(context, parent);
            }

            case UserInfoItem.TYPE_LOGOUT: {
                return LogoutViewHolder.create(context, parent);
            }

            default:
                return null;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list can be shown before setItems.
        return items == null ? 0 : items.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's type constant, which selects the holder class in onCreateViewHolder.
        return items.get(position).getType();
    }

    /**
     * Requires setItems to have been called, since it walks items directly.
     */
    public void clearListeners() {
        for (UserInfoItem item : items) {
            item.clearListener();
        }
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up only after another
     * notify.
     */
    public void setItems(ArrayList<UserInfoItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
}
