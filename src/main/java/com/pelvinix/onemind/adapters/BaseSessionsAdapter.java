/*
 * RecyclerView adapter that lists session objects. Each session points through "thought" to a
 * thought, and the thought points through "suggestor" to a user. A row shows the thought's image
 * and localized title, the suggestor's name and round avatar, an approved tag for admins, and
 * either a "starts in" label or a countdown to the session's "date". Tapping a row sends that
 * session to the EventCallback under SELECT_OMSESSION. The list is shared by reference and also
 * exposed through getItems.
 */
package com.pelvinix.onemind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.dates.DateTimeHelper;
import com.pelvinix.onemind.helpers.ui.EventCallback;
import com.asp.fliptimerviewlibrary.CountDownClock;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseSessionsAdapter extends RecyclerView.Adapter<BaseSessionsAdapter.ViewHolder> {

    private static final String TAG = BaseSessionsAdapter.class.getCanonicalName();

    public Context context;
    /**
     * Stays false unless the four-argument constructor is used. It only controls whether the
     * approved tag can appear.
     */
    public boolean isUserAdmin = false;
    public EventCallback eventCallback;

    /**
     * The caller's list, not a copy. getItems returns the same object, so changes through either
     * reference affect the rows shown.
     */
    public ArrayList<ParseObject> sessionObjects;

    public BaseSessionsAdapter(Context context, EventCallback callback, ArrayList<ParseObject> sessionObjects) {
        this.context = context;
        this.eventCallback = callback;
        this.sessionObjects = sessionObjects;
    }

    public BaseSessionsAdapter(Context context, EventCallback callback, ArrayList<ParseObject> sessionObjects, boolean isUserAdmin) {
        this(context,callback,sessionObjects);

        this.isUserAdmin = isUserAdmin;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainContainer;
        public TextView title;
        public ImageView image;
        public CountDownClock countDownClock;
        public TextView notStarted;
        public TextView suggestorTitle;
        public ImageView suggestorImage;
        public TextView approved;


        public ViewHolder(View view) {
            super(view);

            mainContainer = view.findViewById(R.id.main_container);
            title = view.findViewById(R.id.title);
            image = view.findViewById(R.id.image);
            countDownClock = view.findViewById(R.id.timer);
            notStarted = view.findViewById(R.id.not_started);
            suggestorTitle = view.findViewById(R.id.suggestor_title);
            suggestorImage = view.findViewById(R.id.suggestor_image);
            approved = view.findViewById(R.id.approved);
        }
    }

    /**
     * getItemViewType returns the position, so the type received here equals the row index. A
     * holder is used again for its position when the list changes, so the row is bound in
     * onBindViewHolder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_session, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        try{
            // Both lookups go through the session's "thought" pointer. If either throws, the outer
            // catch skips the rest of this row's binding.
            ParseObject thought = getThought(position);
            ParseUser suggestor = getSuggestor(position);

            try {
                // The thought image uses Glide's automatic disk cache and a placeholder on error.
                // The suggestor avatar is cropped to a circle and is loaded only when a suggestor
                // exists.
                Glide.with(getContext()).load(thought.getString("thought_image_url")).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.place_holder).apply(new RequestOptions().fitCenter()).into(viewHolder.image);

                if(suggestor != null){
                    Glide.with(getContext()).load(suggestor.getString("user_image_url")).circleCrop().error(R.drawable.action_back_stroked).into(viewHolder.suggestorImage);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // if admin, show the "approved" flag for approved thoughts
            viewHolder.approved.setVisibility(isUserAdmin && thought.getBoolean("approved") ? View.VISIBLE : View.GONE);

            viewHolder.title.setText(LocaleHelper.getTitleByLocale(getContext(), thought));

            if(suggestor != null){
                // Falls back to the username when "name" is null. Unlike the chat adapter, no ": "
                // is appended here.
                viewHolder.suggestorTitle.setText(suggestor.getString("name") != null ? suggestor.getString("name") : suggestor.getUsername());
            }

            // A new listener replaces the old one on every bind. getAdapterPosition is read at
            // click time, so the session sent is the one at the row's current position.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the session the row shows when it is tapped.
                    eventCallback.continueLoadMessage(Constants.CALLBACK.SELECT_OMSESSION.getValue(), getItem(viewHolder.getAdapterPosition()));
                }
            });

            try {

                // The "starts in" label is shown first, with the clock hidden and paused. The
                // label is built from DateTimeHelper's formatted "date".
                viewHolder.countDownClock.setVisibility(View.INVISIBLE);
                viewHolder.notStarted.setVisibility(View.VISIBLE);
                viewHolder.countDownClock.pauseCountDownTimer();
                viewHolder.notStarted.setText(getContext().getString(R.string.starts_in) + DateTimeHelper.getStringFromTime(getItem(position).getDate("date"), null));

            } catch (Exception e) {
                // Reached only when building the label throws. The clock is then shown and counts
                // down the milliseconds from now to the session's "date".
                viewHolder.countDownClock.setVisibility(View.VISIBLE);
                viewHolder.notStarted.setVisibility(View.GONE);
                viewHolder.countDownClock.startCountDown(DateTimeHelper.msDifference(new Date(System.currentTimeMillis()), getItem(position).getDate("date")));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public ParseObject getThought(int position){
        return getItem(position).getParseObject("thought");
    }

    public ParseUser getSuggestor(int position){
        // Reads the suggestor through the thought pointer, so it shares getThought's dependence on
        // "thought" being present.
        return getItem(position).getParseObject("thought").getParseUser("suggestor");
    }

    public ParseObject getItem(int pos){
        return sessionObjects.get(pos);
    }

    public List<ParseObject> getItems(){
        return sessionObjects;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives.
        return (sessionObjects == null) ? 0 : sessionObjects.size();
    }

    public Context getContext(){
        return context;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
