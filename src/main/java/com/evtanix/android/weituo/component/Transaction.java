/*
 * Runs a futures order-entry page. The selected contract lives as the tag of stockNameView, and
 * its parameters (margin and fee rates, units, tick size, limit prices, available long and short
 * quantities) live in one TransactionModel; every edit of the price field, quote update or
 * holdings refresh recomputes the three trade-button prices and labels from them. An order goes
 * one of two ways depending on TradeServiceFacade.isLoggedIn(): a JSON struct sent through the
 * facade after a confirm dialog, or a ctrl-id text request through MiddlewareProxy. Replies reach
 * the UI as TradeHandler messages 1 to 4, which apply contract parameters, show order results,
 * refresh account figures and re-enable the buttons. onFinishInflate must build the views before
 * onForeground registers the keyboard and listeners and requests data; onBackground and onRemove
 * undo that work, and GuideHandler draws the beginner overlay from button bounds measured after
 * layout.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.library.view.VerticalDrawerLayout;
import com.common.library.view.guide.GuideLayout;
import com.evtanix.android.component.StockTradeYDMM;
import com.evtanix.android.component.hangqing.ZoomInAndOutEditText;
import com.evtanix.android.component.moniqihuo.ad.OpenAccountGuideLayout;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.futures.sp.SpGuideRecode;
import com.evtanix.android.futures.sp.SpSimulate;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.android.group.InactiveContractTextView;
import com.evtanix.android.service.push.TransactionBackReport;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.RotateLoadingView;
import com.evtanix.android.view.TitleBar;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;
import com.evtanix.android.weituo.TransationTabView;
import com.evtanix.android.weituo.account.AccountInfoLayoutView;
import com.evtanix.android.weituo.component.guide.ChiCangToSelfGuide;
import com.evtanix.android.weituo.component.guide.TradeGuideLayout1;
import com.evtanix.android.weituo.component.guide.TradeGuideLayout2;
import com.evtanix.android.component.curve.view.CurveColorView;
import com.evtanix.android.component.curve.view.FenshiVerticalPage;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PointFEvaluator;
import unnamed.BehaviorTracker;
import unnamed.TitleBarLayouts;
import unnamed.Receiver;
import unnamed.BillCheckRequest;
import unnamed.ConditionManager;
import unnamed.ConditionInfo;
import unnamed.MoniGameAccountManager;
import unnamed.StockItem2;
import unnamed.WeakHandler;
import unnamed.BundleUtils;
import unnamed.NumberUtils;
import unnamed.MainContractManager;
import unnamed.ResourceUrlManager;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.PageHeaderConfig;
import unnamed.UiManager;
import unnamed.TabUIManager;
import unnamed.ToastUtils;
import unnamed.KeyboardInputHelper;
import unnamed.SoftKeyboard;
import unnamed.FuturesDataManager;
import unnamed.QihuoCacheManager;
import unnamed.PriceTradeUtil;
import unnamed.TradeCalcUtil;
import unnamed.WeituoAccount;
import unnamed.LoginDialogListener;
import unnamed.WeituoAccountManager;
import unnamed.LoginManagerDialog;
import unnamed.FuturesNoticeDialog;
import unnamed.CustomDialog;
import unnamed.TransactionTypeDialog;
import unnamed.TradeOrderUtils;
import unnamed.TransactionModel;
import unnamed.TransactionZcModel;
import unnamed.OrderConfirmModel;
import unnamed.DialogFactory2;
import unnamed.FingerprintBindingManager;
import unnamed.FingerprintCheckManager;
import unnamed.ConfirmClickListener;
import unnamed.PriceLabelPainter;
import unnamed.ChiCangListModel;
import unnamed.GuaDanListModel;
import unnamed.TradeSettingMenuItems;
import unnamed.StructReceiver;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;
import unnamed.RuntimeDataManager;
import unnamed.StockAction;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import unnamed.ActionArgs;
import unnamed.ThreadUtils;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.DataPacket;
import unnamed.MessageStruct;
import unnamed.ToujiaoStore;
import unnamed.ThreadPool;
import unnamed.AppLog;
import unnamed.ViewUtils;
import unnamed.SharedPrefs;
import unnamed.ConfigUtils;
import unnamed.ListUtils;
import unnamed.CommonKt;
import unnamed.SafeJsonObject;
import unnamed.SuffixAction;
import unnamed.GuideCallback;
import unnamed.MaskBean;

public class Transaction extends WeiTuoActionbarFrame implements View.OnClickListener, ComponentLifecycle,
        DataReceiver, LoginDialogListener, LoginManagerDialog.LoginCallback,
        StockTradeYDMM.StockPriceSelectListener, StockTradeYDMM.TextFloatingListener,
        TransactionBackReport.ReportDataListener, TransationTabView.TableChangeListener,
        ChiCangColumnDragableTable.OnChiCangDataArriveListener, ChiCangColumnDragableTable.OnFunctionBtnClickListener,
        ChiCangColumnDragableTable.OnStockSelectListener, ChiCangColumnDragableTable.OnChicangHangqingListener,
        ChiCangColumnDragableTable.OnBackgroundListener,
        GuadanColumnDragableTable.GuaDanFunctionClickListener, GuadanColumnDragableTable.GuaDanStockSelectListener,
        GuadanColumnDragableTable.OperateSuccessListener, GuideCallback {
    public static final boolean DEBUG_NO_NEED_LOGIN = false;
    public static final String TAG = "Transaction";
    /**
     * Static, so every instance of this page shares one notice dialog. It keeps the context of the
     * instance that created it, and is released when a page is removed.
     */
    public static FuturesNoticeDialog mNoticeDialog;
    private TextView tvMaiduoBtn;
    private TextView tvMaikongBtn;
    private TextView tvPingcangBtn;
    private OpenAccountGuideLayout openAccountGuide;
    /**
     * Account figures parsed from the asset query (equity, available money, fee, closed profit,
     * deposits, withdrawals, use rate, trade date). It is null until the first reply and again
     * after resetAccountState; while it is null, refreshWarningData and the holdings-profit update
     * do nothing.
     */
    private TransactionZcModel priceWarningData;
    /**
     * Per-contract state shared by the price watcher, the keyboard header, button pricing and
     * order checks. A minPriceChange of -1.0 means the tick is not known: the +/- buttons then
     * step by 1, the decimal checks in the price watcher do not apply, and the keyboard header
     * shows "--".
     */
    private TransactionModel mStockParams;
    /**
     * Created on first use and reused. On the non-struct path it is registered as a receiver
     * through ClientInstanceRegistry and removes itself after each reply.
     */
    private QueryRequest queryRequest;
    private BillCheckRequest tradeDateRequest;
    /**
     * Account seen at the last checkAccountChanged. When the manager later reports a different
     * account, the inputs and table data are cleared before this field is replaced.
     */
    private WeituoAccount currentAccount;
    private TransactionTypeDialog searchDialog;
    /**
     * Only one confirm dialog exists at a time: handleOrderResult dismisses a showing one before
     * it builds the next, and onBackground dismisses it.
     */
    private Dialog confirmDialog;
    private CustomDialog pingcangDialog;
    private CustomDialog fanShouDialog;
    private AccountInfoLayoutView accountInfoView;
    /**
     * Set when the keyboard helper reports that the price field gained focus. The next edit that
     * makes the text longer then replaces the whole field with only the typed character. The price
     * watcher and the price +/- buttons clear it.
     */
    private boolean priceFocused;
    /**
     * Volume counterpart of priceFocused. The shortcut keys for available quantity set it again,
     * so the next typed digit replaces the filled-in quantity instead of being appended.
     */
    private boolean volumeFocused;
    protected ZoomInAndOutEditText stockPriceView;
    private FenshiVerticalPage fenshiPage;
    private VerticalDrawerLayout drawerLayout;
    private TransationTabView tabView;
    private ChiCangColumnDragableTable chiCangTable;
    private GuadanColumnDragableTable guaDanTable;
    private GuideHandler guideHandler;
    /**
     * Pending asset query on the struct path. It is nulled when the reply arrives and aborted in
     * onRemove if still pending.
     */
    @Nullable
    private TradeRequest.ResultDispatcher<?> tradeRequest;
    @Nullable
    private TradeRequest.ResultDispatcher<?> stockInfoRequest;
    /**
     * Last struct order sent through the facade. onRemove aborts it.
     */
    @Nullable
    private TradeRequest.ResultDispatcher<?> orderRequest;
    private CurveColorView fenshiHeadView;
    protected ZoomInAndOutEditText stockVolumeView;
    protected KeyboardInputHelper keyboard;
    protected StockTradeYDMM stockPrice;
    protected TradeHandler mHandler;
    /**
     * Non-null only between showGuide and closeGuide. isGuideShowing also requires it to be
     * visible, so a layout that was created but not yet shown does not count.
     */
    private GuideLayout guideLayout;
    // 账户信息
    private TextView tvQuanyi;
    private TextView tvAvailable;
    private TextView tvUsageRate;
    private InactiveContractTextView stockNameView;
    private FrameLayout typeLayout;
    private ImageView searchBtn;
    private ImageView subPriceBtn;
    private ImageView addPriceBtn;
    private ImageView subQuantityBtn;
    private ImageView addQuantityBtn;
    private TextView tvMaxQuantityHint;
    private TextView tvMaxQuantity;
    private ChiCangToSelfGuide chicangGuide;
    private ConstraintLayout maiduoLayout;
    private ConstraintLayout maikongLayout;
    private ConstraintLayout pingcangLayout;
    private TextView tvMoneyBuy;
    private TextView tvMoneySale;
    private TextView tvMoneyEvenSale;
    /**
     * Holdings row chosen in the holdings table. When a contract has both a long and a short row,
     * it decides which one the pingcang button and the button labels refer to. New holdings data,
     * deselection and the table going to background reset it to null.
     */
    private ChiCangListModel selectedChiCang = null;
    /**
     * False only inside clear() while both fields are emptied. The price watcher then returns
     * before recomputing the max quantity, and clear() does that recomputation itself at its end.
     */
    private boolean updatingText = true;
    /**
     * True once a price came from typing, the +/- buttons or a tap in the quote table. While false
     * and the field is empty, notifyPriceChange may rewrite the button prices from an incoming
     * quote.
     */
    private boolean hasPriceInput = false;
    /**
     * True between onBackground and the next onForeground. DataPacket replies are dropped and the
     * confirm dialog is built but not shown while it is set.
     */
    private boolean inBackground = false;
    private boolean loginDialogShowing = false;
    /**
     * Set by parseRuntimeParam when the page opens on a tab other than index 1.
     * refreshTabsOnForeground consumes it once, and only while the holdings table has no models
     * yet.
     */
    private boolean needRefreshChiCang = false;
    private final RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
    /**
     * Time of the last accepted title-bar refresh. Taps within 3000 ms of it are ignored.
     */
    private long lastRefreshTime = 0L;
    private final Typeface digitalTypeface = HexinUtils.getDigitalFontTypeFace();
    /**
     * Passed to PriceTradeUtil.logOperation by the +/- handlers. handleSpecialKey sets it to false
     * before calling onClick for a keyboard +/- key, so that step is logged as not user-triggered;
     * the handler then sets it back to true.
     */
    private boolean userTriggered = true;
    /**
     * Set by onForeground. shouldShowChiCangGuide clears it when a dialog or keyboard blocks the
     * guide, so later calls to showChiCangGuideDelayed, such as from a trade report, do nothing
     * until the next onForeground.
     */
    private boolean isForeground = false;
    /**
     * Posted 20 s after a manual refresh so the title spinner stops even without a reply. Every
     * TradeHandler message also hides the spinner, and onBackground removes the pending post.
     */
    private final Runnable resetLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoadingState();
        }
    };
    /**
     * Receives the typed price for fenshiPage in refreshMaxQuantityFromInput, or an empty string
     * when the price field is empty.
     */
    private final PriceLabelPainter tradeSessionState = new PriceLabelPainter();

    // 键盘头部区域：可用手数、最小变动价、涨跌停价
    KeyboardInputHelper.ThemeListener keyboardThemeListener = new KeyboardInputHelper.ThemeListener() {
        // Fills the keyboard header views from mStockParams each time the helper themes that area.
        // Each view is looked up by id and skipped when absent. The return value is always -1.
        @Override
        public int initAreaViewTheme(ViewGroup group) {
            if (group instanceof KeyboardHeaderAreaComponentContainer) {
                TextView duoView = (TextView) group.findViewById(R.id.key_duo_keyong);
                if (duoView != null) {
                    duoView.setText(getResources().getString(R.string.weituo_keyboard_tip_text_1)
                            + mStockParams.longAvailable);
                }
                TextView kongView = (TextView) group.findViewById(R.id.key_kong_keyong);
                if (kongView != null) {
                    kongView.setText(getResources().getString(R.string.weituo_keyboard_tip_text_2)
                            + mStockParams.shortAvailable);
                }
                TextView minChangeView = (TextView) group.findViewById(R.id.key_zuixiaobiandong);
                if (minChangeView != null) {
                    minChangeView.getPaint().setTypeface(digitalTypeface);
                    // A tick of -1.0 shows "--". A whole-number tick drops the fraction: 5.0 shows
                    // "5", while 0.2 shows "0.2".
                    if (mStockParams.minPriceChange == -1.0) {
                        minChangeView.setText("--");
                    } else if (mStockParams.minPriceChange % 1.0 == 0.0) {
                        minChangeView.setText(String.valueOf((int) mStockParams.minPriceChange));
                    } else {
                        minChangeView.setText(String.valueOf(mStockParams.minPriceChange));
                    }
                }
                TextView upLimitView = (TextView) group.findViewById(R.id.key_zhangting);
                if (upLimitView != null) {
                    upLimitView.getPaint().setTypeface(digitalTypeface);
                    // formatPrice falls back to "--" for limit prices that are missing or cannot
                    // be formatted.
                    upLimitView.setText(NumberUtils.formatPrice(mStockParams.upperLimitPrice,
                            mStockParams.minPriceChange, "--"));
                }
                TextView downLimitView = (TextView) group.findViewById(R.id.key_dieting);
                if (downLimitView != null) {
                    downLimitView.getPaint().setTypeface(digitalTypeface);
                    downLimitView.setText(NumberUtils.formatPrice(mStockParams.lowerLimitPrice,
                            mStockParams.minPriceChange, "--"));
                }
            }
            return -1;
        }
    };

    private final SoftKeyboard.KeyboardVisibilityListener keyboardShowListener = new SoftKeyboard.KeyboardVisibilityListener() {
        // Closes the chart drawer when the keyboard would cover the volume field. It also marks
        // the focused input as selected while the keyboard is up.
        @Override
        public void onKeyBoardShow(int type, View view) {
            if (drawerLayout.isDrawerOpen()) {
                SoftKeyboard softKeyboard = keyboard.getKeyboardWindow();
                if (softKeyboard != null && softKeyboard.getKeyboardView() != null) {
                    final View keyboardView = softKeyboard.getKeyboardView();
                    // Posted so the keyboard view has been measured before its height is read.
                    keyboardView.post(new Runnable() {
                        @Override
                        public void run() {
                            int height = keyboardView.getHeight();
                            View content = getRootView().findViewById(android.R.id.content);
                            if (content == null) {
                                return;
                            }
                            Rect rect = new Rect();
                            content.getGlobalVisibleRect(rect);
                            int bottom = rect.bottom;
                            rect.setEmpty();
                            stockVolumeView.getGlobalVisibleRect(rect);
                            // 键盘会挡住数量输入框时收起分时
                            if (bottom - rect.bottom + stockVolumeView.getHeight() / 3 < height) {
                                drawerLayout.closeDrawer();
                            }
                        }
                    });
                }
            }
            // 14 and 15 are the types given to the price and volume InputItems in initKeyboard.
            if (type == 14) {
                setPriceBackground(true);
            } else if (type == 15) {
                setVolumeBackground(true);
            }
        }

        @Override
        public void onKeyBoardDismiss(int type, View view) {
            if (type == 14) {
                setPriceBackground(false);
            } else if (type == 15) {
                setVolumeBackground(false);
            }
        }
    };

    /**
     * Posted 1.5 s after onForeground for accounts that are not simulated, and removed in
     * onBackground. It offers to turn on fingerprint login when the branch supports it, the device
     * has a sensor, the account is not yet bound, and the last prompt time stored for this account
     * has expired. Either answer records the current time, so the prompt waits for the next
     * expiry.
     */
    private final Runnable fingerTipRunnable = new Runnable() {

        @Override
        public void run() {
            if (currentAccount == null) {
                return;
            }
            if (!ConfigUtils.isFingerTipSupported(currentAccount.getBranchCode())) {
                return;
            }
            if (FingerprintCheckManager.getInstance().isFingerprintSupported()
                    && !FingerprintBindingManager.getInstance().isCurrentAccountBound()) {
                // The key joins the user id, account number, branch code and client id.
                // requestTradeDate writes under the same key format.
                final String key = "sp_key_finger_" + MiddlewareProxy.getUserId() + currentAccount.getAccountNo()
                        + currentAccount.getBranchCode() + currentAccount.getClientId();
                if (!FingerprintCheckManager.isFingerprintExpired(
                        SharedPrefs.getLong("sp_name_last_show_finger_tip", key))) {
                    return;
                }
                String msg = getResources().getString(R.string.revise_notice);
                String btn = getResources().getString(R.string.finger_next_tip);
                String str = getResources().getString(R.string.finger_open_now);
                String des = getResources().getString(R.string.finger_open_tip);
                FingerprintCheckManager.getInstance().showConfirmDialog(getContext(), msg, des, btn, str,
                        new ConfirmClickListener() {
                    @Override
                    public void onClick(boolean isOpen) {
                        if (isOpen) {
                            MiddlewareProxy.executorAction(new StockAction(1, 12034));
                            BehaviorTracker.trackEvent(1, "jiaoyi_tishikjdl.kaiqi", null, false);
                        } else {
                            BehaviorTracker.trackEvent(1, "jiaoyi_tishikjdl.quxiao", null, false);
                        }
                        // 记录当前弹框的时间
                        SharedPrefs.putLong("sp_name_last_show_finger_tip", key, System.currentTimeMillis());
                    }
                }, false);
            }
        }
    };

    /**
     * Passed to every showStockName call. It forwards the reported suffix to the click tracker.
     */
    private SuffixAction stockSelectListener = new SuffixAction() {
        @Override
        public void onSuffix(@NotNull String suffix) {
            BehaviorTracker.trackClickWithFlags(suffix, true, false);
        }
    };

    public Transaction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Transaction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Transaction(Context context) {
        super(context);
    }

    /**
     * 自选列表对话框
     */
    private void showStockSelectDialog() {
        // The highlight is set before the showing check and is restored only by this dialog's
        // dismiss listener.
        typeLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_selected_bg));
        if (searchDialog != null && searchDialog.isShowing()) {
            return;
        }
        // Each call builds a fresh dialog, replacing the one made in initViews or by an earlier
        // call.
        searchDialog = new TransactionTypeDialog(getContext());
        searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                typeLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_bg_type));
            }
        });
        searchDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter item at the tapped position is the contract; a null item leaves the
                // dialog open.
                StockItem2 selectedStock = (StockItem2) parent
                        .getAdapter().getItem(
                                position);
                if (selectedStock == null) {
                    return;
                }
                if (searchDialog != null) {
                    searchDialog.dismiss();
                }
                selectStock(selectedStock);
                updateChiCangPrices(selectedStock.getStockCode());
                BehaviorTracker.trackClick("heyuelan.zixuan", true);
            }
        });
        searchDialog.show();
    }

    /**
     * Called once from onFinishInflate. Every other method assumes the fields found here are
     * non-null; only the two tables obtained from tabView are null-checked.
     */
    private void initViews() {
        mHandler = new TradeHandler();
        fenshiPage = (FenshiVerticalPage) findViewById(R.id.fenshi);
        fenshiHeadView = (CurveColorView) findViewById(R.id.fenshi_text_view);
        fenshiPage.setFenshiHeadView(fenshiHeadView);
        fenshiHeadView.setOnClickListener(this);
        fenshiPage.setOnClickListener(this);
        drawerLayout = (VerticalDrawerLayout) findViewById(R.id.main_scroller);
        final View fenshiTip = findViewById(R.id.fenshi_tip);
        if (SpFunctionConfig.INSTANCE.getTradeFenshiTip()) {
            fenshiTip.setVisibility(View.VISIBLE);
        }
        drawerLayout.setDrawerListener(new VerticalDrawerLayout.DrawerListener() {
            @Override
            public boolean shouldInterceptTouch(@NotNull MotionEvent event) {
                // Only the first touch of a gesture is examined. The drawer is refused when
                // canShowFenshiDrawer is false, or when the touch starts inside the tab container.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View view = findViewById(R.id.tab_container_rl);
                    if (!canShowFenshiDrawer()
                            || drawerLayout.isTouchPointView(view, (int) event.getRawX(), (int) event.getRawY())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onDrawerOpened(@NotNull View drawerView) {
                // Opening ends the first-time tip for good and records the drawer as opened;
                // updateFenshiForStock and onLoginSuccess read that record to reopen the drawer.
                SpFunctionConfig.INSTANCE.setTradeFenshiTip(false);
                SpFunctionConfig.INSTANCE.setTradeFenshiOpened(true);
                Object tag = stockNameView.getTag();
                // Without a selected contract there is nothing to load into the chart.
                if (tag == null) {
                    return;
                }
                StockItem2 stock = (StockItem2) tag;
                fenshiHeadView.postInvalidate();
                // The chart is cleared before the new contract is set, so no data of a previous
                // contract is drawn under the new header.
                fenshiPage.clear();
                fenshiPage.setStockInfo(new EQBasicStockInfo(stock.getStockName(), stock.getStockCode(),
                        stock.getMarketId()));
                fenshiPage.refreshVerticalView();
                BehaviorTracker.trackFenshiEvent("hqopen");
            }

            @Override
            public void onDrawerClosed(@NotNull View drawerView) {
                SpFunctionConfig.INSTANCE.setTradeFenshiTip(false);
                SpFunctionConfig.INSTANCE.setTradeFenshiOpened(false);
                // The tip is hidden only when a contract is selected; otherwise it stays until the
                // first open.
                if (stockNameView.getTag() == null) {
                    return;
                }
                fenshiTip.setVisibility(View.GONE);
                fenshiHeadView.postInvalidate();
                fenshiPage.onBackground();
                BehaviorTracker.trackFenshiEvent("hqclose");
            }

            @Override
            public void onDrawerStateChanged(int state) {
            }

            @Override
            public void onDrawerSlide(@NotNull View drawerView, float slideOffset) {
            }
        });
        // The model is created here, so every reader of mStockParams depends on the view having
        // been inflated.
        mStockParams = new TransactionModel();
        stockPrice = (StockTradeYDMM) findViewById(R.id.five_buy_sale);
        stockPrice.addStockWDMMSelectChangeListner(this);
        stockPrice.setTextFloatingListener(this);
        // 账户信息
        tvQuanyi = (TextView) findViewById(R.id.tv_quanyi);
        tvAvailable = (TextView) findViewById(R.id.tv_available);
        tvUsageRate = (TextView) findViewById(R.id.tv_usageRate);
        chicangGuide = (ChiCangToSelfGuide) findViewById(R.id.chicangToSelfGuide);
        stockNameView = (InactiveContractTextView) findViewById(R.id.tv_type);
        stockNameView.setOnClickListener(this);
        typeLayout = (FrameLayout) findViewById(R.id.tv_type_fl);
        typeLayout.setOnClickListener(this);
        openAccountGuide = (OpenAccountGuideLayout) findViewById(R.id.llOpenAccount);
        tvMaiduoBtn = (TextView) findViewById(R.id.tv_maiduo);
        tvMaikongBtn = (TextView) findViewById(R.id.tv_maikong);
        tvPingcangBtn = (TextView) findViewById(R.id.tv_pingcang);
        subPriceBtn = (ImageView) findViewById(R.id.iv_price_sub);
        addPriceBtn = (ImageView) findViewById(R.id.iv_price_add);
        addQuantityBtn = (ImageView) findViewById(R.id.iv_quantity_add);
        subQuantityBtn = (ImageView) findViewById(R.id.iv_quantity_sub);
        searchBtn = (ImageView) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        subPriceBtn.setOnClickListener(this);
        addPriceBtn.setOnClickListener(this);
        subQuantityBtn.setOnClickListener(this);
        addQuantityBtn.setOnClickListener(this);
        tvMaxQuantityHint = (TextView) findViewById(R.id.tv_maxQuantity_hint);
        tvMaxQuantity = (TextView) findViewById(R.id.tv_maxQuantity);
        tvMoneyBuy = (TextView) findViewById(R.id.tv_price_maiduo);
        tvMoneySale = (TextView) findViewById(R.id.tv_price_maikong);
        tvMoneyEvenSale = (TextView) findViewById(R.id.tv_price_pingcang);
        maiduoLayout = (ConstraintLayout) findViewById(R.id.rl_maiduo);
        maikongLayout = (ConstraintLayout) findViewById(R.id.rl_maikong);
        pingcangLayout = (ConstraintLayout) findViewById(R.id.rl_pingcang);
        maiduoLayout.setOnClickListener(this);
        maikongLayout.setOnClickListener(this);
        pingcangLayout.setOnClickListener(this);
        // Created early so that onForeground and shouldShowChiCangGuide can call refreshData and
        // isShowing on it before the user opens the contract list.
        searchDialog = new TransactionTypeDialog(getContext());

        stockPriceView = (ZoomInAndOutEditText) findViewById(R.id.stockprice);

        // Both inputs share these settings: typeface 0, zoom animation at a 0.2 scale, and no
        // long-press menu.
        stockPriceView.setTypeface(0);
        stockPriceView.setRunAnimator(true);
        stockPriceView.setScaling(.2);
        stockPriceView.setLongClickable(false);

        // The watcher is attached only after stockPriceView is assigned, because it reads that
        // field on every edit.
        setupPriceWatcher();
        stockVolumeView = (ZoomInAndOutEditText) findViewById(R.id.stock_quantity);
        stockVolumeView.setTypeface(0);
        stockVolumeView.setRunAnimator(true);
        stockVolumeView.setScaling(.2);
        stockVolumeView.setLongClickable(false);

        setupVolumeWatcher();

        tabView = (TransationTabView) findViewById(R.id.transation_tab_view);
        // The page starts on tab index 1. Elsewhere index 1 is the tab on which the holdings
        // request and holdings quote are skipped.
        tabView.changeTabview(1, false, false);
        tabView.setTableChangeListener(this);
        // 持仓表格
        chiCangTable = tabView.getChicangTable();
        // The tables come from tabView and may be absent; every later use checks them for null,
        // except in refreshTabsOnForeground.
        if (chiCangTable != null) {
            chiCangTable.addItemClickStockSelectListener(this);
            chiCangTable.setOnFunctionBtnClickListener(this);
            chiCangTable.setOnChiCangDataArriveListener(this);
            chiCangTable.setChiCangTableOnBackgroundListener(this);
            chiCangTable.setChiCangTableHangQingListener(this);
        }
        // 挂单表格
        guaDanTable = tabView.getGuadanTable();
        if (guaDanTable != null) {
            guaDanTable.setGuaDanItemClickStockSelectListner(this);
            guaDanTable.setCheDanSuccessListener(this);
            guaDanTable.setGuadanFunctionBtnClickListener(this);
        }
    }

    /**
     * 引导页是否正在显示
     *
     * @return 是否显示引导页
     */
    private boolean isGuideShowing() {
        // A GuideLayout that was created but is not visible does not count as showing.
        return guideLayout != null && guideLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onLoginDialogShow() {
        // Read by shouldShowChiCangGuide, which holds the holdings guide back while the login
        // dialog is up.
        loginDialogShowing = true;
    }

    @Override
    public void onLoginDialogDissmiss() {
        // Closing the login dialog also folds the account header back.
        loginDialogShowing = false;
        if (accountInfoView != null) {
            accountInfoView.setFoldStatus(false);
        }
    }

    /**
     * Shows the beginner trade guide. It gives up when canShowGuide is false or a guide is already
     * visible, creates the layout and handler on first use, presets the volume to 1 when a
     * contract is selected, and after layout sends the bounds of the three trade buttons to
     * GuideHandler as message 1.
     */
    public void showGuide() {
        if (!canShowGuide()) {
            return;
        }
        if (isGuideShowing()) {
            return;
        }
        if (guideLayout == null) {
            guideLayout = new GuideLayout(getContext());
        }
        if (guideHandler == null) {
            guideHandler = new GuideHandler(Looper.getMainLooper(), this);
        }
        if ((StockItem2) stockNameView.getTag() != null) {
            // A quantity of 1 lets the guided order pass the quantity check.
            setVolumeText("1", true);
        }

        // Posted so that the three trade layouts have been laid out before their screen bounds are
        // measured.
        post(new Runnable() {
            @Override
            public void run() {
                int[] maiduoRect = ViewUtils.getRect(maiduoLayout);
                int[] maikongRect = ViewUtils.getRect(maikongLayout);
                int[] pingcangRect = ViewUtils.getRect(pingcangLayout);

                Bundle bundle = new Bundle();
                // Message 1 makes GuideHandler draw the overlay and then fetch the guide contract.
                Message msg = Message.obtain(guideHandler, 1);
                bundle.putIntArray(GuideHandler.maiduoKey, maiduoRect);
                bundle.putIntArray("maikong", maikongRect);
                bundle.putIntArray("pingcang", pingcangRect);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        });
    }

    /**
     * Only for simulated accounts, only for primary (beginner) users, and only if neither the
     * trade guide nor the holdings guide has been shown.
     */
    private boolean canShowGuide() {
        if (!ToujiaoStore.isPrimaryUser()) {
            return false;
        }
        if (!SpGuideRecode.INSTANCE.getHasIntoTradeLayout() && !SpGuideRecode.INSTANCE.isChiCangGuideShown()) {
            // Both guide records must be unset, and the current account must also be a simulated
            // one.
            return TradeCalcUtil.isSimulateAccount(currentAccount);
        }
        return false;
    }

    /**
     * 显示下一个引导
     */
    @Override
    public void showNextGuide() {
        if (guideLayout == null) {
            return;
        }
        // Does nothing once closeGuide has nulled the layout.
        guideLayout.showNextGuide();
    }

    /**
     * 关闭引导层
     */
    @Override
    public void closeGuide() {
        if (guideLayout != null) {
            guideLayout.closeGuide();
        }
        // Nulling makes isGuideShowing false and makes the next showGuide build a new GuideLayout.
        guideLayout = null;
    }

    /**
     * Validates every edit of the price field against the contract tick and then reprices the
     * three buttons and the margin or max-quantity line. A rejected edit is undone by writing the
     * previous text back, which runs this watcher again on the restored value.
     */
    private void setupPriceWatcher() {
        stockPriceView.addTextChangedListener(new TextWatcher() {
            String before;
            String after;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = s.toString();
                // Keeps only the first inserted character; when several characters are pasted at
                // once, only the first survives the first-input replacement.
                if (text.length() >= start + 1) {
                    after = text.substring(start, start + 1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                before = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                boolean targetFlag = false;
                // 获得焦点后的首次输入替换原有内容
                if (before.length() < text.length() && priceFocused && text.length() >= 1) {
                    setPriceText(after, true);
                    priceFocused = false;
                    return;
                }
                priceFocused = false;
                int dotIndex = TradeCalcUtil.indexOfDot(text);
                // A tick of 1 or more forbids decimals. If the previous text already had a dot,
                // the field is emptied; otherwise the previous text comes back. Example: tick 5,
                // typing a dot after "3560" restores "3560".
                if (dotIndex != -1 && mStockParams.minPriceChange != -1.0 && mStockParams.minPriceChange >= 1.0) {
                    if (before.contains(".")) {
                        setPriceText("", false);
                    } else {
                        setPriceText(before, true);
                    }
                    ToastUtils.showWithDuration(getContext().getResources()
                            .getString(R.string.price_must_integer), 2000);
                    return;
                }
                // A lone dot is never kept; the field is emptied.
                if (TextUtils.equals(text, ".")) {
                    ToastUtils.showWithDuration(getResources()
                            .getString(R.string.price_first_can_not_dot), 2000);
                    setPriceText(null, false);
                    return;
                }
                if (dotIndex != -1) {
                    // Decimals after the dot: "3560.25" has its dot at index 4 and length 7, so 7
                    // - 1 - 4 = 2. A tick from 0.1 up to but not including 1 allows one decimal,
                    // 0.01 to 0.1 allows two, and 0.001 to 0.01 allows three. Smaller ticks, and
                    // the -1.0 value, are not checked.
                    int decimals = text.length() - 1 - dotIndex;
                    if (mStockParams.minPriceChange < 1.0 && mStockParams.minPriceChange >= 0.1 && decimals > 1) {
                        setPriceText(before, true);
                        ToastUtils.showWithDuration(getContext().getResources()
                                .getString(R.string.price_max_one_after_dot), 2000);
                        return;
                    }
                    if (mStockParams.minPriceChange < 0.1 && mStockParams.minPriceChange >= 0.01 && decimals > 2) {
                        setPriceText(before, true);
                        ToastUtils.showWithDuration(getContext().getResources()
                                .getString(R.string.price_max_decimal_places), 2000);
                        return;
                    }
                    if (0.01 > mStockParams.minPriceChange && mStockParams.minPriceChange >= 0.001 && decimals > 3) {
                        setPriceText(before, true);
                        ToastUtils.showWithDuration(getContext().getResources()
                                .getString(R.string.price_max_count), 2000);
                        return;
                    }
                }
                // Removes the highlight in the quote table once the field is empty or no longer
                // matches the price picked there.
                if (TextUtils.isEmpty(text)
                        || stockPrice != null && !TextUtils.equals(text, stockPrice.getSelectPrice())) {
                    clearPriceBackground();
                }
                String priceText = stockPriceView.getText().toString();
                String keepEvenPriceTxt = tvMoneyEvenSale.getText().toString();
                if (!TextUtils.equals(keepEvenPriceTxt,
                        getResources().getString(R.string.wuchicang))
                        && !TextUtils.equals(keepEvenPriceTxt,
                        getResources().getString(R.string.wucangwei))
                        && !TextUtils.equals(keepEvenPriceTxt,
                        getResources().getString(R.string.suocang))) {
                    // The pingcang text is overwritten only when it does not show one of the three
                    // status strings (wuchicang, wucangwei, suocang).
                    targetFlag = true;
                }
                // A numeric price is rounded to the tick by calcPriceText and shown on all three
                // buttons; the pingcang one changes only when targetFlag allows it.
                if (NumberUtils.isNumeric(priceText)) {
                    String selPrice = PriceTradeUtil.calcPriceText(NumberUtils.toDouble(priceText, 0L),
                            mStockParams.minPriceChange);
                    setPricesWithClose(selPrice, selPrice, selPrice, targetFlag);
                    refreshMaxQuantityFromInput(stockVolumeView.getText().toString(), priceText);
                } else if (TextUtils.isEmpty(priceText)) {
                    int priceType = PriceTradeUtil.getPriceTypeCode(
                            stockPriceView.getHint().toString(), getContext());
                    setTradeButtonTextsByPosition(priceType, targetFlag);
                    refreshMaxQuantityFromInput(stockVolumeView.getText().toString(),
                            getCurrentPriceForCalculateBZJ());
                }
                refreshHasPriceInput();
            }
        });
    }

    /**
     * Same first-input replacement as the price watcher, but the whole inserted run from start to
     * start + count is kept, so pasting "12" into a focused field leaves "12". Every other edit
     * refreshes the margin or max-quantity line.
     */
    private void setupVolumeWatcher() {
        stockVolumeView.addTextChangedListener(new TextWatcher() {
            String before;
            String after;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = s.toString();
                if (text.length() >= start + count) {
                    after = text.substring(start, start + count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // volumeFocused is not cleared here. The nested run caused by setVolumeText sees
                // shorter text, clears the flag and refreshes the line.
                if (before.length() < text.length() && volumeFocused && text.length() >= 1) {
                    setVolumeText(after, true);
                    return;
                }
                volumeFocused = false;
                Editable etable = stockVolumeView.getText();
                // An empty quantity shows the max quantity; otherwise the margin for that quantity
                // is shown.
                refreshBzjFromPrice(etable.toString());
            }
        });
    }

    // 表格中选择后删除价格背景色
    private void clearPriceBackground() {
        // Clears the highlight of the price picked in the quote table.
        if (stockPrice != null) {
            stockPrice.clearPriceBg();
        }
    }

    // 判断价格输入框
    private void refreshHasPriceInput() {
        hasPriceInput = !TextUtils.isEmpty(stockPriceView.getText().toString());
    }

    /**
     * A null or invalid info leaves the current contract as it is.
     */
    private void selectStockFromInfo(EQBasicStockInfo mStockInfo) {
        StockItem2 stockItem;
        if (mStockInfo != null && mStockInfo.isValid()) {
            stockItem = TradeCalcUtil.createStockItem(mStockInfo.getName(),
                    mStockInfo.getCode(), mStockInfo.getMarket());
        } else {
            stockItem = null;
        }
        if (stockItem != null) {
            selectStock(stockItem);
        }
    }

    /**
     * A code that EQBasicStockInfo.isValidCode rejects leaves the current contract as it is.
     * GuideHandler uses this method for the contract it fetches.
     */
    private void selectStockByCode(String name, String code, String marketId) {
        StockItem2 stockItem;
        if (EQBasicStockInfo.isValidCode(code)) {
            stockItem = TradeCalcUtil.createStockItem(name, code, marketId);
        } else {
            stockItem = null;
        }
        if (stockItem != null) {
            selectStock(stockItem);
        }
    }

    /**
     * 初始化keyboard并注册
     */
    private void initKeyboard() {
        // The helper is reused while it still holds all its listeners. onRemove nulls it, so the
        // next onForeground builds and registers a new one.
        if (keyboard != null && keyboard.hasAllListeners()) {
            return;
        }
        keyboard = new KeyboardInputHelper(getContext());
        // Types 14 and 15 are what keyboardShowListener compares against to mark the price or
        // volume field as selected.
        KeyboardInputHelper.InputItem priceItem = new KeyboardInputHelper.InputItem(stockPriceView, 14);
        keyboard.addInputItem(priceItem);
        KeyboardInputHelper.InputItem volumeItem = new KeyboardInputHelper.InputItem(stockVolumeView, 15);
        keyboard.addInputItem(volumeItem);
        keyboard.setKeyboardStateListener(keyboardShowListener);
        KeyboardInputHelper.HexinInputListener inputListener = new KeyboardInputHelper.HexinInputListener() {
            @Override
            public void onHexinSpecialKey(int code, View view, int[] arrayKeyDef) {
                handleSpecialKey(code, view);
            }

            @Override
            public void onHexinFocusChange(View v, boolean hasFocus) {
                // Gaining focus arms the first-input replacement. Losing focus does not clear the
                // flags; the watchers and +/- handlers do.
                if (v == stockPriceView && hasFocus) {
                    priceFocused = true;
                } else if (v == stockVolumeView && hasFocus) {
                    volumeFocused = true;
                }
            }

            @Override
            public boolean onHexinKey(View v, int keyCode, KeyEvent event) {
                return handleKeyEvent(keyCode, event);
            }

            @Override
            public void onHexinClick(View v) {
            }

            @Override
            public void onHexinImeAction(int actionId, View v) {
            }
        };
        keyboard.setInputListener(inputListener);
        keyboard.setThemeListener(keyboardThemeListener);
        // Registered with the page on every build, so the keyboard serves this page's two inputs.
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    /**
     * Handles the custom keys. -3 only clears focus. -60014 and -60011 fill the volume with the
     * short or long available quantity. -60010 and -60009 act like the minus and plus buttons of
     * the focused field. -60013, -60012 and -60007 to -60005 switch the price field to the
     * labelled price type and reprice the buttons. Other codes are ignored.
     */
    private void handleSpecialKey(int code, View view) {
        userTriggered = false;
        if (code == -3) {
            clearFocus();
            return;
        }
        switch (code) {
            case -60014:
                // 可用空仓数量
                if (!TextUtils.equals(mStockParams.shortAvailable, "0")
                        && NumberUtils.isInteger(mStockParams.shortAvailable)) {
                    setVolumeText(mStockParams.shortAvailable, true);
                    if (!volumeFocused) {
                        volumeFocused = true;
                    }
                }
                return;
            // These two codes fall through to the price-type handling after the switch.
            case -60013:
            case -60012:
                break;
            case -60011:
                // 可用多仓数量
                if (!TextUtils.equals(mStockParams.longAvailable, "0")
                        && NumberUtils.isInteger(mStockParams.longAvailable)) {
                    setVolumeText(mStockParams.longAvailable, true);
                    if (!volumeFocused) {
                        volumeFocused = true;
                    }
                }
                return;
            case -60010:
                // Runs the same path as the on-screen buttons, including tracking.
                if (view == stockPriceView) {
                    onClick(subPriceBtn);
                } else if (view == stockVolumeView) {
                    onClick(subQuantityBtn);
                }
                return;
            case -60009:
                if (view == stockPriceView) {
                    onClick(addPriceBtn);
                } else if (view == stockVolumeView) {
                    onClick(addQuantityBtn);
                }
                return;
            case -60007:
            case -60006:
            case -60005:
                break;
            // Unknown codes return before hasPriceInput is touched.
            default:
                return;
        }
        if (view == stockPriceView) {
            // This type needs both limit prices; when either is missing the field and hint stay
            // unchanged and a toast is shown.
            if (code == -60013) {
                BehaviorTracker.trackClick((TradeCalcUtil.isCurrentSimulated() ? "monijiaoyi_xiadan" : "jiaoyi_xiadan")
                        + ".jianpan.shijia", false);
                String upperPrice = NumberUtils.formatPrice(mStockParams.upperLimitPrice,
                        mStockParams.minPriceChange, "");
                String lowPrice = NumberUtils.formatPrice(mStockParams.lowerLimitPrice,
                        mStockParams.minPriceChange, "");
                if (TextUtils.isEmpty(upperPrice) || TextUtils.isEmpty(lowPrice)) {
                    ToastUtils.showRes(R.string.price_error);
                    return;
                }
            }
            // Emptying the field runs the price watcher first, which prices the buttons from the
            // old hint; the new hint and the call that follows then reprice them for the new code.
            stockPriceView.setText(null);
            stockPriceView.setHint(PriceTradeUtil.getPriceTypeLabel(code, getContext()));
            String keepEvenPriceTxt = tvMoneyEvenSale.getText().toString();
            setTradeButtonTextsByPosition(code, !(TextUtils.equals(keepEvenPriceTxt,
                    getResources().getString(R.string.wuchicang))
                    || TextUtils.equals(keepEvenPriceTxt, getResources().getString(R.string.wucangwei))
                    || TextUtils.equals(keepEvenPriceTxt, getResources().getString(R.string.suocang))));
        }
        // With no typed price, the next quote update may refresh the button prices.
        hasPriceInput = false;
    }

    /**
     * 根据价格类型计算买多、买空、平仓三个按钮上的价格并显示
     */
    private void setTradeButtonTextsByPosition(int priceType, boolean flag) {
        String closePrice = tvMoneyEvenSale.getText().toString();
        int position;
        // Holdings are consulted only when the caller allows it and a contract is selected.
        // Otherwise position stays -1 and the current pingcang text is passed on as the close
        // price.
        if (flag && stockNameView.getTag() != null) {
            StockItem2 stockInfo = (StockItem2) stockNameView.getTag();
            boolean hasChiCang = chiCangTable != null
                    && chiCangTable.isHasChiCangData()
                    && stockInfo != null;
            if (hasChiCang) {
                // The status text may become wucangwei (no rows) or suocang (two rows, none
                // selected); otherwise the current text is kept.
                closePrice = getChiCangStatusText(stockInfo.getStockCode());
                position = getChiCangPosition(stockInfo.getStockCode());
            } else {
                closePrice = getResources().getString(R.string.wuchicang);
                position = -1;
            }
        } else {
            position = -1;
        }
        // getPriceFromTable returns the typed price whenever the field is non-empty, so with a
        // typed price all three of these values are that price; only an empty field reads quote
        // slots 0, 4 and 2.
        String latestPrice = getPriceFromTable(0);
        if (latestPrice == null) {
            latestPrice = "--";
        }
        String price4 = getPriceFromTable(4);
        if (price4 == null) {
            price4 = "--";
        }
        String price2 = getPriceFromTable(2);
        if (price2 == null) {
            price2 = "--";
        }

        // The slot-4 price is passed as the maiduo price and the slot-2 price as the maikong
        // price.
        String[] price = computeOrderPrices(priceType, position, price4, price2, closePrice, latestPrice);
        setThreePrices(price[0], price[1], price[2]);
    }

    /**
     * 计算买多、买空、平仓三个按钮的价格。
     *
     * @param priceType      价格类型代码
     * @param position       持仓方向（1多，2空，其他无持仓）
     * @param maiduoPrice    买多价格
     * @param maikongPrice   买空价格
     * @param pingcangPrice  平仓价格
     * @param latestPrice    输入框或最新价
     * @return String[] {买多价格, 买空价格, 平仓价格}
     */
    private String[] computeOrderPrices(int priceType, int position, String maiduoPrice, String maikongPrice,
                                        String pingcangPrice, String latestPrice) {
        // Two branches: -60013 takes the limit prices, and every other code goes through the
        // switch. A code the switch does not list returns the inputs unchanged, including the -1
        // that getPriceTypeCode may return.
        if (priceType != -60013) {
            switch (priceType) {
                case -60007:
                    // All three buttons take latestPrice, but pingcang changes only while a
                    // holdings row is selected.
                    pingcangPrice = selectedChiCang != null ? latestPrice : pingcangPrice;
                    maiduoPrice = latestPrice;
                    maikongPrice = maiduoPrice;
                    break;
                case -60006:
                    // pingcang takes the opposite side's price. Example: maiduo 3561 and maikong
                    // 3560 with a long holding gives a pingcang price of 3560.
                    if (position == 1) {
                        pingcangPrice = maikongPrice;
                        break;
                    }
                    if (position == 2) {
                        pingcangPrice = maiduoPrice;
                    }
                    break;
                case -60005: {
                    // pingcang takes the same side's price, then the buy and sell prices swap.
                    // Example: maiduo 3561 and maikong 3560 with a long holding returns maiduo
                    // 3560, maikong 3561 and pingcang 3561.
                    if (position == 1) {
                        pingcangPrice = maiduoPrice;
                    } else if (position == 2) {
                        pingcangPrice = maikongPrice;
                    }
                    String temp = maikongPrice;
                    maikongPrice = maiduoPrice;
                    maiduoPrice = temp;
                    break;
                }
                default:
                    break;
            }
        } else {
            String upperPrice = NumberUtils.formatPrice(mStockParams.upperLimitPrice,
                    mStockParams.minPriceChange, "");
            String lowPrice = NumberUtils.formatPrice(mStockParams.lowerLimitPrice,
                    mStockParams.minPriceChange, "");
            // maiduo gets the upper limit and maikong the lower limit. pingcang gets the lower
            // limit for a long holding and the upper limit for a short one. If either limit is
            // missing, every input is returned unchanged.
            if (HexinUtils.isStringArrayValid(upperPrice, lowPrice)) {
                pingcangPrice = position == 1 ? lowPrice : position == 2 ? upperPrice : pingcangPrice;
                maikongPrice = lowPrice;
                maiduoPrice = upperPrice;
            }
        }
        return new String[]{maiduoPrice, maikongPrice, pingcangPrice};
    }

    /**
     * Returns 1 for long, 2 for short, -1 for none. One row decides by itself; two rows defer to
     * selectedChiCang; no rows or more than two rows give -1. Callers must have checked
     * chiCangTable for null.
     */
    private int getChiCangPosition(String stockCode) {
        List<ChiCangListModel> chiCangModles = chiCangTable
                .getChiCangListModlesByMetalCode(stockCode);
        if (ListUtils.isEmpty(chiCangModles)) {
            return -1;
        }
        if (chiCangModles.size() == 1) {
            ChiCangListModel model = chiCangModles.get(0);
            if (model != null && model.isLong()) {
                return 1;
            }
            if (model != null && model.isShort()) {
                return 2;
            }
            return -1;
        }
        if (chiCangModles.size() != 2) {
            return -1;
        }
        if (selectedChiCang != null && selectedChiCang.isLong()) {
            return 1;
        }
        if (selectedChiCang != null && selectedChiCang.isShort()) {
            return 2;
        }
        return -1;
    }

    /**
     * Starts from the text the pingcang button already shows, so any other status is kept as it
     * is.
     */
    private String getChiCangStatusText(String stockCode) {
        String statusText = tvMoneyEvenSale.getText().toString();
        List<ChiCangListModel> chiCangModles = chiCangTable
                .getChiCangListModlesByMetalCode(stockCode);
        if (ListUtils.isEmpty(chiCangModles)) {
            statusText = getResources().getString(R.string.wucangwei);
        } else if (chiCangModles.size() == 2 && selectedChiCang == null) {
            statusText = getResources().getString(R.string.suocang);
        }
        return statusText;
    }

    /**
     * Relabels the three buttons from the holdings of the selected contract. The default state 3
     * and 3 gives the plain labels.
     */
    private void refreshTradeButtons() {
        Object selObject = stockNameView.getTag();
        int positionState = 3;
        int lockState = 3;
        if (selObject != null) {
            StockItem2 stockInfo = (StockItem2) stockNameView.getTag();
            boolean hasChiCang = chiCangTable != null
                    && chiCangTable.isHasChiCangData()
                    && stockInfo != null;
            if (hasChiCang) {
                List<ChiCangListModel> chiCangModles = chiCangTable
                        .getChiCangListModlesByMetalCode(stockInfo.getStockCode());
                if (ListUtils.isNotEmpty(chiCangModles)) {
                    int[] item = getButtonStates(chiCangModles);
                    positionState = item[0];
                    lockState = item[1];
                }
            }
        }
        setTradeButtonTexts(positionState, lockState);
    }

    /**
     * Returns {positionState, lockState}. Example: a long and a short row with the short one
     * selected gives {2, 2}; the same rows with nothing selected give {4, 3}; a single long row
     * gives {1, 3}.
     */
    private int[] getButtonStates(List<ChiCangListModel> chiCangModles) {
        int[] item = {3, 3};
        int size = chiCangModles.size();
        if (size == 1) {
            ChiCangListModel chicangModel = chiCangModles.get(0);
            if (chicangModel != null && chicangModel.isLong()) {
                item[0] = 1;
            } else if (chicangModel != null && chicangModel.isShort()) {
                item[0] = 2;
            }
        } else if (size == 2) {
            item[0] = 4;
            if (selectedChiCang != null) {
                if (selectedChiCang.isLong()) {
                    item[0] = 1;
                    item[1] = 1;
                } else if (selectedChiCang.isShort()) {
                    item[0] = 2;
                    item[1] = 2;
                }
            }
        }
        return item;
    }

    /**
     * 设置三个交易按钮的文字
     *
     * @param positionState 持仓状态：1 多仓，2 空仓，4 多空都有，其他无持仓
     * @param lockState     选中持仓的方向：1 多，2 空
     */
    private void setTradeButtonTexts(int positionState, int lockState) {
        String maiduoText = getResources().getString(R.string.weituo_btn_txt_maiduo);
        String maikongText = getResources().getString(R.string.weituo_btn_txt_maikong);
        String pingcangText = getResources().getString(R.string.pingcang);
        // lockState wins over positionState. Both lockState branches give the jiaduo and jiakong
        // labels and differ only in the pingcang label.
        if (lockState == 2) {
            maiduoText = getResources().getString(R.string.weituo_btn_txt_jiaduo);
            maikongText = getResources().getString(R.string.weituo_btn_txt_jiakong);
            pingcangText = getResources().getString(R.string.weituo_btn_txt_pingkong);
        } else if (lockState == 1) {
            maiduoText = getResources().getString(R.string.weituo_btn_txt_jiaduo);
            maikongText = getResources().getString(R.string.weituo_btn_txt_jiakong);
            pingcangText = getResources().getString(R.string.weituo_btn_txt_pingduo);
        } else if (positionState == 4) {
            maiduoText = getResources().getString(R.string.weituo_btn_txt_jiaduo);
            maikongText = getResources().getString(R.string.weituo_btn_txt_jiakong);
            pingcangText = getResources().getString(R.string.pingcang);
        } else if (positionState == 1) {
            maiduoText = getResources().getString(R.string.weituo_btn_txt_jiaduo);
            maikongText = getResources().getString(R.string.weituo_btn_txt_suocang);
            pingcangText = getResources().getString(R.string.pingcang);
        } else if (positionState == 2) {
            maiduoText = getResources().getString(R.string.weituo_btn_txt_suocang);
            maikongText = getResources().getString(R.string.weituo_btn_txt_jiakong);
            pingcangText = getResources().getString(R.string.pingcang);
        }
        tvMaiduoBtn.setText(maiduoText);
        tvMaikongBtn.setText(maikongText);
        tvPingcangBtn.setText(pingcangText);
    }

    /**
     * Only key-down events are handled; others return false. For the back key, the result of
     * dismissKeyboard replaces the result from the superclass.
     */
    private boolean handleKeyEvent(int code, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean res = super.onKeyDown(code, event);
            if (code == KeyEvent.KEYCODE_BACK) {
                if (keyboard != null) {
                    res = keyboard.dismissKeyboard();
                }
            }
            return res;
        }
        return false;
    }

    /**
     * Setting the text runs the price watcher, so every caller also triggers validation and
     * repricing.
     */
    private void setPriceText(String text, boolean setCursorToEnd) {
        stockPriceView.setText(text);
        if (setCursorToEnd) {
            stockPriceView.setSelection(stockPriceView.getText().length());
        }
    }

    /**
     * Setting the text runs the volume watcher, which refreshes the margin or max-quantity line.
     */
    private void setVolumeText(String text, boolean setCursorToEnd) {
        stockVolumeView.setText(text);
        if (setCursorToEnd) {
            stockVolumeView
                    .setSelection(stockVolumeView.getText().length());
        }
    }

    private void setPriceBuy(String value) {
        tvMoneyBuy.setText(value);
    }

    private void setPriceSell(String value) {
        tvMoneySale.setText(value);
    }

    private void setPriceClose(String value) {
        tvMoneyEvenSale.setText(value);
    }

    private void setThreePrices(String moneyBuy, String moneySale,
                                String moneyEvenSale) {
        setPriceBuy(moneyBuy);
        setPriceSell(moneySale);
        setPriceClose(moneyEvenSale);
    }

    /**
     * The close price is written only when targetFlag is true, so the status text on the pingcang
     * button survives.
     */
    private void setPricesWithClose(String moneyBuy, String moneySale,
                                    String moneyEvenSale, boolean targetFlag) {
        setPriceBuy(moneyBuy);
        setPriceSell(moneySale);
        if (targetFlag) {
            setPriceClose(moneyEvenSale);
        }
    }

    private void setAccountInfo(String quanyi, String available,
                                String usageRate) {
        // Equity and available money go through formatWanUnit; the usage rate is shown as given.
        tvQuanyi.setText(TradeCalcUtil.formatWanUnit(quanyi));
        tvAvailable.setText(TradeCalcUtil.formatWanUnit(available));
        tvUsageRate.setText(usageRate);
    }

    /**
     * Dispatches by view id. handleSpecialKey also calls this method directly with the +/-
     * buttons.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == typeLayout.getId()
                || viewId == stockNameView.getId()) {
            onStockSelectClick();
        } else if (viewId == searchBtn.getId()) {
            openSearchPage();
        } else if (viewId == subPriceBtn.getId()) {
            adjustPrice(false);
        } else if (viewId == addPriceBtn.getId()) {
            adjustPrice(true);
        } else if (viewId == subQuantityBtn.getId()) {
            adjustQuantity(false);
        } else if (viewId == addQuantityBtn.getId()) {
            adjustQuantity(true);
        } else if (viewId == maiduoLayout.getId()) {
            onTradeTypeClick(v, ".maiduo");
        } else if (viewId == maikongLayout.getId()) {
            onTradeTypeClick(v, ".maikong");
        } else if (viewId == pingcangLayout.getId()) {
            onTradeTypeClick(v, ".pingcang");
        } else if (viewId == fenshiPage.getId() || viewId == fenshiHeadView.getId()) {
            goToFenshiPage();
        }
    }

    private void adjustQuantity(boolean add) {
        String txt = stockVolumeView.getText().toString();
        if (add) {
            increaseQuantity(txt);
        } else {
            decreaseQuantity(txt);
        }
        // Runs after the step, so a step started by a keyboard key is still logged with the false
        // value set by handleSpecialKey.
        userTriggered = true;
    }

    private void increaseQuantity(String txt) {
        // An empty field counts as 0, so the first plus gives "1".
        if (TextUtils.isEmpty(txt)) {
            txt = "0";
        }
        if (NumberUtils.isNumeric(txt)) {
            String toSet = String.valueOf(NumberUtils.toInt(txt, 0) + 1);
            // Input is capped at 8 characters: "99999999" + 1 would give 9 digits, so a toast is
            // shown and the old text is written back.
            if (toSet.length() <= 8) {
                setVolumeText(toSet, true);
            } else {
                ToastUtils.show(getResources().getString(
                        R.string.flashorder_input_exceed_max_length));
                setVolumeText(txt, true);
            }
        }
        PriceTradeUtil.logOperation("shoushujia", userTriggered);
    }

    private void decreaseQuantity(String txt) {
        if (NumberUtils.isNumeric(txt)) {
            int txt2Int = NumberUtils.toInt(txt, 0);
            // Never steps below 1: "1" stays "1", and "0" stays "0" because 0 - 1 is below 1.
            // Non-numeric text is left unchanged, but the step is still logged.
            int toSetInt = (txt2Int - 1) < 1 ? txt2Int : (txt2Int - 1);
            String toSet = String.valueOf(toSetInt);
            if (toSet.length() <= 8) {
                setVolumeText(toSet, true);
            } else {
                ToastUtils.showWithDuration(getResources().getString(
                        R.string.flashorder_input_exceed_max_length), 2000);
                setVolumeText(txt, true);
            }
        }
        PriceTradeUtil.logOperation("shoushujian", userTriggered);
    }

    private void adjustPrice(boolean add) {
        // A button step must not count as a first input, which would make the next typed character
        // replace the stepped price.
        if (priceFocused) {
            priceFocused = false;
        }
        hasPriceInput = true;
        // When checkSelectStock reports true for stockNameView, nothing changes, although
        // hasPriceInput has already been set.
        if (PriceTradeUtil.checkSelectStock(stockNameView)) {
            return;
        }
        // Steps from the typed price, or from quote slot 0 when the field is empty.
        String txt = getPriceFromTable(0);
        if (add) {
            increasePrice(txt);
        } else {
            decreasePrice(txt);
        }
        userTriggered = true;
    }

    private void increasePrice(String txt) {
        if (NumberUtils.isNumeric(txt)) {
            // Adds one tick, or 1 when the tick is unknown, and rounds to the tick. Example: 3560
            // with tick 5 gives 3565.
            String toSet = PriceTradeUtil.calcPriceText(NumberUtils.toDouble(txt, 0L)
                    + (mStockParams.minPriceChange != -1.0 ? mStockParams.minPriceChange : 1.0),
                    mStockParams.minPriceChange);
            if (toSet != null && toSet.length() <= 8) {
                setPriceText(toSet, true);
            } else {
                ToastUtils.showWithDuration(getResources().getString(
                        R.string.flashorder_input_exceed_max_length), 2000);
                setPriceText(txt, true);
            }
        } else if (mStockParams.minPriceChange != -1.0) {
            setPriceText(PriceTradeUtil.calcPriceText(mStockParams.minPriceChange,
                    mStockParams.minPriceChange), true);
        } else {
            setPriceText(String.valueOf(1), true);
        }
        PriceTradeUtil.logOperation("jiagejia", userTriggered);
    }

    private void decreasePrice(String txt) {
        if (NumberUtils.isNumeric(txt)) {
            double txt2Double = NumberUtils.toDouble(txt, 0L);
            double changeUnit = mStockParams.minPriceChange;
            double toSetDouble = txt2Double - (changeUnit == -1.0 ? 1.0 : changeUnit);
            // Clamped at zero: 3 with tick 5 gives 0, not -2.
            if (!(toSetDouble > 0.0)) {
                toSetDouble = 0.0;
            }
            String toSet = PriceTradeUtil.calcPriceText(toSetDouble, mStockParams.minPriceChange);
            if (toSet != null && toSet.length() <= 8) {
                setPriceText(toSet, true);
            } else {
                ToastUtils.showWithDuration(getResources().getString(
                        R.string.flashorder_input_exceed_max_length), 2000);
                setPriceText(txt, true);
            }
        }
        PriceTradeUtil.logOperation("jiagejian", userTriggered);
    }

    private void onStockSelectClick() {
        // Any open keyboard is dismissed before the contract list or search page opens.
        clearPriceFocus();
        // The list dialog is offered only when there are self-selected contracts; otherwise the
        // search page opens.
        if (ListUtils.isNotEmpty(TradeCalcUtil.getSelfStockList())) {
            showStockSelectDialog();
            BehaviorTracker.trackClick("heyuelan", true);
        } else {
            openSearchPage();
        }
    }

    private void openSearchPage() {
        BehaviorTracker.trackClick("heyuelan.sousuo", true);
        HexinUtils.pageJump(12006);
    }

    private void onTradeTypeClick(View v, String type) {
        // A tap on a trade button while the guide shows is tracked with the button's suffix and
        // closes the guide; the order path then runs as usual.
        if (isGuideShowing()) {
            BehaviorTracker.trackClick("monijiaoyi_yindao" + type, false);
            closeGuide();
        }
        onTradeLayoutClick(v);
    }

    private void setPriceBackground(boolean selected) {
        stockPriceView.setSelected(selected);
    }

    private void setVolumeBackground(boolean selected) {
        stockVolumeView.setSelected(selected);
    }

    private String getCurrentPriceForCalculateBZJ() {
        String price = stockPriceView.getText().toString();
        // Text that is empty or only whitespace falls back to quote slot 0.
        return TextUtils.isEmpty(price) || TextUtils.isEmpty(price.trim()) ? stockPrice.getCurrenrPrice(0) : price;
    }

    @Nullable
    private String getPriceFromTable(int index) {
        // Side effect: with an integer tick, a typed price containing a dot is cleared before it
        // is read, which also runs the price watcher.
        clearInvalidDecimalPrice();
        String price = stockPriceView.getText().toString();
        if (!TextUtils.isEmpty(price)) {
            return price;
        }
        return stockPrice.getCurrenrPrice(index);
    }

    private void clearPriceFocus() {
        if (keyboard != null && keyboard.isKeyboardShowing()) {
            keyboard.dismissKeyboard();
        }
        clearFocus();
    }

    private void onTradeLayoutClick(View v) {
        clearPriceFocus();
        // The maiduo layout sends code 4041, the maikong layout 4042, and the pingcang layout has
        // its own path.
        final int transactionLayoutId = v.getId();
        if (transactionLayoutId == maiduoLayout.getId()) {
            requestOrderForType(4041);
        } else if (transactionLayoutId == maikongLayout.getId()) {
            requestOrderForType(4042);
        } else if (transactionLayoutId == pingcangLayout.getId()) {
            onPingcangClick();
        }
    }

    /**
     * 请求下单
     */
    private void requestOrderForType(int languesPrice) {
        // Checks run in this order: current account, selected contract, code and name, then price
        // and quantity through checkOrderInput. The first failure stops the order. The price comes
        // from resolveOrderPrice for this code and the current field or quote.
        String stockQuantity = stockVolumeView.getText().toString();
        String transactionPriceTxt = PriceTradeUtil.resolveOrderPrice(languesPrice,
                stockPriceView, stockPrice, mStockParams, getContext());
        // Without a current account the user is sent to the open-account page and nothing is sent.
        if (TextUtils.isEmpty(MiddlewareProxy.getCurrentAccount())) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            return;
        }
        StockItem2 stockItem = (StockItem2) stockNameView.getTag();
        if (stockItem == null) {
            return;
        }
        boolean preCheck = HexinUtils.isStringArrayValid(stockItem.getStockCode(), stockItem.getStockName())
                && PriceTradeUtil.checkOrderInput(transactionPriceTxt, stockQuantity,
                getContext(), mStockParams.minPriceChange);
        if (!preCheck) {
            return;
        }
        String stockName = stockItem.getStockName();
        String marketId = stockItem.getMarketId();
        // Market "129" is identified by contract code; every other market by contract name.
        String stockIdField = TextUtils.equals("129", marketId) ? stockItem.getStockCode() : stockName;
        requestOrder(stockItem.getStockCode(), languesPrice, transactionPriceTxt,
                NumberUtils.toInt(stockQuantity, 0), stockIdField, marketId);
    }

    // 处理平仓按钮的点击
    private void onPingcangClick() {
        // Closes holdings of the selected contract. With two rows it goes to the two-position
        // path; with one row, or more than two, the first row is closed directly.
        if (stockNameView.getTag() == null) {
            ToastUtils.show(getResources().getString(R.string.no_stock_pingcang));
            return;
        }
        StockItem2 stockInfo = (StockItem2) stockNameView.getTag();
        if (TextUtils.isEmpty(stockInfo.getStockCode())) {
            return;
        }
        if (chiCangTable == null) {
            return;
        }
        List<ChiCangListModel> chiCangModles = chiCangTable
                .getChiCangListModlesByMetalCode(stockInfo.getStockCode());
        if (ListUtils.isEmpty(chiCangModles)) {
            ToastUtils.show(getResources().getString(R.string.no_stock_pingcang));
            return;
        }
        String stockQuantity = stockVolumeView.getText().toString();
        if (chiCangModles.size() == 2) {
            onTwoPositionPingcang(chiCangModles, stockQuantity);
        } else {
            openPingcangDialog(chiCangModles, stockQuantity);
        }
    }

    /**
     * No dialog is shown here despite the name: the first row is closed directly, with code 4043
     * for a long row and 4044 otherwise, once the price and an integer quantity pass the checks.
     */
    private void openPingcangDialog(List<ChiCangListModel> chiCangModles, String stockQuantity) {
        ChiCangListModel chiCangItem1 = chiCangModles.get(0);
        int llType;
        if (chiCangItem1.isLong()) {
            llType = 4043;
        } else {
            llType = 4044;
        }
        String transactionPriceTxt = PriceTradeUtil.resolveOrderPrice(llType,
                stockPriceView, stockPrice, mStockParams, getContext());
        boolean totalCheck = PriceTradeUtil.checkOrderInput(
                transactionPriceTxt, stockQuantity, getContext(),
                mStockParams.minPriceChange)
                && NumberUtils.isInteger(stockQuantity);
        if (!totalCheck) {
            return;
        }
        submitPingcangOrder(chiCangItem1, llType, transactionPriceTxt, NumberUtils.toInt(stockQuantity, 0));
    }

    /**
     * 持仓中有两条数据
     */
    private void onTwoPositionPingcang(List<ChiCangListModel> chiCangModles, String stockQuantity) {
        // Both prices are resolved up front, since the selector may show both positions.
        String langesPriceDuo = PriceTradeUtil.resolveOrderPrice(
                4043, stockPriceView, stockPrice, mStockParams, getContext());
        String langesPriceKong = PriceTradeUtil.resolveOrderPrice(
                4044, stockPriceView, stockPrice, mStockParams, getContext());
        if (selectedChiCang != null) {
            pingcangForSelected(langesPriceDuo, langesPriceKong, stockQuantity);
        } else {
            pingcangBothPositions(chiCangModles, langesPriceDuo, langesPriceKong, stockQuantity);
        }
    }

    private void pingcangForSelected(String langesPriceDuo, String langesPriceKong, String stockQuantity) {
        // The selected row decides both the code and which of the two prices is used; price,
        // quantity and integer checks must all pass before submitting.
        int llType = selectedChiCang.isLong() ? 4043 : 4044;
        String transactionPriceTxt = langesPriceDuo;
        if (!selectedChiCang.isLong()) {
            transactionPriceTxt = langesPriceKong;
        }
        boolean quantityCheck = PriceTradeUtil.checkPriceValid(
                transactionPriceTxt, getContext(),
                mStockParams.minPriceChange)
                && PriceTradeUtil.checkVolumeValid(stockQuantity, getContext())
                && NumberUtils.isInteger(stockQuantity);
        if (!quantityCheck) {
            return;
        }
        submitPingcangOrder(selectedChiCang, llType, transactionPriceTxt, NumberUtils.toInt(stockQuantity, 0));
    }

    private void pingcangBothPositions(List<ChiCangListModel> chiCangModles, String langesPriceDuo,
                                       String langesPriceKong, String stockQuantity) {
        ChiCangListModel longItem;
        ChiCangListModel shortItem;
        // Assumes one long and one short row: when the first row is not long, it is treated as the
        // short one and the second as the long one.
        if (chiCangModles.get(0).isLong()) {
            longItem = chiCangModles.get(0);
            shortItem = chiCangModles.get(1);
        } else {
            shortItem = chiCangModles.get(0);
            longItem = chiCangModles.get(1);
        }
        boolean quantityCheck = PriceTradeUtil.checkVolumeValid(stockQuantity, getContext())
                && PriceTradeUtil.checkPriceValid(langesPriceDuo, getContext(),
                mStockParams.minPriceChange)
                && PriceTradeUtil.checkPriceValid(langesPriceKong, getContext(),
                mStockParams.minPriceChange);
        if (!quantityCheck) {
            return;
        }
        openPingcangSelector(longItem, shortItem, langesPriceDuo, langesPriceKong, stockQuantity);
    }

    private void openPingcangSelector(ChiCangListModel chiCangItem1, ChiCangListModel chiCangItem2,
                                      String langesPriceDuo, String langesPriceKong, String stockQuantity) {
        // The selector submits the chosen row and then dismisses itself. Title, divider lines and
        // button bar are hidden, so the selector rows are the only controls.
        pingcangDialog = DialogFactory2.getInstance().showPingCangDialog(getContext(),
                chiCangItem1, chiCangItem2, langesPriceDuo, langesPriceKong,
                stockQuantity, new PingCangSelectorView.OnPingcangSelectListener() {
            @Override
            public void onSelect(ChiCangListModel chicangModel, int langesPrice, String price, int number) {
                submitPingcangOrder(chicangModel, langesPrice, price, number);
                if (pingcangDialog != null && pingcangDialog.isShowing()) {
                    pingcangDialog.dismiss();
                }
            }
        });
        pingcangDialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        pingcangDialog.findViewById(R.id.top_line).setVisibility(View.GONE);
        pingcangDialog.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        pingcangDialog.findViewById(R.id.dialog_btn_layout).setVisibility(View.GONE);

        if (pingcangDialog.isShowing()) {
            pingcangDialog.dismiss();
        }
        pingcangDialog.show();
        BehaviorTracker.trackClick("pcxuanze", true);
    }

    /**
     * 提交平仓
     */
    private void submitPingcangOrder(ChiCangListModel chiCangItem, int languesPrice, String price, int volume) {
        // Shared last step of every close path. It requires an account and an integer available
        // quantity, and it rejects a volume above what is available. Example: available "3" and
        // volume 5 gives the pingcang_not_enough toast.
        if (TextUtils.isEmpty(MiddlewareProxy.getCurrentAccount())) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            return;
        }
        String availableStr = chiCangItem.getAvailableQuantity();
        // 平仓数量非法
        if (!NumberUtils.isInteger(availableStr)) {
            ToastUtils.showRes(R.string.chicang_data_error2);
            return;
        }
        if (volume > NumberUtils.toInt(availableStr, 0)) {
            ToastUtils.show(getResources().getString(R.string.pingcang_not_enough));
            return;
        }
        String stockCode = chiCangItem.getContractCode();
        String marketId = chiCangItem.getMarketId();
        String stockIdField = chiCangItem.getStockName();
        if (TextUtils.equals("129", marketId)) {
            stockIdField = stockCode;
        }
        // Market "65" needs today's quantity so that requestOrderWithMin can split the volume; a
        // non-integer value aborts with a toast.
        if (TextUtils.equals(marketId, "65")) {
            String chiCangNumStr = chiCangItem.getTodayQuantity();
            if (!NumberUtils.isInteger(chiCangNumStr)) {
                ToastUtils.showRes(R.string.chicang_data_error);
                return;
            }
            requestOrderWithMin(stockCode, languesPrice, price, volume,
                    stockIdField, marketId, NumberUtils.toInt(chiCangNumStr, 0));
        } else if (TextUtils.equals(marketId, "129")) {
            requestOrder(stockCode, languesPrice, price, volume, stockCode, marketId);
        } else {
            requestOrder(stockCode, languesPrice, price, volume, stockIdField, marketId);
        }
    }

    /**
     * Entry point for fanshou orders; without a current account it jumps to the open-account page
     * instead.
     */
    private void submitPingcangForAccount(ChiCangListModel chiCangItem, int languesPrice, String price,
                                          String stockQuantity, int sellIntStockQuntity) {
        if (TextUtils.isEmpty(MiddlewareProxy.getCurrentAccount())) {
            MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
        } else {
            submitPingcangDirect(chiCangItem, languesPrice, price, stockQuantity, sellIntStockQuntity);
        }
    }

    /**
     * Locks the buttons and posts message 4 to unlock them after 3 s, unless a message 2 reply
     * removes it first. Logged in, a confirm dialog is built locally with a minimum quantity of 0;
     * otherwise the text request 22801 is sent straight away.
     */
    private void requestOrder(String code, int langesPriceBuy, String price,
                              int sellNum, String id, String marketId) {
        setTradeButtonsEnabled(true);
        mHandler.removeMessages(4);
        sendHandlerMessage(4, null, 3000L);
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            showConfirmDialog(code, langesPriceBuy, price, sellNum, 0, id, marketId);
        } else {
            requestTradeOrder(code, langesPriceBuy, price, String.valueOf(sellNum), id, marketId);
        }
    }

    private void requestOrderWithMin(String code, int langesPriceBuy, String price, int sellNum,
                                     String id, String marketId, int chiCangNum) {
        setTradeButtonsEnabled(true);
        mHandler.removeMessages(4);
        sendHandlerMessage(4, null, 3000L);
        // 超出今仓的部分与今仓数量分开填写
        String otherStr = sellNum > chiCangNum ? sellNum - chiCangNum + ";" + chiCangNum : String.valueOf(sellNum);
        int minStock = Math.min(sellNum, chiCangNum);
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            showConfirmDialog(code, langesPriceBuy, price, sellNum, minStock, id, marketId);
        } else {
            requestTradeOrder(code, langesPriceBuy, price, otherStr, id, marketId);
        }
    }

    /**
     * Same locking as requestOrder. For market "65" the volume is split against today's quantity
     * as in requestOrderWithMin; other markets send the quantity as is with a minimum of 0. Logged
     * in, the struct is sent without a confirm dialog.
     */
    private void submitPingcangDirect(ChiCangListModel chiCangItem, int languesPrice, String price,
                                      String stockQuantity, int sellIntStockQuntity) {
        setTradeButtonsEnabled(true);
        mHandler.removeMessages(4);
        sendHandlerMessage(4, null, 3000L);
        int storkQuntity = NumberUtils.toInt(stockQuantity, 0);
        String otherCnt = chiCangItem.getTodayQuantity();
        int minStockQuntity;
        String otherStockQuntity;
        if (TextUtils.equals(chiCangItem.getMarketId(), "65")) {
            // 平仓数据非法
            if (!NumberUtils.isInteger(otherCnt)) {
                ToastUtils.showRes(R.string.chicang_data_error);
                return;
            }
            int chinCangStockCnt = NumberUtils.toInt(otherCnt, 0);
            otherStockQuntity = storkQuntity > chinCangStockCnt
                    ? storkQuntity - chinCangStockCnt + ";" + chinCangStockCnt : String.valueOf(stockQuantity);
            minStockQuntity = Math.min(chinCangStockCnt, storkQuntity);
        } else {
            otherStockQuntity = String.valueOf(stockQuantity);
            minStockQuntity = 0;
        }
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            submitChiCangOrder(chiCangItem, languesPrice, price, storkQuntity, minStockQuntity);
        } else {
            requestPingcangWithCtrl(chiCangItem, languesPrice, price, otherStockQuntity,
                    sellIntStockQuntity, stockQuantity);
        }
    }

    private void submitChiCangOrder(ChiCangListModel chiCangItem, int languesPrice, String price, int stockQuantity,
                                    int minQuantity) {
        String stockCode = chiCangItem.getContractCode();
        String marketId = chiCangItem.getMarketId();
        // Simulated accounts always send a minimum quantity of 0.
        sendStructRequest(TradeOrderUtils.buildCloseOrder(stockCode, languesPrice, price, stockQuantity,
                TradeCalcUtil.isSimulateAccount(WeituoAccountManager.getInstance().getCurrentAccount())
                        ? 0 : minQuantity, marketId, mStockParams.minPriceChange));
    }

    /**
     * 持仓反手下单请求
     */
    private void requestPingcangWithCtrl(ChiCangListModel item, int languesPrice, String price,
                                         String otherStockQuntity, int sellInt, String stockQuantity) {
        // Ten ctrl pairs, in order: code, order code, price, split quantity, contract name,
        // market, the constant "1", the opposite code, the full quantity, and the price again.
        String stockCode = item.getContractCode();
        String stockIdField = item.getStockName();
        String marketId = item.getMarketId();
        String data = String.format("ctrlcount=10\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34564\nctrlvalue_1=%2$s\nctrlid_2=34565\nctrlvalue_2=%3$s\nctrlid_3=34566\nctrlvalue_3=%4$s\nctrlid_4=34570\nctrlvalue_4=%5$s\nctrlid_5=34596\nctrlvalue_5=%6$s\nctrlid_6=34598\nctrlvalue_6=%7$s\nctrlid_7=34599\nctrlvalue_7=%8$s\nctrlid_8=34600\nctrlvalue_8=%9$s\nctrlid_9=34603\nctrlvalue_9=%10$s",
                stockCode, String.valueOf(languesPrice), price, otherStockQuntity, stockIdField, marketId, "1",
                Integer.valueOf(sellInt), stockQuantity, price);
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22826,
                ClientInstanceRegistry.getInstanceId(this), data);
    }

    /**
     * 构造下单确认信息
     */
    private void showConfirmDialog(String stockCode, int languesPrice, String price,
                                   int stockQuantity, int minQuantity, String stockIdField, String marketId) {
        // The message is built locally as id 3202 and goes through the handler like a server
        // reply, so handleOrderResult shows the same confirm dialog; its JSON parameters travel
        // with it to submitStructOrder.
        MessageStruct boc = new MessageStruct(1);
        boc.setId(3202);
        boc.setCaption(getResources().getString(R.string.weituo_confirm_order));
        boc.setContent(String.format(getResources().getString(R.string.weituo_confirm_content), stockIdField,
                price, TradeOrderUtils.getTradeTypeName(languesPrice, getContext()), Integer.valueOf(stockQuantity)));
        boc.setJsonParams(TradeOrderUtils.buildOrder(stockCode, languesPrice, price, stockQuantity,
                TradeCalcUtil.isSimulateAccount(WeituoAccountManager.getInstance().getCurrentAccount())
                        ? 0 : minQuantity, marketId));
        sendHandlerMessage(2, boc, 0L);
    }

    /**
     * 发送下单请求
     */
    private void requestTradeOrder(String stockCode, int langesPrice,
                                   String typePrice, String sellNumStr, String stockIdField, String marketId) {
        // Six ctrl pairs: code, order code, price, quantity text (which may be "a;b"), identifier
        // and market.
        String requestStr = String.format("ctrlcount=6\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34564\nctrlvalue_1=%2$s\nctrlid_2=34565\nctrlvalue_2=%3$s\nctrlid_3=34566\nctrlvalue_3=%4$s\r\nctrlid_4=34570\r\nctrlvalue_4=%5$s\r\nctrlid_5=34596\r\nctrlvalue_5=%6$s",
                stockCode, String.valueOf(langesPrice), typePrice, sellNumStr, stockIdField, marketId);
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22801,
                ClientInstanceRegistry.getInstanceId(this), requestStr);
    }

    /**
     * 发送下单Struct请求
     */
    private void submitStructOrder(SafeJsonObject struct) {
        // Records that a trade was placed before sending. When not logged in, only the 22802
        // request is sent and the struct is not used; a null struct while logged in sends nothing.
        SpSimulate.setHasTraded(true);
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            if (struct != null) {
                sendStructRequest(struct);
            }
        } else {
            requestTradeInfoPlaceholder();
        }
    }

    /**
     * 使用通讯接口发送下单数据
     */
    private void sendStructRequest(@NotNull SafeJsonObject struct) {
        // Only MessageStruct replies are forwarded, as message 2; other reply types are dropped.
        orderRequest = TradeServiceFacade.INSTANCE.insertCommonOrder(struct, new StructReceiver() {
            @Override
            public void receiveStruct(@NotNull ResponseData data) {
                if (data instanceof MessageStruct) {
                    MessageStruct boc = (MessageStruct) data;
                    sendHandlerMessage(2, boc, 0L);
                }
            }
        });
    }

    private void requestTradeInfoPlaceholder() {
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22802,
                ClientInstanceRegistry.getInstanceId(this), "");
    }

    @Override
    public void receive(ResponseData stuff) {
        // Quote packets arriving while in background are dropped; messages are always forwarded,
        // so order results are not lost.
        if (stuff instanceof DataPacket) {
            if (inBackground) {
                return;
            }
            sendHandlerMessage(1, (DataPacket) stuff, 0L);
        } else if (stuff instanceof MessageStruct) {
            sendHandlerMessage(2, (MessageStruct) stuff, 0L);
        }
    }

    /**
     * Button 0 opens the gaijia dialog with the entrust price rounded to the tick. Button 1 opens
     * the follow-up dialog. Button 2 re-prices at once with the quote price chosen by
     * getPriceByTradeType for this order's code.
     */
    @Override
    public void onGuaDanFunctionClick(int btnFlag, Object object) {
        if (guaDanTable != null && object instanceof GuaDanListModel) {
            GuaDanListModel guaDanItem = (GuaDanListModel) object;
            AppLog.e("Transaction", "kaipingFlag: " + guaDanItem.getKaipingFlag() + "  duokongType: "
                    + guaDanItem.getDuokongType());
            int operate = PriceTradeUtil.getTradeTypeCode(guaDanItem.getKaipingFlag(), guaDanItem.getDuokongType());
            if (btnFlag == 0) {
                guaDanTable.showGaijiaDialog(guaDanItem.getStockName(), guaDanItem.getEntrustNo(),
                        PriceTradeUtil.calcPriceText(CommonKt.parseDoubleOr(guaDanItem.getEntrustPrice(), 0.0),
                                mStockParams.minPriceChange),
                        stockPrice, guaDanItem.getMarketId(), mStockParams, operate);
            } else if (btnFlag == 1) {
                guaDanTable.showFollowUpDialog(guaDanItem);
            } else if (btnFlag == 2) {
                String szPrice = PriceTradeUtil.getPriceByTradeType(operate, stockPrice);
                AppLog.e("Transaction", "duishouJia:  " + (szPrice == null ? "null" : szPrice));
                guaDanTable.gaiJiaRequest(szPrice, mStockParams.minPriceChange, true);
            }
        }
    }

    /**
     * Fallback order: the current contract, then the first holdings row, then the first
     * self-selected contract.
     */
    private void refreshDisplayedStock() {
        StockItem2 stockInfo = (StockItem2) stockNameView.getTag();
        if (stockInfo != null) {
            updateStockPanel(stockInfo);
        } else if (chiCangTable != null && chiCangTable.isHasChiCangData()) {
            showFirstChiCangStock();
        } else {
            showDefaultStock();
        }
    }

    /**
     * 刷新当前选中合约的面板展示
     */
    private void updateStockPanel(@NotNull StockItem2 stockInfo) {
        // Called with true, so holdings are consulted for the pingcang text.
        setTradeButtonTextsByPosition(PriceTradeUtil.getPriceTypeCode(stockPriceView
                .getHint().toString(), getContext()), true);
        refreshTradeButtons();
        updateChiCangPrices(stockInfo.getStockCode());
    }

    /**
     * The caller has checked isHasChiCangData, so the list is expected to have at least one row.
     */
    private void showFirstChiCangStock() {
        ChiCangListModel chiCangListModel = chiCangTable.getChiCangListModels().get(0);
        selectStock(TradeCalcUtil.createStockItem(chiCangListModel.getStockName(),
                chiCangListModel.getContractCode(), chiCangListModel.getMarketId()));
        updateChiCangPrices(chiCangListModel.getContractCode());
    }

    /**
     * Uses the first self-selected contract, but only if MainContractManager still knows it.
     * Otherwise the selector placeholder is shown and the keyboard tips become "--".
     */
    private void showDefaultStock() {
        boolean hasSelfStock = ListUtils.isNotEmpty(TradeCalcUtil.getSelfStockList());
        StockItem2 selectedStock = null;
        StockItem2 localLastChooseItem;
        // 从自选股中读第一个
        if (hasSelfStock) {
            localLastChooseItem = TradeCalcUtil.getSelfStockList().get(0);
        } else {
            localLastChooseItem = null;
        }
        if (localLastChooseItem != null) {
            EQBasicStockInfo stockInfo = MainContractManager.getInstance().findStockInfo(
                    localLastChooseItem.getStockCode(), localLastChooseItem.getMarketId());
            if (stockInfo != null) {
                selectedStock = TradeCalcUtil.createStockItem(stockInfo.getName(),
                        stockInfo.getCode(), stockInfo.getMarket());
            }
        } else {
            selectedStock = localLastChooseItem;
        }
        if (selectedStock != null) {
            selectStock(selectedStock);
            setKeyboardTips("0", "0");
        } else {
            stockNameView.showStockName("",
                    getResources().getString(R.string.trade_stock_selector_text), "",
                    stockSelectListener);
            setKeyboardTips("--", "--");
        }
    }

    /**
     * Each long row writes longAvailable and every other row writes shortAvailable; with two rows
     * in the same direction the later one wins. No holdings data leaves both at "0".
     */
    private void updateChiCangPrices(String stockCode) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        String longAvailable = "0";
        String shortAvailable = "0";
        List<ChiCangListModel> listModels;
        if (chiCangTable != null && chiCangTable.isHasChiCangData()
                && (listModels = chiCangTable.getChiCangListModlesByMetalCode(stockCode)) != null) {
            for (ChiCangListModel itemModel : listModels) {
                if (itemModel.isLong()) {
                    longAvailable = itemModel.getAvailableQuantity();
                    continue;
                }
                shortAvailable = itemModel.getAvailableQuantity();
            }
        }
        setKeyboardTips(longAvailable, shortAvailable);
    }

    /**
     * 设置当前账户可用持仓量
     */
    private void setKeyboardTips(String longAvailable, String shortAvailable) {
        // These two fields feed the keyboard header and the shortcut keys that fill the volume.
        TransactionModel params = mStockParams;
        params.longAvailable = longAvailable;
        params.shortAvailable = shortAvailable;
    }

    /**
     * Views must exist before any lifecycle call, so they are bound here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onForeground() {
        // The steps run in order. A pending auto-refresh flag sends the page straight to
        // background. Without a ready account the method returns after setting up the keyboard.
        // Otherwise a changed account is cleared first, and then quotes, account figures, tables,
        // notices, listeners and guides are refreshed.
        ConditionManager.Companion.getInstance().setConditionInfo((ConditionInfo) null);
        isForeground = true;
        if (isKeepScreenOn()) {
            setKeepScreenOn(true);
        }
        checkMoniLogin();
        applyTheme();
        if (searchDialog != null) {
            searchDialog.refreshData();
        }
        // An auto-refresh request makes this call act as onBackground instead, and consumes the
        // flag.
        if (handleRuntimeFlag()) {
            return;
        }
        inBackground = false;
        setImeActionDone();
        initKeyboard();
        hasPriceInput = false;
        if (!isAccountReady()) {
            return;
        }
        checkAccountChanged();
        if (MoniGameAccountManager.getInstance().isPending()) {
            MoniGameAccountManager.getInstance().setPending(false);
            if (currentAccount != null && currentAccount.isDefaultBranch()) {
                ToastUtils.show(getResources().getString(R.string.changeMoniGameAccount));
            }
        }
        // Passing false unlocks the three buttons.
        setTradeButtonsEnabled(false);
        // Requests the account figures, the quote of the selected contract and the trade date, but
        // not the history tables.
        refreshByFlags(false, true, true, false, true);
        if (tabView != null) {
            tabView.onForeground();
            refreshTabsOnForeground();
        }
        if (chiCangTable != null) {
            chiCangTable.refreshChiCangTable();
        }
        getNoticeDialog().loadNotices();
        registerAccountListener();
        TransactionBackReport.getInstance().addListener(this);
        if (openAccountGuide != null) {
            openAccountGuide.onForeground();
        }
        showGuide();
        SpGuideRecode.INSTANCE.setHasIntoTradeLayout(true);
        if (fenshiPage != null) {
            fenshiPage.onForeground();
        }
        showChiCangGuideDelayed();
    }

    /**
     * Shows the holdings guide after 0 ms on a simulated account or 1.5 s otherwise, hides it
     * again 4 s later, and records it as shown. Posting on guideHandler lets onBackground and
     * onRemove cancel both steps.
     */
    private void showChiCangGuideDelayed() {
        if (!isForeground) {
            return;
        }
        if (guideHandler == null) {
            guideHandler = new GuideHandler(Looper.getMainLooper(), this);
        }
        long delay = TradeCalcUtil.isCurrentSimulated() ? 0L : 1500L;
        guideHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!shouldShowChiCangGuide()) {
                    return;
                }
                chicangGuide.setVisibility(View.VISIBLE);
                chicangGuide.initView();
                guideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chicangGuide.setVisibility(View.GONE);
                    }
                }, 4000L);
                SpGuideRecode.INSTANCE.setChiCangGuideShown(true);
            }
        }, delay);
    }

    private boolean shouldShowChiCangGuide() {
        // Never shown once holdings sync to self-selected is on or that setting has been changed,
        // or while the guide is disabled (until the first trade report, and after its button).
        if (SpUserActionPersistence.INSTANCE.getSyncToSelf() || SpGuideRecode.INSTANCE.getHasShowSyncToSelfInTrade()
                || SpUserActionPersistence.INSTANCE.getHasSyncToSelf()) {
            return false;
        }
        // Blocked by the contract list, the login dialog or the keyboard; a block also ends
        // isForeground for this visit.
        boolean blocked = (searchDialog != null && searchDialog.isShowing()) || loginDialogShowing;
        if (keyboard != null && keyboard.isKeyboardShowing()) {
            blocked = true;
        }
        if (blocked) {
            isForeground = false;
        }
        return !blocked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 引导浮层显示时拦截其区域外的点击
        if (chicangGuide.getVisibility() == View.VISIBLE
                && !ViewUtils.isPointInView(chicangGuide, ev.getRawX(), ev.getRawY())) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                chicangGuide.setVisibility(View.GONE);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With the runtime tab flag, holdings are requested unless tab 1 is showing, which clears the
     * flag. Without it, a holdings request left pending by parseRuntimeParam runs once if no
     * models are loaded, and the holdings quote refreshes unless tab 1 is showing.
     */
    private void refreshTabsOnForeground() {
        if (hasRuntimeFlag()) {
            if (tabView != null && tabView.getCurrentIndex() != 1) {
                requestChiCangData(TradeCalcUtil.needDelayRequest());
            }
        } else {
            // chiCangTable is not null-checked on this path.
            if (needRefreshChiCang && chiCangTable.getChiCangListModels() == null) {
                needRefreshChiCang = false;
                requestChiCangData(TradeCalcUtil.needDelayRequest());
            }
            refreshHangQingIfNeeded();
        }
    }

    private boolean hasRuntimeFlag() {
        if (runtimeDataManager != null) {
            return runtimeDataManager.isTab();
        }
        return false;
    }

    private void clearRuntimeFlag() {
        if (runtimeDataManager != null) {
            runtimeDataManager.setTab(false);
        }
    }

    private void refreshHangQingIfNeeded() {
        if (tabView.getCurrentIndex() != 1) {
            requestChiCangHangQing();
        }
    }

    private void requestChiCangHangQing() {
        if (chiCangTable != null) {
            chiCangTable.requestHangQingData();
        }
    }

    /**
     * A simulated account records a logged-in flag for the user; only other accounts schedule the
     * fingerprint prompt.
     */
    private void checkMoniLogin() {
        if (TradeCalcUtil.isSimulateAccount(WeituoAccountManager.getInstance().getCurrentAccount())) {
            SharedPrefs.putBoolean("sp_name_moni_logined",
                    "sp_key_moni_logined_" + MiddlewareProxy.getUserId(), true);
            return;
        }
        ThreadUtils.postDelayed(fingerTipRunnable, 1500L);
    }

    /**
     * The dialog is static, so its context comes from the first page that created it; onRemove
     * dismisses and releases it.
     */
    private FuturesNoticeDialog getNoticeDialog() {
        if (mNoticeDialog == null) {
            mNoticeDialog = new FuturesNoticeDialog(getContext(), R.style.JiaoYiDialog);
        }
        return mNoticeDialog;
    }

    /**
     * The first call only records the account. A different account later clears the inputs, resets
     * the model and wipes the table and account data before being recorded.
     */
    private void checkAccountChanged() {
        WeituoAccount weiTuoAccount = WeituoAccountManager.getInstance().getCurrentAccount();
        if (weiTuoAccount != null) {
            if (currentAccount != null && !weiTuoAccount.matchesAccount(currentAccount)) {
                clear(true, true);
                resetAccountState();
            }
            currentAccount = weiTuoAccount;
        }
    }

    /**
     * Runs on every onForeground so that a theme change made elsewhere shows up when the page
     * returns.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.theme_fg_ffffff_27272c));
        drawerLayout.setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.theme_fg_ffffff_27272c));
        findViewById(R.id.container).setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.theme_fg_ffffff_27272c));
        int colorHintBBB = ThemeManager.getColor(getContext(),
                R.color.theme_text_bbbbbb_666666);
        int nameColor = ThemeManager.getColor(getContext(),
                R.color.theme_text_444444_888888);
        int edittextColor = ThemeManager.getColor(getContext(),
                R.color.theme_text_000000_eeeeee);
        ((TextView) findViewById(R.id.tv_quanyi_hint)).setTextColor(nameColor);
        ((TextView) findViewById(R.id.tv_quanyi)).setTextColor(nameColor);
        ((TextView) findViewById(R.id.tv_available_hint)).setTextColor(nameColor);
        ((TextView) findViewById(R.id.tv_available)).setTextColor(nameColor);
        ((TextView) findViewById(R.id.tv_usageRate_hint)).setTextColor(nameColor);
        ((TextView) findViewById(R.id.tv_usageRate)).setTextColor(nameColor);
        stockNameView.setTextColor(edittextColor);
        typeLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_bg_type));
        searchBtn.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_selector_search_icon));
        searchBtn.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_selector_search_bg));
        subPriceBtn.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_sub_selector));
        subPriceBtn.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_sub_icon_selector));
        addPriceBtn.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_add_selector));
        addPriceBtn.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_add_icon_selector));
        stockPriceView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_bg_price));
        stockPriceView.setTextColor(edittextColor);
        stockPriceView.setHintTextColor(colorHintBBB);
        subQuantityBtn.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_sub_selector));
        subQuantityBtn.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_sub_icon_selector));
        addQuantityBtn.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_add_selector));
        addQuantityBtn.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_add_icon_selector));
        stockVolumeView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_bg_price));
        stockVolumeView.setTextColor(edittextColor);
        stockVolumeView.setHintTextColor(colorHintBBB);
        tvMaxQuantityHint.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
        tvMaxQuantity.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));
        stockPrice.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        maiduoLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_maiduo_selector));
        maikongLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_maikong_selector));
        pingcangLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_transaction_pingcang_selector));
    }

    /**
     * Returns true when it has sent the page to background; the flag is reset so the next
     * onForeground runs in full.
     */
    private boolean handleRuntimeFlag() {
        if (runtimeDataManager == null) {
            return false;
        }
        if (runtimeDataManager.isAutoRefresh()) {
            onBackground();
            runtimeDataManager.setAutoRefresh(false);
            return true;
        }
        return false;
    }

    private void setImeActionDone() {
        stockPriceView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        stockVolumeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Each flag enables one refresh: the history tables, the account figures, the contract quote,
     * a clear of the quote panel, and the trade date. The quote refresh needs a selected contract
     * with a code; it resets the picked price and requests the five-level quote, the holdings
     * quote and the contract parameters.
     */
    private void refreshByFlags(boolean needRefreshHistoryData, boolean needRefreshAccountInfo,
                                boolean needRefreshPrice, boolean needClearData, boolean needRefreshTiming) {
        if (needRefreshTiming) {
            requestTradeDate();
        }
        if (needRefreshAccountInfo) {
            if (queryRequest == null) {
                queryRequest = new QueryRequest();
            }
            queryRequest.request();
        }
        if (needRefreshHistoryData) {
            if (tabView != null) {
                tabView.refreshTableByCurrentIndex();
            }
        }
        if (needRefreshPrice) {
            StockItem2 stockInfo = (StockItem2) stockNameView.getTag();
            if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getStockCode())) {
                String stockName = stockInfo.getStockName();
                String stockCode = stockInfo.getStockCode();
                String marketId = stockInfo.getMarketId();
                // 期货需要marketId
                EQBasicStockInfo stockInfotemp = new EQBasicStockInfo(stockName, stockCode);
                // The market id is set separately because the two-argument constructor takes only
                // name and code.
                stockInfotemp.setMarket(marketId);
                stockPrice.setStockInfo(stockInfotemp);
                stockPrice.setSelectPrice(null);
                stockPrice.request();
                if (needClearData) {
                    stockPrice.clearData();
                }
                // 请求持仓行情
                requestChiCangHangQing();
                requestStockQuote(stockCode, marketId);
            }
        }
    }

    /**
     * Any holdings request also clears the runtime tab flag, so refreshTabsOnForeground will not
     * request again.
     */
    private void requestChiCangData(boolean delayed) {
        if (chiCangTable != null) {
            if (delayed) {
                chiCangTable.sendRequestDelayed(true);
            } else {
                chiCangTable.sendRequest(true);
            }
            clearRuntimeFlag();
        }
    }

    /**
     * 请求行情
     */
    protected void requestStockQuote(String stockCode, String marketId) {
        // Missing margin and fee rates are filled from the local cache before the request, so the
        // max quantity can be computed before the reply.
        setPriceToCode(stockCode);
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            requestByStockCode(stockCode, marketId);
        } else {
            requestQuoteOnServer(stockCode, marketId);
        }
    }

    /**
     * 通过通讯接口获取行情数据,优先在缓存中检索
     */
    private void requestByStockCode(String stockCode, String marketId) {
        // Cached fee information short-circuits the query and is delivered as message 1 at once.
        if (TextUtils.isEmpty(stockCode) || TextUtils.isEmpty(marketId)) {
            return;
        }
        DataPacket oldData = TradeOrderUtils.buildTradeFeeInfo(stockCode);
        if (oldData != null) {
            sendHandlerMessage(1, oldData, 0L);
            return;
        }
        SafeJsonObject paramsObj = SafeJsonObject.create();
        paramsObj.put("stock_code", stockCode);
        paramsObj.put("market_id", marketId);
        stockInfoRequest = TradeServiceFacade.INSTANCE.queryCommissionRate(paramsObj, new StructReceiver() {
            @Override
            public void receiveStruct(@NotNull ResponseData data) {
                // Replies arriving in background are dropped, and stockInfoRequest then stays set
                // until the next query.
                if (inBackground) {
                    return;
                }
                if (data instanceof DataPacket) {
                    sendHandlerMessage(1, data, 0L);
                } else if (data instanceof MessageStruct) {
                    sendHandlerMessage(2, data, 0L);
                }
                stockInfoRequest = null;
            }
        });
    }

    /**
     * 请求行情接口
     */
    private void requestQuoteOnServer(String stockCode, String marketId) {
        // Nothing is sent when code or market is empty.
        String requestText = buildQuoteRequest(stockCode, marketId);
        if (requestText == null) {
            return;
        }
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22836,
                ClientInstanceRegistry.getInstanceId(this), requestText);
    }

    /**
     * Fills only fields that are still null; values already in the model are kept.
     * loadCachedParams, by contrast, overwrites them.
     */
    private void setPriceToCode(String stockCode) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        Map<String, String> backDataMap = QihuoCacheManager.getInstance().getCachedInfo(stockCode);
        if (backDataMap != null) {
            if (mStockParams.marginRate == null) {
                mStockParams.marginRate = backDataMap.get("baozhengjin_rate");
            }
            if (mStockParams.feeRate == null) {
                mStockParams.feeRate = backDataMap.get("shouxufei_rate");
            }
            if (mStockParams.fee == null) {
                mStockParams.fee = backDataMap.get("shouxufei");
            }
        }
    }

    /**
     * Returns null when code or market is empty, which makes requestQuoteOnServer send nothing.
     */
    private String buildQuoteRequest(String stockCode, String marketId) {
        if (!TextUtils.isEmpty(stockCode) && !TextUtils.isEmpty(marketId)) {
            // 已缓存费率时不再请求费率信息
            if (QihuoCacheManager.getInstance().getCachedInfo(stockCode) != null) {
                return String.format("ctrlcount=3\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34596\nctrlvalue_1=%2$s\nctrlid_2=34597\nctrlvalue_2=%3$s",
                        stockCode, marketId, "0");
            }
            return String.format("ctrlcount=3\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34596\nctrlvalue_1=%2$s\nctrlid_2=34597\nctrlvalue_2=%3$s",
                    stockCode, marketId, "1");
        }
        return null;
    }

    /**
     * Tears down everything onForeground set up: guides, keyboard, table listeners, quote
     * listener, pending struct requests, registry entries, handler messages, the chart and the
     * shared notice dialog.
     */
    @Override
    public void onRemove() {
        closeGuide();
        if (guideHandler != null) {
            guideHandler.removeCallbacksAndMessages(null);
        }
        keyboard = null;
        if (chiCangTable != null) {
            chiCangTable.onRemove();
        }
        if (guaDanTable != null) {
            guaDanTable.setGuaDanItemClickStockSelectListner(null);
            guaDanTable.setCheDanSuccessListener(null);
        }
        if (openAccountGuide != null) {
            openAccountGuide.onRemove();
        }
        if (tabView != null) {
            tabView.setTableChangeListener(null);
        }
        stockPrice.removeStockWDMMSelectChangeListner(this);
        stockPrice.onRemove();
        if (orderRequest != null) {
            orderRequest.abort();
        }
        if (stockInfoRequest != null) {
            stockInfoRequest.abort();
        }
        ClientInstanceRegistry.removeInstance(this);
        if (tradeRequest != null) {
            tradeRequest.abort();
        }
        ClientInstanceRegistry.removeInstance(queryRequest);
        ClientInstanceRegistry.removeInstance(tradeDateRequest);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (fenshiPage != null) {
            fenshiPage.onRemove();
        }
        if (mNoticeDialog != null) {
            mNoticeDialog.dismiss();
            mNoticeDialog = null;
        }
        TradeSettingMenuItems.INSTANCE.releaseRootViews(TradeSettingMenuItems.getTradeSettingTags());
    }

    // 设置跳转参数
    @Override
    public void parseRuntimeParam(ActionArgs args) {
        // Only a value of type 1 that is an EQBasicStockInfo selects a contract, and only an
        // Integer extra named tab_index switches the tab.
        EQBasicStockInfo mStockInfo;
        int tabIndex;
        if (args != null) {
            mStockInfo = args.getValueType() == 1 && args.getValue() instanceof EQBasicStockInfo
                    ? (EQBasicStockInfo) args.getValue() : null;
            Object tab = args.getExtra("tab_index");
            if (tab instanceof Integer) {
                tabIndex = (Integer) tab;
            } else {
                tabIndex = -1;
            }
        } else {
            mStockInfo = null;
            tabIndex = -1;
        }
        selectStockFromInfo(mStockInfo);
        if (tabView != null && tabIndex != -1) {
            tabView.changeTabview(tabIndex, false, false);
            if (tabIndex != 1) {
                // Any tab other than 1 marks holdings for a one-time request on the next
                // onForeground.
                needRefreshChiCang = true;
            }
        }
        // The stock handed over at runtime is cleared here, so it is not applied twice.
        if (runtimeDataManager != null) {
            runtimeDataManager.setSelectedStock((EQBasicStockInfo) null);
        }
    }

    /**
     * Stops real-time quotes, the fingerprint prompt, the loading reset and pending result
     * messages, and dismisses every dialog and guide the page opened. inBackground is set early so
     * replies arriving meanwhile are dropped.
     */
    @Override
    public void onBackground() {
        closeGuide();
        if (isKeepScreenOn()) {
            setKeepScreenOn(false);
        }
        ThreadUtils.removeCallbacks(fingerTipRunnable);
        inBackground = true;
        stockPrice.requestStopRealTimeData();
        if (keyboard != null && keyboard.isKeyboardShowing()) {
            keyboard.dismissKeyboard();
        }
        if (searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
        }
        if (fanShouDialog != null && fanShouDialog.isShowing()) {
            fanShouDialog.dismiss();
        }
        if (tabView != null) {
            tabView.onBackground();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(resetLoadingRunnable);
            // Pending order results are dropped rather than shown after the page returns.
            mHandler.removeMessages(2);
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        unregisterAccountListener();
        TransactionBackReport.getInstance().removeListener(this);
        LoginManagerDialog.getInstance().dismissLoginDialog();
        if (openAccountGuide != null) {
            openAccountGuide.onBackground();
        }
        if (fenshiPage != null) {
            fenshiPage.onBackground();
        }
        if (guideHandler != null) {
            guideHandler.removeCallbacksAndMessages(null);
        }
        chicangGuide.setVisibility(View.GONE);
    }

    /**
     * Read from the system settings store, so both onForeground and onBackground follow the latest
     * value.
     */
    private boolean isKeepScreenOn() {
        return SpSystemSeting.INSTANCE.isScreenKeepOn();
    }

    /**
     * 应用合约的费率和交易单位
     *
     * @param dp 行情协议数据包
     */
    private void applyStockParams(DataPacket dp) {
        // Reads the field ids from the quote packet. The model is updated only when the matching
        // cache accepts the values, and minPriceChange only when the value is numeric. The
        // max-quantity line is recomputed in every case, even when no contract is selected.
        if (dp == null) {
            return;
        }
        StockItem2 newSelectedItem = (StockItem2) stockNameView.getTag();
        if (newSelectedItem != null) {
            String bzjRate = dp.getValueById(2269);
            String sxfRate = dp.getValueById(2279);
            String sxf = dp.getValueById(2281);
            AppLog.e("Transaction", "bzjRate: " + bzjRate + " sxfRate:  " + sxfRate + "  sxf  " + sxf);
            if (QihuoCacheManager.getInstance().saveCache(bzjRate, sxfRate, sxf,
                    newSelectedItem.getStockCode())) {
                mStockParams.marginRate = bzjRate;
                mStockParams.feeRate = sxfRate;
                mStockParams.fee = sxf;
            }

            String tradeUnit = dp.getValueById(2270);
            String priceUnit = dp.getValueById(2271);
            String minPrice = dp.getValueById(2278);
            AppLog.e("Transaction",
                    "tradeUnitFromNet: " + tradeUnit + " priceUnitFromNet:  "
                            + priceUnit + "  minPriceUnitFromNet  "
                            + minPrice);
            if (FuturesDataManager.getInstance().updateData(tradeUnit, priceUnit,
                    minPrice, newSelectedItem.getStockCode())) {
                mStockParams.tradeUnit = tradeUnit;
                mStockParams.priceUnit = priceUnit;
                if (NumberUtils.isNumeric(minPrice)) {
                    mStockParams.minPriceChange = NumberUtils.toDouble(minPrice, 0L);
                }
            }
        }
        refreshWarningPrice();
    }

    /**
     * 设置涨跌停价格
     *
     * @param upperPrice 涨停价
     * @param lowerPrice 跌停价
     */
    private void setFeeInfo(String upperPrice, String lowerPrice) {
        // The last seen limits are stored before formatting; notifyPriceChange compares raw quote
        // values against them. Empty values and "--" leave the stored limit unchanged.
        if (!"--".equals(lowerPrice) && !TextUtils.isEmpty(lowerPrice)) {
            mStockParams.lowerLimitPrice = lowerPrice;
            mStockParams.lastLowerLimitPrice = mStockParams.lowerLimitPrice;
        }
        if (!"--".equals(upperPrice) && !TextUtils.isEmpty(upperPrice)) {
            mStockParams.upperLimitPrice = upperPrice;
            mStockParams.lastUpperLimitPrice = mStockParams.upperLimitPrice;
        }
        String code = PriceTradeUtil.getViewCode(stockNameView);
        String marketId = PriceTradeUtil.getViewMarketId(stockNameView);
        mStockParams.upperLimitPrice = formatLimit(code, marketId, mStockParams.minPriceChange,
                mStockParams.upperLimitPrice);
        mStockParams.lowerLimitPrice = formatLimit(code, marketId, mStockParams.minPriceChange,
                mStockParams.lowerLimitPrice);
    }

    /**
     * Rounds to 3 decimals when useThreeDecimals says so for this contract, otherwise to 2, then
     * formats to the tick, falling back to the rounded text. An empty source is returned as is.
     */
    private String formatLimit(String code, String marketId, double minPriceChange, String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        String txt;
        if (TradeCalcUtil.useThreeDecimals(code, marketId)) {
            txt = NumberUtils.round(source, 3);
        } else {
            txt = NumberUtils.round(source, 2);
        }
        return NumberUtils.formatPrice(txt, minPriceChange, txt);
    }

    // 最小变动价为整数时清除带小数点的价格
    private void clearInvalidDecimalPrice() {
        // With a tick of 1 or more a typed decimal price is cleared; this also runs the price
        // watcher.
        String price = stockPriceView.getText().toString();
        if (mStockParams.minPriceChange != -1.0 && mStockParams.minPriceChange >= 1.0 && price.contains(".")) {
            setPriceText(null, false);
        }
    }

    /**
     * Uses the typed or quote price when numeric, otherwise the model's currentPrice.
     */
    private void refreshWarningPrice() {
        String currentPrice = getCurrentPriceForCalculateBZJ();
        if (NumberUtils.isNumeric(currentPrice)) {
            refreshMaxQuantity(calcBzjFromPrice(currentPrice));
        } else {
            refreshMaxQuantity(calcBzjFromPrice(mStockParams.currentPrice));
        }
    }

    /**
     * Despite the name, this returns the maximum order quantity that calcMaxQuantity derives from
     * rates, units, price, available money and fee.
     */
    private String calcBzjFromPrice(String currentPrice) {
        return TradeCalcUtil.calcMaxQuantity(
                mStockParams.marginRate,
                mStockParams.feeRate, mStockParams.tradeUnit,
                mStockParams.priceUnit, currentPrice,
                mStockParams.availableMoney, mStockParams.fee);
    }

    /**
     * Empties both inputs, resets the hint to the -60005 label and relabels the buttons. flag also
     * resets the model, with delay passed to reset; the max-quantity line is recomputed last.
     */
    public void clear(boolean flag, boolean delay) {
        updatingText = false;
        setPriceText(null, false);
        stockPriceView.setHint(PriceTradeUtil.getPriceTypeLabel(-60005, getContext()));
        setVolumeText(null, false);
        updatingText = true;
        clearFocus();
        refreshTradeButtons();
        hasPriceInput = false;
        if (flag) {
            clearCheckDelay(delay);
        }
        refreshMaxQuantity(null);
    }

    /**
     * 重置账户相关资金状态
     */
    private void resetAccountState() {
        // Called only when the account changes. It wipes table data, the selected holdings list
        // and the parsed account figures, and shows "--" for all three account values.
        if (tabView != null) {
            tabView.clearTableData();
        }
        if (priceWarningData != null) {
            priceWarningData = null;
        }
        if (chiCangTable != null) {
            chiCangTable.resetChiCangListModels();
        }
        setAccountInfo("--", "--", "--");
    }

    private void clearCheckDelay(boolean delay) {
        mStockParams.reset(delay);
    }

    // 持仓表格中选中合约查看持仓信息
    @Override
    public void notifyChiCangSelectStock(ChiCangListModel chiCangModel, boolean isSelect) {
        // Selecting a row switches to its contract, fills its available quantity and refreshes the
        // available-quantity tips. Deselecting keeps the contract but relabels the buttons without
        // a selected row.
        if (keyboard != null && keyboard.isKeyboardShowing()) {
            keyboard.dismissKeyboard();
        }
        if (isSelect) {
            selectedChiCang = chiCangModel;
            updateChiCangPriceText(chiCangModel);
            fillVolumeFromSelected();
            updateChiCangPrices(chiCangModel.getContractCode());
        } else {
            selectedChiCang = null;
            setTradeButtonTextsByPosition(PriceTradeUtil.getPriceTypeCode(
                    stockPriceView.getHint().toString(), getContext()), true);
            refreshTradeButtons();
        }
    }

    /**
     * A quantity of zero or a non-integer empties the volume field instead of filling it.
     */
    private void fillVolumeFromSelected() {
        if (selectedChiCang != null) {
            String availableStr = selectedChiCang.getAvailableQuantity();
            if (NumberUtils.isInteger(availableStr) && NumberUtils.toInt(availableStr, 0) > 0) {
                setVolumeText(availableStr, true);
            } else {
                setVolumeText(null, false);
            }
        }
    }

    // 持仓item功能区
    @Override
    public void onChiCangFunctionClick(int btnFlagOrPosition, Object object) {
        // Button 0 closes the row and button 3 starts fanshou; every other button and negative
        // value is ignored.
        if (btnFlagOrPosition >= 0 && object instanceof ChiCangListModel) {
            ChiCangListModel chiCangModel = (ChiCangListModel) object;
            if (btnFlagOrPosition == 0) {
                placePingcangOrder(chiCangModel);
            } else if (btnFlagOrPosition == 3) {
                confirmFanShouNumber(chiCangModel);
            }
        }
    }

    /**
     * Requires a positive integer available quantity before the confirm dialog opens.
     */
    private void confirmFanShouNumber(ChiCangListModel chiCangModel) {
        String chiCangNumStr = chiCangModel.getAvailableQuantity();
        boolean preCheck = NumberUtils.isInteger(chiCangNumStr)
                && NumberUtils.toInt(chiCangNumStr, 0) > 0;
        if (!preCheck) {
            ToastUtils.showRes(R.string.fanshou_number_error);
            return;
        }
        showFanShouConfirm(chiCangModel);
    }

    private void showFanShouConfirm(final ChiCangListModel chiCangModel) {
        String dialogText = chiCangModel.getStockName() + "\t\t" + getResources().getString(R.string.fanshou);
        String cancleStr = getResources().getString(R.string.button_cancel);
        String title = getResources().getString(R.string.fanshou_comfirm);
        String shijia = getResources().getString(R.string.weituo_shijia);
        // The price label is the duishoujia string only for a simulated account that is not logged
        // in; otherwise it is the shijia string.
        String priceString = TradeCalcUtil.isCurrentSimulated() && !TradeServiceFacade.INSTANCE.isLoggedIn()
                ? getResources().getString(R.string.weituo_duishoujia) : shijia;
        fanShouDialog = DialogFactory2.getInstance().createFanShouDialog(
                getContext(), dialogText, cancleStr, title,
                chiCangModel.getAvailableQuantity(), priceString);
        Button fsBtn = (Button) fanShouDialog.findViewById(R.id.ok_btn);
        Button canBtn = (Button) fanShouDialog.findViewById(R.id.cancel_btn);
        fsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeFanShouOrder(chiCangModel);
                if (fanShouDialog != null && fanShouDialog.isShowing()) {
                    fanShouDialog.dismiss();
                }
                logFanShouClick("queren");
            }
        });
        canBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fanShouDialog != null && fanShouDialog.isShowing()) {
                    fanShouDialog.dismiss();
                }
                logFanShouClick("quxiao");
            }
        });
        fanShouDialog.show();
    }

    /**
     * A long row closes with 4043 and opens the opposite side with 4042; a short row uses 4044 and
     * 4041. A row that is neither leaves the price null and ends at the error toast.
     */
    private void placeFanShouOrder(ChiCangListModel chiCangModel) {
        // 反手方向
        int transactionType;
        int oppositeType;
        if (chiCangModel.isLong()) {
            transactionType = 4043;
            oppositeType = 4042;
        } else if (chiCangModel.isShort()) {
            transactionType = 4044;
            oppositeType = 4041;
        } else {
            transactionType = -1;
            oppositeType = -1;
        }
        String fanshouPrice = null;
        // The price slot depends on the path: simulated and not logged in read slots 4 and 2,
        // every other case reads slots 7 and 6.
        if (TradeCalcUtil.isCurrentSimulated() && !TradeServiceFacade.INSTANCE.isLoggedIn()) {
            if (oppositeType == 4042) {
                fanshouPrice = stockPrice.getCurrenrPrice(4);
            } else if (oppositeType == 4041) {
                fanshouPrice = stockPrice.getCurrenrPrice(2);
            }
        } else if (oppositeType == 4042) {
            fanshouPrice = stockPrice.getCurrenrPrice(7);
        } else if (oppositeType == 4041) {
            fanshouPrice = stockPrice.getCurrenrPrice(6);
        }
        if (NumberUtils.isNumeric(fanshouPrice)) {
            submitPingcangForAccount(chiCangModel, transactionType, fanshouPrice,
                    chiCangModel.getAvailableQuantity(), oppositeType);
        } else {
            ToastUtils.showRes(R.string.fanshou_price_error);
        }
    }

    /**
     * Example key: jiaoyi_xiadan_chicang.fanshou.queren.
     */
    private void logFanShouClick(String action) {
        StringBuilder key = new StringBuilder();
        if (TradeCalcUtil.isCurrentSimulated()) {
            key.append("monijiaoyi_xiadan");
        } else {
            key.append("jiaoyi_xiadan");
        }
        BehaviorTracker.trackClick(key.append("_").append("chicang").append(".").append("fanshou").append(".")
                .append(action).toString(), false);
    }

    /**
     * Closes the whole available quantity of a row, but only when that row is the selected one for
     * the same contract. With no typed price the hint decides: the -60013 label takes the lower
     * limit for long and the upper for short; other labels take a quote slot.
     */
    private void placePingcangOrder(ChiCangListModel chiCangModel) {
        // 只有选中的持仓才能平仓
        if (selectedChiCang != null && chiCangModel != null
                && TextUtils.equals(selectedChiCang.getContractCode(), chiCangModel.getContractCode())) {
            boolean isDuoType = chiCangModel.isLong();
            boolean isKongType = !isDuoType;
            int languesPrice = isDuoType ? 4043 : 4044;
            String chiCangNumStr = chiCangModel.getAvailableQuantity();
            String stockPriceStr = stockPriceView.getText().toString();
            if (!NumberUtils.isNumeric(stockPriceStr)) {
                // 未输入价格时按照价格类型取价
                String hint = stockPriceView.getHint().toString();
                if (TextUtils.equals(hint, PriceTradeUtil.getPriceTypeLabel(-60013, getContext()))) {
                    String upperPrice = NumberUtils.formatPrice(mStockParams.upperLimitPrice,
                            mStockParams.minPriceChange, "");
                    String lowerPrice = NumberUtils.formatPrice(mStockParams.lowerLimitPrice,
                            mStockParams.minPriceChange, "");
                    if (!TextUtils.isEmpty(upperPrice) && !TextUtils.isEmpty(lowerPrice)) {
                        if (isDuoType) {
                            stockPriceStr = lowerPrice;
                        } else {
                            stockPriceStr = upperPrice;
                        }
                    }
                } else {
                    int languesPriceType;
                    if (TextUtils.equals(hint, PriceTradeUtil.getPriceTypeLabel(-60007, getContext()))) {
                        languesPriceType = 0;
                    } else if (TextUtils.equals(hint, PriceTradeUtil.getPriceTypeLabel(-60006, getContext()))) {
                        // Quote slot for each label: -60007 reads slot 0, -60006 reads slot 2 for
                        // long and 4 for short, -60005 the reverse, and an unknown label falls
                        // back to 2 for long and 4 for short.
                        languesPriceType = isDuoType ? 2 : 4;
                    } else if (!TextUtils.equals(hint, PriceTradeUtil.getPriceTypeLabel(-60005, getContext()))) {
                        languesPriceType = -1;
                    } else {
                        languesPriceType = isDuoType ? 4 : 2;
                    }
                    if (languesPriceType != -1) {
                        stockPriceStr = stockPrice.getCurrenrPrice(languesPriceType);
                    } else {
                        stockPriceStr = stockPrice.getCurrenrPrice(!isKongType ? 2 : 4);
                    }
                }
            }
            if (TextUtils.isEmpty(MiddlewareProxy.getCurrentAccount())) {
                MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
                return;
            }
            // 判断合约代码和价格是否合法
            boolean isPriceVerity = HexinUtils.isStringArrayValid(
                    chiCangModel.getContractCode(), chiCangModel.getStockName())
                    && PriceTradeUtil.checkOrderInput(stockPriceStr,
                    chiCangNumStr, getContext(), mStockParams.minPriceChange)
                    && NumberUtils.isInteger(chiCangNumStr);
            if (isPriceVerity) {
                submitPingcangOrder(chiCangModel, languesPrice, stockPriceStr,
                        NumberUtils.toInt(chiCangNumStr, 0));
            }
        }
    }

    /**
     * A different name or code resets the inputs, shows and tags the new contract, loads its
     * cached parameters, requests its quote and updates the chart. The same contract skips all of
     * that, but the buttons and available-quantity tips are still refreshed.
     */
    private void selectStock(StockItem2 stockItem) {
        if (stockItem == null) {
            return;
        }
        StockItem2 oldItem = (StockItem2) stockNameView.getTag();
        boolean sameStock = oldItem != null && TextUtils.equals(oldItem.getStockName(), stockItem.getStockName())
                && TextUtils.equals(oldItem.getStockCode(), stockItem.getStockCode());
        if (!sameStock) {
            clear(true, false);
            stockNameView.showStockName(stockItem.getMarketId(), stockItem.getStockName(),
                    stockItem.getStockCode(), stockSelectListener);
            stockNameView.setTag(stockItem);
            loadCachedParams(stockItem);
            refreshByFlags(false, false, true, true, false);
            updateFenshiForStock(stockItem, oldItem);
        }
        setTradeButtonTextsByPosition(PriceTradeUtil.getPriceTypeCode(stockPriceView.getHint().toString(),
                getContext()), true);
        refreshTradeButtons();
        updateChiCangPrices(stockItem.getStockCode());
    }

    /**
     * With no previous contract, the drawer reopens if it was open before and may be shown. With a
     * previous contract, an open drawer switches to the new one, and a closed drawer only drops
     * its contract.
     */
    private void updateFenshiForStock(final StockItem2 stockItem, StockItem2 oldItem) {
        if (fenshiPage == null) {
            return;
        }
        if (oldItem == null) {
            if (SpFunctionConfig.INSTANCE.getTradeFenshiOpened() && canShowFenshiDrawer()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        fenshiPage.clear();
                        fenshiPage.setStockInfo(new EQBasicStockInfo(stockItem.getStockName(),
                                stockItem.getStockCode(), stockItem.getMarketId()));
                        fenshiPage.refreshVerticalView();
                        drawerLayout.openDrawer();
                    }
                };
                // 布局尚未完成时等待测量后再打开
                if (drawerLayout.getViewVerticalDragRange() > 0) {
                    runnable.run();
                } else {
                    drawerLayout.post(runnable);
                }
            }
        } else if (drawerLayout.isDrawerOpen()) {
            fenshiPage.clear();
            fenshiPage.setStockInfo(new EQBasicStockInfo(stockItem.getStockName(), stockItem.getStockCode(),
                    stockItem.getMarketId()));
            fenshiPage.refreshVerticalView();
        } else if (drawerLayout.isDrawerClose()) {
            fenshiPage.clear();
            fenshiPage.setStockInfo(null);
        }
    }

    /**
     * Overwrites the model from both caches; a missing cache entry leaves the previous contract's
     * values in place.
     */
    private void loadCachedParams(StockItem2 stockItem) {
        Map<String, String> map = QihuoCacheManager.getInstance().getCachedInfo(stockItem.getStockCode());
        if (map != null) {
            mStockParams.marginRate = map.get("baozhengjin_rate");
            mStockParams.feeRate = map.get("shouxufei_rate");
            mStockParams.fee = map.get("shouxufei");
        }
        FuturesDataManager.FuturesDataModel unitInfo = FuturesDataManager.getInstance().getModel(stockItem.getStockCode());
        if (unitInfo != null) {
            mStockParams.tradeUnit = unitInfo.getTradeUnit();
            mStockParams.priceUnit = unitInfo.getPriceUnit();
            String minPrice = unitInfo.getMinChangeUnit();
            if (NumberUtils.isNumeric(minPrice)) {
                mStockParams.minPriceChange = NumberUtils.toDouble(minPrice, 0L);
            }
        }
    }

    /**
     * The drawer needs a selected contract and must not compete with the beginner guide.
     */
    private boolean canShowFenshiDrawer() {
        if (stockNameView == null) {
            return false;
        }
        if ((StockItem2) stockNameView.getTag() == null) {
            return false;
        }
        return !canShowGuide() && !isGuideShowing();
    }

    /**
     * Switches to the contract of the given holdings row.
     */
    private void updateChiCangPriceText(ChiCangListModel selectedItem) {
        if (selectedItem != null) {
            selectStock(TradeCalcUtil.createStockItem(selectedItem.getStockName(),
                    selectedItem.getContractCode(), selectedItem.getMarketId()));
        }
    }

    @Override
    public void notifySelectPrice(String price) {
        // Empty and "--" prices are ignored.
        if (!TextUtils.isEmpty(price) && !TextUtils.equals(price, "--")) {
            setPriceText(price, true);
            hasPriceInput = true;
        }
    }

    @Override
    public void notifyPriceChange(boolean isSelected, String[][] priceDataArray) {
        // Slots 2 and 4 must both hold data. Their first prices decide whether the buttons are
        // priced from this quote, which happens only while nothing has been typed or picked.
        String[] sellArray = priceDataArray[2];
        String[] buyArray = priceDataArray[4];
        if (sellArray != null && sellArray.length != 0 && buyArray != null && buyArray.length != 0) {
            String sellFirstStr = sellArray[0];
            String buyFirstStr = buyArray[0];
            // 首次收到行情且未输入价格时刷新按钮价格
            boolean isFirstOpen = !hasPriceInput && HexinUtils.isStringArrayValid(sellFirstStr, buyFirstStr)
                    && TextUtils.isEmpty(stockPriceView.getText().toString());
            if (isFirstOpen) {
                int priceType = PriceTradeUtil.getPriceTypeCode(stockPriceView.getHint().toString(), getContext());
                if (priceType != -1) {
                    String keepEvenPriceTxt = tvMoneyEvenSale.getText().toString();
                    setTradeButtonTextsByPosition(priceType, !TextUtils.equals(keepEvenPriceTxt,
                            getResources().getString(R.string.wuchicang))
                            && !TextUtils.equals(keepEvenPriceTxt,
                            getResources().getString(R.string.wucangwei))
                            && !TextUtils.equals(keepEvenPriceTxt,
                            getResources().getString(R.string.suocang)));
                }
            }
            String upperPrice = "";
            String lowerPrice;
            if (priceDataArray[7] == null) {
                lowerPrice = "";
            } else {
                lowerPrice = priceDataArray[7][0];
            }
            if (priceDataArray[6] != null) {
                upperPrice = priceDataArray[6][0];
            }
            if (mStockParams == null) {
                return;
            }
            // Limits are re-formatted only when a non-empty value differs from the last one
            // received.
            boolean limitChanged = (!TextUtils.isEmpty(upperPrice)
                    && !TextUtils.equals(mStockParams.lastUpperLimitPrice, upperPrice))
                    || (!TextUtils.isEmpty(lowerPrice)
                    && !TextUtils.equals(mStockParams.lastLowerLimitPrice, lowerPrice));
            if (limitChanged) {
                setFeeInfo(upperPrice, lowerPrice);
            }
            // A max quantity still showing "--" is retried with each quote.
            if ("--".equals(tvMaxQuantity.getText().toString())) {
                refreshWarningPrice();
            }
            return;
        }
        AppLog.e("Transaction", sellArray == null ? "sellArray is Empty" : "buyArray is Empty");
    }

    /**
     * 更新持仓表格数据
     */
    @Override
    public void notifyChiCangDataArrived(List<ChiCangListModel> chiCangModels) {
        // New holdings invalidate the selected row, so it is dropped before the panel is rebuilt.
        if (selectedChiCang != null) {
            selectedChiCang = null;
        }
        refreshDisplayedStock();
        resetProfitIfEmpty(chiCangModels);
    }

    /**
     * An empty, non-null list resets the total holding profit to -1.0, so refreshAccountInfo shows
     * the raw equity again; a null list changes nothing.
     */
    private void resetProfitIfEmpty(List<ChiCangListModel> chiCangModels) {
        if (chiCangModels != null && ListUtils.isEmpty(chiCangModels)) {
            if (mStockParams != null) {
                mStockParams.totalPositionProfit = -1.0;
            }
        }
    }

    /**
     * Needs both a caption and content. 3202 opens the confirm dialog, 3000 goes to the error
     * handler, and every other id shows a toast; 3204 and 3224 also clear the inputs and refresh
     * holdings and account data.
     */
    private void handleOrderResult(final MessageStruct boc) {
        if (boc == null) {
            return;
        }
        int messageType = boc.getId();
        String caption = boc.getCaption();
        String messageText = boc.getContent();
        if (caption != null && messageText != null) {
            if (messageType == 3202) {
                // 显示确认窗口
                String cancelText = getResources().getString(R.string.transaction_button_cancel);
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                final OrderConfirmModel model = OrderConfirmModel.buildConfirmModel(boc);
                if (model == null) {
                    return;
                }
                confirmDialog = DialogFactory2.getInstance().showConfirmDialog(
                        getContext(), model.getTitle(), model, model.getConfirmText(), cancelText);
                ((Button) confirmDialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitStructOrder(boc.getJsonParams());
                        // Tracking picks the action from the characters in the trade-type text;
                        // any text with the close character is tracked as pingcang.
                        if (model.getTradeType().contains("多")
                                && !model.getTradeType().contains("平")) {
                            BehaviorTracker.trackClick("maiduo.queren", true);
                        } else if (model.getTradeType().contains("空")
                                && !model.getTradeType().contains("平")) {
                            BehaviorTracker.trackClick("maikong.queren", true);
                        } else if (model.getTradeType().contains("平")) {
                            BehaviorTracker.trackClick("pingcang.queren", true);
                        }
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                });
                ((Button) confirmDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model.getTradeType().contains("多")
                                && !model.getTradeType().contains("平")) {
                            BehaviorTracker.trackClick("maiduo.quxiao", true);
                        } else if (model.getTradeType().contains("空")
                                && !model.getTradeType().contains("平")) {
                            BehaviorTracker.trackClick("maikong.quxiao", true);
                        } else if (model.getTradeType().contains("平")) {
                            BehaviorTracker.trackClick("pingcang.quxiao", true);
                        }
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                });
                // In background the dialog is built but not shown.
                if (!inBackground) {
                    confirmDialog.show();
                }
            } else if (messageType == 3000) {
                PriceTradeUtil.handleTradeError(boc);
            } else {
                if (messageType == 3204 || messageType == 3224) {
                    clear(false, false);
                    requestChiCangData(true);
                    refreshByFlags(true, true, false, false, false);
                }
                ToastUtils.showWithDuration(messageText, 2000);
            }
        }
    }

    // locked 为 true 时禁用三个交易按钮
    private void setTradeButtonsEnabled(boolean locked) {
        // Message 4, posted 3 s after an order, passes false to unlock.
        maiduoLayout.setEnabled(!locked);
        maikongLayout.setEnabled(!locked);
        pingcangLayout.setEnabled(!locked);
    }

    @Override
    public void notifyGuaDanSelectStock(GuaDanListModel stockItem, boolean isSelect) {
        // Only selection switches the contract; deselecting a pending-order row changes nothing
        // else.
        if (keyboard != null && keyboard.isKeyboardShowing()) {
            keyboard.dismissKeyboard();
        }
        if (isSelect) {
            updateGuaDanSelection(stockItem);
        }
    }

    private void updateGuaDanSelection(GuaDanListModel guadanItem) {
        if (guadanItem != null) {
            selectStock(TradeCalcUtil.createStockItem(guadanItem.getStockName(), guadanItem.getContractCode(),
                    guadanItem.getMarketId()));
        }
    }

    @Override
    public void onChiCangTableBackground() {
        // Nothing happens unless a row was selected.
        if (selectedChiCang != null) {
            selectedChiCang = null;
            setTradeButtonTextsByPosition(PriceTradeUtil.getPriceTypeCode(
                    stockPriceView.getHint().toString(), getContext()), true);
            refreshTradeButtons();
        }
    }

    @Override
    public void onTableChanged(int newIndex) {
        // Switching tabs dismisses the keyboard and clears input focus.
        clearPriceFocus();
    }

    @Override
    public void onGuadanTableOperateSuccessed() {
        // Holdings are requested with the delayed variant, and history and account figures refresh
        // as well.
        requestChiCangData(true);
        refreshByFlags(true, true, false, false, false);
    }

    @Override
    public void onListener(TransactionBackReport.ReportData data) {
        // Only huibao reports act. Report type "2" also retries the holdings guide and requests
        // holdings and account figures at once; every such report refreshes history and account
        // figures, after 500 ms when needDelayRequest says so.
        if (data != null && data.isHuibaoType()) {
            if (TextUtils.equals(data.getReportType(), "2")) {
                showChiCangGuideDelayed();
                requestChiCangData(false);
                if (queryRequest == null) {
                    queryRequest = new QueryRequest();
                }
                queryRequest.request();
            }
            if (TradeCalcUtil.needDelayRequest()) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshByFlags(true, true, false, false, false);
                    }
                }, 500L);
            } else {
                refreshByFlags(true, true, false, false, false);
            }
        }
    }

    /**
     * Sums floating profit over rows with a numeric latest price; rows without one are skipped. A
     * row with a latest price but no numeric profit or cost stops the update. Example: profits 120
     * and -30 give 90.
     */
    @Override
    public void onChicangHangqingChanged(List<ChiCangListModel> table) {
        if (table == null) {
            return;
        }
        double yingkui = 0.0;
        for (ChiCangListModel item : table) {
            String floatProfit = item.getFloatProfit();
            String latestPrice = item.getLatestPrice();
            String costPrice = item.getCostPrice();
            if (NumberUtils.isNumeric(latestPrice)) {
                if (NumberUtils.isNumeric(floatProfit)) {
                    yingkui += NumberUtils.toDouble(floatProfit, 0L);
                    continue;
                }
                // 有合约行情未返回时不更新
                if (!NumberUtils.isNumeric(costPrice)) {
                    return;
                }
            }
        }
        mStockParams.totalPositionProfit = yingkui;
        if (priceWarningData != null) {
            updateChiCangProfit(yingkui);
        }
    }

    /**
     * Opens the separate chart page for the selected contract; nothing happens without one.
     */
    public void goToFenshiPage() {
        Object obj = stockNameView.getTag();
        if (obj == null) {
            return;
        }
        StockItem2 stockInfo = (StockItem2) obj;
        if (TradeCalcUtil.isSimulateAccount(WeituoAccountManager.getInstance().getCurrentAccount())) {
            BehaviorTracker.trackClick("monijiaoyi_xiadan_fenshi.quhangqing", false);
        } else {
            BehaviorTracker.trackClick("jiaoyi_xiadan_fenshi.quhangqing", false);
        }
        EQBasicStockInfo bInfo = new EQBasicStockInfo(stockInfo.getStockName(), stockInfo.getStockCode());
        GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, 2351, (byte) 1, null);
        action.setParam(new PendingAction(1, bInfo));
        MiddlewareProxy.executorAction(action);
    }

    // 根据持仓浮动盈亏计算权益和资金使用率
    private void updateChiCangProfit(double positionProfit) {
        // Equity = previous equity + deposit + closed profit - withdrawal - fee + holding profit.
        // Example: 100000 + 0 + 500 - 0 - 20 + 1500 = 101980; with 80000 available the rate is
        // 21980 × 100 / 101980 ≈ 21.55%. Zero equity shows the zero-percent text.
        String commission = priceWarningData.fee;
        String closeProfit = priceWarningData.closedPnl;
        String withdraw = priceWarningData.outMoney;
        String preBalance = priceWarningData.prevEquity;
        String deposit = priceWarningData.inMoney;
        String availableStr = priceWarningData.available;
        if (NumberUtils.areNumeric(commission, closeProfit, withdraw, preBalance, deposit, availableStr)) {
            double commissionValue = NumberUtils.toDouble(commission, 0L);
            double closeProfitValue = NumberUtils.toDouble(closeProfit, 0L);
            double withdrawValue = NumberUtils.toDouble(withdraw, 0L);
            double preBalanceValue = NumberUtils.toDouble(preBalance, 0L);
            double depositValue = NumberUtils.toDouble(deposit, 0L);
            final double availMoney = NumberUtils.toDouble(availableStr, 0L);
            final double equity = preBalanceValue + depositValue + closeProfitValue - withdrawValue
                    - commissionValue + positionProfit;
            String rateText;
            if (equity != 0.0) {
                rateText = NumberUtils.formatDouble((equity - availMoney) * 100.0 / equity, 2)
                        + getResources().getString(R.string.price_warning_condition_symbol_percent);
                if (TextUtils.equals(rateText, getResources().getString(R.string.error_zore_precent))) {
                    rateText = getResources().getString(R.string.zore_precent);
                }
            } else {
                rateText = getResources().getString(R.string.zore_precent);
            }
            final String percent = rateText;
            // Posted to the UI thread because this can be reached from a reply callback.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setAccountInfo(NumberUtils.formatDouble(equity, 2), NumberUtils.formatDouble(availMoney, 2),
                            percent);
                }
            });
        }
    }

    /**
     * Runs on message 3 after the asset query.
     */
    private void refreshWarningData() {
        if (priceWarningData == null) {
            return;
        }
        setTradeTime2(priceWarningData.tradeDate);
        refreshAccountInfo();
        refreshWarningPrice();
    }

    /**
     * A holding profit of -1.0 means none is known, so the raw equity and available money are
     * shown. Otherwise equity is recomputed with the holding profit, but only when numeric values
     * are present.
     */
    private void refreshAccountInfo() {
        boolean valid = NumberUtils.areNumeric(new String[]{priceWarningData.equity, priceWarningData.available});
        double equity = 0.0;
        double available;
        if (valid) {
            equity = NumberUtils.toDouble(priceWarningData.equity, 0L);
            available = NumberUtils.toDouble(priceWarningData.available, 0L);
            mStockParams.availableMoney = priceWarningData.available;
        } else {
            available = 0.0;
        }
        String usageRate = calcUsageRate(equity, available);
        if (mStockParams.totalPositionProfit != -1.0) {
            updateChiCangProfit(mStockParams.totalPositionProfit);
        } else {
            setAccountInfo(NumberUtils.formatDouble(equity, 2), NumberUtils.formatDouble(available, 2), usageRate);
        }
    }

    /**
     * A numeric server use rate wins. Otherwise the rate comes from equity and available money;
     * negative equity shows the null-warning text, and zero equity shows zero percent.
     */
    private String calcUsageRate(double equity, double available) {
        String rateText;
        if (NumberUtils.areNumeric(new String[]{priceWarningData.equity, priceWarningData.available})) {
            if (NumberUtils.isNumeric(priceWarningData.useRate)) {
                rateText = NumberUtils.round(priceWarningData.useRate, 2) + getResources()
                        .getString(R.string.price_warning_condition_symbol_percent);
            } else if (equity > 0.0) {
                rateText = NumberUtils.formatDouble((equity - available) * 100.0 / equity, 2) + getResources()
                        .getString(R.string.price_warning_condition_symbol_percent);
                if (TextUtils.equals(rateText, getResources().getString(R.string.error_zore_precent))) {
                    rateText = getResources().getString(R.string.zore_precent);
                }
            } else if (equity < 0.0) {
                rateText = getResources().getString(R.string.price_warning_null);
            } else {
                rateText = getResources().getString(R.string.zore_precent);
            }
        } else {
            rateText = getResources().getString(R.string.price_warning_null);
        }
        return rateText;
    }

    /**
     * An empty quantity shows the max quantity for the given price, except while clear() is
     * running; a quantity shows its margin instead.
     */
    private void refreshMaxQuantityFromInput(String txt, String price) {
        if (!TextUtils.isEmpty(stockPriceView.getText())) {
            tradeSessionState.bindPrice(fenshiPage, price);
        } else {
            tradeSessionState.bindPrice(fenshiPage, "");
        }
        if (TextUtils.isEmpty(txt)) {
            tvMaxQuantityHint.setText(getResources().getString(R.string.transaction_max_quantity));
            setMaxquantityText(getResources().getString(R.string.default_value));
            if (!updatingText) {
                return;
            }
            refreshMaxQuantity(calcBzjFromPrice(price));
        } else {
            showBzjText(txt);
        }
    }

    /**
     * An empty quantity shows the max quantity; otherwise the margin for the typed quantity.
     */
    private void refreshBzjFromPrice(String mtext) {
        if (TextUtils.isEmpty(mtext)) {
            refreshWarningPrice();
        } else {
            showBzjText(mtext);
        }
    }

    /**
     * Any exception from the calculation shows the default value. When the price is empty, the
     * default is set first, but the result of calcTradeAmount still replaces it when non-null.
     */
    private void showBzjText(String mtext) {
        tvMaxQuantityHint.setText(getResources().getString(R.string.transaction_baozhengjin));
        try {
            String currentPrice = getCurrentPriceForCalculateBZJ();
            if (TextUtils.isEmpty(currentPrice)) {
                setMaxquantityText(getResources().getString(R.string.default_value));
            }
            String result = TradeCalcUtil.calcTradeAmount(
                    mStockParams.marginRate,
                    mStockParams.tradeUnit,
                    mStockParams.priceUnit, currentPrice, mtext);
            if (result == null) {
                setMaxquantityText(getResources().getString(R.string.default_value));
            } else {
                setMaxquantityText(result);
            }
        } catch (Exception e1) {
            setMaxquantityText(getResources().getString(R.string.default_value));
            e1.printStackTrace();
        }
    }

    /**
     * A non-empty quantity switches to the margin line instead. Otherwise a value of zero or less
     * shows "0" and a non-numeric value shows "--". With the volume field focused, the keyboard
     * switches to mode 801.
     */
    private void refreshMaxQuantity(String maxProductNum) {
        if (!TextUtils.isEmpty(stockVolumeView.getText().toString())) {
            showBzjText(stockVolumeView.getText().toString());
            return;
        }
        tvMaxQuantityHint.setText(getResources().getString(R.string.transaction_max_quantity));
        if (NumberUtils.isNumeric(maxProductNum)) {
            if (NumberUtils.toDouble(maxProductNum, 0L) <= 0.0) {
                maxProductNum = "0";
            }
        } else {
            maxProductNum = "--";
        }
        setMaxquantityText(maxProductNum);
        if (keyboard != null && keyboard.isKeyboardShowing()
                && keyboard.getFocusedView() == stockVolumeView) {
            keyboard.setKeyboardMode(801);
        }
        clearInvalidDecimalPrice();
    }

    private void setMaxquantityText(String maxProductNum) {
        tvMaxQuantity.setText(maxProductNum);
    }

    /**
     * Builds the title bar: refresh on the left, settings on the right, and the account header in
     * the centre.
     */
    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig titleStruct = new PageHeaderConfig();
        final ViewGroup titleGroup = TitleBarLayouts.inflateTwoImages(getContext(),
                ThemeManager.getDrawableRes(R.drawable.theme_trade_refresh_icon),
                ThemeManager.getDrawableRes(R.drawable.theme_trade_seeting_icon));
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rl_leftImageView) {
                    // 刷新
                    setTradeButtonsEnabled(false);
                    if (System.currentTimeMillis() - lastRefreshTime < 3000L) {
                        return;
                    }
                    PriceTradeUtil.refreshTrade();
                    refreshOnRetry();
                    showLoadingState(titleGroup);
                } else if (v.getId() == R.id.rl_rightImageView) {
                    // 进入到设置界面
                    StockItem2 stockInfo = (StockItem2) stockNameView.getTag();
                    EQBasicStockInfo bInfo = stockInfo != null ? new EQBasicStockInfo(stockInfo.getStockName(),
                            stockInfo.getStockCode(), stockInfo.getMarketId()) : null;
                    ConditionManager.Companion.getInstance().setStockInfo(bInfo);
                    PriceTradeUtil.gotoManage();
                    sendQueryRequest();
                }
            }
        };
        titleGroup.findViewById(R.id.rl_leftImageView).setOnClickListener(listener);
        titleGroup.findViewById(R.id.rl_rightImageView).setOnClickListener(listener);
        titleStruct.setRightView(titleGroup);
        titleStruct.setLeftView((View) null);
        accountInfoView = (AccountInfoLayoutView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_account_info_layout, null);
        accountInfoView.setListener(this);
        accountInfoView.initData();
        titleStruct.setCenterView(accountInfoView);
        return titleStruct;
    }

    /**
     * Status texts on the pingcang button are reset to the default string so they are recomputed.
     * Inputs are cleared, every refresh flag is set, and an open chart reloads.
     */
    private void refreshOnRetry() {
        lastRefreshTime = System.currentTimeMillis();
        String txt = tvMoneyEvenSale.getText().toString();
        boolean targetFlag = TextUtils.equals(txt, getResources().getString(R.string.wuchicang))
                || TextUtils.equals(txt, getResources().getString(R.string.wucangwei))
                || TextUtils.equals(txt, getResources().getString(R.string.suocang));
        if (targetFlag) {
            tvMoneyEvenSale.setText(getResources().getString(R.string.default_str));
        }
        clear(false, false);
        refreshByFlags(true, true, true, false, true);
        if (fenshiPage.getStockInfo() != null && drawerLayout.isDrawerOpen()) {
            fenshiPage.refreshVerticalView();
        }
    }

    @Override
    public void onLoginSuccess(ResponseData data, boolean flag) {
        if (mHandler != null) {
            // Posted to the handler so the work runs on its thread after the login callback
            // returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getNoticeDialog().loadNotices();
                    checkAccountChanged();
                    refreshTitleAccountInfo();
                    if (drawerLayout.isDrawerOpen()) {
                        View fenshiTip = findViewById(R.id.fenshi_tip);
                        if (fenshiTip.getVisibility() == View.VISIBLE) {
                            fenshiTip.setVisibility(View.GONE);
                        }
                        fenshiPage.getFenshiUnit().notifyCursorVisible2(false, 0L);
                    } else if (SpFunctionConfig.INSTANCE.getTradeFenshiOpened() && canShowFenshiDrawer()) {
                        drawerLayout.openDrawer();
                    }
                    refreshOnRetry();
                    refreshChiCangOnLogin();
                    if (openAccountGuide != null) {
                        openAccountGuide.onForeground();
                    }
                }
            });
        }
    }

    /**
     * As on foreground, holdings are skipped while tab 1 is showing.
     */
    private void refreshChiCangOnLogin() {
        if (tabView != null && tabView.getCurrentIndex() != 1) {
            requestChiCangData(TradeCalcUtil.needDelayRequest());
        }
    }

    /**
     * Refreshes the account header inside the shared title bar, which exists only when the UI
     * manager is a TabUIManager.
     */
    private void refreshTitleAccountInfo() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager instanceof TabUIManager) {
            TitleBar bar = uiManager.getTitleBar();
            if (bar != null) {
                AccountInfoLayoutView view = (AccountInfoLayoutView) bar.findViewById(R.id.account_info_layout);
                if (view != null) {
                    view.initData();
                }
            }
        }
    }

    /**
     * The loading state lasts at most 20 s; any handler message or resetLoadingRunnable ends it.
     */
    private void showLoadingState(ViewGroup titleGroup) {
        ((ImageView) titleGroup.findViewById(R.id.leftImageView)).setVisibility(View.GONE);
        RotateLoadingView loadingView = (RotateLoadingView) titleGroup.findViewById(R.id.rotateLoadingView);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startRotate();
        if (mHandler != null) {
            mHandler.removeCallbacks(resetLoadingRunnable);
            mHandler.postDelayed(resetLoadingRunnable, 20000L);
        }
    }

    /**
     * Looks the views up in the title bar held by the UI manager, not in the group passed to
     * showLoadingState.
     */
    private void hideLoadingState() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null) {
            return;
        }
        TitleBar bar = uiManager.getTitleBar();
        if (bar == null) {
            return;
        }
        ImageView refreshIcon = (ImageView) bar.findViewById(R.id.leftImageView);
        RotateLoadingView loadingView = (RotateLoadingView) bar.findViewById(R.id.rotateLoadingView);
        if (refreshIcon != null && loadingView != null) {
            refreshIcon.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            loadingView.stopRotate();
        }
    }

    /**
     * Animates a copy of the tapped price from the quote table to the price field along a curve
     * with two control points at the top edge, while its size grows to the field's text size.
     * Example: start x 100 and end x 300 give control x values 280 and 120. At the end the copy is
     * removed and the price is entered.
     */
    @Override
    public void floatingText(PointF start, PointF end, final String price, int color) {
        final TextView floatView = new TextView(getContext());
        ((ViewGroup) findViewById(R.id.rl_buy)).addView(floatView);
        floatView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        floatView.setText(price);
        floatView.setTextColor(color);
        floatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_12dp));
        float startSize = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        float textSize = stockPriceView.getTextSize();
        View priceLayout = findViewById(R.id.rl_price);
        // 终点为价格输入框中文字的位置
        end.y = priceLayout.getTop() + (stockPriceView.getBaseline() + stockPriceView.getPaint().getFontMetrics().top);
        end.x = (float) priceLayout.getLeft() + stockPriceView.getLeft()
                + (stockPriceView.getWidth() - stockPriceView.getPaint().measureText(stockPriceView.getText().toString())) / 2.0F;
        PointF control1 = new PointF();
        control1.x = (start.x + end.x) * 0.7F;
        control1.y = 0.0F;
        PointF control2 = new PointF();
        control2.x = (start.x + end.x) * 0.3F;
        control2.y = 0.0F;
        ValueAnimator moveAnimator = ValueAnimator.ofObject(new PointFEvaluator(control1, control2), start, end);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF animatedValue = (PointF) animation.getAnimatedValue();
                ViewHelper.setX(floatView, animatedValue.x);
                ViewHelper.setY(floatView, animatedValue.y);
            }
        });
        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(startSize, textSize);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float floatValue = (Float) animation.getAnimatedValue();
                floatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatValue);
            }
        });
        setAnimationCacheEnabled(false);
        ((ViewGroup) findViewById(R.id.rl_buy)).setAnimationCacheEnabled(false);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(moveAnimator, sizeAnimator);
        set.setDuration(300L);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) findViewById(R.id.rl_buy)).removeView(floatView);
                notifySelectPrice(price);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        set.start();
    }

    /**
     * The login callback stays set only while the page is in foreground; onBackground clears it.
     */
    void registerAccountListener() {
        LoginManagerDialog.getInstance().setLoginCallback(this);
    }

    void unregisterAccountListener() {
        LoginManagerDialog.getInstance().clearLoginCallback();
    }

    /**
     * The reply is parsed first; only afterwards is the pending request nulled.
     */
    private void requestAccountInfo() {
        tradeRequest = TradeServiceFacade.INSTANCE.queryAsset(new StructReceiver() {
            @Override
            public void receiveStruct(@NotNull ResponseData data) {
                handleResponse(data);
                tradeRequest = null;
            }
        });
    }

    /**
     * An account packet is parsed and applied on the handler as message 3; a message goes to the
     * error handler.
     */
    private void handleResponse(ResponseData data) {
        if (data instanceof DataPacket) {
            // 权益，可用资金等信息
            priceWarningData = PriceTradeUtil.parseOrderQuote((DataPacket) data);
            sendHandlerMessage(3, null, 0L);
        } else if (data instanceof MessageStruct) {
            PriceTradeUtil.handleTradeError((MessageStruct) data);
        }
    }

    /**
     * With no handler yet, before initViews, the message is dropped.
     */
    private void sendHandlerMessage(int what, Object obj, long delayMillis) {
        Message message = Message.obtain();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        if (mHandler != null) {
            mHandler.sendMessageDelayed(message, delayMillis);
        }
    }

    /**
     * Passes the trade date to the holdings table and refreshes the holdings quote.
     */
    private void setTradeTime2(String time) {
        if (chiCangTable != null) {
            chiCangTable.setTradeTime(time);
        }
        requestChiCangHangQing();
    }

    public void requestTradeDate() {
        // Built once and reused. Its callback checks currentAccount before reading it.
        if (tradeDateRequest == null) {
            tradeDateRequest = new BillCheckRequest(new Receiver() {
                @Override
                public void receive(Object obj) {
                    handleBillResult((ResponseData) obj);
                }

                public void handleBillResult(ResponseData data) {
                    // An empty trade time keeps the stored date; an empty trade date stops the
                    // rest of the callback.
                    String tradeTime = tradeDateRequest.getTradeTime();
                    if (priceWarningData != null && !TextUtils.isEmpty(tradeTime)) {
                        priceWarningData.tradeDate = tradeTime;
                    }
                    if (TextUtils.isEmpty(tradeDateRequest.getTradeDate())) {
                        return;
                    }
                    // Pushes the fingerprint prompt time back by 1296000000 ms for the current
                    // account when fingerprint login is enabled.
                    if (FingerprintBindingManager.getInstance().getEnabled() && currentAccount != null) {
                        // 15天前
                        SharedPrefs.putLong("sp_name_last_show_finger_tip",
                                "sp_key_finger_" + MiddlewareProxy.getUserId() + currentAccount.getAccountNo()
                                        + currentAccount.getBranchCode() + currentAccount.getClientId(),
                                System.currentTimeMillis() - 1296000000L);
                    }
                    if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
                        if (currentAccount != null) {
                            // Resets the stored notice count for this account before closing the
                            // notice dialog.
                            SharedPrefs.putInt("sp_name_futures_notice",
                                    String.format("sp_key_futures_notcie_%1$s_%2$s",
                                            currentAccount.getClientId(), currentAccount.getAccountNo()), 0);
                        }
                        mNoticeDialog.dismiss();
                    }
                    hideChiCangGuide();
                }
            });
        }
        tradeDateRequest.request();
    }

    /**
     * A guide still visible at this point is hidden and recorded as not shown, so it can appear
     * again.
     */
    private void hideChiCangGuide() {
        if (chicangGuide == null) {
            return;
        }
        if (chicangGuide.getVisibility() == View.VISIBLE) {
            chicangGuide.setVisibility(View.GONE);
            SpGuideRecode.INSTANCE.setChiCangGuideShown(false);
        }
    }

    /**
     * Always returns 0.
     */
    public int OnNotifyProcess(String backString) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onAddAccount(boolean added) {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void request() {
    }

    @Override
    public void unlock() {
    }

    // 刷新账户信息
    class QueryRequest implements DataReceiver {

        /**
         * Handles one reply and then drops its registry entry; the next request registers again
         * through getInstanceId.
         */
        @Override
        public void receive(ResponseData stuff) {
            handleResponse(stuff);
            ClientInstanceRegistry.removeInstance(queryRequest);
        }

        @Override
        public void request() {
            // Logged in, the facade queries the asset and answers through requestAccountInfo;
            // otherwise text request 22812 is sent with this object as receiver.
            if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
                requestAccountInfo();
            } else {
                MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22812,
                        ClientInstanceRegistry.getInstanceId(this), "");
            }
        }
    }

    /**
     * 刷新handler
     */
    public class TradeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message first ends the refresh spinner.
            hideLoadingState();
            switch (msg.what) {
                case 1:
                    applyStockParams((DataPacket) msg.obj);
                    break;
                case 2:
                    // An order result cancels the pending unlock and unlocks at once.
                    mHandler.removeMessages(4);
                    setTradeButtonsEnabled(false);
                    handleOrderResult((MessageStruct) msg.obj);
                    break;
                case 3:
                    refreshWarningData();
                    break;
                case 4:
                    setTradeButtonsEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the page weakly, so a queued guide message does nothing once the page is gone. Message
     * 1 draws the overlay and fetches the guide contract; message 2 selects that contract with
     * volume 1, but only while the guide is still showing.
     */
    static class GuideHandler extends WeakHandler<Transaction> {
        /**
         * Bundle key for the maiduo bounds; the other two keys are literals.
         */
        static String maiduoKey = "maiduo";

        private GuideHandler(@NotNull Looper looper, Transaction reference) {
            super(looper, reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Transaction transaction = getReferent();
            if (transaction == null || msg == null) {
                return;
            }
            Bundle bundle = msg.peekData();
            if (msg.what == 1) {
                if (transaction.guideLayout == null) {
                    return;
                }
                showTradeGuide(bundle, transaction);
                requestGuideStock();
            } else if (msg.what == 2) {
                if (!transaction.isGuideShowing()) {
                    return;
                }
                transaction.selectStockByCode(
                        BundleUtils.getString(bundle, "name", ""),
                        BundleUtils.getString(bundle, "contractCode", ""),
                        BundleUtils.getString(bundle, "marketId", ""));
                transaction.setVolumeText("1", true);
            }
        }

        /**
         * 获取模拟引导使用的合约信息
         */
        private void requestGuideStock() {
            // Runs on the pool because it performs a network read. A reply without a data object
            // sends nothing, and a JSON error is only printed.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String content = HexinUtils.requestJsonString(
                            ResourceUrlManager.getStringByIdStatic(R.string.moni_guide_query_stock_url));
                    try {
                        JSONObject data = new JSONObject(content).optJSONObject("data");
                        if (data != null) {
                            Bundle bundle = new Bundle();
                            Message msg = Message.obtain(GuideHandler.this, 2);
                            bundle.putString("contractCode", data.optString("contractCode"));
                            bundle.putString("name", data.optString("name"));
                            bundle.putString("marketId", data.optString("marketId"));
                            msg.setData(bundle);
                            msg.sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Each bounds array is used as {left, top, height, width}. Example: maiduo {40, 1200, 120,
         * 300} and maikong {360, 1200, 120, 300} give a mask from x 29 to 671 and y 1189 to 1331,
         * with tips placed at y 1342. The layout is removed from the content view first so it is
         * never added twice.
         */
        private void showTradeGuide(Bundle bundle, Transaction transaction) {
            View rootView = transaction.getRootView().findViewById(android.R.id.content);
            if (!(rootView instanceof ViewGroup)) {
                return;
            }
            ViewGroup content = (ViewGroup) rootView;
            content.removeView(transaction.guideLayout);
            int[] maiduoRect = BundleUtils.getIntArray(bundle, maiduoKey);
            int[] maikongRect = BundleUtils.getIntArray(bundle, "maikong");
            int[] pingcangRect = BundleUtils.getIntArray(bundle, "pingcang");
            // Missing bounds abort before anything is added.
            if (maiduoRect == null || maikongRect == null || pingcangRect == null) {
                return;
            }
            int maiduoLeft = maiduoRect[0];
            int maikongRight = maikongRect[0] + maikongRect[3];
            int height = maiduoRect[2];
            int top = maiduoRect[1];
            float maskLeft = maiduoLeft - 11.0F;
            float maskTop = top - 11.0F;
            float bottom = top + height;
            float maskBottom = bottom + 11.0F;
            float maskRight = maikongRight + 11.0F;
            RectF wholeRect = new RectF(maskLeft, maskTop, maskRight, maskBottom);
            RectF rect2 = new RectF(pingcangRect[0] - 11.0F, maskTop, pingcangRect[0] + pingcangRect[3] + 11.0F,
                    maskBottom);
            Context context = transaction.getContext();
            GuideLayout guideLayout = transaction.guideLayout;
            // 整个蒙层
            RelativeLayout.LayoutParams coveParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // 买多买空的引导提示
            TradeGuideLayout1 layout1 = new TradeGuideLayout1(context);
            layout1.setGuideListener(transaction);
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_115dp),
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_66dp));
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_83dp),
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_66dp));
            int marginTop = (int) (bottom + 22.0F);
            layout1.setMargins1((maikongRight - maiduoLeft) / 2 + maiduoLeft - p1.width / 2, marginTop, 0, 0);
            layout1.setMargins2(pingcangRect[0] + pingcangRect[3] / 2 - p2.width / 2, marginTop, 0, 0);
            TradeGuideLayout2 layout2 = new TradeGuideLayout2(context);
            layout2.setGuideListener(transaction);
            RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_83dp),
                    HexinApplication.getDimensionPixelOffset(R.dimen.dimen_42dp));
            layout2.setMargins1(maiduoLeft + maiduoRect[3] / 2 - p3.width / 2, marginTop, 0, 0);
            RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams(p3);
            layout2.setMargins2(maikongRect[0] + maikongRect[3] / 2 - p4.width / 2, marginTop, 0, 0);
            layout2.setHand1Position(maiduoRect[0] + maiduoRect[3], maiduoRect[1] + maiduoRect[2]);
            layout2.setHand2Position(maikongRect[0] + maikongRect[3], maikongRect[1] + maikongRect[2]);
            guideLayout.addGuideView(layout1);
            guideLayout.addGuideView(layout2);
            content.addView(guideLayout, coveParams);
            // 买多买空的蒙层
            ArrayList<RectF> rectList = new ArrayList<>();
            rectList.add(new RectF(maskLeft, maskTop, maskRight, maskBottom));
            MaskBean maskBean = new MaskBean(rectList,
                    ThemeManager.getColor(R.color.theme_bg_99000000_CC000000));
            // 买多买空和平仓的蒙层
            ArrayList<RectF> rectList1 = new ArrayList<>();
            rectList1.add(wholeRect);
            rectList1.add(rect2);
            // The combined mask with the pingcang area is added before the one covering maiduo and
            // maikong alone.
            guideLayout.addMaskBean(new MaskBean(rectList1,
                    ThemeManager.getColor(R.color.theme_bg_99000000_CC000000)));
            guideLayout.addMaskBean(maskBean);
            BehaviorTracker.trackClick("monijiaoyi_yindao", false);
            guideLayout.showGuide();
        }
    }
}
