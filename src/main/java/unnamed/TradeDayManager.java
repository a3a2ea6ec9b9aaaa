/*
 * Loads the current month's trading days, and the previous month's when today falls on or before
 * the first of them, on a background thread, then finds the last trading day before a given
 * yyyyMMdd date. Today's date comes from server time, or from a test date when a hidden switch is
 * on. requestTradeDays fills the two lists on a pool thread, and getNextTradeDay reads them,
 * returning null until the current month's list exists. The singleton also tracks latestDate, a
 * string that only moves forward.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpHideFunction;
import com.evtanix.util.HexinUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeDayManager {

    /**
     * Day-of-month numbers as the server lists them, which the lookup treats as ascending. Null
     * until the request finishes, and it stays null when parsing fails.
     */
    private ArrayList<Integer> tradeDays; //当月的交易日
    /**
     * Fetched only when today is on or before this month's first trading day.
     */
    private ArrayList<Integer> lastMonthTradeDays;  //上一个月的交易日
    private String tag = "TradeDayManager";
    private int decemberMonth = 12;
    private int januaryMonth = 1;
    private int dateLength = 8;
    private int partCount = 3;
    private int singleDigitLimit = 10;
    /**
     * Created on the first getInstance call.
     */
    private static TradeDayManager instance;
    /**
     * Starts empty. Values are compared as strings, so only a later or equal yyyyMMdd value
     * replaces it.
     */
    @NotNull
    private String latestDate = "";

    public static TradeDayManager getInstance() {
        if (instance == null) {
            instance = new TradeDayManager();
        }
        return instance;
    }

    @NotNull
    public String getLatestDate() {
        return latestDate;
    }

    public void setLatestDate(@NotNull String latestDate) {
        // For equal-length yyyyMMdd strings, string order matches date order. Empty input and
        // earlier dates are ignored.
        if (!TextUtils.isEmpty(latestDate) && latestDate.compareTo(this.latestDate) >= 0) {
            this.latestDate = latestDate;
        }
    }

    /**
     * 调用接口请求交易日数据
     */
    public void requestTradeDays() {
        // A list already present stops new requests. A failed parse leaves it null, so a later
        // call tries again.
        if (tradeDays != null) {
            return;
        }
        final String[] parts = getTodayParts();
        if (null == parts || parts.length != partCount) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // splitDate guarantees three parts taken from an 8-character string.
                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                int day = Integer.parseInt(parts[2]);
                // January rolls back to December of the previous year; for example, month 1 gives
                // lastMonth 12 and year - 1.
                int lastMonth = month - 1;
                int lastMonthYear = year;
                if (month == januaryMonth) {
                    lastMonthYear = year - 1;
                    lastMonth = decemberMonth;
                }
                // The resource string is a format template that takes the year and month.
                String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.query_trade_day), year, month);
                String json = HexinUtils.requestJsonString(url);
                AppLog.logInfo(tag, "Tradedays: " + json);
                tradeDays = parseTradeDays(json);
                // For example, if the first trading day is 3 and today is 2 or 3, the previous
                // month is also fetched so the lookup can step back into it.
                if (null != tradeDays && tradeDays.size() > 0 && day <= tradeDays.get(0)) { //当前日期为当月第一个交易日,再次查询上个月
                    String lastMonthUrl = String.format(ResourceUrlManager.getStringByIdStatic(R.string.query_trade_day), lastMonthYear, lastMonth);
                    String lastMonthData = HexinUtils.requestJsonString(lastMonthUrl);
                    AppLog.logInfo(tag, "lastMonthTradedays: " + lastMonthData);
                    lastMonthTradeDays = parseTradeDays(lastMonthData);
                }
            }
        });
    }

    /**
     * Formats server time as yyyyMMdd, unless the test switch supplies a non-empty date. Returns
     * null when the result is not 8 characters long.
     */
    private String[] getTodayParts() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date = simpleDateFormat.format(new Date(ServerTimeManager.INSTANCE.getServerTimeMillis()));
        if (SpHideFunction.INSTANCE.isRunBillDateTest() && !TextUtils.isEmpty(SpHideFunction.INSTANCE.getBillCheckServerDate())) {
            date = SpHideFunction.INSTANCE.getBillCheckServerDate();
        }
        return splitDate(date);
    }

    /**
     * 将日期切割成年、月、日
     * @param date yyyyMMdd
     */
    private String[] splitDate(String date) {
        // Only the length is checked; the parts are fixed slices at 0-4, 4-6 and 6-8.
        if (TextUtils.isEmpty(date) || date.length() != dateLength) {
            return null;
        }
        String parts[] = new String[partCount];
        parts[0] = date.substring(0, 4);
        parts[1] = date.substring(4, 6);
        parts[2] = date.substring(6, 8);
        return parts;
    }

    /**
     * 解析json，取交易日
     */
    private ArrayList<Integer> parseTradeDays(String jsonStr) {
        // Returns null for empty text, a non-"0" errorcode, bad JSON, or any element that is not
        // all digits; one bad element discards the whole list. The "result" field holds JSON array
        // text, which is parsed a second time.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            ArrayList<Integer> dayList = new ArrayList<>();
            JSONObject json = new JSONObject(jsonStr);
            String code = json.optString("errorcode");
            if (TextUtils.equals(code, "0")) {
                String result = json.optString("result");
                JSONArray array =  new JSONArray(result) ;
                for (int i = 0; i < array.length(); i ++) {
                    String day = array.get(i).toString();
                    if (NumberUtils.isDigits(day)) {
                        dayList.add(Integer.valueOf(day));
                    } else {
                        return null;
                    }
                }
                return dayList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定日期的上一个交易日
     * @param curDate: yyyyMMdd，指定当前日期
     */
    public String getNextTradeDay(String curDate) {
        // Returns null until requestTradeDays has filled the current month's list.
        if (null == tradeDays || tradeDays.size() <= 0) {
            return null;
        }
        String[] dayParts = splitDate(curDate);
        if (null == dayParts || dayParts.length != partCount) {
            return null;
        }
        int day = Integer.parseInt(dayParts[2]);
        int year = Integer.parseInt(dayParts[0]);
        int month = Integer.parseInt(dayParts[1]);
        // The loop keeps the last trading day strictly below day and stops at the first one at or
        // above it. For example, with 3,4,5,8 and day 6, the result is 5.
        int resultDay = -1;
        //找到指定日期之前的最后一个交易日
        for (int tradeDay: tradeDays) {
            if (day <= tradeDay) {
                break;
            }
            resultDay = tradeDay;
        }
        //以今天的日期为准，对日期进行分析，判断交易日是不是在今天之后或者今天是不是交易日
        String[] todayPart = getTodayParts();
        if (null != todayPart && todayPart.length == partCount) {
            int todayYear = Integer.parseInt(todayPart[0]);
            int todayMonth = Integer.parseInt(todayPart[1]);
            int todayDay = Integer.parseInt(todayPart[2]);
            int currentMonthLastDay = tradeDays.get(tradeDays.size() - 1);
            // Once today is on or after the month's last trade day and the input day is after it,
            // that day becomes the answer with today's year and month. Example: the list ends at
            // 28, today is 30 and the input is 31, giving 28.
            if ((todayDay >= currentMonthLastDay) && day > currentMonthLastDay) {
                resultDay = currentMonthLastDay;
                year = todayYear;
                month = todayMonth;
            } else if (day <= tradeDays.get(0)) { //输入的交易日是当月的第一个交易日，查询上个月最后一个交易日
                if (null != lastMonthTradeDays && lastMonthTradeDays.size() > 0) {
                    resultDay = lastMonthTradeDays.get(lastMonthTradeDays.size() - 1);
                    if (month == januaryMonth) {
                        month = decemberMonth;
                        year = year - 1;
                    } else {
                        month = month - 1;
                    }
                } else {
                    return null;
                }
            }
        }
        //拼接对应交易日
        StringBuffer dayBuffer = new StringBuffer();
        // Month and day are zero-padded to two digits; month 3 and day 5 append "03" and "05".
        dayBuffer.append(year);
        if (month < singleDigitLimit) {
            dayBuffer.append(0);
            dayBuffer.append(month);
        } else {
            dayBuffer.append(month);
        }
        if (resultDay < singleDigitLimit) {
            dayBuffer.append(0);
            dayBuffer.append(resultDay);
        } else {
            dayBuffer.append(resultDay);
        }
        return dayBuffer.toString();
    }
}
