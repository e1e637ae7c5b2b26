/*
 * Stand-in for the unserved ticker circular-timer library: what a CircularView tells when its
 * countdown ends or is stopped.
 */
package ticker.views.com.ticker.widgets.circular.timer.callbacks;

public interface CircularViewCallback {

    void onTimerFinish();

    void onTimerCancelled();
}
