/*
 * Mutable model of one conditional order: instrument code, name and market, trigger expression,
 * trade direction, operation, order price mode, lot count, valid days, status and several time
 * strings. createFromSettings builds a new order from the choices last saved in SpFunctionConfig,
 * and createFromOrder builds a take-profit/stop-loss order from a held position; each falls back
 * to fixed defaults when a saved value is missing. The trigger links this model to the trigger
 * classes: getTriggerText serializes it and getTriggerValue pulls out its price part.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.condition.ConditionStatus;
import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.component.condition.model.WeituoPrice;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.weituo.model.PriceType;
import com.evtanix.middleware.MiddlewareProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConditionInfo {
    /**
     * 条件单id
     */
    private String id;
    private String investorId;
    private String stockCode;
    private String stockName;
    private WeituoPrice tradePrice;
    /**
     * 手数
     */
    private int lots = -1;

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public WeituoPrice getTradePrice() {
        return tradePrice;
    }

    public void setTradePrice(WeituoPrice tradePrice) {
        this.tradePrice = tradePrice;
    }

    public String getInvestorId() {
        return investorId;
    }

    private String marketId;
    /**
     * Both factories keep this at 1 or more by replacing a saved value of zero or less with 1.
     */
    private int validCount = 1;

    public void setInvestorId(String investorId) {
        this.investorId = investorId;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    /**
     * The looked-up name is cached in stockName, so the lookup runs only while the field is empty.
     * For market id "129" the code is returned even when a name is known; otherwise an empty name
     * also falls back to the code.
     */
    public String getDisplayStockName() {
        if (TextUtils.isEmpty(stockName)) {
            stockName = MiddlewareProxy.getStockName(getStockCode());
        }

        if (TextUtils.equals(marketId, "129")) {
            return getStockCode();
        }

        return TextUtils.isEmpty(stockName) ? getStockCode() : stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    private int initFlag;
    private String loginData;
    /**
     * 条件单类型：1-报单，2-止盈止损
     */
    private int conditionType;

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public int getConditionType() {
        return conditionType;
    }

    public int getInitFlag() {
        return initFlag;
    }

    public void setInitFlag(int initFlag) {
        this.initFlag = initFlag;
    }


    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }

    private ConditionStatus status;
    /**
     * 触发条件
     */
    private Trigger trigger;

    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * A compound trigger yields its price part and an AndCondition its right-hand value; any other
     * trigger, including a null one, yields null.
     */
    public TriggerValue getTriggerValue() {
        Trigger condition = trigger;
        if (condition instanceof CompoundTrigger1812) {
            return ((CompoundTrigger1812) condition).asProfitLossValue();
        } else if (condition instanceof AndCondition) {
            return ((AndCondition) condition).rightValue();
        }

        return null;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    private String expireDate;

    private String createTime;

    private String updateTime;

    private String triggerTime;

    private String endTimes;//有效截至时间

    private String endDate;

    private String endTime;

    /**
     * One formatter is reused by setEndTimes, which switches its pattern before each parse and
     * format.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat();

    private String note;

    private TransactionType transactionType;

    private IOperation operation;

    /**
     * The input must match "yyyy-MM-dd HH:mm:ss". The time part becomes endTime ("HH:mm:ss") and
     * the month and day become endDate ("MM-dd"). If parsing throws, endTimes is still stored, but
     * endDate and endTime keep their earlier values.
     */
    public void setEndTimes(String endTimes) {
        this.endTimes = endTimes;
        try {
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(endTimes);
            dateFormat.applyPattern("HH:mm:ss");
            endTime = dateFormat.format(date);
            dateFormat.applyPattern("MM-dd");
            endDate = dateFormat.format(date);
        } catch (Exception e) {
            //有可能报错 暂不处理
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * 条件单方向
     */
    private int direction = 0;

    public String getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // A null id is stored as an empty string, so getId returns null only before the first
        // setId call.
        this.id = id == null ? "" : id;
    }

    /**
     * Empty string when no trigger is set, otherwise the trigger's expression, such as
     * "f108(...)".
     */
    public String getTriggerText() {
        Trigger condition = trigger;
        if (condition != null) {
            return condition.serialize();
        }

        return "";
    }

    /**
     * Returns false while status is still null.
     */
    public boolean isPaused() {
        return getStatus() == ConditionStatus.Pause;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public IOperation getOperation() {
        return operation;
    }

    public void setOperation(IOperation operation) {
        this.operation = operation;
    }

    /**
     * 根据上次保存的设置创建条件单。
     */
    public static ConditionInfo createFromSettings() {
        // Builds a new order only from saved preferences; id, investor, instrument and market are
        // left unset here.
        ConditionInfo info = new ConditionInfo();

        info.lots = -1;

        // 触发条件
        if (SpFunctionConfig.INSTANCE.getLastConditionTab()) {
            // 价格触发
            info.trigger = PriceTrigger108.create();
        } else {
            // When the saved tab flag is false, the order starts with an empty MAC trigger instead
            // of the empty PriceTrigger108 above.
            info.trigger = MacTrigger181.create();
        }

        // 买卖方向
        TransactionType transactionDirect = GsonUtil.fromJson(SpFunctionConfig.INSTANCE.getLastConditionDirect(), TransactionType.class);
        // A null result from the saved JSON means there is no usable saved direction, so buy-open
        // is used.
        if (transactionDirect == null) {
            info.transactionType = TransactionType.BuyOpen;
        } else {
            info.transactionType = transactionDirect;
        }

        // 平仓类型
        IOperation operation = GsonUtil.fromJson(SpFunctionConfig.INSTANCE.getLastConditionOperat(), TransactionType.Operation.class);
        // The operation falls back the same way, to open.
        if (operation == null) {
            info.operation = TransactionType.Operation.OPEN;
        } else {
            info.operation = operation;
        }

        // 报价方式
        WeituoPrice priceType = GsonUtil.fromJson(SpFunctionConfig.INSTANCE.getLastConditionWeituoPrice(), WeituoPrice.class);
        // The default price mode is built from transactionType, which is why the direction is
        // resolved first.
        if (priceType == null) {
            info.tradePrice = WeituoPrice.createFromPriceType(PriceType.DuiShou, "", info.transactionType);
        } else {
            info.tradePrice = priceType;
        }

        // 有效天数
        int validCount = SpFunctionConfig.INSTANCE.getLastConditionValidCount();
        if (validCount > 0) {
            info.validCount = validCount;
        } else {
            info.validCount = 1;
        }

        return info;
    }

    /**
     * 通过持仓直接产生一个条件单
     */
    public static ConditionInfo createFromOrder(ChiCangListModel holdingPosition) {
        // Copies code, name and market from the position; lots comes from the available quantity,
        // with 0 as the fallback handed to parseIntOr.
        ConditionInfo info = new ConditionInfo();

        info.setStockCode(holdingPosition.getCode());
        info.setStockName(holdingPosition.getName());
        info.setMarketId(holdingPosition.getMarketId());
        info.setLots(CommonKt.parseIntOr(holdingPosition.getKeYong(), 0));

        // 平仓方式
        IOperation.ProfitLoss takeProfitLoss = GsonUtil.fromJson(SpFunctionConfig.INSTANCE.getLastProfitLossOperat(),
                IOperation.ProfitLoss.class);
        if (takeProfitLoss == null) {
            // 默认止损
            takeProfitLoss = IOperation.ProfitLoss.STOP_LOSS;
        }
        info.operation = takeProfitLoss;

        // 报价方式
        WeituoPrice priceType = GsonUtil.fromJson(SpFunctionConfig.INSTANCE.getLastProfitLossWeituoPrice(), WeituoPrice.class);
        if (priceType == null) {
            // 默认市价
            info.tradePrice = WeituoPrice.createFromPriceType(PriceType.ShiJia, "", null);
        } else {
            info.tradePrice = priceType;
        }

        // 有效天数
        int validCount = SpFunctionConfig.INSTANCE.getLastProfitLossValidCount();
        if (validCount > 0) {
            info.validCount = validCount;
        } else {
            info.validCount = 1;
        }

        // 条件类型
        if (holdingPosition.isDuo()) {
            // A position for which isDuo is true is closed with OffsetLong, any other with
            // OffsetShort.
            info.transactionType = TransactionType.OffsetLong;
        } else {
            info.transactionType = TransactionType.OffsetShort;
        }
        // Must follow the direction choice, because resolveAction on the chosen take-profit or
        // stop-loss operation turns that direction into the trigger.
        info.trigger = takeProfitLoss.resolveAction(info.transactionType);

        return info;
    }

    public int getLots() {
        return lots;
    }

    public void setLots(int lots) {
        this.lots = lots;
    }

    public ConditionStatus getStatus() {
        return status;
    }

    public void setStatus(ConditionStatus status) {
        this.status = status;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Each hyphen becomes a dot, so "yyyy-MM-dd HH:mm:ss" text reads "yyyy.MM.dd HH:mm:ss"; null
     * or empty text is returned as is.
     */
    public String getUpdateTimeText() {
        if (TextUtils.isEmpty(updateTime)) {
            return updateTime;
        }

        return updateTime.replaceAll("-", ".");
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getEndTimes() {
        return endTimes;
    }

    @Override
    public String toString() {
        // The trigger appears as its serialized expression, or null when none is set.
        return "ConditionInfo{" +
                "id='" + id + '\'' +
                ", inverstorId='" + investorId + '\'' +
                ", stockCode='" + stockCode + '\'' +
                ", stockName='" + stockName + '\'' +
                ", mTradePrice=" + tradePrice +
                ", shoushu=" + lots +
                ", marketId='" + marketId + '\'' +
                ", validCount=" + validCount +
                ", initFlag=" + initFlag +
                ", loginData='" + loginData + '\'' +
                ", status=" + status +
                ", trigger=" + (trigger == null ? null : trigger.serialize()) +
                ", expireDate='" + expireDate + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", triggerTime='" + triggerTime + '\'' +
                ", endTimes='" + endTimes + '\'' +
                ", endDate='" + endDate + '\'' +
                ", endTime='" + endTime + '\'' +
                ", format=" + dateFormat +
                '}';
    }
}
