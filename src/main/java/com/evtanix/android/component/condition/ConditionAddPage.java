/*
 * Shows a form for creating or editing a conditional order on one contract, built from a
 * ConditionInfo handed in through parseRuntimeParam. The page fills three child layouts (order,
 * trigger, time limit) from that info and reads them back in buildConditionInfo whenever it
 * validates, submits or saves a draft. Quote rows, trade info, positions and an asset value arrive
 * through callbacks into shared fields (hqData, tradeInfo, the receiver's resultValue), and the
 * price and position getters read those fields for the child layouts. initNetWorkClient must run
 * before initListener, and parseRuntimeParam must set conditionInfo before most other methods,
 * because they dereference it without a check. On background the form is saved as a draft through
 * ConditionManager and SpFunctionConfig unless needSave was cleared.
 */
package com.evtanix.android.component.condition;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.library.SuperTextView;
import com.evtanix.android.component.client.StockTradeInfoClient;
import com.evtanix.android.component.condition.TransactionType.Operation;
import com.evtanix.android.component.condition.model.ConditionForwardClient;
import com.evtanix.android.component.condition.model.ConditionForwardClient.ForwardAction;
import com.evtanix.android.component.condition.model.ConditionForwardClient.ForwardListener;
import com.evtanix.android.component.condition.model.ConditionForwardClient.ForwardType;
import com.evtanix.android.component.condition.model.WeituoPrice;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.android.weituo.trade.TradePriceEditText;
import com.evtanix.android.weituo.trade.TradeVolumeEditText;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import unnamed.AndCondition;
import unnamed.BackKeyAction;
import unnamed.BehaviorTracker;
import unnamed.BitmapUtils;
import unnamed.ClientHtmlJump;
import unnamed.ClientInstanceRegistry;
import unnamed.CommonKt;
import unnamed.ConditionDataHolder;
import unnamed.ConditionInfo;
import unnamed.ConditionManager;
import unnamed.CompoundTrigger1812;
import unnamed.DataPacket;
import unnamed.DataReceiver;
import unnamed.FieldStockRequester;
import unnamed.GotoUnknownFrameAction;
import unnamed.InactiveContractChecker;
import unnamed.KeyboardInputHelper;
import unnamed.KeyboardInputHelper.HexinInputAdapter;
import unnamed.KeyboardInputHelper.HexinInputListener;
import unnamed.KeyboardInputHelper.InputItem;
import unnamed.MacTrigger181;
import unnamed.MainContractManager;
import unnamed.NumberChecker;
import unnamed.PageHeaderConfig;
import unnamed.PendingAction;
import unnamed.PositionInfo;
import unnamed.PositionLineModel;
import unnamed.PositionRequester;
import unnamed.PriceProvider;
import unnamed.PriceTrigger108;
import unnamed.ProfitLossRiskDialog;
import unnamed.Receiver;
import unnamed.ResourceUrlManager;
import unnamed.ResponseData;
import unnamed.SoftKeyboard;
import unnamed.StockItem2;
import unnamed.StockSelectDialog;
import unnamed.StructReceiver;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.TradeConditionDialog;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;
import unnamed.AlertDialog2;
import unnamed.ChiCangListModel;
import unnamed.ComponentContainer;
import unnamed.ComponentPage;
import unnamed.Trigger;
import unnamed.TriggerValue;
import unnamed.TriggerValue.ProfitLossValue;
import unnamed.AfterTextChangedListener;
import unnamed.ActionArgs;

/**
 * One object acts as quote listener (onSucces/onError), trade-info and response sink (receive),
 * click and list-item listener, and price/position provider for the child layouts, so every
 * callback shares the same fields.
 */
public class ConditionAddPage extends ConstraintLayout implements Receiver, FieldStockRequester.Callback, OnItemClickListener, ComponentContainer, ComponentPage, PriceProvider, PositionInfo {
    /**
     * Locked for 500 ms in submit; onError and the end of the success animation unlock it.
     */
    SuperTextView okButton;
    /**
     * Created lazily in requestStockInfo and set back to null in releaseRequests, so the next
     * request builds a fresh one.
     */
    @Nullable
    private FieldStockRequester stockInfoRequester;

    /**
     * Created lazily by refreshStockInfo or requestStockInfo; both its synchronous buildTradeInfo
     * result and its later delivery through receive overwrite tradeInfo.
     */
    @Nullable
    private StockTradeInfoClient tradeInfoClient;
    /**
     * Supplies the position list used by showOptionDialog; its listener is this page.
     */
    private PositionRequester dataRequester;
    /**
     * Holds the asset value that buildExtraParam needs to compute the maximum order quantity.
     */
    private ConditionDataReceiver dataReceiver;
    private ConditionForwardClient forwardClient;
    /**
     * Replaced from the runtime args; picks the add or modify branch in switchTab, onClick, submit
     * and the submit callbacks.
     */
    ForwardType forwardType = ForwardType.Add;
    /**
     * Assigned only in setConditionInfo and read as the source of id, init flag, market and stock
     * identity for every ConditionInfo built from the form.
     */
    private ConditionInfo conditionInfo;
    /**
     * Reset to true in onForeground; saveCondition(info, false) clears it so the next onBackground
     * does not overwrite the state just saved.
     */
    private boolean needSave = true;
    /**
     * Exact tag value that stops updateLatestPrice from copying new quotes into the trigger price
     * field; any other tag, including a price string, keeps the field following the latest price.
     */
    public static final String NO_AUTO_UPADATE_TAG = "-1000";
    /**
     * 同花顺键盘
     */
    private KeyboardInputHelper hexinKeyboard;
    /**
     * 行情数据
     */
    @Nullable
    private String[][] hqData;
    /**
     * 合约基本信息
     */
    @Nullable
    private StockTradeInfoClient.TradeInfo tradeInfo;
    /**
     * Non-null only after showOptionDialog built a dialog; onItemClick dismisses and clears it.
     */
    @Nullable
    private StockSelectDialog optionDialog = null;

    /**
     * The constructors only pass through; every view field stays null until initView runs after
     * inflation.
     */
    public ConditionAddPage(Context context) {
        super(context);
    }

    public ConditionAddPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionAddPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The three child layouts whose getters feed buildConditionInfo and whose setters are filled
     * in setConditionInfo.
     */
    private ConditionWeituoLayout weituoLayout;
    ConditionTriggerLayout triggerLayout;
    private ConditionTimeLimitLayout timeLimitLayout;

    /**
     * submit refuses to send anything unless this box is checked; tapping the surrounding row
     * toggles it.
     */
    private CheckBox protocolCheckBox;
    private View stockPriceInfoView;

    private TextView timeView;
    private TextView priceView;

    /**
     * 最新价、涨跌停价TextView
     */
    private TextView latestPriceView;
    private TextView tradingLimitPriceView;
    private TextView dropLimitPriceView;

    /**
     * initPageData appends a clickable agreement title span to the text this view already has.
     */
    private TextView protocolTextView;
    /**
     * 最大可开TextView
     */
    private TextView kaicangTipView;
    private View stockInfoView;

    /**
     * Must run before initListener and initPageData, which use these fields; the OK button id
     * comes from a different R class than the other views.
     */
    @Override
    public void initView() {
        okButton = (SuperTextView) findViewById(com.beldavia.app.sjkh.R.id.ok);
        weituoLayout = (ConditionWeituoLayout) findViewById(R.id.condition_weituo);
        latestPriceView = (TextView) findViewById(R.id.tvLatestPriceCp);
        tradingLimitPriceView = (TextView) findViewById(R.id.tvTradingLimitPriceCp);
        dropLimitPriceView = (TextView) findViewById(R.id.tvDropLimitPriceCp);
        timeLimitLayout = (ConditionTimeLimitLayout) findViewById(R.id.time_limit);
        triggerLayout = (ConditionTriggerLayout) findViewById(R.id.condition_trigger);
        protocolTextView = (TextView) findViewById(R.id.check_protocol_tv);
        protocolCheckBox = (CheckBox) findViewById(R.id.check_protocol);
        stockPriceInfoView = findViewById(R.id.clStockPriceInfo);
        timeView = (TextView) findViewById(R.id.tvTimeCp);
        priceView = (TextView) findViewById(R.id.tvPriceCp);
        stockInfoView = findViewById(R.id.clStockInfoCp);
    }

    /**
     * Must run before initListener, which attaches listeners to the requester and forward client
     * created here.
     */
    @Override
    public void initNetWorkClient() {
        dataRequester = new PositionRequester();
        dataReceiver = new ConditionDataReceiver();
        forwardClient = new ConditionForwardClient();
    }

    /**
     * Every view listener is this page, so all taps go through the id switch in onClick.
     */
    @Override
    public void initListener() {
        dataRequester.setListener(this);
        findViewById(R.id.ivSearchStock).setOnClickListener(this);
        forwardClient.setListener(forwardListener);
        stockPriceInfoView.setOnClickListener(this);
        findViewById(R.id.check_protocol_rl).setOnClickListener(this);
        okButton.setOnClickListener(this);
        findViewById(R.id.tvManagerCp).setOnClickListener(this);
        findViewById(R.id.ivBackCp).setOnClickListener(this);
        priceView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        findViewById(R.id.tvManagerIv).setOnClickListener(this);
        stockInfoView.setOnClickListener(this);
    }


    /**
     * Turns the protocol text into a link that opens the agreement page, then wires the child
     * layouts to this page for prices and positions.
     */
    @Override
    public void initPageData() {
        SpannableString hitSpan = new SpannableString(protocolTextView.getText());
        protocolTextView.setText(hitSpan);
        SpannableString strTiyanOffer = new SpannableString(getContext().getString(R.string.trade_protocol_title));
        strTiyanOffer.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BehaviorTracker.logPageToggle("ydfwshiyongfengxian", true);
                ClientHtmlJump.openUrl(ResourceUrlManager.getInstance().getStringById(R.string.condition_agreement_txt), getContext().getString(R.string.tip), 2998);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_main_color));
            }
        }, 0, strTiyanOffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // suppresses the colored flash on the tapped text.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setHighlightColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
        protocolTextView.append(strTiyanOffer);
        // The child layouts call back into getHQPrice, getInitPrice, getMinPriceChangeUnit and
        // getPositionAvailableVolume.
        weituoLayout.setPriceProvider(this);
        weituoLayout.setTransactionInfoProvider(this);
        triggerLayout.setPriceProvider(this);
        triggerLayout.setTransactionInfoProvider(this);
    }

    /**
     * Hides the container title; the page uses its own back view (ivBackCp) handled in onClick.
     */
    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig titleStruct = new PageHeaderConfig();
        titleStruct.setShowTitle(false);
        return titleStruct;
    }

    /**
     * 价格、时间切换
     *
     * @param v View
     */
    private void switchTab(View v) {
        // Tapping the tab already selected does nothing; selection is set from the trigger type in
        // parseRuntimeParam.
        if (v.isSelected()) {
            return;
        }

        if (v.equals(priceView)){
            BehaviorTracker.logPageToggle("jiage",true);
        }else {
            BehaviorTracker.logPageToggle("shijian",true);
        }

        // Snapshot of the current form; its trigger is remembered so the manager's trigger can be
        // restored after the switched condition is handed off.
        ConditionInfo info = buildConditionInfo();
        Trigger lastTrigger = info.getTrigger();
        // The manager's stored trigger is reused only when it already matches the tapped tab
        // (ProfitLossValue for price, MacValue for time); otherwise a new default trigger of that
        // kind is created. Example: on the time tab with a stored MacValue trigger, tapping price
        // replaces it with PriceTrigger108.create().
        Trigger tabChangedTrigger = ConditionManager.getInstance().getTrigger();
        if (v.equals(priceView)) {
            TriggerValue triggerValue = tabChangedTrigger == null ? null : tabChangedTrigger.toValue();
            if (!(triggerValue instanceof TriggerValue.ProfitLossValue)) {
                tabChangedTrigger = PriceTrigger108.create();
            }
        } else {
            TriggerValue triggerValue = tabChangedTrigger == null ? null : tabChangedTrigger.toValue();
            if (!(triggerValue instanceof TriggerValue.MacValue)) {
                tabChangedTrigger = MacTrigger181.create();
            }
        }
        info.setTrigger(tabChangedTrigger);
        // Passing false clears needSave, so the onBackground that follows does not overwrite this
        // saved state with the old form.
        saveCondition(info, false);
        // Add mode hands over only the stock identity, while edit mode hands over the whole
        // rebuilt condition.
        if (forwardType == ForwardType.Add) {
            EQBasicStockInfo eqBasicStockInfo = new EQBasicStockInfo(info.getDisplayStockName(), info.getStockCode(), info.getMarketId());
            ConditionManager.getInstance().sendAddCondition(eqBasicStockInfo);
        } else {
            ConditionManager.getInstance().sendModifyCondition(info);
        }
        // Puts back the trigger the form had before the switch.
        ConditionManager.getInstance().setTrigger(lastTrigger);
    }

    /**
     * @return {@link ConditionInfo}
     */
    private ConditionInfo buildConditionInfo() {
        // Builds a new object rather than modifying the stored one: identity fields come from
        // conditionInfo, editable values from the three layouts, and the investor id from the
        // current login account.
        ConditionInfo conditionInfo = new ConditionInfo();
        conditionInfo.setId(this.conditionInfo.getId());
        conditionInfo.setInitFlag(this.conditionInfo.getInitFlag());
        TransactionType type = weituoLayout.getTransactionType();
        conditionInfo.setTransactionType(type);
        conditionInfo.setOperation(type.getOperation());
        // The price object depends on the transaction type read just above, so type and price stay
        // consistent.
        WeituoPrice weituoPrice = weituoLayout.getWeituoPrice(type);
        conditionInfo.setInvestorId(MiddlewareProxy.getCommonLoginWeiTuoAccount());
        conditionInfo.setMarketId(this.conditionInfo.getMarketId());
        conditionInfo.setStockName(this.conditionInfo.getDisplayStockName());
        conditionInfo.setStockCode(this.conditionInfo.getStockCode());
        conditionInfo.setLots(weituoLayout.getTradeVolume());
        conditionInfo.setTrigger(triggerLayout.getTriggerSignal());
        int validDay = timeLimitLayout.getCurrValidTime();
        conditionInfo.setValidCount(validDay);
        conditionInfo.setTradePrice(weituoPrice);
        return conditionInfo;
    }

    private void refreshStockInfo() {
        // With an empty stock code, hides the price strip and both badges, clears the name and
        // returns without starting requests; otherwise it shows the strip, sets the badges from
        // the main-contract and inactive-contract checks, builds tradeInfo and starts all
        // requests.
        String stockCode = conditionInfo.getStockCode();
        TextView tvStockNameCp = (TextView) findViewById(R.id.tvStockNameCp);
        View ivStockActiveCp = findViewById(R.id.ivStockActiveCp);
        View ivStockZhuCp = findViewById(R.id.ivStockZhuCp);
        if (TextUtils.isEmpty(stockCode)) {
            stockPriceInfoView.setVisibility(GONE);
            ivStockActiveCp.setVisibility(GONE);
            ivStockZhuCp.setVisibility(GONE);
            tvStockNameCp.setText("");
            return;
        } else {
            stockPriceInfoView.setVisibility(VISIBLE);
            tvStockNameCp.setText(conditionInfo.getDisplayStockName());
        }

        if (MainContractManager.getInstance().isMainContract(stockCode)) {
            ivStockZhuCp.setVisibility(VISIBLE);
        } else {
            ivStockZhuCp.setVisibility(GONE);
        }
        if (InactiveContractChecker.INSTANCE.containsContract(stockCode)) {
            ivStockActiveCp.setVisibility(VISIBLE);
        } else {
            ivStockActiveCp.setVisibility(GONE);
        }
        // Created lazily here and reused by requestStockInfo, so both paths share one client.
        if (tradeInfoClient == null) {
            tradeInfoClient = new StockTradeInfoClient(this);
        }
        tradeInfo = tradeInfoClient.buildTradeInfo(stockCode, conditionInfo.getMarketId());
        refreshData();
    }

    private void initKeyboard() {
        // Rebuilds the keyboard only when there is none or the existing one lacks listeners;
        // onForeground calls this every time.
        if (hexinKeyboard == null || !hexinKeyboard.hasAllListeners()) {
            hexinKeyboard = new KeyboardInputHelper(getContext());
            final TradePriceEditText triggerJiaEt = triggerLayout.getTriggerJiaEt();
            // 触发信号价格
            InputItem item = new InputItem(triggerJiaEt, 25);
            item.setThemeListener(triggerJiaEt);
            item.setKeyboardListener(triggerJiaEt);
            item.setLabel("cfjg");
            hexinKeyboard.addInputItem(item);
            // 扩展价格
            final TradePriceEditText extendTriggerJiageEt = triggerLayout.getExtendTriggerJiageEt();
            // The extension trigger field shares the "cfjg" label and input type 25 with the main
            // trigger field.
            item = new InputItem(extendTriggerJiageEt, 25);
            item.setThemeListener(extendTriggerJiageEt);
            item.setKeyboardListener(extendTriggerJiageEt);
            item.setLabel("cfjg");
            hexinKeyboard.addInputItem(item);
            // 委托价格
            final TradePriceEditText weituoJiaEt = weituoLayout.getWeituojiaEt();
            item = new InputItem(weituoJiaEt, 21);
            item.setListener(weituoJiaEt);
            item.setThemeListener(weituoJiaEt);
            item.setKeyboardListener(weituoJiaEt);
            item.setLabel("wtjg");
            hexinKeyboard.addInputItem(item);

            // 委托数
            final TradeVolumeEditText volumeEt = weituoLayout.getTradeVolumeEt();
            // The volume field reports 26 instead of 20 for any operation other than OFFSET; the
            // type is read each time getIndex is called, so changing the transaction type later
            // still takes effect.
            item = new InputItem(volumeEt, 20) {
                @Override
                public int getIndex() {
                    TransactionType tranType = weituoLayout.getTransactionType();
                    if (tranType.getOperation() != Operation.OFFSET) {
                        return 26;
                    }
                    return super.getIndex();
                }
            };
            item.setListener(volumeEt);
            item.setThemeListener(volumeEt);
            item.setKeyboardListener(volumeEt);
            item.setLabel("wtss");
            hexinKeyboard.addInputItem(item);

            // Only keyboard opening is handled, logging which of the four fields opened it;
            // dismissal does nothing.
            hexinKeyboard.setKeyboardStateListener(new SoftKeyboard.KeyboardVisibilityListener() {
                @Override
                public void onKeyBoardShow(int key, View areaView) {
                    if (areaView.equals(triggerJiaEt)) {
                        BehaviorTracker.logPageToggle("cfjgshuru", true);
                    } else if (areaView.equals(extendTriggerJiageEt)) {
                        BehaviorTracker.logPageToggle("fujiajgshuru", true);
                    } else if (areaView.equals(weituoJiaEt)) {
                        BehaviorTracker.logPageToggle("wtjgshuru", true);
                    } else if (areaView.equals(volumeEt)) {
                        BehaviorTracker.logPageToggle("wtssshuru", true);
                    }
                }

                @Override
                public void onKeyBoardDismiss(int key, View areaView) {

                }
            });
            // Special keys from all four fields go through specialKeyListener before any field
            // handles them itself.
            hexinKeyboard.setInputListener(specialKeyListener);
            // kaicangTipView exists only after the keyboard area is set up; until then
            // refreshMaxTradeTip returns early.
            hexinKeyboard.setThemeListener(new KeyboardInputHelper.ThemeListener() {

                @Override
                public int initAreaViewTheme(ViewGroup areaView) {
                    kaicangTipView = (TextView) areaView.findViewById(R.id.key_kaicang);
                    refreshMaxTradeTip();
                    return 0;
                }
            });

            MiddlewareProxy.registeHexinKeyboardToCurrentPage(hexinKeyboard);
            hexinKeyboard.setOutsideTouchEnabled(true);
        }
    }

    /**
     * Uses the latest-price text as the price; when buildExtraParam returns an empty string the
     * plain tip is shown, otherwise the quantity is formatted into the second tip string.
     */
    private void refreshMaxTradeTip() {
        if (kaicangTipView == null) {
            return;
        }
        String price = latestPriceView.getText().toString();
        String extraParam = dataReceiver.buildExtraParam(price);
        String temp = getContext().getString(R.string.trade_max_trade_tip);
        if (!TextUtils.isEmpty(extraParam)) {
            temp = String.format(getContext().getString(R.string.trade_max_trade_tip2), extraParam);
        }
        kaicangTipView.setText(temp);
    }


    @Override
    public void receive(Object obj) {
        if (obj instanceof StockTradeInfoClient.TradeInfo) {
            tradeInfo = (StockTradeInfoClient.TradeInfo) obj;
        } else if (obj instanceof ResponseData && conditionInfo.getLots() < 0) {
            if (weituoLayout.getTradeVolume() < 0) {
                final TransactionType type = conditionInfo.getTransactionType();
                if (type == TransactionType.OffsetShort) {
                    final int tradeAble = getPositionAvailableVolume(false);
                    if (tradeAble > 0) {
                        // post defers the update to the view's message queue instead of changing
                        // the field inside the callback.
                        post(new Runnable() {

                            @Override
                            public void run() {
                                weituoLayout.setTradeVolume(tradeAble);
                            }
                        });
                    }
                } else if (type == TransactionType.OffsetLong) {
                    final int tradeAble = getPositionAvailableVolume(true);
                    if (tradeAble > 0) {
                        post(new Runnable() {

                            @Override
                            public void run() {
                                weituoLayout.setTradeVolume(tradeAble);
                            }
                        });
                    }
                }
            }
        }
    }


    @Override
    public void onSucces(boolean full, String[][] allData, int[][] flag) {
        if (tradeInfoClient != null) {
            tradeInfoClient.setTableData(allData);
        }
        hqData = allData;
        if (kaicangTipView != null && kaicangTipView.isShown()) {
            refreshMaxTradeTip();
        }
        int newPriceColor = flag[0][0];
        updateLatestPrice(newPriceColor);
        tradingLimitPriceView.setTextColor(HexinUtils.getDayTransformedColor(Color.RED, getContext()));
        tradingLimitPriceView.setText(getHQPrice(6));
        dropLimitPriceView.setTextColor(HexinUtils.getDayTransformedColor(Color.GREEN, getContext()));
        dropLimitPriceView.setText(getHQPrice(7));
    }

    @Override
    public void onError(String[][] error, int[][] defaultColor) {
        hqData = null;
        resetQuoteDisplay();
    }

    /**
     * Passes -1 as the color, but with hqData null the empty-price branch colors the price white
     * anyway; the limit views show "--".
     */
    protected void resetQuoteDisplay() {
        updateLatestPrice(-1);
        tradingLimitPriceView.setText("--");
        dropLimitPriceView.setText("--");
        tradingLimitPriceView.setTextColor(HexinUtils.getDayTransformedColor(Color.WHITE, getContext()));
        dropLimitPriceView.setTextColor(HexinUtils.getDayTransformedColor(Color.WHITE, getContext()));
    }

    private void updateLatestPrice(int color) {
        // Row 0 is used first; when it is empty or "--", row 8 is used and the label switches to
        // the yesterday-closing text. Example: row 0 "--", row 8 "3520" shows 3520 in white under
        // that label.
        String lastPrice = getHQPrice(0);
        if (TextUtils.isEmpty(lastPrice) || "--".equals(lastPrice)) {
            lastPrice = getHQPrice(8);
            ((TextView) findViewById(R.id.tvLatestPriceTip)).setText(R.string.trade_yesterday_closing_price);
            latestPriceView.setTextColor(HexinUtils.getDayTransformedColor(Color.WHITE, getContext()));
        } else {
            ((TextView) findViewById(R.id.tvLatestPriceTip)).setText(R.string.trade_latest_price);
            latestPriceView.setTextColor(HexinUtils.getDayTransformedColor(color, getContext()));

        }
        // An empty result shows "--" here, but the empty string itself is what goes into the
        // trigger field below.
        if (TextUtils.isEmpty(lastPrice)) {
            latestPriceView.setText("--");
        } else {
            latestPriceView.setText(lastPrice);
        }
        // Keeps the trigger price field following the displayed price. The tag is set to the price
        // itself, which never equals NO_AUTO_UPADATE_TAG unless the price text is exactly "-1000",
        // so following continues until the tag is explicitly set.
        TradePriceEditText jiaEt = triggerLayout.getTriggerJiaEt();
        if (!NO_AUTO_UPADATE_TAG.equals(jiaEt.getTag())) {
            jiaEt.setTag(lastPrice);
            jiaEt.setTextAndSelection(lastPrice, true);
        }
    }

    private void saveCondition(ConditionInfo info, boolean save) {
        // Publishes the stock and the condition to ConditionManager, persists the condition
        // flagged by whether its trigger is price-based, then records whether onBackground should
        // save again; info must have a non-null trigger.
        EQBasicStockInfo eqBasicStockInfo = new EQBasicStockInfo(info.getDisplayStockName(), info.getStockCode(), info.getMarketId());
        ConditionManager.Companion.getInstance().setStockInfo(eqBasicStockInfo);
        ConditionManager.Companion.getInstance().setConditionInfo(info);
        SpFunctionConfig.INSTANCE.saveConditionInfo(info, info.getTrigger().toValue() instanceof ProfitLossValue);
        needSave = save;
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        forwardType = (ForwardType) args.getExtra("ForwardType");
        stockPriceInfoView.setVisibility(GONE);
        if (forwardType == ForwardType.Add) {
            findViewById(R.id.clStockInfoCpImg).setVisibility(VISIBLE);
            findViewById(R.id.searchGroup).setVisibility(VISIBLE);
            okButton.setText(R.string.trade_create);
        } else {
            findViewById(R.id.clStockInfoCpImg).setVisibility(GONE);
            findViewById(R.id.searchGroup).setVisibility(GONE);
            okButton.setText(R.string.trade_confirm_edit);
        }
        ConditionInfo info = (ConditionInfo) args.getPayload();
        setConditionInfo(info);
        // The price tab is selected for ProfitLossValue triggers and the time tab for all others.
        boolean isPrice = conditionInfo.getTrigger().toValue() instanceof ProfitLossValue;
        priceView.setSelected(isPrice);
        timeView.setSelected(!isPrice);
    }

    private void setConditionInfo(ConditionInfo info) {
        // Stops requests and clears quote data from the previous contract before anything new is
        // shown.
        resetState();
        resetQuoteDisplay();
        conditionInfo = info;
        // The volume listener is detached while price and type are applied, so its position check
        // does not run on those intermediate updates; it is reattached before the volume is set,
        // so the new volume is checked against the new type.
        weituoLayout.setVolumeChangedListener(null);
        weituoLayout.setTradePrice(conditionInfo.getTradePrice());
        weituoLayout.setTransactionType(conditionInfo.getTransactionType());
        weituoLayout.setVolumeChangedListener(volumeChangedListener);
        weituoLayout.setTradeVolume(conditionInfo.getLots());
        triggerLayout.setTrigger(conditionInfo.getTrigger().toValue(), conditionInfo.getTriggerValue());
        int validCount = info.getValidCount();
        timeLimitLayout.updateValidTermView(validCount);
        refreshStockInfo();
    }

    private void updateUserActionState() {
        // Records in SpUserActionPersistence which function showStockQuote opens: false after a
        // trade page, true after a quote page, unchanged after any other page.
        int pageId = MiddlewareProxy.getLastPageNode().getPageId();
        if (BehaviorTracker.isTradePage(pageId)) {
            SpUserActionPersistence.INSTANCE.setProfitLossGoFenshi(false);
        } else if (BehaviorTracker.isQuotePage(pageId)) {
            SpUserActionPersistence.INSTANCE.setProfitLossGoFenshi(true);
        }
    }

    private void showStockQuote() {
        // Does nothing without a stock code; the name falls back to the condition's display name
        // when the middleware has none.
        if (TextUtils.isEmpty(conditionInfo.getStockCode())) {
            return;
        }
        String stockName = MiddlewareProxy.getStockName(conditionInfo.getStockCode());
        if (TextUtils.isEmpty(stockName)) {
            stockName = conditionInfo.getDisplayStockName();
        }
        EQBasicStockInfo mStock = new EQBasicStockInfo(stockName, conditionInfo.getStockCode(), conditionInfo.getMarketId());
        int function = SpUserActionPersistence.INSTANCE.getProfitLossGoFenshi() ? 2351 : 2352;
        GotoUnknownFrameAction frameAction = new GotoUnknownFrameAction(1, function, (byte) 1, "");
        frameAction.setPendingAction(new PendingAction(1, mStock));
        MiddlewareProxy.executorAction(frameAction);
    }

    @Override
    public void onForeground() {
        needSave = true;
        initKeyboard();
        refreshData();
        updateUserActionState();
        ProfitLossRiskDialog.showRiskDialog(getContext(),true);
    }

    @Override
    public void onBackground() {
        releaseRequests();
        if (needSave) {
            ConditionInfo info = buildConditionInfo();
            saveCondition(info, needSave);
        }
    }

    @Override
    public void onComponentContainerBackground() {
        weituoLayout.hideTipPopWindow();
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onRemove() {
    }

    /**
     * Releases every request and clears quote and trade data when the container removes this page.
     */
    @Override
    public void onComponentContainerRemove() {
        resetState();
    }

    private void releaseRequests() {
        // The listener is detached before stopping, so no quote callback reaches the page
        // afterwards; both clients are set to null so the next request recreates them.
        if (stockInfoRequester != null) {
            stockInfoRequester.setListener(null);
            stockInfoRequester.stop();
            stockInfoRequester = null;
        }
        if (tradeInfoClient != null) {
            tradeInfoClient.cancelRequest();
            tradeInfoClient = null;
        }
    }

    private void requestStockInfo() {

        // No-op when conditionInfo is null or has no stock code; otherwise quote rows arrive in
        // onSucces/onError and trade info arrives through receive.
        String investorCode = conditionInfo == null ? "" : conditionInfo.getStockCode();
        if (!TextUtils.isEmpty(investorCode)) {
            if (stockInfoRequester == null) {
                stockInfoRequester = new FieldStockRequester();
                stockInfoRequester.setListener(this);
            }
            stockInfoRequester.requestByStockCode(investorCode);
            if (tradeInfoClient == null) {
                tradeInfoClient = new StockTradeInfoClient(this);
            }
            tradeInfoClient.loadTradeInfo(investorCode, conditionInfo.getMarketId());
        }
    }

    private void refreshData() {
        // Starts the position request, the asset request and the quote/trade-info requests
        // together; their results arrive independently in different callbacks.
        dataRequester.request();
        dataReceiver.request();
        requestStockInfo();
    }

    private void resetState() {
        // Cancels the quote, trade-info, forward, position and asset requests and drops tradeInfo
        // and hqData, so the getters fall back to empty or default values.
        releaseRequests();
        forwardClient.cancelRequest();
        dataRequester.release();
        dataReceiver.release();
        tradeInfo = null;
        hqData = null;
    }

    @NotNull
    @Override
    public String getHQPrice(int realIndex) {
        if (hqData == null) {
            return "";
        }
        String tempPrice = hqData[realIndex][0];
        return tempPrice == null ? "" : tempPrice;
    }

    @NotNull
    @Override
    public String getInitPrice() {
        // Returns "0" without data; otherwise row 2 for OffsetLong and row 4 for every other type.
        if (hqData == null) {
            return "0";
        }
        if (weituoLayout.getTransactionType() == TransactionType.OffsetLong) {
            return getHQPrice(2);
        }
        return getHQPrice(4);
    }

    @Override
    public double getMinPriceChangeUnit() {
        // 单位变动价格
        if (tradeInfo == null) {
            return ConditionDataHolder.getInstance().getMinPriceChange(conditionInfo.getStockCode());
        } else {
            return tradeInfo.getNumericPrice();
        }
    }

    @Override
    public int getPositionAvailableVolume(boolean isLong) {
        String investorCode = conditionInfo.getStockCode();
        if (TextUtils.isEmpty(investorCode)) {
            return -1;
        }
        List<PositionLineModel> pos = MiddlewareProxy.getmRuntimeDataManager().getCachedList(investorCode);
        int result = -1;
        if (pos != null) {
            for (PositionLineModel position : pos) {
                boolean match = position.isLong();
                String tempCount = position.getExtra();
                if (match && isLong) {
                    return CommonKt.parseIntOr(tempCount, -1);
                }
                if (!match && !isLong) {
                    return CommonKt.parseIntOr(tempCount, -1);
                }
            }
        }
        return result;
    }

    /**
     * Fetches the value under field 2263 by one of two paths and keeps it in resultValue for
     * buildExtraParam.
     */
    class ConditionDataReceiver implements DataReceiver {
        private String resultValue = "";
        private TradeRequest.ResultDispatcher<JSONObject> req;

        private ConditionDataReceiver() {
        }

        @Override
        public void receive(ResponseData responseData) {
            if (responseData instanceof DataPacket) {
                DataPacket packet = (DataPacket) responseData;
                resultValue = packet.getValue(2263);
            }
            ClientInstanceRegistry.releaseInstanceId(this);
        }

        private String buildExtraParam(String price) {
            // Returns an empty string unless tradeInfo, the price, resultValue and all five
            // trade-info strings are non-empty. refreshMaxTradeTip shows the result as text, and
            // the volume key parses it as an int with default 0.
            if (tradeInfo == null) {
                return "";
            }
            if (TextUtils.isEmpty(price) || TextUtils.isEmpty(resultValue)
                    || TextUtils.isEmpty(tradeInfo.getMarginRate()) || TextUtils.isEmpty(tradeInfo.getCommissionRate())
                    || TextUtils.isEmpty(tradeInfo.getLowerLimit()) || TextUtils.isEmpty(tradeInfo.getUpperLimit())
                    || TextUtils.isEmpty(tradeInfo.getCommission())) {
                return "";
            }
            return TradeCalcUtil.calcMaxQuantity(tradeInfo.getMarginRate(), tradeInfo.getCommissionRate(), tradeInfo.getLowerLimit(),
                    tradeInfo.getUpperLimit(), price, resultValue, tradeInfo.getCommission());
        }

        @Override
        public void request() {
            resultValue = "";
            if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                req = TradeServiceFacade.INSTANCE.queryAsset(new StructReceiver() {
                    @Override
                    public void receiveStruct(@NotNull ResponseData data) {
                        if (data instanceof DataPacket) {
                            DataPacket packet = (DataPacket) data;
                            resultValue = packet.getValue(2263);
                        }
                    }
                });
            } else {
                MiddlewareProxy.request(12006, 22812, ClientInstanceRegistry.tryAllocateInstanceId(this), "");
            }
        }

        /**
         * Aborts a pending asset query if one exists and releases the instance id.
         */
        public void release() {
            if (req != null) {
                req.abort();
            }
            ClientInstanceRegistry.releaseInstanceId(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_protocol_rl:
                protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
                break;
            case com.beldavia.app.sjkh.R.id.ok:
                if (forwardType == ForwardType.Add) {
                    BehaviorTracker.logPageToggle("chuangjian",true);
                }else {
                    BehaviorTracker.logPageToggle("xiugai",true);
                }
                if (!checkStockSupported()) {
                    BehaviorTracker.logPageToggle("toast.heyue",true);
                    return;
                }
                if (!checkTrigger()) {
                    return;
                }
                if (!weituoLayout.checkTradePrice()) {
                    BehaviorTracker.logPageToggle("toast.wtjiage",true);
                    return;
                }
                if (!checkTradeVolume()) {
                    return;
                }
                submit();
                break;
            case R.id.tvManagerCp:
                BehaviorTracker.logPageToggle("guanli",true);
                ConditionManager.Companion.getInstance().sendStartMonitor();
                break;
            case R.id.tvPriceCp:
            case R.id.tvTimeCp:
                switchTab(v);
                break;
            case R.id.tvManagerIv:
                BehaviorTracker.logPageToggle("shuoming",true);
                // Opens the price-help or time-help page according to the current trigger type.
                TriggerValue tv = conditionInfo.getTrigger().toValue();
                ClientHtmlJump.openUrl(tv instanceof ProfitLossValue ? ResourceUrlManager.getInstance().getStringById(R.string.condition_help_jiage) : ResourceUrlManager.getInstance().getStringById(R.string.condition_help_shijian), getContext().getString(R.string.trade_condition_tip), 2998);
                break;
            case R.id.ivBackCp:
                MiddlewareProxy.executorAction(new BackKeyAction(1));
                break;
            case R.id.ivSearchStock:
                BehaviorTracker.logPageToggle("ssheyue",true);
                HexinUtils.pageJump(2918);
                break;
            case R.id.clStockPriceInfo:
                BehaviorTracker.logPageToggle("kanhangqing",true);
                showStockQuote();
                break;
            case R.id.clStockInfoCp:
                // Choosing another contract is allowed only in Add mode.
                if (forwardType != ForwardType.Add) {
                    return;
                }
                BehaviorTracker.logPageToggle("zxheyue",true);
                showOptionDialog();
                break;
            default:
                break;
        }

    }


    /**
     * 条件单提交回调
     */
    private ForwardListener forwardListener = new ForwardListener() {
        // Shared by all successes, so a later success can cancel the pending hide before posting
        // its own.
        private Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.conditionTip).setVisibility(View.GONE);
            }
        };

        @Override
        public void onSucc(Object data, ForwardAction action) {
            if (forwardType == ForwardType.Add) {
                BehaviorTracker.logPageToggle("chuangjian.ok",true);
                ToastUtils.showLong(getContext().getString(R.string.trade_create_ok));
                showOkAnimation();
                triggerLayout.getTriggerJiaEt().setTag(NO_AUTO_UPADATE_TAG);
                triggerLayout.getExtendTriggerJiageEt().setTag(NO_AUTO_UPADATE_TAG);
            } else {
                BehaviorTracker.logPageToggle("xiugai.ok",true);
                ToastUtils.showLong(getContext().getString(R.string.trade_edit_ok));
                ConditionManager.Companion.getInstance().sendStartMonitor();
            }
        }

        private void showOkAnimation() {
            // Overlays a bitmap of the page and shrinks it to zero over 500 ms toward a pivot near
            // the top right: x is the width minus dimen_30dp, y is half the titlebar height minus
            // 10. Example: width 1080 px and dimen_30dp of 90 px put the pivot at x 990. When the
            // animation ends the button is unlocked and the tip shows for 3000 ms.
            final SuperTextView conditionTip = findViewById(R.id.conditionTip);
            // Cancels an earlier hide so it cannot remove this new tip early.
            ThreadUtils.removeCallbacks(hideRunnable);
            final ImageView iv = findViewById(R.id.animateOkIv);
            float tvheight = getResources().getDimension(R.dimen.titlebar_height);
            float offsetY = tvheight / 2 - 10;
            float offsetX = getWidth() - getResources().getDimension(R.dimen.dimen_30dp);
            ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, offsetX, offsetY);
            sa.setDuration(500);
            sa.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    okButton.unlock();
                    iv.setVisibility(View.GONE);
                    conditionTip.setVisibility(View.VISIBLE);
                    ThreadUtils.postDelayed(hideRunnable, 3000);
                }
            });
            iv.setVisibility(View.VISIBLE);
            iv.setImageBitmap(BitmapUtils.captureView(ConditionAddPage.this));
            iv.startAnimation(sa);
        }

        @Override
        public void onError(String msg, ForwardAction action) {
            okButton.unlock();
        }

    };


    private void showOptionDialog() {
        // Returns if a dialog is already showing. When either list has entries, it shows the
        // positions de-duplicated by name (e.g. names [A, A, B] become [A, B]). If no dialog ends
        // up showing, it opens the same page as the search icon.
        if (optionDialog != null && optionDialog.isShowing()) {
            return;
        }
        List<StockItem2> selfStock = TradeCalcUtil.getSelfStockList();
        List<ChiCangListModel> list = dataRequester.getPositions();
        if (!selfStock.isEmpty() || !list.isEmpty()) {
            List<ChiCangListModel> filterChicang = CollectionsKt.distinctBy(list, new Function1<ChiCangListModel, String>() {
                @Override
                public String invoke(ChiCangListModel it) {
                    return it.getName();
                }
            });
            optionDialog = new StockSelectDialog(filterChicang, getContext(), true);
            optionDialog.setItemClickListener(this);
            optionDialog.show();
        }
        if (optionDialog == null || !optionDialog.isShowing()) {
            HexinUtils.pageJump(2918);
        }
    }

    private boolean checkTrigger() {
        // Price-based triggers are checked against the price band, with the second value taken
        // from CompoundTrigger1812 or the right side of AndCondition when present; all other
        // triggers go through the valid-time check.
        Trigger trigger = triggerLayout.getTriggerSignal();
        TriggerValue triggerValue = trigger.toValue();
        if (triggerValue instanceof ProfitLossValue) {
            TriggerValue macValue = null;
            if (trigger instanceof CompoundTrigger1812) {
                macValue = ((CompoundTrigger1812) trigger).asMacValue();
            } else if (trigger instanceof AndCondition) {
                macValue = ((AndCondition) trigger).rightValue();
            }
            if (!checkPriceRange((ProfitLossValue) triggerValue, macValue)) {
                BehaviorTracker.logPageToggle("toast.cfjiage",true);
                return false;
            }
        } else {
            if (!checkValidTime()) {
                return false;
            }
        }
        return true;
    }

    private boolean checkValidTime() {
        // Rejects the order when the trigger cannot fire within the chosen term's end time, then
        // checks the extension trigger fields.
        int currValidTime = timeLimitLayout.getCurrValidTime();
        if (!triggerLayout.isValidTimeOk(currValidTime, timeLimitLayout.getTerEndTradeTime(currValidTime))) {
            ToastUtils.showResIdWithDuration(R.string.trade_condition_create_msg_time, Toast.LENGTH_LONG);
            BehaviorTracker.logPageToggle("toast.cfshijian",true);
            return false;
        }
        if (!triggerLayout.checkExtendTrigger()) {
            BehaviorTracker.logPageToggle("toast.cfjiage",true);
            return false;
        }
        return true;
    }

    /**
     * 检验触发价格是否合理
     */
    protected boolean checkPriceRange(ProfitLossValue primaryValue, @Nullable TriggerValue macValue) {
        // After the field checks, builds a band [minLevel, maxLevel]: a negative value raises the
        // lower bound and a non-negative value lowers the upper bound. Two values of the same
        // sign, or an empty band, are rejected. Example: primary negative 3400 and second
        // non-negative 3600 give [3400, 3600], so a latest price of 3500 is refused and 3300
        // passes; primary 3600 non-negative with second negative 3700 gives max < min and is
        // refused.
        if (!triggerLayout.checkTriggerPrice()) {
            return false;
        }
        if (!triggerLayout.checkExtendTrigger()) {
            return false;
        }
        double minLevel = 0;
        double maxLevel = Double.MAX_VALUE;
        boolean oppositeValue = false;
        boolean repeatValue = false;
        if (primaryValue.isNegative()) {
            double windValue = CommonKt.parseDoubleOr(primaryValue.getText(), 0);
            minLevel = windValue;
        } else {
            maxLevel = CommonKt.parseDoubleOr(primaryValue.getText(), 0);
        }
        if (macValue instanceof ProfitLossValue) {
            // 多重止盈止损
            if (((ProfitLossValue) macValue).isNegative()) {
                oppositeValue = primaryValue.isNegative();
                double windValue = CommonKt.parseDoubleOr(macValue.getText(), 0);
                minLevel = Math.max(windValue, minLevel);
            } else {
                repeatValue = !primaryValue.isNegative();
                double windValue = CommonKt.parseDoubleOr(macValue.getText(), 0);
                maxLevel = Math.min(windValue, maxLevel);
            }
        }
        if (oppositeValue
                || repeatValue
                || maxLevel < minLevel) {
            ToastUtils.showWithDuration(getResources().getString(R.string.condition_valid_price_tip), Toast.LENGTH_LONG);
            return false;
        }
        // The latest-price check applies only when the shown text is numeric, so "--" skips it.
        String mPriceStr = latestPriceView.getText().toString();
        if (NumberChecker.isNumeric(mPriceStr)) {
            double mPriceValue = CommonKt.parseDoubleOr(mPriceStr, 0.0d);
            // 最新价落在触发区间内时不允许提交
            if (mPriceValue <= maxLevel && mPriceValue >= minLevel) {
                ToastUtils.showWithDuration(getResources().getString(R.string.condition_valid_price_tip2), Toast.LENGTH_LONG);
                return false;
            }
        }
        return true;
    }

    private boolean checkTradeVolume() {
        // Open orders pass after the field check. Offset orders fail when there is no position on
        // that side, and a volume above the available amount opens a confirm dialog whose OK calls
        // submit directly. This method then returns false so onClick does not submit a second
        // time. Example: OffsetShort with 2 available and volume 5 shows the dialog.
        if (!weituoLayout.checkTradeVoulme()) {
            BehaviorTracker.logPageToggle("toast.shoushu",true);
            return false;
        }
        TransactionType type = weituoLayout.getTransactionType();
        if (type.getOperation() != Operation.OFFSET) {
            return true;
        }
        if (type == TransactionType.OffsetShort) {
            if (getPositionAvailableVolume(false) < 0) {
                BehaviorTracker.logPageToggle("toast.caozuo",true);
                ToastUtils.showResIdWithDuration(R.string.trade_no_kong_position, Toast.LENGTH_LONG);
                return false;
            }
        } else if (type == TransactionType.OffsetLong) {
            if (getPositionAvailableVolume(true) < 0) {
                BehaviorTracker.logPageToggle("toast.caozuo",true);
                ToastUtils.showResIdWithDuration(R.string.trade_no_duo_position, Toast.LENGTH_LONG);
                return false;
            }
        }

        int volumn = weituoLayout.getTradeVolume();
        boolean showDialog = (type == TransactionType.OffsetShort && volumn > getPositionAvailableVolume(false))
                || (type == TransactionType.OffsetLong && volumn > getPositionAvailableVolume(true));
        if (showDialog) {
            AlertDialog2.newBuilder(getContext()).setMessage(R.string.trade_no_avaliable_position_count).
                    setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit();
                        }
                    }).setNegativeButton(R.string.button_cancel, null).createAndShow();
            BehaviorTracker.logPageToggle("toast.shoushu",true);
            return false;
        }
        return true;
    }

    private boolean checkStockSupported() {
        // Needs a non-empty stock code that TradeCalcUtil accepts for the market.
        if (TextUtils.isEmpty(conditionInfo.getStockCode())) {
            ToastUtils.showResIdWithDuration(R.string.condition_heyue_tip, Toast.LENGTH_LONG);
            return false;
        }
        if (!TradeCalcUtil.isValidTradeCode(conditionInfo.getMarketId(), conditionInfo.getStockCode())) {
            ToastUtils.showResIdWithDuration(R.string.trade_unsupport_stock, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    void submit() {
        // The protocol check is repeated here because the over-volume dialog calls submit without
        // going through onClick. The 500 ms lock blocks repeated taps while the forward client
        // works, with or without the confirmation dialog.
        if (!protocolCheckBox.isChecked()) {
            BehaviorTracker.logPageToggle("toast.xieyi",true);
            ToastUtils.showResIdWithDuration(R.string.trade_condition_protocol, Toast.LENGTH_LONG);
            return;
        }

        final ConditionInfo info = buildConditionInfo();
        // 弹窗确认设置
        if (SpUserActionPersistence.INSTANCE.getConditionConfirm()) {
            TradeConditionDialog dialog = new TradeConditionDialog(getContext(), info, timeLimitLayout.getTermDetailTv().getText().toString());
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (forwardType == ForwardType.Add) {
                        BehaviorTracker.logPageToggle("chuangjian.queren",true);
                    }else {
                        BehaviorTracker.logPageToggle("xiugai.queren",true);
                    }
                    okButton.lockFor(500L);
                    forwardClient.submit(info, forwardType);
                }
            }).showDialog();
        } else {
            okButton.lockFor(500L);
            forwardClient.submit(info, forwardType);
        }
    }

    /**
     * 同花顺特殊键处理
     */
    private HexinInputAdapter specialKeyListener = new HexinInputAdapter() {
        @Override
        public void onHexinSpecialKey(int keyCode, View view, int[] CLICK_DELAY) {
            TradePriceEditText triggerJiaEt = triggerLayout.getTriggerJiaEt();
            TradePriceEditText extendTriggerJiageEt = triggerLayout.getExtendTriggerJiageEt();
            TradeVolumeEditText volumeEt = weituoLayout.getTradeVolumeEt();
            if (view.equals(triggerJiaEt) || view.equals(extendTriggerJiageEt)) {
                String temp;
                switch (keyCode) {
                    case -60016:
                        temp = getHQPrice(6);
                        TextView et = (TextView) view;
                        et.setText(temp);
                        break;
                    case -60017:
                        temp = getHQPrice(7);
                        ((TextView) view).setText(temp);
                        break;
                    case -60007:
                        temp = latestPriceView.getText().toString();
                        if (view.equals(triggerJiaEt)) {
                            view.setTag(NO_AUTO_UPADATE_TAG);
                        }
                        ((TextView) view).setText(temp);
                        break;
                    default:
                        ((HexinInputListener) view).onHexinSpecialKey(keyCode, view, CLICK_DELAY);
                        break;
                }
            } else if (view.equals(volumeEt)) {
                if (keyCode == -60019) {
                    String price = latestPriceView.getText().toString();
                    String temp = dataReceiver.buildExtraParam(price);
                    int count = CommonKt.parseIntOr(temp, 0);
                    if (count > 0) {
                        weituoLayout.setTradeVolume(count);
                    }
                }
            }
        }
    };

    /**
     * 手数变化
     */
    private AfterTextChangedListener volumeChangedListener = new AfterTextChangedListener() {

        @Override
        public void afterTextChanged(Editable s) {
            int curVolume = weituoLayout.getTradeVolume();
            if (curVolume < 0) {
                return;
            }
            TransactionType type = weituoLayout.getTransactionType();
            int canTrade = Integer.MAX_VALUE;
            if (type == TransactionType.OffsetLong) {
                canTrade = getPositionAvailableVolume(true);
            } else if (type == TransactionType.OffsetShort) {
                canTrade = getPositionAvailableVolume(false);
            }
            canTrade = canTrade < 0 ? 0 : canTrade;
            if (curVolume > canTrade) {
                Resources res = getResources();
                String tip = res.getString(R.string.trade_position_available, String.valueOf(canTrade));
                weituoLayout.showTipPopWindow(TransactionType.getOffsetLabel(type) + tip);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (optionDialog != null) {
            optionDialog.dismiss();
            optionDialog = null;
        }
        StockItem2 item = (StockItem2) parent.getAdapter().getItem(position);
        if (item == null || TextUtils.equals(item.getCode(), conditionInfo.getStockCode())) {
            return;
        }
        saveCondition(buildConditionInfo(), true);
        EQBasicStockInfo info = new EQBasicStockInfo(item.getName(), item.getCode(), item.getMarket());
        setConditionInfo(ConditionManager.getInstance().buildConditionInfo(info));
    }

}
