/*
 * A volume input that takes whole numbers only. It narrows NumberEditText's input type to plain
 * digits, keeps long-press off, offers stepping by an integer delta floored at zero, and validates
 * that the text is neither blank nor "0", showing a toast when it is. The parent's onFinishInflate
 * calls getMyInputType and then applyInputRules, so these overrides take effect when the view is
 * inflated from XML.
 */
package com.common.library;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import unnamed.ToastUtils;

/**
 * 数量输入框，不能输入小数点
 */
public class IntegerEditText extends NumberEditText {
    public IntegerEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IntegerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntegerEditText(Context context) {
        super(context);
    }

    /**
     * The text changes only when HexinUtils.isNumerical accepts it, and the result never goes
     * below 0; e.g. "3" with i = -5 becomes "0".
     */
    public void add(int i) {
        String text = getText().toString();
        if (HexinUtils.isNumerical(text)) {
            int add = Integer.parseInt(text);
            add += i;
            if (add < 0) {
                add = 0;
            }
            setText(String.valueOf(add));
        }
    }

    @Override
    protected int getMyInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected void applyInputRules() {
        super.applyInputRules();
        setLongClickable(false);
    }

    /**
     * The argument is ignored, so long-press stays off even when a caller or the framework passes
     * true.
     */
    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(false);
    }

    /**
     * Returns false with a toast for empty or whitespace-only text, and false with a different
     * toast for text exactly equal to "0". The comparison is a literal string match, so only that
     * exact text counts as zero.
     */
    public boolean isVolumeValid() {
        boolean isValiable;
        String tradeCount = getText().toString();
        if (TextUtils.isEmpty(tradeCount) || TextUtils.isEmpty(tradeCount.trim())) {
            isValiable = false;
            String tradeCountHint = getResources().getString(R.string.trade_please_input_volume);
            ToastUtils.showToast(getContext(), tradeCountHint);
        } else {
            if (TextUtils.equals(tradeCount, "0")) {
                isValiable = false;
               ToastUtils.showToast(getResources().getString(R.string.trade_count_can_not_zero)) ;
            } else {
                isValiable = true;
            }

        }
        return isValiable;
    }
}
