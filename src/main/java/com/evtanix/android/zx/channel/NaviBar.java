/*
 * Shows a horizontally scrolling row of channel tabs, with one ZXChannelItemView for each entry of
 * the static channel list. initToolBarModel stores that list, and rebuildChannels recreates the
 * single LinearLayout child that holds the tabs, tagging each tab with its list index. A tab click
 * and a pager focus change both go through selectItem. selectItem clears the other tabs, tells the
 * registered IndexChangeListener, logs the change, marks the tab and scrolls it to the middle.
 * selectedIndex is shared by selectItem and reportChannelSelect, so only a real change of
 * selection gets logged.
 */
package com.evtanix.android.zx.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evtanix.android.component.ZiXunToolBar;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ParamSettingToolBar;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ChannelModel;
import unnamed.ToolBarView;

public class NaviBar extends HorizontalScrollView implements ToolBarView{

    /**
     * Resolved once, when the class loads, from the application's resources. It is the left margin
     * of the first tab and the default tab text size in pixels.
     */
    public static final int DIMEN_15 = HexinApplication.getHxApplication().getResources()
                                                            .getDimensionPixelOffset(R.dimen.dimen_15dp);
    /**
     * Right margin after every tab, in pixels.
     */
    public static final int PADDING_BIG = HexinApplication.getHxApplication().getResources()
                                                            .getDimensionPixelOffset(R.dimen.dimen_20dp);
    
    private final String pagePrefix = "l";
    
    /**
     * Index of the tab last passed through selectItem. It starts at -1 and goes back to -1 on
     * every initToolBarModel, so the first selection after a rebuild is always logged, even for
     * index 0.
     */
    private int selectedIndex = -1;

    /**
     * Static, so every NaviBar instance builds its tabs from the same list. rebuildChannels and
     * indexOfName read it, and initToolBarModel replaces it.
     */
    public static ArrayList<ChannelModel> mSelectedChannels;

    List<ZXChannelItemView> channelViews = new ArrayList<ZXChannelItemView>();

    /**
     * Only one listener is kept; a later addStateChangeListener call replaces the earlier one.
     */
    ParamSettingToolBar.IndexChangeListener stateChangeListener;
    @Override
    public void addStateChangeListener(ParamSettingToolBar.IndexChangeListener listener) {
        stateChangeListener = listener;
    }

    private int textSize = DIMEN_15;
    
    /**
     * The tag holds the channel's index in mSelectedChannels, set in rebuildChannels.
     */
    private void selectItem(final ZXChannelItemView item){
        int position = Integer.parseInt(String.valueOf(item.getTag()));
        for(int i=0;i<channelViews.size();i++){
            if(i!=position){
                ZXChannelItemView itemView = channelViews.get(i);
                itemView.setChannelUnSelect();
            }
        }
        if (null != stateChangeListener) {
            stateChangeListener.onSelectedIndexChange(position);
        }
        // This must run before selectedIndex is updated, because reportChannelSelect skips logging
        // when position already equals selectedIndex.
        reportChannelSelect(position, mSelectedChannels.get(position).getLogId());
        selectedIndex = position;
        item.setChannelSelected();
        
        // 更新列表滚动位置，使导航已选中项处于整个导航条居中的位置
        this.post(new Runnable() {

            @Override
            public void run() {
                // Posted so it runs after layout, when getLeft and the measured width are valid.
                // Example: left 600, window 1080, item 120 gives 600 - (540 - 60) = 120.
                // HorizontalScrollView clamps the negative values that the first tabs produce.
                final int itemSelectReleCenterPos = item.getLeft() - (HexinUtils.getWindowWidth() / 2 - item.getMeasuredWidth() / 2);
                NaviBar.this.scrollTo(itemSelectReleCenterPos, 0);
            }
            
        });
    }

    @Override
    public void pageQueueFocusPageChange(int leftPage, int rightPage,
            int focusIndex) {
        // A focus index past the last tab is ignored.
        if (channelViews != null && channelViews.size() > focusIndex) {
            selectItem(channelViews.get(focusIndex));
        }
    }

    @Override
    public void changeTheme() {
        // getChildAt(0) is the LinearLayout that rebuildChannels adds. Every constructor calls
        // rebuildChannels, so that child always exists.
        int color = ThemeManager.getColor(getContext(), R.color.color_ffffff_27272c);
        setBackgroundColor(color);
        // The tab row and its tabs are opaque too, so they take the new colour as well.
        getChildAt(0).setBackgroundColor(color);
        for (ZXChannelItemView channelView : channelViews) {
            channelView.setBackgroundColor(color);
        }
    }

    public NaviBar(Context context) {
        super(context);
        rebuildChannels();
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    public NaviBar(Context context, AttributeSet attr) {
        super(context, attr);
        rebuildChannels();
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        TypedArray a = context.obtainStyledAttributes(attr,
                R.styleable.ToolBar);
        // Defaults to 0 when the attribute is absent. This is read after rebuildChannels, so tabs
        // built in this constructor keep the 15dp that a bar made in code has until the next
        // rebuild.
        textSize = a.getDimensionPixelSize(7, 0);
        a.recycle();
    }

    /**
     * 选中频道改变时记录行为统计
     */
    protected void reportChannelSelect(int position, String channelName) {
        // Selecting the tab that is already selected logs nothing.
        if(selectedIndex== position ) {
            return ;
        }

        // The page id is 1-based, so position 2 logs "zixun_l3." followed by the value passed in,
        // which selectItem takes from getLogId.
        String pageId = pagePrefix + String.valueOf(position+1);
        BehaviorTracker.logRecordEvent(1,
                "zixun_" + pageId + "." +channelName, new CbasJumpPageModel(), false);
    }
    
    @Override
    public void initToolBarModel(ArrayList selectedChannels) {
        // Stores the caller's list as the shared static list, then rebuilds the tabs from it.
        mSelectedChannels = selectedChannels;
        rebuildChannels();
        // rebuildChannels has already drawn tab 0 as selected, but only visually. Resetting here
        // means the next selectItem still counts as a change.
        selectedIndex = -1;
    }

    private void rebuildChannels() {
        // Drops the old row completely, so the tabs and their listeners never pile up across
        // rebuilds.
        removeAllViews();
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundColor(ThemeManager.getColor( R.color.color_ffffff_27272c));
        addView(linearLayout);

        channelViews.clear();
        // A null list leaves an empty row. Null entries get no tab, but the index i is still used
        // as the tag of later tabs.
        if (null != mSelectedChannels) {
            for (int i = 0; i < mSelectedChannels.size(); i++) {
                ChannelModel channel = mSelectedChannels.get(i);
                if (channel != null) {
                    ZXChannelItemView channelView = new ZXChannelItemView(getContext());
                    channelView.setBackgroundColor(ThemeManager.getColor( R.color.color_ffffff_27272c));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    channelView.setText(channel.getTitle());
                    channelView.setTextSize(textSize);
                    // Only the first tab starts selected and gets a left inset. Every tab,
                    // including the last, gets PADDING_BIG on its right.
                    if (i == 0) {
                        channelView.setChannelSelected();
                        params.setMargins(DIMEN_15, 0, PADDING_BIG, 0);
                    }else {
                        channelView.setChannelUnSelect();
                        params.setMargins(0, 0, PADDING_BIG, 0);
                    }
                    channelView.setLayoutParam(params);
                    linearLayout.addView(channelView);

                    channelView.setTag(i);
                    channelView.setGravity(Gravity.CENTER);
                    channelView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked against the current list on each click, since the list can
                            // be replaced after this listener was created.
                            int position = Integer.parseInt(String.valueOf(v.getTag()));
                            if (mSelectedChannels != null && mSelectedChannels.size() > position) {
                                selectItem((ZXChannelItemView) v);
                            }
                        }

                    });
                    channelViews.add(channelView);
                }
            }
        }
    }

    @Override
    public void addTabExitsNewsCallBack(ZiXunToolBar.TabNewsCallback callBack) {

    }

    /**
     * find first match by name and return index
     */
    public int indexOfName(String nameToFind) {
        // Returns -1 when there is no list or no title matches. TextUtils.equals treats two nulls
        // as equal.
        if(mSelectedChannels == null) {
            return -1;
        }

        for(int i = 0; i < mSelectedChannels.size(); i++) {
            if(TextUtils.equals(mSelectedChannels.get(i).getTitle(), nameToFind)) {
                return i;
            }
        }

        return -1;
    }
}
