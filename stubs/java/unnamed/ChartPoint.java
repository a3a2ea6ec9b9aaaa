/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * its obfuscated member names are the ones the app calls). A small working line chart: it draws the
 * line data it is given, the axes, grid and labels as the calls set them, and highlights the entry
 * under a touch.
 */
package unnamed;

/** A point in pixels (the chart library's MPPointF). */
public class ChartPoint {
    public float x;
    public float y;

    public ChartPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
