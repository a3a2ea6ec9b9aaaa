/*
 * Classifies market ids by exact string comparison against fixed market numbers, all through
 * isOneOf, and maps exchange ids to localised names. The EQBasicStockInfo checks go through
 * matchesStockType, which also rejects codes ending in 8888, and some of them also depend on
 * ConfigUtils.isFeatureEnabled. isDelayStock reads the configured market groups from
 * QihuoConfigManager on each call.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Market code checks for plain market ids and EQBasicStockInfo, plus exchange name lookup.
 */
public class MarketTypeUtils {

    // 判断是否为 217、219 或 92 市场
    public static boolean isOptionOrSpread(String v) {
        // A null or empty v matches none of the ids, so the result is false.
        return isOneOf("217", v) || isOneOf("219", v) || isOneOf("92", v);
    }

    // 是否为 92 市场，第二个参数未使用
    public static boolean isOptionOrSpreadPair(String marketCode, String v) {
        return isOneOf("92", marketCode);
    }

    public static boolean isFuturesA(String v) {
        return isOneOf("16", v) || isOneOf("32", v);
    }

    public static boolean isFuturesB(String v) {
        return isOneOf("106", v) || isOneOf("64", v);
    }

    public static boolean isFuturesC(String v) {
        return isOneOf("97", v) || isOneOf("98", v) || isOneOf("100", v);
    }

    public static boolean isStockOrWarrant(String v) {
        return isOneOf("88", v) || isOneOf("216", v);
    }

    public static boolean isStock88(String v) {
        return isOneOf("88", v);
    }

    public static boolean isSpecial176(String v) {
        return isOneOf("176", v);
    }

    public static boolean isFundA(String v) {
        return isOneOf("66", v) || isOneOf("67", v) || isOneOf("65", v) || isOneOf("129", v);
    }

    public static boolean isCode65(String v) {
        return isOneOf("65", v);
    }

    public static boolean isFundB(String v) {
        return isOneOf("66", v) || isOneOf("67", v) || isOneOf("65", v) || isOneOf("129", v);
    }

    public static boolean isTradableStock(EQBasicStockInfo stock) {
        // 67 类型且代码不以 8888 结尾
        if (matchesStockType("67", stock)) {
            return true;
        }

        // 66 类型且功能开关打开时
        return matchesStockType("66", stock) && ConfigUtils.isFeatureEnabled();
    }

    public static boolean isTradableStockAlt(EQBasicStockInfo stock) {
        // 129 类型且代码不以 8888 结尾
        if (matchesStockType("129", stock)) {
            return true;
        }

        // 67 类型，或 66 类型且功能开关打开时
        return matchesStockType("67", stock) || matchesStockType("66", stock) && ConfigUtils.isFeatureEnabled();
    }

    public static boolean isFundC(String v) {
        return isOneOf("66", v) || isOneOf("67", v) || isOneOf("65", v) || isOneOf("129", v);
    }

    public static boolean isCode129(String v) {
        return isOneOf("129", v);
    }

    public static boolean isCode41(String v) {
        return isOneOf("41", v);
    }

    public static boolean isCode81(String v) {
        return isOneOf("81", v);
    }

    /**
     * v1 is the value sought and v2 the candidates. TextUtils.equals treats two nulls as equal, so
     * isOneOf(null, (String) null) is true.
     */
    public static boolean isOneOf(String v1, String ...v2) {
        for (String s : v2) {
            if (TextUtils.equals(v1, s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesStockType(String expectedType, EQBasicStockInfo stock) {
        if (stock == null || TextUtils.isEmpty(stock.getCode()) || TextUtils.isEmpty(stock.getMarket())) {
            return false;
        }

        // Example: market "67" with code "AU8888" is rejected because the code ends in 8888, while
        // "67" with "AU0001" matches.
        return isOneOf(expectedType, stock.getMarket()) && !isEndsWith8888(stock.getCode());
    }

    public static boolean isEndsWith8888(String code) {
        // Codes shorter than five characters are never counted as 8888 codes, so a code that is
        // just "8888" returns false here and still matches in matchesStockType.
        if (TextUtils.isEmpty(code) || code.length() < 5) {
            return false;
        }

        return code.endsWith("8888");
    }

    // 217、219 或 92 市场且代码以 CN 开头
    public static boolean isCnStock(EQBasicStockInfo basicStockInfo) {
        // Example: market "92" with code "CN01" is true; market "88", or a code starting with
        // lower-case "cn", is false.
        return basicStockInfo != null && isOptionOrSpread(basicStockInfo.getMarket()) && !TextUtils.isEmpty(basicStockInfo.getCode()) && basicStockInfo.getCode().startsWith("CN");
    }

    // 88 市场里按大盘处理的代码 000012
    public static boolean isDapanCode(String code) {
        return "000012".equals(code);
    }

    public static boolean isIndexSymbol(String symbol) {
        // Exact, case-sensitive match against three symbols.
        return "DJI".equals(symbol) || "IXIC".equals(symbol) || "SPX".equals(symbol);
    }

    @NotNull
    public static String getExchangeName(@Nullable String exchangeId) {
        if (exchangeId == null) {
            return "";
        }
        HexinApplication hxApplication = HexinApplication.getHxApplication();
        String name;
        // Matching is exact and case-sensitive, so "shfe" or an unknown id gives "". Names come
        // from the app's string resources and follow its current locale.
        switch (exchangeId) {
            case "SHFE":
                name = hxApplication.getString(R.string.trade_exchange_name_shfe);
                break;
            case "CZCE":
                name = hxApplication.getString(R.string.trade_exchange_name_czce);
                break;
            case "DCE":
                name = hxApplication.getString(R.string.trade_exchage_name_dce);
                break;
            case "CFFEX":
                name = hxApplication.getString(R.string.trade_exchage_name_cffex);
                break;
            case "INE":
                name = hxApplication.getString(R.string.trade_exchage_name_ine);
                break;
            default:
                name = "";
        }
        return name;
    }

    /**
     * Quotes of the foreign exchanges (MarketGroup2.EXCHANGES) come delayed: true when marketId is
     * a member of one of their market groups. The code does not matter.
     */
    public static boolean isDelayStock(String marketId, String code) {
        if (TextUtils.isEmpty(marketId)) {
            return false;
        }
        for (String exchange : MarketGroup2.EXCHANGES) {
            MarketGroup group = QihuoConfigManager.getInstance().getWaipanGroup(exchange);
            // Exchanges with no configured group or no member list are skipped rather than
            // failing.
            if (group == null || group.getMembers() == null) {
                continue;
            }
            for (MarketItem item : group.getMembers()) {
                if (item != null && marketId.equals(item.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The level sign (level one or two) belongs to the futures markets whose level two quotes a
     * permission opens (67, 66 and 129, as TradePermission.hasFuturesPermission reads them).
     */
    public static boolean shouldShowLevelSign(EQBasicStockInfo stock) {
        // Here the market is passed as v1 and the ids as candidates, the reverse of the other
        // checks; since equality is symmetric the result is the same. A null stock gives false.
        return stock != null && isOneOf(stock.getMarket(), "67", "66", "129");
    }
}
