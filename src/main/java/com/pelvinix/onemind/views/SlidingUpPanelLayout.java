package com.pelvinix.onemind.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The session screen's sliding chat panel. PanelState and PanelSlideListener are the library's
 * own, reached through this class.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
