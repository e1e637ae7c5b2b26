/*
 * A custom compound button that inflates a layout holding a MaterialButton, a tinted background
 * image, a text label and an icon. XML attributes are applied through the class's own public
 * setters, which can also be called later to restyle it. The back color tints the background image
 * and the icon and also sets the ripple color. Text color, size and caps affect only the label.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvinix.onemind.R;

public class ActionButton extends RelativeLayout {

    private static String TAG = ActionButton.class.getName();

    private MaterialButton materialButton;
    private TextView actionButtonText;
    private ImageView actionButtonBack;
    private ImageView actionButtonIcon;

    public ActionButton(Context context) {
        super(context);
        init(null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The four views must be found before any setter runs, because every setter works on them. The
     * inflated layout must therefore contain these four ids.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_action_button, this);

        materialButton = findViewById(R.id.material_button);
        actionButtonBack = findViewById(R.id.material_button_back);
        actionButtonText = findViewById(R.id.material_button_text);
        actionButtonIcon = findViewById(R.id.material_button_icon);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActionButton);
            // Read as a layout dimension so that match_parent and wrap_content, which are negative
            // constants, pass through to the inner button's params.
            int defaultHeight = a.getLayoutDimension(R.styleable.ActionButton_android_layout_height, FrameLayout.LayoutParams.WRAP_CONTENT);
            setHeight(defaultHeight);

            int backColor = a.getColor(R.styleable.ActionButton_actionBackColor, Color.BLACK);
            setBackColor(backColor);

            // -1 stands for no src attribute, and setIcon then hides the icon.
            int iconResourceId = a.getResourceId(R.styleable.ActionButton_android_src, -1);
            setIcon(backColor, iconResourceId);

            int textColor = a.getColor(R.styleable.ActionButton_actionTextColor, Color.WHITE);
            setTextColor(textColor);

            String text = a.getString(R.styleable.ActionButton_android_text);
            setText(text);

            // getDimension already returns pixels, so setTextSize applies them with
            // COMPLEX_UNIT_PX to avoid scaling a second time.
            float textSize = a.getDimension(R.styleable.ActionButton_actionTextSize, getContext().getResources().getDimension(R.dimen.indicator_text));
            setTextSize(textSize);

            boolean allCaps = a.getBoolean(R.styleable.ActionButton_android_textAllCaps, true);
            setTextAllCaps(allCaps);
            // Recycled only after the last attribute read, since the TypedArray must not be used
            // afterwards.
            a.recycle();
        }
    }

    public void setHeight(int height) {
        // The cast requires the inner button's parent in the layout to be a RelativeLayout;
        // otherwise it throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) materialButton.getLayoutParams();
        layoutParams.height = height;
        materialButton.setLayoutParams(layoutParams);
        invalidate();
    }

    public void setBackColor(int backColor) {
        actionButtonBack.setColorFilter(backColor);
        materialButton.setRippleColor(backColor);
    }

    public void setIcon(int backColor, int iconResourceId) {
        try {
            if (iconResourceId != -1) {
                actionButtonIcon.setVisibility(VISIBLE);
                actionButtonIcon.setImageResource(iconResourceId);
                // The icon is tinted with the back color, not the text color.
                actionButtonIcon.setColorFilter(backColor);
            } else {
                actionButtonIcon.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty text leaves the current label in place, so this setter cannot clear it.
     */
    public void setText(String text) {
        if (text != null && text.length() > 0) {
            actionButtonText.setText(text);
        }
    }

    public void setTextColor(int textColor) {
        actionButtonText.setTextColor(textColor);
    }

    public void setTextSize(float textSize) {
        actionButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextAllCaps(boolean allCaps) {
        actionButtonText.setAllCaps(allCaps);
    }

    public String getText() {
        return actionButtonText.getText().toString();
    }

    /**
     * Scans for an Activity going upward from context, might return null
     */
    private Activity scanForActivity(Context context) {
        // The method walks base contexts recursively. For example, a ContextThemeWrapper around an
        // Activity is unwrapped once and the Activity is returned. A chain that ends in a context
        // that is neither a wrapper nor an Activity gives null.
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }
}
