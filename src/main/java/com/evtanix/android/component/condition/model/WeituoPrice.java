/*
 * Holds an order price as a Type plus a price string, mapping between the server's numeric
 * price-type ids, the app's PriceType values and the trade direction. Ids 12 and 8 each belong to
 * two Type constants that differ only by direction, so create and createFromPriceType need the
 * TransactionType to pick one. An unset type reads as TYPE_BUY1_DUISHOU, and only limit prices
 * return the stored string.
 */
package com.evtanix.android.component.condition.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.weituo.model.PriceType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import unnamed.BaseModel;
import unnamed.ConditionManager;

public class WeituoPrice {
    private String price = "";
    @SerializedName("tradePriceType")
    private Type type = null;

    /**
     * Non-limit types return the PriceType tip text instead of the stored value, so only
     * TYPE_LIMIT yields the price set here.
     */
    public String getPrice() {
        if (getType() == Type.TYPE_LIMIT) {
            return price; // 委托定价格,返回
        } else {
            return getType().getPriceType().getTip();
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * An unset type falls back to TYPE_BUY1_DUISHOU, so getType never returns null.
     */
    public Type getType() {
        return type == null ? Type.TYPE_BUY1_DUISHOU : type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Scans in declaration order. Example: id 12 with a BUY transaction skips TYPE_BUY1_DUISHOU
     * (direction SELL) and picks TYPE_BUY1_PAIDUI; with SELL or a null transaction type it picks
     * TYPE_BUY1_DUISHOU. An unknown id leaves type null, and a limit price with empty text is
     * stored as "0".
     */
    @NotNull
    public static WeituoPrice create(int priceText, @Nullable String price, @Nullable TransactionType transactionType) {
        WeituoPrice result = new WeituoPrice();
        for (Type type : Type.values()) {
            if (type.getTypeId() == priceText) {
                if (transactionType == null || type.getDirection() == null || type.getDirection() == transactionType.getDirect()) {
                    result.type = type;
                    break;
                }
            }
        }
        result.price = price;
        if (result.type == Type.TYPE_LIMIT) {
            if (TextUtils.isEmpty(price)) {
                result.price = "0";
            } else {
                result.price = price;
            }
        }
        return result;
    }

    /**
     * Matches on PriceType instead of id, e.g. DuiShou with a BUY transaction returns
     * TYPE_SELL1_DUISHOU; returns null when no constant fits.
     */
    @Nullable
    public static WeituoPrice createFromPriceType(@Nullable PriceType pType, @Nullable String price, @Nullable TransactionType transactionType) {
        for (Type type : Type.values()) {
            if (type.getPriceType() == pType) {
                if (transactionType == null || type.getDirection() == null || type.getDirection() == transactionType.getDirect()) {
                    WeituoPrice result = new WeituoPrice();
                    result.setType(type);
                    result.setPrice(price);
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Constants tied to a direction override getDirection; the rest return null and match any
     * direction. The PAIDUI types are disabled, and TYPE_SHIJIA and TYPE_ZUIXIN are enabled only
     * in mode eight.
     */
    public enum Type implements BaseModel {
        /*
        单纯使用PriceType.getTip()用作转换时，不同的类型转换后会相同，需要额外附带一个标记，
        区别同为取对手价及排队价的不同类型。
         */
        TYPE_LIMIT(1, PriceType.LimitJia),
        TYPE_BUY1_DUISHOU(12, PriceType.DuiShou) {
            @Override
            public TransactionType.Direct getDirection() {
                return TransactionType.Direct.SELL;
            }
        },
        TYPE_BUY1_PAIDUI(12, PriceType.PaiDui) {
            @Override
            public TransactionType.Direct getDirection() {
                return TransactionType.Direct.BUY;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        },
        TYPE_SELL1_DUISHOU(8, PriceType.DuiShou) {
            @Override
            public TransactionType.Direct getDirection() {
                return TransactionType.Direct.BUY;
            }
        },
        TYPE_SELL1_PAIDUI(8, PriceType.PaiDui) {
            @Override
            public TransactionType.Direct getDirection() {
                return TransactionType.Direct.SELL;
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        },


        TYPE_SHIJIA(17, PriceType.ShiJia) {
            @Override
            public boolean isEnabled() {
                return ConditionManager.obtainInstance().isModeEightFlag();
            }
        },
        TYPE_ZUIXIN(4, PriceType.ZuiXin) {
            @Override
            public boolean isEnabled() {
                return ConditionManager.obtainInstance().isModeEightFlag();
            }
        };

        private final int typeId;
        private final PriceType priceType;

        Type(int typeId, PriceType priceType) {
            this.typeId = typeId;
            this.priceType = priceType;
        }

        /**
         * Example: TYPE_BUY1_DUISHOU and TYPE_SELL1_DUISHOU share the DuiShou tip but get keys
         * starting "12#" and "8#".
         */
        @NotNull
        @Override
        public String getKey() {
            return typeId + "#" + priceType.getTip();
        }

        public int getTypeId() {
            return typeId;
        }

        public PriceType getPriceType() {
            return priceType;
        }

        @Nullable
        public TransactionType.Direct getDirection() {
            return null;
        }

        public boolean isEnabled() {
            return true;
        }
    }
}
