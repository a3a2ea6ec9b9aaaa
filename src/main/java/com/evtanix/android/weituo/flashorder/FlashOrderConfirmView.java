/*
 * Confirmation step shown before a flash order is sent: initData stores the order type, quote,
 * trade listener and parent panel, and updateConfirmData fills the labels, colours and button text
 * for that type. Both buttons first hide the confirm layout through the parent; the confirm button
 * then hands orderType to the trade listener and logs a page event keyed by order type. Child
 * views are looked up in onFinishInflate, so updateConfirmData works only after inflation, and
 * initData must run before a click reaches onClick, which uses parentView and tradeListener
 * directly.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import unnamed.BehaviorTracker;
import unnamed.FlashOrderActions;
import unnamed.PriceTradeUtil;

public class FlashOrderConfirmView extends RelativeLayout implements View.OnClickListener {
    /**
     * Order kind shown on this screen: 1 long buy, 2 short buy, 3 close long, 4 close short; stays
     * 1 until initData sets it.
     */
    protected int orderType = 1;
    private FlashOrderActions tradeListener;
    private EQBasicStockInfo stockInfo;

    private View backConfirmLayout;
    private TextView orderTypeView;
    private TextView stockNameView;
    private TextView stockCodeView;
    private TextView orderPriceView;
    private TextView orderPriceValueView;
    private TextView orderNumberValueView;
    private TextView orderNumberView;
    private View dividerLine;
    private TextView confirmTipsView;
    private View confirmBtnLayout;
    private TextView confirmBtnView;
    /**
     * Panel that owns this confirm layout; calling its setConfirmLayoutView(false) is how either
     * button hides this view.
     */
    private FlashOrderBaseView parentView;

    public FlashOrderConfirmView(Context context) {
        super(context);
    }

    public FlashOrderConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be found once inflation is finished, which is why the lookup happens
        // here and not in the constructors.
        initViews();
    }

    /**
     * Applies theme colours once at inflate time; the parts that depend on order type are set
     * later in updateConfirmData.
     */
    private void initViews() {
        backConfirmLayout = findViewById(R.id.back_confirm_layout);
        backConfirmLayout.setOnClickListener(this);

        orderTypeView = (TextView) findViewById(R.id.orderTypeTextView);

        stockCodeView = (TextView) findViewById(R.id.stock_code_textview);
        stockCodeView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));
        stockNameView = (TextView) findViewById(R.id.stock_name_textview);
        stockNameView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));

        orderPriceView = (TextView) findViewById(R.id.order_price);
        orderPriceView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));
        orderPriceValueView = (TextView) findViewById(R.id.order_price_value);
        orderPriceValueView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));

        orderNumberValueView = (TextView) findViewById(R.id.order_number_value);
        orderNumberValueView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));
        orderNumberView = (TextView) findViewById(R.id.order_number);
        orderNumberView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_333333));

        dividerLine = findViewById(R.id.line2);
        dividerLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_dddddd_3d3d42));

        confirmTipsView = (TextView) findViewById(R.id.confirm_tips);
        confirmTipsView.setTextColor(ThemeManager.getColor(getContext(), R.color.flash_order_confirm_tip_color));

        confirmBtnLayout = findViewById(R.id.confirm_btn_layout);
        confirmBtnLayout.setOnClickListener(this);
        confirmBtnView = (TextView) findViewById(R.id.confirm_btn_textview);
    }

    @Override
    public void onClick(View v) {
        if (v == backConfirmLayout) {// 返回点买卖界面
            parentView.setConfirmLayoutView(false);
        } else if (v == confirmBtnLayout) {// 确认下单

            // The layout is hidden before the order is handed on, so it is gone whatever the
            // listener does next.
            parentView.setConfirmLayoutView(false);
            tradeListener.setOrderState(orderType);
            reportOrderType(orderType);
        }
    }

    /**
     * Maps order type to an event suffix, with 3 and 4 sharing one; a null stockInfo or a type
     * outside 1 to 4 logs nothing. For type 2 the suffix "querenkong" replaces %s in the adapted
     * key template.
     */
    private void reportOrderType(int orderType){
        if (stockInfo != null) {
            String cbasSuffix = null;
            switch (orderType) {
                case 1:
                    cbasSuffix = "querenduo";
                    break;
                case 2:
                    cbasSuffix = "querenkong";
                    break;
                case 3:
                case 4:
                    cbasSuffix = "querenping";
                    break;
                default:
                    break;
            }

            if (cbasSuffix != null) {
                // Adaptation happens before formatting, so the suffix only shows up if the adapted
                // template still holds the %s placeholder.
                String pageId = PriceTradeUtil.adaptShandianKey("shandian_caozuo.%s");
                pageId = String.format(pageId, cbasSuffix);
                BehaviorTracker.logPageToggle(pageId, false);
            }
        }
    }

    /**
     * Any null argument leaves the previous contents untouched. The code is wrapped in
     * parentheses, so code "X1" shows as "(X1)". Only types 1 to 4 have a branch; any other value
     * keeps the type label, its colours and the button text from before.
     */
    public void updateConfirmData(EQBasicStockInfo stockInfo, String orderState, String orderPrice, String orderVolume) {
        if (stockInfo == null || orderState == null || orderPrice == null || orderVolume == null) {
            return;
        }

        stockCodeView.setText("(" + stockInfo.getCode() + ")");
        // 129市场以代码作为名称显示
        if (stockInfo.getMarket().equals("129")) {
            stockNameView.setText(stockInfo.getCode());
        } else {
            stockNameView.setText(stockInfo.getName());
        }
        orderPriceValueView.setText(orderPrice);
        orderNumberValueView.setText(orderVolume);
        // Each branch sets the label, its colour and background, and the confirm button's
        // background and text together, so all of them match one order type.
        if (orderType == 1) {// 买多
            orderTypeView.setText(R.string.flashorder_maiduo);
            orderTypeView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_ff0012_ff2433));
            orderTypeView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.shape_flashorder_ordertype_maiduo));
            confirmBtnLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_bg_maiduo));
            confirmBtnView.setText(R.string.flashorder_confirm_maiduo);
        } else if (orderType == 2) {// 买空
            orderTypeView.setText(R.string.flashorder_maikong);
            orderTypeView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_0e8936_009b32));
            orderTypeView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.shape_flashorder_ordertype_maikong));
            confirmBtnLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_bg_maikong));
            confirmBtnView.setText(R.string.flashorder_confirm_maikong);
        } else if (orderType == 3) { //平多
            orderTypeView.setText(R.string.flashorder_pingduo);
            orderTypeView.setTextColor(ThemeManager.getColor(R.color.theme_general_4765c4_4765c4));
            orderTypeView.setBackgroundResource(R.drawable.shape_flashorder_ordertype_pingcang);
            confirmBtnLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_bg_pingcang));
            confirmBtnView.setText(R.string.flashorder_confirm_pingduo);
        } else if (orderType == 4) { //平空
            orderTypeView.setText(R.string.flashorder_pingkong);
            orderTypeView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_general_4765c4_4765c4));
            orderTypeView.setBackgroundResource(R.drawable.shape_flashorder_ordertype_pingcang);
            confirmBtnLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_shape_bg_pingcang));
            confirmBtnView.setText(R.string.flashorder_confirm_pingkong);
        }
    }

    /**
     * Only stores references and redraws nothing; updateConfirmData has to be called to show the
     * data.
     */
    public void initData(FlashOrderActions tradeListener, int orderType, EQBasicStockInfo stockInfo, FlashOrderBaseView parentView) {
        this.tradeListener = tradeListener;
        this.orderType = orderType;
        this.stockInfo = stockInfo;
        this.parentView = parentView;
    }
}
