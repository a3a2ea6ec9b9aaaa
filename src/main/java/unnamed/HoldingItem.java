package unnamed;

/**
 * One position of the holdings table, as the stop-profit/stop-loss setting page reads it.
 */
public class HoldingItem {
    String code = "";
    /** "多" (long) or "空" (short). */
    String direction = "";
    String availableVolume = "";
    String openPrice = "";

    public String getCode() {
        return code;
    }

    public String getDirection() {
        return direction;
    }

    public String getAvailableVolume() {
        return availableVolume;
    }

    public String getOpenPrice() {
        return openPrice;
    }
}
