package unnamed;

/**
 * Checks for the values that mark a missing point in curve data: Integer.MIN_VALUE and
 * Integer.MAX_VALUE as doubles, NaN and the infinities.
 */
public final class MathUtils {

    public static final double INVALID_MIN = -2.147483648E09;
    public static final double INVALID_MAX = 2.147483647E09;

    private MathUtils() {
    }

    public static boolean isInvalid(double value) {
        return value == INVALID_MIN || value == INVALID_MAX || Double.isNaN(value) || Double.isInfinite(value);
    }

    public static boolean isInvalidValue(double value) {
        return isInvalid(value);
    }
}
