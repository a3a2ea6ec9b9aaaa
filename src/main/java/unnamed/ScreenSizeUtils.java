/*
 * Reports the screen width and height in pixels. From API 17 on, the getReal methods measure the
 * whole display through Display.getRealSize and cache one Point per orientation in a shared static
 * array. Older versions, or a missing WindowManager, fall back to the display metrics of the
 * context's resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * utils to provide screen width/height etc.
 */
public class ScreenSizeUtils {
    /**
     * Slot 0 holds the portrait size and slot 1 every other orientation; once filled, a slot is
     * kept for as long as the class is loaded.
     */
    private static volatile Point[] cachedRealSizes = new Point[2];

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getRealScreenWidth(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getScreenWidth(context);
        }
        if (context != null) {
            // Any orientation other than portrait, including undefined, uses slot 1, so landscape
            // and other values share one cached size.
            int index = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
            if (cachedRealSizes[index] == null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm == null) {
                    return getScreenWidth(context);
                }
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);
                // Width and height calls fill the same slot, so whichever method runs first
                // measures for both.
                cachedRealSizes[index] = size;
            }
            return cachedRealSizes[index].x;
        }
        // A null context gives 0.
        return 0;
    }

    public static int getRealScreenHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getScreenHeight(context);
        }
        if (context != null) {
            int index = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
            if (cachedRealSizes[index] == null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm == null) {
                    return getScreenHeight(context);
                }
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);
                cachedRealSizes[index] = size;
            }
            return cachedRealSizes[index].y;
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        if (context != null) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        return 0;
    }
}
