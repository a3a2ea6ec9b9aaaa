package unnamed;

import android.text.TextUtils;

/**
 * Checks on quote cell values: the server sends "--" or an empty cell where it has no value.
 */
public class StockUtil {
    public static boolean isValidValue(String value) {
        return !TextUtils.isEmpty(value) && !"--".equals(value.trim()) && !"-".equals(value.trim());
    }

    public static boolean isDigits(String value) {
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value);
    }
}
