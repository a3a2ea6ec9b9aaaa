/*
 * Loads futures configuration into a two-level map, keyed first by metal and then by sub-property,
 * whose values give margin rate, trade unit and quote price unit. getInstance creates the single
 * instance and fills it through loadConfig. loadConfig prefers the cached file tradeConfig.txt and
 * falls back to the preset asset trade/tradeConfig.txt. parseConfig adds to configMap without
 * clearing it, so another loadConfig call overwrites the metals found in the new text and keeps
 * the rest.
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
 * Description: 期货的保正金率等配置
 *
 */
public class TradeConfigManager {
    private static TradeConfigManager instance;

    private final String metalKey = "metalProperty";
    private final String baoZhengJinKey = "baoZhengJinRate";
    private final String tradeUnitKey = "tradeUnit";
    private final String quotePriceUnitKey = "quotePriceUnit";
    private final String configFileName = "tradeConfig.txt"; // 磁盘文件名称

    private TradeConfigManager() {

    }

    /**
     * synchronized, so the first caller both creates and loads the instance before any other
     * caller can see it.
     */
    public static synchronized TradeConfigManager getInstance() {
        if (instance == null) {
            instance = new TradeConfigManager();
            instance.loadConfig();
        }
        return instance;
    }

    /**
     * 从缓存文件加载配置，没有则读预置文件
     */
    public String loadConfig() {
        // The cached file comes first, and the preset asset is used only when that file is missing,
        // empty or not valid JSON. Returns the text used, which may be empty.
        String fileStr = CacheStorage.readCacheString(configFileName);
        // A cached file that is valid JSON but has no metalProperty object still counts as parsed,
        // so the asset is not read and the map gains nothing.
        if (TextUtils.isEmpty(fileStr) || !parseConfig(fileStr)) {
            String path = "trade" + File.separator + configFileName;
            fileStr = HexinUtils.readStringFromAssets(HexinApplication.getHxApplication().getAssets(), path);
            parseConfig(fileStr);
        }

        return fileStr;
    }

    /**
     * Initialized during construction, before getInstance calls loadConfig, even though it is
     * declared after that method.
     */
    private HashMap<String, HashMap<String, TradeUnitInfo>> configMap = new HashMap<String, HashMap<String, TradeUnitInfo>>();
    /**
     * parse
     * @param configStr
     * @return false when the text is empty or not a JSON object
     */
    private boolean parseConfig(String configStr) {
        if (TextUtils.isEmpty(configStr)) {
            return false;
        }
        JSONObject configObject = null;
        try {
            configObject = new JSONObject(configStr);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        if (configObject == null) {
            return false;
        }
        // Expected shape: metalProperty maps each metal to an object of sub-properties, each of
        // which is an object with baoZhengJinRate, tradeUnit and quotePriceUnit.
        JSONObject metalObject = configObject.optJSONObject(metalKey);
        if (metalObject == null) {
            return true;
        }
        String metal;
        HashMap<String, TradeUnitInfo> miniMap;
        JSONObject tempObject;
        JSONObject tradeUnitObject;
        Iterator<String> keys = metalObject.keys();
        TradeUnitInfo unitInfo;
        while (keys.hasNext()) {
            metal = keys.next();
            tempObject = metalObject.optJSONObject(metal);
            // Values that are not objects are skipped at both levels instead of failing the parse.
            if (tempObject == null) {
                continue;
            }
            miniMap = new HashMap<String, TradeUnitInfo>();
            Iterator<String> miniKeys = tempObject.keys();
            String miniProperty;
            while (miniKeys.hasNext()) {
                miniProperty = miniKeys.next();
                tradeUnitObject = tempObject.optJSONObject(miniProperty);
                if (tradeUnitObject == null) {
                    continue;
                }
                unitInfo = new TradeUnitInfo();
                // optString stores an empty string for any missing field.
                unitInfo.setBaoZhengJinRate(tradeUnitObject.optString(baoZhengJinKey));
                unitInfo.setTradeUnit(tradeUnitObject.optString(tradeUnitKey));
                unitInfo.setQuotePriceUnit(tradeUnitObject.optString(quotePriceUnitKey));
                miniMap.put(miniProperty, unitInfo);
            }
            // Replaces any earlier map for this metal as a whole.
            configMap.put(metal, miniMap);
        }
        return true;
    }


    /**
     * get
     * @param metal
     * @param miniMetal
     * @return
     */
    public TradeUnitInfo getTradeUnitInfo(String metal, String miniMetal) {
        // Null when either the metal or the sub-property is unknown.
        HashMap<String, TradeUnitInfo> miniMap = configMap.get(metal);
        if (miniMap == null) {
            return null;
        }
        return miniMap.get(miniMetal);
    }


    /**
     * 期货特有的配置信息
     */
    public static class TradeUnitInfo {
        private String baoZhengJinRate;// 保证金比例
        private String tradeUnit;// 交易单位
        private String quotePriceUnit;// 报价单位

        public String getBaoZhengJinRate() {
            return baoZhengJinRate;
        }

        public void setBaoZhengJinRate(String baoZhengJinRate) {
            this.baoZhengJinRate = baoZhengJinRate;
        }

        public String getTradeUnit() {
            return tradeUnit;
        }

        public void setTradeUnit(String tradeUnit) {
            this.tradeUnit = tradeUnit;
        }

        public String getQuotePriceUnit() {
            return quotePriceUnit;
        }

        public void setQuotePriceUnit(String quotePriceUnit) {
            this.quotePriceUnit = quotePriceUnit;
        }
    }
}
