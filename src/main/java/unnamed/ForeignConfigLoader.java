/*
 * Loads the foreign market group configuration into QihuoConfigManager, with its own cache entry
 * and only exchange and industry groups. A refresh parses the cache or, when it is empty,
 * AppConfigStore's copy; a server result is cached once it parses. Both maps must be non-empty
 * before they replace the manager's guowei maps.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.sp.SpQihuoConfigData;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ForeignConfigLoader extends QihuoConfigManager.ConfigLoader
{
    public ForeignConfigLoader(QihuoConfigManager owner, int functionId, int serviceType)
    {
        // The qualified super call supplies the enclosing QihuoConfigManager that the inner
        // ConfigLoader requires.
        owner.super(functionId, serviceType);
        this.owner = owner;
    }

    final QihuoConfigManager owner;

    @Override
    public void doRefresh()
    {
        String configcontent = SpQihuoConfigData.INSTANCE.getGwCacheContent();
        if (TextUtils.isEmpty(configcontent))
        {
            configcontent = AppConfigStore.INSTANCE.getQihuoGuoWaiConfig();
        }
        parseConfig(configcontent);
    }

    @Override
    public boolean handleResult(@NotNull String content, long date, long dailyExpiry)
    {
        // The content is cached only when it parses; true is returned even when it does not.
        if (parseConfig(content))
        {
            SpQihuoConfigData.INSTANCE.setGwCacheContent(content);
        }
        return true;
    }

    private boolean parseConfig(String config)
    {
        if (TextUtils.isEmpty(config))
        {
            AppLog.logError("QiHuoConfigDataManager", "parseGuowaiConfig() --> config string is empty!");
            return false;
        }

        try
        {
            JSONObject obj = new JSONObject(config);
            // 交易所
            JSONArray jsonArr = obj.getJSONArray("exchange");
            // A missing "exchange" or "industry" key makes getJSONArray throw, which ends in a
            // logged false result.
            Map<String, MarketGroup> tempExchangeDataMap = parseGroups(jsonArr, null);

            // 板块
            jsonArr = obj.getJSONArray("industry");
            Map<String, MarketGroup> tempIndustryDataMap = parseGroups(jsonArr, null);

            if (!tempIndustryDataMap.isEmpty() && !tempExchangeDataMap.isEmpty())
            {
                owner.guoweiExchangeGroups = tempExchangeDataMap;
                owner.guoweiIndustryGroups = tempIndustryDataMap;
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
