/*
 * Base numeric EditText. After XML inflation it sets the input type from getMyInputType, which
 * allows decimal digits by default, and then calls applyInputRules, a hook that subclasses
 * override to add filters or other rules. addFilters appends to the existing filter array instead
 * of replacing it.
 */
package com.common.library;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 数字编辑框
 */
public class NumberEditText extends EditText {
    public NumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberEditText(Context context) {
        super(context);
    }

    /**
     * The input type is set first and the hook runs after it, so a subclass's rules are applied on
     * top of the final type.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int inputType = getMyInputType();
        setInputType(inputType);
        applyInputRules();
    }

    protected int getMyInputType() {
        return InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
    }

    protected void applyInputRules() {
    }

    /**
     * 添加过滤器，不会覆盖已有的过滤器
     */
    protected void addFilters(InputFilter... addingFilters) {
        // setFilters replaces the whole array, so the old filters are copied in first to keep
        // them; e.g. one existing filter plus one new one gives an array of two, old first.
        final InputFilter[] oldFilters = getFilters();

        InputFilter[] newFilters = new InputFilter[oldFilters.length + addingFilters.length];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        System.arraycopy(addingFilters, 0, newFilters, oldFilters.length, addingFilters.length);
        setFilters(newFilters);
    }
}
