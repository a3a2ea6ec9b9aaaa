/*
 * Builds a horizontal strip of tab views and tracks which one is selected. initViews turns a list
 * of TabItem descriptions into views through the inner factory, gives every tab one width based on
 * the narrow side of the screen, and posts a scroll so the selected tab is on screen. A tap comes
 * back to onClick through the integer tag the factory set. onClick scrolls the strip toward that
 * tab, swaps backgrounds and then notifies the registered TabListeners. onFinishInflate must run
 * before initViews, because it looks up the content layout, the scroll view and the icon that
 * onScroll shows or hides.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.util.HexinUtils;
import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Density;
import unnamed.OnScrollListener;
import unnamed.TabItem;
import unnamed.TabListener;

public class TabBar extends LinearLayout implements OnScrollListener, View.OnClickListener {

    public static final String TAG = "TabBar";

    private List<TabListener> tabClickListeners;

    private LinearLayout contentView;
    private CompactHorizontalScrollView scrollView;// 滚动view
    private List<BaseTabItem> tabItems;
    private TabItemFactory tabFactory = new TabItemFactory();

    /**
     * Stays true only when there are at least maxVisibleTabs tabs and their width did not overflow
     * the screen; checkTabsFit clears it, and onScroll and initTheme read it to decide on the
     * icon.
     */
    private boolean allTabsFit = true;
    /**
     * Set by calculateTabWidth when the fixed fallback width times the count exceeds the narrow
     * side of the screen.
     */
    private boolean tabsOverflow = false;
    /**
     * Caps the count the screen width is divided by; with 8 tabs the width is computed for 6, so 2
     * tabs lie past the right edge until the strip scrolls.
     */
    private int maxVisibleTabs = 6;
    /**
     * tabWidth is the single width given to every tab, and centerOffset shifts the target that
     * scrollToTab centres on.
     */
    private int tabCount, tabWidth, centerOffset;
    private ImageView fenShiImage;
    private final int unselectedIndex = -1;
    /**
     * Shared by initTheme, onClick, setIndexAndChangeBg and the posted scroll in initViews; it is
     * not range-checked when set through initViews or setSelectIndex.
     */
    private int selectedIndex;

    public TabBar(Context context) {
        super(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (LinearLayout) this.findViewById(R.id.content);
        scrollView = (CompactHorizontalScrollView) this.findViewById(com.evtanix.android.futures.R.id.svTabs);
        fenShiImage = (ImageView) this.findViewById(com.evtanix.android.futures.R.id.iv_fen_shi_tab_bar);
        // Computed once here; scrollToTab adds or subtracts it when it aims a tab at the middle of
        // the window.
        centerOffset = (int) (Density.tabOffsetScale * 40);
        scrollView.setOnScrollChangedListener(this);
        // The icon starts hidden, and only a later onScroll call can show it.
        fenShiImage.setVisibility(View.GONE);
    }

    public CompactHorizontalScrollView getScroll() {
        return scrollView;
    }

    public void initTheme() {
        // The tab at selectedIndex gets the selected background and all others the default one; an
        // out-of-range index leaves every tab on the default background.
        if (tabItems != null) {
            int size = tabItems.size();
            for (int i = 0; i < size; i++) {
                if (i == selectedIndex) {
                    tabItems.get(i).setSelectedBg();
                } else {
                    tabItems.get(i).setDefaultBg();
                }
            }
        }
        // allTabsFit is reset on each initViews call; while it is cleared the icon stays
        // hidden here and in onScroll.
        if (!allTabsFit) {
            fenShiImage.setVisibility(View.GONE);
        }
    }

    /*
     * initViews(初始化标签控件，并设置默认位置selectIndex)
     */
    public void initViews(List<TabItem> tabItemList, int selectIndex) {
        // An empty or null list returns at once, so the previous tabs and selection stay as they
        // were.
        if (tabItemList == null || tabItemList.size() == 0) {
            return;
        }
        selectedIndex = selectIndex;
        if (tabItems == null) {
            tabItems = new ArrayList<>();
        } else {
            tabItems.clear();
        }
        int tabItemSize = tabItemList.size();
        TabItem tabItem;
        // One entry gets the single-tab layout; two or more entries go through the per-item loop
        // below.
        if (tabItemSize == 1 && tabItemList.get(0) != null) {
            tabItems.add(tabFactory.createTabItem(0, TabItemFactory.SINGLE_ITEM, tabItemList.get(0).getTabName()));
        } else {
            for (int i = 0; i < tabItemSize; i++) {
                tabItem = tabItemList.get(i);
                String backgroundType = tabItem.getBackType();
                // An empty back type picks the plain selectable layout; otherwise the background
                // names are resolved as resources of that type in the app package, and
                // getIdentifier yields 0 when a name is not found.
                if (TextUtils.isEmpty(backgroundType)) {
                    tabItems.add(tabFactory.createTabItem(i, TabItemFactory.SELECT_ITEM, tabItem.getTabName()));
                } else {
                    // The cast holds only if the root of the set-background layout is a
                    // TabItemWithBackgroundId.
                    TabItemWithBackgroundId item = (TabItemWithBackgroundId) tabFactory.createTabItem(i,
                            TabItemFactory.SET_BACKGROUND, tabItem.getTabName());
                    item.setBackgroundType(backgroundType);
                    String seletBackName = tabItem.getSelectBackId();
                    if (!TextUtils.isEmpty(seletBackName)) {
                        item.setSelectBackId(getResources().getIdentifier(seletBackName, backgroundType,
                                getContext().getPackageName()));
                    }
                    String defaultBackName = tabItem.getUnselectBackId();
                    if (!TextUtils.isEmpty(defaultBackName)) {
                        item.setDefaultBackId(getResources().getIdentifier(defaultBackName, backgroundType,
                                getContext().getPackageName()));
                    }
                    tabItems.add(item);
                }
            }
        }

        // Old tab views are removed first, so a repeated call does not append a second set.
        contentView.removeAllViews();
        tabCount = tabItems.size();
        // For example, 8 tabs give 6 and 3 tabs give 3, so the width is computed for at most
        // maxVisibleTabs tabs.
        int flag = Math.min(maxVisibleTabs, tabCount);
        // Both flags are reset before calculateTabWidth may set tabsOverflow and checkTabsFit
        // reads it, so results from an earlier call do not leak into this one.
        tabsOverflow = false;
        allTabsFit = true;
        tabWidth = calculateTabWidth(flag);
        checkTabsFit();
        for (int i = 0; i < tabCount; i++) {
            View child = (View) tabItems.get(i);
            LayoutParams lp = new LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
            contentView.addView(child, lp);
        }
        // Backgrounds are applied only after the views are added, using the selectedIndex stored
        // above.
        initTheme();
        // 选中的tab超出屏幕右侧时，滚动使其可见
        post(new Runnable() {
            @Override
            public void run() {
                int parentScrollX = getParentScrollX();
                // This is the selected tab's right edge minus the window width; with index 7,
                // tabWidth 180 and a 1080 px window it is 8*180-1080=360, so the strip scrolls to
                // 360 unless it is already further right; a value of 0 or less resets the strip to
                // 0.
                int tabActiveLocationX = (selectedIndex + 1) * tabWidth - HexinUtils.getWindowWidth();
                if (tabActiveLocationX > 0 && parentScrollX < tabActiveLocationX) {
                    setParentScrollToOnX(tabActiveLocationX);
                } else if (tabActiveLocationX <= 0) {
                    setParentScrollToOnX(0);
                }
            }
        });
    }

    private void checkTabsFit() {
        // For example, 4 tabs clear the flag because 6 > 4, while 6 tabs of fitting width leave it
        // true.
        if (maxVisibleTabs > tabCount || tabsOverflow) {
            allTabsFit = false;
        }
    }

    /**
     * The parameter shadows the field tabCount. The narrower of window width and height is used,
     * so the width is the same in either orientation. The fixed 60dp width is returned when the
     * count is 0 or less, or when that width times the count exceeds the narrow side; the latter
     * also sets tabsOverflow, which initViews resets before each call.
     */
    private int calculateTabWidth(int tabCount) {
        int fallbackTabWidth = getResources().getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_60dp);
        if (tabCount <= 0) {
            return fallbackTabWidth;
        }
        int windowW = Math.min(HexinUtils.getWindowWidth(), HexinUtils.getWindowHeight());
        if (fallbackTabWidth * tabCount > windowW) {
            tabsOverflow = true;
            return fallbackTabWidth;
        }
        // With a narrow side of 1080 px and 6 tabs each tab is 180 px, and any remainder of an
        // uneven division is dropped.
        return windowW / tabCount;
    }

    @Override
    public void onClick(View v) {
        // The tag is the index that TabItemFactory set; views without an Integer tag are ignored.
        if (v.getTag() instanceof Integer) {
            int index = (Integer) v.getTag();
            // With no listeners registered a tap does nothing at all, not even a scroll or a
            // change of selection.
            if (tabClickListeners != null && tabClickListeners.size() > 0) {
                int previousIndex = selectedIndex;// 之前被选中的tab
                // The previous index is passed explicitly because it decides the scroll direction;
                // setIndexAndChangeBg then overwrites selectedIndex.
                scrollToTab(previousIndex, index);
                setIndexAndChangeBg(index);
                for (TabListener listener : tabClickListeners) {
                    listener.onTabClick(this, index);
                    // onTabClick fires for every tap, including a repeat tap on the selected tab,
                    // but onTabChange fires only when the index actually changed.
                    if (previousIndex != index) {
                        listener.onTabChange(this, previousIndex, index);
                    }
                }
            }
        }
    }

    public void scrollToOrigin() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * @return 父控件HorizontalScrollView的x轴滑动坐标
     */
    public int getParentScrollX() {
        return scrollView != null ? scrollView.getScrollX() : 0;
    }

    /**
     * 设置父控件的滑动坐标
     */
    public void setParentScrollToOnX(int x) {
        if (scrollView != null) {
            scrollView.scrollTo(x, 0);
        }
    }

    /**
     * Uses the target's on-screen x. Moving right with a 1080 px window, the tab at x 900 and
     * centerOffset 40 gives 900-540+40=400, so the strip scrolls 400 further. Moving left with the
     * tab at x 100 gives 540-100-40=400, so the strip scrolls back 400. An equal index does not
     * scroll.
     */
    private void scrollToTab(int previousIndex, int targetIndex) {
        if (scrollView == null) {
            return;
        }
        int targetLocationX = getTabLocationX(targetIndex);
        if (targetIndex > previousIndex) {
            int newLocation = targetLocationX - HexinUtils.getWindowWidth() / 2 + centerOffset;
            // 当点击的tab不在中间并且列表未滚到最右侧时，滚动列表。
            if ((newLocation > 0) && !isScrolledToEnd()) {
                scrollView.smoothScrollTo(scrollView.getScrollX() + newLocation, 0);
            }
        } else if (targetIndex < previousIndex) {
            int newLocation = HexinUtils.getWindowWidth() / 2 - targetLocationX - centerOffset;
            // 当点击的tab不在中间并且列表已向右滚动时，滚动列表。
            if ((targetLocationX != -1) && (newLocation > 0) && (scrollView.getScrollX() > 0)) {
                scrollView.smoothScrollTo(scrollView.getScrollX() - newLocation, 0);
            }
        }
    }

    /**
     * @param targetIndex
     * @return tab在屏幕上的x坐标，找不到时返回-1
     */
    private int getTabLocationX(int targetIndex) {
        View child = getTabView(targetIndex);
        if (child != null) {
            int[] loacations = new int[2];
            child.getLocationOnScreen(loacations);
            return loacations[0];
        }
        return -1;
    }

    private View getTabView(int index) {
        if (tabItems != null && tabItems.size() > index && index >= 0) {
            return tabItems.get(index);
        }
        return null;
    }

    private HorizontalScrollView getParentOfHorizontalScrollView() {
        if (getParent() instanceof HorizontalScrollView) {
            return (HorizontalScrollView) getParent();
        }
        return null;
    }

    /**
     * 是否已经滚到最右侧
     *
     * @return
     */
    private boolean isScrolledToEnd() {
        // This is true only on exact equality; for example, 8 tabs of 180 px are 1440 px, and a
        // scrollX of 360 leaves 1080, which matches a 1080 px window.
        return scrollView != null ? tabWidth * tabCount
                - scrollView.getScrollX() == HexinUtils.getWindowWidth() : false;
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && tabItems != null && tabItems.size() > index;
    }

    /*
     * 设置被选中的tab并切换背景
     */
    public void setIndexAndChangeBg(int index) {
        // An out-of-range index is ignored and leaves both the selection and the backgrounds
        // unchanged.
        if (!isValidIndex(index)) {
            return;
        }
        if (index != selectedIndex) {
            // selectedIndex may be invalid here; setSelectIndex stores its value unchecked.
            if (isValidIndex(selectedIndex)) {
                tabItems.get(selectedIndex).setDefaultBg();
            }
            tabItems.get(index).setSelectedBg();
            selectedIndex = index;
        } else {
            // Tapping the selected tab again only repaints its selected background.
            tabItems.get(index).setSelectedBg();
        }
    }

    public void addTabClickListener(TabListener listener) {
        // The list is created lazily; null listeners and duplicates are skipped.
        if (tabClickListeners == null) {
            tabClickListeners = new ArrayList<TabListener>();
        }
        if ((listener != null) && (!tabClickListeners.contains(listener))) {
            // TabContentView listeners go to the front, so onClick notifies them before any other
            // listener.
            if (listener instanceof TabContentView) {
                tabClickListeners.add(0, listener);
            } else {
                tabClickListeners.add(listener);
            }
        }
    }

    public void removeTabClickListener(TabListener listener) {
        if (listener != null && tabClickListeners != null) {
            if (tabClickListeners.contains(listener)) {
                tabClickListeners.remove(listener);
            }
        }
    }

    public void clearListener() {
        removeTabClickListener();
    }

    public void removeTabClickListener() {
        if (tabClickListeners != null) {
            tabClickListeners.clear();
        }
    }

    /**
     * 获取当前选中的index
     *
     * @return
     */
    public int getCurrentSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 设置被选中的index
     *
     * @param index
     */
    public void setSelectIndex(int index) {
        // Only the value is stored; backgrounds follow at the next initTheme or
        // setIndexAndChangeBg call.
        selectedIndex = index;
    }

    /**
     * This is an inner, non-static class because it needs the bar's Context and registers
     * TabBar.this as the click listener.
     */
    public class TabItemFactory {
        public static final int SET_BACKGROUND = 0;
        public static final int SELECT_ITEM = 1;
        public static final int SINGLE_ITEM = 2;

        public BaseTabItem createTabItem(final int index, int type, String tabName) {
            // -1 marks an unknown type, for which the method returns null instead of inflating.
            int layoutId = -1;
            switch (type) {
                case SET_BACKGROUND:
                    layoutId = com.evtanix.android.futures.R.layout.view_tab_set_background;
                    break;
                case SELECT_ITEM:
                    layoutId = com.evtanix.android.futures.R.layout.view_tab_selectbg;
                    break;
                case SINGLE_ITEM:
                    layoutId = com.evtanix.android.futures.R.layout.view_tab_single;
                    break;
            }
            if (layoutId != -1) {
                // The view is inflated without a parent, so it carries no layout params until
                // initViews supplies them in addView.
                BaseTabItem item = (BaseTabItem) LayoutInflater.from(getContext()).inflate(layoutId, null);
                item.setTabName(tabName);
                // A negative index gets no tag and no listener, so taps on such an item never
                // reach onClick.
                if (index >= 0) {
                    item.setTag(index);
                    item.setOnClickListener(TabBar.this);
                }
                return item;
            }
            return null;
        }
    }

    @Override
    public void onScroll(int scrollX, int scrollY, int clampedX, int clampedY) {
        // 仅在allTabsFit且未横向滚动时显示分时图标
        if (allTabsFit && scrollX == 0) {
            fenShiImage.setVisibility(View.VISIBLE);
        } else {
            fenShiImage.setVisibility(View.GONE);
        }
    }
}
