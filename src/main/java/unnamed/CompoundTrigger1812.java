/*
 * A MAC-value trigger that also carries a price part. The object itself is the MAC value, since
 * toValue and asMacValue return this, and a separate ProfitLossValue holds the price and its sign.
 * Instances come from create or from TriggerParser through the private constructor, and profitLoss
 * is set only by setParts, which create and a successful deserialize call.
 */
package unnamed;

/**
 * 表明一个触发值，包含macValue，priceValue两个子项。
 * 只有"f1812("
 */
public class CompoundTrigger1812 extends TriggerValue.MacValue implements Trigger {
    private TriggerValue.ProfitLossValue profitLoss;

    @Override
    public TriggerValue toValue() {
        return asMacValue();
    }

    private CompoundTrigger1812() {
    }

    public TriggerValue.ProfitLossValue asProfitLossValue() {
        return profitLoss;
    }

    @Override
    public String serialize() {
        // For example, MAC "AB:CD", price "12.5" and sign -1 give "f1812(ABCD,12.5,1)"; a sign of
        // 0 appends no third item.
        StringBuilder builder = new StringBuilder("f1812(");
        builder.append(getRawValue());
        builder.append(",");
        builder.append(profitLoss.getText());
        if (profitLoss.isNegative()) {
            builder.append(",").append("1");
        } else if (profitLoss.isPositive()) {
            builder.append(",").append("0");
        }
        return builder.append(")").toString();
    }

    @Override
    public boolean deserialize(String text) {
        if (!text.startsWith("f1812(")) {
            return false;
        }

        // Every "f1812(" and ")" is removed before splitting, so "f1812(ABCD,12.5,1)" yields ABCD,
        // 12.5 and 1. The flag "1" maps back to sign -1 and "0" to sign 1, and setText puts the
        // MAC colons back.
        String[] items = text.replace("f1812(", "").replace(")", "").split(",");
        if (items.length != 3) {
            return false;
        }

        if ("1".equals(items[2])) {
            setParts(items[0], items[1], -1);
        } else if ("0".equals(items[2])) {
            setParts(items[0], items[1], 1);
        } else {
            return false;
        }

        return true;
    }

    public static CompoundTrigger1812 create(String macValue, String priceValue, int sign) {
        CompoundTrigger1812 value = new CompoundTrigger1812();
        value.setParts(macValue, priceValue, sign);
        return value;
    }

    private void setParts(String macValue, String priceValue, int sign) {
        setText(macValue);
        profitLoss = new TriggerValue.ProfitLossValue();
        profitLoss.setText(priceValue);
        profitLoss.setSign(sign);
    }

    public TriggerValue.MacValue asMacValue() {
        return this;
    }
}
