/*
 * Inflates a fixed layout and shows a cancel button only when built with a dialog, where clicking
 * the button dismisses that dialog.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.AdvancedActivity;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

public class OneMindView extends RelativeLayout {
    private static String TAG = OneMindView.class.getCanonicalName();
    public LovelyCustomDialog lovelyCustomDialog;
    private ActionButton cancel;

    public OneMindView(Context context) {
        super(context);
        init();
    }

    public OneMindView(Context context, LovelyCustomDialog lovelyCustomDialog) {
        super(context);
        // Set before init, because init decides the cancel button's visibility from this field at
        // that moment.
        this.lovelyCustomDialog = lovelyCustomDialog;
        init();
    }

    public OneMindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OneMindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_onemind, this);
        cancel = findViewById(R.id.cancel_button);
        // Visibility is fixed here once, so assigning the public field later does not show the
        // button, though the listener reads the field at click time.
        if (lovelyCustomDialog != null)
            cancel.setVisibility(View.VISIBLE);
        else
            cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                lovelyCustomDialog.dismiss();
            }
        });
    }

    /**
     * Unwraps base contexts until an Activity appears and casts it to AdvancedActivity. It returns
     * null for a null context or when no Activity is in the chain.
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
