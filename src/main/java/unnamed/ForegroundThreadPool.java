/*
 * Supplies a shared scheduled pool with 10 core threads, each named with an increasing counter.
 * The pool is created lazily and created again if it was shut down. execute3 sends work to this
 * pool, or to a new standalone thread when every core thread is busy.
 */
package unnamed;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ForegroundThreadPool {
    private static ScheduledThreadPoolExecutor executor;

    public static synchronized ScheduledThreadPoolExecutor getExecutor() {
        if(executor == null || executor.isShutdown()) {
            executor = new ScheduledThreadPoolExecutor(10, new ThreadFactory() {
                private final AtomicInteger threadCounter = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    String ThreadName = "pool_foreground-child-" + this.threadCounter.getAndIncrement();
                    return new Thread(r, ThreadName);
                }
            });
            // After shutdown, pending delayed and periodic tasks are dropped instead of being run.
            executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        }

        // Runs on every access and removes cancelled tasks from the queue.
        executor.purge();
        return executor;
    }

    /**
     * Null runnables are ignored. The active count is only a snapshot, so concurrent callers can
     * all choose the pool at once. A thread started here gets the default name and is not tracked
     * by the pool.
     */
    public static void execute3(Runnable runnable) {
        if(runnable == null){
            return;
        }
        // when all core threads are busy, run on a separate thread
        if (getExecutor().getActiveCount() >= getExecutor().getCorePoolSize()) {
            new Thread(runnable).start();
        } else {
            getExecutor().execute(runnable);
        }
    }
}
