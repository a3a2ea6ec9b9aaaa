/*
 * A popup layout holding a buy/sell panel, a guide image and four filler views, with clicks passed
 * to one PopupEventListener. After inflation, onFinishInflate binds the children, registers this
 * view as the click handler of the buy and sell views, and sets the backgrounds. The caller then
 * places the panel with either updateView or updateGuideView. updateView shows the bare panel and
 * hides the guide pieces. updateGuideView also sizes the guide image and fillers around the panel
 * and shows them.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 分时买卖弹出界面
 */
public class StockPriceMMPopupView extends RelativeLayout implements View.OnClickListener{

    /**
     * Panel holding the buy and sell views; both update methods rewrite its size and margins, so
     * the sizes in the layout XML are only starting values.
     */
    private View contentLayout;         //弹出并显示买卖内容
    private TextView buyView;           //买入Button
    private TextView sellView;          //卖出Button

    private ImageView fenshiPopupView;  //分时界面弹出买卖引导图片

    /**
     * These four views and the guide image are visible only after updateGuideView; updateView
     * hides all five again.
     */
    private View topView;               //分时界面弹出买卖布局，上面一块
    private View bottomView;            //分时界面弹出买卖布局，下面一块
    private View contentSpaceView;      //分时界面弹出买卖布局，弹出的内容所占布局
    private View popupRightView;        //分时界面弹出买卖布局，弹出的内容所占布局右侧空间view

    /**
     * Only one listener is held; while it is null, clicks on either view are ignored.
     */
    private PopupEventListener eventListener; //事件监听类

    public StockPriceMMPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockPriceMMPopupView(Context context) {
        super(context);
    }
    
    /**
     * 按钮响应事件
     */
    @Override
    public void onClick(View v) {
        // Returning after the buy branch keeps one click from being handled twice; with no
        // listener both branches are skipped.
        if(v == buyView && eventListener != null){ //买入
            eventListener.handleBuyEvent();
            return;
        }

        if(v == sellView && eventListener != null){ //卖出
            eventListener.handleSellEvent();
        }
    }

    /**
     * 设定弹出买卖布局的位置与宽高
     * @param width
     * @param guideHeight
     * @param eventY
     * @param eventX
     */
    public void updateView(int width, int guideHeight, int eventY, int eventX){

        //弹出买卖内容设置
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // Height is width times 72/212, multiplying first so integer division drops only the final
        // fraction: width 212 gives 72, width 300 gives 101.
        contentLayoutParams.height = 72 *width / 212;
        contentLayoutParams.width = width;
        contentLayoutParams.leftMargin = eventX;
        // The panel's bottom lands at the touch Y shifted by a dimension resource, and its left
        // edge at the touch X.
        contentLayoutParams.topMargin = eventY - contentLayoutParams.height + getResources().getDimensionPixelSize(R.dimen.contentview_fudong_height);
        contentLayout.setLayoutParams(contentLayoutParams);

        // The drawable id is looked up again through ThemeManager on each call instead of keeping
        // the one set during inflation.
        contentLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.stock_price_mmdl_popupbg));
        //上下两块布局与图片不需要弹出来
        fenshiPopupView.setVisibility(GONE);
        topView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
        contentSpaceView.setVisibility(GONE);
        popupRightView.setVisibility(View.GONE);
    }

    /**
     * 设定新手引导弹出买卖布局的位置与宽高
     * @param width
     * @param guideHeight
     * @param eventY
     * @param eventX
     */
    public void updateGuideView(int width, int guideHeight, int eventY, int eventX){

        //弹出买卖内容设置
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParams.height = 72 *width / 212;
        contentLayoutParams.width = width;
        contentLayoutParams.leftMargin = eventX;
        contentLayoutParams.topMargin = eventY - contentLayoutParams.height + getResources().getDimensionPixelSize(R.dimen.contentview_fudong_height);
        contentLayout.setLayoutParams(contentLayoutParams);

        //引导图片高度按内容高度与引导高度之和等比放大
        int fenshiHt = (contentLayoutParams.height + guideHeight) * 200 / 120;
        RelativeLayout.LayoutParams fenshiPopupViewParams = (RelativeLayout.LayoutParams) fenshiPopupView.getLayoutParams();
        // The image is shorter than fenshiHt by a dimension resource, while popupRightView below
        // keeps the full fenshiHt.
        fenshiPopupViewParams.height = fenshiHt - getResources().getDimensionPixelSize(R.dimen.guideView_fudong_height);
        // Width 212 gives 440, so the image is about twice the panel width.
        fenshiPopupViewParams.width = 440 * width / 212;
        fenshiPopupView.setLayoutParams(fenshiPopupViewParams);

        RelativeLayout.LayoutParams popupRightViewParams = (RelativeLayout.LayoutParams) popupRightView.getLayoutParams();
        popupRightViewParams.height = fenshiHt;
        popupRightView.setLayoutParams(popupRightViewParams);

        //topView填充引导图片上方的空间
        RelativeLayout.LayoutParams topViewParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        // Example: eventY 500, fenshiHt 200, guideHeight 48 and a zero offset give a top filler
        // height of 348.
        topViewParams.height = eventY - fenshiHt + guideHeight + getResources().getDimensionPixelSize(R.dimen.topview_fudong_height);
        topView.setLayoutParams(topViewParams);

        //参数设定结束，设定上下两块布局显示
        fenshiPopupView.setVisibility(VISIBLE); 
        topView.setVisibility(VISIBLE);
        bottomView.setVisibility(VISIBLE);
        contentSpaceView.setVisibility(VISIBLE);
        popupRightView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置事件监听者
     * @param listener
     */
    public void setStockPriceMMPopupEventListener(PopupEventListener listener){
        // Replaces any earlier listener.
        eventListener = listener;
    }

    /**
     *  移除事件监听者
     */
    public void removeStockPriceMMPopupEventListener(){
        eventListener = null;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run before applyBackgrounds or either update method, because those
        // use the fields without null checks.
        contentLayout = findViewById(R.id.content_layout);
        buyView = (TextView) findViewById(R.id.buy_view);        
        sellView = (TextView) findViewById(R.id.sale_view);
        fenshiPopupView = (ImageView) findViewById(R.id.fenshi_mmdl_popupview);
        topView = findViewById(R.id.top_view);
        bottomView = findViewById(R.id.bottom_view);
        contentSpaceView = findViewById(R.id.content_space_view);
        popupRightView = findViewById(R.id.popup_right_view);
        sellView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        applyBackgrounds();
    }
    
    private void applyBackgrounds(){
        contentLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.stock_price_mmdl_popupbg));
        // The four filler views share one colour, while the panel takes its drawable from
        // ThemeManager.
        topView.setBackgroundColor(getResources().getColor(R.color.flash_order_guide_bg));
        bottomView.setBackgroundColor(getResources().getColor(R.color.flash_order_guide_bg));
        contentSpaceView.setBackgroundColor(getResources().getColor(R.color.flash_order_guide_bg));
        popupRightView.setBackgroundColor(getResources().getColor(R.color.flash_order_guide_bg)); 
    }

    /**
     * 事件监听接口
     */
    public interface PopupEventListener{

        /**
         * 买入事件监听
         */
        public void handleBuyEvent();

        /**
         * 卖出事件监听
         */
        public void handleSellEvent();
    }
}
