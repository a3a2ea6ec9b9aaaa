package unnamed;

/**
 * Number parsing for table cells: a cell that is not a number ("--", empty) gives the default.
 */
public class NumberParser {
    public static double parseDouble(String text, double defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
