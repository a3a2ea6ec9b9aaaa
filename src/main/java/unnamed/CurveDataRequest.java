/*
 * Fetches and decodes a curve of trading signals over HTTP. requestCurve turns a bit-packed price
 * into a time value and builds a "type=1^period=...^time=...^status=1" query. It encrypts that
 * query with an AES cipher from CipherFactory, fills it and the cipher flag into the caller's URL
 * format, and hands the response body to parseCurve. parseCurve reads the "result" array into
 * parallel lists of dates and signal codes, which signalOf derives from five flags per item. A
 * lazily created single instance is shared through getInstance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求15TECH曲线数据
 */
public class CurveDataRequest {
    private static CurveDataRequest instance = null;
    /**
     * 10的幂
     */
    public static final int[] PRICE_STEPS = new int[]{1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

    private CurveDataRequest() {
    }

    public static CurveDataRequest getInstance() {
        if (instance == null) {
            instance = new CurveDataRequest();
        }
        return instance;
    }


    /**
     * Returns null when the request gets no response, gets no body, or throws. The format string
     * must take the encoded query first and the cipher flag second.
     */
    public SignalData requestCurve(String format, int type, long price) {
        String priceValue;
        // A price of 0 sends an empty time value instead of a decoded one.
        if (price == 0) {
            priceValue = "";
        } else {
            priceValue = String.valueOf((long) decodePrice(price));
        }
        // The type fills the period slot and the decoded price fills the time slot.
        final String text = String.format("type=1^period=%1$s^time=%2$s^status=1", type, priceValue);
        BaseCipher cipher = CipherFactory.createCipher("AES");
        String encoded = BaseCipher.encryptUrl(text, cipher);
        String url = String.format(format, encoded, cipher.getFlag());

        try {
            HashMap<String, String> header = new HashMap<>();
            header.put("Cache-Control", "max-age=0");
            long time = System.currentTimeMillis();
            HttpTools.BytesResponse msg = HttpTools.getBytesMessage(url, header, true);
            // Round-trip duration in milliseconds, passed on as SignalData.timestamp.
            time = System.currentTimeMillis() - time;

            if (msg != null) {
                if (msg.contents != null) {
                    String content = new String(msg.contents);

                    AppLog.logDebug("CurveBy15TechDataRequst", "content : " + content);

                    return parseCurve(content, time);
                } else {
                    AppLog.logWarn("CurveBy15TechDataRequst", "CurveBy15TechDataRequst_startRequest:msg.contentBytes==null, responseCode=" + msg.responseCode);
                }
            } else {
                AppLog.logError("CurveBy15TechDataRequst", "CurveBy15TechDataRequst_startRequest:msg==null");
            }
        } catch (Exception e) {
            AppLog.logError("CurveBy15TechDataRequst", "CurveBy15TechDataRequst_startRequest:Exception:" + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    public SignalData parseCurve(String content, long timeConsuming) {
        // Both lists stay null when "result" is missing or empty, so the returned SignalData then
        // holds null lists rather than empty ones.
        ArrayList<String> dates = null;
        ArrayList<String> signals = null;

        try {
            JSONArray results = new JSONObject(content).optJSONArray("result");
            if (results != null) {
                int count = results.length();
                if (count > 0) {
                    dates = new ArrayList<String>();
                    signals = new ArrayList<String>();
                }
                JSONObject item;
                String date;
                JSONObject data;
                String signal;
                for (int i = 0; i < count; i++) {
                    item = results.optJSONObject(i);
                    date = item.optString("date");
                    dates.add(i, date);
                    data = item.getJSONObject("data");
                    signal = signalOf(data.optInt("bssig"), data.optInt("sp1"), data.optInt("sp2"), data.optInt("bp1"), data.optInt("bp2"));
                    signals.add(i, signal);
                }
            }
        } catch (JSONException e) {
            // On a JSON error, the lists filled so far are still returned along with the timing.
            AppLog.logInfo("CurveBy15TechDataRequst", "CurveBY15DataModel json:" + content);
            e.printStackTrace();
        }

        return new SignalData(dates, signals, timeConsuming);
    }

    /**
     * 解码按位压缩的数值
     */
    protected double decodePrice(long mac) {
        // Sums five bit fields, each scaled by a power of ten: bits 0–5 as is, bits 6–10 times
        // 100, bits 11–15 times 10^4, bits 16–19 times 10^6, and bits 20–27 minus 90 times 10^8.
        // For example, field values 5, 1, 0, 0 and 91 give 5 + 100 + 100000000 = 100000105.
        return (0x3f & mac) +
                PRICE_STEPS[2] * ((0x7c0 & mac) >> 6) +
                PRICE_STEPS[4] * ((0xf800 & mac) >> 11) +
                PRICE_STEPS[6] * ((0xf0000 & mac) >> 16) +
                PRICE_STEPS[8] * (((0xff00000 & mac) >> 20) - 90);
    }

    public static String signalOf(int mainSignal, int sp1Signal, int sp2Signal, int bp1Signal, int bp2Signal) {
        // A main signal of 1 or 2 is returned as is. Main 0 with any of the four sub-signals equal
        // to 1 gives "3", so (0,0,0,0,1) gives "3". Anything else, such as (0,0,0,0,0) or a main
        // value of 3, gives "".
        if (mainSignal == 1) {
            return "1";
        } else if (mainSignal == 2) {
            return "2";
        } else if (mainSignal == 0 && (sp1Signal == 1 || sp2Signal == 1 || bp1Signal == 1 || bp2Signal == 1)) {
            return "3";
        } else {
            return "";
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to a CurveDataRequest instance.
     */
    public class SignalData {
        public ArrayList<String> dates;
        public ArrayList<String> signals;
        public long timestamp;

        public SignalData(ArrayList<String> dates, ArrayList<String> singles, long ms) {
            this.dates = dates;
            this.signals = singles;
            this.timestamp = ms;
        }
    }
}
