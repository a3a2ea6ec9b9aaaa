/*
 * Shows one account's settlement figures as labelled text values rather than as a table. initViews
 * binds the account number and thirteen value views, and it creates the handler only when a
 * last-login account exists. sendRequest either asks the trade service for assets by date, with
 * receive as the callback, or falls back to a middleware request. receive hides the content and
 * posts any DataPacket to the handler, whose handleMessage calls fillSettlement. fillSettlement
 * formats the values, shows them and colors the profit-and-loss fields by sign. The blank tip is
 * visible whenever the content is hidden.
 */
package com.evtanix.android.component.moniqihuo.bill.layout;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.WeakHandler;
import unnamed.TextNumberUtils;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;
import unnamed.TradeServiceFacade;
import unnamed.ThreadUtils;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.DataPacket;

/**
 * @title : 结算信息
 */
public class SettlementLayout extends BaseBillLayout {


    /**
     * Always shown or hidden opposite to blankTipView; setContentVisible is the one place that
     * toggles both.
     */
    ScrollView contentScrollView;
    /**
     * Null until initViews finds a last-login account; receive treats null as nothing bound and
     * drops the response.
     */
    private SettlementHandler handler;
    /**
     * 昨日结存
     */
    TextView previousBalanceView;

    /**
     * 持仓盯市盈亏
     */
    TextView positionFloatPnlView;

    /**
     * 逐笔盈亏
     */
    TextView futuresPnlView;

    /**
     * 保证金占用
     */
    TextView marginUsedView;

    /**
     * 手续费
     */
    TextView feeView;

    /**
     * 可用资金
     */
    TextView availableFundsView;

    TextView closeFloatPnlView;

    /**
     * 总盈亏
     */
    TextView totalPnlView;

    TextView riskRatioView;

    TextView withdrawableView;

    /**
     * 今日结存
     */
    TextView todayBalanceView;

    TextView closePnlView;

    /**
     * 逐日平仓盈亏
     */
    TextView deliveryPnlView;

    /**
     * The empty-state text, visible while contentScrollView is gone.
     */
    TextView blankTipView;

    public SettlementLayout(Context context) {
        super(context);
    }

    public SettlementLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettlementLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按数值正负设置控件的颜色
     *
     * @param textView 待着色的控件
     */
    private void colorByValue(TextView textView) {

        // Parses the text already displayed, so the formatted value must be set first;
        // fillSettlement does this after formatTo3Decimals.
        String s = textView.getText().toString();

        try {
            // Double.valueOf throws for text that is not a plain number, including an empty
            // string. The catch then leaves the current color untouched.
            double number = Double.valueOf(s);

            // The sign picks one of three theme colors: "-12.500" takes the first, "8.000" the
            // second, and "0.000" parses to zero and takes the neutral one.
            if (number < 0) {
                textView.setTextColor(ThemeManager.getColor(R.color.theme_text_0e8936_009b32));
            } else if (number > 0) {
                textView.setTextColor(ThemeManager.getColor(R.color.theme_red_ff0012_ff2433));
            } else {
                textView.setTextColor(ThemeManager.getColor(R.color.theme_text_000000_eeeeee));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initViews() {
        // Returning here leaves the handler and every view field null, so later responses depend
        // on the handler check in receive.
        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (lastLoginAccount == null) {
            return;
        }
        String name = lastLoginAccount.getAccountNo();
        this.handler = new SettlementHandler(this);
        contentScrollView = findViewById(R.id.llSettlement);
        TextView accountNameTextView = findViewById(R.id.tvSettlementItemAccount);
        accountNameTextView.setText(name);
        blankTipView = findViewById(R.id.tvBlankTip);
        // The content starts hidden, with the blank tip showing, until a response fills it.
        setContentVisible(false);

        previousBalanceView = findViewById(R.id.srjc);
        positionFloatPnlView = findViewById(R.id.ccdsyk);
        futuresPnlView = findViewById(R.id.zbpcyk);
        marginUsedView = findViewById(R.id.bzjzy);
        feeView = findViewById(R.id.sxf);
        availableFundsView = findViewById(R.id.kyzj);
        closeFloatPnlView = findViewById(R.id.fdyk);
        totalPnlView = findViewById(R.id.zyk);
        riskRatioView = findViewById(R.id.crj);
        withdrawableView = findViewById(R.id.fxd);
        todayBalanceView = findViewById(R.id.drjc);
        closePnlView = findViewById(R.id.zdsyk);
        deliveryPnlView = findViewById(R.id.dspcyk);
    }


    @Override
    public void sendRequest(final String pageId, String flag) {
        if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
            // Because receive is the callback, the logged-in path goes through the same
            // hide-then-post steps.
            TradeServiceFacade.INSTANCE.queryAssetByDate(flag, this::receive);
        } else {
            ClientInstanceRegistry.releaseInstanceId(this);
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22828, resolveId(), pageId);
        }

    }

    @Override
    public void receive(ResponseData obj) {
        // The id is released on every response, including one dropped just below.
        ClientInstanceRegistry.releaseInstanceId(this);
        // initViews binds nothing when there is no last-login account, so the response is dropped.
        if (handler == null) {
            return;
        }
        // Hides the content before posting, so earlier figures are not left showing while the new
        // packet waits. A response that is not a DataPacket leaves the view blank.
        setContentVisible(false);
        if (obj instanceof DataPacket) {
            // Message.obtain(handler) targets the handler, so fillSettlement later runs on the
            // handler's looper rather than on the caller's thread.
            Message msg = Message.obtain(handler);
            msg.obj = obj;
            msg.sendToTarget();
        }
    }

    private void setContentVisible(boolean isShow) {
        // Views are touched only on the main thread. Off it, the change is posted with
        // ThreadUtils.runOnUiThread and has not taken effect when this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contentScrollView.setVisibility(isShow ? VISIBLE : GONE);
                    blankTipView.setVisibility(isShow ? GONE : VISIBLE);
                }
            });
        } else {
            contentScrollView.setVisibility(isShow ? VISIBLE : GONE);
            blankTipView.setVisibility(isShow ? GONE : VISIBLE);
        }
    }

    private void fillSettlement(DataPacket packet) {
        // The content is shown first, then hidden again if both balances turn out to be missing.
        setContentVisible(true);

        String previousBalance = packet.getValue(2286);
        String positionFloatPnl = packet.getValue(2287);
        String futuresPnl = packet.getValue(2288);
        String marginUsed = packet.getValue(2289);
        String fee = packet.getValue(2281);
        String availableFunds = packet.getValue(2263);
        String closeFloatPnl = packet.getValue(2290);
        String totalPnl = packet.getValue(2291);
        String riskRatio = packet.getValue(2292);
        String withdrawable = packet.getValue(2293);
        String todayBalance = packet.getValue(2294);
        String closePnl = packet.getValue(2301);
        String deliveryPnl = packet.getValue(2302);
        // The packet counts as having no data only when both previousBalance and todayBalance are
        // empty; if either is present, every field is written, empty or not.
        if (TextUtils.isEmpty(previousBalance) && TextUtils.isEmpty(todayBalance)) {
            setContentVisible(false);
            return;
        }
        this.previousBalanceView.setText(TextNumberUtils.formatTo3Decimals(previousBalance));
        this.positionFloatPnlView.setText(TextNumberUtils.formatTo3Decimals(positionFloatPnl));
        this.futuresPnlView.setText(TextNumberUtils.formatTo3Decimals(futuresPnl));
        this.marginUsedView.setText(TextNumberUtils.formatTo3Decimals(marginUsed));
        this.feeView.setText(TextNumberUtils.formatTo3Decimals(fee));
        this.availableFundsView.setText(TextNumberUtils.formatTo3Decimals(availableFunds));
        this.closeFloatPnlView.setText(TextNumberUtils.formatTo3Decimals(closeFloatPnl));
        this.totalPnlView.setText(TextNumberUtils.formatTo3Decimals(totalPnl));
        this.riskRatioView.setText(TextNumberUtils.formatTo3Decimals(riskRatio));
        this.withdrawableView.setText(TextNumberUtils.formatTo3Decimals(withdrawable));
        this.todayBalanceView.setText(TextNumberUtils.formatTo3Decimals(todayBalance));
        this.closePnlView.setText(TextNumberUtils.formatTo3Decimals(closePnl));
        this.deliveryPnlView.setText(TextNumberUtils.formatTo3Decimals(deliveryPnl));

        // Only these six figures are colored; the other seven views keep their layout color.
        colorByValue(this.positionFloatPnlView);
        colorByValue(this.futuresPnlView);
        colorByValue(this.closeFloatPnlView);
        colorByValue(this.totalPnlView);
        colorByValue(this.closePnlView);
        colorByValue(this.deliveryPnlView);
    }

    /**
     * Delivers posted DataPackets to the layout it was built with, after checking that the
     * reference is still alive and non-null.
     */
    static class SettlementHandler extends WeakHandler<SettlementLayout> {

        private SettlementHandler(SettlementLayout layout) {
            super(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both checks cover a layout that is gone by the time a queued message runs; either
            // one ends the message without effect.
            if (!isReferenceAlive()) {
                return;
            }
            // Messages whose obj is not a DataPacket are ignored.
            if (msg.obj instanceof DataPacket) {
                DataPacket packet = (DataPacket) msg.obj;
                SettlementLayout layout = getReferent();
                if (layout == null) {
                    return;
                }
                layout.fillSettlement(packet);
            }

        }
    }
}
