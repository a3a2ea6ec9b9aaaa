/*
 * Holds a section-to-key-to-string map parsed from a JSON config and exposes feature switches read
 * from it. refresh first parses a cached copy, or the bundled asset when the cache is empty, and
 * then requests the remote copy; a reply that differs from the local text is cached and parsed.
 * Entries in the "switch" and "check" sections are converted from version lists into "true" or
 * "false" for the current internal version. getConfigValue triggers a new refresh when the
 * requester is neither succeeding nor busy, and both parsing and lookups lock configMap.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.http.NetCallState;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本控制
 * 开关为true, 表示在范围内
 */
public class VersionControl {

    /**
     * Its state decides in getConfigValue whether another refresh is started.
     */
    private AsyncJsonRequester requester;

    private static VersionControl instance;

    /**
     * Returns false unconditionally.
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Outer keys are the top-level JSON keys and inner maps hold each entry's "open" value,
     * converted for "switch" and "check". The whole map is rebuilt on every successful parse.
     */
    private HashMap<String, HashMap<String, String>> configMap = new HashMap<>();

    public static VersionControl getInstance() {
        if (instance == null) {
            instance = new VersionControl();
        }
        return instance;
    }

    /**
     * Reading the local config also parses it, so the map is filled before the network reply
     * arrives; the local text is passed along for comparison.
     */
    public void refresh() {
        String localConfig = readLocalConfig();
        requestConfig(localConfig);
    }

    private VersionControl() {
        requester = new AsyncJsonRequester();
    }

    private void requestConfig(final String localConfig) {
        String url = ResourceUrlManager.getStringByIdStatic(R.string.version_control_config);
        final long startTime = System.currentTimeMillis();
        AppLog.logDebug("HexinVersionControl", "request time: " + startTime);
        // The timing log goes to the UI thread. A reply identical to the local text returns true
        // without reparsing, because the map already holds that parse.
        requester.requestJson(url, new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String json) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long endTime = System.currentTimeMillis();
                        AppLog.logDebug("HexinVersionControl", "end time: " + endTime + "   所花费的时间为 " + (endTime - startTime));
                    }
                });
                if (TextUtils.equals(localConfig, json)) {
                    return true;
                }
                // The reply is cached before parsing, so it replaces the cache file even when
                // parseConfig rejects it.
                saveConfigFile(json);
                return parseConfig(json);
            }
        });
    }

    private void saveConfigFile(String json) {
        CacheStorage.writeCacheString("version_control_config.txt", json);
    }

    private String readLocalConfig() {
        String localJson = CacheStorage.readCacheString("version_control_config.txt");
        if (TextUtils.isEmpty(localJson)) {
            localJson = HexinUtils.readStringFromAssets(HexinApplication.getHxApplication().getAssets(), "version_control_config.txt");
        }
        if (!TextUtils.isEmpty(localJson)) {
            parseConfig(localJson);
        }
        return localJson;
    }

    /**
     * Returns false, leaving the map as it was, only when the text is not a JSON object. Otherwise
     * the map is cleared and rebuilt, and top-level values that are not objects are skipped. An
     * example input is {"switch":{"cacheSwitch":{"open":"100-120"}}}.
     */
    private boolean parseConfig(String configData) {
        JSONObject rootJson = null;
        try {
            rootJson = new JSONObject(configData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rootJson == null) {
            return false;
        }
        // Clearing and rebuilding happen under the same lock that getConfigValue takes, so a
        // lookup sees either the old map or the complete new one.
        synchronized (configMap) {
            configMap.clear();
            Iterator<String> keys = rootJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                JSONObject json = null;
                try {
                    json = rootJson.getJSONObject(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 特殊处理
                if (json == null) {
                    continue;  // 跳过本条循环
                }
                configMap.put(key, new HashMap<String, String>());
                parseSection(json, key);
            }
            return true;
        }
    }

    /**
     * 解析字段信息
     */
    private void parseSection(JSONObject jsonObject, String key) {
        if (jsonObject == null) {
            return;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String secKey = keys.next();
            if (TextUtils.isEmpty(secKey)) {
                continue;
            }
            JSONObject json = null;
            try {
                json = jsonObject.getJSONObject(secKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 特殊处理
            if (json == null) {
                continue;  // 跳过本条循环
            }
            // optString gives "" when "open" is absent, which both conversions below turn into
            // "false" and "true" respectively.
            String val = json.optString("open");
            //switch 与 check 表示的意义正好相反
            if (TextUtils.equals(key, "switch")) {
                val = String.valueOf(isInternalVersionListed(val));
            }
            if (TextUtils.equals(key, "check")) {
                val = String.valueOf(!isInternalVersionListed(val));
            }
            // Any section can set this global. Outside "switch" and "check" the raw string is
            // parsed, so only "true", in any letter case, sets it.
            if ("securityCheck".equals(secKey)) {
                SecurityConfig.securityCheck = Boolean.parseBoolean(val);
            }
            //put 操作
            if (configMap.get(key) != null) {
                configMap.get(key).put(secKey, val);
            } else {
                HashMap<String, String> sec = new HashMap<>();
                sec.put(secKey, val);
                configMap.put(key, sec);
            }
        }
        AppLog.logDebug("HexinVersionControl", "版本控制内存信息： " + configMap.toString());
    }

    /**
     * 用于从配置表获取版本号判断开关开闭
     */
    public static boolean isInternalVersionListed(String configVersion) {
        // Entries are comma-separated, each an exact version or an inclusive range such as
        // "105-110". Returns false for empty input, an unknown current version (-1), or no match;
        // malformed entries are skipped.
        if (TextUtils.isEmpty(configVersion)) {
            return false;
        }
        int version = HexinUtils.getCurrentInternalVersion();
        if (version == -1) {
            return false;
        }
        String[] str = configVersion.trim().split(",");
        for (int i = 0; i < str.length; i++) {
            if (TextUtils.isEmpty(str[i])) continue;
            if (NumberUtils.isDecimal(str[i])) {
                int temp = -1;
                try {
                    // A failed parse leaves temp at -1, which cannot match, because version -1 has
                    // already returned false.
                    temp = Integer.parseInt(str[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (temp == version) {
                    return true;
                }
            } else if (str[i].contains("-")) {
                String[] temp = str[i].split("-");
                if (temp.length == 2) {
                    try {
                        int small = Integer.parseInt(temp[0]);
                        int big = Integer.parseInt(temp[1]);
                        if (small <= version && version <= big) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取配置表中各开关的数据
     */
    private boolean getSwitchOrDefault(String key, boolean defaultSwitch) {
        // An empty key gives false regardless of defaultSwitch.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Values in "switch" are already "true" or "false" from parseSection, so the default
        // applies only when the key is absent.
        String switchVersion = getConfigValue("switch", key);
        if (TextUtils.isEmpty(switchVersion)) {
            return defaultSwitch;
        }
        return TextUtils.equals(Boolean.toString(true), switchVersion);
    }

    private String getConfigValue(String section, String key) {
        // Any other state, such as failure or not yet started, starts a refresh. The lookup below
        // still reads the current map right away without waiting for the reply.
        NetCallState state = requester.getState();
        if (state != NetCallState.Succ && state != NetCallState.Requesting) {
            refresh();
        }
        String value = null;
        synchronized (configMap) {
            HashMap<String, String> sec = configMap.get(section);
            if (sec != null) {
                value = sec.get(key);
            }
        }
        return value;
    }

    /**
     * Uses the configured sourceid as a key in the "check" section. The result is true only when
     * that entry is "true", meaning the current version is not in its list; a missing entry gives
     * false.
     */
    public static boolean isSourceIdAllowed() {
        String sourceId = MiddlewareProxy.getHangqingConfigManager().getConfigProperty("sourceid");
        String mSwitchValue = getInstance().getConfigValue("check", sourceId);
        if (TextUtils.isEmpty(mSwitchValue)) {
            return false;
        }
        return TextUtils.equals(Boolean.toString(true), mSwitchValue);
    }

    public static boolean isAppointmentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The source id check must pass first. Then the URL matches when it contains either of two
        // fixed appointment pages over http or https anywhere in the string.
        if (!isSourceIdAllowed()) {
            return false;
        }
        String urlEarly = ".*http(s?)://comment\\.futures-app\\.example/portal/futures/appointment/index\\.html.*";
        if (url.matches(urlEarly)) {
            return true;
        }
        urlEarly = ".*http(s?)://comment\\.futures-app\\.example/portal/futures/appointment/special_guide\\.html.*";
        return url.matches(urlEarly);
    }

    /**
     * 是否使用缓存
     *
     * @return true:使用缓存；false：不使用缓存
     */
    public static boolean isCacheSwitchOn() {
        // false when the key is not configured.
        return getInstance().getSwitchOrDefault("cacheSwitch", false);
    }

    /**
     * 行情WD开关
     *
     * @return true:开
     */
    public static boolean isHangqingWdOn() {
        // false when the key is not configured.
        return getInstance().getSwitchOrDefault("hangqingWD", false);
    }

    /**
     * 获取条件配置中的 shenHuangJinTrade 值
     */
    public static String getConditionConfig() {
        // Returns the raw string, or null when the section or key is absent.
        return getInstance().getConfigValue("conditionconfig", "shenHuangJinTrade");
    }

    /**
     * shenHuangJinTradeType 是否为 0
     */
    public static boolean isShenHuangJinTrade() {
        // Also true when the type is missing or not numeric, since that case yields 0.
        return getShenHuangJinTradeType() == 0;
    }

    /**
     * 获取 shenHuangJinTradeType 配置, 非数字时为 0
     */
    public static int getShenHuangJinTradeType() {
        String value = getInstance().getConfigValue("conditionconfig", "shenHuangJinTradeType");
        // Any value that isDigits rejects gives 0.
        if (NumberUtils.isDigits(value)) {
            return Integer.valueOf(value);
        }
        return 0;
    }

    /**
     * 判断当前内部版本是否不高于列表中的版本或在列表的区间内
     *
     * @param configVersion 配置列表
     */
    public static boolean isInternalVersionReachable(String configVersion) {
        // Unlike isInternalVersionListed, a single number here acts as an upper bound and ranges
        // are inclusive. For example, with version 107, "110" matches and "100-105" does not.
        // Unparsable numbers become 0.
        if (TextUtils.isEmpty(configVersion)) {
            return false;
        }
        int version = HexinUtils.getCurrentInternalVersion();
        if (version == -1) {
            return false;
        }
        String[] pieces = configVersion.split(",");
        for (String piece : pieces) {
            if (TextUtils.isEmpty(piece)) {
                continue;
            }
            if (NumberUtils.isDecimal(piece)) {
                int ivalue = NumberUtils.parseIntOrDefault(piece, 0);
                if (ivalue >= version) {
                    return true;
                }
            } else if (piece.contains("-")) {
                String[] temp = piece.split("-");
                if (temp.length == 2) {
                    int lower = NumberUtils.parseIntOrDefault(temp[0], 0);
                    int upper = NumberUtils.parseIntOrDefault(temp[1], 0);
                    if (version >= lower && version <= upper) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
