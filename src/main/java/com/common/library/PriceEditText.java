/*
 * A price input built on NumberEditText. It keeps the decimal input type, caps length with an
 * added 8-character LengthFilter, keeps long-press off, and lets callers step the price by the
 * instrument's minimum price unit taken from TradeInfo. Stepped values are formatted with a
 * DecimalFormat chosen from that unit, and a trailing ".0" or ".00" is dropped when the unit is at
 * least 1. isPriceValid checks for blank text or "--", non-numeric text, zero and a multiple of
 * the unit, in that order, and toasts the first failure.
 */
package com.common.library;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evtanix.android.component.client.StockTradeInfoClient;
import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.text.DecimalFormat;

import unnamed.TradeCalcUtil;
import unnamed.ToastUtils;

/**
 * 数字输入框
 */
public class PriceEditText extends NumberEditText {

    public PriceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceEditText(Context context) {
        super(context);
    }

    @Override
    protected void applyInputRules() {
        super.applyInputRules();
        // Added through addFilters, so any filters already on the view stay in force.
        addFilters(new InputFilter.LengthFilter(8));
        setLongClickable(false);
    }
    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(false);
    }

    /**
     * The step is getNumericPrice(), with -1.0 replaced by 1.0, and it is negated when plus is
     * false; e.g. unit 0.2 and text "10" with plus give 10.2. The result is floored at 0 before
     * formatting.
     */
    public void add(StockTradeInfoClient.TradeInfo tradeInfo, boolean plus) {
        String text = getText().toString();
        if (HexinUtils.isNumerical(text)) {
            double increase;
            if(tradeInfo.getNumericPrice() == -1.0)
                increase = 1.0;
            else
                increase = tradeInfo.getNumericPrice();
            if(!plus){
                increase = -increase;
            }
            double add = Double.parseDouble(text);
            add += increase;
            if (add < 0) {
                add = 0;
            }
            // 最小价位不小于1时不保留小数
            String str = formatPrice(tradeInfo, add);
            // Both branches set the formatted text with the cursor at the end; when the text is
            // longer than 8 characters, or null, a max-length toast is shown first.
            if (str != null && str.length() <= 8) {
                setTextWithSelection(this, str, true);
            }else{
                ToastUtils.showToast(getContext(), getResources().getString(R.string.flashorder_input_exceed_max_length), 2000, 0);
                setTextWithSelection(this,formatPrice(tradeInfo, add),true);
            }
        }
    }
    /**
     * Steps by the raw delta with no unit formatting, so String.valueOf yields text such as "5.0"
     * for 5.
     */
    public void add(double increase) {
        String text = getText().toString();
        if (HexinUtils.isNumerical(text)) {
            double add = Double.parseDouble(text);
            add += increase;
            if (add < 0) {
                add = 0;
            }
            setText(String.valueOf(add));
        }
    }

    /**
     * The cursor moves to the end so further typing appends to the new value.
     */
    private void setTextWithSelection(EditText editText, String text, boolean cursor) {
        editText.setText(text);
        if (cursor) {
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * HexinUtils picks the pattern from the unit's string form, e.g. "0.2" for a 0.2 unit, and the
     * trailing zeros are then trimmed by the unit rule.
     */
    private String formatPrice(StockTradeInfoClient.TradeInfo tradeInfo, double price) {
        DecimalFormat df = HexinUtils.getDecimalFormat(tradeInfo.getNumericPrice() + "");
        String text = df.format(price);
        return trimTrailingZeros(tradeInfo, text);
    }

    /**
     * Only ".00" and ".0" endings are checked, and they are kept when the unit is below 1; e.g.
     * unit 1.0 turns "12.00" into "12", while unit 0.5 leaves "12.0" as it is.
     */
    private String trimTrailingZeros(StockTradeInfoClient.TradeInfo tradeInfo, String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (text.endsWith(".00")) {
            if (tradeInfo.getNumericPrice() < 1.0) {
                return text;
            }
            text = text.substring(0, text.length() - 3);
        } else if (text.endsWith(".0")) {
            if (tradeInfo.getNumericPrice() < 1.0) {
                return text;
            }
            text = text.substring(0, text.length() - 2);
        }
        return text;
    }

    public boolean isPriceValid(StockTradeInfoClient.TradeInfo tradeInfo) {
        boolean isValiable;
        String price = getText().toString();
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(price.trim())||TextUtils.equals("--",price)) {
            isValiable = false;
            String priceHint = getResources().getString(R.string.trade_please_input_price);
            ToastUtils.showToast(getContext(), priceHint, 2000, 1);
        } else {
            if (!HexinUtils.isNumerical(price)) {
                isValiable = false;
                String priceHint = getResources().getString(R.string.trade_price_error);
                ToastUtils.showToast(priceHint);
            } else {
                double mcurrentPrice = Double.valueOf(price);
                if (mcurrentPrice == 0) {
                    isValiable = false;
                    String priceHint = getResources().getString(R.string.trade_price_can_not_zero);
                    ToastUtils.showToast(priceHint);
                } else if (!TradeCalcUtil.isMultipleOf(tradeInfo.getNumericPrice(), price)) {
                    String priceHint = getResources().getString(R.string.trade_price_not_min_unit);
                    ToastUtils.showToast(priceHint);
                    isValiable = false;
                } else {
                    // mcurrentPrice != 0
                    isValiable = true;
                }
            }
        }
        return isValiable;
    }
}
