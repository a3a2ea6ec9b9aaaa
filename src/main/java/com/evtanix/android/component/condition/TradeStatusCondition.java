/*
 * Enum constants that each pair a buy/sell direction with an open/offset operation, both taken
 * from the nested enums. fromCodes and of turn a pair of code strings, or any Direction and
 * Operation, into a constant by comparing codes. Any pair with no match gives Unknown. toString
 * joins the direction label and the operation label.
 */
package com.evtanix.android.component.condition;

import unnamed.TradeStatus;

/**
 * 交易监控数据方向
 */

public enum TradeStatusCondition implements TradeStatus {
    /**
     * Unknown pairs the two Unknown codes ("-1000"). It is also the fallback when fromCodes finds
     * no match.
     */
    Unknown(DirectCondition.Unknown, OperatCondition.Unknown),
    BUY_OPEN(DirectCondition.BUY, OperatCondition.OPEN),
    BUY_OFFSET(DirectCondition.BUY, OperatCondition.OFFSET),
    SELL_OPEN(DirectCondition.SELL, OperatCondition.OPEN),
    SELL_OFFSET(DirectCondition.SELL, OperatCondition.OFFSET);

    private Direction direction;
    private Operation operation;

    TradeStatusCondition(Direction d, Operation o) {
        this.direction = d;
        this.operation = o;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public Operation getOperation() {
        return operation;
    }

    /**
     * 查找Condition
     */
    public static TradeStatusCondition fromCodes(String d, String o) {
        // Scans the constants in declaration order and returns the first one whose codes both
        // match. For example, ("2","0") gives SELL_OPEN. A null argument never equals a code, so
        // it gives Unknown.
        for (TradeStatusCondition c : TradeStatusCondition.values()) {
            if (c.getDirection().getCode().equals(d) && c.getOperation().getCode().equals(o)) {
                return c;
            }
        }
        return Unknown;
    }

    @Override
    public String toString() {
        // Both toString methods return labels, so BUY_OPEN gives BUY's label followed by OPEN's
        // label.
        return direction.toString() + operation.toString();
    }

    public static TradeStatusCondition of(Direction d, Operation o) {
        // Matching is by code, so objects of other types work. DirectProfitLoss.KONG has code "1"
        // and OPEN has code "0", so of gives BUY_OPEN.
        return fromCodes(d.getCode(), o.getCode());
    }

    // ----------------------- 方向 -----------------------------

    public enum DirectCondition implements Direction {
        Unknown("-1000", "--"),
        BUY("1", "买入"),
        SELL("2", "卖出");

        private String label;
        private String code;

        /**
         * The parameters come in the order code, then label, which is the reverse of the field
         * declarations.
         */
        DirectCondition(String code, String label) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    // --------------------- 开平仓 -----------------------------

    public enum OperatCondition implements Operation {
        Unknown("-1000", "--"),
        OPEN("0", "开仓"),
        OFFSET("1", "平仓");

        private String label;
        private String code;

        OperatCondition(String code, String label) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
