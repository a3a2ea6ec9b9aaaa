package unnamed;

/**
 * Screen density of the running display. Hexin.onCreate writes density and dpiScale from the
 * display metrics; the chart views scale their gaps, strokes and arrows by density.
 */
public class Density {

    /** DisplayMetrics.density (1 at mdpi). */
    public static float density = 1.0F;

    /** densityDpi / 100. */
    public static float dpiScale = 1.6F;

    /** Pixels taken off the curve colour text size. */
    public static int textSizeOffset = 0;

    private Density() {
    }
}
