/*
 * Loads the domestic market group configuration into QihuoConfigManager. On refresh it parses the
 * locally cached JSON and falls back to AppConfigStore's copy when the cache is empty; a server
 * result is parsed and, if valid, written to that cache. Parsed exchange, industry and
 * main-contract groups replace the manager's maps only together, and only when all three are
 * non-empty.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.sp.SpQihuoConfigData;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DomesticConfigLoader extends QihuoConfigManager.ConfigLoader
{
    public DomesticConfigLoader(QihuoConfigManager owner, int functionId, int serviceType)
    {
        // ConfigLoader is an inner class of QihuoConfigManager, so its constructor needs the owner
        // as enclosing instance.
        owner.super(functionId, serviceType);
        this.owner = owner;
    }

    final QihuoConfigManager owner;

    @Override
    public void doRefresh()
    {
        String configcontent = SpQihuoConfigData.INSTANCE.getGnCacheContent();
        if (TextUtils.isEmpty(configcontent))
        {
            configcontent = AppConfigStore.INSTANCE.getQihuoGuoNeiConfig();
        }
        parseConfig(configcontent);
    }

    @Override
    public boolean handleResult(@NotNull String content, long date, long dailyExpiry)
    {
        // 写本地一份
        if (parseConfig(content))
        {
            // Content is cached only after it parses, so an unparsable reply never replaces the
            // cache; the method reports true either way.
            SpQihuoConfigData.INSTANCE.setGnCacheContent(content);
        }
        return true;
    }

    /**
     * 解析配置内容。
     * @param config 配置内容
     */
    private boolean parseConfig(String config)
    {
        if (TextUtils.isEmpty(config))
        {
            return false;
        }

        try
        {
            JSONObject obj = new JSONObject(config);

            // 交易所
            JSONArray jsonArr = obj.getJSONArray("exchange");
            // getJSONArray throws JSONException when a key is missing, which the catch below logs
            // and turns into false.
            Map<String, MarketGroup> tempExchangeDataMap = parseGroups(jsonArr, null);
            // 板块
            jsonArr = obj.getJSONArray("industry");

            Map<String, MarketGroup> tempIndustryDataMap = parseGroups(jsonArr, null);
            //主力合约
            jsonArr = obj.getJSONArray("main");
            // Main-contract groups pass "main", so each one gets an "all-main" item instead of one
            // built from its own key.
            Map<String, MarketGroup> tempMainDataMap = parseGroups(jsonArr, "main");
            if (!tempIndustryDataMap.isEmpty() && !tempExchangeDataMap.isEmpty() && !tempMainDataMap.isEmpty())
            {
                owner.exchangeGroups = tempExchangeDataMap;
                owner.industryGroups = tempIndustryDataMap;
                owner.mainGroups = tempMainDataMap;
                return true;
            }
        }
        catch (JSONException e)
        {
            AppLog.logThrowable(e);
        }

        return false;
    }
}
