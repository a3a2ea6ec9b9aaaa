/*
 * Shows a queue of BaseTabPage pages one at a time inside a WorkspaceView, with a navigation bar
 * taken from the content view. inflateContentView must run first, since it assigns the scroller.
 * Pages then come either from initPages, which adds their views to the scroller directly, or from
 * setPageModels, which builds pages from channel models in buildPageList and installs them through
 * a ViewPager adapter in resetPages. currentIndex is the position in controllerList of the current
 * page, read by onShow, onHide and getCurrentPage. initNaviBar configures the bar by its type and
 * registers it as a focus listener, so naviBar is usable only after initPages or resetPages has
 * run.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.evtanix.android.component.HangQingPageQueueNavBar;
import com.evtanix.android.component.MultiPageQueueNaviBar;
import com.evtanix.android.component.SimplePageQueueNaviBar;
import com.evtanix.android.component.ZiXunPageQueueNavBar;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.ui.framework.UIControllerList;
import com.evtanix.android.zx.channel.NewZiXunPageQueueNavBar;
import com.evtanix.android.zx.channel.NewsList;
import com.evtanix.android.zx.channel.NewsWeb;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 页面分屏显示
 */
public class PageContainer extends BaseTabPage implements ThemeChangeListener, OnFlagChangeListener, OnTabIndexListener, TabActionListener {
    /**
     * Assigned only in initNaviBar: the view with id navi_bar when the layout has one, otherwise a
     * new NoOpLifecycleListener instead of null, so onShow, onHide, onDestroy and
     * trySetPendingAction can call it without a null check once setup has run.
     */
    private ComponentLifecycle naviBar;
    /**
     * Assigned in inflateContentView. resetPages works only when this is a ViewPager, while
     * initPages adds page views to it directly.
     */
    private WorkspaceView pageScroller;

    /**
     * A position in controllerList, not a page id. It starts at 1; initPages changes it only when
     * a page matches pageId, and resetPages cuts it back to 0 when it is past the end of the list.
     */
    private int currentIndex = 1;

    /**
     * Pages in display order; the positions here are the indices used by currentIndex,
     * onTabChange, onTabClick and onPageEvent.
     */
    private UIControllerList controllerList = new UIControllerList();
    /**
     * Kept free of duplicates by addFocusChangeListener, because initNaviBar runs on every
     * resetPages and would otherwise register the same bar again.
     */
    private ArrayList<OnPageQueueFocusListener> focusChangeListeners = new ArrayList<OnPageQueueFocusListener>(3);
    // 可视区域改变监听器
    private ArrayList<OnVisibleChangeListener> visibleChangeListeners = new ArrayList<OnVisibleChangeListener>(3);

    public PageContainer(ActivityContext ct) {
        super(ct);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();

        pageScroller = (WorkspaceView) mContentView.findViewById(R.id.queue_scroller);
        // The scroller reports page changes both as a view change and as a scroll, and this
        // container takes both.
        pageScroller.setViewChangeListener(this);
        pageScroller.setOnPageChangeByScroll(this);

        // Removed again in onDestroy; while registered, notifyThemeChanged recolors the nav bar
        // and the scroller.
        ThemeManager.addThemeChangeListener(this);
    }

    /**
     * Builds one page per channel. Channels must not be null. A channel is skipped when its
     * display model has no entry in ModuleIds.ids or the factory returns no page, so the result
     * can be shorter than channels and positions need not match. Each call gives pageContainer's
     * pageNode a new, empty attribute list: its pages now come from the channels.
     */
    public List<BaseTabPage> buildPageList(TabPageFactory pageFactory, PageContainer pageContainer,
                                           ArrayList<ChannelModel> channels) {
        List<BaseTabPage> list = null;
        if (pageFactory == null) {
            pageFactory = new TabPageFactory();
        }
        pageContainer.pageNode.attributes = new LabelList();
        list = new ArrayList<BaseTabPage>();
        for (ChannelModel model : channels) {

            // ModuleIds.ids maps the channel's display model string to the id passed to
            // createPage2; -1 is passed as the second argument for every channel.
            Integer res = ModuleIds.ids.get(model.getDisplayModel());
            if (res == null) {
                continue;
            }
            BaseTabPage page = pageFactory.createPage2(res, -1);
            if (page == null) {
                continue;
            }
            // A page can come back without a content view; inflating it here lets the channel data
            // below reach the view before the page is added.
            View view = page.getContentView();
            if (view == null) {
                page.inflateContentView();
                view = page.getContentView();
            }

            if (view != null) {
                // Only two display models get extra setup: for csweb the web view receives the
                // channel URL, for api the news list under news_group receives the whole model.
                // All other models are added as built.
                if ("csweb".equals(model.getDisplayModel()) && view instanceof NewsWeb) {
                    ((NewsWeb) view).setCurrentLoadUrl(model.getUrl());
                }
                if ("api".equals(model.getDisplayModel())) {
                    View expandable = view.findViewById(R.id.news_group);
                    if (expandable instanceof NewsList) {
                        ((NewsList) expandable).setZxmodel(model);
                    }
                }
            }
            list.add(page);
        }
        return list;
    }

    /**
     * Replaces all pages. Nothing happens unless the scroller is a ViewPager and the controller
     * list exists.
     */
    public void resetPages(final BaseTabPage[] pages, int pageId, ArrayList<ChannelModel> channels) {
        if (!(pageScroller instanceof ViewPager)) {
            return;
        }

        if (controllerList == null) {
            return;
        }
        Iterator<BaseTabPage> pageItr = controllerList.iterator();
        BaseTabPage page = null;
        while (pageItr.hasNext()) {//回收栏目页面资源
            page = pageItr.next();
            page.onShow();
            page.onDestroy();
        }

        // The list is cleared before initNaviBar runs, so nav-bar setup here sees an empty
        // controller list; the new pages are added only afterwards.
        controllerList.clear();
        ((ViewPager) pageScroller).setOffscreenPageLimit(3);
        // pageId is stored directly as a list position here, unlike initPages, which searches for
        // the page with that id. Example: 4 pages and pageId 5 gives currentIndex 0 after the
        // check below.
        currentIndex = pageId;
        initNaviBar();

        if (pages != null) {
            for (BaseTabPage basePage : pages) {
                if (basePage != null) {
                    basePage.getSortIndex();
                    controllerList.addController(basePage);
                }
            }
        }

        ((ViewPager) pageScroller).setAdapter(new PageAdapter(controllerList, channels));

        if (currentIndex >= controllerList.size()) {
            currentIndex = 0;
        }
    }

    /**
     * Null entries are skipped, so list positions can differ from array positions. Example: pages
     * [A id 7, null, B id 9] with pageId 9 puts B at position 1 and sets currentIndex to 1; with
     * no match, currentIndex keeps its earlier value.
     */
    public void initPages(final BaseTabPage[] pages, int pageId) {
        if (pages != null) {
            int maxIndex = pages.length;
            for (int pageIndex = 0; pageIndex < maxIndex; pageIndex++) {
                BaseTabPage page = pages[pageIndex];
                if (page != null) {
                    page.getSortIndex();
                    controllerList.addController(page);
                    pageScroller.addView(page.getContentView(), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (page.getPageId() == pageId) {
                        currentIndex = controllerList.size() - 1;
                    }
                }
            }
        }
        // The workspace opens on currentIndex first, and the bar is registered as a focus listener
        // before notifyFocusChange, so it receives this initial focus event.
        pageScroller.initWorkspace(currentIndex);
        initNaviBar();
        notifyFocusChange(pageId, currentIndex);// 创建初始界面
    }

    /**
     * state is the new list position. When it equals currentIndex nothing happens; otherwise the
     * old and new pages get lifecycle calls, the new one only when mPageState.index is 3, and
     * currentIndex moves to state.
     */
    @Override
    public void onTabChange(int state) {
        int currIndex = currentIndex;
        if (currIndex != state) {
            BaseTabPage controller = controllerList.getController(currIndex);
            if (controller != null) {
                controller.onShow();
            }
            BehaviorTracker.handleDefaultTransition();
            currentIndex = state;
            controller = controllerList.getController(currentIndex);
            if (controller != null) {
                if (mPageState.index == 3) {
                    controller.onHide();
                }
            }
        }
    }

    /**
     * Each focus listener gets this container's page id, the focused page's id and its list
     * position.
     */
    private void notifyFocusChange(int currId, int currIndex) {
        for (OnPageQueueFocusListener focusListener : focusChangeListeners) {
            // 通知页面获取焦点
            focusListener.pageQueueFocusPageChange(this.getPageId(), currId, currIndex);
        }
    }

    /**
     * Linear search: the first position whose page has pageId, or -1 when none has it.
     */
    public int indexOfPageId(int pageId) {
        int size = controllerList.size();
        for (int i = 0; i < size; ++i) {
            BaseTabPage controller = controllerList.getController(i);
            if (controller != null && controller.getPageId() == pageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The nav bar and the pages see the action only when the base class accepts it. A plain
     * ActionArgs goes to every page; an ActionRecord goes to all pages for TARGET_ALL, otherwise
     * only to the first page with targetPageId, where the loop stops. The result is the base
     * class's, whatever the pages return.
     */
    @Override
    public boolean trySetPendingAction(ActionArgs args) {
        boolean rtn = super.trySetPendingAction(args);
        if (!rtn) {
            return false;
        }

        // 解析
        naviBar.parseRuntimeParam(args);
        Iterator<BaseTabPage> iter = controllerList.iterator();
        while (iter.hasNext()) {
            BaseTabPage page = iter.next();
            if (!(args instanceof ActionRecord)) {
                page.trySetPendingAction(args);
            } else {
                ActionRecord record = (ActionRecord) args;
                //分发到每个页面，由对应的页面做判断处理
                if (record.targetPageId == ActionRecord.TARGET_ALL) {
                    page.trySetPendingAction(args);
                } else if (record.targetPageId == page.getPageId()) {
                    page.trySetPendingAction(args);
                    break;
                }
            }
        }
        return rtn;
    }

    //**************************************生命周期分屏****************************************//

    @Override
    public void onShow() {
        super.onShow();
        naviBar.onBackground();

        // Only the page at currentIndex is passed the call; the other pages are left as they are.
        BaseTabPage controller = controllerList.getController(currentIndex);
        if (controller != null) {
            controller.onShow();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        naviBar.onForeground();

        WorkspaceView scroller = pageScroller;
        int color = ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.guijinshu_global_bg);
        if (null != scroller) {
            scroller.setBackgroundColor(color);
        }
        BaseTabPage controller = controllerList.getController(currentIndex);
        if (controller != null) {
            controller.onHide();
            notifyFocusChange(controller.getPageId(), currentIndex);
        }
    }

    @Override
    public void onDestroy() {
        // Order: the nav bar is removed, every page is destroyed, then this container leaves
        // ContainerRegistry and the theme listeners it joined in inflateContentView.
        super.onDestroy();
        naviBar.onRemove();//从窗口移除
        Iterator<BaseTabPage> iter = controllerList.iterator();
        while (iter.hasNext()) {
            BaseTabPage page = iter.next();
            page.onDestroy();
        }
        ContainerRegistry.getInstance().unregister(this);
        ThemeManager.removeThemeChangeListener(this);
    }

    /**
     * 用作栈内页面的回收
     */
    @Override
    public void onRecycle() {
        // Forwards only to the pages; unlike onDestroy, the nav bar and both registrations stay.
        Iterator<BaseTabPage> iter = controllerList.iterator();
        while (iter.hasNext()) {
            BaseTabPage page = iter.next();
            page.onRecycle();
        }
    }

    /**
     * 取前当面板页面
     */
    public Page getCurrentPage() {
        // A WrapperController yields its inner stock page and a Page is returned as is; any other
        // type, or a null controller, gives null.
        BaseTabPage controller = controllerList.getController(currentIndex);
        if (controller instanceof WrapperController) {
            return ((WrapperController) controller).getStockPage();
        } else if (controller instanceof Page) {
            return (Page) controller;
        } else {
            return null;
        }
    }

    /**
     * A listener already in the list, by equals, is ignored, so repeated initNaviBar runs do not
     * register a bar twice.
     */
    public void addFocusChangeListener(OnPageQueueFocusListener listener) {
        if (!focusChangeListeners.contains(listener)) {
            focusChangeListeners.add(listener);
        }
    }

    /**
     * No duplicate check: a listener added twice is called twice by onFlagChanged.
     */
    public void addVisibleChangeListener(OnVisibleChangeListener listener) {
        visibleChangeListeners.add(listener);
    }

    /**
     * Action ids 1 and 21 that carry a payload are applied as pending actions before switching; a
     * StockAction's own args, when not null, take precedence over the request params. The view is
     * switched only when pageIndex differs from currentIndex, and the result is always true.
     */
    public boolean onPageEvent(int pageIndex, ActionRequest obj) {
        if (obj != null) {
            ActionArgs args = obj instanceof StockAction && ((StockAction) obj).getArgs() != null ? ((StockAction) obj).getArgs() : obj.getRequestParams();
            if (args != null && (args.getActionId() == 1 || args.getActionId() == 21) && args.getPayload() != null) {
                trySetPendingAction(args);
            }
        }

        if (currentIndex != pageIndex) {
            setCurrentView(pageIndex);
        }
        return true;
    }

    /**
     * The bar is configured by its concrete type, checked in the order below, and every configured
     * bar also becomes a focus listener. Titles and descriptions come from pageNode's attributes,
     * not from controllerList.
     */
    private void initNaviBar() {
        naviBar = (ComponentLifecycle) mContentView.findViewById(R.id.navi_bar);
        if (naviBar == null) {
            naviBar = new NoOpLifecycleListener();
        } else if (naviBar instanceof SimplePageQueueNaviBar) {
            SimplePageQueueNaviBar bar = ((SimplePageQueueNaviBar) naviBar);

            int size = pageNode.getCount();

            String[] names = new String[size];
            for (int i = 0; i < size; ++i) {
                names[i] = pageNode.getAttributeAt(i).getText();
            }
            bar.setTitles(names, currentIndex);
            addFocusChangeListener(bar);
        } else if (naviBar instanceof MultiPageQueueNaviBar) {
            int size = pageNode.getCount();
            // One resource id is needed per page. Example: 3 pageNode entries but 4 pages makes
            // initNaviBar return here, leaving the bar unconfigured and not registered.
            if (size != controllerList.size()) {
                return;
            }
            MultiPageQueueNaviBar bar = (MultiPageQueueNaviBar) naviBar;

            int[] resIds = new int[size];

            int index = 0;
            for (BaseTabPage page : getControllerList()) {
                // Each page's sort index is mapped through FieldAnnotationMap to a resource id, in
                // list order.
                resIds[index++] = FieldAnnotationMap.getValue(page.getSortIndex());
            }
            bar.setResIds(resIds, currentIndex);
            addFocusChangeListener(bar);
        } else if (naviBar instanceof ZiXunPageQueueNavBar) {
            int size = pageNode.getCount();
            String[] names = new String[size];
            String[] descs = new String[size];

            for (int i = 0; i < size; ++i) {
                MenuAttribute node = pageNode.getAttributeAt(i);
                names[i] = node.getText();
                descs[i] = node.getDescription();
            }

            ZiXunPageQueueNavBar bar;
            // HangQingPageQueueNavBar is a kind of ZiXunPageQueueNavBar, so it is tested inside
            // this branch; unlike the plain bar it is also added to visibleChangeListeners.
            if (naviBar instanceof HangQingPageQueueNavBar) {
                bar = (HangQingPageQueueNavBar) naviBar;
                addVisibleChangeListener((HangQingPageQueueNavBar) bar);
            }
            else  {
                bar = (ZiXunPageQueueNavBar) naviBar;
            }
            bar.initToolBarModel(names, descs);
            bar.setViewScroller(pageScroller);
            addFocusChangeListener(bar);
            // Only ZiXun-type bars make this container the scroller's bar-visibility listener.
            pageScroller.setBarChangeVisibleListener(this);
        } else if (naviBar instanceof NewZiXunPageQueueNavBar) {
            NewZiXunPageQueueNavBar bar = (NewZiXunPageQueueNavBar) naviBar;
            bar.setViewScroller(pageScroller);
            addFocusChangeListener(bar);
        } else if (naviBar instanceof OnPageQueueFocusListener) {
            OnPageQueueFocusListener listener = (OnPageQueueFocusListener) naviBar;
            addFocusChangeListener(listener);
        }
    }

    private void setCurrentView(int index) {
        pageScroller.setCurrentView(index);
    }

    public void screenChanged(int x) {
        pageScroller.onScreenChange(x);
    }

    public void finishScroll() {
        pageScroller.scrollToFinish();
    }

    /**
     * Asks the current page to save all its page states; nothing happens when getCurrentPage gives
     * null.
     */
    public void refreshCurrentPage() {
        Page controller = getCurrentPage();
        if (controller != null) {
            controller.saveAllPageStates();
        }

    }

    @Override
    public void onStateChanged(int state) {

    }

    /**
     * The flag goes to every visible-change listener in the order they were added.
     */
    @Override
    public void onFlagChanged(boolean visible) {
        for (OnVisibleChangeListener visibleListener : visibleChangeListeners) {
            visibleListener.onVisibleChange(visible);
        }
    }

    @Override
    public void notifyThemeChanged() {
        // The same theme color that onHide gives the scroller, applied to the nav bar only when it
        // is a View.
        int color = ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.guijinshu_global_bg);
        if (naviBar instanceof View) {
            ((View) naviBar).setBackgroundColor(color);
        }
        if (pageScroller != null) {
            pageScroller.setBackgroundColor(color);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller change the pages this
     * container manages.
     */
    public ArrayList<BaseTabPage> getControllerList() {
        return controllerList;
    }

    /**
     * Only broadcasts focus for the clicked position; currentIndex and the scroller stay
     * unchanged. Negative or out-of-range indices are ignored.
     */
    @Override
    public void onTabClick(final int index) {
        if (index < 0 || controllerList == null) {
            return;
        }
        if (index < controllerList.size()) {
            BaseTabPage controller = controllerList.getController(index);
            if (controller != null) {
                notifyFocusChange(controller.getPageId(), index);
            }
        }
    }

    /**
     * 刷新当前界面
     */
    public void setPageModels(ArrayList<ChannelModel> channels, int pageId) {
        // A null or empty channel list leaves the current pages in place.
        if (channels == null || channels.size() == 0) {
            return;
        }

        // A null factory makes buildPageList create a new TabPageFactory, so pages are rebuilt
        // from scratch on every call.
        List<BaseTabPage> lists = buildPageList(null, this, channels);
        BaseTabPage[] arrayPages = lists.toArray(new BaseTabPage[lists.size()]);
        resetPages(arrayPages, pageId, channels);
    }

    @Override
    public void onTabIndexChanged(int index) {}

    @Override
    public void onDisplayChange(boolean isOnTopPage) {
    }

}
