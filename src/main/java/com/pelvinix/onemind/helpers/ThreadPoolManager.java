/*
 * Static holder for shared executors: a general pool for immediate tasks, a scheduled pool for
 * delayed tasks, and executors that post to the main thread. The instance is created eagerly when
 * the class loads, and its constructor fills the static pool fields. Delayed tasks are tracked by
 * Runnable in delayedTasks so that remove on the general pool also cancels them.
 */
package com.pelvinix.onemind.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolExecutor threadPool;
    private static SynchronousQueue<Runnable> workQueue;
    /**
     * Initialised before scheduledThreadPool and delayedTasks are declared; this works because the
     * constructor only assigns scheduledThreadPool, which has no initializer to overwrite it, and
     * delayedTasks is read only later, inside remove.
     */
    private static ThreadPoolManager threadPoolManager = new ThreadPoolManager();
    private static MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    private static final int CORE_POOL_SIZE = 32;
    private static final int MAX_POOL_SIZE = 64;
    /**
     * Effectively no timeout, so threads created above the 32 core threads are kept.
     */
    private static final long KEEP_ALIVE_TIME = Long.MAX_VALUE;

    private ThreadPoolManager() {
        // A SynchronousQueue holds no tasks, so each execute hands off straight to a thread; with
        // all 64 threads busy the default policy rejects the task with RejectedExecutionException.
        workQueue = new SynchronousQueue<Runnable>();
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.MILLISECONDS, workQueue) {
            // callers remove delayed tasks through this pool too
            @Override
            public boolean remove(Runnable task) {
                ScheduledFuture<?> delayed = task == null ? null : delayedTasks.remove(task);
                // The non-short-circuit | makes super.remove run even after a delayed task was
                // cancelled, and the result is true if either removal succeeded. cancel(false)
                // does not interrupt a task already running.
                return (delayed != null && delayed.cancel(false)) | super.remove(task);
            }
        };
        scheduledThreadPool = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);
    }

    public static ThreadPoolManager getThreadPoolManager() {
        return threadPoolManager;
    }

    public static ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public void runTask(Runnable task) {
        threadPool.execute(task);
    }

    public void runDelayedTask(Runnable task, long delayMilliseconds) {
        // Keyed by the Runnable, so scheduling the same one twice keeps only the latest future;
        // finished entries are pruned after each insert.
        delayedTasks.put(task, scheduledThreadPool.schedule(task, delayMilliseconds, TimeUnit.MILLISECONDS));
        delayedTasks.values().removeIf(Future::isDone);
    }

    private static ScheduledThreadPoolExecutor scheduledThreadPool;
    private static final Map<Runnable, ScheduledFuture<?>> delayedTasks = new ConcurrentHashMap<>();

    /**
     * Posts runnables to the main looper; removeCallbacks drops posts of that runnable that have
     * not run yet.
     */
    public static class MainThreadExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }

        public void removeCallbacks(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }
    }

    public MainThreadExecutor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    /**
     * Posts each runnable after the fixed delay set when the executor is created.
     */
    public static class MainThreadDelayedExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());
        private long delay = 0;

        private void setDelay(long delay) {
            this.delay = delay;
        }

        @Override
        public void execute(Runnable runnable) {
            handler.postDelayed(runnable, delay);
        }

        public void removeCallbacks(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }
    }

    public MainThreadDelayedExecutor getMainThreadDelayedExecutor(long delay) {
        // Each caller gets its own executor, so one caller's delay can't change another's.
        MainThreadDelayedExecutor delayedExecutor = new MainThreadDelayedExecutor();
        delayedExecutor.setDelay(delay);
        return delayedExecutor;
    }
}
