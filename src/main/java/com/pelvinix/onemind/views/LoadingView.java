/*
 * A layout holding one image that spins while the view is shown. Visibility changes reported by
 * the framework start an endless rotation when the new state is VISIBLE and clear it for any other
 * state.
 */
package com.pelvinix.onemind.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.pelvinix.onemind.R;

public class LoadingView extends RelativeLayout {
    private static String TAG = "LoadingView";
    private ImageView loadingViewIBase;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_loading, this);
        loadingViewIBase = findViewById(R.id.loading_progress);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Skipped in the layout editor, so previews show the image standing still.
        if (!isInEditMode()) {
            if (visibility == VISIBLE)
                showProgressAnimation();
            else
                hideProgressAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only delegates; the animation reacts through onVisibilityChanged, which the framework
        // calls after the change.
        super.setVisibility(visibility);
    }

    private void showProgressAnimation() {
        try {
            // A pivot of 0.5f relative to self spins the image around its own centre. One full
            // turn takes 3000 ms at constant speed and repeats without end until cleared.
            RotateAnimation rotate = new RotateAnimation(
                    0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(3000);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            loadingViewIBase.startAnimation(rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgressAnimation() {
        // Failures here are ignored without output, while showProgressAnimation prints its own.
        try {
            loadingViewIBase.clearAnimation();
        } catch (Exception e) {
        }
    }
}
