/*
 * Builds and submits a take-profit or stop-loss condition order for one futures position, either
 * as a new order or as an edit of an existing one. parseRuntimeParam receives the order and the
 * forward type, then setConditionInfo cancels in-flight requests, clears cached data, fills the
 * sub-layouts and requests quotes, trade info and positions. The replies arrive through onSucces,
 * onError and receive and update the shared fields quotes, tradeInfo and selectedPosition. The
 * text watchers then recompute the expected profit or loss from those fields. Tapping OK runs the
 * trigger-price, order-price and volume checks in that order, then buildConditionOrder and
 * forwardClient.submit run, and forwardCallback reports the result. Most methods dereference
 * conditionOrder, so it must be set through parseRuntimeParam or onItemClick first.
 */
package com.evtanix.android.component.profitloss;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.component.client.StockTradeInfoClient;
import com.evtanix.android.component.condition.ConditionTimeLimitLayout;
import com.evtanix.android.component.condition.ConditionWeituoLayout;
import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.IOperation.ProfitLoss;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.component.condition.model.ConditionForwardClient;
import com.evtanix.android.component.condition.model.WeituoPrice;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;
import com.evtanix.android.weituo.trade.TradePriceEditText;
import com.evtanix.android.weituo.trade.TradeVolumeEditText;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import unnamed.ActionArgs;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.AfterTextChangedListener;
import unnamed.ResponseData;
import unnamed.BrowserEntity;
import unnamed.BitmapUtils;
import unnamed.ProfitLossRiskDialog;
import unnamed.AlertDialog2;
import unnamed.CommonKt;
import unnamed.ComponentContainer;
import unnamed.ComponentPage;
import unnamed.ConditionDataHolder;
import unnamed.ConditionInfo;
import unnamed.ConditionManager;
import unnamed.TriggerValue;
import unnamed.FieldStockRequester;
import unnamed.GotoUnknownFrameAction;
import unnamed.ThreadUtils;
import unnamed.ChiCangListModel;
import unnamed.KeyboardInputHelper;
import unnamed.Receiver;
import unnamed.NumberUtils;
import unnamed.PageAction;
import unnamed.PageHeaderConfig;
import unnamed.PositionInfo;
import unnamed.PositionRequester;
import unnamed.PriceProvider;
import unnamed.ResourceUrlManager;
import unnamed.SoftKeyboard;
import unnamed.BehaviorTracker;
import unnamed.StockSelectDialog;
import unnamed.ToastUtils;
import unnamed.ClientHtmlJump;
import unnamed.ColorUtils;

/**
 * 止盈止损 创建/修改
 */
public class AddPage extends RelativeLayout implements
        Receiver,
        AdapterView.OnItemClickListener,
        ComponentContainer,
        ComponentPage,
        PriceProvider,
        PositionInfo,
        FieldStockRequester.Callback
{
    /**
     * 调用者参数：ConditionInfo
     */
    private ConditionInfo conditionOrder;

    /**
     * Created lazily by setupKeyboard and reused while it still reports all its listeners.
     */
    private KeyboardInputHelper keyboard;

    /**
     * Replaced from the runtime extra in parseRuntimeParam. It chooses the OK button label, the
     * success toasts and tracking keys, whether the success animation plays, and the mode passed
     * to forwardClient.submit.
     */
    ConditionForwardClient.ForwardType forwardType = ConditionForwardClient.ForwardType.Add;

    // =================== 布局中的子view ===================
    private TextView stockNameView;
    private TextView latestPriceView;
    private ConditionWeituoLayout weituoLayout;
    /**
     * Package-private, as okButton is, so code elsewhere in the package can reach it.
     */
    ProfitlossTriggerLayout triggerLayout;
    private ConditionTimeLimitLayout timeLimitLayout;
    SuperTextView okButton;

    // =================== 网络通信模块 ===================
    private ConditionForwardClient forwardClient;

    /**
     * 持仓信息，用于选择持仓
     */
    private PositionRequester positionRequester;

    /**
     * 交易信息，用于提供网络请求的交易信息
     */
    private StockTradeInfoClient tradeInfoClient;

    /**
     * 查询行情
     */
    private FieldStockRequester quoteSubscriber;

    /**
     * Quote table from quoteSubscriber. getHQPrice reads row "field", column 0. It is null before
     * the first reply, after an error and while a new contract is being loaded.
     */
    private String[][] quotes;

    /**
     * Supplies the contract multiplier (lower limit) and currency factor (upper limit) for the
     * profit estimate, and the minimum price step. It is cleared and rebuilt whenever the order
     * changes.
     */
    private StockTradeInfoClient.TradeInfo tradeInfo;

    // ========================== 选择持仓 ===========================
    private StockSelectDialog positionDialog;
    /**
     * 当前匹配的持仓信息
     */
    private ChiCangListModel selectedPosition;

    /**
     * 是否已设置过持仓信息
     */
    private boolean positionChosen = false;

    // ========================== 回调 ===========================
    private AfterTextChangedListener triggerPriceWatcher = new AfterTextChangedListener() {
        // The tag holds the price that updateLatestPrice last auto-filled. If the text no longer
        // matches it, the user typed something, so the field is tagged "-1000" and later quote
        // updates stop overwriting it. updateLatestPrice sets the tag before the text, so its own
        // fills compare equal and are not marked.
        @Override
        public void afterTextChanged(Editable s) {
            // 触发价被手动修改后打上 "-1000" 标记，不再随行情自动刷新
            TradePriceEditText et = triggerLayout.getTriggerJiageEt();
            Object tag = et.getTag();
            if ((tag == null) || !TextUtils.equals(tag.toString(), et.getText())) {
                et.setTag("-1000");
            }

            // Every trigger-price change also refreshes the expected profit/loss line.
            profitWatcher.afterTextChanged(s);
        }
    };

    /**
     * Called on each onForeground. The early return keeps an already complete keyboard from being
     * rebuilt and registered again.
     */
    private void setupKeyboard() {
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }
        keyboard = new KeyboardInputHelper(getContext());
        TradePriceEditText weituojiaEt = weituoLayout.getWeituojiaEt();
        // For the order-price field, the base index is used only while the ConditionManager
        // mode-eight flag is set; otherwise the index is fixed at 27.
        KeyboardInputHelper.InputItem item = new KeyboardInputHelper.InputItem(weituojiaEt, 21) {
            @Override
            public int getIndex() {
                if (ConditionManager.obtainInstance().isModeEightFlag()) {
                    return super.getIndex();
                } else {
                    return 27;
                }
            }
        };
        item.setListener(weituojiaEt);
        item.setThemeListener(weituojiaEt);
        item.setKeyboardListener(weituojiaEt);
        item.setLabel("wtjg");
        keyboard.addInputItem(item);

        // The trigger-price item gets only theme and keyboard listeners. Its special keys are
        // routed through specialKeyListener, registered below.
        TradePriceEditText cfjgEt = triggerLayout.getTriggerJiageEt();
        item = new KeyboardInputHelper.InputItem(cfjgEt, 25);
        item.setThemeListener(cfjgEt);
        item.setKeyboardListener(cfjgEt);
        item.setLabel("cfjg");
        keyboard.addInputItem(item);

        TradeVolumeEditText wtssEt = weituoLayout.getTradeVolumeEt();
        item = new KeyboardInputHelper.InputItem(wtssEt, 22);
        item.setThemeListener(wtssEt);
        item.setKeyboardListener(wtssEt);
        item.setLabel("wtss");
        keyboard.addInputItem(item);

        // Fills the keyboard header's "max volume" label with the position's available volume. The
        // value is clamped to 0 because getPositionAvailableVolume returns -1 when no position
        // matches.
        keyboard.setThemeListener(new KeyboardInputHelper.ThemeListener() {
            @Override
            public int initAreaViewTheme(ViewGroup areaView) {
                if (areaView instanceof KeyboardHeaderAreaComponentContainer) {
                    TextView ketiao = areaView.findViewById(R.id.key_keyong);
                    if (ketiao != null) {
                        int maxVolume = getPositionAvailableVolume(isLongPosition());
                        String text = String.valueOf(maxVolume < 0 ? 0 : maxVolume);
                        ketiao.setText(getContext().getString(R.string.trade_max_trade_volume) + text);
                    }
                }
                // The -1 result is passed back to KeyboardInputHelper unchanged.
                return -1;
            }
        });

        /**
         * 键盘弹出时的埋点统计
         */
        SoftKeyboard.KeyboardVisibilityListener stateListener = new SoftKeyboard.KeyboardVisibilityListener() {
            // Only the three registered fields are tracked. Any other view showing the keyboard is
            // ignored.
            @Override
            public void onKeyBoardShow(int softKeyboardID, View view) {
                if (view.equals(weituojiaEt)) {
                    BehaviorTracker.logPageToggle("wtjgshuru", true);
                } else if (view.equals(cfjgEt)) {
                    BehaviorTracker.logPageToggle("cfjgshuru", true);
                } else if (view.equals(wtssEt)) {
                    BehaviorTracker.logPageToggle("wtssshuru", true);
                }
            }

            @Override
            public void onKeyBoardDismiss(int softKeyboardID, View view) {

            }
        };

        // Tracking runs on show only; dismiss does nothing.
        keyboard.setKeyboardStateListener(stateListener);

        /*
         * 增加对特殊键的处理
         */
        keyboard.setInputListener(specialKeyListener);

        /**
         * 添加键盘
         */
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
        // Lets a tap outside the keyboard area take effect while the keyboard is registered to the
        // page.
        keyboard.setOutsideTouchEnabled(true);
    }

    private ConditionForwardClient.ForwardListener forwardCallback = new ConditionForwardClient.ForwardListener() {
        // Unlocks the button that submitCondition locked, then picks the toast and tracking key
        // from the current operation and forwardType. An edit also calls sendStartCondition; an
        // add plays the shrink animation instead.
        @Override
        public void onSucc(Object result, ConditionForwardClient.ForwardAction action) {
            okButton.unlock(); // 还原按钮状态
            // 显示提示
            ProfitLoss operation = triggerLayout.getCurrOperatProfitLoss();
            if (operation == ProfitLoss.STOP_LOSS) {
                if (forwardType == ConditionForwardClient.ForwardType.Add) {
                    ToastUtils.showLong(getContext().getString(R.string.trade_stop_loss_create_ok));
                    BehaviorTracker.logPageToggle("zhisuntjd.ok", true);
                } else {
                    ToastUtils.showLong(getContext().getString(R.string.trade_stop_loss_edit_ok));
                    BehaviorTracker.logPageToggle("zhisunxiugai.ok", true);
                    ConditionManager.getInstance().sendStartCondition();
                }
            } else if (operation == ProfitLoss.TAKE_PROFIT) {
                if (forwardType == ConditionForwardClient.ForwardType.Add) {
                    ToastUtils.showLong(getContext().getString(R.string.trade_take_profit_create_ok));
                    BehaviorTracker.logPageToggle("zhiyingtjd.ok", true);
                } else {
                    ToastUtils.showLong(getContext().getString(R.string.trade_take_profit_edit_ok));
                    BehaviorTracker.logPageToggle("zhiyingxiugai.ok", true);
                    ConditionManager.getInstance().sendStartCondition();
                }
            }

            // Only a new order plays the animation; edits end after the toast.
            if (forwardType == ConditionForwardClient.ForwardType.Add) {
                playOkAnimation();
            }
        }

        // Kept as a field so playOkAnimation can cancel a pending hide before showing the tip
        // again.
        Runnable hideTipTask = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.conditionTip).setVisibility(View.GONE);
            }
        };

        // Snapshots the whole page into animateView and shrinks it to nothing over 500 ms around
        // an absolute pivot near the top-right corner. It then shows the tip and hides it 3000 ms
        // later. Example: if the width is 1080 px and 30dp is 90 px, pivot x is 990.
        private void playOkAnimation() {
            final SuperTextView tip = findViewById(R.id.conditionTip);
            // Removing the earlier hide first means a second success within 3 s does not hide the
            // new tip early.
            ThreadUtils.removeCallbacks(hideTipTask);

            final ImageView animateView = findViewById(R.id.animateOkIv);

            float top = getResources().getDimension(R.dimen.titlebar_height) / 2 - 10;
            float scaleRightPoint = getWidth() - getResources().getDimension(R.dimen.dimen_30dp);

            ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, scaleRightPoint, top);
            anim.setDuration(500);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Unlocked again here as well as in onSucc.
                    okButton.unlock();
                    animateView.setVisibility(View.GONE);
                    tip.setVisibility(View.VISIBLE);

                    ThreadUtils.postDelayed(hideTipTask, 3000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animateView.setVisibility(View.VISIBLE);
            animateView.setImageBitmap(BitmapUtils.captureView(AddPage.this));
            animateView.startAnimation(anim);
        }

        @Override
        public void onError(String error, ConditionForwardClient.ForwardAction action) {
            // Any failure just re-enables the button; no message is shown here.
            okButton.unlock();
        }
    };

    private AfterTextChangedListener profitWatcher = new AfterTextChangedListener() {
        // Shows "ratio% amount", or "-- --" when the field is hidden, tradeInfo is missing, or the
        // trigger price, volume or open average price is not positive. Example: long, open 3500,
        // trigger 3600, 2 lots, multiplier 10, currency 1 gives 100·2·10·1 = 2000.
        @Override
        public void afterTextChanged(Editable s) {
            TextView tvExpectProfitLoss = findViewById(R.id.tvExpectProfitLoss);
            if (tvExpectProfitLoss.getVisibility() != View.VISIBLE) {
                tvExpectProfitLoss.setText("-- --");
                return;
            }
            // The neutral color is reset on every pass, so a zero result does not keep the color
            // of a previous run.
            tvExpectProfitLoss.setTextColor(ColorUtils.getColor(getContext(), R.color.new_color_222222));
            if (tradeInfo == null) {
                tvExpectProfitLoss.setText("-- --");
                return;
            }

            // The open average price stays 0 when no position is matched or the text does not
            // parse, which the next check turns into "-- --".
            double price = 0.00;
            if (selectedPosition != null) {
                price = CommonKt.parseDoubleOr(selectedPosition.getKaiCangJunJia(), 0.00);
            }

            int volume = weituoLayout.getTradeVolume();
            double triggerPrice = triggerLayout.getTriggerPrice();
            if (triggerPrice <= 0
                    || volume <= 0
                    || price <= 0
                    ) {
                tvExpectProfitLoss.setText("-- --");
                return;
            }

            // The multiplier defaults to 1 only when it fails to parse. The currency factor is
            // also forced to 1 when it is zero or negative.
            String lowerAmountStr = tradeInfo.getLowerLimit();
            float multiplier = CommonKt.parseFloatOr(lowerAmountStr, 1);
            String currencyStr = tradeInfo.getUpperLimit();
            float currency = CommonKt.parseFloatOr(currencyStr, 1);
            if (currency <= 0) {
                currency = 1;
            }

            double money = 0.00;
            TransactionType type = conditionOrder.getTransactionType();
            // Long profits when the trigger is above the open price, short when it is below. Any
            // other transaction type leaves money at 0.
            if (type == TransactionType.OffsetLong) {
                money = (triggerPrice - price) * volume * multiplier * currency;
            } else if (type == TransactionType.OffsetShort) {
                money = (price - triggerPrice) * volume * multiplier * currency;
            }
            /**
             * 预计盈亏四舍五入取整
             */
            long moneyInt = 0;
            // Rounds half away from zero: 12.5 becomes 13 and -12.5 becomes -13. A plain cast with
            // +0.5 would turn -12.5 into -12.
            if (money < 0) {
                moneyInt = - (long) (-money + 0.5);
            } else {
                moneyInt = (long) (money + 0.5);
            }
            // Positive and negative amounts get different colors. Zero keeps the neutral color set
            // above.
            if (moneyInt > 0) {
                tvExpectProfitLoss.setTextColor(ColorUtils.getColor(getContext(), R.color.new_color_ff0012));
            } else if (moneyInt < 0) {
                tvExpectProfitLoss.setTextColor(ColorUtils.getColor(getContext(), R.color.new_color_0e8936));
            }

            // 预计盈亏比 = 预计盈亏 / (手数 * multiplier * currency) / 开仓均价 * 100%
            double ratio = moneyInt / (volume * multiplier * currency) / price * 100;
            DecimalFormat df = NumberUtils.createDecimalFormat(0.01);
            df.setRoundingMode(RoundingMode.HALF_UP);
            String fmtRatio = df.format(ratio);
            tvExpectProfitLoss.setText(fmtRatio + "% " +  moneyInt);
        }
    };

    /**
     * The over-volume warning applies only after a position lookup has completed. It shows a popup
     * but does not change or block the volume.
     */
    private AfterTextChangedListener volumeWatcher = new AfterTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            if (positionChosen) {
                // The value is clamped to 0 so the popup never shows -1 when the position is
                // missing or has the other direction.
                int available = getPositionAvailableVolume(isLongPosition());
                if (available < 0) {
                    available = 0;
                }

                if (weituoLayout.getTradeVolume() > available) {
                    String label = TransactionType.getOffsetLabel(conditionOrder.getTransactionType());
                    String content = getResources().getString(
                            R.string.trade_position_available, String.valueOf(available));
                    weituoLayout.showTipPopWindow(label + content);
                }
            }

            profitWatcher.afterTextChanged(s);
        }
    };

    private KeyboardInputHelper.HexinInputAdapter specialKeyListener = new KeyboardInputHelper.HexinInputAdapter() {
        // Handles only the trigger-price and volume fields; special keys on any other field are
        // dropped here. Unrecognised keys go to the field's own handler.
        @Override
        public void onHexinSpecialKey(int specialKey, View eventEdt, int[] eventDataSource) {
            TradePriceEditText triggerJiageEt = triggerLayout.getTriggerJiageEt();
            if (eventEdt.equals(triggerJiageEt)) {
                switch (specialKey) {
                    // The two keys fill the trigger with quote rows 7 and 6. The text differs from
                    // the auto-fill tag, so the watcher tags the field "-1000".
                    case -60017:
                        ((EditText) eventEdt).setText(getHQPrice(7));
                        break;
                    case -60016:
                        ((EditText) eventEdt).setText(getHQPrice(6));
                        break;
                    // Copies the displayed latest price and tags the field first so quote updates
                    // leave it alone afterwards.
                    case -60007:
                        String curPriceTxt = latestPriceView.getText().toString();
                        triggerJiageEt.setTag("-1000");
                        ((EditText) eventEdt).setText(curPriceTxt);
                        break;
                    default:
                        triggerJiageEt.onHexinSpecialKey(specialKey, eventEdt, eventDataSource);
                        break;
                }
            } else {
                TradeVolumeEditText tradeVolumeEt = weituoLayout.getTradeVolumeEt();
                if (eventEdt.equals(tradeVolumeEt)) {
                    switch (specialKey) {
                        // Fills in the whole available volume, but only when it is positive. With
                        // no matching position (-1) or 0 available, the field is left as it is.
                        case -60018: {
                            int positionAvailableVolume = getPositionAvailableVolume(isLongPosition());
                            if (positionAvailableVolume > 0) {
                                tradeVolumeEt.setVolumeContent(
                                        String.valueOf(positionAvailableVolume));
                            }
                        }
                        break;
                        default:
                            tradeVolumeEt.onHexinSpecialKey(specialKey, eventEdt, eventDataSource);
                            break;
                    }
                }
            }
        }
    };

    public AddPage(Context context) {
        super(context);
    }

    public AddPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds the child views and hands this page to both sub-layouts as their price and
     * transaction-info source. That makes getHQPrice, getInitPrice, getMinPriceChangeUnit and
     * getPositionAvailableVolume reachable from them.
     */
    @Override
    public void initView() {
        // The OK button id comes from a different R class, and onClick matches against that same
        // id.
        okButton = (SuperTextView) findViewById(com.beldavia.app.sjkh.R.id.ok);
        timeLimitLayout = findViewById(R.id.time_limit);
        stockNameView = findViewById(R.id.tvStockNameCp);
        weituoLayout = findViewById(R.id.condition_weituo);
        weituoLayout.setPriceProvider(this);
        weituoLayout.setTransactionInfoProvider(this);
        latestPriceView = findViewById(R.id.tvLatestPricePl);
        triggerLayout = findViewById(R.id.ProfitlossTriggerLayout);
        triggerLayout.setPriceProvider(this);
        triggerLayout.setTransactionInfoProvider(this);
    }

    /**
     * Must run before parseRuntimeParam, which uses positionRequester, and before
     * setConditionInfo, which uses all four clients. Position and trade-info replies come back
     * through receive, and quote replies through onSucces and onError.
     */
    @Override
    public void initNetWorkClient() {
        positionRequester = new PositionRequester();
        positionRequester.setListener(this);
        tradeInfoClient = new StockTradeInfoClient(this);
        quoteSubscriber = new FieldStockRequester();
        quoteSubscriber.setListener(this);
        forwardClient = new ConditionForwardClient();
        forwardClient.setListener(forwardCallback);
    }

    /**
     * Only the trigger watcher is attached here. The volume watcher is attached in
     * refreshConditionView, once an order exists.
     */
    @Override
    public void initListener() {
        findViewById(R.id.clStockInfoPl).setOnClickListener(this);
        findViewById(R.id.profit_loss_protocol).setOnClickListener(this);
        findViewById(R.id.tvManagerIv).setOnClickListener(this);
        findViewById(R.id.tvManagerCp).setOnClickListener(this);
        findViewById(R.id.title_bar_left).setOnClickListener(this);
        triggerLayout.getTriggerJiageEt().setAfterTextWatcher(triggerPriceWatcher);
        okButton.setOnClickListener(this);
    }

    /**
     * Buy/sell and open/close stay hidden because the direction used throughout comes from
     * conditionOrder's transaction type.
     */
    @Override
    public void initPageData() {
        // 隐藏买卖、开平操作区域
        weituoLayout.findViewById(R.id.llTradeOperateMmCp).setVisibility(View.GONE);
        weituoLayout.findViewById(R.id.llTradeOperateKpCp).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChiCangListModel item = positionDialog.getMetalCode(position);
        if (item == null) {
            return;
        }
        positionDialog.dismiss();
        if (item.equals(selectedPosition)) {
            return;
        }
        setSelectedPosition(item);

        ConditionInfo order = ConditionInfo.createFromOrder(selectedPosition);
        order.setInitFlag(conditionOrder.getInitFlag());
        order.setId(conditionOrder.getId());

        String account = MiddlewareProxy.getCommonLoginWeiTuoAccount();
        order.setInvestorId(account);
        ProfitLoss operation = triggerLayout.getCurrOperatProfitLoss();
        order.setOperation(operation);
        order.setValidCount(timeLimitLayout.getCurrValidTime());
        TransactionType transactionType = order.getTransactionType();
        WeituoPrice tradePrice = weituoLayout.getWeituoPrice(transactionType);
        // A limit order price is not carried over, so the new order keeps the price
        // createFromOrder gave it. Other price types are copied from the form.
        if (tradePrice.getType() != WeituoPrice.Type.TYPE_LIMIT) {
            order.setTradePrice(tradePrice);
        }
        // The trigger is resolved again because the new position may have the opposite transaction
        // type.
        order.setTrigger(operation.resolveAction(transactionType));
        setConditionInfo(order);
    }

    @Override
    public void onClick(View v) {
        // The OK branch stops at the first failed check: trigger price, then order price, then
        // volume. Tracking runs before the checks, so it records every tap.
        switch (v.getId()) {
            case R.id.clStockInfoLp:
                BehaviorTracker.logPageToggle("ccheyue", true);
                List<ChiCangListModel> positions = positionRequester.getPositions();

                // distinctBy keeps the first position for each name. Several positions on one
                // contract therefore show as a single row.
                List<ChiCangListModel> list = CollectionsKt.distinctBy(positions, new Function1<ChiCangListModel, String>() {
                    @Override public String invoke(ChiCangListModel uiModel) {
                        return uiModel.getName();
                    }
                });
                positionDialog = new StockSelectDialog(list, getContext(), false);
                positionDialog.setItemClickListener(this);
                positionDialog.show();
                break;
            case R.id.clStockInfoPl:
                BehaviorTracker.logPageToggle("kanhangqing", true);
                openStockInfo();
                break;
            case com.beldavia.app.sjkh.R.id.ok:
                ProfitLoss operation = triggerLayout.getCurrOperatProfitLoss();
                if (operation == ProfitLoss.STOP_LOSS) {
                    if (forwardType == ConditionForwardClient.ForwardType.Add) {
                        BehaviorTracker.logPageToggle("chuangjian.zhisun", true);
                    } else {
                        BehaviorTracker.logPageToggle("xiugai.zhisun", true);
                    }
                } else if (operation == ProfitLoss.TAKE_PROFIT) {
                    if (forwardType == ConditionForwardClient.ForwardType.Add) {
                        BehaviorTracker.logPageToggle("chuangjian.zhiying", true);
                    } else {
                        BehaviorTracker.logPageToggle("xiugai.zhiying", true);
                    }
                }

                if (!checkTriggerPrice(operation)) {
                    return;
                }

                if (!weituoLayout.checkTradePrice()) {
                    BehaviorTracker.logPageToggle("toast.wtjiage", true);
                    return;
                }

                if (!canSubmitVolume()) {
                    BehaviorTracker.logPageToggle("toast.zyzsshoushu", true);
                    return;
                }

                submitCondition();
                break;
            case R.id.profit_loss_protocol:
                BehaviorTracker.logPage("shouce");

                String s = ResourceUrlManager.getStringByIdStatic(R.string.profit_loss_protocol);
                String title = getContext().getString(R.string.trade_profit_loss_tip);

                // Opens the protocol page in the in-app browser with a hidden action. The two
                // numbers and the param key are passed to the middleware as they are.
                ActionRequest req = new StockAction(1, 2804);
                req.setParam(new ActionParam(19, BrowserEntity.create(title, s)));
                req.setHidden(true);
                MiddlewareProxy.executorAction(req);
                break;
            case R.id.title_bar_left:
                MiddlewareProxy.executorAction(new PageAction(1));
                break;
            case R.id.tvManagerCp:
                BehaviorTracker.logPage("guanli");
                ConditionManager.getInstance().sendStartCondition();
                break;
            case R.id.tvManagerIv:
                BehaviorTracker.logPageToggle("shuoming", true);
                String tipStr = ResourceUrlManager.getInstance().getStringById(R.string.profitloss_help);
                ClientHtmlJump.openUrl(tipStr, getContext().getString(R.string.trade_profitloss_tip), 2998);
                break;
        }
    }

    /**
     * Returns false whenever a dialog is shown. Confirming that dialog submits by itself, so the
     * caller must not submit too. Example: 3 available and 5 entered shows the dialog. With no
     * matching position, available is -1, so any volume shows it.
     */
    private boolean canSubmitVolume() {
        if (!weituoLayout.checkTradeVoulme()) {
            return false;
        }

        // The limit is recomputed here rather than taken from the volume popup state.
        int available = getPositionAvailableVolume(isLongPosition());
        if (weituoLayout.getTradeVolume() > available) {
            AlertDialog2.newBuilder(getContext())
                    .setMessage(R.string.trade_no_avaliable_position_count)
                    .setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          submitCondition();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Compares the trigger with the displayed price, which may be yesterday's close. "--" parses
     * to 0 and is rejected at once.
     */
    private boolean checkTriggerPrice(ProfitLoss operation) {
        double latestPrice = CommonKt.parseDoubleOr(latestPriceView.getText().toString(), 0.00);
        if (latestPrice <= 0) {
            ToastUtils.showLong(getContext().getString(R.string.trade_no_avaliable_latest_price));
            return false;
        }

        if (!triggerLayout.checkTriggerPrice()) {
            BehaviorTracker.logPageToggle("toast.cfjiage", true);
            return false;
        }

        double triggerPrice = triggerLayout.getTriggerPrice();
        TransactionType tradeType = conditionOrder.getTransactionType();
        // Whether the trigger value is positive decides the side. Positive requires trigger <
        // latest; otherwise trigger > latest. Equality fails both, e.g. latest 3500 and trigger
        // 3500.
        boolean isPositive = ((TriggerValue.ProfitLossValue) triggerLayout.getTrigger(tradeType, operation)
                .toValue()).isPositive();
        if (isPositive) {
            if (!(triggerPrice < latestPrice)) {
                BehaviorTracker.logPageToggle("toast.zyzsjiage", true);
                if (operation == ProfitLoss.TAKE_PROFIT) {
                    // 止盈触发价必须小于现价
                    ToastUtils.showLong(getContext().getString(R.string.trade_take_profit_small_latest_price));
                    return false;
                } else if (operation == ProfitLoss.STOP_LOSS) {
                    // 止损触发价必须小于现价
                    ToastUtils.showLong(getContext().getString(R.string.trade_stop_loss_small_latest_price));
                    return false;
                }
            }
        } else {
            if (!(triggerPrice > latestPrice)) {
                BehaviorTracker.logPageToggle("toast.zyzsjiage", true);
                if (operation == ProfitLoss.STOP_LOSS) {
                    // 止损触发价必须大于现价
                    ToastUtils.showLong(getContext().getString(R.string.trade_stop_loss_big_latest_price));
                    return false;
                } else if (operation == ProfitLoss.TAKE_PROFIT) {
                    // 止盈触发价必须大于现价
                    ToastUtils.showLong(getContext().getString(R.string.trade_take_profit_price_big_latest_price));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The 500 ms lock blocks repeated taps while the request is in flight. Both forward callbacks
     * unlock it.
     */
    protected void submitCondition() {
        ConditionInfo order = buildConditionOrder();
        okButton.lockFor(500L);
        forwardClient.submit(order, forwardType);
    }

    /**
     * Takes identity fields (account, id, init flag, market, code, name, transaction type) from
     * conditionOrder and everything else from the form. It therefore shows unsaved edits and needs
     * conditionOrder to be set.
     */
    private ConditionInfo buildConditionOrder() {
        ConditionInfo order = new ConditionInfo();
        String account = MiddlewareProxy.getCommonLoginWeiTuoAccount();
        order.setInvestorId(account);
        order.setInitFlag(conditionOrder.getInitFlag());
        order.setId(conditionOrder.getId());
        // 设置股票信息
        order.setMarketId(conditionOrder.getMarketId());
        order.setStockName(conditionOrder.getDisplayStockName());
        order.setStockCode(conditionOrder.getStockCode());

        // 委托交易组件
        order.setLots(weituoLayout.getTradeVolume());

        //触发操作参数值
        ProfitLoss operation = triggerLayout.getCurrOperatProfitLoss();
        TransactionType tradeType = conditionOrder.getTransactionType();
        order.setTransactionType(tradeType);
        order.setOperation(operation);
        order.setTrigger(triggerLayout.getTrigger(tradeType, operation));

        // 有效期
        order.setValidCount(timeLimitLayout.getCurrValidTime());
        order.setTradePrice(weituoLayout.getWeituoPrice(tradeType));
        return order;
    }

    /**
     * Prefers the middleware's name for the code and falls back to the order's display name. The
     * persisted flag chooses between two frame ids.
     */
    private void openStockInfo() {
        if (TextUtils.isEmpty(conditionOrder.getStockCode())) {
            return;
        }
        String stockName = MiddlewareProxy.getStockName(conditionOrder.getStockCode());
        if (TextUtils.isEmpty(stockName)) {
            stockName = conditionOrder.getDisplayStockName();
        }
        EQBasicStockInfo stockInfo = new EQBasicStockInfo(stockName, conditionOrder.getStockCode(), conditionOrder.getMarketId());

        int gsParam = SpUserActionPersistence.INSTANCE.getProfitLossGoFenshi() ? 2351 : 2352;

        GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, gsParam, (byte) 1, "");
        action.setParam(new ActionParam(1, stockInfo));
        MiddlewareProxy.executorAction(action);
    }

    /**
     * Stops quotes first, then stores the current form as a draft. It is skipped when no order was
     * ever loaded.
     */
    @Override
    public void onBackground() {
        quoteSubscriber.stop();
        if (conditionOrder == null) {
            return;
        }
        ConditionInfo info = buildConditionOrder();
        SpFunctionConfig.INSTANCE.saveProfitLossCondition(info);
    }

    /**
     * Restarts the requests stopped or released elsewhere, so quotes and positions are fresh each
     * time the page returns. It also shows the risk dialog and records where the user came from.
     */
    @Override
    public void onForeground() {
        setupKeyboard();

        if (conditionOrder != null) {
            quoteSubscriber.requestByStockCode(conditionOrder.getStockCode());
            tradeInfoClient.loadTradeInfo(conditionOrder.getStockCode(), conditionOrder.getMarketId());
            positionRequester.request();
        }

        ProfitLossRiskDialog.showRiskDialog(getContext(), false);

        syncUserActionPersistence();
    }

    /**
     * Coming from a trade page clears the flag and from a quote page sets it. Any other page
     * leaves the stored value unchanged, and openStockInfo uses it later.
     */
    private void syncUserActionPersistence() {
        int pageId = MiddlewareProxy.getLastPageNode().getPageId();
        if (BehaviorTracker.isTradePage(pageId)) {
            SpUserActionPersistence.INSTANCE.setProfitLossGoFenshi(false);
        } else if (BehaviorTracker.isQuotePage(pageId)) {
            SpUserActionPersistence.INSTANCE.setProfitLossGoFenshi(true);
        }
    }

    /**
     * 参数说明：从中间件层接收过来的参数，该组件类根据自己的功能需求，
     * 处理并提取所需参数，这里的参数一般是调用者需要该组件
     * 显示其它子业务时，需要调用者传递的参数
     *
     * @param runtimeParam 传入参数，可能为 null
     */
    @Override
    public void parseRuntimeParam(ActionArgs runtimeParam) {
        // A null argument changes nothing. The payload is cast straight to ConditionInfo.
        if (runtimeParam != null) {
            // 传递过来的交易信息，其余的交易信息需要进入页面的时候重新请求
            forwardType = (ConditionForwardClient.ForwardType) runtimeParam.getExtra("ForwardType");
            Object info = runtimeParam.getPayload();

            findViewById(R.id.heyue_arrow).setVisibility(View.GONE);

            if (forwardType == ConditionForwardClient.ForwardType.Add) {
                okButton.setText(getResources().getString(R.string.trade_create));
            } else {
                okButton.setText(getResources().getString(R.string.trade_confirm_edit));
            }

            // Positions are released before the order switches and requested after it, so the
            // match in receive uses the new stock code.
            positionRequester.release();
            setConditionInfo((ConditionInfo) info);
            positionRequester.request();
        }
    }


    /**
     * Cancels every pending request and clears tradeInfo and quotes before swapping the order, so
     * data for the previous contract is not used in the new calculations.
     */
    private void setConditionInfo(ConditionInfo info) {
        forwardClient.cancelRequest();
        quoteSubscriber.stop();
        tradeInfoClient.cancelRequest();
        //清除旧数据
        tradeInfo = null;
        quotes = null;

        conditionOrder = info;
        // Built at once from the code and market so the multiplier and price step exist before the
        // network reply.
        tradeInfo = tradeInfoClient.buildTradeInfo(conditionOrder.getStockCode(), conditionOrder.getMarketId());

        refreshConditionView();
        quoteSubscriber.requestByStockCode(conditionOrder.getStockCode());
        tradeInfoClient.loadTradeInfo(conditionOrder.getStockCode(), conditionOrder.getMarketId());
    }

    /**
     * 刷新当前条件单信息到展示内容中
     */
    private void refreshConditionView() {
        // The volume watcher is detached only while the operation and trigger are applied. It is
        // back in place before setTradeVolume, so the volume set below does trigger it.
        weituoLayout.setVolumeChangedListener(null);
        IOperation operation = conditionOrder.getOperation();
        triggerLayout.setTradeStatusProfitLoss((ProfitLoss) operation);
        triggerLayout.setTrigger(conditionOrder.getTrigger().toValue());
        weituoLayout.setVolumeChangedListener(volumeWatcher);

        // 手数
        weituoLayout.setTradeVolume(conditionOrder.getLots());

        // 委托价
        WeituoPrice weituoPrice = conditionOrder.getTradePrice();
        weituoLayout.setTradePrice(weituoPrice);

        // 有效期
        int validTerm = conditionOrder.getValidCount();
        timeLimitLayout.updateValidTermView(validTerm);

        // Quotes were just cleared, so this shows "--". Unless the trigger field is tagged
        // "-1000", it also empties the trigger field.
        updateLatestPrice(-1);

        TextView kaiCangAvgPrice = findViewById(R.id.tvKaiCangAvgPricePl);
        kaiCangAvgPrice.setText("--");

        stockNameView.setText(conditionOrder.getDisplayStockName());

        SuperTextView type = findViewById(R.id.tvTypePl);
        type.setText(TransactionType.getOffsetLabel(conditionOrder.getTransactionType()));
        if (isLongPosition()) {
            // 平多为红色
            type.setSolidColor(HexinUtils.getTransformedColor(Color.RED, HexinApplication.getHxApplication()));
        } else {
            // 平空为绿色
            type.setSolidColor(HexinUtils.getTransformedColor(Color.GREEN, HexinApplication.getHxApplication()));
        }
        type.useShape();
    }


    /**
     * Without an order the page counts as short, so available-volume lookups then match short
     * positions only.
     */
    private boolean isLongPosition() {
        if (conditionOrder == null) {
            return false;
        }
        return conditionOrder.getTransactionType() == TransactionType.OffsetLong;
    }

    /**
     * Once called, positionChosen stays true even when null is passed, so the over-volume popup
     * stays active after a lookup finds nothing.
     */
    private void setSelectedPosition(ChiCangListModel position) {
        positionChosen = true;
        selectedPosition = position;

        // 在本页面展示持仓均价
        if (selectedPosition == null) {
            TextView kaiCangAvgPrice = findViewById(R.id.tvKaiCangAvgPricePl);
            kaiCangAvgPrice.setText("--");
        } else {
            TextView kaiCangAvgPrice = findViewById(R.id.tvKaiCangAvgPricePl);
            kaiCangAvgPrice.setText(selectedPosition.getKaiCangJunJia());
        }
    }

    @Override
    public void receive(Object o) {
        // A new TradeInfo replaces the current one. The estimate is refreshed only when a position
        // is known, because it needs the open price.
        if (o instanceof StockTradeInfoClient.TradeInfo) {
            tradeInfo = (StockTradeInfoClient.TradeInfo) o;

            if (selectedPosition != null) {
                // 触发预期盈亏计算
                profitWatcher.afterTextChanged(null);
            }
        } else if (o instanceof ResponseData) {
            // 持仓数据返回，匹配当前方向的持仓
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Handled on the UI thread because it updates views. Among positions with this
                    // stock code, the last one in the list whose direction matches wins; e.g. two
                    // long entries select the second.
                    ChiCangListModel matched = null;
                    List<ChiCangListModel> positions = positionRequester.getPositionsByCode(
                            conditionOrder.getStockCode());
                    if (positions != null) {
                        TransactionType type = conditionOrder.getTransactionType();
                        for (ChiCangListModel position : positions) {
                            if (type == TransactionType.OffsetLong && position.isDuo()) {
                                matched = position;
                            } else if (type == TransactionType.OffsetShort && position.isKong()) {
                                matched = position;
                            }
                        }
                    }

                    setSelectedPosition(matched);
                    if (selectedPosition != null) {
                        // 触发预期盈亏计算
                        profitWatcher.afterTextChanged(null);
                    }
                }
            });
        }
    }

    @Override
    public void onSucces(boolean isRefreshing, String[][] data, int[][] colors) {
        if (tradeInfoClient != null) {
            tradeInfoClient.setTableData(data);
        }

        quotes = data;
        updateLatestPrice(colors[0][0]);
    }

    @Override
    public void onError(String[][] data, int[][] colors) {
        quotes = null;
        updateLatestPrice(-1);
    }

    /**
     * Row 0 is shown as the latest price. If it is empty or "--", row 8 is shown under the
     * yesterday-close title; if that is empty too, "--" is shown under the latest-price title.
     */
    private void updateLatestPrice(int rater) {
        String lastPrice = getHQPrice(0);
        if (!TextUtils.isEmpty(lastPrice) && !"--".equals(lastPrice)) {
            TextView lCpTv = findViewById(R.id.tvLatestPricePltx);
            lCpTv.setText(R.string.trade_latest_price);
            latestPriceView.setTextColor(HexinUtils.getDayTransformedColor(rater, getContext()));
        } else {
            // 现价不存在，标题为 昨收盘
            lastPrice = getHQPrice(8);
            if (!TextUtils.isEmpty(lastPrice)) {
                TextView lCpTv = findViewById(R.id.tvLatestPricePltx);
                lCpTv.setText(R.string.trade_yesterday_closing_price);
            } else {
                // 昨收盘也不存在，标题仍为 最新价
                TextView lCpTv = findViewById(R.id.tvLatestPricePltx);
                lCpTv.setText(R.string.trade_latest_price);
            }
            latestPriceView.setTextColor(HexinUtils.getDayTransformedColor(Color.WHITE, getContext()));
        }

        if (TextUtils.isEmpty(lastPrice)) {
            latestPriceView.setText("--");
        } else {
            latestPriceView.setText(lastPrice);
        }
        // Auto-fills the trigger with the shown price unless it is tagged "-1000". The tag is set
        // before the text so triggerPriceWatcher sees a match and does not mark it.
        TradePriceEditText triggerJiageEt = triggerLayout.getTriggerJiageEt();
        if (!"-1000".equals(triggerJiageEt.getTag())) {
            triggerJiageEt.setTag(lastPrice);
            triggerJiageEt.setTextAndSelection(lastPrice, true);
        }
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // The page hides the standard title; it has its own title_bar_left.
        PageHeaderConfig entity = new PageHeaderConfig();
        entity.setShowTitle(false);
        return entity;
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
        // Closes the volume warning popup so it does not stay on screen over another page.
        weituoLayout.hideTipPopWindow();
    }

    @Override
    public void onComponentContainerRemove() {
        // Final cleanup: pending trade info is cancelled, quotes are stopped and positions are
        // released.
        tradeInfoClient.cancelRequest();
        quoteSubscriber.stop();
        positionRequester.release();
    }

    @Override
    public void onRemove() {

    }

    @NotNull
    @Override
    public String getHQPrice(int field) {
        // Returns "" when no table has arrived or the cell is null, so callers can use
        // TextUtils.isEmpty on the result.
        if (quotes == null) {
            return "";
        }

        String text = quotes[field][0];
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }

    @NotNull
    @Override
    public String getInitPrice() {
        // Returns the displayed text, which can be "--" or yesterday's close rather than a live
        // price.
        return latestPriceView.getText().toString();
    }

    @Override
    public double getMinPriceChangeUnit() {
        // Falls back to the shared holder's step for the code until a TradeInfo exists.
        if (tradeInfo == null) {
            return ConditionDataHolder.getInstance().getMinPriceChange(
                    conditionOrder.getStockCode());
        } else {
            return tradeInfo.getNumericPrice();
        }
    }

    @Override
    public int getPositionAvailableVolume(boolean isBuy) {
        // Returns -1 when no position is matched, when its direction differs from isBuy (true
        // means long), or when the available count does not parse. Callers clamp -1 to 0 for
        // display.
        if (selectedPosition == null) {
            return -1;
        }

        if (selectedPosition.isDuo() && isBuy) {
            return CommonKt.parseIntOr(selectedPosition.getKeYong(), -1);
        } else if (selectedPosition.isKong() && !isBuy) {
            return CommonKt.parseIntOr(selectedPosition.getKeYong(), -1);
        } else {
            return -1;
        }
    }
}
