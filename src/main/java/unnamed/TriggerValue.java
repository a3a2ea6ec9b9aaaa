/*
 * Holds the text of a trigger value in two forms. MacValue stores a MAC value as colon-separated
 * pairs and tracks whether it is empty. ProfitLossValue stores a price with a sign and a default
 * flag, and maps sign and closing direction to take-profit or stop-loss. The trigger classes
 * extend these and build their expressions with getText, getRawValue and setText.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.TransactionType;

/**
 * 触发值。是mac因子还是价格。
 */
public abstract class TriggerValue {
    /**
     * mac或者price值
     */
    private String text = "";

    /**
     * Never returns null: a null stored by setText reads as "".
     */
    public String getText() {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public static class MacValue extends TriggerValue {
        /**
         * 表明当前Mac值是否为空。
         */
        private boolean empty = true;

        @Override
        public void setText(String text) {
            // 没有冒号时每两位插入一个冒号
            if (!TextUtils.isEmpty(text) && !text.contains(":")) {
                // A colon goes before every even index except the first and the last character, so
                // "AABBCC" becomes "AA:BB:CC". An odd length such as "ABCDE" becomes "AB:CDE"
                // because the final character gets no colon.
                char[] chs = text.toCharArray();
                StringBuilder builder = new StringBuilder();
                int count = chs.length;
                for (int i = 0; i < count; i++) {
                    if (i % 2 == 0 && i != count - 1 && i != 0) {
                        builder.append(":");
                    }

                    builder.append(chs[i]);
                }
                if (!TextUtils.isEmpty(builder.toString())) {
                    text = builder.toString();
                }
            }
            super.setText(text);

            // Recomputed on every setText, overriding any earlier setEmpty call.
            empty = TextUtils.isEmpty(text);
        }

        public void setEmpty(boolean empty) {
            this.empty = empty;
        }

        public boolean isEmpty() {
            return empty;
        }

        @Override
        public String getText() {
            return super.getText();
        }

        /**
         * 返回去掉冒号的值。
         */
        public String getRawValue() {
            // Removes every colon, so "AA:BB:CC" gives "AABBCC".
            return getText().replaceAll(":", "");
        }
    }

    /**
     * 价格触发值，带有和上次值比较的符号。
     */
    public static class ProfitLossValue extends TriggerValue {
        /**
         * 当前值符号：-1负数，0平，1正数。
         */
        private int sign = 0;

        /**
         * True until setText receives non-empty text; empty or null text later does not set it
         * back.
         */
        private boolean defaultValue = true;

        /**
         * For OffsetLong, a negative sign means take-profit and a positive one stop-loss; for
         * OffsetShort it is the reverse. Sign 0, or any other type, gives Unknown. Subclasses that
         * override isNegative or isPositive decide the result through those overrides.
         */
        public IOperation.ProfitLoss resolveProfitLoss(TransactionType type) {
            if (type == TransactionType.OffsetLong) {
                if (isNegative()) {
                    return IOperation.ProfitLoss.TAKE_PROFIT;
                } else if (isPositive()) {
                    return IOperation.ProfitLoss.STOP_LOSS;
                }
            }

            if (type == TransactionType.OffsetShort) {
                if (isNegative()) {
                    return IOperation.ProfitLoss.STOP_LOSS;
                } else if (isPositive()) {
                    return IOperation.ProfitLoss.TAKE_PROFIT;
                }
            }

            return IOperation.ProfitLoss.Unknown;
        }

        public boolean isPositive() {
            return sign == 1;
        }

        public boolean isNegative() {
            return sign == -1;
        }

        public void setSign(int sign) {
            this.sign = sign;
        }

        public void setDefault(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean isDefault() {
            return defaultValue;
        }

        @Override
        public void setText(String text) {
            super.setText(text);

            if (!TextUtils.isEmpty(text)) {
                defaultValue = false;
            }
        }
    }
}
