/*
 * Holds fixed lists of integer field ids and indicator names, plus default parameters per
 * indicator name, all filled by static initializers when the class loads. Every member is a public
 * static mutable collection, so any code that adds or removes entries changes them for every
 * reader.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 当前选用指标。
 */
public class IndicatorConfig {
    /**预警列表*/
    public static final ArrayList<Integer> alertFieldIds = new ArrayList<Integer>();
    static {
        alertFieldIds.add(7131);
        alertFieldIds.add(7132);
    }
    /**k线的当前指标id*/
    public static final ArrayList<Integer> klineFieldIds = new ArrayList<Integer>();
    static {
        // Two ids here, 7124 and 7140, also appear in detailFieldIds, and 7108 also appears in
        // volumeFieldIds.
        klineFieldIds.add(7108);
        klineFieldIds.add(7117);
        klineFieldIds.add(7118);
        klineFieldIds.add(7119);
        klineFieldIds.add(7120);
        klineFieldIds.add(7121);
        klineFieldIds.add(7122);
        klineFieldIds.add(7123);
        klineFieldIds.add(7124);
        klineFieldIds.add(7140);
    }
    /**k线的当前成交量指标id*/
    public static final ArrayList<Integer> volumeFieldIds = new ArrayList<Integer>();
    static {
        // Entries keep insertion order, so 7103 comes after 7109 when the list is iterated.
        volumeFieldIds.add(7102);
        volumeFieldIds.add(7108);
        volumeFieldIds.add(7109);
        volumeFieldIds.add(7103);
    }

    /**分时图的当前指标id*/
    public static final ArrayList<Integer> minuteFieldIds = new ArrayList<Integer>();
    static {
        minuteFieldIds.add(7134);
        minuteFieldIds.add(7136);
        minuteFieldIds.add(7139);
        minuteFieldIds.add(7137);
        minuteFieldIds.add(7138);
    }

    /**明细展开界面*/
    public static final ArrayList<Integer> detailFieldIds = new ArrayList<Integer>();
    static {
        // The first five ids repeat minuteFieldIds in the same order, and the next two repeat
        // alertFieldIds; the rest are added after them.
        detailFieldIds.add(7134);
        detailFieldIds.add(7136);
        detailFieldIds.add(7139);
        detailFieldIds.add(7137);
        detailFieldIds.add(7138);
        detailFieldIds.add(7131);
        detailFieldIds.add(7132);
        detailFieldIds.add(7115);
        detailFieldIds.add(7135);
        detailFieldIds.add(7130);
        detailFieldIds.add(7133);
        detailFieldIds.add(7124);
        detailFieldIds.add(7140);

    }

    /**当前选中指标*/
    public static final ArrayList<String> indicatorNames = new ArrayList<String>();
    /**指标的参数*/
    public static final HashMap<String, HashMap<String, String>> indicatorParams = new HashMap<String, HashMap<String, String>>();

    static {
        // Each name added here also gets a key in indicatorParams below, so a lookup by any of
        // these four names finds a map.
        indicatorNames.add("VOL");
        indicatorNames.add("CHENGJIAOE");
        indicatorNames.add("CCL");
        indicatorNames.add("MACD");

        // A new map is made for each indicator before it is stored. Reusing one map would make
        // every name share the same entries. Values are kept as strings, not numbers.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("PERIOD0", "5");
        param.put("PERIOD1", "10");
        indicatorParams.put("VOL", param);

        param = new HashMap<String, String>();
        param.put("PERIOD0", "5");
        param.put("PERIOD1", "10");
        indicatorParams.put("CHENGJIAOE", param);

        // CCL gets an empty map rather than no entry, so a lookup returns a map with no parameters
        // instead of null.
        param = new HashMap<String, String>();
        indicatorParams.put("CCL", param);

        param = new HashMap<String, String>();
        param.put("DEA", "9");
        param.put("DIF_L", "26");
        param.put("DIF_S", "12");
        indicatorParams.put("MACD", param);
    }

    /**主图指标列表*/
    public static final ArrayList<String> indicatorList = new ArrayList<String>();
    static {
        // MACD is the only name here that also has default parameters in indicatorParams.
        indicatorList.add("MACD");
        indicatorList.add("KDJ");
        indicatorList.add("RSI");
        indicatorList.add("BOLL");
        indicatorList.add("WR");
        indicatorList.add("EXPMA");
        indicatorList.add("ASI");
        indicatorList.add("ARBR");
        indicatorList.add("DPO");
        indicatorList.add("TRIX");
        indicatorList.add("BBI");
    }
    /**指定指标代码服务*/
    public final static ArrayList<String> extraIndicators = new ArrayList<String>();
    static{
        // The list holds a single entry after class load.
        extraIndicators.add("DXB");
    }
}
