/*
 * Shows a close-position panel for one contract, with a long side and a short side next to each
 * other, plus the latest price and each side's floating profit. After inflation, onFinishInflate
 * binds the child views and then colours them from the theme. setData fills both sides from a
 * two-item position list and keeps the quote info and the list for later use. Each
 * receiveZuiXinJiaData call recomputes profit on the kept positions and rewrites both profit
 * labels. Back and close taps go to the FlashOrderManager singleton. A tap on a side writes that
 * side's available quantity into the shared quote info and then hands off to the listener.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.group.InactiveContractTextView;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.ChiCangColumnDragableTable;
import com.evtanix.app.event.struct.EQHQStockInfo;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.BehaviorTracker;
import unnamed.NumberUtils;
import unnamed.PriceTradeUtil;
import unnamed.FlashOrderManager;
import unnamed.ChiCangListModel;
import unnamed.AppLog;
import unnamed.SuffixAction;

public class FlashOrderPingcangLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Back button; a tap on it calls FlashOrderManager.back().
     */
    private RelativeLayout backLayout;
    
    /**
     * “平多”布局
     */
    private RelativeLayout pingDuoLayout;
    /**
     * “平空”布局
     */
    private RelativeLayout pingKongLayout;
    /**
     * 合约名称
     */
    private InactiveContractTextView contractNameView;
    
    /**
     * 最新价
     */
    private TextView latestPriceView;
    
    /**
     * “平多”名称
     */
    private TextView duoNameView;
    /**
     * “平多”type图片
     */
    private ImageView duoImage;
    /**
     * “平多”建仓价
     */
    private TextView duoPriceView;
    /**
     * “平多”可用
     */
    private TextView duoCountView;
    /**
     * “平多”类型（方向）
     */
    private TextView duoTypeView;
    /**
     * “平多”逐笔浮动盈亏
     */
    private TextView duoProfitView;
    
    /**
     * “平空”名称
     */
    private TextView kongNameView;
    /**
     * “平空”type图片
     */
    private ImageView kongImage;
    /**
     * “平空”建仓价
     */
    private TextView kongPriceView;
    /**
     * “平空”可用
     */
    private TextView kongCountView;
    /**
     * “平空”类型（方向）
     */
    private TextView kongTypeView;
    /**
     * “平空”逐笔浮动盈亏
     */
    private TextView kongProfitView;
    
    /**
     * These hold the available-quantity text from getKeYong for each side, and stay "--" until
     * setPingKongData or setPingDuoData runs. onClick copies them into stockInfo.
     */
    private String kongCode = "--";
    private String duoCode = "--";
    
    /**
     * Quote info passed to setData; a side tap changes it by setting its available quantity.
     */
    private EQHQStockInfo stockInfo;
    
    /**
     * Kept from setData so that refreshProfit can update each position's profit in place when a
     * new price arrives.
     */
    private List<ChiCangListModel> positionList;
    private RelativeLayout closeLayout;
    private RelativeLayout topLayout;
    private LinearLayout contentLayout;
    
    /**
     * Receives the long and short side taps. While it is null, for example after removeData, a tap
     * only updates stockInfo.
     */
    private FlashOrderFirstView.FlashOrderEventListener firstViewListener;
    public FlashOrderPingcangLayout(Context context) {
        super(context);
    }

    public FlashOrderPingcangLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashOrderPingcangLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before applyTheme, because applyTheme uses the view fields that initViews sets.
        initViews();
        applyTheme();
    }
    
    private void initViews(){
        backLayout = (RelativeLayout) findViewById(R.id.backLayout);
        backLayout.setOnClickListener(this);
        closeLayout = (RelativeLayout) findViewById(R.id.closeLayout);
        closeLayout.setOnClickListener(this);
        pingDuoLayout = (RelativeLayout) findViewById(R.id.pingcang_duo);
        pingDuoLayout.setOnClickListener(this);
        pingKongLayout = (RelativeLayout) findViewById(R.id.pingcang_kong);
        pingKongLayout.setOnClickListener(this);
        
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        // The same pingcang_name id appears again inside each side panel, so the side views below
        // are searched within their own panel to get that panel's copy.
        contractNameView = (InactiveContractTextView) findViewById(R.id.pingcang_name);//合约名称
        latestPriceView = (TextView) findViewById(R.id.pingcang_zuixinjia_value);//最新价
        
        //“平多”布局
        duoNameView = (TextView) pingDuoLayout.findViewById(R.id.pingcang_name);
        duoImage = (ImageView) pingDuoLayout.findViewById(R.id.pingcang_img);
        duoPriceView = (TextView) pingDuoLayout.findViewById(R.id.pingcang_price_value);
        duoCountView = (TextView) pingDuoLayout.findViewById(R.id.pingcang_count_value);
        duoTypeView = (TextView) pingDuoLayout.findViewById(R.id.pingcang_type_value);
        duoProfitView = (TextView) pingDuoLayout.findViewById(R.id.pingcang_dfyk_value);
        
        //“平空”布局
        kongNameView = (TextView) pingKongLayout.findViewById(R.id.pingcang_name);
        kongImage = (ImageView) pingKongLayout.findViewById(R.id.pingcang_img);
        kongPriceView = (TextView) pingKongLayout.findViewById(R.id.pingcang_price_value);
        kongCountView = (TextView) pingKongLayout.findViewById(R.id.pingcang_count_value);
        kongTypeView = (TextView) pingKongLayout.findViewById(R.id.pingcang_type_value);
        kongProfitView = (TextView) pingKongLayout.findViewById(R.id.pingcang_dfyk_value);
    }
    
    private void applyTheme(){
        // One text colour is shared by all ten side labels.
        int color_A = ThemeManager.getColor(R.color.theme_text_222222_dddddd);
        pingDuoLayout.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_pingduo_selector_bg));
        pingKongLayout.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shape_pingkong_selector_bg));
        topLayout.setBackgroundColor(ThemeManager.getColor(getContext(), com.beldavia.picture.R.color.transparent));
        // contentLayout is looked up here, not in initViews, so it stays null until applyTheme has
        // run.
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));
        duoImage.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_maiduo_icon));
        kongImage.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_maikong_icon));
        duoNameView.setTextColor(color_A);
        duoPriceView.setTextColor(color_A);
        duoCountView.setTextColor(color_A);
        duoTypeView.setTextColor(color_A);
        duoProfitView.setTextColor(color_A);
        kongNameView.setTextColor(color_A);
        kongPriceView.setTextColor(color_A);
        kongCountView.setTextColor(color_A);
        kongTypeView.setTextColor(color_A);
        kongProfitView.setTextColor(color_A);
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) {
            FlashOrderManager.getInstance().back();
        } else if (v == closeLayout) {
            AppLog.logDebug("FlashOrderManager", " onClick");
            FlashOrderManager.getInstance().close();
        } else if (v == pingDuoLayout) {
            //把所选持仓的可用数量写入合约信息
            if (stockInfo != null) {
                stockInfo.setAvailable(duoCode);
            }
            if (firstViewListener != null) {
                firstViewListener.handleShowFlashPingDuoView(v);
            }
            
        } else if (v == pingKongLayout) {
            //把所选持仓的可用数量写入合约信息
            if (stockInfo != null) {
                stockInfo.setAvailable(kongCode);
            }
            if (firstViewListener != null) {
                firstViewListener.handleShowFlashPingKongView(v);
            }
        }
    }
    
    /**
     * params[0] is the latest price and params[1] is the value that picks the price colour. An
     * array that is null or has fewer than two items is ignored completely.
     */
    public void receiveZuiXinJiaData(String params[]){
        if(params != null && params.length>=2){
            String new_price_value = params[0];
            String zhangdiefu_value = params[1];
            if(latestPriceView!=null){
                latestPriceView.setText(new_price_value);
                // The price colour is changed only when the second value passes isDecimal;
                // otherwise the old colour stays.
                if (NumberUtils.isDecimal(zhangdiefu_value)) {
                    int color = HexinUtils.getTransformedColor(Integer.parseInt(zhangdiefu_value), HexinApplication.getHxApplication());
                    latestPriceView.setTextColor(color);
                }
            }
            // Profit is refreshed even when latestPriceView is not bound yet.
            refreshProfit(new_price_value);
        }
    }
    
    
    public void setData(EQHQStockInfo data,List<ChiCangListModel> mPositionList){
        this.stockInfo = data;
        this.positionList = mPositionList;
        // Only a list of exactly two fills the sides. With any other size, the side labels keep
        // their old text, but stockInfo and positionList are still replaced. For example, with
        // [short, long] the first item is not long, so index 1 fills the long side and index 0
        // fills the short side.
        if(mPositionList != null && mPositionList.size() == 2){
            ChiCangListModel model = mPositionList.get(0);
            if(model.isDuo()){
                setPingDuoData(model);
                setPingKongData(mPositionList.get(1));//此时第二个肯定就是空的持仓
            }else{
                setPingDuoData(mPositionList.get(1));
                setPingKongData(model);//此时第二个肯定就是多的持仓
            }
        }
        if (stockInfo != null && contractNameView != null) {
            // When the view reports a suffix, the page-toggle key is built as
            // adaptShandianKey("shandian_xiadan") + ".ping" + suffix.
            contractNameView.showStockName(stockInfo.getMarket(), stockInfo.getName(), stockInfo.getCode(), new SuffixAction() {
                @Override
                public void onSuffix(@NotNull String suffix) {
                    BehaviorTracker.logPageToggle(PriceTradeUtil.adaptShandianKey("shandian_xiadan") + ".ping" + suffix, false);
                }
            });
        }
    }

    
    /**
     * Uses the same ordering rule as setData to decide which item belongs to which side; nothing
     * is written unless the list has exactly two items.
     */
    private void setFudongyingkui(List<ChiCangListModel> list) {
        if(list != null && list.size() == 2){
            ChiCangListModel model = list.get(0);
            if(model.isDuo()){
                duoProfitView.setText(model.getNewZhuBiYingKui());
                kongProfitView.setText(list.get(1).getNewZhuBiYingKui());
            }else{
                duoProfitView.setText(list.get(1).getNewZhuBiYingKui());
                kongProfitView.setText(model.getNewZhuBiYingKui());
            }
        }
    }
    
    /**
     * 设置多的数据
     */
    public void setPingDuoData(ChiCangListModel model){
        // Returns early when the views are not bound yet, that is before onFinishInflate; duoCode
        // then keeps its earlier value.
        if(model == null || duoNameView == null || duoPriceView == null || duoCountView == null || duoTypeView == null || duoProfitView == null){
            return;
        }
        duoCode = model.getKeYong();
        // For market id "129" the contract code is shown instead of the name.
        if (model.getMarketId().equals("129")) {
            duoNameView.setText(model.getCode());
        } else {
            duoNameView.setText(model.getName());
        }
        duoPriceView.setText(model.getKaiCangJunJia());
        duoCountView.setText(model.getKeYong()+"手");
        // The profit label is not set here; setFudongyingkui fills it on the next price update.
        duoTypeView.setText(getResources().getString(R.string.pingcang_selector_pingduoType));
        
    }
    
    
    /**
     * 设置空的数据
     */
    public void setPingKongData(ChiCangListModel model){
        if(model == null || kongNameView == null || kongPriceView == null || kongCountView == null || kongTypeView == null || kongProfitView == null){
            return;
        }
        // Same steps as setPingDuoData, applied to the short-side views and to kongCode.
        kongCode = model.getKeYong();
        if (model.getMarketId().equals("129")) {
            kongNameView.setText(model.getCode());
        } else {
            kongNameView.setText(model.getName());
        }
        kongPriceView.setText(model.getKaiCangJunJia());
        kongCountView.setText(model.getKeYong()+"手");
        kongTypeView.setText(getResources().getString(R.string.pingcang_selector_pingkongType));
    }
    
    public void updateViewData(){
        // Hands the refresh request to FlashOrderManager.
        FlashOrderManager.getInstance().refreshViewData();
    }
    
    /**
     * Skips null items and items with a null code. calculateNewYingKui updates each remaining item
     * in place, and then both labels are rewritten from the list.
     */
    private void refreshProfit(String newPrice) {
        if (positionList == null)
            return;
        for (int i = 0; i < positionList.size(); i++) {
            ChiCangListModel item = positionList.get(i);
            if (item != null && item.getCode() != null) {
                ChiCangColumnDragableTable.calculateNewYingKui(item, newPrice);
            }
        }
        setFudongyingkui(positionList);
    }
    
    /**
     * Only detaches the listener; the stored quote info, positions and label text stay as they
     * are.
     */
    public void removeData() {
        setFlashOrderEventListener(null);
    }

    public void setFlashOrderEventListener(FlashOrderFirstView.FlashOrderEventListener listener) {
        this.firstViewListener = listener;

    }

}
