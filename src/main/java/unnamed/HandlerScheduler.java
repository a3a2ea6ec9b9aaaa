package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs the ELK upload work on its thread: messages go to the callback (UploadService), tasks are
 * posted once or, with scheduleDelayed/reschedule, repeated every delay until cancelled.
 */
public class HandlerScheduler {
    private final HandlerThread thread;
    private final Handler handler;
    private final Set<Runnable> repeating = new HashSet<>();

    public HandlerScheduler(HandlerThread thread, Handler.Callback callback) {
        this.thread = thread;
        this.handler = new Handler(thread.getLooper(), callback);
    }

    public Message obtainMessage(int what, Object obj) {
        return handler.obtainMessage(what, obj);
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    /** Runs task after delay, then again every delay. */
    public void scheduleDelayed(final Runnable task, final long delay) {
        synchronized (repeating) {
            repeating.add(task);
        }
        handler.postAtTime(repeater(task, delay), task, android.os.SystemClock.uptimeMillis() + delay);
    }

    /** Like scheduleDelayed; with now the first run is at once. */
    public void reschedule(Runnable task, long delay, boolean now) {
        synchronized (repeating) {
            repeating.add(task);
        }
        handler.removeCallbacksAndMessages(task);
        handler.postAtTime(repeater(task, delay), task, android.os.SystemClock.uptimeMillis() + (now ? 0 : delay));
    }

    public void cancel(Runnable task) {
        synchronized (repeating) {
            repeating.remove(task);
        }
        handler.removeCallbacksAndMessages(task);
    }

    public boolean quitSafely() {
        return thread.quitSafely();
    }

    private Runnable repeater(final Runnable task, final long delay) {
        return new Runnable() {
            @Override
            public void run() {
                synchronized (repeating) {
                    if (!repeating.contains(task)) {
                        return;
                    }
                }
                task.run();
                handler.postAtTime(this, task, android.os.SystemClock.uptimeMillis() + delay);
            }
        };
    }
}
