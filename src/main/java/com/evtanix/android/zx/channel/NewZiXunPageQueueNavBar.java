/*
 * Holds the news channel bar, an add button with a red point, and the WorkspaceView that pages
 * between channels, and keeps them in step. Each onForeground loads the sticky and other tabs from
 * NewsTabManager and hands the sticky list to the bar. The bar reports selections back through
 * onSelectedIndexChange, which moves the pager. Pager focus changes come in through
 * pageQueueFocusPageChange and are passed on to the bar. The add button opens ChannelPopup with
 * both lists and the current index; when editing ends, the tabs are persisted and ChannelRefresher
 * is asked to refresh.
 */
package com.evtanix.android.zx.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.component.ZiXunToolBar;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ParamSettingToolBar;

import java.util.ArrayList;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.ChannelModel;
import unnamed.ChannelPopup;
import unnamed.ChannelRefresher;
import unnamed.ComponentLifecycle;
import unnamed.ManagerRegistry;
import unnamed.MessageCenterManager;
import unnamed.NewsTabManager;
import unnamed.OnPageQueueFocusListener;
import unnamed.SharedPrefs;
import unnamed.StockInfoHolder;
import unnamed.ThemeChangeListener;
import unnamed.ToolBarView;
import unnamed.WorkspaceView;

public class NewZiXunPageQueueNavBar extends RelativeLayout
        implements ThemeChangeListener, ComponentLifecycle, OnPageQueueFocusListener, ZiXunToolBar.TabNewsCallback,
        ParamSettingToolBar.IndexChangeListener {

    private static final String TAG = "NewZiXunPageQueueNavBar";
    
    /**
     * Looked up by id in initViews. Every later use assumes the inflated layout contains it.
     */
    protected ToolBarView navBar;
    /**
     * Null until setViewScroller is called. Until then, selections only update selectedIndex and
     * theme changes skip the pager.
     */
    protected WorkspaceView pageScroller;
    private ArrayList<ChannelModel> selectedList;
    private ArrayList<ChannelModel> unSelectList;
    /**
     * Starts at 0, and only onSelectedIndexChange sets it. It is passed to ChannelPopup as the
     * current channel.
     */
    private int selectedIndex; // 选中标签索引

    public NewZiXunPageQueueNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewZiXunPageQueueNavBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first, since bindListeners and refreshTheme both use navBar.
        initViews();
        bindListeners();
        refreshTheme();
    }

    public void setSelectedList(ArrayList<ChannelModel> selectedList) {
        this.selectedList = selectedList;
    }

    public void setUnSelectList(ArrayList<ChannelModel> unSelectList) {
        this.unSelectList = unSelectList;
    }

    // 页面切换
    @Override
    public void pageQueueFocusPageChange(int leftPage, int rightPage,
            int focusIndex) {
        // The bar selects the matching tab, which calls back into onSelectedIndexChange.
        navBar.pageQueueFocusPageChange(leftPage, rightPage, focusIndex);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
        
    }

    @Override
    public void onPageFinishInflate() {
        
    }

    @Override
    public void onForeground() {
        // The lists are reloaded on every foreground, so edits made elsewhere in NewsTabManager
        // appear when the page returns.
        loadChannels();
        initNavBarModel(selectedList);
    }

    public int OnNotifyProcess(String toastMessage) {
        return 0;
    }

    @Override
    public void onBackground() {
        
    }

    @Override
    public void onHideRedPoint(int flag) {
        
    }

    @Override
    public void lock() {
        
    }

    @Override
    public void unlock() {
        
    }

    @Override
    public void onActivity() {
        
    }
    
    private void initViews() {
        navBar = (ToolBarView) findViewById(R.id.zixun_channel_bar);
        final ImageView addButton = (ImageView) findViewById(R.id.add_channel);
        final View redPoint = findViewById(R.id.red_point);
        // The flag is false until the add button has been clicked once, so the red point shows on
        // every inflate until then.
        boolean isClickAdd = SharedPrefs.getBoolean("sp_name_zx_click_add_flag", "sp_key_zx_click_add_flag", false);
        if(redPoint != null) {
            if(isClickAdd) {
                redPoint.setVisibility( View.GONE);
            }else {
                redPoint.setVisibility( View.VISIBLE);
            }
        }
        if (addButton != null) {
            addButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click hides the point and stores the flag, so it stays hidden
                    // after later inflates.
                    if (redPoint.getVisibility() == VISIBLE) {
                        redPoint.setVisibility(GONE);
                        SharedPrefs.putBoolean("sp_name_zx_click_add_flag", "sp_key_zx_click_add_flag", true);
                    }
                    BehaviorTracker.logStockAction(1, "zixun.jiahaoshezhi", null, false);
                    showChannelEditor();
                }
            });
        }
    }
    
    protected void refreshTheme() {
        navBar.changeTheme();
        if(pageScroller!=null){
            pageScroller.setBackgroundColor(ThemeManager.getColor(
                    getContext(), R.color.global_bg));
        }
    }
    
    private void loadChannels() {
        setSelectedList(NewsTabManager.getInstance().getStickyTabs());
        setUnSelectList(NewsTabManager.getInstance().getOtherTabs());
    }
    
    private void bindListeners() {
        navBar.addStateChangeListener(this);
        navBar.addTabExitsNewsCallBack(this);
        ThemeManager.addThemeChangeListener(this);
    }

    /**
     * 显示栏目编辑页面
     */
    private void showChannelEditor() {
        final NewsTabManager newsTabManager = NewsTabManager.getInstance();
        // Set while the editor is open and cleared in onSelected.
        newsTabManager.requesting = true;
        ChannelPopup popup = new ChannelPopup();

        // The popup gets the same list objects held here, which is why the callback can refresh
        // selectedList directly.
        popup.show(getContext(), selectedList, unSelectList,
                selectedIndex);
        
        // 栏目编辑完成后的回调
        popup.setSelectListener(new ChannelPopup.SelectListener() {
            @Override
            public void onSelected(int position) {
                newsTabManager.persistTabs();
                newsTabManager.requesting = false;
                ChannelRefresher refresher = ChannelRefresher.getInstance();
                // position comes from the popup and is passed on unchanged.
                refresher.refresh(selectedList, position);

                // 清空订阅信息
                ManagerRegistry.getScene().handleEvent((StockInfoHolder) null);
            }
        });
    }
    
    @Override
    public void notifyThemeChanged() {
        refreshTheme();
    }
    
    @Override
    public void onRemove() {
        // Undoes the registration made in bindListeners.
        ThemeManager.removeThemeChangeListener(this);
    }
    
    public void initNavBarModel(ArrayList<ChannelModel> selectedList){
        navBar.initToolBarModel(selectedList);
    }

    @Override
    public void onSelectedIndexChange(final int position) {
        if(pageScroller!=null){
            // position comes straight from the bar's tab index, so tab order and page order must
            // match.
            pageScroller.setCurrentView(position);
        }
        selectedIndex = position;
    }

    public void setViewScroller(WorkspaceView pageScroller) {
        this.pageScroller = pageScroller;
    }

    @Override
    public boolean needClearTabNews() {
        // 点击标签是否需要消去小红点
        return true;
    }

    @Override
    public boolean isTabExistsNews(int pageIndex) {
        return MessageCenterManager.getInstance().isTabUnread(pageIndex);
    }

    public int indexOfName(String nameToFind) {
        // Only NaviBar can look up a name; any other bar type gives -1.
        if(navBar instanceof NaviBar) {
            return ((NaviBar) navBar).indexOfName(nameToFind);
        }

        return -1;
    }

}
