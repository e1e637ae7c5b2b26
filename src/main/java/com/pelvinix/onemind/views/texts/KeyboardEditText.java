package com.pelvinix.onemind.views.texts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class KeyboardEditText extends AppCompatEditText {

    /** keyboard event listener */
    private KeyboardListener listener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The listener is told only after the default focus handling has run. With no listener
        // set, focus changes are simply not reported.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (listener != null) {
            listener.onStateChanged(this, focused);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // This runs before the input method sees the key, so a Back press that only closes the
        // keyboard still arrives here. Back is reported on release and Enter on press. Both report
        // hasFocus false, but the view's real focus is left unchanged.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (listener != null) {
                listener.onStateChanged(this, false);
            }
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (listener != null) {
                listener.onStateChanged(this, false);
            }
        }

        // The key is never consumed here, so default handling always continues.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Sets an interface created to respond to Keyboard events
     * @param keyboardListener interface to call when key events occur
     */
    public void setOnKeyboardListener(KeyboardListener keyboardListener) {
        this.listener = keyboardListener;
    }

   public interface KeyboardListener {
        /**
         * Event fired on focus change, Enter hit & Back pressed
         * @param editText the edit text the event came from
         * @param hasFocus whether the edit text is considered focused
         */
        void onStateChanged(KeyboardEditText editText, boolean hasFocus);
    }
}
