/*
 * Enum constants that pair a position side (KONG or DUO) with a result type (stop loss, take
 * profit or break even), using the nested enums. fromCodes and of find a constant by comparing
 * both codes and fall back to Unknown. operatFromLabel looks up a result type by label, and
 * directFromCode looks up a side by code. OperatProfitLoss also carries the offset code from
 * TradeStatusCondition.OperatCondition.OFFSET.
 */
package com.evtanix.android.component.condition;

import unnamed.TradeStatus;

/**
 * 平仓盈亏情况
 */
public enum TradeStatusProfitLoss implements TradeStatus {
    /**
     * Unknown uses code "-1000" on both sides. It is returned whenever a lookup finds no match.
     */
    Unknown(DirectProfitLoss.Unknown, OperatProfitLoss.Unknown),
    KONG_TAKE_PROFIT(DirectProfitLoss.KONG, OperatProfitLoss.TAKE_PROFIT),
    KONG_STOP_LOSS(DirectProfitLoss.KONG, OperatProfitLoss.STOP_LOSS),
    KONG_BREAK_EEVEN(DirectProfitLoss.KONG, OperatProfitLoss.BREAK_EEVEN),
    DUO_TAKE_PROFIT(DirectProfitLoss.DUO, OperatProfitLoss.TAKE_PROFIT),
    DUO_STOP_LOSS(DirectProfitLoss.DUO, OperatProfitLoss.STOP_LOSS),
    DUO_BREAK_EEVEN(DirectProfitLoss.DUO, OperatProfitLoss.BREAK_EEVEN);

    private Direction direction;
    private Operation operation;

    TradeStatusProfitLoss(Direction direction, Operation operation) {
        this.direction = direction;
        this.operation = operation;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public Operation getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return direction.toString() + operation.toString();
    }

    /**
     * 查找Condition
     */
    public static TradeStatusProfitLoss fromCodes(String directCode, String operatCode) {
        // A linear scan in declaration order. For example, ("2","3") matches DUO and BREAK_EEVEN,
        // giving DUO_BREAK_EEVEN. Any unmatched pair gives Unknown.
        for (TradeStatusProfitLoss c : TradeStatusProfitLoss.values()) {
            if (c.getDirection().getCode().equals(directCode) && c.getOperation().getCode().equals(operatCode)) {
                return c;
            }
        }

        return Unknown;
    }

    /**
     * Matches by label, not code, and returns the Operation interface type. The label "--" returns
     * OperatProfitLoss.Unknown, the same as no match.
     */
    public static Operation operatFromLabel(String label) {
        for (OperatProfitLoss operat : OperatProfitLoss.values()) {
            if (operat.getLabel().equals(label)) {
                return operat;
            }
        }

        return OperatProfitLoss.Unknown;
    }

    /**
     * Matches by code. For example, "1" gives KONG and "3" gives Unknown.
     */
    public static DirectProfitLoss directFromCode(String code) {
        for (DirectProfitLoss direct : DirectProfitLoss.values()) {
            if (direct.getCode().equals(code)) {
                return direct;
            }
        }

        return DirectProfitLoss.Unknown;
    }

    public static TradeStatusProfitLoss of(Direction direction, Operation operat) {
        // Only codes are compared. OperatCondition.OFFSET also has code "1", like STOP_LOSS, so
        // of(KONG, OFFSET) gives KONG_STOP_LOSS.
        return fromCodes(direction.getCode(), operat.getCode());
    }

    // ----------------------- 方向 -----------------------------

    public enum DirectProfitLoss implements Direction {
        Unknown("-1000", "--"),
        KONG("1", "空单"),
        DUO("2", "多单");

        private String label;
        private String code;

        DirectProfitLoss(String code, String label) {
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

    // --------------------- 盈亏 -----------------------------
    public enum OperatProfitLoss implements Operation {
        Unknown("-1000", "--"),
        STOP_LOSS("1", "止损"),
        TAKE_PROFIT("2", "止盈"),
        BREAK_EEVEN("3", "保本");

        /**
         * Each constant gets the same value here: OperatCondition.OFFSET's code, "1".
         */
        private String offsetCode; //平仓操作的code
        private String label;
        private String code;

        OperatProfitLoss(String code, String label) {
            // Read from TradeStatusCondition when each constant is built, so all four constants
            // share it.
            this.offsetCode = TradeStatusCondition.OperatCondition.OFFSET.getCode();
            this.label = label;
            this.code = code;
        }

        public String getOffsetCode() {
            return offsetCode;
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
            // The label alone, which the outer toString places after the direction label.
            return label;
        }
    }
}
