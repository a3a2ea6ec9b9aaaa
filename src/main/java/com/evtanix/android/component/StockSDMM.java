/*
 * A twenty-row view of sell and buy price levels that extends StockBaseMMPriceView. It gives the
 * base class its row labels and column ids, and it measures its height from the font. It registers
 * data requests with MiddlewareProxy under a frame id, and it remembers that id so the request can
 * later be removed. The state field decides whether clear resets the cached strings at once or
 * waits for onForeground. Callers can read the selected price or the first sell or buy price.
 * BehaviorTracker logs long clicks, buy and sell actions, and vertical swipes.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.CurLandFrameListener;
import unnamed.ResponseData;

public class StockSDMM extends StockBaseMMPriceView implements CurLandFrameListener {
    public static final String defalutValue = "--";
    /**
     * Forty ids, twice the twenty labels and equal to the number of entries in priceStrings,
     * passed to the base class as priceColumnIds.
     */
    private static final int[] priceIndexes = { 120, 121, 116, 117, 112, 113, 108, 109, 104, 105,
                                                156, 157, 152, 153, 34, 35, 32, 33, 30, 31,
                                                24, 25, 26, 27, 28, 29, 150, 151, 154, 155,
                                                102, 103, 106, 107, 110, 111, 114, 115, 118, 119 };
    /**
     * Rows run from the tenth sell level down to the first, then from the first buy level to the
     * tenth; row r keeps its price at priceStrings[r * 2].
     */
    private static String[] levelLabels = { "卖⑩", "卖⑨", "卖⑧", "卖⑦", "卖⑥", "卖⑤", "卖④", "卖③", "卖②", "卖①", "买①", "买②", "买③", "买④", "买⑤", "买⑥", "买⑦", "买⑧", "买⑨", "买⑩" };

    public StockSDMM(Context context) {
        super(context);
        // Both constructors assign the same static arrays by reference, so every instance shares
        // them.
        rowLabels = levelLabels;
        priceColumnIds = priceIndexes;
    }

    public StockSDMM(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowLabels = levelLabels;
        priceColumnIds = priceIndexes;
    }

    /**
     * 初始化价格与颜色数据为默认值
     */
    private void createLinePaint() {
        // There are two entries per row, 40 in all; only column 0 of each entry gets the "--"
        // placeholder and colour -1, and column 1 keeps null and 0.
        priceStrings = new String[levelLabels.length * 2][2];
        priceColors = new int[levelLabels.length * 2][2];

        for (int i = 0; i < levelLabels.length * 2; i++) {
            priceStrings[i][0] = "--";
            priceColors[i][0] = -1;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        createLinePaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each of the 20 rows gets the font height, 3 px above and below, and the padding; font
        // height 30 with no padding gives 36 * 20 = 720.
        int height = (getFontHeight() + 3 * 2 + getPaddingTop() + getPaddingBottom()) * levelLabels.length;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean handleLongClickEvent() {
        // The long click is logged only when the base class reports that it handled it.
        boolean isHandleLongClickEvent = super.handleLongClickEvent();
        if (isHandleLongClickEvent) {
            BehaviorTracker.logStockAction(1,
                    "shidangxiadan", stockInfo, true);
            return true;
        }
        return false;
    }

    private int getFontHeight() {
        // The paint is created on first use, because onMeasure can reach this before anything else
        // has set it up.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            textSize = getResources().getDimension(R.dimen.stock_wd_mx_tj_textsize);
            paint.setTextSize(textSize);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Rounds descent minus top up and adds 2: a top of -22.4 and a descent of 5.1 give
        // ceil(27.5) + 2 = 30.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    @Override
    public void receive(ResponseData responseData) {
        super.receive(responseData);
    }

    private int getFrameId() {
        int ret = 2205;
        // In landscape, an id set through setmCurLandFrameid takes priority; otherwise the current
        // page id is used, and 2205 is the fallback when there is no UI manager or page.
        if (HexinUtils.isLandscape() && landFrameId != -1) {
            ret = landFrameId;
        } else {
            if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentPage() != null) {
                ret = MiddlewareProxy.getUiManager().getCurrentPage().getPageId();
            }
        }
        return ret;
    }

    @Override
    public void request() {
        if (stockInfo != null && getVisibility() == View.VISIBLE) {
            String code = stockInfo.getCode();
            if (code != null && !"".equals(code)) {
                String param = "\r\nstockcode=" + code;
                // Stored so removeRequestStruct removes the request under this same id even if the
                // current page changes later.
                requestFrameId = getFrameId();
                MiddlewareProxy.justAddRequestToBufferForRealdata(requestFrameId, 1275, getInstanceid(), param);
            }
        }
    }

    public void requestOnClickToVisible() {

    	if ( getVisibility() != View.VISIBLE  ) {
    	    return;
    	}
    	
    	if( stockInfo != null ){
    		String code = stockInfo.getCode();
            if (code != null && !"".equals(code)) {
                String param = "\r\nstockcode=" + code;
                requestFrameId = getFrameId();
                MiddlewareProxy.justAddRequestToBufferForRealdata(requestFrameId, 1275, getInstanceid(), param);
                // Besides the registration that request also does, this calls
                // MiddlewareProxy.request with the same arguments, reading the frame id again.
                MiddlewareProxy.request(getFrameId(), 1275, getInstanceid(), param);
            }
    	}

    }


    @Override
    public void removeRequestStruct() {
        // Before any request has stored a frame id, the id is computed now.
        MiddlewareProxy.removeRequestStruct(requestFrameId != -1 ? requestFrameId : getFrameId(), 1275, getInstanceid());
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // Only state 2 triggers a deferred reset here; coming to the foreground always leaves
        // state at 1.
        if (state == 2) {
            resetAndRefresh();
        }
        state = 1;
    }

    @Override
    public void clear() {
        // In state 1 the reset happens at once; in state 3 it is put off by moving to state 2,
        // which onForeground resolves.
        if (state == 1) {
            resetAndRefresh();
        } else if (state == 3) {
            state = 2;
        }
    }

    /**
     * 重置 刷新
     */
    private void resetAndRefresh() {
        createLinePaint();
        // Clearing the selection keeps getCurrentSelectValueString returning null until a row is
        // picked again.
        selectedIndex = -1;
        postInvalidate();
    }

    @Override
    public String getCurrentSelectValueString() {
        if (priceStrings != null && priceStrings.length > 0) {
            // Row indexes map to even entries, so selectedIndex 19 reads entry 38, and any index
            // at 20 or above returns null.
            if (selectedIndex >= 0 && (selectedIndex * 2 < priceStrings.length)) {
                String[] strs = priceStrings[selectedIndex * 2];
                if (strs != null && strs.length > 0) {
                    return strs[0];
                }
            }
        }
        return null;
    }

    /**
     * 取卖①或买①的价格，无有效价格时返回null
     */
    public String getCurrenrPrice(boolean useSellPrice) {
        int index;
        if (useSellPrice) {
            // Row 9 (sell ①) and row 10 (buy ①) map to entries 18 and 20 under the r * 2 layout;
            // the "--" placeholder counts as no price.
            index = 18;
        } else {
            index = 20;
        }
        if (priceStrings != null && priceStrings.length > index) {
            String[] strs = priceStrings[index];
            if (strs != null && strs.length > 0 && !"--".equals(strs[0])) {
                return strs[0];
            }
        }
        return null;
    }

    @Override
    public void handleBuyEvent() {
        super.handleBuyEvent();
        BehaviorTracker.logStockAction(1, String.format(
                "fenshi_%s.mairu", "shidangxiadan"), null, false);
    }

    @Override
    public void handleSellEvent() {
        super.handleSellEvent();
        BehaviorTracker.logStockAction(1, String.format(
                "fenshi_%s.maichu", "shidangxiadan"), null, false);
    }

    /**
     * Field initialisers run after the super constructor, so getContext() already returns the
     * view's context here.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float downY2 = -1;
    private float downX2 = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float endY2 = event.getY();
                float xabs = Math.abs(event.getX() - downX2);
                float yabs = Math.abs(endY2 - downY2);
                // A drag counts as vertical when the Y travel passes the touch slop and is more
                // than twice the X travel: a down at (10,10) and an up at (14,60) with slop 8 give
                // 50 > 8 and 50 > 8, so it is logged.
                if (downY2 != -1 && downX2 != -1 && yabs > touchSlop && yabs > xabs * 2) {//上下滑动
                    BehaviorTracker.logStockClick(2, "shidang", stockInfo);
                    // Resetting to -1 means a later up or cancel without a new down is not logged
                    // again.
                    downY2 = -1;
                    downX2 = -1;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                downY2 = event.getY();
                downX2 = event.getX();
                break;
            }
        }
        // The event always continues to the base class, so this tracking never consumes touches.
        return super.dispatchTouchEvent(event);
    }

    private int landFrameId = -1;
    private int requestFrameId = -1;

    @Override
    public void setmCurLandFrameid(int mCurLandFrameid) {
        this.landFrameId = mCurLandFrameid;
    }

    @Override
    protected void notifyPriceChanged() {
       
    }

    @Override
    public void sendCbasWhenClick() {
    }

    @Override
    public int getPageType() {
        return 2;
    }
}
