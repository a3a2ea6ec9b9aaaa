/*
 * Keeps one PageStackController per tab, built from the tab-group action, and routes each
 * StockAction to the tab that owns its page. Tab switches are not applied directly:
 * requestSwitchTab posts message 3 to the handler, and setCurrentTab performs the switch. The tab
 * list goes out as message 4. previousTabIndex drives back navigation, goBackState makes one back
 * press return to the previous tab, and switchState remembers a jump out of tab 4 so that back can
 * return there. Tab 4's stack is trimmed to its root whenever that jump is abandoned.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

public class TabUIManager extends UiManager implements BackHandler {

	// 当前的tab index
	private int currentTabIndex = 0;
	/**
	 * Assigned by loadTabs; handleAction calls findIndex on it without a null check, so tabs must
	 * be loaded first.
	 */
	public SortedMenuAction			tabGroup;
	/**
	 * Written by setCurrentTab: 0 after a go-back switch, otherwise the tab that was left.
	 */
	private int						previousTabIndex	= 0;				// 上一次选中tab
	protected List<PageStackController> tabs;
	private static UiHost uiHost;
	/**
	 * Non-null only after a request left tab 4 for a tab other than 0. It holds the target tab, a
	 * page id and the lowest priority value seen for that tab.
	 */
	private SwitchState				switchState		= null;
	private GoBackState				goBackState		= new GoBackState();
	/**
	 * Copied from every handled action; when set, goBack destroys the top page before returning to
	 * the previous tab.
	 */
	private boolean					needGoBack		= false;

	public class SwitchState {
		public int				pageId;
		public int				tabIndex;
		public int				priority;
	}

	public class GoBackState {
		/**
		 * goBackPending lets exactly one setCurrentTab call skip resetGoBack; needGoBackTab makes
		 * the next back press return to the previous tab.
		 */
		public boolean	goBackPending	= false;
		public boolean	needGoBackTab	= false;
		public int		lastPageId		= 0;

		public void setGoBackPending(boolean bool) {
			goBackPending = bool;
		}

		public void setNeedGoBackTab(boolean bool) {
			AppLog.logInfoWithCaller("AM_LOG", "setIsNeedGoBackTab(), isNeedGoBackTab=" + bool);
			this.needGoBackTab = bool;
		};

		public void setLastPageId(int lastPageId) {
			this.lastPageId = lastPageId;
		};
	}

	public TabUIManager(Activity context, Handler handler) {
		super(context, handler);
		tabs = new ArrayList<PageStackController>(5);
	}

	public void loadAndDisplay() {
		// 获得配置
		BaseScene scene = ManagerRegistry.getScene();
		MenuItemResolver chargeFunctionManager = scene.getChargeFunctionManagerRef();
		MenuTree nodeManager = scene.getNodeManager();

		// sendTabList below runs even when nothing was loaded, and then the message carries null.
		if (chargeFunctionManager != null && nodeManager != null) {
			MenuNode tabGroupNode = nodeManager.getTabNode();
			if (tabGroupNode != null) {
				ActionBase action = chargeFunctionManager.findAction(tabGroupNode.getNodeId());
				if (action instanceof SortedMenuAction) {
					loadTabs((SortedMenuAction) action);
				}
			}
		}
		// 发送Tab列表
		sendTabList();
	}

	public PageStackController getCurrentTab() {
		if (tabs != null && currentTabIndex >= 0 && currentTabIndex < tabs.size()) {
			return tabs.get(currentTabIndex);
		}
		return null;
	}

	public int getCurrentTabIndex() {
		return currentTabIndex;
	}

	// 获取tab index
	public int indexOfPageId(int pageId) {
		// Returns the first tab whose page-info id matches, or -1.
		int index = -1;
		if (tabs != null && tabs.size() > 0) {
			int count = tabs.size();
			for (int i = 0; i < count; i++) {
				PageStackController controller = tabs.get(i);
				if (controller.getPageInfoId() == pageId) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public boolean addTab(PageStackController controller) {
		if (controller == null || tabs == null)
			return false;
		tabs.add(controller);
		return true;
	}

	public boolean isTabEnabled(int pageId) {
		if (tabGroup == null) {
			return false;
		}

		// True only when findIndex, searching from the current tab, resolves the page to the
		// current tab.
		return tabGroup.findIndex(pageId, currentTabIndex) == currentTabIndex;
	}

	@Override
	public void handleAction(StockAction action) {
		// 根据action.isNeedGoBack()重设needGoBack
		needGoBack = action.isNeedGoBack();

		int pageId = action.getPageId();

		updateGoBackState(action);

		int currentIndex = action.getTabIndex();
		// 未指定Tab时为-1
		if (currentIndex == -1) {
			currentIndex = currentTabIndex;
			if (currentTabIndex == 4) {
				if (previousTabIndex != 0) {
					currentIndex = previousTabIndex;
				}
			}
		}
		int tabIndex = tabGroup.findIndex(pageId, currentIndex);
		// 版本限制时不跳转到索引为2的Tab
		boolean isSourceIdAllors = VersionControl.isSourceIdAllowed();
		// Returning here drops the action before any notification or state update.
		if (isSourceIdAllors && tabIndex == 2) {
			return;
		}

		// A page found in no tab is handled in the current tab.
		if (tabIndex == -1) {
			tabIndex = currentTabIndex;
		}
		notifyRuntimeData(action, tabIndex);

		// Null when the index is out of range or the tab's stack has no top page; then the action
		// is neither handled nor switched, though switchState is still updated.
		PageStackController controller = getTabIfReady(tabIndex);

		updateSwitchState(tabIndex, currentTabIndex, pageId);

		// Same tab: the stack handles the request now. Other tab: the current tab is paused, the
		// action is parked on the target as its transition event, and the switch is posted.
		if (controller != null && tabIndex == currentTabIndex) {
			controller.handleRequest(action);
		} else if (controller != null) {
			if (currentTabIndex != -1) {
				tabs.get(currentTabIndex).markPaused();
			}
			controller.setTransitionEvent(action);
			this.requestSwitchTab(tabIndex, false);
		}
	}

	private void updateGoBackState(StockAction action) {
		// Only sets the flags; shouldReturnToLastTab and resetGoBack clear them.
		if (action.isGoBackToLastTab()) {
			goBackState.setNeedGoBackTab(true);
			goBackState.setGoBackPending(true);
			goBackState.setLastPageId(action.getPageId());
		}
	}

	private PageStackController getTabIfReady(int tabIndex) {
		if (tabIndex >= 0 && tabs != null && tabIndex < tabs.size()) {
			PageStackController controller = tabs.get(tabIndex);
			if (controller != null && controller.getTopController() != null) {
				return controller;
			}
		}
		return null;
	}

	private void notifyRuntimeData(StockAction action, int tabIndex) {
		if (action != null) {
			RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
			if (runtimeDataManager != null) {
				runtimeDataManager.addStockFromMessage(action, tabIndex);
			}
		}
	}

	/**
	 * Target 0 or 4 clears the state, and target 0 also trims tab 4. Leaving tab 4 starts a new
	 * state, with priority 0 when the node is missing. Later requests to the same tab keep the
	 * page with the lower priority value: with state priority 5, a page of priority 3 replaces it
	 * and one of 7 does not. A request to another tab drops the state and trims tab 4.
	 */
	private void updateSwitchState(int tabIndex, int currentIndex, int pageId) {
		if (tabIndex == 4 || tabIndex == 0) {
			switchState = null;
			if (tabIndex == 0) {
				popStackToRoot();
			}
		} else {
			if (currentIndex == 4) {
				switchState = new SwitchState();
				switchState.tabIndex = tabIndex;
				switchState.pageId = pageId;
				ActivityContext node = getPageNode(pageId);
				if (node != null) {
					switchState.priority = node.getPriority();
				}
			} else {
				if (switchState == null) {
					return;
				}
				if (switchState.tabIndex == tabIndex) {
					ActivityContext node = getPageNode(pageId);
					if (node != null && switchState.priority > node.getPriority()) {
						switchState.priority = node.getPriority();
						switchState.pageId = pageId;
					}
				} else {
					switchState = null;
					popStackToRoot();
				}
			}
		}
	}

	public void resetSwitchState() {
		switchState = null;
		popStackToRoot();
	}

	/**
	 * Removes pages from the top of tab 4's live stack, destroying each, until only the root
	 * remains. Tab index 4 must exist.
	 */
	private void popStackToRoot() {
		ArrayList<BaseTabPage> stack = tabs.get(4).getControllers();
		while (stack != null && stack.size() > 1) {
			BaseTabPage uiController = stack.get(stack.size() - 1);
			stack.remove(uiController);
			uiController.onDestroy();
		}
	}

	/**
	 * 方法描述：requestSwitchTab方法, 跳转到其它的Tab
	 * @param tabIndex 目标Tab
	 * @param isGoBack 是否为返回操作
	 */
	public void requestSwitchTab(int tabIndex, boolean isGoBack) {
		// Nothing is posted when the target is already current; the bundle carries the target
		// index and the go-back flag.
		if (tabIndex != currentTabIndex) {
			Message mess = new Message();
			mess.what = 3;
			Bundle bundle = new Bundle();
			bundle.putInt("toTabIndex", tabIndex);
			bundle.putBoolean("isGoBack", isGoBack);
			mess.setData(bundle);
			handler.sendMessage(mess);
		}
	}

	/**
	 * 方法描述：loadTabs方法, 加载各个Tab
	 * @param tabGroup
	 */
	private void loadTabs(SortedMenuAction tabGroup) {
		this.tabGroup = tabGroup;
		MenuItemResolver chargeFunctionManager = ManagerRegistry.getScene().getChargeFunctionManagerRef();
		// tabGroup is kept even when its type is not 3002, but then no tabs are added.
		if (chargeFunctionManager != null && this.tabGroup != null && this.tabGroup.getType() == 3002) {
			int count = this.tabGroup.getCount();
			for (int i = 0; i < count; ++i) {
				RequestConfig action = chargeFunctionManager.findMenuItem(this.tabGroup, i);
				if (action != null) {
					// Only items of type 1019 become tabs. Each is constructed with its group
					// position i, so after a skipped item the list position and i differ: if item
					// 2 is skipped, item 3 becomes tabs[2].
					if (action.getType() == 1019) {
						ImPacket packet = (ImPacket) action;
						PageStackController uiController = new PageStackController(i);
						uiController.setModel(packet);
						this.addTab(uiController);
					}
				}
			}
		}
	}

	public void setTabListener(PageNavigator listener) {
		// Only tabs already loaded receive the navigator.
		if (tabs != null && tabs.size() > 0) {
			int count = tabs.size();
			for (int i = 0; i < count; i++) {
				PageStackController controller = tabs.get(i);
				if (controller != null)
					controller.setNavigator(listener);
			}
		}
	}

	public void sendTabList() {
		AppLog.logError("sendlog", "TabUIManager display");
		final Message mess = new Message();
		mess.obj = buildTabModels();
		mess.what = 4;
		handler.sendMessage(mess);
	}

	/**
	 * One PageInfo per tab in list order; null when there are no tabs.
	 */
	public List<PageInfo> buildTabModels() {
		if (tabs == null || tabs.size() == 0) {
			return null;
		}

		List<PageInfo> models;
		int count = tabs.size();

		models = new ArrayList<PageInfo>(count);

		for (int i = 0; i < count; ++i) {
			PageStackController controller = tabs.get(i);
			models.add(controller.getPageInfo());
		}

		return models;
	}

	@Override
	public Page getCurrentPageController() {
		// 拿到当前的Tab
		PageStackController controller = getCurrentTab();
		return controller != null ? controller.getCurrentPage() : null;
	}

	@Override
	public BaseTabPage getCurrentPage() {
		// 拿到当前的Tab
		PageStackController controller = getCurrentTab();
		if (controller != null) {
			return controller.getCurrentPage();
		}
		return null;
	}

	@Override
	public void requestGoBack() {
		goBack();
	}

	/**
	 * 方法描述：setUiHost方法, 设置持有界面的Activity
	 * @param activity
	 */
	public static void setUiHost(Activity activity) {
		uiHost = (UiHost) activity;
	}

	public static interface UiHost {

	}

	/* (non-Javadoc)
	 * @see unnamed.UiManager#releaseTabs()
	 * 释放所有Tab, 当前Tab最先处理
	 */
	@Override
	public void releaseTabs() {
		if (tabs != null) {
			// The current tab is destroyed first, then the others in list order; currentTabIndex
			// must be a valid index.
			PageStackController current = tabs.get(currentTabIndex);
			current.onDestroyAll();
			int count = tabs.size();
			for (int i = 0; i < count; i++) {
				if (i == currentTabIndex) {
					continue;
				}
				tabs.get(i).onDestroyAll();
			}
		}
	}

	/* (non-Javadoc)
	 * @see unnamed.UiManager#onTabClick(int)
	 * 根据pageId处理Tab点击，只处理索引为0和2的Tab
	 */
	@Override
	public void onTabClick(int id) {
		if (tabs == null) {
			return;
		}
		int index = indexOfPageId(id);
		// Clicks act only when the page resolves to tab 0 or 2; other tabs and unknown ids (-1)
		// are ignored.
		if (index == 0 || index == 2) {
			selectTabIfPresent(index);
		}
	}

	private void selectTabIfPresent(int index) {
		PageStackController controller = tabs.get(index);
		if (controller != null) {
			handleTabClick(index);
		}
	}

	public void handleTabClick(int index) {
		// Tab 2 goes through the login flow when a runtime data manager exists, otherwise it
		// resets to page 12002. Every other tab resets with -3.
		if (index == 2) {
			if (MiddlewareProxy.getmRuntimeDataManager() != null) {
				openLoginPage(index);
			} else {
				updateTabState(index, 12002);
			}
		} else {
			updateTabState(index, -3);
		}
	}

	private void openLoginPage(int index) {
		// Three exclusive branches, each ending the method: a temporary user runs an action for
		// 12002; no last account resets tab 2 to 12002; otherwise 12006 opens with a null-url
		// argument. The last two do nothing when that page is already current.
		if (MiddlewareProxy.isUserInfoTemp()) {
			int pageId = 12002;
			StockAction action = new StockAction(1, pageId);
			MiddlewareProxy.executorAction(action);
			return;
		}
		WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
		if (weituoAccount == null) {
			if (MiddlewareProxy.getCurrentPageId() == 12002) {
				return;
			}
			updateTabState(index, 12002);
			return;
		}
		if (MiddlewareProxy.getCurrentPageId() == 12006) {
			return;
		}
		int pageid = 12006;
		String url = null;
		StockAction stockActionPar = new StockAction(1, pageid);
		ActionArgs args = new ActionArgs(1, url);
		stockActionPar.setArgs(args);
		stockActionPar.setFlag(false);
		MiddlewareProxy.executorAction(stockActionPar);
	}

	/**
	 * 方法描述：updateTabState方法, 更新指定Tab的状态
	 * @param tabIndex
	 * @param fId
	 */
	public void updateTabState(int tabIndex, int fId) {
		if (tabs != null) {
			PageStackController controller = tabs.get(tabIndex);
			if (controller != null) {
				// resetStack is told whether the reset tab is the one on screen.
				controller.resetStack(currentTabIndex == tabIndex, fId);
			}
		}
	}

	/**
	 * 方法描述：resetCurrentTab方法, 重新显示当前Tab
	 */
	public void resetCurrentTab() {
		// Unlike findCurrentTab, there is no bounds check here, so currentTabIndex must be valid.
		PageStackController controller = tabs.get(currentTabIndex);
		controller.onForeground((StockInfoHolder) null);
	}

	/**
	 * 方法描述：refreshCurrentTab方法, 设置当前的Tab需要刷新
	 */
	public void refreshCurrentTab() {
		PageStackController controller = findCurrentTab();
		if (controller != null) {
			controller.setNeedRefresh();
		}
	}

	private boolean isValidIndex(int currentTabIndex) {
		return tabs != null && currentTabIndex >= 0 && currentTabIndex < tabs.size();

	}

	private PageStackController findCurrentTab() {
		return isValidIndex(currentTabIndex) ? tabs.get(currentTabIndex) : null;
	}

	@Override
	public void onBackground() {
		PageStackController controller = findCurrentTab();
		if (controller != null) {
			controller.onBackground();
		}
	}

	@Override
	public void onForeground(StockInfoHolder holder) {
		PageStackController controller = findCurrentTab();
		if (controller != null) {
			controller.onForeground(holder);
		}
	}

	public void onBackKey(int keyCode) {
		// Other keys are ignored. A content view implementing BackPressHandler can consume the
		// press before any navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BehaviorTracker.recordBackNavigation(2);
			Page childPage = getCurrentPageController();
			if (childPage != null) {
				View contentView = childPage.getContentView();
				if (contentView instanceof BackPressHandler) {
					if ((((BackPressHandler) contentView).onBackPressed())) {
						return;
					}
				}
			}
			goBack();
		}
	}

	// 返回, 由用户点击Back键触发
	private void goBack() {
		PageStackController controller = getCurrentTab();
		if (controller != null) {
			// shouldReturnToLastTab, which clears the return flag, runs only when canPop is false.
			// Either result switches back to the previous tab as a go-back.
			if (controller.canPop(previousTabIndex == 0) || shouldReturnToLastTab(controller)) {
				AppLog.logError("sendlog", "goback changeTab mLastSelectedTabIndex=" + previousTabIndex);
				if (needGoBack) {
					ArrayList<BaseTabPage> stack = controller.getControllers();
					// Needs more than one page, so the tab's root survives; the removed page is
					// shown and then destroyed.
					if (stack != null && stack.size() > 1) {
						BaseTabPage currentPage = stack.remove(stack.size() - 1);
						currentPage.onShow();
						currentPage.onDestroy();
					}
				}
				BehaviorTracker.handlePageTransition(new BackKeyAction(1));
				requestSwitchTab(previousTabIndex, true);
			} else {
				BaseTabPage currentPage = controller.getCurrentPage();

				// Back from the page a tab-4 jump landed on, or from a container holding it,
				// clears switchState and removes the top page, even the root, before returning to
				// tab 4 as a normal switch.
				if (switchState != null && matchesPageId(currentPage, switchState.pageId)) {
					switchState = null;
					ArrayList<BaseTabPage> stack = controller.getControllers();
					if (stack != null && stack.size() > 0) {
						currentPage = stack.remove(stack.size() - 1);
						currentPage.onShow();
						currentPage.onDestroy();
					}
					BehaviorTracker.handlePageTransition(new BackKeyAction(1));
					requestSwitchTab(4, false);
				} else {
					// Otherwise the tab pops within its own stack.
					controller.goBackPortrait(this, previousTabIndex == 0 ? true : false);
				}
			}
		} else {
			// Without a valid current tab, back goes to tab 0 and clears the go-back state.
			BehaviorTracker.handlePageTransition(new BackKeyAction(1));
			requestSwitchTab(0, true);
			resetGoBack();
		}
	}

	private boolean shouldReturnToLastTab(PageStackController controller) {
		if (controller == null || goBackState == null) {
			return false;
		}

		BaseTabPage currentPage = controller.getCurrentPage();
		// The computed page id is only logged; the result depends on needGoBackTab alone.
		int currentPageId = controller.getVisiblePageId();
		if (currentPage instanceof PageContainer) {
			currentPageId = currentPage.getPageId();
		}
		AppLog.logInfoWithCaller("AM_LOG", " curPageId=" + currentPageId + " ,mGoBack2LastTabModel.curPageId=" + goBackState.lastPageId);
		// The flag is cleared when honoured, so each setting causes at most one return.
		if (goBackState.needGoBackTab) {
			goBackState.setLastPageId(0);
			goBackState.setNeedGoBackTab(false);
			return true;
		}
		return false;
	}

	private boolean matchesPageId(BaseTabPage page, int pageId) {
		if (page == null)
			return false;

		// A Page matches on its own id; a container matches only through its children's ids.
		if (page instanceof Page) {
			return page.getPageId() == pageId;
		} else if (page instanceof PageContainer) {
			PageContainer group = (PageContainer) page;
			ArrayList<BaseTabPage> pageContainer = group.getControllerList();
			for (int i = 0; i < pageContainer.size(); i++) {
				BaseTabPage subPage = pageContainer.get(i);
				if (subPage.getPageId() == pageId)
					return true;
			}
		}
		return false;
	}

	public void setCurrentTab(int tabIndex, boolean isGoBack) {
		// Switches to tab 4 leave go-back state alone. Any other switch consumes a pending flag
		// once, or else resets. Example: a goBackToLastTab action sets pending; the switch it
		// causes clears pending but keeps needGoBackTab; a later switch resets it.
		if (tabIndex != 4) {
			if (goBackState.goBackPending) {
				goBackState.setGoBackPending(false);
			} else {
				resetGoBack();
			}
		}

		if (currentTabIndex != tabIndex) {
			if (currentTabIndex != -1) {
				PageStackController lastTab = tabs.get(currentTabIndex);
				lastTab.markPaused();
				lastTab.onBackground();
			}
			beforeSwitchTab();
			// A go-back switch stores 0, so a later back from this tab leads toward tab 0.
			previousTabIndex = isGoBack ? 0 : currentTabIndex;
			this.currentTabIndex = tabIndex;
			PageStackController controller = tabs.get(currentTabIndex);
			controller.onForeground((StockInfoHolder) null);
		}
	}

	public void resetGoBack() {
		goBackState.setNeedGoBackTab(false);
		goBackState.setLastPageId(0);
	}

	public void gotoPage(int pageId, String webUrl, String name, String titleBar, ActionArgs args) {
		PageStackController controller = getCurrentTab();
		// Requires a current tab; getCurrentTab may return null.
		controller.navigateTo(pageId, webUrl, name, titleBar, args);
	}

	/**
	 * Takes the tab with that tab id (its page info id, e.g. 6629 the first page's tab) back to its
	 * root page.
	 */
	public void selectTabByPageId(int tabId) {
		int index = indexOfPageId(tabId);
		if (index != -1) {
			updateTabState(index, -3);
		}
	}

	/**
	 * Whether a page of that id is in one of the tabs' stacks.
	 */
	public boolean hasPage(int pageId) {
		// Searches the stack ids of every tab, not only the current one.
		if (tabs != null) {
			for (PageStackController controller : tabs) {
				for (int id : controller.getStackIds()) {
					if (id == pageId) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Null when the scene has no node manager or the node is not an ActivityContext.
	 */
	private ActivityContext getPageNode(int pageId) {
		BaseScene scene = ManagerRegistry.getScene();
		MenuTree menuTree = scene.getNodeManager();
		if (menuTree != null) {
			MenuNode node = menuTree.findNode(pageId);
			if (node instanceof ActivityContext) {
				return ((ActivityContext) node);
			}
		}
		return null;
	}

	public int getTabPageId(int index) {
		// -1 for a missing list, an out-of-range index or a null controller.
		int pageId = -1;
		if (tabs == null) {
			return pageId;
		}
		if (index < 0 || index >= tabs.size()) {
			return pageId;
		}
		PageStackController stackController = tabs.get(index);
		if (stackController != null) {
			pageId = stackController.getVisiblePageId();
		}
		return pageId;
	}
}
