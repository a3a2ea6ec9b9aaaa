package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The background pool for work off the main thread (file, network and database jobs); the
 * counterpart of ForegroundThreadPool. It also runs delayed and periodic tasks.
 */
public class ThreadPool {
    private static ScheduledThreadPoolExecutor executor;

    /**
     * Recreates the pool after a shutdown, so a new start in the same process gets a working pool.
     */
    public static synchronized ScheduledThreadPoolExecutor getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(5, new ThreadFactory() {
                private final AtomicInteger threadCounter = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "pool_background-child-" + threadCounter.getAndIncrement());
                }
            });
            executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        }
        return executor;
    }

    public static ScheduledThreadPoolExecutor getInstance() {
        return getExecutor();
    }

    public static ScheduledThreadPoolExecutor instance() {
        return getExecutor();
    }

    public static ScheduledThreadPoolExecutor getScheduler() {
        return getExecutor();
    }

    public static ScheduledThreadPoolExecutor getScheduledExecutor() {
        return getExecutor();
    }

    public static void execute(Runnable runnable) {
        if (runnable != null) {
            getExecutor().execute(runnable);
        }
    }

    /**
     * Cancels a scheduled task if there is one; mayInterrupt also stops it while it runs.
     */
    public static void cancel(ScheduledFuture<?> future, boolean mayInterrupt) {
        if (future != null) {
            future.cancel(mayInterrupt);
        }
    }

    public static void cancelTask(ScheduledFuture<?> future, boolean mayInterrupt) {
        cancel(future, mayInterrupt);
    }

    /**
     * Stops the pool when the program exits: queued delayed tasks are dropped, running ones finish.
     */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
