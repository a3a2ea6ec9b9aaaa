package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

import com.evtanix.util.HexinUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats chart values (prices, volumes, percentages) with a fixed number of decimals into a
 * StringBuffer, as the scales, labels and cursor texts of the curves show them.
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    /** Same as formatNumber(value, decimals, round, out). */
    public static void format(double value, int decimals, boolean round, StringBuffer out) {
        formatNumber(value, decimals, round, out, false);
    }

    /** Replaces the content of out with value at the given decimals. */
    public static void formatNumber(double value, int decimals, boolean round, StringBuffer out) {
        formatNumber(value, decimals, round, out, false);
    }

    /** Replaces the content of out; with trimZeros, trailing zeros of the fraction are dropped. */
    public static void formatNumber(double value, int decimals, boolean round, StringBuffer out, boolean trimZeros) {
        if (out == null) {
            return;
        }
        out.setLength(0);
        append(value, decimals, round, out, trimZeros);
    }

    /**
     * Appends value to out with decimals places, rounded half up when round is set and cut off
     * otherwise. NaN and the infinities append nothing.
     */
    public static void append(double value, int decimals, boolean round, StringBuffer out, boolean trimZeros) {
        if (out == null || Double.isNaN(value) || Double.isInfinite(value)) {
            return;
        }
        if (decimals < 0) {
            decimals = 0;
        }
        BigDecimal number = new BigDecimal(Double.toString(value))
                .setScale(decimals, round ? RoundingMode.HALF_UP : RoundingMode.DOWN);
        String text = number.toPlainString();
        if (trimZeros && text.indexOf('.') >= 0) {
            int end = text.length();
            while (text.charAt(end - 1) == '0') {
                end--;
            }
            if (text.charAt(end - 1) == '.') {
                end--;
            }
            text = text.substring(0, end);
        }
        out.append(text);
    }

    /** The text in the digital font. */
    public static CharSequence spanDigitalText(String text) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new TypefaceSpan(HexinUtils.getDigitalFontTypeFace()), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
