/*
 * Stand-in for the app's fork of MPAndroidChart (com.github.mikephil.charting, the fork is not served;
 * its obfuscated member names are the ones the app calls). A small working line chart: it draws the
 * line data it is given, the axes, grid and labels as the calls set them, and highlights the entry
 * under a touch.
 */
package unnamed;

/** The transformer under its obfuscated name. */
public class zl extends ChartTransformer {
    public zl(ChartViewPort viewPort) {
        super(viewPort);
    }
}
