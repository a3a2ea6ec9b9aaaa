/*
 * A title strip in the navigation bar that steps through a list of stocks and reacts to taps.
 * Three parallel LabelLists hold codes, names and markets at the same positions, and currentIndex
 * selects the shown entry. The arrow buttons wrap that index, redraw the title through
 * showStockName, notify a StockInfoListener and execute a stock action for the new stock; a tap on
 * the title opens a list for the current market. The flipper shows either the code (child 0) or
 * the price change (child 1). onFinishInflate must run before initStockListInfo or insert, whose
 * visibility update uses the buttons unchecked.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.fenshitab.view.FenShiHeadLineView;
import com.evtanix.android.component.hangqing.qihuo.AboveBottomBarDragableTable;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.FenShiTitleBarFlipper;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.GotoUnknownFrameAction;
import unnamed.LabelList;
import unnamed.PendingAction;
import unnamed.StockAction;
import unnamed.StockCodeUtils;

/**
 * 导航栏上的标签栏，负责在股票列表中左右切换以及标签栏点击时的响应。
 * 
 */
public class AnimationLabel extends LinearLayout implements View.OnClickListener {
    
    /**
     * Passed to showStockName, -1 means "show currentIndex". Passed to initStockListInfo, it
     * always resets currentIndex to -1.
     */
    public static final int INITIAL_INDEX = -1;
    public static final int INITIAL_INDEX_ZERO = 0;
    /**
     * insert adds this to the cleared index -1, so the new stock goes to position 0.
     */
    public static final int INSERT_INDEX = 1;
    
    /**
     * 文字颜色
     */
    private int textColor = Color.WHITE;
    /**
     * 左右按钮控件所在的布局
     */
    private LinearLayout leftButton, rightButton;
    
    /**
     * 股票代码集合
     */
    private LabelList stockCodes;
    /**
     * 当前股票代码所对应的股票名称
     */
    private LabelList stockNames;
    /**
     * 当前股票代码所对应的股票的市场分类
     */
    private LabelList stockMarkets;
    /**
     * 左右切换按钮之间的布局
     */
    private LinearLayout titleContainer;
    /**
     * 当前展示的股票索引
     */
    private int currentIndex;
    
    /**
     * 所属页面的id
     */
    private int pageId = 2205;
    
    /**
     *成功切换股票时要通知的监听器 
     */
    private StockInfoListener stockInfoListener;
    
    /**
     * 是否处于极简模式
     */
    private boolean isSimpleMode = false;
    
    /**
     * 当前所在页面的市场
     */
    private String currentMarket = null;
    
    /**
     * 保存上次设置焦点的状态
     */
    private int previousFocusState = 0;
    
    /**
     * 保存焦点状态为1时文本显示的view索引
     */
    private int savedViewIndex = 0;
    
    /**
     * 文本切换控件，由几个textview组成
     */
    private FenShiTitleBarFlipper flipper;
    
    public AnimationLabel(Context context) {
        
        super(context);
    }
    
    public AnimationLabel(Context context, AttributeSet attrs) {
        
        super(context, attrs);
    }
    
    /**
     * 设置当前页面的市场名称
     * @param value
     */
    public void setCurrentMarket(String value) {
        
        currentMarket = value;
    }
    
    @Override
    protected void onFinishInflate() {
        
        super.onFinishInflate();
        this.leftButton = (LinearLayout) findViewById(R.id.al_leftbutton);
        this.rightButton = (LinearLayout) findViewById(R.id.al_rightbutton);
        if (this.leftButton != null) {
            leftButton.setOnClickListener(this);
        }
        if (this.rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        
        this.titleContainer = (LinearLayout) findViewById(R.id.al_viewfilpper);
        if (titleContainer != null) {
            titleContainer.setOnClickListener(this);
        }
        
        flipper = (FenShiTitleBarFlipper) findViewById(R.id.al_viewfilpper_text2);
        
    }
    
    /**
     * 初始化股票代码、名称、市场列表以及当前索引。
     * 
     * @param stockCodeList 证券代码列表
     * @param stockNameList 证券名称列表
     * @param firstPageIndex 第一次进入页面时的索引
     * @param stockMarketlist 证券市场列表
     * @param simpleMode 是否是极简模式
     */
    public void initStockListInfo(LabelList stockCodeList, LabelList stockNameList,
            int firstPageIndex, LabelList stockMarketlist, boolean simpleMode) {
        
        // Only a complete set of three lists is adopted. If any one is null, all three are
        // replaced with new empty lists, which keeps the positions aligned.
        if (stockCodeList != null && stockNameList != null && stockMarketlist != null) {
            stockCodes = stockCodeList;
            stockNames = stockNameList;
            stockMarkets = stockMarketlist;
        } else {
            stockCodes = new LabelList();
            stockNames = new LabelList();
            stockMarkets = new LabelList();
        }
        this.isSimpleMode = simpleMode;
        
        // The start index is taken only when it is -1 or currentIndex is at most 0. For example,
        // currentIndex 3 with firstPageIndex 5 stays 3, while currentIndex 0 with firstPageIndex 5
        // becomes 5.
        if (firstPageIndex == INITIAL_INDEX || currentIndex <= INITIAL_INDEX_ZERO) {
            currentIndex = firstPageIndex;
        }
        updateNavButtonVisibility();
    }
    
    /**
     * 获取证券在列表中的索引，优先使用当前显示的索引。
     * 
     * @param stockCode 证券代码
     * @return 该证券代码在证券集合中的索引
     */
    public int getStockIndex(String stockCode) {
        
        // Prefers currentIndex when a code occurs more than once. With codes [A, B, A],
        // currentIndex 2 and stockCode A, indexOf gives 0, but the entry at 2 matches, so 2 is
        // returned. An out-of-range currentIndex falls back to the first match, and -1 means the
        // code is not found.
        int indexInWuGuan = stockCodes.indexOf(stockCode);
        if (indexInWuGuan == currentIndex || currentIndex >= stockCodes.size()) {
            return indexInWuGuan;
        }
        Object codeByCurrentIndex = stockCodes.get(currentIndex);
        if (stockCode.equals(codeByCurrentIndex)) {
            return currentIndex;
        } else {
            return indexInWuGuan;
        }
    }
    
    /**
     * 清空现有列表，并将该股票设置为列表中的第一个对象。
     * 
     * @param stockName 证券名称
     * @param stockCode 证券代码
     * @param stockMarket 证券对应的市场分类
     * @return 该证券代码在证券集合中的索引
     */
    public int insert(String stockName, String stockCode, String stockMarket) {
        
        // Replaces the whole list. After clearing, index -1 plus INSERT_INDEX puts the stock at
        // position 0 and currentIndex ends at 0, so the method returns 0. The arrows are hidden
        // because one stock remains.
        stockCodes.clear();
        stockNames.clear();
        stockMarkets.clear();
        currentIndex = -1;
        stockCodes.add(stockCode, currentIndex + INSERT_INDEX);
        stockNames.add(stockName, currentIndex + INSERT_INDEX);
        stockMarkets.add(stockMarket, currentIndex + INSERT_INDEX);
        currentIndex++;
        updateNavButtonVisibility();
        return currentIndex;
    }
    
    /**
     * 在标签上显示股票名称
     * 
     * @param startIndex 要显示的索引，为-1时使用当前索引
     */
    public void showStockName(int startIndex) {
        
        textColor = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
        int position = startIndex;
        // Any value other than -1 is read directly from all three lists.
        if (position == INITIAL_INDEX) {
            position = currentIndex;
        }
        final String name = (String) stockNames.get(position);
        final String code = (String) stockCodes.get(position);
        final String mk = (stockMarkets == null ? null : (String) stockMarkets.get(position));
        
        // An empty stored market falls back to a lookup by code through MiddlewareProxy.
        final String market = TextUtils.isEmpty(mk) ? MiddlewareProxy.getStockMarket(code) : mk;
        final int index = position;
        
        // 在消息队列中更新标题
        final TextView titleText = (TextView) titleContainer.findViewById(R.id.navi_title);
        // The title and flipper change only when the posted runnable runs, and currentIndex is set
        // to the shown position at that time as well.
        post(new Runnable() {
            
            @Override
            public void run() {
                
                currentIndex = index;
                // Skips the redraw when the flipper already holds this code and the title already
                // shows this name. A name of "--" always forces a redraw.
                if ((code != null && code.equals(flipper.getCurrentShowText()))
                        && (name != null && !name.equals("--"))
                        && name.equals(titleText.getText().toString())) {
                    return;
                }
                
                titleText.setText(name);
                
                flipper.setStockInfo(new EQBasicStockInfo(name, code, market));
                
                // 当前显示第一个textview时直接显示，否则只更新其数据
                int curViewIndex = flipper.getCurrentViewIndex();
                if (curViewIndex == 0) {
                    flipper.showFirstText(code, 0, textColor);
                } else {
                    flipper.updateShowTextData(code, 0, 0);
                }
                titleText.setTextColor(textColor);
            }
        });
    }
    
    /**
     * 清空所有标签
     */
    public void clearLabel() {
        
        // The text and the type icon are cleared later by the posted runnable, but the focus
        // bookkeeping below is reset at once.
        final TextView titleText = (TextView) titleContainer.findViewById(R.id.navi_title);
        final ImageView down = (ImageView) titleContainer.findViewById(R.id.type_icon);
        // 在主线程中清空文本
        post(new Runnable() {
            
            public void run() {
                
                titleText.setText("");
                flipper.clearAllText();
                down.setVisibility(View.GONE);
            }
        });
        //重置保存的焦点状态参数
        previousFocusState = 0;
        savedViewIndex = 0;
    }
    
    /**
     * 股票列表不多于一只时隐藏左右切换按钮。
     */
    private void updateNavButtonVisibility() {
        
        // hasMultipleStocks is also false while no lists have been set, so the arrows stay hidden
        // until two or more stocks are supplied.
        if (!hasMultipleStocks()) {
            this.leftButton.setVisibility(View.GONE);
            this.rightButton.setVisibility(View.GONE);
        } else {
            this.leftButton.setVisibility(View.VISIBLE);
            this.rightButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * @return true: 股票列表多于一只
     */
    private boolean hasMultipleStocks() {
        
        return stockCodes != null && stockCodes.size() > 1;
    }
    
    /**
     * 处理标签栏及左右切换按钮的点击。
     * 
     * <pre>
     * {@link #showStockName(int)}
     * </pre>
     */
    @Override
    public void onClick(View v) {
        
        // A tap on the title opens the list for currentMarket. If setCurrentMarket never supplied
        // a non-empty market, nothing happens.
        if (v.getId() == R.id.al_viewfilpper) {
            // 标签栏 对象
            if (TextUtils.isEmpty(currentMarket)) {
                return;
            }
            // 防止索引越界
            if (currentIndex >= stockCodes.size()) {
                // An index past the end is pulled back to the last entry before the code is read.
                currentIndex = stockCodes.size() - 1;
            }
            Object codeObj = stockCodes.get(currentIndex);
            if (!(codeObj instanceof String)) {
                return;
            }
            String code = (String) codeObj;
            
            // The market category passed on is derived from the code itself, while currentMarket
            // comes from the page.
            String stockMarket = StockCodeUtils.toMarketCategory(code);
            
            // 在点击期货板块的时候，上报大数据
            BehaviorTracker.logStockNamed("pzhangqing", (EQBasicStockInfo) null, true);
            AboveBottomBarDragableTable.gotoQHList(currentMarket, stockMarket,
                    2376);
            
            return;
        }
        
        // With one stock the arrows do nothing; updateNavButtonVisibility normally hides them in
        // that case.
        if (stockCodes.size() == 1) {
            // 只有一只股票时，不执行任何切换操作。
            return;
        }
        String lastOrNext = null;
        // The stock being left is remembered, so the click log below records the previous stock,
        // not the new one.
        int lastIndex = currentIndex;
        if (v.getId() == R.id.al_rightbutton) {
            lastOrNext = "next";
            
            // Right wraps from the last entry to 0, and left wraps from 0 to the last. With three
            // stocks, index 2 goes right to 0 and index 0 goes left to 2.
            if (currentIndex >= stockNames.size() - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            navigateToIndex(currentIndex, true);
        } else if (v.getId() == R.id.al_leftbutton) {
            lastOrNext = "last";
            if (currentIndex <= 0) {
                currentIndex = stockNames.size() - 1;
            } else {
                currentIndex--;
            }
            navigateToIndex(currentIndex, false);
        }
        showStockName(currentIndex);
        if (lastOrNext != null) {
            String code = (String) stockCodes.get(lastIndex);
            String name = (String) stockNames.get(lastIndex);
            String market = null;
            if (stockMarkets != null) {
                market = (String) stockMarkets.get(lastIndex);
            }
            BehaviorTracker.logStockClick(1,
                    lastOrNext,
                    new EQBasicStockInfo(name, code, market));
        }
        // 1.发送 修改股票代码 的通知
        final String name = (String) stockNames.get(currentIndex);
        final String code = (String) stockCodes.get(currentIndex);
        // The listener gets name and code only; the market is attached only to the non-simple-mode
        // action below.
        final EQBasicStockInfo basicinfo = new EQBasicStockInfo(name, code);
        
        // 通知监听者当前股票信息已经改变
        if (stockInfoListener != null) {
            stockInfoListener.onStockInfoChanged(basicinfo);
        }
        
        // 2.跳转到指定 股票 的页面
        StockAction action;
        // Simple mode uses a plain StockAction for pageId; otherwise a GotoUnknownFrameAction also
        // carries the new stock's market.
        if (isSimpleMode) {
            // 极简模式的跳转
            action = new StockAction(1, pageId);
        } else {
            final String stockMarket = (stockMarkets == null ? null
                    : (String) stockMarkets.get(currentIndex));
            action = new GotoUnknownFrameAction(1, pageId,
                    (byte) 1, stockMarket);
        }
        
        // The new stock travels as a PendingAction value, marked ready before it is attached to
        // the action that MiddlewareProxy executes.
        PendingAction pendingAction = new PendingAction(1, null);
        pendingAction.setValue(basicinfo);
        pendingAction.markReady();
        
        action.setPendingAction(pendingAction);
        MiddlewareProxy.executorAction(action);
    }
    
    /**
     * 设置所属页面的id，并处理焦点状态的变化。
     */
    public void setFocusPageId(int pageid, int focusState) {
        
        // Later arrow taps build their actions for this page id.
        pageId = pageid;
        applyFocusChange(focusState);
    }
    
    /**
     * 焦点状态为1时切回第一个文本，从1恢复为0时还原之前显示的文本。
     */
    private void applyFocusChange(int focusState) {
        
        // State 1 remembers the shown child and falls back to child 0 if child 1 was shown. A
        // later change from 1 to 0 steps back to the saved child; for example, saved 1 with child
        // 0 now shown calls showNext. Any other state, such as -1, changes no child and is only
        // recorded.
        if (focusState == 1) {
            savedViewIndex = flipper.getCurrentViewIndex();
            if (savedViewIndex == 1) {
                flipper.showPrevious();
            }
        } else {
            if (previousFocusState == 1
                    && focusState == 0) {
                int curViewIndex = flipper.getCurrentViewIndex();
                if (savedViewIndex != curViewIndex) {
                    if (savedViewIndex == 1) {
                        flipper.showNext();
                    } else {
                        flipper.showPrevious();
                    }
                }
            }
        }
        // Recorded on every call, so a 1 followed by -1 and then 0 restores nothing.
        previousFocusState = focusState;
    }
    
    /**
     * @param result 涨跌数据。[数据，数据对应的颜色]
     * 当前显示的是第二个文本时，更新其数据。
     * @see #flipper
     */
    public void notifyZhangDieChanged(String[] result) {
        
        // Price-change data is applied only while child 1 is shown; otherwise it is dropped, not
        // kept.
        if (flipper.getCurrentViewIndex() != 1) {
            return;
        }
        
        if (result != null && result.length == 2) {
            String data = result[0];
            // result[1] must be a decimal integer color, because Integer.valueOf throws
            // NumberFormatException otherwise; the same holds for the scroll update below.
            int color = Integer.valueOf(result[1]);
            
            flipper.showSecondText(data, color, textColor);
        }
    }
    
    public void notifyScrollStatusChanged(final boolean isForward) {
        
        // 为true时显示涨跌数据，否则显示当前股票代码
        
        post(new Runnable() {
            
            @Override
            public void run() {
                
                String targetData = null;
                int color = 0;
                
                // A forward scroll shows the price change from the head-line view with its color.
                // Otherwise the current code is shown in child 0 with color 0. An empty or missing
                // value shows "-- --".
                if (isForward) {
                    String[] tmpresult = getCurrentZhangDieData();
                    if (tmpresult != null && tmpresult.length == 2) {
                        targetData = tmpresult[0];
                        color = Integer.valueOf(tmpresult[1]);
                    }
                } else {
                    targetData = (String) stockCodes.get(currentIndex);
                }
                if (TextUtils.isEmpty(targetData)) {
                    targetData = "-- --";
                }
                if (!isForward) {
                    flipper.showFirstText(targetData, 0, textColor);
                } else {
                    flipper.showSecondText(targetData, color, textColor);
                }
            }
            
        });
        
    }
    
    /**
     * 从根视图中的分时头部控件获取涨跌数据。
     * 
     * @return {@link FenShiHeadLineView#getZhangDieData()}
     */
    public String[] getCurrentZhangDieData() {
        
        // Returns null when the root has no view with that id or that view is not a
        // FenShiHeadLineView.
        View rootView = getRootView();
        if (rootView != null) {
            View view = rootView.findViewById(R.id.fenshi_headline_view);
            if (view instanceof FenShiHeadLineView) {
                FenShiHeadLineView hlv = (FenShiHeadLineView) view;
                return hlv.getZhangDieData();
            }
            
        }
        return null;
    }
    
    /**
     * 设置文本切换控件显示的子view
     * 
     * @param index 限制在 0 到 TOTAL_VIEW_NUM - 1 之间
     */
    public void setFillerIndex(int index) {
        
        // Clamps into 0 to TOTAL_VIEW_NUM - 1. For example, -3 becomes 0, and any value at or past
        // TOTAL_VIEW_NUM becomes the last child.
        if (index < 0) {
            index = 0;
        }
        if (index >= FenShiTitleBarFlipper.TOTAL_VIEW_NUM) {
            index = FenShiTitleBarFlipper.TOTAL_VIEW_NUM - 1;
        }
        flipper.setDisplayedChild(index);
    }
    
    public void setOnStockInfoChangedListener(StockInfoListener l) {
        
        // Holds a single listener, so each call replaces the previous one.
        stockInfoListener = l;
    }
    
    public void removeOnStockInfoChangedListener() {
        
        stockInfoListener = null;
    }
    
    /**
     * 改变颜色
     */
    public void setTheme() {
        
        // Recolors the flipper text only if it still has the old theme color, so text given a
        // value color by showSecondText keeps that color. The title always takes the new color.
        TextView tmpTextView = flipper.getShowTextView();
        int tmpColor = tmpTextView.getCurrentTextColor();
        int color = ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd);
        if (tmpColor == textColor) {
            tmpTextView.setTextColor(color);
        }
        textColor = color;
        
        TextView titleView = (TextView) titleContainer.findViewById(R.id.navi_title);
        titleView.setTextColor(textColor);
    }
    
    /**
     * 切换到目标索引后的处理，目前为空
     * 
     * @param targetIndex 目标索引
     * @param isNext 是否是下一个
     */
    private void navigateToIndex(int targetIndex, boolean isNext) {

    }
    
    /** 
     * 成功切换股票时要通知的监听器 
     */
    public static interface StockInfoListener {
        
        /**
         * 当前股票信息已经改变
         *    
         * @param info   
         */
        void onStockInfoChanged(EQBasicStockInfo info);
    }
    
}
