/*
 * Keeps a concurrent map of futures contract codes parsed from a comma-separated list, filled
 * either from a successful server response (handleResult) or from the copy cached in shared
 * preferences (doRefresh). Both paths go through parseContractList, which clears and refills the
 * map, so a lookup during a reload may find it empty. findStockInfo then matches contracts by
 * their leading letters. getCurrentTime and getBaseTime read back the two times that handleResult
 * stores.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期货连续合约管理
 * <p>
 * 获取交易期货连续合约
 */

public class ContinuousContractManager extends TimestampUpdateHandler {

    /**
     * Single shared instance created eagerly at class load; findStockInfo reads the map through
     * it.
     */
    private static ContinuousContractManager INSTANCE = new ContinuousContractManager();

    //key mainContract 主力合约 value continuousContract 连续合约
    private Map<String, String> contractMap = new ConcurrentHashMap<>();

    public static ContinuousContractManager getInstance() {
        return INSTANCE;
    }

    /**
     * Matches on the letter prefix only, so any listed key sharing the argument's leading letters
     * qualifies; with several matches, the first one met in the map's unordered iteration wins.
     * Unknown keys get a new info whose code and name are the key itself.
     */
    public EQBasicStockInfo findStockInfo(String mainContract, String market) {
        Map<String, String> contractMap = getInstance().contractMap;
        if (contractMap.isEmpty())
            return null;

        String codeSrc = SymbolUtils.extractLetterPrefix(mainContract);
        if (TextUtils.isEmpty(codeSrc))
            return null;

        for (Map.Entry<String, String> entry : contractMap.entrySet()) {
            String key = entry.getKey();
            String codeDst = SymbolUtils.extractLetterPrefix(key);
            if (codeSrc.equals(codeDst)) {
                EQBasicStockInfo stockInfo = MiddlewareProxy.getStockInfo(key);
                if (stockInfo == null) {
                    stockInfo = new EQBasicStockInfo();
                    stockInfo.setCode(key);
                    stockInfo.setName(key);
                }
                stockInfo.setMarket(market);
                return stockInfo;
            }
        }

        return null;
    }

    private void parseContractList(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        // Cleared before any check, so a response without "result" or "list" leaves the map empty
        // rather than keeping old entries.
        contractMap.clear();

        if (result == null) {
            return;
        }

        String list = result.optString("list");

        if (TextUtils.isEmpty(list)) {
            return;
        }

        String[] split = list.split(",");
        if (split.length == 0) {
            return;
        }

        for (String s : split) {
            // Each item "A:B" is trimmed and stored as key B, value A; items without exactly one
            // colon are skipped, and a repeated B keeps the last value.
            String[] token = s.trim().split(":");
            if (token.length == 2) {
                contractMap.put(token[1], token[0]);
            }
        }
    }

    /**
     * Reads back the time that handleResult saves under the main-contract key from its
     * mainContractTime argument.
     */
    @Override
    public long getCurrentTime() {
        return SharedPrefs.getLong("sp_name_futures_continuous_contract", "sp_key_futures_main_contract");
    }

    @Override
    public long getBaseTime() {
        return SharedPrefs.getLong("sp_name_futures_continuous_contract", "sp_key_futures_content_time");
    }

    @Override
    public void doRefresh() {
        String old = SharedPrefs.getString("sp_name_futures_continuous_contract", "sp_key_futures_contract_content");
        if (!TextUtils.isEmpty(old)) {
            try {
                JSONObject json = new JSONObject(old);
                parseContractList(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NotNull
    @Override
    public String getRequestUrl() {
        return ResourceUrlManager.getStringByIdStatic(R.string.qihuo_continuous_contract);
    }

    @Override
    public boolean handleResult(@NotNull String result, long mainContractTime, long contentTime) {
        try {
            JSONObject json = new JSONObject(result);
            String errorCode = json.optString("errorcode");
            // Only error code "0" counts as success: the raw JSON and both times are persisted
            // before parsing, so doRefresh can rebuild the same map later; any other code shows
            // the server's message and returns false.
            if ("0".equals(errorCode)) {
                SharedPrefs.putLong("sp_name_futures_continuous_contract", "sp_key_futures_main_contract", mainContractTime);
                SharedPrefs.putString("sp_name_futures_continuous_contract", "sp_key_futures_contract_content", json.toString());
                SharedPrefs.putLong("sp_name_futures_continuous_contract", "sp_key_futures_content_time", contentTime);
                parseContractList(json);
                return true;
            } else {
                ToastUtils.show(json.optString("errormsg"));
            }
        } catch (JSONException e) {
            CommonKt.logException(e);
        }
        return false;
    }
}
