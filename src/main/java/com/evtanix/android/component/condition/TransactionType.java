/*
 * Names each futures order kind as a pair of direction (Direct) and open/close operation
 * (Operation). Labels are read from string resources when each enum is first initialized, except
 * the fixed "--" for UNKNOWN and the literal Operation labels. Lookup helpers map a direction and
 * operation back to a constant and return UNKNOWN when nothing matches. Direct and Operation each
 * carry a numeric-string state code and a label, and their describe methods join label and code.
 */
package com.evtanix.android.component.condition;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import org.jetbrains.annotations.NotNull;

import unnamed.BaseModel;

/**
 * 交易类型
 * 买卖,开平
 *
 */
public enum TransactionType implements BaseModel {
    /**
     * -1000 --
     */
    UNKNOWN(
            Direct.UNKNOWN,
            Operation.UNKNOWN,
            "--"
    ),
    BuyOpen(
            Direct.BUY,
            Operation.OPEN,
            HexinApplication.getResString(R.string.trade_buy_open)
    ),
    /**
     * Buying to close offsets a short position, so the buy-and-close pair is OffsetShort; the
     * sell-and-close pair below is OffsetLong.
     */
    OffsetShort(
            Direct.BUY,
            Operation.OFFSET,
            HexinApplication.getResString(R.string.trade_buy_offset)
    ),
    SellOpen(
            Direct.SELL,
            Operation.OPEN,
            HexinApplication.getResString(R.string.trade_sell_open)
    ),
    OffsetLong(
            Direct.SELL,
            Operation.OFFSET,
            HexinApplication.getResString(R.string.trade_sell_offset)
    );

    private final Direct direct;
    private final Operation operation;
    private final String des;

    TransactionType(Direct direct, Operation operation, String des) {
        this.direct = direct;
        this.operation = operation;
        this.des = des;
    }

    public Direct getDirect() {
        return direct;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getDes() {
        return des;
    }

    @Override
    public String describe() {
        // Joins the two nested descriptions with a space, each being a label followed by its state
        // code.
        return getDirect().describe() + " " + getOperation().describe();
    }

    /**
     * Matches the direction by its state string, e.g. "2" with OFFSET gives OffsetLong. A null
     * direction makes equals false for every entry, so UNKNOWN is returned.
     */
    public static TransactionType findByState(String direct, Operation operation) {
        for (TransactionType type : TransactionType.values()) {
            if (type.getDirect().getState().equals(direct) && type.getOperation() == operation) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Compares by identity. UNKNOWN is declared first, so passing both UNKNOWN values returns it
     * from the loop; any pair mixing UNKNOWN with a real value also ends in UNKNOWN.
     */
    public static TransactionType findByDirectAndOperation(Direct direct, Operation operation) {
        for (TransactionType type : TransactionType.values()) {
            if (type.getDirect() == direct && type.getOperation() == operation) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns a resource label only for the two closing types, and an empty string for open types
     * and UNKNOWN.
     */
    public static String getOffsetLabel(TransactionType type) {
        if (type == OffsetLong) {
            return HexinApplication.getResString(R.string.trade_duo_dan);
        } else if (type == OffsetShort) {
            return HexinApplication.getResString(R.string.trade_kong_dan);
        }
        return "";
    }


    /**
     * 买卖方向
     */
    public enum Direct implements BaseModel {
        /**
         * -1000 --
         */
        UNKNOWN("-1000", "--"),
        /**
         * Codes "1" and "2" are what findByState compares against.
         */
        BUY("1", HexinApplication.getResString(R.string.trade_buy)),
        SELL("2", HexinApplication.getResString(R.string.trade_sell));

        private final String state;
        private final String des;

        Direct(String state, String des) {
            this.state = state;
            this.des = des;
        }

        public String getState() {
            return state;
        }

        public String getDes() {
            return des;
        }

        @Override
        public String describe() {
            return des + state;
        }
    }

    /**
     * 开平仓
     *
     */
    public enum Operation implements IOperation, BaseModel {
        /**
         * -1000 --
         */
        UNKNOWN(
                "-1000",
                "--"
        ),
        OPEN(
                "0",
                "开仓"
        ),
        OFFSET(
                "1",
                "平仓"
        );

        private final String state;
        private final String des;

        Operation(String state, String des) {
            this.des = des;
            this.state = state;
        }

        @Override
        public String getState() {
            return state;
        }

        @Override
        public String getDes() {
            return des;
        }

        /**
         * Accepts either the label or the state code, so both "平仓" and "1" give OFFSET; anything
         * else, including null, gives UNKNOWN.
         */
        public static Operation fromText(String text) {
            for (Operation operation : Operation.values()) {
                if (operation.getDes().equals(text) || operation.getState().equals(text)) {
                    return operation;
                }
            }
            return Operation.UNKNOWN;
        }

        @NotNull
        @Override
        public String toString() {
            // Returns only the label, so string concatenation shows text without the code.
            return des;
        }

        @Override
        public String describe() {
            return des + state;
        }
    }
}
