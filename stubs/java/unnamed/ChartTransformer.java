/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * the members the app calls carry MPAndroidChart's names where the library has one, and a few whose
 * use does not show what they are keep the fork's obfuscated names). A small working line chart: it
 * draws the line data it is given, the axes, grid and labels as the calls set them, and highlights
 * the entry under a touch.
 */
package unnamed;

/** The chart library's Transformer: maps values (x, y) to pixels of the content area. */
public class ChartTransformer {
    protected final ChartViewPort viewPort;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public ChartTransformer(ChartViewPort viewPort) {
        this.viewPort = viewPort;
    }

    public void prepareMatrix(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xRange = xMax - xMin == 0 ? 1f : xMax - xMin;
        this.yMin = yMin;
        this.yRange = yMax - yMin == 0 ? 1f : yMax - yMin;
    }

    /** Converts x,y value pairs to pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = pixelX(pts[i]);
            pts[i + 1] = pixelY(pts[i + 1]);
        }
    }

    public float pixelX(float x) {
        return viewPort.contentLeft() + (x - xMin) / xRange * viewPort.contentWidth();
    }

    public float pixelY(float y) {
        return viewPort.contentBottom() - (y - yMin) / yRange * viewPort.contentHeight();
    }

    public float valueX(float pixelX) {
        return xMin + (pixelX - viewPort.contentLeft()) / viewPort.contentWidth() * xRange;
    }
}
