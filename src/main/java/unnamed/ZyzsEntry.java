/*
 * Exposes the base record's fields under the names the list uses and adds setters that fill a
 * picked position before any item id exists.
 */
package unnamed;

/**
 * A stop-profit/stop-loss order as the triggered list shows it (trigger time and price), or a
 * position picked for a new one.
 */
public class ZyzsEntry extends ZhiYingZhiSunModel {
    public String getTimestamp() {
        // Keeps only the digits of the trigger time, so "09:30:15" becomes "093015".
        return triggerTime.replaceAll("[^0-9]", "");
    }

    public String getContractName() {
        return name;
    }

    public String getConditionType() {
        return conditionType;
    }

    public String getPriceText() {
        return entrustPrice;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public int getVolume() {
        return quantity;
    }

    public boolean isBuy() {
        return isDuo();
    }

    public boolean isTriggered() {
        return status == STATUS_TRIGGERED;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * isBuy is true only when this value contains "多", because it goes through isDuo.
     */
    public void setDuoKong(String duoKong) {
        this.direction = duoKong;
    }

    public void setAmount(String amount) {
        // Writes availableVolume, not quantity, so getVolume does not change.
        this.availableVolume = amount;
    }
}
