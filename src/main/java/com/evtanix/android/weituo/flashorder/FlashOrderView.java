/*
 * Runs a quick-order panel for one contract: the user sets a price and a volume through a custom
 * keyboard, steppers, limit-price shortcuts and fraction buttons, and the view checks each
 * keystroke against the contract's minimum price change unit. Checking, margin and maximum-volume
 * calculation and order placement go to the FlashOrderActions presenter, which calls back into the
 * view's setters to refresh fields, labels and the order button. Most interaction logic lives in
 * the two text watchers, which keep the fields price and volumeValue in step with what the panel
 * shows. Views are bound in onFinishInflate, but initData must run next, because it sets the order
 * type, stock and keyboard that later calls read. Delayed button resets and auto-hide run on a
 * main-looper handler that removeData clears.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.hangqing.ZoomInAndOutEditText;
import com.evtanix.android.futures.R;
import com.evtanix.android.group.InactiveContractTextView;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.RotateLoadingView;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQHQStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.DialogFactory;
import unnamed.FlashOrderActions;
import unnamed.FlashOrderManager;
import unnamed.FlashOrderPresenter;
import unnamed.KeyboardInputHelper;
import unnamed.NumberUtils;
import unnamed.PriceTradeUtil;
import unnamed.PriorityStockAction;
import unnamed.SoftKeyboard;
import unnamed.StockAction;
import unnamed.SuffixAction;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;

/**
 * 闪电下单视图
 */

public class FlashOrderView extends FlashOrderBaseView implements View.OnClickListener {

    /**
     * Views are not looked up in any constructor; the view fields stay null until onFinishInflate
     * calls bindViews.
     */
    public FlashOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashOrderView(Context context) {
        super(context);
    }

    public FlashOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Tapping it dismisses the keyboard and then, 180 ms later, asks the presenter to hide the
     * panel.
     */
    private View backLayout;// 返回上一级
    private View closeLayout;
    private InactiveContractTextView stockNameView;

    private ImageView closeImageView;
    private TextView marginTextView;// 保证金
    private TextView maxVolumeText;// 最大可开仓
    private TextView orderPriceText;// 委托价格
    private TextView orderText;// 委托方向
    private ImageView orderResultView;// 委托结果

    /**
     * Each edit of this field goes through the price text watcher, which checks the decimal
     * places, derives the order price and refreshes the button, margin and maximum count.
     */
    private ZoomInAndOutEditText priceEdit;// 价格输入框(自定义)
    private ZoomInAndOutEditText volumeEdit;// 手数输入框(自定义)

    /**
     * These four buttons show fraction labels that depend on whether the order opens or closes a
     * position; onClick maps each one to an adjustVolume code.
     */
    private TextView position1View, position2View, position3View, position4View;// 持仓按钮

    private RelativeLayout bottomOrderLayout;
    private RelativeLayout contentLayout;// 主页面布局
    private FlashOrderConfirmView confirmView;// 确认页面布局
    private ImageView priceSubView;// 价格减号按钮
    private ImageView priceAddView;// 价格加号按钮
    private RelativeLayout priceStroke;// 价格输入框描边
    private RelativeLayout volumeStroke;// 手数输入框描边

    private ImageView volumeSubView;// 手数减号按钮
    private ImageView volumeAddView;// 手数加号按钮

    private TextView limitDownText;// 跌停价
    private TextView limitUpText;// 涨停价

    private View limitDownLayout;
    private View limitUpLayout;
    // 数据
    private KeyboardInputHelper keyboardHelper;

    private RotateLoadingView loadingView;
    /**
     * The presenter receives this view at construction, so every validity check, price step,
     * volume step and submission goes through it, and its callbacks land back on the overridden
     * setters below.
     */
    private FlashOrderActions orderController = new FlashOrderPresenter(this);

    /**
     * Starts at 0 and is set only when setMaxKaiCangDesc or setMaxPingCangDesc gets an all-digit
     * string; a later "--" update leaves the previous value in place. The fraction buttons and
     * keys pass it, as a string, to adjustVolume.
     */
    private long maxVolume;// 最大开仓或平仓数量
    /**
     * Set when the keyboard reports that the price field gained focus; the next keystroke that
     * makes the text longer then replaces the whole field with just the typed character, and the
     * steppers and limit shortcuts clear it so their values are not treated that way.
     */
    private boolean priceFocusPending;// 价格输入框
    /**
     * Same replace-on-first-keystroke flag for the volume field, set on focus and cleared by the
     * volume steppers, the fraction buttons and the fraction keys.
     */
    private boolean volumeFocusPending;// 手数输入框

    /**
     * The price the order will use; it can differ from the price field's text, because when the
     * field is empty the watcher fills this from the hint's fallback (opponent or limit price) and
     * shows it only on the order button.
     */
    private String price;
    /**
     * Mirrors the volume field's text; the volume watcher stores it first on each change, so
     * validity checks and order placement always read the latest input.
     */
    private String volumeValue = "";
    /**
     * Passed as-is to confirmView.updateConfirmData when the confirmation page opens; this class
     * never reassigns it.
     */
    private String confirmNote = "";// 委托备注
    /**
     * -1 means no unit has arrived yet, which turns off both the decimal checks in the price
     * watcher and the limit formatting in refreshPriceLimits; setViewData replaces it once the
     * server sends a decimal value.
     */
    private double minPriceUnit = -1;// 最小变动价位
    /**
     * The raw limit strings from the last setViewData; refreshFlashOrderView re-renders them, and
     * "--" makes refreshPriceLimits fall back to FlashOrderManager's cached prices.
     */
    private String limitDown = "--";// 跌停价数据
    private String limitUp = "--";// 涨停价数据

    /**
     * Bound to the main looper so the delayed runnables touch views on the UI thread; removeData
     * drops every pending callback at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted two seconds after a failed order so the button returns to its ready state (status 0)
     * and can be tapped again.
     */
    private Runnable resetButtonRunnable = new Runnable() {
        @Override
        public void run() {
            setOrderBtnStatus(0);
        }
    };

    /**
     * Posted two seconds after a successful order so the whole panel closes through
     * FlashOrderManager.
     */
    private Runnable hideViewRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.logDebug("FlashOrderManager", " mHideFlashOrderViewRunnable");
            FlashOrderManager.getInstance().hideFlashOrderView();
        }
    };

    /**
     * The layout must contain every id that bindViews looks up, because the results are cast and
     * used right away.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Clearing focus and dismissing the custom keyboard makes the panel open with neither input
     * active, so no stale focus flag triggers the replace-on-first-keystroke path.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clearFocus();
        hideKeyboard();
        BehaviorTracker.logStockNamed(PriceTradeUtil.adaptShandianKey("shandian_caozuo"), stockInfo,false);
    }

    /**
     * Finds the child views, makes this view the click listener for every tappable one, and
     * installs the price and volume text watchers that drive the rest of the panel.
     */
    private void bindViews() {

        closeImageView = (ImageView) findViewById(R.id.close_imageview);
        stockNameView = (InactiveContractTextView) findViewById(R.id.stock_name);
        priceSubView = (ImageView) findViewById(R.id.content_price_sub);
        priceAddView = (ImageView) findViewById(R.id.content_price_add);
        position1View = (TextView) findViewById(R.id.cangweiTextView1);
        position2View = (TextView) findViewById(R.id.cangweiTextView2);
        position3View = (TextView) findViewById(R.id.cangweiTextView3);
        position4View = (TextView) findViewById(R.id.cangweiTextView4);
        bottomOrderLayout = (RelativeLayout) findViewById(R.id.bottom_order_layout);
        orderText = (TextView) findViewById(R.id.orderTextView);
        orderPriceText = (TextView) findViewById(R.id.orderPriceTextView);
        loadingView = (RotateLoadingView) findViewById(R.id.rotateView);
        orderResultView = (ImageView) findViewById(R.id.order_result_imageview);

        priceEdit = (ZoomInAndOutEditText) findViewById(R.id.stockprice);
        priceEdit.setTypeface(0);
        priceEdit.setRunAnimator(true);
        priceEdit.setScaling(0.2);

        volumeEdit = (ZoomInAndOutEditText) findViewById(R.id.order_number_text);
        volumeEdit.setTypeface(0);
        volumeEdit.setRunAnimator(true);
        volumeEdit.setScaling(0.2);

        volumeSubView = (ImageView) findViewById(R.id.order_number_sub);
        volumeAddView = (ImageView) findViewById(R.id.order_number_add);
        priceStroke = (RelativeLayout) findViewById(R.id.price_stroke);
        volumeStroke = (RelativeLayout) findViewById(R.id.number_stroke);
        limitDownText = (TextView) findViewById(R.id.dieting_value);
        limitUpText = (TextView) findViewById(R.id.zhangting_value);
        maxVolumeText = (TextView) findViewById(R.id.max_volume_textview);
        marginTextView = (TextView) findViewById(R.id.baoZhengJinTextView);
        limitDownLayout = findViewById(R.id.dieting_layout);
        limitUpLayout = findViewById(R.id.zhangting_layout);
        backLayout = findViewById(R.id.backLayout);
        closeLayout = findViewById(R.id.closeLayout);
        contentLayout = (RelativeLayout) findViewById(R.id.buy_or_sell_content_layout);
        confirmView = (FlashOrderConfirmView) findViewById(R.id.buy_or_sell_confirm_layout);

        backLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        priceSubView.setOnClickListener(this);
        priceAddView.setOnClickListener(this);
        volumeSubView.setOnClickListener(this);
        volumeAddView.setOnClickListener(this);
        limitDownLayout.setOnClickListener(this);
        limitUpLayout.setOnClickListener(this);
        position1View.setOnClickListener(this);
        position2View.setOnClickListener(this);
        position4View.setOnClickListener(this);
        position3View.setOnClickListener(this);
        bottomOrderLayout.setOnClickListener(this);


        // Turning off long press blocks the platform's selection and paste menu, so text only
        // enters through typing and the panel's own buttons, which the watcher is built around.
        priceEdit.setLongClickable(false);
        priceEdit.addTextChangedListener(new TextWatcher() {
            // previousText is the text before each edit; changedText is the single character at
            // the edit's start offset in the new text, meaning the first inserted character.
            String previousText;
            String changedText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                final int len = text.length();
                // On a deletion the start offset can sit at or past the end, so changedText is
                // left unchanged. Example: deleting the last character of "12" gives start 1 and
                // new length 1, and 1 >= 2 fails.
                if (len >= start + 1) {
                    changedText = text.substring(start, start + 1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Replace-on-first-keystroke: if the field just gained focus and the text grew,
                // only the typed character is kept. Example: "3250" plus a typed "7" becomes
                // "32507" with start 4, so the field is reset to "7". That nested setText
                // re-enters this watcher with equal or shorter text, where the checks below run.
                if (previousText.length() < text.length() && priceFocusPending && text.length() >= 1) {
                    setFlashOrderPrice(changedText);
                    priceFocusPending = false;
                    return;
                }
                priceFocusPending = false;
                int index = TradeCalcUtil.indexOfDot(text);
                // A contract whose tick is 1 or more accepts no decimal point. The field goes back
                // to the previous text, or is emptied when the previous text already had a dot.
                // Example: tick 1, "325" becomes "325." and is put back to "325".
                if (index != -1 && minPriceUnit != -1 && minPriceUnit >= 1) {
                    if (previousText.contains(".")) {
                        setFlashOrderPrice("");
                    } else {
                        setFlashOrderPrice(previousText);
                    }
                    String toastText = getContext().getResources().getString(R.string.price_must_integer);
                    showToast(toastText);
                    return;
                }
                if (index != -1) {
                    // Counts the digits after the dot. Example: "3250.25" has length 7 and its dot
                    // at index 4, so 7 - 1 - 4 = 2 places.
                    int digits = (text.length() - 1) - index;// 小数点后位数
                    // The allowed number of decimal places follows the tick: a tick in [0.1, 1)
                    // allows 1 place, [0.01, 0.1) allows 2, and [0.001, 0.01) allows 3. Example:
                    // tick 0.02 with "3.125" has 3 places, so the field reverts. An unknown tick
                    // (-1) or one below 0.001 matches no range and is not limited.
                    if (minPriceUnit < 1 && minPriceUnit >= 0.1 && digits > 1) {//小于一块钱,大于1毛钱
                        setFlashOrderPrice(previousText);
                        String toastText = getContext().getResources().getString(R.string.price_max_one_after_dot);
                        showToast(toastText);
                        return;
                    } else if (minPriceUnit < 0.1 && minPriceUnit >= 0.01 && digits > 2) {//小于一毛钱,大于一分钱
                        setFlashOrderPrice(previousText);
                        String toastText = getContext().getResources().getString(R.string.price_max_decimal_places);
                        showToast(toastText);
                        return;
                    } else if (0.01 > minPriceUnit && minPriceUnit >= 0.001 && digits > 3) {//小于一分钱,大于一厘钱
                        setFlashOrderPrice(previousText);
                        String toastText = getContext().getResources().getString(R.string.price_max_count);
                        showToast(toastText);
                        return;
                    }
                }


                // A lone dot as the first character is rejected with a toast, and the field is
                // emptied.
                if (text.equals(".")) {// 如果第一位输入了点号,弹出提示语，并清空输入框
                    // "第一位不能是点号"
                    ToastUtils
                            .showWithContextDurationGravity(getContext(), getResources().getString(R.string.price_first_can_not_dot),
                                    2000, 0);
                    setFlashOrderPrice(null);
                    return;
                }

                // Any price that is empty or differs from the quote price picked in
                // FlashOrderManager clears that picked quote's highlight, so manual typing never
                // leaves a stale selection shown.
                if (TextUtils.isEmpty(text)
                        || (!TextUtils.equals(text, FlashOrderManager.getInstance().getSelectedWuDangPrice()))) {
                    // 手动输入价格时需要清除选中状态
                    clearSelectedWuDangBg();
                }

                // Typed text becomes the order price directly. An empty field instead turns the
                // hint into a code and picks a fallback. With any other hint, or when limits are
                // missing, price keeps its previous value.
                if (!TextUtils.isEmpty(text)) {
                    setOrderPrice(text);
                } else {
                    // 当价格干输入框为空时，切换成当前选中的报价
                    int codeId = PriceTradeUtil.getPriceTypeCode(priceEdit.getHint().toString(), getContext());
                    // -60005 is the code for the weituo_duishoujia hint, the same code whose
                    // keyboard key sets that hint, and takes FlashOrderManager's opponent price
                    // for this order type.
                    if (codeId == -60005) {
                        setOrderPrice(FlashOrderManager.getInstance().getDuiShouJiaPrice(flashOrderType));
                    } else if (codeId == -60013) {
                        // -60013 matches the weituo_shijia hint. It needs both limits on screen,
                        // then uses the up limit for types 1 and 4 and the down limit for types 2
                        // and 3.
                        String bottomPriceString = limitDownText.getText().toString();
                        String upPriceString = limitUpText.getText().toString();
                        if (!TextUtils.isEmpty(bottomPriceString) && !TextUtils.isEmpty(upPriceString) && !"--".equals(bottomPriceString)
                                && !"--".equals(upPriceString)) {
                            if (flashOrderType != 1 && flashOrderType != 4) {
                                if (flashOrderType == 2 || flashOrderType == 3) {
                                    setOrderPrice(bottomPriceString);
                                }
                            } else {
                                setOrderPrice(upPriceString);
                            }
                        }
                    }

                }
                // 调用闪电下单下单结果isValidOrder，等于true,按钮变亮，等于false,按钮置灰
                boolean isTrue = orderController.isValidOrder(price, volumeValue);
                // Validity is rechecked from the updated price and volumeValue, so the button
                // turns bright only when the presenter accepts both.
                if (isTrue) {
                    changeOrderBtnVisible(true);
                } else {
                    changeOrderBtnVisible(false);
                }
                // Margin, the FlashOrderManager price notice and the maximum open count all depend
                // on price, so each is refreshed after every price change.
                calculateBaoZhengJin();
                createTradeCheckDialog(price);
                calculateMaxCount();
            }
        });

        volumeEdit.setLongClickable(false);
        volumeEdit.addTextChangedListener(new TextWatcher() {
            String previousText;
            String changedText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                final int len = text.length();
                if (len >= start + 1) {
                    changedText = text.substring(start, start + 1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored before the replace check, so volumeValue is current even on the path that
                // returns early.
                volumeValue = s.toString();
                // Replace-on-first-keystroke for volume: the field is reset to the typed
                // character, and the nested change, whose previous text is not shorter, clears the
                // flag below.
                if (previousText.length() < volumeValue.length() && volumeFocusPending && volumeValue.length() >= 1) {
                    setFlashOrderVolume(changedText);
                    return;
                }

                // Volume affects validity and margin but not the maximum open count, which needs
                // only price, so calculateMaxCount is not called here.
                volumeFocusPending = false;
                // 调用闪电下单下单结果isValidOrder，等于true,按钮变亮，等于false,按钮置灰
                boolean isTrue = orderController.isValidOrder(price, volumeValue);
                if (isTrue) {
                    changeOrderBtnVisible(true);
                } else {
                    changeOrderBtnVisible(false);
                }
                calculateBaoZhengJin();
            }
        });

    }


    /**
     * Updates the order price and the price shown on the order button, then passes 800 to the
     * keyboard helper's setKeyboardMode, as changeOrderBtnVisible also does.
     */
    private void setOrderPrice(String price) {
        this.price = price;
        orderPriceText.setText(this.price);
        setKeyboardDelay(800);
    }

    /**
     * 初始化部分UI控件
     */
    @Override
    public void initData(int orderType, EQHQStockInfo stockInfo, int exchangeLableId) {
        // The presenter is initialised first because the setters called later (restoreSavedPrice,
        // resetLimitDisplay) trigger the text watchers, which call isValidOrder. setupKeyboard
        // also runs before them so setKeyboardDelay has a helper to talk to.
        this.flashOrderType = orderType;
        this.stockInfo = stockInfo;
        orderController.init(getContext(), flashOrderType, this.stockInfo, exchangeLableId);

        confirmView.initData(orderController, flashOrderType, this.stockInfo, this);
        // When the stock name view reports an exchange label suffix, it is appended to the
        // page-toggle tracking key.
        stockNameView.showStockName(stockInfo.getMarket(), stockInfo.getName(), stockInfo.getCode(), new SuffixAction() {
            @Override
            public void onSuffix(@NotNull String exchangeLabelSuffix) {
                BehaviorTracker.logPageToggle(PriceTradeUtil.adaptShandianKey("shandian_caozuo")+exchangeLabelSuffix,false);
            }
        });

        applyThemeColors();
        setImeActionLabels();
        setupKeyboard();
        initOrderButton();
        setupPositionButtons();
        restoreSavedPrice();
        resetLimitDisplay();
    }

    /**
     * A saved price is used once: a decimal value goes into the field, otherwise the
     * weituo_duishoujia hint is shown. The saved value is always reset to null, so the next
     * opening does not reuse it.
     */
    private void restoreSavedPrice() {
        String savedTradePrice = FlashOrderManager.getInstance().getSavedTradePrice();
        if (NumberUtils.isDecimal(savedTradePrice) ) {
            this.setFlashOrderPrice(savedTradePrice);
        } else {
            this.showDuiShouJiaHint();
        }
        FlashOrderManager.getInstance().setSavedTradePrice((String) null);
    }

    /**
     * Emptying the field triggers the watcher's empty branch, which, for this hint, pulls the
     * opponent price into price.
     */
    private void showDuiShouJiaHint() {
        priceEdit.setHint(R.string.weituo_duishoujia);
        priceEdit.setText("");
    }

    /**
     * Puts the button in its plain state and labels it by order type 1 to 4; any other type leaves
     * the label as it was.
     */
    private void initOrderButton() {
        loadingView.setVisibility(View.GONE);
        orderResultView.setVisibility(View.GONE);
        orderPriceText.setVisibility(View.VISIBLE);
        if (this.flashOrderType == 1) {
            orderText.setText(R.string.flashorder_maiduo);
        } else if (this.flashOrderType == 2) {
            orderText.setText(R.string.flashorder_maikong);
        } else if (this.flashOrderType == 3) {
            orderText.setText(R.string.flashorder_pingduo);
        } else if (this.flashOrderType == 4) {
            orderText.setText(R.string.flashorder_pingkong);
        }
    }

    /**
     * Open orders (types 1, 2) show the resource labels one_four, one_third, one_two, two_third;
     * close orders show all, two_third, one_two, one_four. onClick pairs them with adjustVolume
     * codes 3 = all, 4 = one_two, 5 = one_third, 6 = two_third and 7 = one_four.
     */
    private void setupPositionButtons() {
        if (flashOrderType == 1 || flashOrderType == 2) {
            position1View.setText(getResources().getString(R.string.one_four_chicang));
            position2View.setText(getResources().getString(R.string.one_third_chicang));
            position3View.setText(getResources().getString(R.string.one_two_chicang));
            position4View.setText(getResources().getString(R.string.two_third_chicang));
        } else if (isClosePosition()) {
            position1View.setText(getResources().getString(R.string.all_chicang));
            position2View.setText(getResources().getString(R.string.two_third_chicang));
            position3View.setText(getResources().getString(R.string.one_two_chicang));
            position4View.setText(getResources().getString(R.string.one_four_chicang));
        }
    }

    /**
     * Sets themed text and background colours, then starts the button greyed and both inputs
     * unfocused, because nothing has been checked yet.
     */
    private void applyThemeColors() {
        int hintColor = ThemeManager.getColor(getContext(), R.color.theme_text_bbbbbb_666666);
        int primaryTextColor = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
        int inputTextColor = ThemeManager.getColor(getContext(), R.color.theme_text_000000_eeeeee);

        stockNameView.setTextColor(primaryTextColor);
        priceEdit.setTextColor(inputTextColor);
        priceEdit.setHintTextColor(hintColor);
        volumeEdit.setTextColor(inputTextColor);
        volumeEdit.setHintTextColor(hintColor);

        limitDownText.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_green_0e8936_009b32));
        limitUpText.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_red_ff0012_ff2433));
        maxVolumeText.setTextColor(primaryTextColor);
        marginTextView.setTextColor(primaryTextColor);

        ((TextView) findViewById(R.id.zhangting_textview)).setTextColor(primaryTextColor);
        ((TextView) findViewById(R.id.dieting_textview)).setTextColor(primaryTextColor);

        orderPriceText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        orderText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));

        contentLayout.setBackgroundColor(ThemeManager.getColor(getContext(),
                com.evtanix.android.futures.R.color.theme_fg_ffffff_27272c));
        confirmView.setBackgroundColor(ThemeManager.getColor(getContext(),
                com.evtanix.android.futures.R.color.theme_fg_ffffff_27272c));

        changeOrderBtnVisible(false);
        setPriceBackground(false);
        setVolumeBackground(false);
        initCangWeiTheme();
    }

    /**
     * All four fraction buttons share one colour state list; the background drawable is chosen by
     * type, and any type other than 1 or 2 gets the pingcang one.
     */
    public void initCangWeiTheme() {

        ColorStateList colorStateList = ThemeManager.getColorStateList(getContext(),
                R.color.flash_trade_chicang_tv_color);
        int mDrawableId = 0;

        if (flashOrderType == 1) {
            mDrawableId = ThemeManager.getDrawableRes(getContext(),
                    R.drawable.flash_trade_chicang_maiduo_bg);
        } else if (flashOrderType == 2) {
            mDrawableId = ThemeManager.getDrawableRes(getContext(),
                    R.drawable.flash_trade_chicang_maikong_bg);
        } else {
            mDrawableId = ThemeManager.getDrawableRes(getContext(),
                    R.drawable.flash_trade_chicang_pingcang_bg);
        }
        position1View.setTextColor(colorStateList);
        position2View.setTextColor(colorStateList);
        position3View.setTextColor(colorStateList);
        position4View.setTextColor(colorStateList);
        position1View.setBackgroundResource(mDrawableId);
        position2View.setBackgroundResource(mDrawableId);
        position4View.setBackgroundResource(mDrawableId);
        position3View.setBackgroundResource(mDrawableId);
    }

    /**
     * The keyboard's done key carries the same label as the order button for types 1 to 4.
     */
    private void setImeActionLabels() {
        priceEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        volumeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (flashOrderType == 1) {
            priceEdit.setImeActionLabel(getResources().getString(R.string.flashorder_maiduo), EditorInfo.IME_ACTION_DONE);
            volumeEdit.setImeActionLabel(getResources().getString(R.string.flashorder_maiduo), EditorInfo.IME_ACTION_DONE);
        } else if (flashOrderType == 2) {
            priceEdit.setImeActionLabel(getResources().getString(R.string.flashorder_maikong), EditorInfo.IME_ACTION_DONE);
            volumeEdit.setImeActionLabel(getResources().getString(R.string.flashorder_maikong), EditorInfo.IME_ACTION_DONE);
        } else if (flashOrderType == 3) {
            priceEdit.setImeActionLabel(getResources().getString(R.string.flashorder_pingduo), EditorInfo.IME_ACTION_DONE);
            volumeEdit.setImeActionLabel(getResources().getString(R.string.flashorder_pingduo), EditorInfo.IME_ACTION_DONE);
        } else if (flashOrderType == 4) {
            priceEdit.setImeActionLabel(getResources().getString(R.string.flashorder_pingkong), EditorInfo.IME_ACTION_DONE);
            volumeEdit.setImeActionLabel(getResources().getString(R.string.flashorder_pingkong), EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Registers price under keyboard mode 11 and volume under mode 10. keyboardListener uses these
     * numbers to decide which field to highlight.
     */
    private void setupKeyboard() {
        keyboardHelper = new KeyboardInputHelper(getContext());
        KeyboardInputHelper.InputItem mPriceItem = new KeyboardInputHelper.InputItem(priceEdit, 11);
        keyboardHelper.addInputItem(mPriceItem);

        KeyboardInputHelper.InputItem mVolumeItem = new KeyboardInputHelper.InputItem(volumeEdit, 10);
        keyboardHelper.addInputItem(mVolumeItem);

        keyboardHelper.setKeyboardStateListener(keyboardListener);
        KeyboardInputHelper.HexinInputListener mInputListener = new KeyboardInputHelper.HexinInputListener() {
            @Override
            public void onHexinImeAction(int action, View focusedView) {
                // Action -101 places the order only while the button is clickable, so the keyboard
                // cannot submit during submission or while a result is shown.
                if (action == -101 && bottomOrderLayout.isClickable()) {
                    orderController.placeOrder(stockInfo.getCode(), stockInfo.getName(), price, volumeValue, flashOrderType, stockInfo.getMarket());
                }
            }

            @Override
            public void onHexinSpecialKey(int action, View focusedView, int[] codes) {
                // Special keys: -60005 and -60013 switch the price hint and empty the field so the
                // watcher picks the matching fallback; -60013 first needs both limits on screen.
                // The others set volume from maxVolume with codes -60000 → 3, -60001 → 4, -60002 →
                // 5, -60004 → 6 and -60003 → 7.
                if (action == -60005) {
                    priceEdit.setHint(com.evtanix.android.futures.R.string.weituo_duishoujia);
                    priceEdit.setText("");
                } else if (action == -60013) {
                    String downLimit = limitDownText.getText().toString();
                    String upLimit = limitUpText.getText().toString();
                    if (TextUtils.isEmpty(downLimit) || TextUtils.isEmpty(upLimit) || "--".equals(downLimit) || "--".equals(upLimit)) {
                        ToastUtils.showResId(com.evtanix.android.futures.R.string.price_error);
                        return;
                    }
                    BehaviorTracker.logPageToggle(PriceTradeUtil.adaptShandianKey("shandian_caozuo") + ".shijia",false);
                    priceEdit.setHint(R.string.weituo_shijia);
                    priceEdit.setText("");
                } else if (action == -60001) {
                    volumeFocusPending = false;
                    orderController.adjustVolume(maxVolume + "", 4);
                }else if (action == -60000) {
                    volumeFocusPending = false;
                    orderController.adjustVolume(maxVolume + "", 3);
                }else if (action == -60002) {
                    if (volumeFocusPending) {
                        volumeFocusPending = false;
                    }
                    orderController.adjustVolume(maxVolume + "", 5);
                }else if (action == -60004) {
                    volumeFocusPending = false;
                    orderController.adjustVolume(maxVolume + "", 6);
                }else if (action == -60003) {
                    volumeFocusPending = false;
                    orderController.adjustVolume(maxVolume + "", 7);
                }
            }

            @Override
            public void onHexinFocusChange(View v, boolean hasFocus) {
                // Only a focus gain sets a flag; losing focus leaves flags as they are, and the
                // next edit or button clears them.
                if (v == priceEdit && hasFocus) {
                    priceFocusPending = true;
                } else if (v == volumeEdit && hasFocus) {
                    volumeFocusPending = true;
                }
            }
        };

        KeyboardInputHelper.KeyStyleProvider mKeyStyleProvider = new KeyboardInputHelper.KeyStyleProvider() {

            @Override
            public int getKeyColor(int keyCode) {
                // For key 100001 this returns a drawable resource: the unclickable background
                // while the order is invalid, otherwise the selector for the order type. Other
                // keys, or a type outside 1 to 4, get -1.
                if (keyCode == 100001) {
                    if (orderController == null || !orderController.isValidOrder(price, volumeValue)) {
                        return ThemeManager.getDrawableRes(getContext(),
                                R.drawable.flash_order_keyboard_unclickable_bg);
                    } else {
                        if (flashOrderType == 1) {
                            return ThemeManager.getDrawableRes(getContext(),
                                    R.drawable.flashorder_maiduo_selector);
                        } else if (flashOrderType == 2) {
                            return ThemeManager.getDrawableRes(getContext(),
                                    R.drawable.flashorder_maikong_selector);
                        } else if (flashOrderType == 3
                                || flashOrderType == 4) {
                            return ThemeManager.getDrawableRes(getContext(),
                                    R.drawable.flashorder_pingcang_selector);
                        }
                    }
                }
                return -1;
            }

            @Override
            public int getKeyResource(int keyCode) {
                // For key 100001 this returns a colour: white while the order is valid, the theme
                // text colour otherwise; -1 for other keys.
                if (keyCode == 100001) {
                    if (orderController != null && orderController.isValidOrder(price, volumeValue)) {
                        return ThemeManager.getColor(getContext(),
                                R.color.color_white);
                    } else {
                        return ThemeManager.getColor(getContext(),
                                R.color.theme_text_222222_dddddd);
                    }
                }
                return -1;
            }

            // The keyboard title shows the order price, which can be a fallback value while the
            // field is empty.
            @Override
            public String getTitle() {
                return price;
            }
        };
        keyboardHelper.setInputListener(mInputListener);
        keyboardHelper.setKeyboardStyle(mKeyStyleProvider);
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboardHelper);
    }

    /**
     * Limits go back to "--" in a neutral colour until setViewData supplies real ones. Close
     * orders take the stock's available count as both the maximum and the prefilled volume; open
     * orders show "--" until the presenter reports a count.
     */
    private void resetLimitDisplay() {
        limitDownText.setText("--");
        limitDownText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));
        limitUpText.setText("--");
        limitUpText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));
        if (isClosePosition()) {
            setMaxPingCangDesc(this.stockInfo.getAvailable());
            setFlashOrderVolume(this.stockInfo.getAvailable());
        } else {
            setMaxKaiCangDesc(null);
        }
    }

    /**
     * Re-renders the cached limits with the current tick, then lets the presenter refresh its own
     * data.
     */
    @Override
    public void refreshFlashOrderView() {
        refreshPriceLimits(limitDown, limitUp, minPriceUnit);
        orderController.refresh();
    }


    /**
     * Handles a partial server update: each group of keys is applied only when it is present.
     */
    @Override
    public void setViewData(Map<String, String> data) {
        if (data == null) {
            return;
        }
        // Limits are taken only when both keys are present, so one limit is never shown next to a
        // stale other one.
        if (data.containsKey("dieting") && data.containsKey("zhangting")) {
            limitDown = data.get("dieting");
            limitUp = data.get("zhangting");
            refreshPriceLimits(limitDown, limitUp, minPriceUnit);
        }

        if (data.containsKey("minpricechangeunit")) {
            String minPriceChangeUnit = data.get("minpricechangeunit");
            // A non-decimal unit keeps the previous tick but still re-renders the limits. A valid
            // one may empty a price whose dot the new tick no longer allows.
            if (NumberUtils.isDecimal(minPriceChangeUnit)) {
                minPriceUnit = Double.parseDouble(minPriceChangeUnit);
                clearInvalidPrice();
            }
            refreshPriceLimits(limitDown, limitUp, minPriceUnit);
        }

        // Despite the method name, this only updates the margin text line.
        if (data.containsKey("baozhengjin")) {
            createNoticeDialog(data.get("baozhengjin"));
        }
    }

    /**
     * Empty or "--" limits fall back to FlashOrderManager's cached limit prices. Formatting runs
     * only once a tick is known, and anything still empty is shown as "--". Limits are shown green
     * for down and red for up.
     */
    private void refreshPriceLimits(String down, String up, double minPriceUnit) {
        String bottomPricePre = down;
        String upPricePre = up;

        if (TextUtils.isEmpty(bottomPricePre) || "--".equals(bottomPricePre)) {
            bottomPricePre = FlashOrderManager.getInstance().getDieTingPrice();
        }
        if (TextUtils.isEmpty(upPricePre) || "--".equals(upPricePre)) {
            upPricePre = FlashOrderManager.getInstance().getZhangTingPrice();
        }

        if (minPriceUnit != -1) {
            bottomPricePre = formatPriceLimit(stockInfo, minPriceUnit, bottomPricePre);
            upPricePre = formatPriceLimit(stockInfo, minPriceUnit, upPricePre);
        }

        if (TextUtils.isEmpty(bottomPricePre)) {
            bottomPricePre = "--";
        }
        if (TextUtils.isEmpty(upPricePre)) {
            upPricePre = "--";
        }

        limitDownText.setText(bottomPricePre);
        limitDownText.setTextColor(ThemeManager.getColor(getContext(), R.color.flash_order_tv_green));
        limitUpText.setText(upPricePre);
        limitUpText.setTextColor(ThemeManager.getColor(getContext(), R.color.flash_order_tv_red));
    }

    /**
     * Stock index futures are formatted to 3 decimals and others to 2. The result is then passed,
     * with the tick, to NumberUtils.formatWithDecimals, and that same string is its third
     * argument. Empty input comes back unchanged.
     */
    private String formatPriceLimit(EQBasicStockInfo info, double minPriceUnit, String source) {
        String bottomPricePre = source;
        if (TextUtils.isEmpty(bottomPricePre)) {
            return bottomPricePre;
        }
        if (TradeCalcUtil.isStockIndexFuture(info.getMarket(), info.getCode())) {
            bottomPricePre = NumberUtils.formatIfNumeric(bottomPricePre, 3);
        } else {
            bottomPricePre = NumberUtils.formatIfNumeric(bottomPricePre, 2);
        }

        bottomPricePre = NumberUtils.formatWithDecimals(bottomPricePre, minPriceUnit, bottomPricePre);
        return bottomPricePre;
    }


    /**
     * Margin is computed only for open orders; close orders never ask the presenter for it.
     */
    @Override
    public void calculateBaoZhengJin() {
        if (orderController != null && !isClosePosition()) {
            orderController.calcDeposit(price, volumeValue);
        }
    }

    /**
     * An empty amount hides the margin line; otherwise it is formatted into the resource text and
     * the view is sized to fit.
     */
    private void createNoticeDialog(String baoZhengJin) {
        if (TextUtils.isEmpty(baoZhengJin)) {
            marginTextView.setVisibility(View.GONE);
        } else {
            marginTextView.setVisibility(View.VISIBLE);
            String warningText = String.format(getResources().getString(R.string.flashorder_baozhengjin), baoZhengJin);
            fitTextWidth(marginTextView, warningText);
            marginTextView.setText(warningText);
        }
    }

    /**
     * Fixes the text size at 12dp, in pixels, and then sets the width to the measured text plus
     * horizontal padding. Example: 180 px of text with 8 px padding on each side gives 196 px. The
     * order matters, because measureText uses the paint's current size.
     */
    private void fitTextWidth(TextView textView, String message) {
        if (!TextUtils.isEmpty(message)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_12dp));
            int width = (int) (textView.getPaint().measureText(message)
                    + textView.getPaddingLeft() + textView.getPaddingRight());
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            params.width = width;
            textView.setLayoutParams(params);
        }
    }


    @Override
    public void toCalculateMaxKaiCang() {
        calculateMaxCount();
    }

    /**
     * The maximum open count depends on price, so the presenter is asked only for open orders and
     * with the current order price.
     */
    public void calculateMaxCount() {
        if (!isClosePosition() && orderController != null) {
            orderController.refreshMaxOpen(price);
        }
    }

    /**
     * Close orders ignore the presenter's count; their maximum comes from the stock's available
     * amount in resetLimitDisplay.
     */
    @Override
    public void updateMaxKaicang(String maxOpenCount) {
        if (!isClosePosition()) {
            setMaxKaiCangDesc(maxOpenCount);
        }
    }

    /**
     * Only an all-digit count updates maxVolume; anything else shows "--" and keeps the old
     * maxVolume for the fraction buttons.
     */
    public void setMaxKaiCangDesc(String maxOpenCount) {
        String maxKai = null;
        if (NumberUtils.isDigits(maxOpenCount)) {
            maxVolume = Long.valueOf(maxOpenCount);
            maxKai = String.format(getResources().getString(R.string.flashorder_max_kaicang), maxOpenCount);
            maxVolumeText.setText(maxKai);
        } else {
            maxKai = String.format(getResources().getString(R.string.flashorder_max_kaicang), "--");
            maxVolumeText.setText(maxKai);
        }
    }

    /**
     * Same pattern as setMaxKaiCangDesc, with the close-position resource text.
     */
    private void setMaxPingCangDesc(String maxPingCount) {
        String maxKai = null;
        if (NumberUtils.isDigits(maxPingCount)) {
            maxVolume = Long.valueOf(maxPingCount);
            maxKai = String.format(getResources().getString(R.string.flashorder_max_pingcang), maxPingCount);
            maxVolumeText.setText(maxKai);
        } else {
            maxKai = String.format(getResources().getString(R.string.flashorder_max_pingcang), "--");
            maxVolumeText.setText(maxKai);
        }
    }

    /**
     * Showing the button resets it fully to status 0, which also makes it clickable. Hiding only
     * greys the colours and background and leaves the clickable flag unchanged.
     */
    @Override
    public void changeOrderBtnVisible(boolean show) {
        if (show) {
            setOrderBtnStatus(0);
            orderPriceText.setTextColor(getResources().getColor(R.color.color_ffffff));
        } else {
            orderPriceText.setTextColor(ThemeManager.getColor(getContext(), R.color.flash_order_unclick_tv_color));
            orderText.setTextColor(ThemeManager.getColor(getContext(), R.color.flash_order_unclick_tv_color));
            bottomOrderLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                            R.drawable.shape_flashorder_unclickable));
        }
        setKeyboardDelay(800);
    }

    /**
     * Does nothing until setupKeyboard has created the helper.
     */
    private void setKeyboardDelay(int delay) {
        if (null != keyboardHelper) {
            keyboardHelper.setKeyboardMode(delay);
        }
    }

    /**
     * Each setText fires its watcher, so clearing volume and then price also recalculates validity
     * and margin and sends price through the empty-field fallback.
     */
    @Override
    public void clearData() {
        volumeEdit.setText("");
        changeOrderBtnVisible(false);
        priceEdit.setText("");
        setSelection(priceEdit);
        limitUpText.setText("--");
        limitDownText.setText("--");
    }

    /**
     * Puts the cursor at the end of the text so further typing appends after a programmatic
     * setText.
     */
    private void setSelection(EditText editText) {
        if (editText != null) {
            final Editable editable = editText.getText();
            if (editable != null) {
                Selection.setSelection(editable, editable.toString().length());
            }
        }
    }

    /**
     * Cancels every pending handler task, including the delayed reset, auto-hide and back-button
     * hide, so none runs after the panel's data is released.
     */
    @Override
    public void removeData() {
        orderController.release();
        handler.removeCallbacksAndMessages(null);
        hideKeyboard();
        dismissDialog();
    }

    /**
     * Setting the text fires the price watcher, so all price checks and follow-up updates run for
     * programmatic values too; null empties the field.
     */
    @Override
    public void setFlashOrderPrice(String value) {
        priceEdit.setText(value);
        setSelection(priceEdit);
    }

    /**
     * Empties the price when the known tick is 1 or more and the field still holds a dot, for
     * example after a new tick arrives or before a price step.
     */
    private void clearInvalidPrice() {
        String currentPrice = priceEdit.getText().toString();
        if (minPriceUnit != -1 && minPriceUnit >= 1 && currentPrice.contains(".")) {
            setFlashOrderPrice(null);
        }
    }

    /**
     * A non-decimal value, null included, empties the field instead of being shown.
     */
    @Override
    public void setFlashOrderVolume(String value) {
        if (NumberUtils.isDecimal(value)) {
            volumeEdit.setText(value);
        } else {
            volumeEdit.setText(null);
        }
        setSelection(volumeEdit);
    }

    @Override
    public String getPriceEditTextValue() {
        return priceEdit.getText().toString();
    }

    /**
     * The opponent price only fills in while the field is empty and still shows the
     * weituo_duishoujia hint, so a price the user typed is never overwritten.
     */
    @Override
    public void setDuiShouJia(String value) {
        if (NumberUtils.isDecimal(value) && TextUtils.isEmpty(priceEdit.getText())
                && getResources().getString(R.string.weituo_duishoujia).equals(priceEdit.getHint())) {
            setOrderPrice(value);
            createTradeCheckDialog(price);
        }
    }

    @Override
    public void showConfirmView() {
        setConfirmLayoutView(true);
    }

    @Override
    public boolean setConfirmLayoutView(final boolean show) {
        // The keyboard is hidden first in both directions. Before Honeycomb the two layouts are
        // swapped at once; the confirm view gets the order price, not the field text, plus the
        // volume field's text.
        hideKeyboard();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (show) {
                String priceString = this.price;
                String volumeString = volumeEdit.getText().toString();
                confirmView.updateConfirmData(stockInfo, confirmNote, priceString, volumeString);
                confirmView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                BehaviorTracker.logStockNamed(PriceTradeUtil.adaptShandianKey("shandian_caozuo"), stockInfo, false);
                confirmView.setVisibility(View.GONE);
                refreshFlashOrderView();
            }
            return true;
        }
        // From Honeycomb on, over 150 ms the main content fades while the confirm view slides
        // along x between -width and 0. Example: width 1080 means opening starts the confirm view
        // at x = -1080. Visibility is settled only when the animation ends, and closing also
        // refreshes the panel.
        int screenWidth = this.getWidth();
        ObjectAnimator contentLayoutAnim;
        ObjectAnimator confirmLayoutAnim;
        int fromValue;
        int toValue;
        if (show) {
            contentLayoutAnim = ObjectAnimator.ofFloat(contentLayout, "alpha", 1f, 0f);
            String priceString = this.price;
            String volumeString = volumeEdit.getText().toString();
            confirmView.updateConfirmData(stockInfo, confirmNote, priceString, volumeString);
            confirmView.setVisibility(View.VISIBLE);
            fromValue = -screenWidth;
            ViewHelper.setX(confirmView, fromValue);
            toValue = 0;
        } else {
            BehaviorTracker.logStockNamed(PriceTradeUtil.adaptShandianKey("shandian_caozuo"), stockInfo, false);
            contentLayout.setVisibility(View.VISIBLE);
            contentLayoutAnim = ObjectAnimator.ofFloat(contentLayout, "alpha", 0f, 1f);
            toValue = -screenWidth;
            fromValue = 0;
        }
        contentLayoutAnim.setDuration(150);   // 也可以在此设置动画执行时间
        confirmLayoutAnim = ObjectAnimator.ofFloat(confirmView, "x", fromValue, toValue);
        confirmLayoutAnim.setDuration(150);  // 也可以在此设置动画执行时间
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(contentLayoutAnim, confirmLayoutAnim);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    if(confirmView != null){
                        confirmView.setVisibility(View.GONE);
                    }
                    refreshFlashOrderView();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();
        return true;
    }

    @Override
    public void hideKeyboard() {
        if (null != keyboardHelper) {
            keyboardHelper.dismissKeyboard();
        }
    }

    /**
     * 设置闪电下单按钮状态
     *
     * @param status 0:下单、1：提交中、2：委托成功、3：委托失败
     */
    @Override
    public void setOrderBtnStatus(int status) {
        // Status 0 restores the ready button for the order type; 1, 2 and 3 all make it
        // unclickable, so taps and the keyboard's order key are ignored until it is reset.
        if (status == 0) {
            bottomOrderLayout.setClickable(true);
            loadingView.setVisibility(View.GONE);
            orderResultView.setVisibility(View.GONE);
            orderPriceText.setVisibility(View.VISIBLE);
            orderText.setTextColor(
                    getResources().getColor(R.color.color_ffffff));
            if (this.flashOrderType == 1) {
                orderText.setText(R.string.flashorder_maiduo);
                bottomOrderLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                R.drawable.theme_shape_bg_maiduo));
            } else if (this.flashOrderType == 2) {
                orderText.setText(R.string.flashorder_maikong);
                bottomOrderLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                R.drawable.theme_shape_bg_maikong));
            } else if (this.flashOrderType == 3) {
                orderText.setText(R.string.flashorder_pingduo);
                bottomOrderLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                R.drawable.theme_shape_bg_pingcang));
            } else if (this.flashOrderType == 4) {
                orderText.setText(R.string.flashorder_pingkong);
                bottomOrderLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                                R.drawable.theme_shape_bg_pingcang));
            }
        } else if (status == 1) {
            bottomOrderLayout.setClickable(false);
            showLoading();
            orderPriceText.setVisibility(View.GONE);
            orderText.setText(R.string.flashorder_weituo_submitting);
        } else if (status == 2) {
            bottomOrderLayout.setClickable(false);
            bottomOrderLayout.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_bg_success_result));
            hideLoading();
            orderResultView.setVisibility(View.VISIBLE);
            orderResultView.setBackgroundResource(R.drawable.flash_order_success);
            orderPriceText.setVisibility(View.GONE);
            orderText.setText(R.string.flashorder_weituo_success);
            orderText.setTextColor(ThemeManager.getColor(R.color.theme_btn_079360_079360));
            //成功以后延时关闭窗口
            handler.removeCallbacks(hideViewRunnable);
            // Any earlier hide is removed before posting, so repeated success callbacks still
            // close the panel exactly two seconds after the last one.
            handler.postDelayed(hideViewRunnable, 2000);
        } else if (status == 3) {
            //设置failure 打点
            reportFailure();
            // A failure is tracked and then shown; the reset is rescheduled the same way, so the
            // button becomes usable two seconds after the last failure.
            bottomOrderLayout.setClickable(false);
            bottomOrderLayout.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_bg_fail_result));
            hideLoading();
            orderResultView.setVisibility(View.VISIBLE);
            orderResultView.setBackgroundResource(R.drawable.flash_order_fail);
            orderPriceText.setVisibility(View.GONE);
            orderText.setText(R.string.flashorder_weituo_fail);
            orderText.setTextColor(ThemeManager.getColor(R.color.theme_btn_e82a40_e82a40));
            handler.removeCallbacks(resetButtonRunnable);
            handler.postDelayed(resetButtonRunnable, 2000);
        }
    }

    /**
     * 公用dialog
     * title,mess 及按钮名称即可
     */
    public void showDialog(final int tradeType, String title, String mess, String cancelStr,
                           String okStr) {
        // Any open dialog is closed first, so only one dialog is shown. Both buttons dismiss it;
        // OK then runs the tracked transfer-in for tradeType 1 or sends the order for tradeType 2,
        // and does nothing more for other types.
        dismissDialog();
        alertDialog = DialogFactory.createWeituoConfirmDialog(getContext(), title, mess, cancelStr, okStr);
        Button cancelBtn = (Button) alertDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        Button okBtn = (Button) alertDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (tradeType == 1) {
                    reportDepositClick();
                    requestTransferIn();
                } else if (tradeType == 2) {
                    sendOrderRequest();
                }
            }
        });
        alertDialog.show();

    }

    @Override
    public void clearSelectedWuDangBg() {
        FlashOrderManager.getInstance().clearSelectedWuDangBg();
    }


    /**
     * 快速入金点击打点
     */
    private void reportDepositClick() {
        // Logs the deposit click under the shandian_caozuo key with the ksrujin suffix.
        BehaviorTracker.logStockNamed(String.format(PriceTradeUtil.adaptShandianKey("shandian_caozuo.%s"),"ksrujin"), stockInfo, false);
    }


    /**
     * 入金请求
     */
    protected void requestTransferIn() {
        // Dispatches the transfer-in action through MiddlewareProxy.
        MiddlewareProxy.executorAction(new PriorityStockAction(1, 12020, 12021));
    }

    /**
     * 发送委托请求
     */
    protected void sendOrderRequest() {
        //闪电下单委托
        StockAction stockAction = new StockAction(1, 12006);
        // Price and volume are written into the shared stockInfo object itself before it is
        // wrapped in the action, so other holders of that object see these values too.
        stockInfo.orderPrice = price;
        stockInfo.orderNum = volumeValue;
        ActionArgs args = new ActionArgs(1, stockInfo);
        stockAction.setParam(args);
        MiddlewareProxy.executorAction(stockAction);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showWithContextDurationGravity(getContext(), msg, 2000, 0);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startRotate();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopRotate();
    }

    /**
     * 价格输入相关背景设置
     */
    private void setPriceBackground(boolean isTrue) {

        // Focused: the outline frame becomes visible over a transparent field, and the steppers
        // and frame use red for type 1, green for type 2 and blue otherwise, following the
        // drawable names. Unfocused: the frame is hidden and the default background is restored.
        if (isTrue) {
            priceSubView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.theme_flashorder_sub_selected));
            priceAddView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.theme_flashorder_add_selected));

            priceStroke.setVisibility(View.VISIBLE);
            priceEdit.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
            if (flashOrderType == 1) {
                priceSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maiduo_sub_fouce));
                priceStroke.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.shape_flashorder_input_fouce_red_bg));
                priceAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maiduo_add_fouce));
            } else if (flashOrderType == 2) {
                priceSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maikong_sub_fouce));
                priceStroke.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.shape_flashorder_input_fouce_green_bg));
                priceAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maikong_add_fouce));
            } else {
                priceSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_pingcang_sub_fouce));
                priceStroke.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.shape_flashorder_input_fouce_blue_bg));
                priceAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_pingcang_add_fouce));
            }
        } else {
            priceSubView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.selector_flashorder_sub));
            priceAddView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.selector_flashorder_add));
            priceStroke.setVisibility(View.GONE);
            priceEdit.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.shape_flashorder_price_textview_default));
            if (flashOrderType == 1) {
                priceSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maiduo_sub));
                priceAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maiduo_add));
            } else if (flashOrderType == 2) {
                priceSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maikong_sub));
                priceAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maikong_add));
            } else {
                priceSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_pingcang_sub));
                priceAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_pingcang_add));
            }

        }
    }

    /**
     * 手数输入框相关背景设置
     */
    private void setVolumeBackground(boolean isTrue) {
        // Same focused and unfocused styling as setPriceBackground, applied to the volume field,
        // its frame and its steppers.
        if (isTrue) {
            volumeSubView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.theme_flashorder_sub_selected));
            volumeAddView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.theme_flashorder_add_selected));

            volumeStroke.setVisibility(View.VISIBLE);
            volumeEdit.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
            if (flashOrderType == 1) {
                volumeSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maiduo_sub_fouce));
                volumeStroke.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.shape_flashorder_input_fouce_red_bg));
                volumeAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maiduo_add_fouce));
            } else if (flashOrderType == 2) {
                volumeSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maikong_sub_fouce));
                volumeStroke.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.shape_flashorder_input_fouce_green_bg));
                volumeAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maikong_add_fouce));
            } else {
                volumeSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_pingcang_sub_fouce));
                volumeStroke.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.shape_flashorder_input_fouce_blue_bg));
                volumeAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_pingcang_add_fouce));
            }
        } else {
            volumeSubView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.selector_flashorder_sub));
            volumeAddView.setImageResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.selector_flashorder_add));
            volumeStroke.setVisibility(View.GONE);
            volumeEdit.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                    R.drawable.shape_flashorder_price_textview_default));
            if (flashOrderType == 1) {
                volumeSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maiduo_sub));
                volumeAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maiduo_add));
            } else if (flashOrderType == 2) {
                volumeSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maikong_sub));
                volumeAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_maikong_add));
            } else {
                volumeSubView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_pingcang_sub));
                volumeAddView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.selector_flashorder_pingcang_add));
            }
        }
    }

    /**
     * Every click goes to the presenter or the local helpers and is then passed to trackOperation.
     * Views that trackOperation does not list, such as the back and order buttons, are not logged.
     */
    @Override
    public void onClick(View view) {
        // The presenter's hide is delayed 180 ms after the keyboard dismissal starts, giving the
        // keyboard time to go away first.
        if (view == backLayout) {
            hideKeyboard();
            int delayMillis = 180;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orderController != null) {
                        orderController.hideFlashOrder();
                    }
                }
            }, delayMillis);
        } else if (view == closeLayout) {
            orderController.close();
        } else if (view == priceSubView) {
            // Price steppers clear the focus flag so the stepped value is not cut down to one
            // character. They also empty a price the tick forbids, then step from the order price
            // with code 2 (down) or 1 (up).
            if (priceFocusPending) {
                priceFocusPending = false;
            }
            clearInvalidPrice();
            orderController.adjustPrice(this.price, 2, stockInfo);
        } else if (view == priceAddView) {
            if (priceFocusPending) {
                priceFocusPending = false;
            }
            clearInvalidPrice();
            orderController.adjustPrice(this.price, 1, stockInfo);
        } else if (view == volumeSubView) {
            // Volume steppers work from the field's text with codes 13 and 12, not from maxVolume.
            volumeFocusPending = false;
            orderController.adjustVolume( volumeEdit.getText().toString(), 13);
        } else if (view == volumeAddView) {
            volumeFocusPending = false;
            orderController.adjustVolume(volumeEdit.getText().toString(), 12);
        } else if (view == limitUpLayout) {
            // Tapping a limit passes its shown text, possibly "--", to the presenter as a price
            // input.
            if (priceFocusPending) {
                priceFocusPending = false;
            }
            orderController.onPriceInput(limitUpText.getText().toString());
        } else if (view == limitDownLayout) {
            if (priceFocusPending) {
                priceFocusPending = false;
            }
            orderController.onPriceInput(limitDownText.getText().toString());
        } else if (view == position1View) {
            // Each fraction button sends maxVolume with the code matching its label. The third
            // button sends 4 in both modes, since its label is one_two in both.
            if (volumeFocusPending) {
                volumeFocusPending = false;
            }
            if (isClosePosition()) {
                orderController.adjustVolume(maxVolume + "", 3);
            } else {
                orderController.adjustVolume(maxVolume + "", 7);
            }
        } else if (view == position2View) {
            if (volumeFocusPending) {
                volumeFocusPending = false;
            }
            if (isClosePosition()) {
                orderController.adjustVolume(maxVolume + "", 6);
            } else {
                orderController.adjustVolume(maxVolume + "", 5);
            }
        } else if (view == position3View) {
            if (volumeFocusPending) {
                volumeFocusPending = false;
            }
            if (isClosePosition()) {
                orderController.adjustVolume(maxVolume + "", 4);
            } else {
                orderController.adjustVolume(maxVolume + "", 4);
            }
        } else if (view == position4View) {
            if (volumeFocusPending) {
                volumeFocusPending = false;
            }
            if (isClosePosition()) {
                orderController.adjustVolume(maxVolume + "", 7);
            } else {
                orderController.adjustVolume(maxVolume + "", 6);
            }
        } else if (view == bottomOrderLayout) {
            // An empty volume moves focus to the volume field instead of placing the order.
            if (TextUtils.isEmpty(volumeEdit.getText().toString())) {
                volumeEdit.requestFocus();
                return;
            }
            orderController.placeOrder(stockInfo.getCode(), stockInfo.getName(), price, volumeValue, flashOrderType, stockInfo.getMarket());
        }
        // 闪电下单点击埋点
        trackOperation(view);
    }

    /**
     * Builds a tracking suffix from the clicked view. Fraction buttons are prefixed duo, kong or
     * ping by type, except that the first button when closing uses quanping on its own. A null
     * suffix logs nothing, as for the input fields passed in from keyboardListener.
     */
    private void trackOperation(View view) {
        String op = null;
        if (view == closeLayout) {
            op = "close";
        } else if (view == priceSubView) {
            op = "jiagejian";
        } else if (view == priceAddView) {
            op = "jiagejia";
        } else if (view == volumeSubView) {
            op = "shoushujian";
        } else if (view == volumeAddView) {
            op = "shoushujia";
        } else if (view == limitUpLayout) {
            op = "zhangting";
        } else if (view == limitDownLayout) {
            op = "dieting";
        } else if (view == position1View || view == position2View || view == position3View || view == position4View) {
            if (flashOrderType == 1) {
                op = "duo";
            } else if (flashOrderType == 2) {
                op = "kong";
            } else if (flashOrderType == 3 || flashOrderType == 4) {
                op = "ping";
            }
            if (view == position1View) {
                if (isClosePosition()) {
                    //平仓
                    op = "quanping";
                } else {
                    //开仓
                    op += "1f4";
                }
            } else if (view == position2View) {
                if (isClosePosition()) {
                    //平仓
                    op += "2f3";
                } else {
                    //开仓
                    op += "1f3";
                }
            } else if (view == position3View) {
                if (isClosePosition()) {
                    //平仓
                    op += "1f2";
                } else {
                    //开仓
                    op += "1f2";
                }
            } else if (view == position4View) {
                if (isClosePosition()) {
                    //平仓
                    op += "1f4";
                } else {
                    //开仓
                    op += "2f3";
                }
            }
        }

        // The suffix is placed into the shandian_caozuo.%s key returned by
        // PriceTradeUtil.adaptShandianKey.
        if (op != null) {
            BehaviorTracker.logStockNamed(String.format(PriceTradeUtil.adaptShandianKey("shandian_caozuo.%s"), op), stockInfo, false);
        }
    }

    private void reportFailure() {
        // Tracks a failed order with the shibai suffix.
        BehaviorTracker.logStockNamed(String.format(PriceTradeUtil.adaptShandianKey("shandian_caozuo.%s"), "shibai"), stockInfo, false);
    }

    /**
     * Types 3 and 4 close a position; they use available holdings instead of a computed open count
     * and skip margin calculation.
     */
    private boolean isClosePosition() {
        return flashOrderType == 3 || flashOrderType == 4;
    }

    private void createTradeCheckDialog(String focusedPrice) {
        // Only passes the price to FlashOrderManager.onPriceInput; this class opens no dialog
        // here.
        FlashOrderManager.getInstance().onPriceInput(focusedPrice);
    }

    /**
     * Showing the keyboard tells the presenter and highlights the field for mode 11 (price) or 10
     * (volume). A dismiss while the helper still reports the keyboard showing, as when focus moves
     * between fields, is ignored; otherwise the presenter is notified and the highlight for that
     * mode is removed.
     */
    private SoftKeyboard.KeyboardVisibilityListener keyboardListener = new SoftKeyboard.KeyboardVisibilityListener() {
        @Override
        public void onKeyBoardShow(int showKeyboardMode, View focusView) {
            orderController.showFlashOrder(getContext());
            if (showKeyboardMode == 11) {
                setPriceBackground(true);
                setVolumeBackground(false);
            } else if (showKeyboardMode == 10) {
                setVolumeBackground(true);
                setPriceBackground(false);
            }
            trackOperation(focusView);
        }

        @Override
        public void onKeyBoardDismiss(int dismissKeyboardMode, View focusView) {
            // 键盘仍在显示时不处理
            if (keyboardHelper != null && keyboardHelper.isKeyboardShowing()) {
                return;
            }
            orderController.show(getContext());
            if (dismissKeyboardMode == 11) {
                setPriceBackground(false);
            } else if (dismissKeyboardMode == 10) {
                setVolumeBackground(false);
            }
        }
    };

}
