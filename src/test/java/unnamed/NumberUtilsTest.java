/*
 * Checks NumberUtils' string formatting: decimals taken from a price unit, fixed and three-place
 * decimals, trailing-zero trimming, percent parsing and digit counting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    /**
     * The US locale before each test makes the formatted decimals use a dot.
     */
    @Before
    public void useDotDecimals() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void pricesTakeThePrecisionOfTheirUnit() {
        // A unit of 0.01 keeps two decimals and a unit of 1 keeps none. Text that doesn't parse
        // gives the fallback "--", but with a unit of 0 the input comes back unchanged.
        assertEquals("3.14", NumberUtils.formatWithDecimals("3.14159", 0.01, "--"));
        assertEquals("3", NumberUtils.formatWithDecimals("3.14159", 1, "--"));
        assertEquals("--", NumberUtils.formatWithDecimals("abc", 0.01, "--"));
        assertEquals("--", NumberUtils.formatWithDecimals("", 0.01, "--"));
        assertEquals("abc", NumberUtils.formatWithDecimals("abc", 0, "--"));
    }

    @Test
    public void fixedDecimalsAndTrailingZeros() {
        assertEquals("0.50", NumberUtils.formatFixed(0.5, 2));
        // 1.2345 with three decimals gives 1.235.
        assertEquals("1.235", NumberUtils.formatThreeDecimals(1.2345));
        assertEquals("1.5", NumberUtils.trimTrailingZeros("1.500"));
        // All-zero decimals are dropped along with the point, and a string without a point is left
        // as it is.
        assertEquals("2", NumberUtils.trimTrailingZeros("2.00"));
        assertEquals("100", NumberUtils.trimTrailingZeros("100"));
    }

    @Test
    public void parsesPercentAndCountsDigits() {
        // "16%" becomes "0.16", and non-numeric text gives an empty string.
        assertEquals("0.16", NumberUtils.parsePercent("16%"));
        assertEquals("", NumberUtils.parsePercent("abc"));
        // The minus sign is not counted, and 0 counts as one digit.
        assertEquals(3, NumberUtils.countDigits(-120));
        assertEquals(1, NumberUtils.countDigits(0));
    }
}
