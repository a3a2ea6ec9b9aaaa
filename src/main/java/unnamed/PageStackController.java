/*
 * Keeps one tab's stack of page controllers in a list whose last entry is the visible one, and
 * turns navigation requests, back presses and dialog results into pushes, pops and reorders of
 * that list. handleRequest either brings a controller already in the stack to the top through
 * popUntil, or gets one from ContainerRegistry or the middleware factory and pushes it through
 * pushController, which first clears entries of equal or higher priority. Most changes end in
 * refreshTop, which hands the top to the navigator and reports the nearest page id to the
 * middleware. Until setModel accepts a model the list is null, so handleRequest returns false and
 * most other methods would throw. The paused flag, set by markPaused and cleared by onForeground,
 * blocks dialog results and state saving.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.evtanix.android.component.hangqing.HangQingSelfcodeTableLandscape;
import com.evtanix.android.component.moniqihuo.MoniFuturePage;
import com.evtanix.android.futures.R;
import com.evtanix.android.ui.framework.UIControllerList;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageStackController implements DialogResultListener, OnPageQueueFocusListener {
    private static final String TAG = "aub";
    private DialogFragment dialogFragment;
    /**
     * Holds the packet accepted by setModel; only packets of type 1019 are stored here.
     */
    protected ImPacket model;
    /**
     * Page ids for which a landscape back press on a one-entry stack shows the back-to-portrait
     * notice; read only through the linear search in isPortraitBackPage.
     */
    public static int[] portraitBackPageIds = { 2238, 2215, 2217, 2356, 2356, 2354, 2362, 2363, 2224, 2226, 2369, 2355, 2358, 2353, 2373, 2377, 2375 };
    /**
     * Ids that isStockPage treats as stock pages; navigateTo and restoreBankuaiStock use it to
     * decide whether stock info is marked as a stock page.
     */
    public static int[] stockPageIds = { 2205, 2216, 2210, 2225, 2221, 2372, 2377 };
    /**
     * Receives the controllers to show; while it is null showController does nothing, but
     * refreshTop still calls onHide and reports the page change.
     */
    private PageNavigator navigator;
    /**
     * Used only in log lines.
     */
    protected int tabIndex;
    /**
     * 
     * 存储多级界面关联关系,当前窗口为key,关联子窗口为value数组
     */
    public static Map<Integer, Integer[]> relatedPages = new HashMap<Integer, Integer[]>();
    {
        // This is an instance initializer, so these puts run on each construction and write equal
        // arrays under the same keys of the static map that relationBetween reads.
        relatedPages.put(2704, new Integer[] { 2713, 2707 });
        relatedPages.put(2729, new Integer[] { 2721, 2722, 2723, 2723 });
        relatedPages.put(2209, new Integer[] { 2222, 2220, 2223 });
    }

    /**
     * Only stores the tab index; the controller list stays null until setModel or
     * setRootController creates it.
     */
    public PageStackController(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setNavigator(PageNavigator controller) {
        this.navigator = controller;
    }

    /**
     * Set by markPaused and onBackground, cleared by onForeground; while true, onDialogResult and
     * saveStackState return at once.
     */
    protected boolean paused = false;
    /**
     * Id of the root controller; resetStack falls back to it when called with targetId 0 and
     * updates it for any other target.
     */
    protected int currentPageId = 0;
    protected int[] stackIds;
    /**
     * Index 0 is the root and the last index is the top; null until setRootController runs.
     */
    UIControllerList controllerList;

    /**
     * Built by setModel; its id is the key under which containers are registered in
     * ContainerRegistry, and id 6629 changes what a portrait back press does on a one-entry stack.
     */
    protected PageInfo pageInfo;

    /**
     * Returns the live list, so a caller that changes it changes the stack without any show, hide
     * or destroy callbacks.
     */
    public ArrayList<BaseTabPage> getControllers() {
        return controllerList;
    }

    /**
     * Ignores null and any type other than 1019. The root comes from model.getCount() with
     * priority -1; if creation fails only an error is logged and the list stays as it was.
     * bindController runs before setPageInfo, so on a first call a container is registered under
     * key -1. Page info is set only when both model name and title are non-null.
     */
    public void setModel(ComponentModel mb) {
        if (mb == null || mb.getType() != 1019)
            return;

        this.model = (ImPacket) mb;
        BaseTabPage controller = MiddlewareProxy.createController(model.getCount(), -1);
        if (controller != null) {
            setRootController(controller);
        } else {
            AppLog.logError(TAG, "CEQNavigationController setModel occor an error !!");
        }

        bindController(controller);
        String title = model.getTitle();
        if (model.getModelName() != null && title != null) {
            setPageInfo(model.getModelName(), title, mb.getOffset(), model.getContent());
        }
    }

    /**
     * Shows the top through the navigator, then calls onHide on that same controller, then reports
     * the nearest page id. With an empty stack a null is handed to showUIController.
     */
    public void refreshTop(boolean animate, int reqFlag) {
        BaseTabPage controller = getTopController();
        showController(controller, reqFlag);
        hideController(controller);
        notifyPageChanged();
    }

    /**
     * Dialog components go through showDialog, which does not receive reqFlag.
     */
    public void showController(BaseTabPage top, int reqFlag) {
        if (navigator == null)
            return;
        if (top instanceof DialogComponent) {
            navigator.showDialog(top);
        } else
            navigator.showUIController(top, reqFlag);
    }

    /**
     * Always replaces the list with a new one, dropping earlier entries without destroy callbacks;
     * a null controller leaves the stack empty and currentPageId unchanged.
     */
    public void setRootController(BaseTabPage controller) {
        controllerList = new UIControllerList();
        if (controller == null)
            return;
        currentPageId = controller.getPageId();
        controllerList.addController(controller);

    }

    /**
     * Returns false only for a null controller or list; handleRequest ignores the result. The
     * current top gets onShow before clearAbove may destroy it.
     */
    private boolean pushController(BaseTabPage controller, ActionRequest request) {
        if (controller == null || controllerList == null) {
            return false;
        }
        // Guards the empty list so the top index is never -1.
        if (controllerList.size() > 0) {
            resumeController(controllerList.getController(controllerList.size() - 1));
        }
        clearAbove(controller, request);
        controllerList.addController(controller);
        AppLog.logVerbose("sendlog", "pushUIController mIndexOfTabBar=" + tabIndex + ", newController " + controller.getPageId());
        refreshTop(true, request.getReqFlag());
        return true;
    }

    /**
     * Walks down from the top and removes and destroys each entry whose priority is equal to or
     * higher than the new controller's, stopping at the first lower one. Example: priorities [0,
     * 2, 1] and a new priority 1 remove index 2 (1 >= 1) and index 1 (2 >= 1), stop at index 0,
     * and the push gives [0, new].
     */
    private void clearAbove(BaseTabPage controller, ActionRequest request) {
        int level = levelOf(controller);
        for (int i = controllerList.size() - 1; i >= 0; i--) {
            BaseTabPage prev = controllerList.getController(i);
            int previousLevel = levelOf(prev);
            if (previousLevel < level) {
                break;
            }
            // A dialog's title bar is updated before it may be removed.
            if (prev instanceof DialogComponent) {
                ((DialogComponent) prev).updateTitleBar();
            }
            // A refresh request stops at the first entry that is not lower, so nothing is removed
            // and the new controller goes on top of the existing ones.
            if (request.isNeedRefresh()) {
                break;
            }
            destroyController((BaseTabPage) controllerList.remove(i));
        }
    }

    /**
     * A null controller counts as priority 0.
     */
    private int levelOf(BaseTabPage controller) {
        return (controller != null) ? controller.getPriority() : 0;
    }

    /**
     * Calls onShow; used on a controller just before it leaves the top or is destroyed.
     */
    private void resumeController(BaseTabPage controller) {
        controller.onShow();
    }

    protected void hideController(BaseTabPage controller) {
        if (controller == null)
            return;
        controller.onHide();
    }

    /**
     * No null check; callers pass entries taken from the list.
     */
    private void destroyController(BaseTabPage controller) {
        controller.onDestroy();
    }

    /**
     * Runs only with more than one entry, so the root is never popped here. The removed top gets
     * onShow, then onDestroy, and the new top is refreshed with reqFlag.
     */
    private void popController(int reqFlag, boolean animate) {
        if (controllerList.size() > 1) {
            BaseTabPage oldController = (BaseTabPage) controllerList.remove(controllerList.size() - 1);
            {
                AppLog.logDebug("sendlog", "popUIController mIndexOfTabBar=" + tabIndex + ", when back or Dialog dismiss " + oldController.getPageId());
                resumeController(oldController);
                destroyController(oldController);
            }
            refreshTop(animate, reqFlag);
        }
    }

    /**
     * Finds the controller by identity, searching from the top, and returns false when it is not
     * in the list. Above it, dialogs are always removed and destroyed, and other controllers only
     * when their priority is at least the target's; lower ones stay. Example: [A p1, B p0, C p2]
     * brought to A removes C (2 >= 1), keeps B (0 < 1) and ends as [B, A].
     */
    private boolean popUntil(BaseTabPage controller, int reqFlag, boolean animate) {
        if (controller == null || controllerList == null) {
            return false;
        }
        AppLog.logDebug("sendlog", "popUIController mIndexOfTabBar=" + tabIndex + ", remove lower level page than page " + controller.getPageId());
        int index = controllerList.size() - 1;
        for (; index >= 0; index--) {
            if (controllerList.getController(index) == controller) {
                break;
            }
        }

        if (index < 0)
            return false;
        int level = controller.getPriority();
        int topIndex = controllerList.size() - 1;
        boolean equalLevel = true;
        // Removing at indexes above the target while walking down leaves the indexes still to
        // visit unchanged.
        for (int i = topIndex; i > index; i--) {
            BaseTabPage prev = controllerList.getController(i);
            // Only the entry that was on top gets onShow, whether or not it is removed.
            if (i == topIndex) {
                resumeController(prev);
            }
            if (prev instanceof DialogComponent) {
                ((DialogComponent) prev).updateTitleBar();
                controllerList.remove(prev);
                destroyController(prev);
            } else {
                if (prev.getPriority() >= level) {
                    controllerList.remove(prev);
                    destroyController(prev);
                }

                // Any non-dialog above the target forces the refresh to animate, even when it was
                // kept.
                equalLevel = false;
            }
        }

        // Removing and re-adding moves the target to the end, above any lower-priority entries
        // kept.
        controllerList.remove(controller);
        controllerList.addController(controller);
        refreshTop(animate || equalLevel == false, reqFlag);

        return true;
    }

    /**
     * Null when the list is null or empty.
     */
    public BaseTabPage getTopController() {
        BaseTabPage top = null;
        if (controllerList != null && controllerList.size() > 0) {
            int topIndex = controllerList.size() - 1;
            top = controllerList.getController(topIndex);
        }
        return top;
    }

    /**
     * 获取窗口数据包
     */

    public ComponentModel getModel() {
        return model;
    }

    /**
     * Always returns true.
     */
    protected boolean setPageInfo(String name, String buttonName, int jumpType, String jumpPara) {
        pageInfo = new PageInfo(name, buttonName, jumpType, jumpPara);
        return true;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * -1 when no page info is set; that -1 is then used as the registry key.
     */
    public int getPageInfoId() {
        if (pageInfo != null) {
            return pageInfo.getId();
        }
        return -1;
    }

    /**
     * Searches from the bottom, so the lowest match wins: a PageContainer matches by a page id it
     * holds or by its own id (the request's priority then names the child to show, as it does for a
     * new container), other kinds by their own id. A hidden request or no match pushes a new controller. In
     * that case the result stays true even when no controller could be created.
     */
    public boolean handleRequest(ActionRequest request) {
        // Before a list exists nothing is searched or pushed.
        if (controllerList == null)
            return false;
        int id = request.getCode();
        MiddlewareProxy.special_fenshiTabIndexClear(id);
        int index = -1;
        // index of the matching page inside a tab controller, -1 for a direct match
        int pageIndex = -1;
        boolean find = false;
        int count = controllerList.size();
        for (int i = 0; i < count; i++) {
            BaseTabPage controller = controllerList.getController(i);
            if (controller instanceof PageContainer) {
                PageContainer tabController = (PageContainer) controller;
                // When a container's own id matches, the request priority names the child to look
                // for; otherwise the code itself is looked for. Example: container 300 holding
                // pages 20 and 21 gets index of 21 from code 300 with priority 21, and the same
                // index from code 21.
                pageIndex = tabController.indexOfPageId(controller.getPageId() == id ? request.getPriority() : id);
                // An own-id match counts even when the child is not found; pageIndex is then -1
                // and the direct-match branch runs.
                if (pageIndex >= 0 || controller.getPageId() == id) {
                    find = true;
                    index = i;
                    break;
                }
            } else if ((controller instanceof Page || controller instanceof DialogComponent || controller instanceof WrapperController) && controller.getPageId() == id) {
                find = true;
                index = i;
                pageIndex = -1;
                break;
            }
        }

        // Stays true unless popUntil returns false.
        boolean result = true;
        boolean isVisiblePage = false;
        if (find && !request.isHidden()) {
            BaseTabPage controller = controllerList.getController(index);
            // Compares page ids, not identity, so an equal id lower in the stack counts as visible
            // when the top has the same id.
            isVisiblePage = getTopController().getPageId() == controller.getPageId();
            // A child match is recycled and the container handles the event; the request params
            // are not passed through trySetPendingAction on this path.
            if (pageIndex != -1) {
                controller.onRecycle();
                PageContainer tabController = (PageContainer) controller;
                tabController.onPageEvent(pageIndex, request);
            } else {
                if (controller instanceof WrapperController) {
                    WrapperController wrapperController = (WrapperController) controller;
                    wrapperController.selectButtonById(request.getPriority());
                }
                ActionArgs data = request.getRequestParams();
                if (data != null) {
                    controller.trySetPendingAction(data);
                }
            }
            if (isVisiblePage) {
                refreshTop(true, request.getReqFlag());
            } else {
                // Bringing the match to the top may remove entries above it, as popUntil
                // describes.
                result = popUntil(controller, request.getReqFlag(), true);
            }
        } else {
            // A hidden request pushes even when a matching controller already exists.
            BaseTabPage controller = createOrReuse(request);
            if (controller != null) {
                pushController(controller, request);
            }
        }

        return result;
    }

    /**
     * The registry key pairs the current page info id with the requested page id.
     */
    private BaseTabPage findController(int id) {
        int pageId = id;
        ContainerRegistry cache = ContainerRegistry.getInstance();
        return cache.getControllerFor(getPageInfoId(), pageId);
    }

    /**
     * A skipped request bypasses the cache. A cached controller is cast to PageContainer, so the
     * cache must only return TabControllers or this throws ClassCastException.
     */
    private BaseTabPage createOrReuse(ActionRequest request) {
        BaseTabPage controller = null;
        int id = request.getCode();
        // Skipped requests go straight to the factory.
        if (!request.isSkipped()) {
            controller = findController(id);
        }
        if (controller != null) {
            controller.onRecycle();
            PageContainer tabController = (PageContainer) controller;
            // The index may be -1 when the requested id is not one of the container's pages; it is
            // passed on unchanged.
            int curIndex = tabController.indexOfPageId(id);
            tabController.onPageEvent(curIndex, request);
        } else {
            // A new controller takes its priority from the request, which clearAbove later
            // compares.
            controller = MiddlewareProxy.createController(id, request.getPriority());
            ActionArgs data = request.getRequestParams();
            if (controller != null && data != null) {
                controller.trySetPendingAction(data);
            }
        }

        if (controller != null) {
            // Cached controllers are bound again as well as new ones.
            bindController(controller);
        }
        return controller;
    }

    /**
     * Dialogs get this as their result listener so onDialogResult can pop them; containers get
     * this as focus listener and are registered under the current page info id. Other kinds and
     * null are left untouched.
     */
    private void bindController(BaseTabPage controller) {
        if (controller instanceof DialogComponent) {
            DialogComponent dialogController = (DialogComponent) controller;
            dialogController.setListener(this);
        } else if (controller instanceof PageContainer) {
            PageContainer tabController = (PageContainer) controller;
            tabController.addFocusChangeListener(this);
            ContainerRegistry.getInstance().register(getPageInfoId(), tabController);
        }
    }

    /**
     * 获取当前页
     */
    public Page getCurrentPage() {
        // Null for a dialog on top or an empty stack.
        BaseTabPage top = getTopController();
        if (top instanceof PageContainer) {
            PageContainer tabController = (PageContainer) top;
            return tabController.getCurrentPage();
        } else if (top instanceof Page) {
            return (Page) top;
        } else if (top instanceof WrapperController) {
            return ((WrapperController) top).getStockPage();
        }
        return null;
    }

    /**
     * One entry shows a hint, more entries go through popPageStack with no callback, and an empty
     * stack does nothing.
     */
    public void goBackLandscape() {
        final int stackSize = controllerList.size();
        AppLog.logDebug("sendlog", "backOnLandscape stackSize=" + stackSize);
        if (stackSize == 1) {
            showLandscapeBackHint(stackSize);
        } else {
            if (stackSize > 1) {
                popPageStack(null, stackSize);
            }
        }
    }

    public boolean canPop(boolean canKill) {
        // True only with at most one entry, a page info id other than 6629 and canKill false;
        // throws if the list is null.
        return (controllerList.size() <= 1 && (getPageInfoId() != 6629) && canKill == false);
    }

    public void goBackPortrait(BackHandler switchFrameworkCallback, boolean isGobackToFirstTab) {
        // Any scroll of a top container is finished before the stack is inspected.
        finishTabScroll();

        final int stackSize = controllerList.size();
        AppLog.logDebug("sendlog", "backOnPortrait stackSize=" + stackSize + ",isGobackToFirstTab=" + isGobackToFirstTab);
        // On a one-entry stack the 6629 page asks to exit; otherwise the tab switch needs a
        // non-null callback, and without the flag nothing happens.
        if (stackSize > 1) {
            popPageStack(switchFrameworkCallback, stackSize);
        } else {
            int id = getPageInfoId();
            if (id == 6629) {
                showBackOrExitDialog(stackSize);
            } else if (isGobackToFirstTab) {
                PageAction pageAction = new PageAction(1);
                BehaviorTracker.handlePageTransition(pageAction);
                switchFrameworkCallback.requestSwitchTab(0, true);
            }
        }

    }

    private void finishTabScroll() {
        BaseTabPage pc = getTopController();
        if (pc instanceof PageContainer) {
            ((PageContainer) pc).finishScroll();
        }
    }

    /**
     * Reached with a stack size of 1, so backPage is the only entry. Acts only inside
     * LandscapeActivity: a current page in the second row shows the leave-drawing-mode toast while
     * in curve mode, otherwise switches to portrait; other pages show the back-to-portrait notice
     * when the stack's page id is listed.
     */
    private void showLandscapeBackHint(int stackSize) {
        if (controllerList != null && stackSize < 1) {
            return;
        }
        BaseTabPage backPage = controllerList.getController(stackSize - 1);
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null) {
            return;
        }
        Activity activity = uiManager.activity;
        if (activity instanceof LandscapeActivity) {
            LandscapeActivity landActivity = (LandscapeActivity) activity;
            Page curPage = uiManager.getCurrentPageController();
            if (curPage == null) {
                return;
            }
            int id = curPage.getPageId();
            if (ScreenOrientationManager.isInSecondRow(id)) {
                if (CurveUiHelper.isLandscapeCurvePage()) {
                    ToastUtils.show(landActivity.getString(R.string.drawline_pleae_exit_drawline_mode));
                }else{
                    landActivity.onChangeToPortrait();
                }
            } else if (backPage != null && isPortraitBackPage(backPage.getPageId())) {
				ToastUtils.show(landActivity.getResources().getString(R.string.notice_back_to_portrait));
            }
        }
    }

    /**
     * Needs at least two entries, which both callers ensure. restoreBankuaiStock runs first and,
     * when it fires, nothing else happens. A dialog on top only gets its title bar updated and
     * stays.
     */
    private void popPageStack(BackHandler switchFrameworkCallback, int stackSize) {
        if (restoreBankuaiStock()) {
            return;
        }
        BaseTabPage top = controllerList.getController(stackSize - 1);
        if (top instanceof DialogComponent) {
            ((DialogComponent) top).updateTitleBar();
            return;
        }
        BaseTabPage under = controllerList.getController(stackSize - 2);

        // Over a 2999 node the top is removed and destroyed and a PageAction(1) is run through the
        // middleware instead of popController, so no refreshTop happens here.
        if(under.getPageNode().getId() == 2999){
            controllerList.remove(top);
            resumeController(top);
            destroyController(top);
            MiddlewareProxy.executorAction(new PageAction(1));
            if(switchFrameworkCallback != null){
                switchFrameworkCallback.resetSwitchState();
            }
            return;
        }

        PageAction pageAction = new PageAction(1);
        BehaviorTracker.handlePageTransition(pageAction);
        MiddlewareProxy.special_fenshiTabIndexClear(under.getPageId());

        // The reqFlag is 3 when relationBetween finds the pair in relatedPages and -1 otherwise.
        popController(relationBetween(top, under), true);
    }

    /**
     * Returns silently when the UI manager, its context or the runtime data manager is missing. An
     * empty stack only shows the init_fail toast for 2000 ms, with any exception printed.
     */
    private void showBackOrExitDialog(int stackSize) {
        if (MiddlewareProxy.getUiManager() == null || MiddlewareProxy.getUiManager().getContext() == null || MiddlewareProxy.getmRuntimeDataManager() == null) {
            return;
        }
        if (stackSize == 0) {
            try {
                AppLog.logError("PageStackController", "PageStackController  back error stackSize == 0");
                ToastUtils.showWithContextDurationGravity(MiddlewareProxy.getUiManager().getContext(), MiddlewareProxy.getUiManager().getContext().getResources().getString(R.string.init_fail), 2000,
                        0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Context context = MiddlewareProxy.getUiManager().getContext();
            String sSure = context.getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
            String sCancel = context.getResources().getString(R.string.button_cancel);
            String sMsg = context.getResources().getString(R.string.dialog_exit_info, HexinApplication.APP_NAME);
            String title = "提示";
            // The cancel text is passed before the confirm text; a null dialog ends the method.
            final BaseDialog dialog = DialogFactory.createWeituoConfirmDialog(context, title, sMsg, sCancel, sSure);
            if (dialog == null) {
                return;
            }
            Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Confirm dismisses the dialog and exits the app; cancel only dismisses.
                    MiddlewareProxy.exitApp();
                }
            });
            Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // The dialog is shown only while the activity is not finished.
            if (!HexinUtils.isHexinActivityFinished()) {
                dialog.show();
            }
        }
    }

    /**
     * Any exception from dismiss is swallowed.
     */
    @SuppressLint("NewApi")
    public void dismissDialog() {
        if (dialogFragment != null) {
            try {
                dialogFragment.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads ids from the top two entries, a container giving its current page's id and other kinds
     * -1; needs at least two entries. When the top is a stock page over 2247 and the application
     * holds stored stock info, it runs StockAction(1, 2221) with that info marked as a stock page,
     * clears the stored info and returns true.
     */
    private boolean restoreBankuaiStock() {
        int size = controllerList.size();
        BaseTabPage top = controllerList.getController(size - 1);
        BaseTabPage under = controllerList.getController(size - 2);
        int topId = -1;
        int underId = -1;
        if (top instanceof PageContainer) {
            topId = ((PageContainer) top).getCurrentPage().getPageId();
        } else if (top instanceof Page) {
            topId = ((Page) top).getPageId();
        }
        if (under instanceof PageContainer) {
            underId = ((PageContainer) under).getCurrentPage().getPageId();
        } else if (under instanceof Page) {
            underId = ((Page) under).getPageId();
        }
        if (isStockPage(topId) && underId == 2247) {
            ActionRequest actionRequest = new StockAction(1, 2221);
            final Activity activity = MiddlewareProxy.getUiManager().activity;

            EQBasicStockInfo bankuaiStockInfo = HexinApplication.getHxApplication().getBankuaiGeGuStockInfo();
            if (bankuaiStockInfo != null) {
                ActionParam actionParam = new ActionParam(1, bankuaiStockInfo);
                actionParam.markAsStockPage();
                actionRequest.setRequestParams(actionParam);
                MiddlewareProxy.executorAction(actionRequest);
                HexinApplication.getHxApplication().setBankuaiGeGuStockInfo(null);
                return true;
            }
        }

        return false;
    }

    /**
     * Pending event stored by setTransitionEvent and consumed at most once by
     * handleTransitionEvent.
     */
    private PageTransitionEvent transitionEvent;

    public void setTransitionEvent(PageTransitionEvent event) {
        this.transitionEvent = event;
    }

    /**
     * A result navigates; null replays any pending transition instead.
     */
    public void handlePageResult(PageResult result) {
        if (result != null) {
            applyPageResult(result);
        } else {
            handleTransitionEvent();
        }
    }

    /**
     * Carries the stock code, name and market id of the visible page to the result's page, with no
     * extra params.
     */
    private void applyPageResult(PageResult result) {
        if (result != null) {
            String stockCode = null;
            String stockName = null;
            String marketId = null;
            Page top = resolveTopPage();
            if (top != null) {
                stockCode = top.getStockCode();
                stockName = top.getStockName();
                marketId = top.getStockId();
            }
            navigateTo(result.getPageId(), stockCode, stockName, marketId, null);
        }
    }

    private Page resolveTopPage() {
        BaseTabPage top = getTopController();
        if (top instanceof Page) {
            return (Page) top;
        } else if (top instanceof PageContainer) {
            return ((PageContainer) top).getCurrentPage();
        } else if (top instanceof WrapperController) {
            return ((WrapperController) top).getStockPage();
        }
        return null;
    }

    /**
     * Only action types 7501, 7510 and 7531 are replayed, through a cast to ActionRequest. The
     * event is cleared whether or not it applied; with no event or an unhandled type the top is
     * refreshed with flag -1.
     */
    private void handleTransitionEvent() {
        boolean applied = false;
        if (transitionEvent != null) {
            int type = transitionEvent.getActionType();
            applied = type == 7501 || type == 7510 || type == 7531;
            if (applied) {
                if (!handleRequest((ActionRequest) transitionEvent)) {
                    refreshTop(true, ((ActionRequest) transitionEvent).getReqFlag());
                }
            }
            transitionEvent = null;
        }
        if (applied == false) {
            refreshTop(true, -1);
        }
    }

    @Override
    public void onDialogResult(int pageId) {
        // Ignored while paused or with one entry or fewer; throws if the list is null.
        if (paused || controllerList.size() <= 1)
            return;
        BaseTabPage topController = controllerList.getController(controllerList.size() - 1);
        if (topController instanceof DialogComponent) {
            // Pops only when the top is a dialog with the reporting page id, using flag -1 without
            // animation.
            if (topController.getPageId() == pageId) {
                popController(-1, false);
            }
        }
    }

    public void saveStackState() {
        // Skipped while paused, so a background tab keeps its last snapshot.
        if (paused)
            return;

        BaseTabPage current = getTopController();
        if (current != null) {
            resumeController(current);
        }
        // Snapshot of page ids from root to top.
        stackIds = getStackIds();
    }

    private void notifyPageChanged() {
        // Nothing is reported when no page is found or the container's current page is null.
        Page page = findLastPage();
        if (page != null) {
            MiddlewareProxy.showPageChanged(page.getPageId());
        }
    }

    /**
     * Dialogs and wrappers are skipped. A PageContainer returns its current page even when that is
     * null, which ends the search.
     */
    private Page findLastPage() {
        int count = controllerList.size();
        for (int i = count - 1; i >= 0; i--) {
            BaseTabPage controller = controllerList.getController(i);
            if (controller instanceof Page) {
                return (Page) controller;
            } else if (controller instanceof PageContainer) {
                return ((PageContainer) controller).getCurrentPage();
            }
        }
        return null;
    }

    /**
     * The tab comes to the front: its top page is shown, then a transition prepared while it was in
     * the back is replayed.
     */
    public void onForeground(StockInfoHolder holder) {
        // Cleared before refreshing so dialog results and saves work again; handlePageResult(null)
        // refreshes a second time when no pending event applies.
        paused = false;
        refreshTop(false, -1);
        handlePageResult(null);
    }

    /**
     * The tab goes to the back.
     */
    public void onBackground() {
        // Paused first, then the top gets onShow.
        markPaused();
        BaseTabPage top = getTopController();
        if (top != null) {
            resumeController(top);
        }
    }

    /**
     * Shows the top page again.
     */
    public void setNeedRefresh() {
        refreshTop(false, -1);
    }

    public void markPaused() {
        paused = true;
    }

    /**
     * Removes and destroys all entries above the root. targetId -3 keeps the root; 0 keeps
     * currentPageId; any other id replaces the root with a new controller when the ids differ.
     * Example: root 100 with targetId 200 destroys 100 and creates, binds and adds 200. The top is
     * refreshed only when animate is true and something changed.
     */
    public void resetStack(boolean animate, int targetId) {
        int count = controllerList.size();
        boolean updated = false;
        if (count > 0) {
            count = controllerList.size();
            if (count > 1) {
                // Stops at index 1 so the root survives this loop.
                for (int i = count - 1; i > 0; i--) {
                    destroyController((BaseTabPage) controllerList.remove(i));
                    updated = true;
                }
            }
            if (targetId != -3) {
                BaseTabPage controller = controllerList.getController(0);
                currentPageId = targetId != 0 ? targetId : currentPageId;
                if (controller.getPageId() != currentPageId) {
                    controllerList.remove(controller);
                    destroyController(controller);

                    controller = MiddlewareProxy.createController(currentPageId, -1);
                    bindController(controller);
                    controllerList.addController(controller);
                    if (controller instanceof PageContainer) {
                        // 添加frameworkController监听
                        ((PageContainer) controller).addFocusChangeListener(this);
                    }
                    updated = true;
                }
            }

        }
        if (animate && updated) {
            refreshTop(true, -1);
        }
    }

    public int getStackSize() {
        return controllerList.size();
    }

    /**
     * Ids are ordered from root to top.
     */
    public int[] getStackIds() {
        int count = getStackSize();
        int[] ids = new int[count];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = controllerList.getController(i).getPageId();
        }
        return ids;
    }

    public void onBackPressed() {
        // A showing type-6 login dialog is dismissed first, whatever is on top.
        if (LoginManagerDialog.getInstance().isShowingLoginType6()) {
            LoginManagerDialog.getInstance().dismissLoginDialog();
        }
        BaseTabPage top = getTopController();
        // A dialog is removed from the list with only a title bar update, no destroy and no
        // refresh. Pages 2201 and 12038 only set flags; otherwise the stack is left unchanged.
        if (top instanceof DialogComponent) {
            ((DialogComponent) controllerList.remove(controllerList.size() - 1)).updateTitleBar();
        } else if (top instanceof Page && top.getPageId() == 2201) {
            HangQingSelfcodeTableLandscape.setNeedRestore(true);
        } else if (top instanceof Page && top.getPageId() == 12038) {
            View v = top.getContentView();
            if (v instanceof MoniFuturePage) {
                MoniFuturePage mp = (MoniFuturePage) v;
                mp.disableStayMonipage();
            }
        }
    }

    /**
     * Walks down from the top and returns the id of the first Page, tab current page or wrapper
     * found. A tab without a current page is passed over. Example: [Page 10, Tab showing 20]
     * gives 20.
     */
    public int getVisiblePageId() {
        int topPageId = 0;
        if (controllerList == null || controllerList.size() <= 0) {
            return topPageId;
        }
        for (int i = controllerList.size() - 1; i >= 0; i--) {
            BaseTabPage pc = controllerList.getController(i);
            if (pc instanceof Page) {
                return pc.getPageId();
            } else if (pc instanceof PageContainer) {
                Page curPage = ((PageContainer) pc).getCurrentPage();
                if (curPage != null) {
                    return curPage.getPageId();
                }
            } else if (pc instanceof WrapperController) {
                return pc.getPageId();
            }
        }
        return topPageId;
    }

    @Override
    public void pageQueueFocusPageChange(int index, int previouIndex, int currentIndex) {
        BaseTabPage pc = getTopController();
        // The first argument is compared with the top's page id; the top must be non-null.
        int topPageId = pc.getPageId();
        if (topPageId == index) {
            notifyPageChanged();
        }
    }

    /**
     * Builds a stock param from code, name and market id when at least one of code and name is
     * given. With a container on top: a stock page id gets a marked param, else a page the
     * container holds gets an unmarked one. With a Page on top: the same id gets an unmarked
     * param, a stock page id a marked one. Otherwise the caller's params are used.
     */
    public void navigateTo(int pageId, String stockCode, String stockName, String marketId, ActionArgs params) {
        ActionParam param = null;
        BaseTabPage topPage = getTopController();
        if (topPage instanceof PageContainer) {
            PageContainer tabController = (PageContainer) topPage;
            int index = tabController.indexOfPageId(pageId);
            // The container is told of the target id whether or not it holds that page.
            tabController.screenChanged(pageId);
            if (isStockPage(pageId)) {
                if (stockCode != null || stockName != null) {
                    param = new ActionParam(1, new EQBasicStockInfo(stockName, stockCode, marketId));
                    param.markAsStockPage();
                }
            } else if (index != -1) {
                if ((stockCode != null || stockName != null)) {
                    param = new ActionParam(1, new EQBasicStockInfo(stockName, stockCode, marketId));
                }
            }
        } else if (topPage instanceof Page) {
            if (topPage.getPageId() == pageId) {
                if (stockCode != null || stockName != null) {
                    param = new ActionParam(1, new EQBasicStockInfo(stockName, stockCode, marketId));
                }
            } else if (isStockPage(pageId)) {
                if (stockCode != null || stockName != null) {
                    param = new ActionParam(1, new EQBasicStockInfo(stockName, stockCode, marketId));
                    param.markAsStockPage();
                }
            }
        }

        // A request with action 23 goes through handleRequest; a false result refreshes the top.
        ActionRequest request = new ActionRequest(23, pageId);
        if (param == null) {
            request.setRequestParams(params);
        } else {
            request.setRequestParams(param);
        }
        if (!handleRequest(request)) {
            refreshTop(true, request.getReqFlag());
        }
    }

    /**
     * Two passes from the top: every entry gets onShow, then every entry gets onDestroy; entries
     * stay in the list.
     */
    public void onDestroyAll() {
        for (int i = controllerList.size() - 1; i >= 0; i--) {
            BaseTabPage pc = controllerList.getController(i);
            pc.onShow();
        }
        for (int i = controllerList.size() - 1; i >= 0; i--) {
            BaseTabPage pc = controllerList.getController(i);
            pc.onDestroy();
        }
    }

    /**
     * Linear search; true on the first matching id.
     */
    private boolean isPortraitBackPage(int id) {
        int size = portraitBackPageIds.length;
        boolean lock = false;
        for (int i = 0; i < size; i++) {
            if (id == portraitBackPageIds[i]) {
                lock = true;
                break;
            }
        }
        return lock;
    }

    /**
     * Linear search over stockPageIds; true on the first matching id.
     */
    private boolean isStockPage(int id) {
        int size = stockPageIds.length;
        boolean isStock = false;
        for (int i = 0; i < size; i++) {
            if (id == stockPageIds[i]) {
                isStock = true;
                break;
            }
        }
        return isStock;
    }

    /**
     * Returns 3 when the page id under the top is listed for the top's id in relatedPages,
     * otherwise -1. Example: top 2704 over 2707 gives 3. Only a Page or PageContainer yields an
     * id; other kinds stay -1.
     */
    private int relationBetween(BaseTabPage top, BaseTabPage under) {
        if (top == null || under == null) {
            return -1;
        }
        int topNid = -1;
        int underNid = -1;
        if (top instanceof Page) {
            topNid = top.getPageId();
        } else if (top instanceof PageContainer) {
            // A container supplies its current page's id, which must not be null here.
            topNid = ((PageContainer) top).getCurrentPage().getPageId();
        }
        if (under instanceof Page) {
            underNid = under.getPageId();
        } else if (under instanceof PageContainer) {
            underNid = ((PageContainer) under).getCurrentPage().getPageId();
        }

        Integer[] relatedPageIds = relatedPages.get(topNid);
        if (relatedPageIds != null) {
            for (Integer item : relatedPageIds) {
                if (underNid == item.intValue()) {
                    return 3;
                }
            }
        }

        return -1;
    }
}
