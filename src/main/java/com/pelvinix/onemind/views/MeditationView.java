/*
 * Inflates a fixed meditation layout into itself and adds no behaviour of its own, whichever
 * constructor is used.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.AdvancedActivity;

public class MeditationView extends RelativeLayout {
    private static String TAG = MeditationView.class.getCanonicalName();

    public MeditationView(Context context) {
        super(context);
        init();
    }

    public MeditationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeditationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_meditation, this);
    }

    /**
     * Unwraps ContextWrapper base contexts until an Activity turns up, then casts it to
     * AdvancedActivity. It returns null for a null context or when no Activity is in the chain.
     */
    private AdvancedActivity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (AdvancedActivity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }
}
