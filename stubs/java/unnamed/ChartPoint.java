/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * the members the app calls carry MPAndroidChart's names where the library has one, and a few whose
 * use does not show what they are keep the fork's obfuscated names). A small working line chart: it
 * draws the line data it is given, the axes, grid and labels as the calls set them, and highlights
 * the entry under a touch.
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
