/*
 * A price trigger written as "f108(<price>)" whose sign is fixed as negative; the overrides ignore
 * any setSign call. Through resolveProfitLoss it therefore means take-profit for an OffsetLong
 * order and stop-loss for an OffsetShort one.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * 价格触发值
 */
public class PriceTrigger108 extends TriggerValue.ProfitLossValue implements Trigger {
    @Override
    @NotNull
    public TriggerValue toValue() {
        return asProfitLossValue();
    }

    /**
     * Kept as a no-arg constructor because TriggerParser creates the instance by reflection.
     */
    private PriceTrigger108() {
    }

    @Override
    public String serialize() {
        return "f108(" + getText() + ")";
    }

    @Override
    public boolean deserialize(String text) {
        if (!text.startsWith("f108(")) {
            return false;
        }

        // Every ")" is dropped, so "f108(12.5)" gives the text "12.5".
        setText(text.replace("f108(", "").replace(")", ""));

        return true;
    }

    public static PriceTrigger108 create() {
        return new PriceTrigger108();
    }

    @NotNull
    public TriggerValue.ProfitLossValue asProfitLossValue() {
        return this;
    }

    @Override
    public boolean isPositive() {
        return false;
    }

    @Override
    public boolean isNegative() {
        return true;
    }
}
