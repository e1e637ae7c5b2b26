package com.pelvinix.onemind.helpers.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Draws a drawable resource into a bitmap of a fixed size in dp, for dialog icons and map markers.
 */
public class ImageEditingHelper {

    private static final int ALERT_IMAGE_DP = 48;
    private static final int MARKER_IMAGE_DP = 36;

    public static Drawable resizeAlertImage(Context context, int drawableRes) {
        return resize(context, drawableRes, ALERT_IMAGE_DP);
    }

    public static Drawable resizeUseMarkerImage(Context context, int drawableRes) {
        return resize(context, drawableRes, MARKER_IMAGE_DP);
    }

    private static Drawable resize(Context context, int drawableRes, int sizeDp) {
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, context.getResources().getDisplayMetrics()));
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // The longer side gets the size and the other keeps the drawable's proportions.
        int width = size, height = size;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
                height = Math.max(1, size * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            } else {
                width = Math.max(1, size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
