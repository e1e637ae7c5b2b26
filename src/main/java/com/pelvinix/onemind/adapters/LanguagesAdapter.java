package com.pelvinix.onemind.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

/**
 * The toolbar's language spinner. Rows are in the order of the server's parallel lists: a flag
 * given as text (an emoji) is written before the name, a flag given as an image URL is shown
 * beside it.
 */
public class LanguagesAdapter extends ArrayAdapter<String> {

    private final ArrayList<String> flags;
    private final ArrayList<String> locales;

    public LanguagesAdapter(Context context, ArrayList<String> names, ArrayList<String> flags, ArrayList<String> locales) {
        super(context, android.R.layout.simple_spinner_item, names);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.flags = flags;
        this.locales = locales;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, (TextView) super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, (TextView) super.getDropDownView(position, convertView, parent));
    }

    public String getLocale(int position) {
        return locales.get(position);
    }

    private TextView bind(int position, TextView view) {
        String flag = (flags != null && position < flags.size()) ? flags.get(position) : null;
        // A recycled row drops the flag image of the row it showed before.
        Glide.with(getContext()).clear(view);
        view.setCompoundDrawablesRelative(null, null, null, null);
        if (flag == null || flag.length() == 0) {
            return view;
        }
        if (!flag.startsWith("http://") && !flag.startsWith("https://")) {
            view.setText(flag + " " + getItem(position));
            return view;
        }
        int size = Math.round(view.getTextSize() * 1.5f);
        Glide.with(getContext()).load(flag).override(size).into(new CustomViewTarget<TextView, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                resource.setBounds(0, 0, size, size);
                getView().setCompoundDrawablePadding(size / 3);
                getView().setCompoundDrawablesRelative(resource, null, null, null);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                getView().setCompoundDrawablesRelative(null, null, null, null);
            }
        });
        return view;
    }
}
