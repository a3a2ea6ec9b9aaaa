/*
 * The positive counterpart of the "f108(" trigger, written as "f109(<price>)". isPositive is
 * always true, so resolveProfitLoss reads it as stop-loss for OffsetLong and take-profit for
 * OffsetShort. An instance comes either from create or from TriggerParser's reflective
 * construction.
 */
package unnamed;

/**
 * 价格触发值
 */
public class PriceTrigger109 extends TriggerValue.ProfitLossValue implements Trigger {
    @Override
    public TriggerValue toValue() {
        return asProfitLossValue();
    }

    /**
     * Kept as a no-arg constructor because TriggerParser creates the instance by reflection.
     */
    private PriceTrigger109() {
    }

    @Override
    public String serialize() {
        return "f109(" + getText() + ")";
    }

    @Override
    public boolean deserialize(String text) {
        if (!text.startsWith("f109(")) {
            return false;
        }

        setText(text.replace("f109(", "").replace(")", ""));

        return true;
    }

    public static PriceTrigger109 create() {
        return new PriceTrigger109();
    }

    public TriggerValue.ProfitLossValue asProfitLossValue() {
        return this;
    }

    @Override
    public boolean isPositive() {
        return true;
    }

    @Override
    public boolean isNegative() {
        return false;
    }
}
