/*
 * Stand-in for the unserved lovely-dialog library: a message dialog with a positive and a
 * negative button; a tap closes the dialog and then calls the button's listener.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Buttons go in a right-aligned row below the message. Each call adds a new button, whereas the
 * library relabels its single fixed positive or negative button. A negative button is inserted
 * first in the row. The color from setButtonsColorRes recolors existing buttons and applies to
 * buttons added later.
 */
public class LovelyStandardDialog extends AbstractLovelyDialog<LovelyStandardDialog> {

    private final LinearLayout buttons;
    private int buttonsColor = Color.DKGRAY;

    public LovelyStandardDialog(Context context, int themeRes) {
        super(context, themeRes);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(8), dp(8), dp(8), dp(8));
        content.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @SuppressWarnings("deprecation")
    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = context.getResources().getColor(colorRes);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ((Button) buttons.getChildAt(i)).setTextColor(buttonsColor);
        }
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        buttons.addView(button(text, listener));
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    /** The negative button stands left of the positive one. */
    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        buttons.addView(button(text, listener), 0);
        return this;
    }

    private Button button(String text, final View.OnClickListener listener) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(buttonsColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return button;
    }
}
