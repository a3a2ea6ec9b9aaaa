package unnamed;

import java.text.NumberFormat;

/**
 * number utils
 */
public class NumberUtils {

	/**
	 * 获取位数
	 * 
	 * @param number
	 * @return
	 */
	public static int countDigits(int number) {
		int result = 0;
		if (number == 0) {
			return 1;

		} else if (number > 0) {
			while (number > 0) {
				result++;
				number = number / 10;
			}

		} else {
			// Division truncates toward zero, so -120 goes to -12, -1, 0 and gives 3. The minus
			// sign is not counted.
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
		NumberFormat format = NumberFormat.getPercentInstance();
		try {
			number = format.parse(percentStr);
		} catch (Exception e) {
			return "";
		}
		return String.valueOf(number.doubleValue());
	}

	public static String trimTrailingZeros(String str) {
		// Only strings with a point after the first character are trimmed, e.g. "1.500" to "1.5"
		// and "2.00" to "2". "100" and ".50" come back unchanged.
		if (str.indexOf(".") > 0) {
			// remove trailing zeros, then a trailing point
			return str.replaceAll("0+?$", "").replaceAll("[.]$", "");
		}
		return str;
	}
}
