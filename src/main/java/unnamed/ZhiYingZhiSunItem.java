/*
 * Gives the stop-profit/stop-loss model's fields the names the untriggered list uses. Each getter
 * and setter reads or writes an inherited field directly, so a change made under one name shows
 * under the other.
 */
package unnamed;

/**
 * A stop-profit/stop-loss order as the untriggered list shows it (sheet id, entrust price and
 * lots); the same record the setting page edits.
 */
public class ZhiYingZhiSunItem extends ZhiYingZhiSunModel {
    /**
     * The entrust id and the sheet id are the same value, the item id.
     */
    public String getEntrustId() {
        return itemId;
    }

    public String getSheetId() {
        return itemId;
    }

    public String getStockName() {
        return name;
    }

    public void setStockName(String stockName) {
        this.name = stockName;
    }

    public void setStockCode(String stockCode) {
        this.code = stockCode;
    }

    public String getStockMarket() {
        return market;
    }

    public void setMarketId(String marketId) {
        this.market = marketId;
    }

    public String getDirectionName() {
        return direction;
    }

    public boolean isBuy() {
        return isDuo();
    }

    public String getTriggerCondition() {
        return condition;
    }

    public String getEntrustPrice() {
        return entrustPrice;
    }

    /**
     * The quantity comes back as text, so a quantity of 3 reads "3".
     */
    public String getEntrustAmount() {
        return String.valueOf(quantity);
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * The expire time is the model's end time.
     */
    public String getExpireTime() {
        return endTime;
    }

    /**
     * True only while the status equals STATUS_UNTRIGGERED; any other status gives false.
     */
    public boolean isUntriggered() {
        return status == STATUS_UNTRIGGERED;
    }

    public boolean isModifyForbidden() {
        return modifyForbidden;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvailableCount(String availableCount) {
        this.availableVolume = availableCount;
    }
}
