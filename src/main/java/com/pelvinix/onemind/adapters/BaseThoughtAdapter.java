package com.pelvinix.onemind.adapters;

import android.content.Context;
import android.view.View;

import com.pelvinix.onemind.helpers.ui.EventCallback;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;

/**
 * Lists thoughts in the session rows of BaseSessionsAdapter, without the countdown. A tap reports
 * the thought with SELECT_OMSESSION.
 */
public class BaseThoughtAdapter extends BaseSessionsAdapter {

    public BaseThoughtAdapter(Context context, EventCallback callback, ArrayList<ParseObject> thoughtObjects, boolean isUserAdmin) {
        super(context, callback, thoughtObjects, isUserAdmin);
    }

    @Override
    public ParseObject getThought(int position) {
        return getItem(position);
    }

    @Override
    public ParseUser getSuggestor(int position) {
        return getItem(position).getParseUser("suggestor");
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A thought has no date, so the countdown and "starts in" text stay hidden.
        holder.countDownClock.setVisibility(View.GONE);
        holder.notStarted.setVisibility(View.GONE);
    }
}
