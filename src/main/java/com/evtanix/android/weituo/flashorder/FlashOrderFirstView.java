/*
 * First screen of the flash order: it offers buy, sell, close, cancel-check and go-to-trade
 * buttons, logs an action event per tap and forwards the tap to a FlashOrderEventListener.
 * initData stores the quote and order type and starts three requests: capital details, positions
 * and a bill check. Both the capital and position requesters get this view as listener; receive
 * treats a StuffTableStruct reply as the position table, handled on the Handler's thread to fill
 * positions for the current code, update the close button and publish the full list to
 * FlashOrderManager, and treats a DataPacket as capital data stored in FlashOrderManager. A
 * downward drag longer than the touch slop closes the whole flash order, and removeData releases
 * the requesters, the listener and queued callbacks.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpGuideRecode;
import com.evtanix.android.weituo.account.AccountInfoLayoutView;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQHQStockInfo;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.List;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.BillCheckRequest;
import unnamed.ChiCangListModel;
import unnamed.ClientInstanceRegistry;
import unnamed.DataPacket;
import unnamed.DataReceiver;
import unnamed.FlashOrderManager;
import unnamed.PositionDetailRequester;
import unnamed.PositionRequester;
import unnamed.PriceTradeUtil;
import unnamed.Receiver;
import unnamed.ResponseData;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.TransactionZcModel;

public class FlashOrderFirstView extends RelativeLayout implements Receiver<ResponseData>, View.OnClickListener, DataReceiver {
    private ImageView closeImageView;
    private TextView buyView;
    private TextView saleView;
    private SuperTextView pingView;
    private TextView tradeOrderView;
    private TextView cheView;

    /**
     * Positions for the current stock code only, set when the position table arrives; the close
     * button chooses its flow from the size of this list and the side of its row.
     */
    private List<ChiCangListModel> positions;
    /**
     * False from requestChiCang until the position reply is handled, which lets the close button
     * tell "still querying" apart from "no positions".
     */
    private boolean queryDone;

    private PositionRequester positionRequester;
    private PositionDetailRequester zijinRequester;
    private EQHQStockInfo stockInfo;

    private FlashOrderEventListener listener;
    private RelativeLayout topLayout;
    private BillCheckRequest orderRequester;
    /**
     * Y of the last ACTION_DOWN, compared with later move events to detect a downward swipe.
     */
    private float downY;
    private int touchSlop;
    /**
     * Passed unchanged to the cancel-check handler; -1 until initData sets it.
     */
    private int orderType = -1;
    /**
     * Bound to the looper of the thread that constructs the view; receive posts position updates
     * to it so the close button is changed on that thread.
     */
    private Handler handler = new Handler();

    public FlashOrderFirstView(Context context) {
        super(context);
    }

    public FlashOrderFirstView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashOrderFirstView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private AccountInfoLayoutView accountInfoLayout;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        bindViews();
    }

    @Override
    public void onClick(View v) {
        // With no listener attached, as after removeData, every tap is ignored.
        if (listener != null) {
            if (v == topLayout) {
                listener.dissmissFlashOrderView();
            } else if (v == closeImageView) {// 关闭闪电下单
                reportAction("close");
                listener.dissmissFlashOrderView();
            } else if (v == buyView) {// 买多
                reportAction("duo");
                SpGuideRecode.INSTANCE.setHasTradeFlashOrder(true);
                listener.handleShowFlashBuyView(v);
            } else if (v == saleView) {// 卖空
                reportAction("kong");
                SpGuideRecode.INSTANCE.setHasTradeFlashOrder(true);
                listener.handleShowFlashSaleView(v);
            } else if (v == pingView) {// 平仓
                reportAction("ping");
                SpGuideRecode.INSTANCE.setHasTradeFlashOrder(true);
                // One long or one short position copies its available amount into stockInfo and
                // opens the matching close screen, and exactly two positions open the combined
                // screen with the list. Otherwise a toast says the query is still running or that
                // there is nothing to close; after the query, a single row that is neither long
                // nor short, or more than two rows, match no branch and nothing happens.
                if (hasSingleLong()) {
                    stockInfo.setAvailable(positions.get(0).getKeYong());
                    listener.handleShowFlashPingDuoView(v);
                } else if (hasSingleShort()) {
                    stockInfo.setAvailable(positions.get(0).getKeYong());
                    listener.handleShowFlashPingKongView(v);
                } else if (hasBothPositions()) {
                    listener.handleShowFlashPingDuoKongView(v, positions);
                } else if (!queryDone) {// 没有查询回来，持仓查询中
                    ToastUtils.showWithDuration(getResources().getString(R.string.flashorder_querying_chicang), 2000);
                } else if (positions == null || positions.size() == 0) {// 无持仓品种
                    ToastUtils.showWithDuration(getResources().getString(R.string.flashorder_no_chicang), 2000);
                }

            } else if (v == cheView) {// 查看撤单
                reportAction("chedan");
                listener.handleShowFlashCheView(stockInfo, orderType);
            } else if (v == tradeOrderView) {
                reportAction("qujiaoyi");
                listener.handleTradeOrder();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TradeCalcUtil.isCurrentSimulated();

        // Logs a view event with the quote each time the panel is attached.
        String cbasRoot = PriceTradeUtil.adaptShandianKey("shandian_xiadan");
        BehaviorTracker.logStockNamed(cbasRoot, stockInfo, false);
    }


    private boolean hasSingleLong() {
        if (positions != null && positions.size() == 1) {
            ChiCangListModel position = positions.get(0);
            return position.isDuo();
        }
        return false;
    }

    private boolean hasSingleShort() {
        if (positions != null && positions.size() == 1) {
            ChiCangListModel position = positions.get(0);
            return position.isKong();
        }
        return false;
    }

    private boolean hasBothPositions() {
        // Only the count is checked here, not which sides the two rows hold.
        return positions != null && positions.size() == 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            float currentY = event.getY();
            // Only downward motion counts: with a slop of 24px, a move from y=100 to y=130 (30 >
            // 24) dismisses, while moving upward never does.
            if (currentY - downY > touchSlop) {
                FlashOrderManager.getInstance().dismissFlashOrder();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Must run after inflation and before taps on close or cancel-check, since those read
     * stockInfo; each call restarts all three requests.
     */
    public void initData(EQHQStockInfo stockInfo, int orderType) {
        this.stockInfo = stockInfo;
        this.orderType = orderType;
        request();
        accountInfoLayout.showAccount(true);
        accountInfoLayout.getQsNameTxt().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_15dp));
    }

    public void addFlashOrderEventListener(FlashOrderEventListener listener) {
        this.listener = listener;
    }

    public void removeFlashOrderEventListener() {
        this.listener = null;
    }

    private void bindViews() {
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        closeImageView = (ImageView) findViewById(R.id.close_imageview);
        buyView = (TextView) findViewById(R.id.buyTextView);
        saleView = (TextView) findViewById(R.id.saleTextView);
        pingView = (SuperTextView) findViewById(R.id.pingTextView);
        tradeOrderView = (TextView) findViewById(R.id.tradeOrderTextView);
        cheView = (TextView) findViewById(R.id.cheTextView);
        accountInfoLayout = (AccountInfoLayoutView) findViewById(R.id.account_info_layout);

        topLayout.setOnClickListener(this);
        buyView.setOnClickListener(this);
        saleView.setOnClickListener(this);
        pingView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        tradeOrderView.setOnClickListener(this);
        cheView.setOnClickListener(this);
    }


    /**
     * The template is adapted first and then formatted, so actionName "duo" fills %s in the
     * adapted form of "shandian_xiadan.%s".
     */
    private void reportAction(String actionName) {
        String cbasRootOld = "shandian_xiadan.%s";
        String cbasRoot = PriceTradeUtil.adaptShandianKey(cbasRootOld);
        cbasRoot = String.format(cbasRoot, actionName);
        BehaviorTracker.logStockNamed(cbasRoot, stockInfo, false);
    }


    /**
     * Fires the capital, position and bill-check requests in that order; their replies arrive
     * independently and in any order.
     */
    @Override
    public void request() {
        AppLog.logDebug("FlashOrderManager", "request");
        requestZijin();
        requestChiCang();

        requestQuote();
    }

    /**
     * The BillCheckRequest is built once and reused; on each reply it copies any non-empty stored
     * bill date into the shared capital model, if one has been stored yet, and then launches the
     * bill check.
     */
    private void requestQuote() {
        if (orderRequester == null) {
            orderRequester = new BillCheckRequest(new Receiver() {
                @Override
                public void receive(Object e) {
                    handleResponse((ResponseData) e);
                }

                public void handleResponse(ResponseData response) {
                    String date = orderRequester.getStoredBillDate();
                    if (!TextUtils.isEmpty(date)) {
                        TransactionZcModel transactionZcModel = FlashOrderManager.getInstance().getZcModel();
                        if (transactionZcModel != null)
                            transactionZcModel.tradeDate = date;
                    }
                    orderRequester.launchBillCheck();
                }
            });
        }
        orderRequester.request();
    }

    private void updatePingButton() {
        if (positions == null || positions.size() == 0) {
            pingView.setLocked(false);
        } else {
            pingView.unlock();
        }
    }

    @Override
    public void receive(final ResponseData e) {
        if (e instanceof StuffTableStruct) {
            // The position update is posted because it changes the close button; the selected code
            // is reset to null after the full list is published.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    queryDone = true;
                    positions = positionRequester.getPositionsByCode(stockInfo.getCode());
                    updatePingButton();
                    FlashOrderManager.getInstance().setChiCangList(positionRequester.getPositions());
                    FlashOrderManager.getInstance().setSelectedCode(null);
                }
            });
        } else if (e instanceof DataPacket) {
            // The requester's own parsed result is preferred and the raw packet is parsed only as
            // a fallback; if both give null the stored model is left unchanged.
            if (null != zijinRequester) {
                TransactionZcModel model = zijinRequester.getResult();
                if (model == null) {
                    model = PriceTradeUtil.parseOrderQuote((DataPacket) e);
                }
                if (model != null) {
                    FlashOrderManager.getInstance().setZcModel(model);
                }
            }
        }
    }

    /**
     * The requester is created once with this view as listener, and each call fires a new request
     * on it.
     */
    public void requestZijin() {
        if (zijinRequester == null) {
            zijinRequester = new PositionDetailRequester();
            zijinRequester.setListener(this);
        }
        zijinRequester.request();
    }

    public void requestChiCang() {
        // Reset before requesting so that taps on close show the querying toast until this reply
        // lands.
        queryDone = false;
        if (positionRequester == null) {
            positionRequester = new PositionRequester();
            positionRequester.setListener(this);
        }
        positionRequester.request();
    }

    /**
     * Besides releasing the requesters and registry ids, it detaches the listener so later taps do
     * nothing and drops any pending position update so none can run after teardown.
     */
    public void removeData() {
        if (positionRequester != null) {
            positionRequester.release();
        }
        if (zijinRequester != null) {
            zijinRequester.release();
        }
        ClientInstanceRegistry.releaseInstanceId(orderRequester);
        removeFlashOrderEventListener();
        ClientInstanceRegistry.releaseInstanceId(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Callbacks for the first screen's buttons; the close flow chooses among the three close
     * handlers by position count and side.
     */
    public interface FlashOrderEventListener {
        void dissmissFlashOrderView();

        void handleShowFlashBuyView(View buyView);

        void handleShowFlashSaleView(View saleView);

        void handleShowFlashPingDuoView(View pingView);

        void handleShowFlashPingKongView(View pingView);

        void handleShowFlashPingDuoKongView(View pingView, List<ChiCangListModel> chicangList);

        void handleShowFlashCheView(EQBasicStockInfo stockInfo, int orderType);

        void handleTradeOrder();
    }
}
