/*
 * Checks and converts numeric strings and formats numbers, with failures reported through return
 * values: parse methods fall back to a caller's default, formatters return a default string or the
 * input unchanged, and checks return false for null or empty input. Precision can be given as a
 * step such as 0.01, which createDecimalFormat turns into a DecimalFormat pattern, or as a count
 * of fraction digits. The aliases at the end route the callers' names to these methods.
 */
package unnamed;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字与字符串转换工具.
 */
public class NumberUtils {

    /**
     * 是否是纯数字
     */
    public static boolean isDigits(String digits) {
        if (digits != null) {
            // Unsigned digits only, so "-1", "1.0" and "" all give false.
            Pattern pattern = Pattern.compile("[0-9]+");
            Matcher isNum = pattern.matcher(digits);
            return isNum.matches();
        }
        return false;
    }

    /**
     * 是否是小数
     */
    public static boolean isDecimal(String decimal) {
        if (!TextUtils.isEmpty(decimal)) {
            // Accepts an optional sign and an optional fraction, e.g. "-3.50" and "+7" match while
            // "1." and ".5" do not.
            Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
            Matcher isNum = pattern.matcher(decimal);
            return isNum.matches();
        }
        return false;
    }

    public static int parseIntOrDefault(String numStr, int defalutValue) {
        int value = defalutValue;
        try {
            // A null string also throws NumberFormatException here, so it returns the default as
            // well.
            value = Integer.parseInt(numStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isScientific(String sci) {
        if (!TextUtils.isEmpty(sci)) {
            // Mantissa may have a minus sign and a trailing point, exponent may be negative, e.g.
            // "-1.5e3" and "2.E-4" match but "+1e3" does not.
            Pattern pattern = Pattern.compile("^((-?\\d+\\.?\\d*)[Ee]{1}(-?\\d+))$");
            Matcher isNum = pattern.matcher(sci);
            return isNum.matches();
        }
        return false;
    }

    public static boolean areAllNumeric(String... values) {
        if (values == null) {
            return false;
        }
        // An empty argument list passes the loop untouched and returns true; a null element fails
        // both checks and returns false.
        for (String value : values) {
            if (!isDecimal(value) && !isScientific(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否都是整数
     */
    public static boolean areAllIntegers(String... values) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (!isSignedInteger(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否是整数（可带正负号）
     */
    public static boolean isSignedInteger(String values) {
        if (values != null) {
            // matches needs the whole string to fit, so "+12" passes and "12a" does not.
            Pattern pattern = Pattern.compile("^[-+]?[0-9]+");
            Matcher isNum = pattern.matcher(values);
            return isNum.matches();
        }
        return false;
    }

    /**
     * 按指定的精度格式化数字
     *
     * @param value      原数值字符串
     * @param decimals   精度，如0.01表示保留两位小数；不大于0时原样返回value
     * @param defaultStr value为空或无法解析为数字时返回的值
     */
    public static String formatWithDecimals(String value, double decimals, String defaultStr) {
        if (TextUtils.isEmpty(value)) {
            return defaultStr;
        }
        // A non-positive step skips both parsing and formatting, so the text is returned exactly
        // as given.
        if (decimals <= 0) {
            return value;
        }
        String formatResult;
        try {
            double valueDouble = Double.parseDouble(value);
            DecimalFormat df = createDecimalFormat(decimals);
            // E.g. value "3.14159" with step 0.01 gets pattern "#0.00" and yields "3.14".
            formatResult = df.format(valueDouble);
        } catch (NumberFormatException e) {
            formatResult = defaultStr;
        }
        return formatResult;
    }

    /**
     * 将数字按精度进行格式化
     *
     * @param value    原数值
     * @param decimals 精度，如0.01表示保留两位小数；不大于0时不限制小数位
     */
    public static String formatDouble(double value, double decimals) {
        if (decimals <= 0) {
            // Default-locale number format with grouping turned off, so large values print without
            // separators.
            NumberFormat format = NumberFormat.getInstance();
            format.setGroupingUsed(false);
            return format.format(value);
        }
        return createDecimalFormat(decimals).format(value);
    }

    /**
     * 根据输入的精度，创建正确长度的DecimalFormat
     */
    public static DecimalFormat createDecimalFormat(double decimals) {
        // Only the fractional part of the step counts: 0.01 gives 0.01, while 5.0 gives 0 and so
        // no fraction digits.
        double decimalPart = decimals % 1;
        if (decimalPart == 0) {
            return new DecimalFormat("#0");
        }
        String decimalPartStr = String.valueOf(decimalPart);
        // 小数点后的实际位数
        int decimalCount = decimalPartStr.length() - 2;
        if (decimalCount <= 0) {
            return new DecimalFormat("#0");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("#0.");
        for (int i = 0; i < decimalCount; i++) {
            sb.append(0);
        }
        return new DecimalFormat(sb.toString());
    }

    /**
     * 按指定小数位数，格式化number
     *
     * @param number  要格式化的值
     * @param decimal 要格式化成几位小数
     * @return 格式化后的number字符串
     */
    public static String formatFixed(double number, int decimal) {
        StringBuilder sb = new StringBuilder();
        // E.g. decimal 2 builds "0.00", so 3.14159 formats as "3.14".
        sb.append("0.");
        for (int i = 0; i < decimal; i++) {
            sb.append(0);
        }
        DecimalFormat decimalFormat = new DecimalFormat(sb.toString());
        return decimalFormat.format(number);
    }

    public static String formatIfNumeric(String number, int decimal) {
        // Text that is not a plain decimal, including null and scientific notation, is returned
        // unchanged.
        if (isDecimal(number)) {
            return formatFixed(Double.parseDouble(number), decimal);
        }
        return number;
    }

    /**
     * 四舍五入到指定的小数位
     *
     * @param value   原值
     * @param divisor 保留的小数位数
     */
    public static double roundTo(double value, int divisor) {
        double d = 1.0 * Math.pow(10, divisor);
        // Scales, rounds to the nearest long and scales back, e.g. 1.236 with 2 gives 123.6, then
        // 124, then 1.24.
        return Math.round(value * d) / d;
    }

    /**
     * 把字符串转换为long类型，如果转换失败，返回默认值
     *
     * @param str          要转换的字符串
     * @param defaultValue 失败后的默认值
     * @return 转换后的long类型值
     */
    public static long parseLongOrDefault(String str, long defaultValue) {
        // Empty or null text returns the default before parsing is tried.
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        long result = defaultValue;
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把字符串转换为double类型，如果转换失败，返回默认值0.0
     */
    public static double parseDoubleOrZero(String str) {
        return parseDoubleOrDefault(str, 0);
    }

    /**
     * 把字符串转换为double类型，如果转换失败，返回默认值
     */
    public static double parseDoubleOrDefault(String str, long defaultValue) {
        // The empty check comes first because Double.parseDouble throws NullPointerException
        // rather than NumberFormatException on null.
        if (TextUtils.isEmpty(str)) {
            return defaultValue;
        }
        double result = defaultValue;
        try {
            result = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取位数
     * 
     * @param number
     * @return
     */
    public static int countDigits(int number) {
        int result = 0;
        if (number == 0) {
            // Zero needs its own case because neither loop runs for it.
            return 1;

        } else if (number > 0) {
            while (number > 0) {
                result++;
                number = number / 10;
            }

        } else {
            // Integer division moves negatives toward zero, e.g. -123 becomes -12, -1, then 0,
            // counting 3 and ignoring the sign.
            while (number < 0) {
                result++;
                number = number / 10;
            }
        }

        return result;
    }

    /**
     * format number to 3 decimal places
     * 
     * @param number
     * @return
     */
    public static String formatThreeDecimals(double number) {
        return formatDecimals(number, 3);
    }

    public static String formatDecimals(double number, int decimal) {
        // Uses the default locale, e.g. decimal 3 builds "%.3f" and 1.23456 becomes "1.235".
        return String.format("%." + decimal + "f", number);
    }

    /**
     * 解析百分比串，返回的是对应的浮点数串
     * 
     * @param percentStr
     *            百分数假如为16%，则返回的浮点数为0.16
     * @return 不出错则返回浮点数串，否则返回空字符串
     */
    public static String parsePercent(String percentStr) {
        Number number = null;
        // Percent format of the default locale, so the accepted text follows that locale's percent
        // style.
        NumberFormat format = NumberFormat.getPercentInstance();
        try {
            number = format.parse(percentStr);
        } catch (Exception e) {
            // Any parse failure, including null input, returns an empty string instead of a
            // number.
            return "";
        }
        return String.valueOf(number.doubleValue());
    }

    public static String trimTrailingZeros(String str) {
        // A point at index 0 does not count, so ".50" comes back unchanged; e.g. "12.500" becomes
        // "12.5" and "12.000" becomes "12".
        if (str.indexOf(".") > 0) {
            // remove trailing zeros, then a trailing point
            return str.replaceAll("0+?$", "").replaceAll("[.]$", "");
        }
        return str;
    }

    // The names the callers use for the checks and conversions above.

    public static boolean isNumeric(String value) {
        // Same as isDecimal, so scientific notation is not counted as numeric here, unlike
        // areNumeric.
        return isDecimal(value);
    }

    public static boolean isNumber(String value) {
        return isDecimal(value);
    }

    public static boolean isInteger(String value) {
        return isSignedInteger(value);
    }

    public static boolean areNumeric(String... values) {
        return areAllNumeric(values);
    }

    public static double toDouble(String str, long defaultValue) {
        return parseDoubleOrDefault(str, defaultValue);
    }

    public static int toInt(String str, int defaultValue) {
        return parseIntOrDefault(str, defaultValue);
    }

    public static String round(String number, int decimal) {
        // Returns text formatted to a fixed count of fraction digits, not a rounded double as
        // roundTo does.
        return formatIfNumeric(number, decimal);
    }

    public static String formatPrice(String value, double priceUnit, String defaultStr) {
        // priceUnit is the price step, e.g. 0.01 gives two fraction digits.
        return formatWithDecimals(value, priceUnit, defaultStr);
    }
}
