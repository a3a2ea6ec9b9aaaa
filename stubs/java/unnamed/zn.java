/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * its obfuscated member names are the ones the app calls). A small working line chart: it draws the
 * line data it is given, the axes, grid and labels as the calls set them, and highlights the entry
 * under a touch.
 */
package unnamed;

/** The chart library's Utils under its obfuscated name: b(dp) converts dp to pixels. */
public class zn extends ChartUtils {
    public static float b(float dp) {
        return convertDpToPixel(dp);
    }
}
