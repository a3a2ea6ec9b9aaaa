package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One stop-profit/stop-loss order of the quant_instruction service, or a position about to get
 * one (then it has no item id). The setting page (4301) edits it; the lists show it.
 * A record is read from one JSON object of the service's answer, see {@link ZhiYingZhiSunManager}.
 */
public class ZhiYingZhiSunModel {
    /** Status: waiting for its price. */
    public static final int STATUS_UNTRIGGERED = 0;
    /** Status: the price was reached and the order was sent. */
    public static final int STATUS_TRIGGERED = 1;
    /** Status: cancelled or expired. */
    public static final int STATUS_FINISHED = 2;

    private static final String DUO = "\u591a";

    protected String itemId = "";
    protected String userId = "";
    protected String code = "";
    protected String name = "";
    protected String market = "";
    /** Holds "多" (long) or "空" (short). */
    protected String direction = "";
    protected int quantity;
    protected String openPrice = "";
    protected String zhiYingJia = "";
    protected String zhiSunJia = "";
    protected String condition = "";
    protected String conditionType = "";
    protected int validDays = 1;
    /** yyyyMMdd */
    protected String endTime = "";
    protected String createTime = "";
    protected String triggerTime = "";
    protected String entrustPrice = "";
    protected String extraInfo = "";
    protected String account = "";
    protected String availableVolume = "";
    protected int maxVolume = -1;
    protected int status = STATUS_UNTRIGGERED;
    protected boolean modifyForbidden;

    /**
     * Fills this record from one order of the service's answer and returns it.
     */
    public ZhiYingZhiSunModel fill(JSONObject json) {
        itemId = json.optString("item_id");
        userId = json.optString("user_id");
        code = json.optString("code");
        name = json.optString("name");
        market = json.optString("market");
        direction = "1".equals(json.optString("direction")) ? DUO : "\u7a7a";
        quantity = json.optInt("quantity");
        openPrice = json.optString("open_price");
        zhiYingJia = json.optString("zhiying_price");
        zhiSunJia = json.optString("zhisun_price");
        condition = json.optString("condition");
        conditionType = json.optString("condition_type");
        validDays = json.optInt("valid_days", 1);
        endTime = json.optString("end_date");
        createTime = json.optString("create_time");
        triggerTime = json.optString("trigger_time");
        entrustPrice = json.optString("entrust_price");
        extraInfo = json.optString("prompt");
        status = json.optInt("status", STATUS_UNTRIGGERED);
        modifyForbidden = json.optInt("modify_forbidden") == 1;
        return this;
    }

    public String getItemId() {
        return itemId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public boolean isDuo() {
        return direction != null && direction.contains(DUO);
    }

    public int getQuantity() {
        return quantity;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public String getZhiYingJia() {
        return zhiYingJia;
    }

    public String getZhiSunJia() {
        return zhiSunJia;
    }

    public int getValidDays() {
        return validDays;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setAvailableVolume(String availableVolume) {
        this.availableVolume = availableVolume;
    }

    /**
     * Counts against the lots still free to cover: it waits for its price.
     */
    public boolean isEffective() {
        return status == STATUS_UNTRIGGERED && !TextUtils.isEmpty(itemId);
    }

    public boolean isFinished() {
        return status != STATUS_UNTRIGGERED;
    }

    @Override
    public String toString() {
        return "ZhiYingZhiSunModel{" + itemId + ", " + code + ", " + direction + ", " + quantity + ", "
                + condition + ", status=" + status + '}';
    }
}
