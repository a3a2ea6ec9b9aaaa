/*
 * Caches branch configuration strings in a JSON object saved as text through AppConfigStore's
 * YybnatureData. Both request methods send ids 12450 and 3850 through MiddlewareProxy with this
 * store as receiver, and receive merges the response's "data" entries into the cache and saves it.
 * getYybValue reads entries by "type_key" and, when a server is selected, lets ServerConfigManager
 * supply the value with the cached one as default. loadYybCache replaces the cache with the stored
 * text.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class YybPropertyStore implements DataReceiver {
    private static final String[] emptyArray = {};

    private SafeJsonObject yybCache = SafeJsonObject.factory.create();

    /**
     * Empty key or type gives "". Example: key "123" with type "ip" looks up "ip_123".
     */
    public String getYybValue(String key, String type) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
            return "";
        }
        String property = buildCacheKey(key, type);
        if (ServerConfigManager.getInstance().hasSelectedServer()) {
            return ServerConfigManager.getInstance().getConnectInfo(property, yybCache.optString( property, ""));
        } else {
            return yybCache.optString( property, "");
        }
    }

    public void loadYybCache() {
        String yybnatureData = AppConfigStore.INSTANCE.getYybnatureData();
        // Replaces the whole cache, so entries merged before loading are lost.
        yybCache = SafeJsonObject.factory.parse(yybnatureData);
    }

    public static String buildCacheKey(String key, String type) {
        return type + "_" + key;
    }

    /**
     * 请求营业部配置信息
     */
    public void requestYybInfo(WeituoYYBInfo yybInfo) {
        // Frees any id still held by this receiver before allocating a new one for the request.
        ClientInstanceRegistry.releaseInstanceId(this);
        String qsid = yybInfo.getBrokerId();
        String yybid = yybInfo.getCompanyId();
        String futureSupportipv6Flag = IpAddressUtils.getIpv6Flag(); // ipv6标记
        // Body example: broker "B", company "C" and flag "1" give
        // "yybinfo=B_C;\r\nyybtype=ctp\r\nsupportipv6=1".
        MiddlewareProxy.request(12450,
                3850,
                ClientInstanceRegistry.tryAllocateInstanceId(this),
                "yybinfo=" + qsid + "_" + yybid + ";\r\n" + "yybtype=ctp\r\nsupportipv6=" + futureSupportipv6Flag, true, true);
    }

    /**
     * 请求所有营业部配置信息
     */
    public void requestAllYybInfo() {
        // Skipped while user info is temporary.
        if (MiddlewareProxy.isUserInfoTemp()) {
            return;
        }
        ClientInstanceRegistry.releaseInstanceId(this);
        FuturesYybInfoManager yybInfoManager = WeituoAccountManager.getInstance().getAccountStore();
        StringBuilder sb = new StringBuilder();
        sb.append("yybinfo=");
        boolean containMoni = false;
        List<String> companyIdList = new ArrayList<>();
        for (AccountGroup accountGroup : yybInfoManager.getItems()) {
            WeituoYYBInfo yybInfo = accountGroup.getYybInfo();
            if (yybInfo.isMoniYyb()) {
                containMoni = true;
            }
            sb.append(yybInfo.getBrokerId());
            sb.append("_");
            sb.append(yybInfo.getCompanyId());
            sb.append(";");
            companyIdList.add(yybInfo.getCompanyId());
        }
        // When no group reports isMoniYyb, the ids of WeituoYYBInfo.monifuturesInfo are appended.
        // Example: groups B1_C1 and B2_C2 give "yybinfo=B1_C1;B2_C2;" plus those ids, then
        // "\r\nyybtype=ctp", with no supportipv6 line.
        if (!containMoni) {
            sb.append(WeituoYYBInfo.monifuturesInfo.getBrokerId());
            sb.append("_");
            sb.append(WeituoYYBInfo.monifuturesInfo.getCompanyId());
            sb.append(";");
            companyIdList.add(WeituoYYBInfo.monifuturesInfo.getCompanyId());
        }
        // Every company id in the body, including an appended one, goes to IpPoolManager before
        // the request is sent.
        IpPoolManager.getInstance().refreshIps(companyIdList.toArray(emptyArray));
        sb.append("\r\n");
        sb.append("yybtype=ctp");
        MiddlewareProxy.request(12450,
                3850,
                ClientInstanceRegistry.tryAllocateInstanceId(this), sb.toString(), true, true);
    }

    @Override
    public void receive(ResponseData responseData) {
        ClientInstanceRegistry.releaseInstanceId(this);
        if (responseData instanceof BinaryMessage) {
            parseYybData((BinaryMessage) responseData);
        }
    }

    private void parseYybData(BinaryMessage binary) {
        byte[] payload = binary.getPayload();
        String string = new String(payload, StandardCharsets.UTF_8);

        SafeJsonObject json = SafeJsonObject.factory.parse(string);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String yybid = iterator.next();
                String property = data.optString(yybid);
                // Response keys are stored as given, so getYybValue finds them only if they
                // already have the "type_key" form; a repeated key overwrites the cached value.
                yybCache.putOpt(yybid, property);
            }
            // 保存营业部数据
            AppConfigStore.INSTANCE.setYybnatureData(yybCache.toString());
        }
    }

    @Override
    public void request() {
        // nothing to do here
    }
}
