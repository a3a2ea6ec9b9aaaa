package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen density factors shared by the curve and tab views. They start from the system display
 * metrics; Hexin.onCreate sets density and dpiScale again from its window's metrics.
 */
public class Density {

    private static final DisplayMetrics SYSTEM_METRICS = Resources.getSystem().getDisplayMetrics();

    /** Pixels per dp. */
    public static float density = SYSTEM_METRICS.density;

    /** Pixels per dp, as read by views sized before the page sets density. */
    public static float scale = SYSTEM_METRICS.density;

    /** Pixels per dp, used for line, arrow and marker sizes. */
    public static float scaleFactor = SYSTEM_METRICS.density;

    /** Pixels per dp, used for tab offsets. */
    public static float tabOffsetScale = SYSTEM_METRICS.density;

    /** densityDpi / 100. */
    public static float dpiScale = SYSTEM_METRICS.densityDpi / 100.0F;

    /** Pixels taken off the colour-text size; none by default. */
    public static int textSizeOffset = 0;
}
