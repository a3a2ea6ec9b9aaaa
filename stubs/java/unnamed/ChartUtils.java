/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * the members the app calls carry MPAndroidChart's names where the library has one, and a few whose
 * use does not show what they are keep the fork's obfuscated names). A small working line chart: it
 * draws the line data it is given, the axes, grid and labels as the calls set them, and highlights
 * the entry under a touch.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/** The chart library's utilities. */
public class ChartUtils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextWidth(Paint paint, String text) {
        return text == null ? 0 : (int) paint.measureText(text);
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    /** Whether a and b print the same with the given decimal places. */
    public static boolean isEqual(float a, float b, int decimalPlaces) {
        double scale = Math.pow(10, decimalPlaces);
        return Math.round(a * scale) == Math.round(b * scale);
    }
}
