/*
 * A navigation bar that hosts the AnimationLabel and a back button and keeps the label on the
 * page's stock. parseRuntimeParam stores the stock passed in. onForeground loads the saved label
 * list, falling back to a backup list that contains the stock, hands the list to the label,
 * positions the label on the stock and registers for self-stock changes, which onBackground
 * removes. Focus, scroll and price-change callbacks are forwarded to the label. lifecycleState
 * records the last hook: 3 after onForeground, 2 after onBackground, 4 after onRemove.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.BackKeyAction;
import unnamed.BehaviorTracker;
import unnamed.ComponentLifecycle;
import unnamed.CurveSeries;
import unnamed.LabelList;
import unnamed.OnPageQueueFocusListener;
import unnamed.PriceChangeListener;
import unnamed.ScrollStatusListener;
import unnamed.SelfStockListener;

public class AnimationLabelNaviBar extends RelativeLayout implements ComponentLifecycle,
        View.OnClickListener, ScrollStatusListener, PriceChangeListener, OnPageQueueFocusListener,
        SelfStockListener {
    
    public interface RefreshClickListener {
    }
    
    /**
     * 标签文本。
     */
    private AnimationLabel animationLabel;
    
    /**
     * 返回按钮
     */
    private View backButton;
    
    /**
     * 当前证券信息
     */
    private EQBasicStockInfo currentStockInfo;
    /**
     * 生命周期控制标志，当前所处的生命周期阶段
     */
    private int lifecycleState;
    
    /**
     * 分时页面的标签
     */
    public static final int FENSHI_CONTROLLER_INDEX = 0;
    /**
     * K线页面的标签
     * 
     * @see #FENSHI_CONTROLLER_INDEX
     */
    public static final int KLINE_CONTROLLER_INDEX = 1;
    
    /**
     * 当前所属页面的id
     */
    private int currentFrameId = 0;
    
    /**
     * 标签列表对应的数据结构
     */
    private CurveSeries titleLabelStruct;
    /**
     * 刷新按钮点击事件
     */
    private RefreshClickListener refreshListener;

    public AnimationLabelNaviBar(Context context) {
        
        super(context);
    }
    
    public AnimationLabelNaviBar(Context context, AttributeSet attrs) {
        
        super(context, attrs);
    }
    
    public AnimationLabelNaviBar(Context context, AttributeSet attrs, int defStyle) {
        
        super(context, attrs, defStyle);
    }
    
    public int OnNotifyProcess(String s) {
        
        return 0;
    }
    
    @Override
    protected void onFinishInflate() {
        
        super.onFinishInflate();
        animationLabel = (AnimationLabel) findViewById(R.id.navi_animation_label);
        // Starts the label with empty lists and index -1, so the label has lists to work on before
        // any saved list is loaded.
        animationLabel.initStockListInfo(null, null, AnimationLabel.INITIAL_INDEX, null, false);
        
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
    }
    
    /**
     * 根据保存的标签列表初始化标签文本
     */
    public void notifyAnimationLabelInit() {
        
        // Without a current stock the code is "", which also skips the backup check below.
        String stockCode = (currentStockInfo == null ? "" : currentStockInfo.getCode());
        titleLabelStruct = MiddlewareProxy.getTitleLabelListStruct();
        
        // 当前列表不包含该股票时，尝试使用备份列表
        if (!containsStock(stockCode, titleLabelStruct) && !TextUtils.isEmpty(stockCode)) {
            CurveSeries backupTabLabels = MiddlewareProxy.getBackupTitleLabelListStruct();
            if (containsStock(stockCode, backupTabLabels)) {
                MiddlewareProxy.saveTitleLabelListStruct(backupTabLabels);
                MiddlewareProxy.removeBackupTitleLabelListStruct();
                titleLabelStruct = backupTabLabels;
            }
        }
        if (titleLabelStruct != null) {
            // The struct's count is used as the first-page index and its flag as simple mode.
            animationLabel.initStockListInfo(titleLabelStruct.getValues(),
                    titleLabelStruct.getNames(),
                    titleLabelStruct.getCount(),
                    titleLabelStruct.getExtras(),
                    titleLabelStruct.isFlag());
        } else {
            animationLabel.initStockListInfo(null, null,
                    AnimationLabel.INITIAL_INDEX,
                    null,
                    false);
        }
    }
    
    /**
     * 判断标签列表中是否包含该股票代码
     * 
     * @param stockCode
     * @param otherStockCodeStruct 标签列表的数据结构
     */
    private boolean containsStock(String stockCode, CurveSeries otherStockCodeStruct) {
        
        boolean containsStock = false;
        
        // An empty code, a missing struct or missing values gives false. Only String entries are
        // compared, and the first match ends the scan.
        if (!TextUtils.isEmpty(stockCode) && otherStockCodeStruct != null) {
            if (otherStockCodeStruct.getValues() != null) {
                LabelList stocks = otherStockCodeStruct.getValues();
                for (int i = 0; i < stocks.size(); ++i) {
                    if (stocks.get(i) instanceof String
                            && TextUtils.equals((String) stocks.get(i), stockCode)) {
                        containsStock = true;
                        break;
                    }
                }
            }
            
        }
        
        return containsStock;
    }
    
    /**
     * 找到该股票在列表中的索引并显示，列表中没有时插入该股票。
     * 
     * @param code 证券代码
     * @param name 证券名称
     * @param market 证券市场
     */
    public void setAnimationLabelIndex(String code, String name, String market) {
        
        int index = -1;
        // Needs both code and name. A stock not in the list replaces the whole list with just that
        // stock through insert, at index 0.
        if (code != null && name != null) {
            index = animationLabel.getStockIndex(code);
            if (index == -1) {
                index = animationLabel.insert(name, code, market);
            }
            animationLabel.showStockName(index);
        }
    }
    
    /**
     * 按当前索引显示股票名称
     */
    public void setDefaultAnimationLabelIndex() {
        
        animationLabel.showStockName(AnimationLabel.INITIAL_INDEX);
    }
    
    @Override
    public void selfStockChange(boolean isResult, String paramString) {
        
        // Any self-stock change only redraws the label at its current index; both arguments are
        // ignored.
        setDefaultAnimationLabelIndex();
    }
    
    @Override
    public void onClick(View v) {
        
        // The tap is logged with the current stock before the back action runs.
        if (v == backButton) {
            reportBackClick();
            MiddlewareProxy.executorAction(new BackKeyAction(1));
        }
    }
    
    private void reportBackClick() {
        
        // 在点击返回的时候，上报大数据
        BehaviorTracker.logStockNamed("back", currentStockInfo, true);
    }
    
    @Override
    public void onBackground() {
        
        // This removal pairs with the registration at the end of onForeground.
        lifecycleState = 2;
        MiddlewareProxy.removeSelfStockChangeListener(this);
    }
    
    @Override
    public void onForeground() {
        
        lifecycleState = 3;
        // The list is loaded first so that setAnimationLabelIndex can find the stock in it or
        // insert it.
        notifyAnimationLabelInit();
        if (currentStockInfo != null) {
            setAnimationLabelIndex(currentStockInfo.getCode(), currentStockInfo.getName(),
                    currentStockInfo.getMarket());
        } else {
            setDefaultAnimationLabelIndex();
        }
        refreshLayout();
        
        MiddlewareProxy.addSelfStockChangeListener(this);
    }
    
    @Override
    public void onRemove() {
        
        // The label is cleared only if the bar reached foreground or background; a bar removed
        // before either is left as is.
        if (lifecycleState == 3
                || lifecycleState == 2) {
            animationLabel.clearLabel();
        }
        lifecycleState = 4;
    }
    
    @Override
    public void parseRuntimeParam(ActionArgs e) {
        
        if (e != null) {
            int eid = e.getActionId();
            // Only action ids 1 and 21 carry a stock payload; other ids keep the previous stock.
            if (eid == 1 || eid == 21) {
                currentStockInfo = (EQBasicStockInfo) e.getPayload();
            }
        }
        // 没有股票名称时，用代码查询名称，查不到则以代码代替
        if (currentStockInfo != null && currentStockInfo.getCode() != null
                && !currentStockInfo.hasName()) {
            // A payload with a code but no name gets its name looked up by code. If the lookup
            // still leaves no name, the code becomes the name.
            currentStockInfo.setName(MiddlewareProxy.getStockName(currentStockInfo.getCode()));
            if (!currentStockInfo.hasName()) {
                currentStockInfo.setName(currentStockInfo.getCode());
            }
        }
        // Only a bar already in the foreground repositions the label now; otherwise onForeground
        // does it later.
        if (lifecycleState == 3) {
            if (currentStockInfo != null) {
                setAnimationLabelIndex(currentStockInfo.getCode(), currentStockInfo.getName(),
                        currentStockInfo.getMarket());
            }
        }
        // 给标签bar设置当前页面的市场名称
        if (currentStockInfo != null) {
            // The market is set in any lifecycle state, so a tap on the title can use it.
            animationLabel.setCurrentMarket(currentStockInfo.getMarket());
        }
        
    }
    
    /**
     * 
     * 通知导航对应的组件，当前所属的页面发生了变化
     * 
     * @param pageType
     * @param frameId
     *            当前页面的id
     * @param focusFrameId
     *            传给标签的焦点状态
     */
    @Override
    public void pageQueueFocusPageChange(int pageType, int frameId, int focusFrameId) {
        
        if (animationLabel != null) {
            // Only a new frame id reaches the label; a repeated id arriving with another focus
            // state is ignored.
            if (currentFrameId != frameId) {
                currentFrameId = frameId;
                animationLabel.setFocusPageId(frameId, focusFrameId);
            }
        }
        
    }
    
    /**
     * 在主线程中把涨跌数据交给标签显示
     * 
     * @param result
     *            data + color = String[2]
     */
    @Override
    public void notifyZhangDieChanged(final String[] result) {
        
        // Posted to this view's message queue, so the label is updated only when the runnable
        // runs.
        post(new Runnable() {
            
            @Override
            public void run() {
                
                if (animationLabel != null) {
                    animationLabel.notifyZhangDieChanged(result);
                }
            }
        });
    }
    
    @Override
    public void notifyZuiXinJiaChanged(String[] result) {
        
    }
    
    @Override
    public void notifyScrollStatusChanged(final boolean startScroll) {
        
        if (null != animationLabel) {
            animationLabel.notifyScrollStatusChanged(startScroll);
        }
    }
    
    public void setCurrentFrameid(int frameId) {
        
        if (animationLabel != null) {
            if (currentFrameId != frameId) {
                currentFrameId = frameId;
                // Passes focus state -1, which switches no flipper child but replaces a saved
                // state of 1, so a following 0 restores nothing.
                animationLabel.setFocusPageId(frameId, -1);
            }
        }
    }
    
    /**
     * 设置标签中文本切换控件显示的子view
     * 
     * @param index
     */
    public void setFillperViewIndex(int index) {
        
        if (animationLabel != null) {
            animationLabel.setFillerIndex(index);
        }
    }
    
    /**
     * 设置刷新按钮的点击事件
     * @param listener
     */
    public void setOnRefreshClickListener(RefreshClickListener listener) {
        
        this.refreshListener = listener;
    }
    
    /**
     * 改变颜色
     */
    public void setTheme() {
        
        animationLabel.setTheme();
        
    }
    
    @Override
    public void syncSelfStockSuccess() {
        
    }
    
    @Override
    public void lock() {
        
    }
    
    @Override
    public void unlock() {
        
    }
    
    @Override
    public void onPageFinishInflate() {
        
    }
    
    @Override
    public void onActivity() {
        
    }
    
    private void refreshLayout() {
        
    }
    
}
