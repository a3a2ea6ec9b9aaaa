/*
 * Parses, checks and reformats date strings with SimpleDateFormat, finds day boundaries and
 * same-day matches for millisecond times, and tests wall-clock times in GMT+8. checkDateRange and
 * checkDatePattern return numeric codes, and getDateErrorMessage turns codes 0, 3, 4, 7 and 8 into
 * strings. Most methods build a new formatter for each call; reformatDate and
 * formatDateByPrecision use the static ones instead. Failures mostly come back as "" or a code,
 * while getDayOfWeek throws IllegalArgumentException.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.futures.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {

    /**
     * The compact day form, e.g. "20240105"; reformatDate parses its input with it.
     */
    public final static SimpleDateFormat dayFormat = new SimpleDateFormat(
            "yyyyMMdd", Locale.getDefault());

    /**
     * The form the date pickers show, e.g. "2024-01-05".
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    /**
     * The parser for formatDateByPrecision, which sets its pattern and strict mode before each
     * parse.
     */
    private final static SimpleDateFormat lenientDayFormat = new SimpleDateFormat(
            "yyyyMMdd", Locale.getDefault());

    /**
     * Also used by formatDateByPrecision, which replaces its pattern with a slash form such as
     * "yyyy/MM/dd HH:mm" on each call.
     */
    public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyyMMddHHmm", Locale.getDefault());

    public final static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat(
            "MM-dd HH:mm:ss", Locale.getDefault());


    public final static SimpleDateFormat isoDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    /**
     * 返回日期正确与否,如果错误,返回错误码
     *
     * @param timeReg   日期格式
     * @param startDate 起始日期
     * @param endDate   截至日期
     * @param totalDays 允许的最大天数
     */
    public static int checkDateRange(String timeReg, String startDate, String endDate,
                                     int totalDays) {

        // Codes: 0 when a pattern, date or positive limit is missing and nothing is checked; 1 for
        // an unparseable date; 2 for an invalid pattern; 6 for any other exception; 3 when end is
        // before start; 4 when the span exceeds totalDays; 5 when valid.
        if (TextUtils.isEmpty(timeReg)) //日期格式为空，不检查
        {
            return 0;
        }

        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate) || totalDays <= 0)
            return 0;

        Date d1 = null, d2 = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(timeReg, Locale.getDefault());
            d1 = formatter.parse(startDate);
            d2 = formatter.parse(endDate);
        } catch (ParseException pe) {
            return 1;
        } catch (IllegalArgumentException ie) {
            return 2;
        } catch (Exception ex) {
            return 6;
        }

        // Counts whole days by integer division. From "20240101" to "20240111" gives 10, which
        // passes a totalDays of 10 with code 5 but fails a totalDays of 9 with code 4.
        int days = (int) ((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000));
        if (days < 0) {
            return 3;
        } else if (days < 0 || days > totalDays) {
            return 4;
        }

        return 5;

    }

    /**
     * 判断传入的日期时间字符串是否满足设置的日期格式
     *
     * @param patt       日期时间格式，如“yyyy-MM-dd HH:mm”
     * @param timeStream 日期时间值，格式一定要与patt对应，如patt为“yyyy-MM-dd HH:mm”，则此参数为“2009-09-02 03:42”等
     */
    public static int checkDatePattern(String patt, String timeStream) {
        // Codes: 0 when the pattern or value is empty and nothing is checked; 1 when parsing
        // fails; 2 for any other exception, such as an invalid pattern; 5 when the value parses.
        if (null == patt || "".equals(patt)) {
            return 0;
        } // 如果日期格式为空，不检查

        if (TextUtils.isEmpty(timeStream)) {
            return 0;
        }

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(patt, Locale.getDefault());
            formatter.parse(timeStream);
        } catch (ParseException pe) {
            return 1;
        } catch (Exception ex) {
            return 2;
        }
        return 5;
    }

    /**
     * 获取某天的星期
     *
     * @param date 日期字符串
     * @param sdf  日期格式
     */
    public static int getDayOfWeek(String date, SimpleDateFormat sdf) {
        // Returns a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday, taken in the
        // default time zone.
        Calendar ca = Calendar.getInstance();
        try {
            ca.setTime(sdf.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid parse date");
        }
        return ca.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获取错误条
     */
    public static String getDateErrorMessage(Context context, int errorcode,
                                             int totalDays) {
        // A null context, or codes 1, 2, 5, 6 and any other unmapped code, give "". Code 4 fills
        // totalDays into its message as text.
        int msgID = 0;

        if (null != context) {
            switch (errorcode) {
                case 0:
                    msgID = R.string.query_param_error;
                    break;
                case 3:
                    msgID = R.string.trade_starttime_must_lessthan_endtime;
                    break;
                case 4:
                    msgID = R.string.date_query_region_error;
                    break;
                case 7:
                    msgID = R.string.start_date_error;
                    break;
                case 8:
                    msgID = R.string.end_date_error;
                    break;
            }
        }

        if (msgID != 0) {
            if (errorcode == 4) {
                return String.format(context.getString(msgID), totalDays + "");
            }

            return context.getString(msgID);
        } else {
            return "";
        }
    }

    public static String reformatDate(String date, String fmt) {
        String result = "";
        if (TextUtils.isEmpty(date))
            return result;

        try {
            // The input must be yyyyMMdd. For example, ("20240105", "yyyy-MM-dd") gives
            // "2024-01-05"; any failure leaves "".
            Date tmp_date = dayFormat.parse(date);
            result = (new SimpleDateFormat(fmt, Locale.getDefault())).format(tmp_date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static String convertDatePattern(String date, String srcPatt, String destPatt) {
        try {
            if (null != date && !"".equals(date)
                    && null != srcPatt && !"".equals(srcPatt)
                    && null != destPatt && !"".equals(destPatt)) {
                // One formatter parses with srcPatt, then formats with destPatt after
                // applyPattern. For example, ("20240105", "yyyyMMdd", "MM/dd") gives "01/05". Any
                // empty argument or any exception gives "".
                SimpleDateFormat df = new SimpleDateFormat(srcPatt, Locale.getDefault());
                Date d = df.parse(date);
                df.applyPattern(destPatt);
                return df.format(d);
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 生成日期，返回格式：yyyyMMdd,如输入：2007年01月01日，返回“20070101”
     *
     * @param year  年
     * @param month 月，一个取值为0-11的int型
     * @param day   日
     */
    public static String formatDateNumber(int year, int month, int day) {
        if (year <= 0 || month < 0 || month > 12 || day < 0 || day > 31)
            return "";

        // The month is shifted from 0-based and both parts are padded to two digits: (2024, 9, 5)
        // gives "20241005".
        String monthStr = "" + (month + 1);
        String dayStr = "" + day;
        return year + (monthStr.length() <= 1 ? "0" + monthStr : monthStr)
                + (dayStr.length() <= 1 ? "0" + dayStr : dayStr);
    }

    /**
     * 合并公告时间
     */
    public static String formatTimestamp(double lld) {
        StringBuffer eventid = new StringBuffer();
        // The cast drops any fractional part before the digits are parsed.
        eventid.append((long) lld);
        String strTmp = "";
        // Values above 100,000,000 (more than eight digits) are read as yyyyMMddHHmm, so
        // 202401051230 gives "2024/01/05 12:30". 20240105 divides to about 2.02, so it is read as
        // a day and gives "2024/01/05".
        if (lld / 10000000 > 10) { // 带时分
            strTmp = formatDateByPrecision(eventid.toString(), 9);
        } else {
            strTmp = formatDateByPrecision(eventid.toString(), 10);
        }
        return strTmp;
    }

    private static String formatDateByPrecision(String date, int precision) {
        String formatDate = "";
        // Precision 9 selects the minute patterns, and any other value the day-only ones. Parsing
        // is strict, so "20241340" fails and "" is returned after the stack trace is printed.
        if (precision == 9) {
            lenientDayFormat.applyPattern("yyyyMMddHHmm");
            dateTimeFormat.applyPattern("yyyy/MM/dd HH:mm");
        } else {
            lenientDayFormat.applyPattern("yyyyMMdd");
            dateTimeFormat.applyPattern("yyyy/MM/dd");
        }
        try {
            lenientDayFormat.setLenient(false);
            Date tmpDate = lenientDayFormat.parse(date);
            formatDate = dateTimeFormat.format(tmpDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatDate;
    }

    public static boolean isSameDay(long srcTime, long destTime) {

        long diff = srcTime - destTime;
        // The range test rejects pairs a full day or more apart before the day indexes are
        // compared. For example, 23:30 and 00:30 of the next local day are one hour apart but get
        // different dayNumber values.
        return (diff < 24 * 60 * 60 * 1000 && diff > -24 * 60 * 60 * 1000) && (dayNumber(srcTime) == dayNumber(destTime));
    }

    /** Midnight (local time) at the start of the day of timeMillis, in ms. */
    public static long getDayStartTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond (local time) of the day of timeMillis. */
    public static long getEndOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        // Adding one calendar day to midnight reaches the next local midnight even on 23- or
        // 25-hour days. Subtracting 1 ms keeps the result inside the original day.
        calendar.setTimeInMillis(getDayStartTime(timeMillis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    private static long dayNumber(long timeMillis) {
        final TimeZone tz = TimeZone.getDefault();
        // Shifts the instant by the local offset in effect at that moment, then counts whole days
        // since the epoch, so times on the same local date share one number.
        long offsetTime = timeMillis + tz.getOffset(timeMillis);
        return offsetTime / (24 * 60 * 60 * 1000);
    }

    /**
     * 判断当前时间是否处于北京时间 09:00 - 10:00 之间
     *
     * @return 返回是否处于当前时间位置
     */
    public static boolean isInOpeningAuctionWindow() {
        //当前时间
        long nowTime = 0;
        //集合竞价时间段, 09:00 ～ 10:00
        long startTime = 0, endTime = 0;

        //设置北京时间
        TimeZone beijingZone = TimeZone.getTimeZone("GMT+8");

        // The calendar is in GMT+8, so the year, month and date read below are the GMT+8 date
        // whatever the device zone is.
        Calendar calendar = Calendar.getInstance(beijingZone);

        //获取当前时间
        nowTime = System.currentTimeMillis();
        calendar.setTimeInMillis(nowTime);

        //获取年月日
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        //获取集合竞价的开始时间
        calendar.set(year, month, day, 9, 0, 0);
        startTime = calendar.getTimeInMillis();

        //获取集合竞价结束时间
        calendar.set(year, month, day, 10, 0, 0);
        endTime = calendar.getTimeInMillis();


        if (nowTime >= startTime && nowTime <= endTime) {
            return true;
        }
        return false;
    }


    public static String formatMillis(long cacheTime, String pattern) {
        // Negative times and empty patterns give "". An invalid pattern makes the SimpleDateFormat
        // constructor throw, which is caught and also gives "".
        if (cacheTime < 0 || TextUtils.isEmpty(pattern)) {
            return "";
        }

        try {
            return (new SimpleDateFormat(pattern, Locale.getDefault())).format(new Date(cacheTime));
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * pattern: yyyyMMdd
     *
     * @param date          日期字符串
     * @param useServerTime true 使用服务器时间戳 false 使用系统时间戳
     */
    public static boolean isToday(String date, boolean useServerTime) {

        if (date == null || TextUtils.isEmpty(date)) {
            return false;
        }

        // Both the reference instant and its formatting use GMT+8, and the comparison is an exact
        // string match. "2024-01-05", or any form other than yyyyMMdd, never matches.
        TimeZone beijingZone = TimeZone.getTimeZone("GMT+8");
        Calendar calendarStart = Calendar.getInstance(beijingZone);
        if (useServerTime){
            calendarStart.setTimeInMillis(Long.valueOf(ServerTimeManager.INSTANCE.getServerTimeMillis()));
        }else {
            calendarStart.setTimeInMillis(System.currentTimeMillis());
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setTimeZone(beijingZone);
        String locTime = sdf.format(calendarStart.getTime());
        return TextUtils.equals(date, locTime);
    }


    public static String getTodayDate() {
        Date date = new Date();
        // Uses the device's default zone and locale, unlike isToday, which uses GMT+8.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);

    }

    //将秒转为毫秒
    public static long secondsToMillis(long time) {
        return time * 1000;
    }

    /**
     * A date in DATE_FORMAT; month counts from 0 as in Calendar: (2024, 0, 5) gives "2024-01-05".
     */
    public static String buildDate(int year, int month, int day) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * A DATE_FORMAT date written in pattern; "" when it cannot be read.
     */
    public static String format(String date, String pattern) {
        return convertDatePattern(date, "yyyy-MM-dd", pattern);
    }

    /**
     * Calendar days from start to end (both at midnight), negative when end is earlier; rounded,
     * so a daylight-saving day of 23 or 25 hours still counts as one.
     */
    public static long daysBetween(Date start, Date end) {
        return Math.round((end.getTime() - start.getTime()) / (24d * 60 * 60 * 1000));
    }
}
