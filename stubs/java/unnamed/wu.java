/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * its obfuscated member names are the ones the app calls). A small working line chart: it draws the
 * line data it is given, the axes, grid and labels as the calls set them, and highlights the entry
 * under a touch.
 */
package unnamed;

/** The chart library's Highlight: b() x value, c() y value, g() index of the data set. */
public class wu {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    public wu(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float b() {
        return x;
    }

    public float c() {
        return y;
    }

    public int g() {
        return dataSetIndex;
    }
}
