/*
 * Tests whether a code string equals the decimal text of any int in a list, with FALLBACK_CODES as
 * the default list.
 */
package unnamed;

import android.text.TextUtils;

public class CodeMatchUtils {

    public static final int[] FALLBACK_CODES = new int[] { 0x64, 0x63, 0x62, 0x61 };

    public static boolean isInCodeList(String code) {
        return CodeMatchUtils.containsCode(code, FALLBACK_CODES);
    }

    public static boolean containsCode(String code, int[] codes) {
        // Null, empty and "--" all count as blank and never match any list.
        if (isBlank(code)) {
            return false;
        }
        if (codes == null) {
            return false;
        }
        for (int valid : codes) {
            if (TextUtils.equals(String.valueOf(valid), code)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlank(String code) {
        return TextUtils.isEmpty(code) || TextUtils.equals(code, "--");
    }
}
