/*
 * Lets operation-like enums share a state code and a display label. ProfitLoss lists stop-loss and
 * take-profit kinds and maps each to a price trigger for a closing order.
 */
package com.evtanix.android.component.condition;

import unnamed.PriceTrigger108;
import unnamed.PriceTrigger109;
import unnamed.Trigger;
import unnamed.BaseModel;

public interface IOperation {
    String getState();

    String getDes();

    enum ProfitLoss implements IOperation, BaseModel {
        /**
         * -1000 --
         */
        Unknown("-1000", "--"),
        STOP_LOSS("1", "止损"),
        TAKE_PROFIT("2", "止盈"),
        BREAK_EEVEN("3", "保本止盈"),
        DYNAMIC_STOP_LOSS("4", "动态止损")
        ;

        private final String state;
        private final String des;

        ProfitLoss(String state, String des) {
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

        @Override
        public String toString() {
            return des;
        }

        @Override
        public String describe() {
            // Label followed by code, e.g. STOP_LOSS gives its label then "1".
            return des + state;
        }

        /**
         * Closing a long uses PriceTrigger109 for stop loss and PriceTrigger108 for take profit;
         * closing a short swaps them. Every other pairing, including BREAK_EEVEN,
         * DYNAMIC_STOP_LOSS and any open type, falls back to PriceTrigger108.
         */
        public Trigger resolveAction(TransactionType transactionType) {
            if (transactionType == TransactionType.OffsetLong) {
                if (this == STOP_LOSS) {
                    return PriceTrigger109.create();
                } else if (this == TAKE_PROFIT) {
                    return PriceTrigger108.create();
                }
            }
            if (transactionType == TransactionType.OffsetShort) {
                if (this == TAKE_PROFIT) {
                    return PriceTrigger109.create();
                } else if (this == STOP_LOSS) {
                    return PriceTrigger108.create();
                }
            }
            return PriceTrigger108.create();
        }
    }
}
