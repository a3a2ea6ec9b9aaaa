/*
 * Price-editing panel built around one ZoomInAndOutEditText, which it connects to a custom
 * KeyboardInputHelper and checks on every edit. onFinishInflate looks up the views, applies theme
 * colours and builds the keyboard, in that order, so the callbacks find the fields they use. The
 * caller supplies the step unit, zhangTingPrice, dieTingPrice, markId and the StockTradeYDMM
 * fallback through setters. The keyboard header reads the first three when it is themed, and the
 * step keys read the unit and the fallback. Two flags, priceEdited and needClearText, are shared
 * by the text watcher and the keyboard callbacks; they let the first keystroke or first delete
 * after focus replace or wipe the old value.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.StockTradeYDMM;
import com.evtanix.android.component.hangqing.ZoomInAndOutEditText;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.NumberUtils;
import unnamed.ToastUtils;
import unnamed.KeyboardInputHelper;
import unnamed.SoftKeyboard;
import unnamed.TradeCalcUtil;

/**
 * 改价dialog
 */
public class GaijiaDialogView extends RelativeLayout {
    /**
     * Only themed in this class; its text is never set here.
     */
    private TextView priceView;
    
    private ZoomInAndOutEditText inputView;
    
    protected KeyboardInputHelper keyboard;
    
    protected StockTradeYDMM stockYdmmView;
    
    /**
     * zhangTingPrice and dieTingPrice are read only by the keyboard header callback, which formats
     * them with the step unit.
     */
    protected String zhangTingPrice;
    
    protected String dieTingPrice;
    
    /**
     * 最小价格变动单位
     */
    private double minPriceChangeUnit = -1;

    /**
     * 当前市场id
     */
    protected String markId;
    
    /**
     * 控制标志，当前edittext是否已经获得焦点
     */
    private boolean priceEdited = false;
    
    /**
     * True until the first delete key, a handled special key (not -3) or a first-keystroke
     * replacement; while it is true, the delete key empties the whole field instead of removing
     * one character.
     */
    private boolean needClearText = true;
    
    public GaijiaDialogView(Context context) {
        super(context);
    }
    
    public GaijiaDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public GaijiaDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initInputView must run first, because applyTheme and setupKeyboard both use priceView
        // and inputView, which are only looked up there.
        initInputView();
        applyTheme();
        setupKeyboard();
        
    }
    
    /**
     * Created with the instance, before onFinishInflate, and reused for each header label that the
     * theme callback styles.
     */
    private Typeface digitalTypeface = HexinUtils.getDigitalFontTypeFace();
    
    /**
     * Fills the keyboard header labels when the keyboard is themed; only a
     * KeyboardHeaderAreaComponentContainer is touched, and any label missing from that layout is
     * skipped.
     */
    KeyboardInputHelper.ThemeListener themeCallback = new KeyboardInputHelper.ThemeListener() {
        
        @Override
        public int initAreaViewTheme(ViewGroup keyboardContainer) {
            if (keyboardContainer instanceof KeyboardHeaderAreaComponentContainer) {
                TextView tv = (TextView) keyboardContainer.findViewById(R.id.key_zuixiaobiandong);
                if (tv != null) {
                    tv.getPaint().setTypeface(digitalTypeface);
                    // -1 is the unset value of minPriceChangeUnit and is shown as --.
                    if (minPriceChangeUnit == -1) {
                        tv.setText("--");
                    }
                    else {
                        // A whole unit drops its fraction, so 1.0 shows as 1, while 0.05 keeps its
                        // decimal form.
                        if (minPriceChangeUnit % 1 == 0) {
                            tv.setText("" + (int) minPriceChangeUnit);
                        }
                        else {
                            tv.setText("" + minPriceChangeUnit);
                        }
                    }
                }
                
                tv = (TextView) keyboardContainer.findViewById(R.id.key_zhangting);
                if (tv != null) {
                    tv.getPaint().setTypeface(digitalTypeface);
                    String ztText = NumberUtils.formatWithDecimals(zhangTingPrice, minPriceChangeUnit,
                            "--");
                    tv.setText(ztText);
                }
                
                tv = (TextView) keyboardContainer.findViewById(R.id.key_dieting);
                if (tv != null) {
                    tv.getPaint().setTypeface(digitalTypeface);
                    String dtText = NumberUtils.formatWithDecimals(dieTingPrice, minPriceChangeUnit, "--");
                    tv.setText(dtText);
                }
            }
            return -1;
        }
        
    };
    
    /**
     * Both callbacks are empty, so showing or hiding the keyboard changes no state in this view.
     */
    private SoftKeyboard.KeyboardVisibilityListener keyboardListener = new SoftKeyboard.KeyboardVisibilityListener() {
        
        @Override
        public void onKeyBoardShow(int width, View v) {

        }
        
        @Override
        public void onKeyBoardDismiss(int width, View v) {

        }
    };
    
    /**
     * Source of the fallback price the step keys use when the field is empty; it must be set
     * before a step key is pressed on an empty field.
     */
    public void setStockYDMMView(StockTradeYDMM stockYdmmView) {
        this.stockYdmmView = stockYdmmView;
    }
    
    public void setZhangTingPrice(String zhangTingPrice) {
        this.zhangTingPrice = zhangTingPrice;
    }
    
    public void setDieTingPrice(String dieTingPrice) {
        this.dieTingPrice = dieTingPrice;
    }
    
    /**
     * Passing -1 marks the unit as unknown: the step keys then move by 1.0, and the integer-only
     * rule in the watcher no longer applies.
     */
    public void setMinPriceChangeUnit(double minPriceChangeUnit) {
        this.minPriceChangeUnit = minPriceChangeUnit;
    }
    
    /**
     * Compared against "129" in the watcher, which allows three decimal places for that value and
     * two for any other.
     */
    public void setMarkId(String markId) {
        this.markId = markId;
    }
    
    private void initInputView() {
        priceView = (TextView) findViewById(R.id.gaijia_price);
        
        inputView = (ZoomInAndOutEditText) findViewById(R.id.gaijia_input_view);
        inputView.setRunAnimator(false);
        // Every change passes through this watcher, whether typed or set through setInputText;
        // because setInputText calls setText, each correction below runs the watcher again on the
        // corrected text.
        inputView.addTextChangedListener(new TextWatcher() {
            
            // Text before the current edit, captured in beforeTextChanged and used to undo a
            // rejected edit.
            String lastStr;
            
            // Set once the field has held more than one character before an edit, and it stays set
            // for the life of this watcher.
            boolean ds = false;
            
            // The single character at the start of the edit, recorded in onTextChanged;
            // afterTextChanged uses it as the replacement text.
            String changeStr;
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)//此时为删除操作
                    && !ds) {

                    inputView.setHint("");//删除按钮，取消钩子键
                }
                String input = s.toString();
                // Guards against deletions at the end: when "12" becomes "1", start is 1 and the
                // length is 1, so there is no character to take and changeStr keeps its previous
                // value.
                if (input.length() >= start + 1) {
                    changeStr = input.substring(start, start + 1);
                }
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.length() > 1) {//两个字符以上文字，为输入全称标志
                        ds = true;
                    }
                }
                lastStr = s.toString();
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Right after focus is gained (priceEdited), a longer text means the first
                // keystroke. For example, if the field holds 12.5 and the user types 3 to get
                // 12.53, the field is replaced by just 3.
                String current = s.toString();
                //如果s的长度大于删除前字符长度，则是输入动作，只保留新输入的字符
                if(lastStr.length()<current.length()&&priceEdited){

                    if(current.length() >= 1){
                        setInputText(changeStr, true);
                        // Both flags are cleared after the replacement, so later keystrokes append
                        // normally and the delete key no longer wipes the field.
                        priceEdited = false;
                        needClearText=false;
                        return;
                    }
                }
                
                
                // An empty previous text means only a hint was showing, for example one set by a
                // special key; that hint is dropped once the user types.
                if (TextUtils.isEmpty(lastStr)) {
                    inputView.setHint("");//只有钩子键的时候文本为空
                }
                
                // Any other edit also ends first-keystroke mode.
                priceEdited = false;
                
                // 当前输入包含小数点
                int dotIndex = TradeCalcUtil.indexOfDot(current);
                if (dotIndex != -1) {
                    
                    // With a step unit of 1 or more only integers are allowed. A dot typed into 15
                    // restores 15, while an edit whose previous text already held a dot clears the
                    // field.
                    double mpcu = minPriceChangeUnit;
                    if (mpcu != -1 && mpcu >= 1.0) {
                        //必须输入整数（最小变动单位大于等于1）
                        
                        if (lastStr.contains(".")) {//之前已经是小数，删除进入当前
                            setInputText("", false);
                        }
                        else {//恢复之前的整数输入
                            setInputText(lastStr, true);
                        }
                        
                        //toast提示
                        String hintMsg = getContext().getResources().getString(R.string.price_must_integer);
                        ToastUtils.showWithContextDurationGravity(getContext(), hintMsg, 2000, 0);
                        
                        return;
                    }
                    
                }
                
                // A lone dot is rejected and the field is emptied.
                if (current.equals(".")) {//第一个字符不能是小数点；
                    
                    ToastUtils.showWithContextDurationGravity(getContext(), getResources().getString(R.string.price_first_can_not_dot),
                            2000, 0);
                    
                    setInputText(null, false);
                    return;
                }
                
                if (dotIndex != -1) {
                    // Counts the digits after the dot. For 12.345 the dot is at index 2, so 6 - 1
                    // - 2 = 3 decimals; that exceeds the two-place limit and restores the previous
                    // text.
                    int decimalLength = current.length() - 1 - dotIndex;
                    
                    if (!TextUtils.equals(markId, "129") && decimalLength > 2) {//最大是两位小数
                        setInputText(lastStr, true);
                        
                        //toast提示
                        String hintMsg = getContext().getResources().getString(R.string.price_max_decimal_places);
                        ToastUtils.showWithContextDurationGravity(getContext(), hintMsg, 2000, 0);
                        return;
                    }
                    
                    // For markId 129 the limit is three places; no return follows because this is
                    // the last check.
                    if (TextUtils.equals(markId, "129") && decimalLength > 3) {//市场129最多可以输入3位小数
                        setInputText(lastStr, true);
                        
                        //toast提示
                        String hintMsg = getContext().getResources().getString(R.string.price_max_count);
                        ToastUtils.showWithContextDurationGravity(getContext(), hintMsg, 2000, 0);
                    }
                }
            }
        });
    }
    
    private void applyTheme() {
        int colorId = ThemeManager.getColor(R.color.theme_text_222222_dddddd);
        priceView.setTextColor(colorId);
        inputView.setTextColor(colorId);
        inputView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_gaijia_bg));
        inputView.setHintTextColor(colorId);
    }
    
    private void setupKeyboard() {
        // A helper that already exists with all its listeners is kept, so a second helper is not
        // built or registered with the page.
        if(keyboard != null && keyboard.hasAllListeners()){
            return;
        }
        keyboard = new KeyboardInputHelper(getContext());

        // The price field is the only input item registered with the helper.
        KeyboardInputHelper.InputItem inputItem = new KeyboardInputHelper.InputItem(inputView, 14);
        keyboard.addInputItem(inputItem);
        keyboard.setKeyboardStateListener(keyboardListener);
        // Special keys, hardware keys, focus changes and the delete key are forwarded to this
        // class; IME actions and clicks are ignored.
        KeyboardInputHelper.NoOpInputListener inputlistener = new KeyboardInputHelper.NoOpInputListener() {
            
            @Override
            public void onHexinSpecialKey(int actionId, View target, int[] keyCodes) {
                handleSpecialKey(actionId, target, keyCodes);
            }
            
            @Override
            public void onHexinImeAction(int action, View target) {
            }
            
            @Override
            public void onHexinFocusChange(View view, boolean hasFocus) {
                // Gaining focus arms the first-keystroke replacement in the watcher.
                if(view == inputView){
                    if(hasFocus){
                        priceEdited = true;
                    }
                }
            }
            
            @Override
            public boolean onHexinKey(View view, int keyCode, KeyEvent event) {
                return handleKeyEvent(view, keyCode, event);
            }
            
            @Override
            public void onHexinDelKey(int start, View view, int count) {
                super.onHexinDelKey(start, view, count);
                // After the default delete handling, and while needClearText is still true, one
                // delete empties the whole field; after that, deletes work normally.
                if(needClearText){
                    if (inputView != null) {
                        inputView.setText(null);
                        needClearText = false;
                    }
                }
            }

            @Override
            public void onHexinClick(View v) {

            }
        };
        
        keyboard.setInputListener(inputlistener);
        keyboard.setThemeListener(themeCallback);
        
        // Registers the helper with the current page through MiddlewareProxy; this runs only when
        // a new helper has been built above.
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);

    }
    
    /**
     * Every price the step keys write goes through here, formatted with the current step unit.
     */
    private String formatPrice(double price) {
        return NumberUtils.formatDouble(price, minPriceChangeUnit);
    }
    
    /**
     * Only key-down events are handled. The result starts as the parent view's onKeyDown answer,
     * and for the back key it is replaced by the boolean that dismissKeyboard returns.
     */
    private boolean handleKeyEvent(View view, int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            result = super.onKeyDown(keyCode, event);
            switch(keyCode){
                case KeyEvent.KEYCODE_BACK:
                    if (keyboard != null) {
                        result = keyboard.dismissKeyboard();
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    
    /**
     * -3 drops focus and hides the keyboard. The four hint keys put a string-resource hint in
     * place of any typed price, and the two step keys rewrite the price. Every handled key except
     * -3 clears needClearText, so a later delete removes one character at a time.
     */
    private void handleSpecialKey(int actionId, View view, int[] value) {
        switch (actionId) {
            case -3:
                //收起键盘
                clearFocus();
                if (keyboard != null) {
                    keyboard.dismissKeyboard();
                }
                break;
            
            case -60006:
                inputView.setHint(getResources().getString(R.string.weituo_paiduijia));
                // The field is cleared only when it holds text, so the hint can show.
                if (!TextUtils.isEmpty(inputView.getText().toString())) {
                    inputView.setText(null);
                }
                needClearText = false;
                
                break;

            case -60005:
                inputView.setHint(getResources().getString(R.string.weituo_duishoujia));
                if (!TextUtils.isEmpty(inputView.getText().toString())) {
                    inputView.setText(null);
                }
                needClearText = false;
                
                break;
            
            case -60010:
                // 减一个价位
                inputView.setHint("");
                // The hint is removed so the stepped price shows as text; afterwards the next
                // keystroke is not treated as a first keystroke.
                adjustPrice(-60010);
                priceEdited = false;
                needClearText = false;
                break;
            case -60009:
                // 加一个价位
                inputView.setHint("");
                adjustPrice(-60009);
                priceEdited = false;
                needClearText = false;
                break;

            case -60013:
                inputView.setHint(getResources().getString(R.string.weituo_shijia));
                if (!TextUtils.isEmpty(inputView.getText().toString())) {
                    inputView.setText(null);
                }
                needClearText = false;
                break;

            
            case -60007:
                inputView.setHint(getResources().getString(R.string.weituo_zuixinjia));
                if (!TextUtils.isEmpty(inputView.getText().toString())) {
                    inputView.setText(null);
                }
                needClearText = false;
                break;
            
            
            default:
                
                break;
        }
    }
    
    /**
     * Moves the current price by one step unit, or by 1.0 when the unit is -1. The result is
     * written only if its formatted text fits in 8 characters; otherwise the old text is put back
     * and a toast is shown.
     */
    private void adjustPrice(int actionId) {
        
        switch (actionId) {
            
            case -60009: {
                // Typed text takes priority; an empty field falls back to the price from
                // stockYdmmView.
                String inputText = getCurrentPriceText(0);
                if (NumberUtils.isDecimal(inputText)) {
                    double nowPrice = Double.parseDouble(inputText);
                    double mPUnit = minPriceChangeUnit;
                    // For example, 10.50 with unit 0.01 gives 10.51 before formatting, while a
                    // result such as 123456.78 has 9 characters and is refused.
                    String raised = formatPrice(mPUnit != -1 ? nowPrice + mPUnit : nowPrice + 1.0);
                    if (raised != null && raised.length() <= 8) {
                        setInputText(raised, true);
                    }
                    else {
                        //toast提示
                        ToastUtils.showWithContextDurationGravity(getContext(),
                                getResources().getString(R.string.flashorder_input_exceed_max_length),
                                2000, 0);
                        setInputText(inputText, true);
                    }
                    break;
                }
                // 没有可用价格时，以一个价位为初始值
                if (minPriceChangeUnit != -1) {
                    // With no decimal price available, stepping up seeds the field with one unit,
                    // or with 1.0 when the unit is unknown.
                    setInputText("" + formatPrice(minPriceChangeUnit), true);
                }
                else {
                    setInputText("1.0", true);
                }
                break;
            }
            
            case -60010: {
                String inputText =  getCurrentPriceText(0);
                // Stepping down with no decimal price available leaves the field unchanged.
                if (NumberUtils.isDecimal(inputText)) {
                    double nowPrice = Double.parseDouble(inputText);
                    double buy = 0;
                    double mPUnit = minPriceChangeUnit;
                    if (mPUnit != -1) {
                        buy = nowPrice - mPUnit;
                        // Never goes below zero: 0.005 minus a unit of 0.01 is clamped to 0.
                        buy = buy > 0 ? buy : 0;
                    }
                    else {
                        buy = nowPrice - 1.0;
                        buy = buy > 0 ? buy : 0;
                    }
                    
                    if (formatPrice(buy) != null && formatPrice(buy).length() <= 8) {
                        setInputText(formatPrice(buy), true);
                    }
                    else {
                        //toast提示
                        ToastUtils.showWithContextDurationGravity(getContext(),
                                getResources().getString(R.string.flashorder_input_exceed_max_length),
                                2000, 0);
                        setInputText(inputText, true);
                        return;
                    }
                    
                }
                
                break;
            }
            
            default:
                
                break;
        }
        
    }
    
    /**
     * Returns the typed text when it is non-empty; otherwise asks stockYdmmView for a price with
     * the given flag, which adjustPrice always passes as 0.
     */
    private String getCurrentPriceText(int wt_price_flag) {
        String inputText =inputView.getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            return inputText;
        }
        return stockYdmmView.getCurrenrPrice(wt_price_flag);
    }
    
    /**
     * Replaces the whole field; when asked, it also moves the cursor to the end so further typing
     * appends.
     */
    private void setInputText(String text, boolean isMoveCorsor) {
        inputView.setText(text);
        if (isMoveCorsor) {
            inputView.setSelection(inputView.getText().length());
        }
    }
}
