package com.pelvinix.onemind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.ui.EventCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

/**
 * Lists thoughts in the session row layout, without the countdown. A tap reports the thought
 * with SELECT_OMSESSION.
 */
public class BaseThoughtAdapter extends RecyclerView.Adapter<BaseThoughtAdapter.ViewHolder> {

    private static final String TAG = BaseThoughtAdapter.class.getCanonicalName();

    public Context context;
    public boolean isUserAdmin = false;
    public EventCallback eventCallback;

    public ArrayList<ParseObject> thoughtObjects;

    public BaseThoughtAdapter(Context context, EventCallback callback, ArrayList<ParseObject> thoughtObjects, boolean isUserAdmin) {
        this.context = context;
        this.eventCallback = callback;
        this.thoughtObjects = thoughtObjects;
        this.isUserAdmin = isUserAdmin;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;
        public View countDownClock;
        public TextView notStarted;
        public TextView suggestorTitle;
        public ImageView suggestorImage;
        public TextView approved;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.image);
            countDownClock = view.findViewById(R.id.timer);
            notStarted = view.findViewById(R.id.not_started);
            suggestorTitle = view.findViewById(R.id.suggestor_title);
            suggestorImage = view.findViewById(R.id.suggestor_image);
            approved = view.findViewById(R.id.approved);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_session, parent, false);

        ViewHolder holder = new ViewHolder(view);
        // A thought has no date, so the countdown and "starts in" text stay hidden.
        holder.countDownClock.setVisibility(View.GONE);
        holder.notStarted.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ParseObject thought = getItem(position);

        holder.title.setText(LocaleHelper.getTitleByLocale(getContext(), thought));
        holder.approved.setVisibility(isUserAdmin && thought.getBoolean("approved") ? View.VISIBLE : View.GONE);

        try {
            Glide.with(getContext()).load(thought.getString("thought_image_url")).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.place_holder).apply(new RequestOptions().fitCenter()).into(holder.image);

            ParseUser user = thought.getParseUser("suggestor");
            if (user != null) {
                holder.suggestorTitle.setText(user.getString("name") != null ? user.getString("name") : user.getUsername());
                Glide.with(getContext()).load(user.getString("user_image_url")).circleCrop().error(R.drawable.action_back_stroked).into(holder.suggestorImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventCallback.continueLoadMessage(Constants.CALLBACK.SELECT_OMSESSION.getValue(), thought);
            }
        });
    }

    public ParseObject getItem(int pos) {
        return thoughtObjects.get(pos);
    }

    @Override
    public int getItemCount() {
        return (thoughtObjects == null) ? 0 : thoughtObjects.size();
    }

    public Context getContext() {
        return context;
    }
}
