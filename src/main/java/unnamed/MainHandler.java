/*
 * Posts and removes delayed runnables on a Handler bound to the main looper, created once when the
 * class loads.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed( Runnable r, long delay){
        mainHandler.postDelayed(r, delay);
    }

    public static void removeCallbacks(Runnable r){
        mainHandler.removeCallbacks(r);
    }
}
