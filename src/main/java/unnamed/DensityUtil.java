package unnamed;

import android.content.res.Resources;

/**
 * dp to pixel conversion with the screen's density.
 */
public class DensityUtil {

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** packageName names the calling module; the density is the screen's. */
    public static int dp2px(String packageName, float dp) {
        return dpToPx(dp);
    }
}
