/*
 * Keeps a table of futures main contracts and maps a main-contract code to the concrete contract
 * it currently points to. Data arrives through the TimestampUpdateHandler hooks: handleResult
 * stores a successful response and its times in SharedPrefs and parses it, while doRefresh
 * re-parses the cached copy. parseContracts turns the "list" text into a map keyed by concrete
 * contract code and swaps it in on the UI thread. findStockInfo and resolveMainContract look up
 * stock info and resolve codes ending in 9999 through findMatchingContract. They return the result
 * only when it is a valid trade code.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期货主力合约解析
 */
public class MainContractManager extends TimestampUpdateHandler {

    /**
     * findMatchingContract and resolveMainContract read through this shared instance even when
     * called on another instance.
     */
    private static final MainContractManager INSTANCE = new MainContractManager();
    /**
     * Keyed by the part after the colon in each "list" entry, with the part before the colon as
     * value. The map is replaced as a whole and never modified in place.
     */
    private Map<String, String> contractMap;

    public MainContractManager() {
        contractMap = new HashMap<String, String>();
    }

    public static MainContractManager getInstance() {
        return INSTANCE;
    }

    /**
     * 尝试解析主力合约对应的商品合约。
     *
     * @param basicStockInfo 合约信息
     */
    public EQBasicStockInfo resolveMainContract(EQBasicStockInfo basicStockInfo) {
        // Example: a code ending in 9999, in a market that isFundB accepts, is replaced by the
        // first contract sharing its letter prefix; any other code is kept as it is. In both cases
        // null is returned unless TradeCalcUtil accepts the market and code.
        if (basicStockInfo == null) return null;
        MainContractManager mainContractManager = getInstance();
        EQBasicStockInfo firstResult = null;
        //查找真实合约代码
        if (MainContractManager.isMainContractStock(basicStockInfo.getCode(),
                basicStockInfo.getMarket())) {
            firstResult = mainContractManager.findMatchingContract(basicStockInfo.getCode(),
                    basicStockInfo.getMarket());
        } else {
            firstResult = basicStockInfo;
        }
        if (firstResult == null) return null;
        if (TradeCalcUtil
                .isValidTradeCode(firstResult.getMarket(), firstResult.getCode())) {
            return firstResult;
        }
        return null;
    }

    /**
     * 查找期货合约对应的 StockInfo
     *
     * @param tradeCode  期货交易代码
     * @param marketCode 该合约的 市场 代码
     * @return EQBasicStockInfo 期货StockInfo
     */
    public EQBasicStockInfo findStockInfo(String tradeCode, String marketCode) {
        // When the middleware cache has no entry, a new info is built with the trade code as both
        // code and name. The market is always overwritten with marketCode, and the method can
        // still return null after resolveMainContract.
        if (TextUtils.isEmpty(tradeCode)) return null;
        EQBasicStockInfo eqBasicStockInfo = MiddlewareProxy.getStockInfo(tradeCode);
        if (eqBasicStockInfo == null) {
            //从缓存数据无法获取期货stockinfo  则自己新建stockinfo
            eqBasicStockInfo = new EQBasicStockInfo(tradeCode, tradeCode, marketCode);
        }
        eqBasicStockInfo.setMarket(marketCode);
        //处理主力合约
        eqBasicStockInfo = resolveMainContract(eqBasicStockInfo);
        return eqBasicStockInfo;
    }

    /**
     * 查找主力合约对应的最新合约。
     */
    private EQBasicStockInfo findMatchingContract(String code, String market) {
        EQBasicStockInfo resultInfo = null;
        MainContractManager mainContractManager = getInstance();
        Map<String, String> contractMap = mainContractManager.contractMap;
        // The map is empty until a response or cached copy has been parsed, so lookups return null
        // before then.
        if (contractMap.isEmpty()) return resultInfo;
        // Only letter prefixes from SymbolUtils are compared. The first map entry with the same
        // prefix wins, so HashMap order decides when several entries share a prefix.
        String inputCode = SymbolUtils.extractLetterPrefix(code);
        if (TextUtils.isEmpty(inputCode)) return resultInfo;
        Iterator<Map.Entry<String, String>> iterator = contractMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String contract = next.getKey();
            String matchingCode = SymbolUtils.extractLetterPrefix(contract);
            if (inputCode.equals(matchingCode)) {
                resultInfo = MiddlewareProxy.getStockInfo(contract);
                if (resultInfo == null) {
                    // When the cache has no entry, a new info is built with code and name set to
                    // the contract; its market is then taken from the input.
                    resultInfo = new EQBasicStockInfo();
                    resultInfo.setName(contract);
                    resultInfo.setCode(contract);
                }
                resultInfo.setMarket(market);
                break;
            }
        }
        return resultInfo;
    }

    /**
     * True for any non-empty code ending in "9999"; only the suffix is checked.
     */
    private static boolean endsWith9999(String code, String market) {
        if (TextUtils.isEmpty(code)) return false;
        return code.endsWith("9999");
    }

    /**
     * 判断是否是 主力合约
     */
    public static boolean isMainContractStock(String code, String market) {
        return MarketTypeUtils.isFundB(market) && endsWith9999(code, market);
    }

    /**
     * Matches the input exactly against the map keys, which are the concrete contract codes, using
     * a linear scan over the entries.
     */
    public boolean isMainContract(String tradeCode) {
        if (TextUtils.isEmpty(tradeCode)) return false;
        Map<String, String> continuousContractMap = contractMap;
        for (Map.Entry<String, String> entry : continuousContractMap.entrySet()) {
            if (tradeCode.equals(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getCurrentTime() {
        // Returns the group timestamp saved by handleResult.
        return SharedPrefs.getLong("sp_name_futures_main_contract",
                "sp_key_futures_main_contract");
    }

    @Override
    public long getBaseTime() {
        // Returns the update cycle that handleResult saves under this key.
        return SharedPrefs.getLong("sp_name_futures_main_contract",
                "sp_key_futures_content_time");
    }

    @Override
    public void doRefresh() {
        // Re-parses the response cached by handleResult; a parse error is only printed and the map
        // stays as it was.
        String content = SharedPrefs.getString("sp_name_futures_main_contract",
                "sp_key_futures_contract_content");
        if (!TextUtils.isEmpty(content)) {
            try {
                parseContracts(new JSONObject(content));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getRequestUrl() {
        return ResourceUrlManager.getStringByIdStatic(R.string.qihuo_main_contract);
    }

    /**
     * Example: the list "a:X1, b:Y2" is split on commas, trimmed and split on colons, giving X1→a
     * and Y2→b; entries without exactly one colon are skipped. An empty or missing list returns
     * early and keeps the old map, while a missing "result" object installs an empty map.
     */
    private void parseContracts(JSONObject jsonObject) {
        JSONObject innerJson = jsonObject.optJSONObject("result");
        final Map<String, String> contracts = new HashMap<String, String>();
        if (innerJson != null) {
            String contractCodes = innerJson.optString("list");
            if (TextUtils.isEmpty(contractCodes)) return;
            String[] contractInfos = contractCodes.split(",");
            if (contractInfos.length == 0) return;
            for (String codeInfo : contractInfos) {
                codeInfo = codeInfo.trim();
                String[] infos = codeInfo.split(":");
                if (infos.length == 2) {
                    contracts.put(infos[1], infos[0]);
                }
            }
        }
        // The map is swapped as a whole through the UI thread; until that runs, lookups still see
        // the old map.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contractMap = contracts;
            }
        });
    }

    @Override
    public boolean handleResult(@NotNull String content, long groupTime, long updateCycle) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if ("0".equals(jsonObject.optString("errorcode"))) {
                SharedPrefs.putLong("sp_name_futures_main_contract",
                        "sp_key_futures_main_contract", groupTime);
                SharedPrefs.putString("sp_name_futures_main_contract",
                        "sp_key_futures_contract_content", jsonObject.toString());
                SharedPrefs.putLong("sp_name_futures_main_contract",
                        "sp_key_futures_content_time", updateCycle);
                parseContracts(jsonObject);
                return true;
            } else {
                ToastUtils.show(jsonObject.optString("errormsg"));
            }
        } catch (JSONException ex) {
            CommonKt.logException(ex);
        }
        return false;
    }
}
