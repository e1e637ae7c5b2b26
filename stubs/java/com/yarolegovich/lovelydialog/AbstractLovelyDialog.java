/*
 * Stand-in for the unserved lovely-dialog library: the common part of its dialogs, built in code
 * on android.app.Dialog: a colored top band with the icon, then the title and the message.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The constructor builds one Dialog whose vertical white column holds a gray band with a hidden
 * icon, then hidden title and message texts. Subclasses append their own views to content after
 * super returns, so those views sit below the message. Each setter returns self() for chaining,
 * and a text or icon is visible only while it is set to a non-null value.
 */
public abstract class AbstractLovelyDialog<D extends AbstractLovelyDialog<D>> {

    protected final Context context;
    protected final Dialog dialog;
    /** Top band, then title, message and what a subclass adds. */
    protected final LinearLayout content;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    protected AbstractLovelyDialog(Context context, int themeRes) {
        this.context = context;
        dialog = new Dialog(context, themeRes);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER);
        top.setPadding(dp(16), dp(16), dp(16), dp(16));
        top.setBackgroundColor(Color.GRAY);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        top.addView(icon);
        content.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        title = addText(18, Typeface.BOLD);
        message = addText(15, Typeface.NORMAL);
        dialog.setContentView(content);
    }

    private TextView addText(int sizeSp, int style) {
        TextView text = new TextView(context);
        text.setTextSize(sizeSp);
        text.setTypeface(Typeface.DEFAULT, style);
        text.setTextColor(Color.DKGRAY);
        text.setPadding(dp(20), dp(12), dp(20), 0);
        text.setVisibility(View.GONE);
        content.addView(text);
        return text;
    }

    protected int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    @SuppressWarnings("unchecked")
    protected D self() {
        return (D) this;
    }

    public D setTopColor(int color) {
        top.setBackgroundColor(color);
        return self();
    }

    @SuppressWarnings("deprecation")
    public D setTopColorRes(int colorRes) {
        return setTopColor(context.getResources().getColor(colorRes));
    }

    public D setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        return self();
    }

    public D setTitle(String text) {
        title.setText(text);
        title.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return self();
    }

    public D setMessage(String text) {
        message.setText(text);
        message.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return self();
    }

    public D setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
