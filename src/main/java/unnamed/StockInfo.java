/*
 * Describes one product read from JSON through Gson field names, with tick size, trade amount,
 * volume multiple and price coefficient. normalize, from Validatable, rejects entries without a
 * product code, fills a missing exchangeId from marketId through a fixed table, upper-cases the
 * product code and derives volumeMultiple when it is not positive.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 股票信息，其中包含合约代码，名称相关的信息。
 */
public class StockInfo implements Validatable {
    /**
     * exchangeCodeMap maps exchange names to market ids and codeExchangeMap the reverse; only
     * codeExchangeMap is read in this class.
     */
    private static final Map<String, String> exchangeCodeMap = new HashMap<>();
    private static final Map<String, String> codeExchangeMap = new HashMap<>();

    static {
        exchangeCodeMap.put("SHFE", "65");
        codeExchangeMap.put("65", "SHFE");
        exchangeCodeMap.put("DCE", "66");
        codeExchangeMap.put("66", "DCE");
        exchangeCodeMap.put("CZCE", "67");
        codeExchangeMap.put("67", "CZCE");
        exchangeCodeMap.put("CFFEX", "129");
        codeExchangeMap.put("129", "CFFEX");
        // INE maps forward to 65 with no reverse entry, so a marketId of 65 always resolves to
        // SHFE.
        exchangeCodeMap.put("INE", "65");
    }

    @SerializedName("market_id")
    private String marketId;
    @SerializedName("exchange_id")
    private String exchangeId;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("exchange_name")
    private String exchangeName;
    @SerializedName("product_code")
    private String productCode;
    @SerializedName("min_price_change")
    private float minPriceChange;
    @SerializedName("trade_amount")
    private float tradeAmount;
    @SerializedName("volume_multiple")
    private float volumeMultiple;
    @SerializedName("price_unit")
    private String priceUnit;
    @SerializedName("trade_unit")
    private String tradeUnit;
    // 价格系数
    @SerializedName("price_coefficient")
    private float priceCoefficient = 1; // 默认为1

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public void setTradeUnit(String tradeUnit) {
        this.tradeUnit = tradeUnit;
    }

    public float getMinPriceChange() {
        return minPriceChange;
    }

    public void setMinPriceChange(float minPriceChange) {
        this.minPriceChange = minPriceChange;
    }

    public void setTradeAmount(float tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    public void setPriceCoefficient(float priceCoefficient) {
        this.priceCoefficient = priceCoefficient;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    @Override
    public boolean normalize() {
        // False marks the entry unusable; every other field may still be missing when true is
        // returned.
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        if (TextUtils.isEmpty(exchangeId)) {
            // Only a missing exchangeId is filled, and an unknown marketId leaves it null.
            exchangeId = codeExchangeMap.get(marketId);
        }
        // Stores the code in upper case, e.g. "rb" becomes "RB".
        productCode = productCode.toUpperCase();
        // A zero or negative multiple is derived as priceCoefficient × tradeAmount, e.g. 1 and 10
        // give 10; with tradeAmount unset it stays 0.
        if (volumeMultiple <= 0) {
            volumeMultiple = priceCoefficient * tradeAmount;
        }
        return true;
    }
}
