/*
 * A RelativeLayout that inflates the simple clock layout into itself from every constructor. It
 * also has a helper that unwraps ContextWrapper layers to find the host activity.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.AdvancedActivity;

public class EmptyTemplateView extends RelativeLayout {
    private static String TAG = EmptyTemplateView.class.getCanonicalName();

    public EmptyTemplateView(Context context) {
        super(context);

        init();
    }

    public EmptyTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EmptyTemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_simple_clock, this);
    }

    /**
     * Returns the first Activity found down the ContextWrapper chain, cast to AdvancedActivity, or
     * null if there is none.
     */
    private AdvancedActivity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (AdvancedActivity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }
}
