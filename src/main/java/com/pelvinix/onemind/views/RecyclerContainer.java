package com.pelvinix.onemind.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list with a text placeholder in its place when there is nothing to show.
 * saveState and restoreState keep the list's scroll position across a reload.
 */
public class RecyclerContainer extends FrameLayout {

    public RecyclerView recycler;
    private TextView placeHolder;
    private Parcelable savedState;

    public RecyclerContainer(Context context) {
        super(context);
        init();
    }

    public RecyclerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        recycler = new RecyclerView(getContext());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        addView(recycler, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        placeHolder = new TextView(getContext());
        placeHolder.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        placeHolder.setPadding(padding, padding, padding, padding);
        placeHolder.setVisibility(GONE);
        addView(placeHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void showRecycler(RecyclerView.Adapter adapter) {
        recycler.setAdapter(adapter);
        placeHolder.setVisibility(GONE);
        recycler.setVisibility(VISIBLE);
    }

    public void showPlaceHolder(String text) {
        placeHolder.setText(text);
        recycler.setVisibility(GONE);
        placeHolder.setVisibility(VISIBLE);
    }

    public void saveState() {
        savedState = recycler.getLayoutManager().onSaveInstanceState();
    }

    public void restoreState() {
        if (savedState != null) {
            recycler.getLayoutManager().onRestoreInstanceState(savedState);
        }
    }
}
