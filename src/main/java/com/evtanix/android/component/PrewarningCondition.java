/*
 * Builds one row of the price alert form: a name, an input box, a sign and unit, a switch and a
 * tip line, shown and checked according to an integer condition type from 0 to 6. setConditionType
 * picks the sign and color. setStockHQInfo supplies the quote the checks compare against, and the
 * text watcher re-runs the type's check on every edit, showing a neutral hint or a red tip.
 * Gaining focus turns the switch on and scrolls the parent ScrollView to the box; losing focus
 * clears the input and turns the switch off when the input is empty or fails the check.
 * getConditionContent and isConditionValid read back the result, with the red tip color serving as
 * the invalid marker.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import java.text.DecimalFormat;

import unnamed.NumberUtils;

/**
 * 价格预警设置中的每个可选方案View
 *
 */
public class PrewarningCondition extends LinearLayout implements View.OnClickListener,View.OnFocusChangeListener{

    private TextView conditionNameView;
    private ImageView newSymbolView;
    private EditText contentEdit;
    private TextView symbolView;
    private TextView unitView;
    private SwitchCompat switchView;
    private TextView tipView;
    /**
     * Selects which validator and tip logic apply: 0 and 1 compare a price, 2 and 3 a rise or drop
     * percentage, 4 and 5 only cap at 99, and 6 hides the input.
     */
    private int conditionType;
    /**
     * Quote used by the validators for types 0 to 3; while it is null those validators return
     * false.
     */
    private PrewarningAddCondition.StockInfo stockQuoteInfo;
    /**
     * Must be set through setConditionParent before scrollToEdit runs its delayed task, which
     * dereferences it.
     */
    private ScrollView parentScroll;
    /**
     * Maximum fraction digits kept while typing; 0 disables trimming, and 7 switches output
     * formatting from df2 to df.
     */
    private int decimalPlaces;
    /**
     * Up to seven fraction digits with trailing zeros dropped, e.g. 1.5 stays "1.5".
     */
    DecimalFormat df = new DecimalFormat("#0.#######");
    /**
     * Always exactly two fraction digits, e.g. 1.5 becomes "1.50".
     */
    DecimalFormat df2 = new DecimalFormat("#0.00");


    public PrewarningCondition(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only once inflation completes, so this view must come from a
        // layout that contains all the condition ids, and setters called earlier would meet null
        // fields.
        initViews();
    }

    private void initViews() {
        conditionNameView = (TextView) findViewById(R.id.condition_name);
        newSymbolView = (ImageView) findViewById(R.id.condition_new);
        contentEdit = (EditText) findViewById(R.id.condition_content);
        symbolView = (TextView) findViewById(R.id.condition_symbol);
        unitView = (TextView) findViewById(R.id.condition_unit);
        switchView = (SwitchCompat) findViewById(R.id.condition_switch);
        tipView = (TextView) findViewById(R.id.condition_tip);
        // The watcher keeps the tip in step with each edit; the focus listener drives the switch.
        contentEdit.addTextChangedListener(new ConditionTextWatcher(contentEdit));
        contentEdit.setOnClickListener(this);
        contentEdit.setOnFocusChangeListener(this);
    }

    /**
     * 设置“新”图标显示与否
     */
    public void setConditionNewSymbolVisible(boolean visible) {
        if (visible) {
            newSymbolView.setVisibility(View.VISIBLE);
        } else {
            newSymbolView.setVisibility(View.GONE);
        }
    }

    public void setConditionParent(ScrollView parentScroll) {
        this.parentScroll = parentScroll;
    }

    /**
     * 设置要显示的条件项类型
     */
    public void setConditionType(int type) {
        int dayRisecolor = HexinUtils.getTransformedColor(Color.RED, getContext());
        int dayFallColor = HexinUtils.getTransformedColor(Color.GREEN, getContext());
        // -1 means no type-specific color; the else branch below then applies theme colors, as it
        // does for types 0, 1 and 6.
        int textColor = -1;
        conditionType = type;
        switch (conditionType) {
            case 0:
            case 1:
                symbolView.setVisibility(View.INVISIBLE);
                break;

            // Types 2 and 4 get the plus sign in the rise color; types 3 and 5 get the minus sign
            // in the fall color at a larger text size.
            case 2:
                textColor = dayRisecolor;
                symbolView.setText(getResources().getString(R.string.price_warning_condition_symbol_plus));
                symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_20dp));

                break;
            case 4:
                textColor = dayRisecolor;
                symbolView.setText(getResources().getString(R.string.price_warning_condition_symbol_plus));
                symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_20dp));

                break;
            case 3:
                textColor = dayFallColor;
                symbolView.setText(getResources().getString(R.string.price_warning_condition_symbol_minus));
                symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_25dp));

                break;
            case 5:
                textColor = dayFallColor;
                symbolView.setText(getResources().getString(R.string.price_warning_condition_symbol_minus));
                symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_25dp));

                break;
            case 6:
                // Type 6 shows only the name and switch; getConditionContent handles it in the
                // default branch with no range check.
                unitView.setVisibility(View.INVISIBLE);
                symbolView.setVisibility(View.INVISIBLE);
                contentEdit.setVisibility(View.INVISIBLE);
                break;
        }

        if (textColor != -1) {
            symbolView.setTextColor(textColor);
            contentEdit.setTextColor(textColor);
        } else {
            symbolView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_444444_888888));
            contentEdit.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
        }
    }

    public void setConditionName(String name) {
        conditionNameView.setText(name);
    }
    public void setConditionUnit(String unit){
        unitView.setText(unit);
    }

    public boolean isButtonChecked(){
        return switchView.isChecked();
    }

    /**
     * Also controls trimming in the text watcher, so set it before the user types.
     */
    public void setDecilmalPointPlaces(int places) {
        decimalPlaces = places;
    }


    /**
     * Returns null for empty input, a lone ".", or a value that fails the type's check. Otherwise
     * the number is reformatted: "12.5" gives "12.50", or stays "12.5" through df when
     * decimalPlaces is 7.
     */
    public String getConditionContent() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            String numberContent = null;
            switch (conditionType) {
                case 0:
                    // The "." guard keeps Double.parseDouble from throwing on a bare decimal
                    // point.
                    if (!".".equals(content) && isPriceValid(Double.parseDouble(content)))
                        numberContent = content;
                    break;
                case 1:
                    if (!".".equals(content) && isBelowUpperLimit(Double.parseDouble(content)))
                        numberContent = content;
                    break;
                case 2:
                    if (!".".equals(content) && isRiseValid(Double.parseDouble(content))) {
                        numberContent = content;
                    }
                    break;
                case 4:
                    if (!".".equals(content) && isFallRateValid(Double.parseDouble(content))) {
                        numberContent = content;
                    }
                    break;
                case 5:
                    if (!".".equals(content) && isFallValueValid(Double.parseDouble(content))) {
                        numberContent = content;
                    }
                    break;
                case 3:
                    if (!".".equals(content) && isDropValid(Double.parseDouble(content))) {
                        numberContent = content;
                    }
                    break;
                // Types without a validator, such as 6, skip the range check and go straight to
                // the decimal test.
                default:
                    numberContent = content;
                    break;
            }
            if (numberContent != null && NumberUtils.isDecimal(numberContent)) {
                if (decimalPlaces == 7) {
                    return df.format(Double.parseDouble(numberContent));
                } else {
                    return df2.format(Double.parseDouble(numberContent));
                }
            }
        }
        return null;
    }

    /**
     * 维护该条件项显示的股票行情信息
     */
    public void setStockHQInfo(PrewarningAddCondition.StockInfo stockQuoteInfo) {
        this.stockQuoteInfo = stockQuoteInfo;
    }

    /**
     * 判断该条件是否合法，如果有红色提示就返回false,否则true
     */
    public boolean isConditionValid() {
        // Reads validity from the tip state set by the text watcher: only a visible tip in the
        // new_red color counts as invalid, so a condition that was never edited is valid.
        boolean valid = true;
        if (tipView != null) {
            if (tipView.getVisibility() == View.VISIBLE && tipView.getCurrentTextColor() == ThemeManager.getColor(getContext(), R.color.new_red)) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * 输入的价格是否合法有效
     */
    private boolean isPriceValid(double content) {
        // Type 0 accepts prices from the quote's upper limit up to 999999 inclusive.
        if (stockQuoteInfo == null)
            return false;
        return content >= stockQuoteInfo.getUpperLimit() && content <= 999999;
    }

    /**
     * 输入价格是否合法有效(跌破预警)
     */
    private boolean isBelowUpperLimit(double content) {
        // Type 1 accepts any price at or below the upper limit, with no lower bound.
        if (stockQuoteInfo == null)
            return false;
        return content <= stockQuoteInfo.getUpperLimit();
    }

    /**
     * 输入涨幅是否合法，不超过999
     */
    private boolean isRiseValid(double content) {
        // Type 2 accepts a percentage from the quote's change percent up to 999.
        if (stockQuoteInfo == null)
            return false;
        return content >= stockQuoteInfo.getChangePercent() && content <= 999;
    }

    /**
     * 输入的跌幅涨跌之间内，当日跌为负数，当日涨为正数
     */
    private boolean isDropValid(double content) {
        // Type 3: on a falling day the drop must be at least the size of today's fall, e.g. a
        // change of -3 allows 3 to 100; otherwise any value up to 100 passes.
        if (stockQuoteInfo == null)
            return false;
        if (stockQuoteInfo.getChangePercent() < 0) {
            return content >= Math.abs(stockQuoteInfo.getChangePercent()) && content <= 100;
        } else {
            return content <= 100;
        }
    }

    /**
     * 输入的值不超过99
     */
    private boolean isFallValueValid(double content) {

        // No quote is needed here, so types 4 and 5 validate even before setStockHQInfo.
        return content <= 99;
    }

    /**
     * 输入的值不超过99
     */
    private boolean isFallRateValid(double content) {
        return content <= 99;
    }

    /**
     * 更新组件到真正可用的状态
     */
    private void updateSwitchState(boolean hasFocus, SwitchCompat switchButton, EditText edit) {
        if(switchButton == null || edit == null){
            return;
        }
        // Gaining focus turns the switch on even before anything is typed.
        if (hasFocus) {
            switchButton.setChecked(true);

            scrollToEdit(edit);
        } else {
            // 判断是不是空的，如果是空的，置为不开启的状态
            String content = edit.getText().toString();
            // Starts as true, so empty or "." input resets the row; only a value that passes its
            // type's check, or any value for a type without one, keeps the switch on.
            boolean resetState = true;
            if (content != null && !"".equals(content) && !".".equals(content)) {
                Double value = Double.parseDouble(content);
                switch (conditionType) {
                    case 0:
                        resetState = !isPriceValid(value);
                        break;
                    case 1:
                        resetState = !isBelowUpperLimit(value);
                        break;
                    case 2:
                        resetState = !isRiseValid(value);
                        break;
                    case 4:
                        resetState = !isFallRateValid(value);
                        break;
                    case 5:
                        resetState = !isFallValueValid(value);
                        break;
                    case 3:
                        resetState = !isDropValid(value);
                        break;
                    default:
                        resetState = false;
                        break;
                }
            }

            if (resetState) {
                // Clearing the text fires the watcher, whose empty-input path hides the tip.
                edit.setText("");// 清空内容
                switchButton.setChecked(false);
            }
        }
    }

    /**
     * 滚动到编辑框
     */
    private void scrollToEdit(final EditText edit) {
        if (edit == null)
            return;
        // Positions are read when the posted task runs 100 ms later, not at the time of the click
        // or focus event.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect rectScroll = new Rect();
                parentScroll.getGlobalVisibleRect(rectScroll);
                Rect rectEdit = new Rect();
                edit.getGlobalVisibleRect(rectEdit);
                float dis = getResources().getDimension(R.dimen.stock_add_warning_condition_scroll_by_value);
                float editHeight = getResources().getDimension(R.dimen.stock_add_warning_condition_edit_height);
                int realDis = 0;

                // When the box's bottom is at or below the scroll view's visible bottom, scroll
                // far enough to reveal its whole height plus dis; e.g. scroll bottom 1000, box top
                // 980, editHeight 40 and dis 30 scroll by 40 - 20 + 30 = 50.
                if (rectScroll.bottom <= rectEdit.bottom) {
                    realDis = (int) (editHeight - (rectScroll.bottom - rectEdit.top) + dis);
                } else if (rectScroll.bottom - rectEdit.bottom > 0 && rectScroll.bottom - rectEdit.bottom < dis) {
                    // If the box is visible but within dis of the bottom, scroll by the shortfall;
                    // e.g. a gap of 10 with dis 30 scrolls 20. Otherwise realDis stays 0.
                    realDis = (int) (dis - (rectScroll.bottom - rectEdit.bottom));
                }

                parentScroll.scrollBy(0, realDis);
            }
        }, 100);

    }

    /**
     * 设置条件的输入内容框是否可以编辑
     */
    public void setConditionContentEditable(boolean enabled) {
        contentEdit.setEnabled(enabled);
    }

    /**
     * EidtText监听器
     */
    public class ConditionTextWatcher implements TextWatcher {
        /**
         * The box this watcher rewrites; initViews passes contentEdit.
         */
        private EditText editText = null;

        public ConditionTextWatcher(EditText edit) {
            this.editText = edit;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();

            // A lone "." becomes "0." with the cursor after it; setText re-enters this watcher
            // with the new text, so this pass returns.
            if (".".equals(content)) {
                editText.setText("0.");
                editText.setSelection(2);
                return;
            }

            int index = content.indexOf(".");
            // Cuts extra fraction digits, e.g. "1.2345" with decimalPlaces 2 becomes "1.23"; the
            // re-entrant call then validates the cut text.
            if (index >= 0 && decimalPlaces > 0) {
                if (content.substring(index + 1, content.length()).length() > decimalPlaces) {
                    String subresult = content.substring(0, index + 1 + decimalPlaces);
                    editText.setText(subresult);
                    editText.setSelection(subresult.length());
                    return;
                }
            }

            // Empty text hides the tip and stops here; non-empty text makes the tip visible before
            // any check.
            if (!checkEmptyInput(content))
                return;
            Double value = Double.parseDouble(content);
            // Without a quote the tip stays visible with its previous text.
            if (stockQuoteInfo == null)
                return;

            switch (conditionType) {
                // 价格
                case 0:
                    if (isPriceValid(value)) {
                        // The base is upper limit minus lower limit, and the tip shows the input's
                        // percent distance from that base; e.g. limits 12 and 10 give a base of 2,
                        // so input 13 shows (13 - 2) * 100 / 2 = 550.00.
                        double increase = stockQuoteInfo.getUpperLimit() - stockQuoteInfo.getLowerLimit();
                        double percent = value;
                        double price = increase;
                        percent = (percent - price) * 100 / price;

                        // Non-negative results use the rise label and negative results the drop
                        // label, both formatted with df2.
                        if (percent >= 0) {
                            tipView.setText(getResources().getString(R.string.price_warning_rase) + df2.format(percent) + getResources().getString(R.string.price_warning_condition_symbol_percent));
                        } else {
                            tipView.setText(getResources().getString(R.string.price_warning_drop) + df2.format(percent) + getResources().getString(R.string.price_warning_condition_symbol_percent));
                        }
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_444444_888888));
                    } else {
                        // Invalid type 0 input is either above 999999 or below the upper limit,
                        // and the tip says which.
                        if (value > 999999) {
                            tipView.setText(getResources().getString(R.string.price_warning_exceed_high));
                        } else {
                            tipView.setText(getResources().getString(R.string.price_warning_exceed_low));
                        }
                        // isConditionValid checks for this new_red color, so every failure branch
                        // sets it.
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
                    }
                    break;
                case 1:
                    if (isBelowUpperLimit(value)) {
                        // Same percent tip as type 0; e.g. limits 12 and 10 with input 1 give (1 -
                        // 2) * 100 / 2 = -50.00 under the drop label.
                        double increase = stockQuoteInfo.getUpperLimit() - stockQuoteInfo.getLowerLimit();
                        double percent = value;
                        double price = increase;
                        percent = (percent - price) * 100 / price;
                        if (percent >= 0) {
                            tipView.setText(getResources().getString(R.string.price_warning_rase) + df2.format(percent) + getResources().getString(R.string.price_warning_condition_symbol_percent));
                        } else {
                            tipView.setText(getResources().getString(R.string.price_warning_drop) + df2.format(percent) + getResources().getString(R.string.price_warning_condition_symbol_percent));
                        }
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_444444_888888));
                    } else {
                        tipView.setText(getResources().getString(R.string.price_more_than_current));
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
                    }
                    break;

                // 百分比涨幅跌幅
                case 2:
                    if (isRiseValid(value)) {
                        // Shows the price the percentage implies from the same base, e.g. base 2
                        // and input 10 give 2 + 2 * 10 / 100 = 2.2, formatted with df when
                        // decimalPlaces is 7.
                        double increase = stockQuoteInfo.getUpperLimit() - stockQuoteInfo.getLowerLimit();
                        double percent = value;
                        double price = increase;
                        percent = increase + price * percent / 100;
                        tipView.setText(getResources().getString(R.string.price_warning) + (decimalPlaces == 7 ? df.format(percent) : df2.format(percent)));
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_444444_888888));
                    } else {
                        if (value > 999) {
                            tipView.setText(getResources().getString(R.string.day_rase_exceed_high));
                        } else {
                            tipView.setText(getResources().getString(R.string.day_rase_exceed_low));
                        }
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
                    }
                    break;
                case 3:
                    if (isDropValid(value)) {
                        // Mirrors type 2 with subtraction, e.g. base 2 and input 10 give 1.8.
                        double increase = stockQuoteInfo.getUpperLimit() - stockQuoteInfo.getLowerLimit();
                        double percent = value;
                        double price = increase;
                        percent = increase - price * percent / 100;
                        tipView.setText(getResources().getString(R.string.price_warning) + (decimalPlaces == 7 ? df.format(percent) : df2.format(percent)));
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_444444_888888));
                    } else {

                        if (value > 100) {
                            tipView.setText(getResources().getString(R.string.day_drop_exceed_high));
                        } else {
                            tipView.setText(getResources().getString(R.string.day_drop_exceed_low));
                        }
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
                    }
                    break;
                case 5:
                    // Types 4 and 5 show a tip only on failure and hide it otherwise.
                    if (isFallValueValid(value)) {

                        tipView.setText("");
                        tipView.setVisibility(View.GONE);
                    } else {

                        tipView.setText(getResources().getString(R.string.range_exceed));
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
                    }
                    break;
                case 4:
                    if (isFallRateValid(value)) {

                        tipView.setText("");
                        tipView.setVisibility(View.GONE);
                    } else {

                        tipView.setText(getResources().getString(R.string.range_exceed));
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setTextColor(ThemeManager.getColor(getContext(), R.color.new_red));
                    }
                    break;
                default:
                    break;
            }

        }

        /**
         * Returns whether the text is non-empty and sets the tip's visibility to match.
         */
        private boolean checkEmptyInput(String content) {
            if (TextUtils.isEmpty(content)) {
                tipView.setText("");
                tipView.setVisibility(View.GONE);
                return false;
            } else {
                tipView.setVisibility(View.VISIBLE);
            }

            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // A click on a box that already has focus brings no focus change, so only this path
        // scrolls in that case.
        if (v.getId() == R.id.condition_content) {
            scrollToEdit(contentEdit);
        }

    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only contentEdit has this listener, attached in initViews, so other views are ignored.
        if(v == contentEdit){
            updateSwitchState(hasFocus,switchView,contentEdit);
        }
    }
}
