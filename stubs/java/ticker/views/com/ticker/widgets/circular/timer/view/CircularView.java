/*
 * Stand-in for the unserved ticker circular-timer library's CircularView: a view (usable in
 * layouts) that counts down a number of seconds, drawing the time left as an arc around a disc with
 * a text in the middle (the time left, or a text set by the app). Its callback hears of the end
 * and of a stop. It may be started or stopped from any thread; it ticks on the main thread.
 */
package ticker.views.com.ticker.widgets.circular.timer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import ticker.views.com.ticker.widgets.circular.timer.callbacks.CircularViewCallback;

public class CircularView extends View {

    public static class OptionsBuilder {
        private boolean displayText;
        private long counterInSeconds;
        private CircularViewCallback callback;

        /** Whether the time left is written in the middle. */
        public OptionsBuilder shouldDisplayText(boolean displayText) {
            this.displayText = displayText;
            return this;
        }

        public OptionsBuilder setCounterInSeconds(long counterInSeconds) {
            this.counterInSeconds = counterInSeconds;
            return this;
        }

        public OptionsBuilder setCircularViewCallback(CircularViewCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private volatile OptionsBuilder options = new OptionsBuilder();
    private volatile String text = "";
    private volatile long totalMs;
    private volatile long leftMs;
    private long endAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean finished;
            synchronized (CircularView.this) {
                if (!running) {
                    return;
                }
                leftMs = Math.max(0L, endAt - SystemClock.elapsedRealtime());
                finished = leftMs == 0L;
                if (finished) {
                    running = false;
                } else {
                    // Next run when the shown second changes.
                    handler.postDelayed(this, leftMs % 1000L == 0L ? 1000L : leftMs % 1000L);
                }
            }
            if (options.displayText) {
                text = format(leftMs);
            }
            invalidate();
            if (finished && options.callback != null) {
                options.callback.onTimerFinish();
            }
        }
    };

    public CircularView(Context context) {
        this(context, null);
    }

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.argb(230, 255, 255, 255));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(46, 125, 50));
        textPaint.setColor(Color.rgb(33, 33, 33));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setOptions(OptionsBuilder options) {
        this.options = options;
        totalMs = options.counterInSeconds * 1000L;
        leftMs = totalMs;
        if (options.displayText) {
            text = format(leftMs);
        }
        postInvalidate();
    }

    /** Counts down the options' seconds from now. */
    public synchronized void startTimer() {
        handler.removeCallbacks(tick);
        endAt = SystemClock.elapsedRealtime() + totalMs;
        running = true;
        handler.post(tick);
    }

    /** Stops the countdown; a running one is reported as cancelled. */
    public void stopTimer() {
        boolean wasRunning;
        synchronized (this) {
            handler.removeCallbacks(tick);
            wasRunning = running;
            running = false;
        }
        if (wasRunning && options.callback != null) {
            options.callback.onTimerCancelled();
        }
    }

    /** Shows a text in the middle, until the running countdown writes its time again. */
    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    private static String format(long millis) {
        long seconds = (millis + 999L) / 1000L;
        return seconds >= 3600L
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L)
                : String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = Math.min(width, height) / 14f;
        float radius = (Math.min(width, height) - stroke) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius, discPaint);
        canvas.drawArc(oval, 0f, 360f, false, trackPaint);
        if (totalMs > 0L) {
            canvas.drawArc(oval, -90f, 360f * leftMs / totalMs, false, arcPaint);
        }
        String shown = text;
        if (shown != null && shown.length() > 0) {
            textPaint.setTextSize(radius * 0.45f);
            float textWidth = textPaint.measureText(shown);
            if (textWidth > radius * 1.6f) {
                textPaint.setTextSize(textPaint.getTextSize() * radius * 1.6f / textWidth);
            }
            canvas.drawText(shown, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
