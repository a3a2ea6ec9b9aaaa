package unnamed;

/**
 * Checks typed numbers (indicator parameters, trigger prices).
 */
public final class NumberChecker {

    private NumberChecker() {
    }

    /** A plain decimal number: optional minus, digits, optional fraction ("12", "-3.5"). */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }
}
