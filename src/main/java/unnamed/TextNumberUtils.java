/*
 * Checks and formats numeric strings, checks whether an integer string fits in an int, converts
 * full-width characters to half-width and measures text width with a Paint. The checks return
 * false for null, and the formatter returns text it cannot parse unchanged.
 */
package unnamed;

import android.graphics.Paint;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字与字符串帮助类.
 */
public class TextNumberUtils {

    /*** 格式类型*/
    private static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("#0.00");

    /**
     * 判断是否是一个整数.<br>
     */
    public static boolean isDigits(String str) {
        boolean isDigits = false;

        if (str != null) {
            // Unsigned digits only, so "-1" and "" give false.
            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher isNum = pattern.matcher(str);
            isDigits = isNum.matches();

        }
        return isDigits;
    }

    /**
     * 判断是否是一个非负的整数或小数.
     */
    public static boolean isDecimal(final String value) {
        boolean isDecimal = false;

        if (value != null) {
            // No sign allowed, so "-1.5" is false; a fraction needs digits on both sides of the
            // point.
            Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]+)?$");
            Matcher isNum = pattern.matcher(value);
            isDecimal = isNum.matches();

        }
        return isDecimal;
    }

    /**
     * 将数值字符串格式化为三位小数，非数字原样返回.
     */
    public static String formatTo3Decimals(final String decimal) {
        return formatDecimals(decimal, 3);
    }

    /**
     * 将数值字符串按指定小数位数格式化，非数字原样返回.
     *
     * @param decimal 数值字符串
     * @param dot     小数位数
     */
    public static String formatDecimals(final String decimal, final int dot) {
        String result = decimal;
        // Negative or non-numeric text, and null, skip formatting and come back as given.
        if (TextNumberUtils.isDecimal(decimal)) {
            double num = Double.parseDouble(decimal);
            // Default locale formatting, e.g. "2.5" with dot 3 gives "2.500".
            result = String.format("%." + dot + "f", num);
        }
        return result;
    }

    /**
     * 判断字符串是否在整数(整型)范围内。<br>
     */
    public static boolean isInIntRange(String numStr) {
        if (TextUtils.isEmpty(numStr)) {
            return false;
        }

        if (!Pattern.compile("^[-+]?[0-9]+").matcher(numStr).matches()) {
            return false;
        }
        if ("0".equals(numStr) || "+0".equals(numStr) || "-0".equals(numStr)) {
            return true;
        }
        boolean positive = true;
        if (numStr.startsWith("+") || numStr.startsWith("-")) {
            positive = numStr.charAt(0) == '+';
            numStr = numStr.substring(1);
        }

        // Evaluates to 10, the number of digits in 2147483647.
        final int MAX_INT_LEN = (int) (Math.log10(Integer.MAX_VALUE) + 1);
        int len = numStr.length();

        // Any magnitude with fewer than 10 digits fits in an int, e.g. "-999999999".
        if (len < MAX_INT_LEN) {
            return true;
        }

        if (len > MAX_INT_LEN) {
            return false;
        }

        // For exactly 10 digits the text is compared digit by digit against "2147483647".
        String maxInt = String.valueOf(Integer.MAX_VALUE);

        // 比较每位数字，逐一进行比对
        for (int i = 0; i < len; ++i) {
            // 取数值（存储的是ASCII码）
            byte objDigit = (byte) (numStr.charAt(i) - '0');
            byte maxDigit = (byte) (maxInt.charAt(i) - '0');

            // 若到达末尾，不超过对应位即可（负数可到 MAX + 1）
            if (i == len - 1) {
                // The last digit may reach 8 for negatives, so "-2147483648" fits while
                // "2147483648" does not.
                return objDigit <= (positive ? maxDigit : maxDigit + 1);
            }

            // 小于则直接返回真
            if (objDigit < maxDigit) {
                // The first smaller digit decides, since every later digit then cannot exceed the
                // limit.
                return true;
            }
            // 大于则直接返回假
            if (objDigit > maxDigit) {
                return false;
            }
        }
        return true;
    }

    /**
     * 全角半角转换
     *
     * @param input 原始字符串
     * @return 转换后的字符串
     */
    public static String toHalfWidth(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Each char is mapped on its own, so the result has the same length as the input.
            c[i] = toHalfWidthChar(c[i]);
        }
        return new String(c);
    }

    /**
     * 测量TextView设置字符串之后的字符串宽度
     *
     * @param text     测量字符串
     * @param textSize 测量字号
     * @return width
     */
    public static float measureTextWidth(String text, float textSize) {
        // A fresh Paint with default typeface is used each call; textSize is in pixels and the
        // width returned is in pixels too.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    public static char toHalfWidthChar(char c) {
        // Ideographic space U+3000 becomes an ordinary space.
        if (c == 12288) { // 空格
            return (char) 32;
        } // 其他字符
        // Full-width forms U+FF01 to U+FF5E shift down by 0xFEE0 to ASCII 33 to 126, e.g. 'Ａ'
        // (65313) becomes 'A' (65).
        if (c > 65280 && c < 65375) {
            return (char) (c - 65248);
        }
        return c;
    }

}
