/*
 * Decides whether the current server time falls on a trading day and within trading hours.
 * refreshTradeDates keeps this month's trading days in a static field as a JSON array of
 * day-of-month strings. It fetches the list from the server at most every five hours and otherwise
 * reloads it from shared preferences. isTradeDay looks up today's day of the month in that list
 * and falls back to a Monday-to-Friday check when no list is loaded. All checks use the server
 * clock and the device's default time zone.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易日管理
 */

public class TradeDateHelper {
    /**
     * JSON array text of trading days, shared by all static checks; null or empty until
     * refreshTradeDates sets it.
     */
    private static String tradeDates;

    private static TradeDateHelper instance;

    private TradeDateHelper() {

    }

    /**
     * 刷新交易日列表
     * 距上次获取超过5个小时才重新请求，否则读取缓存
     */
    public void refreshTradeDates() {
        // Time elapsed since the last successful fetch, whose timestamp is kept in preferences.
        long diffTime = System.currentTimeMillis() - SharedPrefs.getLong("sp_name_trade_date", "sp_key_trade_date_last_gettime");
        // 5 hours is 18,000,000 ms. The fetch path does not load the cached string, so tradeDates
        // keeps its previous value, possibly empty, until the request returns.
        if(diffTime  > 5 * 60 * 60 * 1000){
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Server time makes year and month follow the server's clock rather than the
                    // device's.
                    long currentTime = ServerTimeManager.INSTANCE.getServerTimeMillis();
                    //获取当前时间
                    Date currentDate = new Date(currentTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; March becomes 3.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    String urlGetTradeDate = String.format(ResourceUrlManager.getStringByIdStatic(R.string.url_trade_date), year, month);
                    String result = HexinUtils.requestJsonString(urlGetTradeDate);
                    // An empty response leaves the old list and fetch time untouched, so the next
                    // call retries.
                    if (TextUtils.isEmpty(result)){
                        return;
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // Only a response with a result and errorcode 0 is accepted, and only then
                        // is the fetch time saved.
                        if (jsonObj.has("result") && jsonObj.has("errorcode") && jsonObj.getInt("errorcode") == 0) {
                            tradeDates = jsonObj.getString("result");
                            SharedPrefs.putString("sp_name_trade_date", "sp_key_trade_date_string", tradeDates);
                            // Saved with device time, matching the device time used in the elapsed
                            // check above.
                            SharedPrefs.putLong("sp_name_trade_date", "sp_key_trade_date_last_gettime", System.currentTimeMillis());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            tradeDates = SharedPrefs.getString("sp_name_trade_date", "sp_key_trade_date_string");
        }
    }

    /**
     * 是否是交易日
     * @return true 如果是交易日，否则false
     */
    public static boolean isTradeDay() {
        long currentTime = ServerTimeManager.INSTANCE.getServerTimeMillis();
        // 获取当前时间
        Date currentDate = new Date(currentTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // With no list loaded, Monday to Friday count as trading days.
            if (TextUtils.isEmpty(tradeDates)) {
                // 返回是否是工作日
                if (isWeekday()) {
                    return true;
                }
            } else {
                JSONArray array = new JSONArray(tradeDates);
                for (int i = 0; i < array.length(); i++) {
                    // Matches only string elements equal to the plain day number; day 5 matches
                    // "5" but not "05" or the number 5.
                    if (String.valueOf(day).equals(array.get(i))) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for weekends without a list, for days absent from the list and for malformed
        // list JSON.
        return false;
    }

    /**
     * 当前时间是否在交易期间
     */
    public static boolean isInTradingHours() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        long currentTime = ServerTimeManager.INSTANCE.getServerTimeMillis();
        // 获取当前时间
        Date currentDate = new Date(currentTime);
        try {
            // Formatting to HH:mm and parsing back drops the date, so now, begin and end fall on
            // the same reference day and compare by time of day only.
            Date nowTime = df.parse(df.format(currentDate));

            Date begin = df.parse(HexinApplication.getHxApplication().getResources().getString(R.string.kh_start_time));
            Date end = df.parse(HexinApplication.getHxApplication().getResources().getString(R.string.kh_end_time));
            // Both bounds are inclusive; with 09:00 to 15:00, 15:00 counts as inside and 15:01
            // does not.
            if (nowTime.getTime() >= begin.getTime() && nowTime.getTime() <= end.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Also reached when a time string cannot be parsed.
        return false;
    }

    /**
     * 返回是否是工作日
     *
     * @return true 为周一至周五否则返回false 为周六或周日
     */
    public static boolean isWeekday() {
        long currentTime = ServerTimeManager.INSTANCE.getServerTimeMillis();
        // 获取当前时间
        Date currentDate = new Date(currentTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Minus 1 gives Sunday=0 through Saturday=6,
        // so 1 to 5 is Monday to Friday.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return (week > 0 && week < 6);
    }

    public static synchronized TradeDateHelper getInstance() {
        // Lazily created and synchronized so all callers share one instance; its refresh fills the
        // static tradeDates.
        if (instance == null) {
            instance = new TradeDateHelper();
        }
        return instance;
    }
}
