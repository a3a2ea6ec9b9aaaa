/*
 * Runs or schedules Runnables on the main thread through one Handler bound to the main Looper. The
 * deprecated methods do the same as postDelayed and removeCallbacks.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable r) {
        // Already on the main thread, the runnable runs before this returns; otherwise it is
        // queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * @deprecated Use {@link #postDelayed(Runnable, long)} instead
     */
    @Deprecated
    public static void postDelayedCompat(Runnable r, long delayMillis) {
        postDelayed(r, delayMillis);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        // Removes only pending posts of this same Runnable instance; a runnable that runOnUiThread
        // ran inline cannot be cancelled.
        mainHandler.removeCallbacks(r);
    }

    /**
     * @deprecated Use {@link #removeCallbacks(Runnable)} instead
     */
    @Deprecated
    public static void removeCallbacksCompat(Runnable r) {
        mainHandler.removeCallbacks(r);
    }
}
