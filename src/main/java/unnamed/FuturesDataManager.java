/*
 * Keeps a per-code table of trade unit, price unit and minimum price change. loadData fills it
 * from a stored JSON file, or from a preset asset when that file gives no text. getModel and
 * updateData both look entries up through toMapKey, so callers pass full codes while the map holds
 * shortened lowercase keys. Each change from updateData goes through putModel, which rewrites the
 * whole table to the same file on a pool thread. toJson and parseJson must use the same three
 * field names for that file to read back. Loading and updating do nothing while the cache switch
 * is off.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期货单位管理器
 * 
 */
public class FuturesDataManager {

    /** 单例 */
    private static FuturesDataManager instance;

    /**
     * Replaced as a whole by loadData only when parsing yields at least one entry, so an
     * unreadable file leaves the earlier contents in place; otherwise it changes only through
     * putModel.
     */
    private HashMap<String , FuturesDataModel> mDataMap = new HashMap<String , FuturesDataModel>();

    /**
     * Created on first call without any synchronization.
     */
    public static FuturesDataManager getInstance() {
        if (instance == null) {
            instance = new FuturesDataManager();
        }
        return instance;
    }

    /** 加载数据 */
    public void loadData() {
        if (!VersionControl.isCacheSwitchOn()) {
            return;
        }
        // The stored file wins over the preset asset; the asset is read only when the file yields
        // null or empty text.
        String loadStr = readFromFile();
        if (TextUtils.isEmpty(loadStr)) {
            loadStr = readFromAssets();
        }
        AppLog.logInfo("FuturesDataManager" , loadStr);

        // A null or empty result, from empty text or JSON that fails at its first key, keeps the
        // current map rather than clearing it.
        HashMap<String , FuturesDataModel> loadMap = parseJson(loadStr);
        if (loadMap != null && loadMap.size() > 0) {
            mDataMap = loadMap;
        }
    }

    /**
     * 找一下数据
     * @param code
     * @return
     */
    public FuturesDataModel getModel(String code) {
        if (!TextUtils.isEmpty(code) && mDataMap != null && mDataMap.size() > 0) {
            // Example: "XY1234" becomes key "xy", the same form that putModel stores under.
            String loadCode = toMapKey(code);
            return mDataMap.get(loadCode);
        }
        return null;
    }

    /**
     * 更新配置
     * @param tradeUnit
     * @param priceUnit
     * @param minChangeUnit
     * @param code
     * @return 是否存储成功
     */
    public boolean updateData(String tradeUnit , String priceUnit , String minChangeUnit , String code) {

        // With the switch off nothing is stored but true is still returned, so true means the
        // input was not rejected rather than that it was saved.
        if (!VersionControl.isCacheSwitchOn()) {
            return true;
        }
        // Each value must parse as a decimal above zero; any one of "0", "-1" or "abc" makes the
        // whole update return false.
        if (!isPositiveNumber(tradeUnit) || !isPositiveNumber(priceUnit) || !isPositiveNumber(minChangeUnit)) {
            return false;
        }

        FuturesDataModel model = getModel(code);

        // Values are compared as numbers, so "10" and "10.0" count as equal and cause no write and
        // no file save.
        if (model != null && NumberUtils.isDecimal(model.tradeUnit) && NumberUtils.isDecimal(model.priceUnit)
                && NumberUtils.isDecimal(model.minChangeUnit)) {
            double newTradeUnit = Double.valueOf(tradeUnit);
            double newPriceUnit = Double.valueOf(priceUnit);
            double newMinChangeUnit = Double.valueOf(minChangeUnit);

            double oldTradeUnit = Double.valueOf(model.tradeUnit);
            double oldPriceUnit = Double.valueOf(model.priceUnit);
            double oldMinChangeUnit = Double.valueOf(model.minChangeUnit);

            if (newTradeUnit != oldTradeUnit || newPriceUnit != oldPriceUnit || newMinChangeUnit != oldMinChangeUnit) {
                model = new FuturesDataModel(tradeUnit , priceUnit , minChangeUnit);
                putModel(model , code);
            }
        } else if (mDataMap != null) { // 没找到或原数据无效则新增

            // Reached when the code has no entry or any stored field is not a decimal, for example
            // an empty string from parseJson; the entry is then overwritten with the new values.
            model = new FuturesDataModel(tradeUnit , priceUnit , minChangeUnit);
            putModel(model , code);
        }
        return true;
    }

    /**
     * 是否是正数
     */
    private boolean isPositiveNumber(String num) {
        return NumberUtils.isDecimal(num) && Double.valueOf(num) > 0;
    }

    /** 更新数据 */
    private void putModel(FuturesDataModel model , String code) {
        // Every put triggers a full rewrite of the file, so each changed code costs one file
        // write.
        String loadCode = toMapKey(code);
        if (mDataMap == null) {
            return;
        }
        mDataMap.put(loadCode , model);

        saveToFile();
    }

    /** code 去掉末尾4位并转小写作为key */
    private String toMapKey(String code) {
        // Codes of four characters or fewer are returned unchanged, without lowercasing; longer
        // ones lose their last four characters, so "abcde" gives "a".
        if (code.length() > 4) {
            return code.substring(0 , code.length() - 4).toLowerCase();
        } else {
            return code;
        }

    }

    /**
     * 存储到文件
     */
    private void saveToFile() {
        if (mDataMap == null || mDataMap.size() == 0) {
            return;
        }
        // The JSON text is built here on the calling thread, so the pool task writes this snapshot
        // and later map changes do not reach it.
        final String json = toJson(mDataMap).toString();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CacheStorage.writeFilesSubdirString("futureData","future_data.txt", json);
            }
        });
    }


    private JSONObject toJson(HashMap<String , FuturesDataModel> map) {
        if (map == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            for (String key : map.keySet()) {
                JSONObject jsonObj = new JSONObject();
                FuturesDataModel model = map.get(key);

                // The keys "jiaoYiUnit", "baoJiaoUnit" and "minChangeUnit" must match what
                // parseJson reads back.
                jsonObj.put("jiaoYiUnit" , model.tradeUnit);
                jsonObj.put("baoJiaoUnit" , model.priceUnit);
                jsonObj.put("minChangeUnit" , model.minChangeUnit);

                obj.put(key , jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /** 读预置的文件 */
    private String readFromAssets() {
        // The preset asset sits at trade/future_data.txt and has the same file name as the stored
        // copy.
        String key = "trade" + File.separator + "future_data.txt";
        return HexinUtils.readStringFromAssets(HexinApplication.getHxApplication().getAssets() , key);
    }

    /** 从存储文件里读取 */
    private String readFromFile() {
        return CacheStorage.readFilesSubdirString("futureData" , "future_data.txt");
    }


    private HashMap<String , FuturesDataModel> parseJson(String tempData) {
        // Returns null only for empty text. Invalid JSON yields an empty map, and a failure
        // partway, such as a key whose value is not an object, keeps the entries parsed before it.
        if (!TextUtils.isEmpty(tempData)) {
            HashMap<String , FuturesDataModel> futureMap = new HashMap<String , FuturesDataModel>();
            try {
                JSONObject json = new JSONObject(tempData);
                Iterator<String> iterator = json.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject futureJson = json.getJSONObject(key);

                    FuturesDataModel model = new FuturesDataModel();
                    // optString turns a missing field into an empty string, which updateData later
                    // treats as not decimal and overwrites.
                    model.tradeUnit = futureJson.optString("jiaoYiUnit");
                    model.priceUnit = futureJson.optString("baoJiaoUnit");
                    model.minChangeUnit = futureJson.optString("minChangeUnit");

                    futureMap.put(key , model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return futureMap;
        }
        return null;
    }



    /**
     * A non-static inner class, so each instance is tied to a FuturesDataManager. The manager sets
     * its private fields directly, while other code only reads them through the getters.
     */
    public class FuturesDataModel {
        private String tradeUnit;  // 交易单位
        private String priceUnit;  // 报价单位
        private String minChangeUnit;  // 最小波动价位

        public FuturesDataModel() {
        }

        public FuturesDataModel(String tradeUnit , String priceUnit , String minChangeUnit) {
            this.tradeUnit = tradeUnit;
            this.priceUnit = priceUnit;
            this.minChangeUnit = minChangeUnit;
        }

        public String getTradeUnit() {
            return tradeUnit;
        }

        public String getPriceUnit() {
            return priceUnit;
        }

        public String getMinChangeUnit() {
            return minChangeUnit;
        }

        @Override
        public String toString() {
            return "FuturesDataModel{" + "tradeUnit='" + tradeUnit + '\'' + ", priceUnit='" + priceUnit + '\''
                    + ", minPriceChangeUnit='" + minChangeUnit + '\'' + '}';
        }
    }
}
