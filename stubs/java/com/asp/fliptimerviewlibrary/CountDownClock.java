/*
 * Stand-in for the unserved fliptimerview library's CountDownClock: a view (usable in layouts)
 * that counts down to zero, showing "HH:MM:SS" or "D:HH:MM:SS" and updating each second. It tells
 * its listener once when 10 seconds or less are left, and again when it reaches zero.
 */
package com.asp.fliptimerviewlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class CountDownClock extends LinearLayout {

    public interface CountdownCallBack {
        void countdownAboutToFinish();

        void countdownFinished();
    }

    private static final long ABOUT_TO_FINISH_MS = 10000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView text;
    private CountdownCallBack listener;
    private long endAt;
    private boolean aboutToFinishTold;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0L, endAt - SystemClock.elapsedRealtime());
            show(left);
            if (!aboutToFinishTold && left <= ABOUT_TO_FINISH_MS) {
                aboutToFinishTold = true;
                if (listener != null) {
                    listener.countdownAboutToFinish();
                }
            }
            if (left == 0L) {
                if (listener != null) {
                    listener.countdownFinished();
                }
            } else {
                // Next run when the shown second changes.
                handler.postDelayed(this, left % 1000L == 0L ? 1000L : left % 1000L);
            }
        }
    };

    public CountDownClock(Context context) {
        this(context, null);
    }

    public CountDownClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        text = new TextView(context);
        text.setTextSize(22);
        text.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        addView(text);
        show(0L);
    }

    public void setCountdownListener(CountdownCallBack listener) {
        this.listener = listener;
    }

    /** Starts (or restarts) counting down from the given milliseconds. */
    public void startCountDown(long millis) {
        handler.removeCallbacks(tick);
        endAt = SystemClock.elapsedRealtime() + millis;
        aboutToFinishTold = false;
        handler.post(tick);
    }

    /** Stops the ticking; the time shown stays. */
    public void pauseCountDownTimer() {
        handler.removeCallbacks(tick);
    }

    private void show(long millis) {
        long seconds = (millis + 999L) / 1000L;
        long days = seconds / 86400L;
        long hours = seconds / 3600L % 24L;
        long minutes = seconds / 60L % 60L;
        seconds = seconds % 60L;
        text.setText(days > 0L
                ? String.format(Locale.US, "%d:%02d:%02d:%02d", days, hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
    }
}
