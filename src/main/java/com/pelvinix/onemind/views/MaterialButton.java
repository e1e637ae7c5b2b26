package com.pelvinix.onemind.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

/**
 * Material button that also takes its ripple color as a plain color int.
 */
public class MaterialButton extends com.google.android.material.button.MaterialButton {

    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRippleColor(int color) {
        setRippleColor(ColorStateList.valueOf(color));
    }
}
