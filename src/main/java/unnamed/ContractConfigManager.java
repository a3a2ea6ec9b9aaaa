/*
 * Keeps the contract catalogue as a map from product code to StockInfo. doRefresh fills it from
 * the cached product JSON and passes that JSON to TradeServiceFacade. handleResult parses a new
 * server response, merges its entries over the current map, and writes the merged list, update
 * time and raw response back to SpQihuoConfigData, so the next doRefresh starts from that result.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.sp.SpQihuoConfigData;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractConfigManager extends DailyExpiry {
    private static final ContractConfigManager INSTANCE = new ContractConfigManager();

    /**
     * Keyed by product code, so a later entry with the same code replaces the earlier one.
     */
    private HashMap<String, StockInfo> contractMap = new HashMap<>();

    private ContractConfigManager() {
        super(true);
    }

    public static ContractConfigManager getInstance() {
        return INSTANCE;
    }

    @NotNull
    @Override
    public String getRequestUrl() {
        return ResourceUrlManager.getInstance().getStringById(com.evtanix.android.futures.R.string.contract_basic);
    }

    @Override
    public void doRefresh() {
        String cache = SpQihuoConfigData.INSTANCE.getCacheProdutInfo();
        // With no cached list, the bundled asset copy is used, so a first run still gets a
        // catalogue.
        if (TextUtils.isEmpty(cache)) {
            cache = AppConfigStore.INSTANCE.getCommdityInfoAssert();
        }
        for (StockInfo model : GsonUtil.fromJsonList(cache, StockInfo.class)) {
            contractMap.put(model.getProductCode(), model);
        }
        TradeServiceFacade.INSTANCE.initProductInfo(cache);
    }

    public HashMap<String, StockInfo> getContracts() {
        // Returns the live map, not a copy. handleResult swaps in a new map, so a map obtained
        // earlier keeps its old contents, while doRefresh writes into the current one.
        return contractMap;
    }

    @Override
    public long getBaseTime() {
        // The fcNow value recorded by the last applied handleResult.
        return SpQihuoConfigData.INSTANCE.getProdutInfoUpdateTime();
    }

    @Override
    public boolean handleResult(@NotNull String data, long fcBase, long fcNow) {
        try {
            String old = SpQihuoConfigData.INSTANCE.getCacheRawProdutInfo();
            // An unchanged raw response counts as success with no work. The raw copy is stored
            // last, only after a response has been fully applied.
            if (old.equals(data)) return true;

            JSONObject jsonObject = new JSONObject(data);
            String errorCode = jsonObject.optString("errorcode");
            // Any errorcode other than "0" is a failure, including a missing field, because
            // optString then returns an empty string.
            if (!"0".equals(errorCode)) {
                return false;
            }
            JSONObject result = jsonObject.optJSONObject("result");
            JSONArray jsonArray = result == null ? null : result.optJSONArray("list");
            if (jsonArray == null || jsonArray.length() == 0) {
                return false;
            }

            // Starting from a copy of the current map keeps products that the response leaves out,
            // while returned products overwrite by code.
            HashMap<String, StockInfo> newContractMap = new HashMap<>(contractMap);
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing or mistyped field skips only this item, and the rest of the list is
                // still applied.
                try {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    String exchangeName = jsonObj.getString("mariket_name");
                    String marketId = jsonObj.getString("market_id");
                    String exchangeId = jsonObj.getString("market_code");
                    String productName = jsonObj.getString("name");
                    String productCode = jsonObj.getString("code");
                    String priceUnit = jsonObj.getString("price_unit");
                    double minChange = jsonObj.getDouble("min_change");
                    String tradeUnit = jsonObj.getString("trade_unit");
                    double tradeAmount = jsonObj.getDouble("trade_amount");
                    double priceCoefficient = jsonObj.getDouble("price_coefficient");
                    StockInfo contract = new StockInfo();
                    contract.setProductName(productName);
                    contract.setMarketId(marketId);
                    contract.setExchangeId(exchangeId);
                    contract.setExchangeName(exchangeName);
                    contract.setProductCode(productCode);
                    contract.setPriceUnit(priceUnit);
                    contract.setTradeUnit(tradeUnit);
                    contract.setPriceCoefficient((float) priceCoefficient);
                    contract.setMinPriceChange((float) minChange);
                    contract.setTradeAmount((float) tradeAmount);
                    // Items that normalize() rejects are dropped.
                    boolean normalized = contract.normalize();
                    if (normalized) {
                        newContractMap.put(contract.getProductCode(), contract);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The merged values, not the raw response, become the cache that doRefresh and
            // TradeServiceFacade read.
            String newProductStrs = GsonUtil.toJson(newContractMap.values());
            SpQihuoConfigData.INSTANCE.setCacheProdutInfo(newProductStrs);
            SpQihuoConfigData.INSTANCE.setProdutInfoUpdateTime(fcNow);
            TradeServiceFacade.INSTANCE.initProductInfo(newProductStrs);
            contractMap = newContractMap;
            SpQihuoConfigData.INSTANCE.setCacheRawProdutInfo(data);
            return true;
        } catch (JSONException e) {
            // Malformed top-level JSON fails the whole update and leaves the map and caches
            // unchanged.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }
}
