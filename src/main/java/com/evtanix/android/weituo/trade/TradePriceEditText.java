/*
 * Validates keyed-in order prices against the instrument's minimum price change unit, steps the
 * price up or down from custom keyboard keys, and tracks which price type is active. The
 * TextWatcher installed in onFinishInflate reverts or clears any edit that breaks a rule. It also
 * switches priceType between LimitJia, when the text is non-empty, and defaultPriceType, when it
 * is empty. setPriceType and the special-key handler write the same two fields. getBuyPrice and
 * getSellPrice read priceType to return either the typed text or a quote from hqProvider.
 * transactionInfoProvider is read on text changes after inflation, and hqProvider on stepping and
 * header refresh, both without null checks.
 */
package com.evtanix.android.weituo.trade;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;
import com.evtanix.android.weituo.model.PriceType;
import com.evtanix.util.HexinUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import unnamed.KeyboardInputHelper;
import unnamed.PositionInfo;
import unnamed.PriceProvider;
import unnamed.PriceTradeUtil;
import unnamed.SoftKeyboard;
import unnamed.TradeCalcUtil;
import unnamed.ToastUtils;
import unnamed.AfterTextChangedListener;
import unnamed.NumberUtils;

/**
 * Implements the three keyboard callback interfaces so the custom keyboard can route special keys,
 * header theming and show/dismiss events to this field.
 */
public class TradePriceEditText extends EditText implements KeyboardInputHelper.HexinInputListener, KeyboardInputHelper.ThemeListener, SoftKeyboard.KeyboardVisibilityListener {

    /**
     * Supplies the minimum price change unit used by validation, stepping and the header display.
     */
    private PositionInfo transactionInfoProvider;
    /**
     * Prefix joined into each validation toast; setEditTextType replaces it.
     */
    private String editTextType = "委托价";
    /**
     * Stays false until onFinishInflate, so setText applies text unchecked during construction and
     * XML inflation.
     */
    private boolean inflated = false;
    private AfterTextChangedListener afterTextWatcher;
    /**
     * Whole-text match for programmatic setText: an optional sign, digits, and an optional
     * fraction that needs at least one digit, so "12." or ".5" is refused. Typed input edits the
     * buffer directly and is checked only by the watcher.
     */
    private final Pattern decimalPattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
    /**
     * Points at this same view once inflated; stepping and setTextAndSelection go through it, so
     * they need onFinishInflate to have run.
     */
    private TradePriceEditText priceEditText;
    /**
     * Quote source read by small integer indices; it supplies the starting price for stepping and
     * the values returned for types other than LimitJia.
     */
    private PriceProvider hqProvider;

    public TradePriceEditText(Context context) {
        super(context);

    }

    public TradePriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TradePriceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setEditTextType(String type){
        editTextType=type;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Limits displayed lines only; the eight-character content limit is enforced by the
        // watcher below.
        setMaxLines(8);
        setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inflated = true;
        priceEditText = this;
        setLongClickable(false);
        this.addTextChangedListener(new TextWatcher() {
            // Snapshot of the text before each edit, restored when the edit is refused.
            private String firstStr;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.firstStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String stringPrice = s.toString();
                // Growth past eight characters is refused only when the previous text was exactly
                // eight long. For example, "12345678" becoming "123456789" is reverted with the
                // cursor at the end. The restoring setText re-enters this watcher with the
                // restored text.
                if (this.firstStr.length() == 8 && stringPrice.length() > 8){
                    String toast = editTextType+"不能超过8位数！";
                    ToastUtils.showWithContextDurationGravity(getContext(), toast, 2000, 0);
                    setPriceText(this.firstStr, true);
                    return;
                }
                double minPriceChangeUnit = transactionInfoProvider.getMinPriceChangeUnit();
                int indexOfDot = TradeCalcUtil.indexOfDot(stringPrice);
                // With a unit of 1.0 or more, prices must be whole. A dot clears the field if the
                // old text already had one; otherwise the old text is restored.
                if(indexOfDot != -1 && minPriceChangeUnit >= 1.0d){
                    if (this.firstStr.contains(".")){
                        setPriceText("", false);
                    }
                    else {
                        setPriceText(this.firstStr, true);
                    }
                    String tradePriceUnitToastText = getContext().getResources().getString(R.string.price_must_integer);
                    ToastUtils.showWithContextDurationGravity(getContext(), tradePriceUnitToastText, 2000, 0);
                    return;
                }

                // Typing bypasses the setText pattern, so a lone dot can reach this point and is
                // cleared here.
                if (stringPrice.equals(".")){
                    String contentStr = editTextType+"第一位不能是小数点";
                    ToastUtils.showWithContextDurationGravity(getContext(), contentStr, 2000, 0);
                    setPriceText(null, false);
                    return;
                }



                // The allowed number of decimals follows the unit's size: one for [0.1, 1), two
                // for [0.01, 0.1) and three for [0.001, 0.01). Units below 0.001 have no limit.
                // Example: unit 0.05 with "3.125" has three digits after the dot, so the old text
                // is restored and the two-decimal toast shows.
                if(indexOfDot != -1){
                    // Counts the characters after the dot; for "3.125", with the dot at index 1,
                    // this is 5 - 1 - 1 = 3.
                    int priceAfterDotLen = stringPrice.length() - 1 - indexOfDot;
                    String contentStr = "";
                    if (1.0d > minPriceChangeUnit && minPriceChangeUnit >= 0.1d && priceAfterDotLen > 1 ) {
                        setPriceText(this.firstStr, true);
                        contentStr = editTextType+"最多一位小数!";
                        ToastUtils.showWithContextDurationGravity(getContext(), contentStr, 2000, 0);
                        return;
                    }
                    if (0.1d > minPriceChangeUnit && minPriceChangeUnit >= 0.01d && priceAfterDotLen > 2) {
                        setPriceText(this.firstStr, true);
                        contentStr = editTextType+"最多两位小数!";
                        ToastUtils.showWithContextDurationGravity(getContext(), contentStr, 2000, 0);
                        return;
                    }
                    if (0.01d > minPriceChangeUnit && minPriceChangeUnit >= 0.001d && priceAfterDotLen > 3) {
                        setPriceText(this.firstStr, true);
                        contentStr = editTextType+"最多三位小数!";
                        ToastUtils.showWithContextDurationGravity(getContext(), contentStr, 2000, 0);
                        return;
                    }
                }

                // Any accepted non-empty text means a typed LimitJia price. Emptying the field
                // falls back to the last non-LimitJia type given to setPriceType. The hint follows
                // the type.
                if (!TextUtils.isEmpty(s.toString())){
                    priceType = PriceType.LimitJia;
                    setHint(priceType.getTip());
                }
                else {
                    priceType = defaultPriceType;
                    setHint(priceType.getTip());
                }

                // The external listener hears only about edits that passed every check above.
                if (afterTextWatcher != null){
                    afterTextWatcher.afterTextChanged(s);
                }
            }

        });
    }

    public AfterTextChangedListener getAfterTextWatcher() {
        return this.afterTextWatcher;
    }

    public void setAfterTextWatcher(AfterTextChangedListener afterTextWatcher) {
        this.afterTextWatcher = afterTextWatcher;
    }



    private void setPriceText(String text, boolean isSetition){
        setTextAndSelection(text, isSetition);
    }

    /**
     * Writes through the overriding setText, so text failing the decimal pattern is dropped
     * silently. When isSetition is true, the cursor moves to the end of whatever text remains.
     */
    public void setTextAndSelection(CharSequence text, boolean isSetition) {
        priceEditText.setText(text);
        if (isSetition)
            priceEditText.setSelection(priceEditText.getText().length());
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        if(!inflated){
            super.setText(text,type);
            return;
        }
        String oldText = getText().toString();
        // Clearing an already empty field is a no-op, so no TextWatcher callbacks fire for it.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(oldText)) {
            return;
        }
        // Non-empty text that is not a full decimal match is ignored without feedback, and the old
        // text stays.
        if (!TextUtils.isEmpty(text)) {
            Matcher m = decimalPattern.matcher(text);
            if (!m.matches())
                return;
        }

        super.setText(text, type);
    }


    @Override
    public void onHexinClick(View view) {
    }

    @Override
    public void onHexinSpecialKey(int negativeOne, View view, int[] intArray) {
    	// Only special keys are acted on; the other keyboard callbacks are empty or return false.
    	handleSpecialKey(negativeOne);
    }

    @Override
    public void onHexinFocusChange(View view, boolean hasFocus) {

    }

    @Override
    public void onHexinImeAction(int actionId, View view) {

    }

    @Override
    public void onHexinDelKey(int keyCode, View view, int count) {

    }

    @Override
    public boolean onHexinKey(View view, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onHexinTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Type restored whenever the field is emptied; setPriceType replaces it with each non-LimitJia
     * type it receives.
     */
    private PriceType defaultPriceType = PriceType.DuiShou;
    /**
     * Active price type, reassigned by the watcher on every accepted edit according to whether the
     * text is empty.
     */
    private PriceType priceType = defaultPriceType;
    /**
     * Maps custom keyboard codes. -60009 and -60010 step the price, and -60013 checks two quotes
     * before falling through. The remaining listed codes set the type returned by
     * PriceType.fromKeyCode, and unlisted codes do nothing.
     */
    private void handleSpecialKey(int negativeOne){
        switch (negativeOne) {
        case -60009:
            priceAdd();
            break;
        case -60010:
            priceSub();
            break;
        case -60013:{
            String buyText = hqProvider.getHQPrice(6);
            double unit = transactionInfoProvider.getMinPriceChangeUnit();
            String buyPrice = NumberUtils.formatWithDecimals(buyText, unit, "--");

            String sellText = hqProvider.getHQPrice(7);
            String sellPrice = NumberUtils.formatWithDecimals(sellText, unit, "--");

            // If either formatted quote is empty, a toast shows and the method returns before the
            // type is changed.
            if (TextUtils.isEmpty(buyPrice) || TextUtils.isEmpty(sellPrice)) {
                ToastUtils.showResId(R.string.price_error);
                return;
            }
        }
        // 涨跌停价有效时继续设置价格类型
        case -60017:
        case -60016:
        case -60012:
        case -60008:
        case -60007:
        case -60006:
        case -60005:
            setPriceType(PriceType.fromKeyCode(negativeOne));
            break;
        default:
            break;
        }
    }

    /**
     * 设置行情数据提供者
     */
    public void setHQProvider(PriceProvider provider){
        this.hqProvider=provider;
    }
    public void setTransactionInfoProvider(PositionInfo provider){
        this.transactionInfoProvider=provider;
    }
    /**
     * Steps down by one unit and snaps to the nearest multiple of it. Empty text starts from
     * hqProvider's initial price, and a non-positive unit is treated as 1. Text that
     * NumberUtils.isDecimal rejects leaves the field unchanged.
     */
    public void priceSub() {
        String oldPriceStr = priceEditText.getText().toString();
        if (TextUtils.isEmpty(oldPriceStr)) {
            oldPriceStr=hqProvider.getInitPrice();
        }
        double unit = transactionInfoProvider.getMinPriceChangeUnit();
        if (unit <= 0) {
        	unit = 1;
        }
        if (NumberUtils.isDecimal(oldPriceStr)) {
            BigDecimal unitValue = BigDecimal.valueOf(unit);
            // Computes (old - unit) / unit to ten places, adds 0.5, truncates to int and
            // multiplies back. Example: old 10.3 with unit 0.2 gives 50.5, then 51, then 51 × 0.2
            // = 10.2.
            double value = (int) (new BigDecimal(oldPriceStr).subtract(unitValue).divide(unitValue, 10, RoundingMode.HALF_EVEN).doubleValue() + 0.5)*unit;
            // 价格不能为负数
            if(value<0){
                value=0;
            }
            String valueStr = PriceTradeUtil.calcPriceText(value, unit);
            // A result of eight characters or fewer is shown with the cursor at the end.
            if (valueStr != null && valueStr.length() <= 8) {
                setTextAndSelection(valueStr, true);
            } else {
                ToastUtils.showWithDuration(getResources().getString(R.string.flashorder_input_exceed_max_length), 2000);
                setTextAndSelection(PriceTradeUtil.calcPriceText(value,unit),true);
            }
        }
    }

    /**
     * Steps up by one unit and rounds down to a multiple of it, because toBigInteger truncates
     * (old + unit) / unit. Example: old 10.3 with unit 0.2 gives 52.5, then 52, then 10.4. Empty
     * text starts from hqProvider's initial price, and a non-positive unit becomes 1.
     */
    public void priceAdd() {
        String oldPriceStr = priceEditText.getText().toString();
        if (TextUtils.isEmpty(oldPriceStr)) {
            oldPriceStr = hqProvider.getInitPrice();
        }
        double unit = transactionInfoProvider.getMinPriceChangeUnit();
        if (unit <= 0) {
        	unit = 1;
        }
        if (NumberUtils.isDecimal(oldPriceStr)) {
            BigDecimal unitValue = BigDecimal.valueOf(unit);
            double value = new BigDecimal(oldPriceStr).add(unitValue).divide(unitValue, 10, RoundingMode.HALF_EVEN).toBigInteger().intValue()*unit;
            String valueStr =PriceTradeUtil.calcPriceText(value, unit);
            if (valueStr != null && valueStr.length() <= 8) {
                setTextAndSelection(valueStr, true);
            } else {
                // A result that is too long keeps the previous text and shows a toast.
                ToastUtils.showWithDuration(getResources().getString(R.string.flashorder_input_exceed_max_length), 2000);
                setTextAndSelection(oldPriceStr,true);
            }
        } else {
            // Text that is not decimal is replaced by the unit itself, converted with
            // double-to-string concatenation; for example, 0.5 becomes "0.5".
            setTextAndSelection(unit+"",true);
        }
    }




    /**
     * 获取买入价
     */
    @NotNull
    public String getBuyPrice(){
        String price = "";
        switch (priceType) {
            case LimitJia:
                price = getText().toString();
                break;
            case DuiShou:
                price = hqProvider.getHQPrice(2);
                break;
            case PaiDui:
                price = hqProvider.getHQPrice(4);
                break;
            case ZuiXin:
                price = hqProvider.getHQPrice(0);
                break;
            case ShiJia:
                double unit = transactionInfoProvider.getMinPriceChangeUnit();
                String buyText = hqProvider.getHQPrice(6);
                price = NumberUtils.formatWithDecimals(buyText, unit, "");
                break;
            case ZhangTingJia:
                price = hqProvider.getHQPrice(6);
                break;
            case DietingJia:
                price = hqProvider.getHQPrice(7);
                break;

        }
        return price;
    }

    /**
     * 获取卖出价
     */
    @NotNull
    public  String getSellPrice(){
        String price = "";
        switch (priceType) {
            case LimitJia:
                price = getText().toString();
                break;
            case DuiShou:
                price = hqProvider.getHQPrice(4);
                break;
            case PaiDui:
                price = hqProvider.getHQPrice(2);
                break;
            case ZuiXin:
                price = hqProvider.getHQPrice(0);
                break;
            case ShiJia:
                double unit = transactionInfoProvider.getMinPriceChangeUnit();
                String sellText = hqProvider.getHQPrice(7);
                price = NumberUtils.formatWithDecimals(sellText, unit, "");
                break;
            case ZhangTingJia:
                price = hqProvider.getHQPrice(6);
                break;
            case DietingJia:
                price = hqProvider.getHQPrice(7);
                break;

        }
        return price;
    }

    /**
     * 设置价格类型，非限价类型会作为清空输入后的默认类型
     *
     * @param type 价格类型
     */
    public void setPriceType(PriceType type) {
        if(priceType == type) {
            return;
        }
        this.priceType = type;
        if (type != PriceType.LimitJia) {
            defaultPriceType = priceType;
            setText("");
        }
        else if(type == PriceType.LimitJia){
            setText(String.valueOf(PriceType.LimitJia.getKeyCode()));
        }
        setHint(type.getTip());
    }

    @NotNull
    public PriceType getPriceType() {
        return priceType;
    }

    @Override
    public void onKeyBoardShow(int keyType, View editView) {
        // The field is marked selected while keyboard type 14 is shown and unselected on its
        // dismiss; other types are ignored.
        if (keyType == 14){
            priceEditText.setSelected(true);
        }
    }

    @Override
    public void onKeyBoardDismiss(int keyType, View editView) {
        if (keyType == 14){
            priceEditText.setSelected(false);
        }
    }

    @Override
    public int initAreaViewTheme(ViewGroup areaView) {
        if (areaView instanceof KeyboardHeaderAreaComponentContainer) {
            Typeface typeFace = HexinUtils.getDigitalFontTypeFace();
         // 最小变动价位
            TextView minPriceChangeTv = (TextView) areaView.findViewById(R.id.key_zuixiaobiandong);
            if(minPriceChangeTv != null) {
                minPriceChangeTv.getPaint().setTypeface(typeFace);
                double chg = transactionInfoProvider.getMinPriceChangeUnit();
                // A non-positive unit shows "--". Otherwise trailing zeros are stripped and
                // toPlainString avoids exponent form: 1.0 shows "1", and 10.0, which strips to
                // 1E+1, shows "10".
                if(chg <= 0) {
                    minPriceChangeTv.setText("--");
                }else {
                    BigDecimal unit = BigDecimal.valueOf(chg);
                    String txt = unit.stripTrailingZeros().toPlainString();
                    minPriceChangeTv.setText(txt);
                }
            }
                
            // 涨停价
            TextView zhangTingTv = (TextView) areaView.findViewById(R.id.key_zhangting);
            if(zhangTingTv != null){
                zhangTingTv.getPaint().setTypeface(typeFace);
                // Both limit labels format their quote to the unit's precision, index 6 here and
                // index 7 below, passing "--" as the fallback argument.
                String buyText = hqProvider.getHQPrice(6);
                double unit = transactionInfoProvider.getMinPriceChangeUnit();
                String buyPrice = NumberUtils.formatWithDecimals(buyText, unit, "--");
                zhangTingTv.setText(buyPrice);
            }
            
            // 跌停价
            TextView dieTingTv = (TextView) areaView.findViewById(R.id.key_dieting);
            if(dieTingTv != null){
                dieTingTv.getPaint().setTypeface(typeFace);
                String sellText = hqProvider.getHQPrice(7);
                double unit = transactionInfoProvider.getMinPriceChangeUnit();
                String sellPrice = NumberUtils.formatWithDecimals(sellText, unit, "--");
                dieTingTv.setText(sellPrice);
            }
        }
        return -1;
    }

}
