/*
 * A DrawerLayout that stores a scroll view and two RecyclerContainer views through
 * setSupportedHorizontalView. It can test whether a touch falls in a strip at the bottom of the
 * layout as tall as the two containers together, while touch interception is left entirely to
 * DrawerLayout.
 */
package com.pelvinix.onemind.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerLayoutHorizontalSupport extends DrawerLayout {
    private static String TAG = DrawerLayoutHorizontalSupport.class.getCanonicalName();
    private NestedScrollView menuScrollView;
    private RecyclerContainer recyclerContainer1;
    private RecyclerContainer recyclerContainer2;

    public DrawerLayoutHorizontalSupport(Context context) {
        super(context);
    }

    public DrawerLayoutHorizontalSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutHorizontalSupport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The strip starts at the parent height minus both container heights: with 1000 px, 200 and
     * 300, it starts at 500, so a touch at y 600 is inside. Before both containers are registered
     * the answer is false.
     */
    private boolean isInside(MotionEvent ev) {
        if(this.recyclerContainer1 != null && this.recyclerContainer2 != null) {
            float parentHeight = this.getHeight();

            float heightDelta = parentHeight - (this.recyclerContainer1.getHeight() + this.recyclerContainer2.getHeight());
            boolean isInside = ev.getY() > heightDelta;

            Log.d(TAG, "parentHeight - " + parentHeight);
            Log.d(TAG, "recyclerContainer1 - " + this.recyclerContainer1.getHeight());
            Log.d(TAG, "recyclerContainer2 - " + this.recyclerContainer2.getHeight());
            Log.d(TAG, "heightDelta - " + heightDelta);
            Log.d(TAG, "ev.getY() - " + ev.getY());
            Log.d(TAG, "isInside - " + isInside);

            return isInside;
        }

        Log.d(TAG, "isInside - NULL");

        return false;
    }

    /**
     * FOCUS_AFTER_DESCENDANTS lets this layout take focus only when no child wants it.
     */
    public void setSupportedHorizontalView(NestedScrollView menuScrollView, RecyclerContainer recyclerContainer1, RecyclerContainer recyclerContainer2) {
        this.menuScrollView = menuScrollView;
        this.recyclerContainer1 = recyclerContainer1;
        this.recyclerContainer2 = recyclerContainer2;
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }
}
