package com.pelvinix.onemind.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.ui.EventCallback;
import com.bumptech.glide.Glide;
import com.parse.ParseUser;

import java.util.List;

/**
 * A strip of small user tiles: the user's round image and name. A user's "color" (the chat
 * color given by ArraysHelper.createMessageUsersColors) tints the name. Tiles are not tappable,
 * so the callback is not kept; tag names the caller in the log.
 */
public class BaseSmallSimpleUserAdapter extends RecyclerView.Adapter<BaseSmallSimpleUserAdapter.ViewHolder> {

    private final Context context;
    private final List<ParseUser> users;
    private final int layoutId;
    private final String tag;

    public BaseSmallSimpleUserAdapter(Context context, List<ParseUser> users, EventCallback eventCallback, int layoutId, String tag) {
        this.context = context;
        this.users = users;
        this.layoutId = layoutId;
        this.tag = tag;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.user_tile_image);
            name = view.findViewById(R.id.user_tile_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ParseUser user = users.get(position);
        try {
            holder.name.setText(user.getString("name") != null ? user.getString("name") : user.getUsername());
            if (user.containsKey("color")) {
                holder.name.setTextColor(user.getInt("color"));
            }
            Glide.with(context).load(user.getString("user_image_url")).circleCrop().error(R.drawable.empty_user).into(holder.image);
        } catch (Exception e) {
            Log.e(tag, "user tile", e);
        }
    }

    @Override
    public int getItemCount() {
        return (users == null) ? 0 : users.size();
    }
}
