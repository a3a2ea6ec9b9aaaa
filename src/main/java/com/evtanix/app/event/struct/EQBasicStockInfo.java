/*
 * Holds one instrument's identity (code, name, pinyin, market and star), plus an optional map of
 * extra string parameters, and supplies validity checks, an expiry test, identity by code and a
 * small JSON round trip. Every code assignment goes through setCode, so the derived category stays
 * in step with the code. Expiry first reads a four-digit year-month suffix from the name and
 * checks it against server time. It then compares the code's last four digits with the entry
 * ContinuousContractManager returns for this code and market. equals, hashCode and isSameStock all
 * treat a non-empty code as the stock's identity.
 */
package com.evtanix.app.event.struct;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ContinuousContractManager;
import unnamed.ServerTimeManager;
import unnamed.SymbolUtils;

/**
 * 描述：股票基本信息
 */

public class EQBasicStockInfo implements Serializable, Cloneable {


    private static final long serialVersionUID = -8534368953001343968L;

    /**
     * Shared by every instance and reset to server time on each isExpired call before the year and
     * month are read; being static, it is not serialized.
     */
    private static Calendar calendar = Calendar.getInstance();
    /**
     * Optional extra key/value pairs; it stays null until setMoreParams is called, and it is
     * protected so subclasses can read it directly.
     */
    protected HashMap<String, String> moreParams;
    /**
     * 股票代码
     */
    @SerializedName("code")
    private String code;//股票代码

    /**
     * 股票名称
     */
    @SerializedName("name")
    private String name;

    @SerializedName("pinYin")
    private String pinYin;//拼音

    @SerializedName("market")
    private String market;//市场

    @SerializedName("star")
    private String star;//星级

    /**
     * Has no getter or setter; only setCode writes it, recomputing it from the code with
     * SymbolUtils.extractLetterPrefix, and toString prints it.
     */
    private String category;

    public EQBasicStockInfo() {

    }

    /**
     * The code goes through setCode so that category is filled; market, pinYin and star stay null,
     * so isValid is false until a market is set.
     */
    public EQBasicStockInfo(String stockName, String stockCode) {
        super();
        setCode(stockCode);
        this.name = stockName;

    }

    public EQBasicStockInfo(String stockName, String stockCode, String stockMarket) {
        super();
        setCode(stockCode);
        this.name = stockName;
        this.market = stockMarket;
    }

    public EQBasicStockInfo(String stockName, String stockCode, String stockPinY, String stockMarket, String star) {
        super();
        setCode(stockCode);
        this.name = stockName;
        this.pinYin = stockPinY;
        this.market = stockMarket;
        this.star = star;
    }

    /**
     * Copies code, name, market, pinYin and star; moreParams is not copied, and category is
     * recomputed from the code.
     */
    public EQBasicStockInfo(EQBasicStockInfo stockInfo) {
        super();
        setCode(stockInfo.getCode());
        this.name = stockInfo.getName();
        this.market = stockInfo.getMarket();
        this.pinYin = stockInfo.getPinYin();
        this.star = stockInfo.getStar();
    }

    public HashMap<String, String> getMoreParams() {
        return moreParams;
    }

    public void setMoreParams(HashMap<String, String> moreParams) {
        this.moreParams = moreParams;
    }

    /**
     * Returns failValue when no map is set and when the key is absent or maps to null; for
     * example, with moreParams {a=1}, getMoreParam("b", "0") gives "0".
     */
    public String getMoreParam(String payload, String failValue) {
        if (moreParams == null) {
            return failValue;
        }

        String val = moreParams.get(payload);
        if (val == null) {
            return failValue;
        }

        return val;
    }

    public String getCode() {
        return code;
    }

    /**
     * Also refreshes category, so assigning the code field directly would leave category out of
     * step.
     */
    public void setCode(String code) {
        this.code = code;
        this.category = SymbolUtils.extractLetterPrefix(code);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getStar() {
        return star;
    }

    /**
     * Rejects null, text that is blank after trimming, the literal "null" and "-1"; the literal
     * checks compare the untrimmed value, so " -1" is accepted.
     */
    public static boolean isValidMarket(String market) {
        return ((market != null) && !"".equals(market.trim()) && !"null".equals(market)) && !"-1".equals(market);
    }

    /**
     * Same rules as isValidMarket without the "-1" rejection; isValidCode below applies the same
     * three checks to a code.
     */
    public static boolean isValidName(String stockName) {
        return (stockName != null) && !"".equals(stockName.trim()) && !"null".equals(stockName);
    }

    public static boolean isValidCode(String stockCode) {
        return stockCode != null && !"".equals(stockCode.trim()) && !"null".equals(stockCode);
    }

    /**
     * Code, name and market must all pass; pinYin and star are not checked.
     */
    public boolean isValid() {
        return isValidCode(code) && isValidName(name) && isValidMarket(market);
    }

    /**
     * 根据股票名称或代码判断是否是过期股票
     *
     * @return true为已过期 false为没过期
     */
    public boolean isExpired() {
        // Name rule: applies only to names of at least four characters whose last four parse as an
        // integer; a non-numeric suffix throws, the exception is swallowed, and the code rule is
        // tried next.
        if (isValidName(name) && name.length() >= 4) {
            final String lastFourFontForName = name.substring(name.length() - 4);
            try {
                final int formatValue = Integer.parseInt(lastFourFontForName);
                calendar.setTime(new Date(ServerTimeManager.INSTANCE.getServerTimeMillis()));
                final int currentYear = calendar.get(Calendar.YEAR);
                //Calendar.MONTH起始值从0开始
                final int currentMonth = calendar.get(Calendar.MONTH) + 1;
                //合约年份，如1705表示当前世纪的17年5月
                int nextYear = currentYear / 100 * 100 + formatValue / 100;
                // Example: suffix 1705 with server year 2018 gives 2000 + 17 = 2017, which is
                // below 2018, so the stock is expired. In 2017, month 6, the years tie and month 5
                // < 6, so it is also expired. In 2017, month 5, neither holds, and the code rule
                // runs.
                if (nextYear < currentYear) {
                    return true;
                }
                int nextMonth = formatValue % 100;
                if ((nextYear == currentYear) && nextMonth < currentMonth) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        // Code rule: a missing entry from ContinuousContractManager, an entry without a valid
        // code, or an entry code shorter than four characters all mean not expired.
        if (isValidCode(code) && code.length() >= 4) {
            ContinuousContractManager manager = ContinuousContractManager.getInstance();
            EQBasicStockInfo stockInfo = manager.findStockInfo(code, market);
            if (stockInfo == null || !stockInfo.hasCode()) {
                return false;
            }
            String originCode = stockInfo.getCode();
            if (originCode.length() < 4) {
                return false;
            }
            try {
                // Compares the last four characters of both codes as integers; for example, this
                // code ending in 1705 against an entry ending in 1709 gives 1705 < 1709, so it is
                // expired. A parse failure is swallowed and ends in false.
                int currentCode = Integer.parseInt(code.substring(code.length() - 4));
                int newestCode = Integer.parseInt(originCode.substring(originCode.length() - 4));
                if (currentCode < newestCode) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Case-insensitive check that the name starts with "lme"; a null name gives false.
     */
    public boolean isLme() {
        return this.name != null && this.name.toLowerCase().startsWith("lme");
    }

    public boolean hasMarket() {
        return isValidMarket(this.getMarket());
    }

    public boolean hasName() {
        return isValidName(this.getName());
    }

    public boolean hasCode() {
        return isValidCode(this.getCode());
    }

    @Override
    public boolean equals(Object o) {
        // Equal when this instance's code is non-empty and both codes match; otherwise it falls
        // back to Object identity, so two instances with empty codes are equal only if they are
        // the same object.
        if (o instanceof EQBasicStockInfo) {
            EQBasicStockInfo stockInfo = (EQBasicStockInfo) o;
            if (!TextUtils.isEmpty(code)
                    && TextUtils.equals(code, stockInfo.code)
            ) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals: a non-empty code hashes by its text, so stocks with the same code share
        // a hash; an empty or null code uses the identity hash.
        if (!TextUtils.isEmpty(code)) {
            return code.hashCode();
        }
        return super.hashCode();
    }

    /**
     * Same code rule as equals, without the identity fallback: a null argument or an empty own
     * code gives false, even for the same instance.
     */
    public boolean isSameStock(EQBasicStockInfo basicStockInfo) {
        if (basicStockInfo == null) {
            return false;
        }
        if (!TextUtils.isEmpty(code)
                && TextUtils.equals(code, basicStockInfo.getCode())
        ) {
            return true;
        }
        return false;
    }

    /**
     * Writes only code, name and market, under the keys fromJson reads; pinYin, star, category and
     * moreParams are left out. A JSONException is printed and the partly filled object is still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stockCode", code)
                    .put("stockName", name)
                    .put("stockMarket", market);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * optString yields an empty string for a missing key, so JSON without stockMarket leaves
     * market empty and hasMarket false; obj must not be null.
     */
    public void fromJson(JSONObject obj) {
        setCode(obj.optString("stockCode"));
        name = obj.optString("stockName");
        market = obj.optString("stockMarket");
    }

    @Override
    public String toString() {
        return "EQBasicStockInfo{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", pinYin='" + pinYin + '\'' +
                ", market='" + market + '\'' +
                ", star='" + star + '\'' +
                ", category='" + category + '\'' +
                '}';
    }

}
