/*
 * Lazily created singleton that keeps market configuration in memory. It owns three loaders:
 * domestic and foreign group loaders, which request content through MiddlewareProxy and write the
 * exchange, industry and main maps here, and a URL-based market loader that fills marketItems.
 * refreshAll starts every loader, while each group getter starts its loader on first use and then
 * reads whatever maps have been parsed so far, so a getter can return null until a load succeeds.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.sp.SpQihuoConfigData;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QihuoConfigManager
{
    private static QihuoConfigManager instance;

    private QihuoConfigManager()
    {
        // Field initializers run before this body, so marketLoader already exists when its request
        // gets the no-cache header.
        marketLoader.getParams().put("Cache-Control", "no-cache");
    }

    public static QihuoConfigManager getInstance()
    {
        if (instance == null)
        {
            instance = new QihuoConfigManager();
        }
        return instance;
    }

    /**
     * Each loader is built while this manager is still being constructed and keeps it as owner;
     * the two numbers are passed on as the function id and service type of its request.
     */
    private ConfigLoader domesticLoader = new DomesticConfigLoader(this,2296, 4065);

    private ConfigLoader foreignLoader = new ForeignConfigLoader(this,2274, 4022);

    private DailyExpiry marketLoader = new DailyExpiry()
    {
        @Override
        public long getBaseTime()
        {
            return SpQihuoConfigData.INSTANCE.getMarketLastTime();
        }

        @NotNull
        @Override
        public String getRequestUrl()
        {
            return ResourceUrlManager.getStringByIdStatic(com.evtanix.android.futures.R.string.qihuo_market_url);
        }

        @Override
        public void doRefresh()
        {
            // Prefers the cached market content and falls back to AppConfigStore when the cache is
            // empty.
            String configcontent = SpQihuoConfigData.INSTANCE.getQihuoMarketContent();
            if (TextUtils.isEmpty(configcontent))
            {
                configcontent = AppConfigStore.INSTANCE.getQihuoMaketConfig();
            }
            parseConfig(configcontent);
        }

        @Override
        public long getCurrentTime()
        {
            return System.currentTimeMillis();
        }

        @Override
        public boolean handleResult(@NotNull String content, long date, long dailyExpiry)
        {
            // Unlike the group loaders, the result counts only when it parses; on success the
            // expiry is stored as the base time that getBaseTime reads back.
            if (parseConfig(content))
            {
                //数据更新本地存一下。
                SpQihuoConfigData.INSTANCE.setMarketLastTime(dailyExpiry);
                SpQihuoConfigData.INSTANCE.setQihuoMarketContent(content);
                return true;
            }
            return false;
        }
    };

    public void refreshAll()
    {
        domesticLoader.startRefresh();
        foreignLoader.startRefresh();
        marketLoader.startRefresh();
    }

    public void refreshMarket(String type)
    {
        // Only "guonei" and "waipan" trigger a refresh, any other string does nothing, and a null
        // type throws NullPointerException from the String switch.
        switch (type)
        {
            case "guonei":
                domesticLoader.refreshAt(-100L);
                break;
            case "waipan":
                foreignLoader.refreshAt(-100L);
                break;
        }
    }

    /**
     * 解析市场信息。
     * @param config 内容。
     * @return true成功，false失败。
     */
    private boolean parseConfig(String config)
    {
        if (TextUtils.isEmpty(config))
            return false;
        try
        {
            JSONArray pahseInfos = new JSONArray(config);
            // LinkedHashMap keeps the array order; a repeated group id replaces the earlier
            // entry's value but keeps its position.
            Map<String, MarketGroup2> items = new LinkedHashMap<>();
            for (int i = 0; i < pahseInfos.length(); i++)
            {
                JSONObject pahseobj = pahseInfos.optJSONObject(i);
                MarketGroup2 marketItem = MarketGroup2.parse(pahseobj);
                if (marketItem != null)
                {
                    items.put(marketItem.getGroupId(), marketItem);
                }
            }
            // An array with no parsable entry leaves the previous marketItems in place.
            if (!items.isEmpty())
            {
                this.marketItems = items;
                return true;
            }
        }
        catch (JSONException e)
        {
            AppLog.logThrowable(e);
        }
        return false;
    }

    /**
     * 根据key 获取国内组合数据。
     */
    public MarketGroup getGuoneiGroup(String key)
    {
        if (TextUtils.isEmpty(key))
            return null;
        if (!domesticLoader.isStarted())
        {
            domesticLoader.startRefresh();
        }
        MarketGroup data = null;
        // Exchange groups are searched before industry groups, so a key present in both resolves
        // to the exchange group.
        if (exchangeGroups != null && !exchangeGroups.isEmpty())
        {
            data = exchangeGroups.get(key);
        }

        if (data == null)
        {
            if (industryGroups != null && !industryGroups.isEmpty())
            {
                data = industryGroups.get(key);
            }
        }
        return data;
    }

    Map<String, MarketGroup> exchangeGroups;

    Map<String, MarketGroup> industryGroups;

    Map<String, MarketGroup> mainGroups;

    /**
     * 获取主力合约组。
     */
    public MarketGroup getMainGroup(String key)
    {
        // Same lazy start as getGuoneiGroup, but only the main-contract map is searched.
        if (TextUtils.isEmpty(key))
            return null;
        if (!domesticLoader.isStarted())
        {
            domesticLoader.startRefresh();
        }
        if (mainGroups != null && !mainGroups.isEmpty())
        {
            return mainGroups.get(key);
        }
        return null;
    }

    Map<String, MarketGroup> guoweiExchangeGroups;

    Map<String, MarketGroup> guoweiIndustryGroups;

    /**
     * 根据key 获取国外组合数据。
     */
    public MarketGroup getWaipanGroup(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            AppLog.logError("QiHuoConfigDataManager", "getGuoWaiGroupData()--> marketKey is empty");
            return null;
        }

        if (!foreignLoader.isStarted())
        {
            foreignLoader.startRefresh();
        }
        MarketGroup data = null;

        if (guoweiExchangeGroups != null && !guoweiExchangeGroups.isEmpty())
        {
            data = guoweiExchangeGroups.get(key);
        }
        if (data == null)
        {
            if (guoweiIndustryGroups != null && !guoweiIndustryGroups.isEmpty())
            {
                data = guoweiIndustryGroups.get(key);
            }
        }
        return data;
    }

    /**
     * Inner class, so each instance is tied to a QihuoConfigManager; subclasses override doRefresh
     * and handleResult, and server replies arrive through receive.
     */
    abstract class ConfigLoader extends DailyExpiry implements DataReceiver
    {
        private int functionId;

        private int serviceType = 0;

        public ConfigLoader(int functionId, int serviceType)
        {
            this.functionId = functionId;
            this.serviceType = serviceType;
        }
        /**
         * 解析需要分组Value的组合。
         * @param json 内容。
         * @param extraPresent 用于生成“全部”项的键。如果不提供，则使用组合自身的key。
         * @return 解析后的结果。
         */
        protected Map<String, MarketGroup> parseGroups(JSONArray json, String extraPresent)
        {
            // A HashMap, so the JSON group order is not kept, and a repeated key keeps the last
            // group.
            Map<String, MarketGroup> map = new HashMap<>();
            for (int i = 0; i < json.length(); i++)
            {
                MarketGroup group = MarketGroup.parse(json.optJSONObject(i), extraPresent);
                if (group != null && !TextUtils.isEmpty(group.getKey()))
                {
                    map.put(group.getKey(), group);
                }
            }
            if (map.isEmpty())
            {
            }
            return map;
        }

        @Override
        public void request()
        {
        }

        @Override
        public void scheduleRequest(long date, long dailyExpiry)
        {
            // A client instance id is allocated for this loader here and released in receive once
            // a response arrives.
            MiddlewareProxy.request(functionId, serviceType, ClientInstanceRegistry.tryAllocateInstanceId(this),
                    262144, "");
        }

        @Override
        public long getBaseTime()
        {
            return 0;
        }

        @Override
        public long getCurrentTime()
        {
            return System.currentTimeMillis();
        }

        @Override
        public void receive(ResponseData response)
        {
            // Only a BinaryMessage of type 5 is decoded, as GBK; if decoding fails, body stays
            // null and nothing is handled. Date and expiry are passed as 0.
            if (response instanceof BinaryMessage)
            {
                BinaryMessage msg = (BinaryMessage) response;
                if (msg.getType() == 5)
                {
                    String body = null;
                    try
                    {
                        body = new String(msg.getData(), "GBK");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(body))
                    {
                        handleResult(body, 0, 0);
                    }
                }
            }
            // Runs after every response, handled or not, so the id allocated in scheduleRequest is
            // freed.
            ClientInstanceRegistry.releaseInstanceId(this);
        }
    }

    /**
     * Null until the market loader's first successful parse; the getter returns the map itself.
     */
    private Map<String, MarketGroup2> marketItems;

    public Map<String, MarketGroup2> getMarketItems()
    {
        return marketItems;
    }
}
