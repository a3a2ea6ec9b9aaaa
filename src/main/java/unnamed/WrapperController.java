/*
 * Hosts a button bar over a list of stacks of tab pages and shows the selected page of the top
 * stack as the last child of its content view. Inflation pushes a stack for the bar's selected
 * button and listens for theme changes. A selection from the bar reaches switchToPage, which finds
 * or creates the target page, lets locateStack drop higher-priority stacks and pick its tab, and
 * on a user action calls its onHide and swaps its view in. onShow, onHide and trySetPendingAction
 * go to the top page; onDestroy destroys every page of every stack.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.ui.framework.UIControllerList;
import com.evtanix.android.view.ButtonBar;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

public class WrapperController extends BaseTabPage implements ThemeChangeListener, OnSelectedChangeListener {
    /**
     * Button index passed to the bar on inflation; the first page pushed is the one for the bar's
     * resulting selection.
     */
    private int initialIndex;
    private ButtonBar buttonBar;
    /**
     * The last element is the top stack; getTopController reads its selected page, and locateStack
     * trims from the end.
     */
    protected ArrayList<ControllerStack> stacks;
    /**
     * Stored by trySetPendingAction and given to the page that switchToPage selects; cleared there
     * unless the bar's isParamForAll is true.
     */
    private ActionArgs pendingArgs;

    public WrapperController(ActivityContext activityContext, int defSelectId) {
        super(activityContext);
        this.initialIndex = defSelectId;
        this.stacks = new ArrayList(3);
    }

    @Override
    public void inflateContentView() {
        super.inflateContentView();
        initButtonBar(this.initialIndex);
        ThemeManager.addThemeChangeListener(this);
    }

    /**
     * Needs navi_buttonbar in the inflated layout. The pushed page is the one for the data id of
     * the bar's current selection.
     */
    private void initButtonBar(int defSelectId) {
        this.buttonBar = (ButtonBar) this.mContentView.findViewById(R.id.navi_buttonbar);
        this.buttonBar.initSelectedIndex(defSelectId);
        this.buttonBar.setSelectedChangeListener(this);
        int currentSelectedIndex = this.buttonBar.getCurrentSelectedIndex();
        pushController(this.buttonBar.getDataId(currentSelectedIndex));
    }

    /**
     * Null when there are no stacks; onShow, onHide and addTopController expect at least one
     * stack, which inflation provides.
     */
    private BaseTabPage getTopController() {
        if (this.stacks == null || this.stacks.size() <= 0) {
            return null;
        }
        return this.stacks.get(this.stacks.size() - 1).getSelectedController();
    }

    public Page getStockPage() {
        BaseTabPage topController = getTopController();
        return topController instanceof Page ? (Page) topController : null;
    }

    /**
     * Always adds a new stack, whatever the priority of the existing ones, and appends the page's
     * view.
     */
    public void pushController(int aimPageId) {
        BaseTabPage createController = MiddlewareProxy.createController(aimPageId, -1);
        ControllerStack controllerStack = new ControllerStack(createController.getPriority());
        this.stacks.add(controllerStack);
        controllerStack.addController(createController);
        addTopController(true);
    }

    /**
     * isHome appends the view. Otherwise the last child is replaced, so the last child must be the
     * previous page view.
     */
    private void addTopController(boolean isHome) {
        View contentView = getTopController().getContentView();
        if (contentView != null && this.mContentView != null) {
            if (!isHome) {
                this.mContentView.removeViewAt(this.mContentView.getChildCount() - 1);
            }
            this.mContentView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Does nothing when the top stack's selected page already has aimPageId. A page is created
     * only when no stack holds one with that id.
     */
    public void switchToPage(int aimPageId) {
        BaseTabPage findControllerById = findControllerById(aimPageId);
        if (findControllerById == null) {
            findControllerById = MiddlewareProxy.createController(aimPageId, -1);
        }
        int size = this.stacks.size();
        ControllerStack controllerStack = this.stacks.get(size - 1);
        if (controllerStack.getSelectedController().getPageId() != aimPageId) {
            // locateStack returns -1 only when there are no stacks.
            size = locateStack(findControllerById);
            if (size != -1) {
                // Read again because locateStack may have removed or added stacks.
                ControllerStack controllerStack2 = this.stacks.get(this.stacks.size() - 1);
                controllerStack2.setSelectedIndex(size);
                if (this.pendingArgs != null) {
                    findControllerById.trySetPendingAction(this.pendingArgs);
                    if (!this.buttonBar.isParamForAll()) {
                        this.pendingArgs = null;
                    }
                }
                // selectButtonById turns isUserAction off while it sets the focus; only when the
                // flag is set does the chosen page get onHide and replace the last view.
                if (this.buttonBar.isUserAction()) {
                    findControllerById.onHide();
                    addTopController(false);
                }
            }
        }
    }

    /**
     * Calls onDestroy on every page of the stack; the stack itself stays in the list.
     */
    private void notifyStackLeave(ControllerStack controllerStack) {
        for (BaseTabPage controller : controllerStack.getControllers()) {
            controller.onDestroy();
        }
    }

    // Removes stacks of higher priority, then finds or adds the controller's tab in a stack of equal priority
    private int locateStack(BaseTabPage currentController) {
        // The stack's pageId holds the priority passed to its constructor. Every kept stack that
        // is visited gets onShow. A new stack is added unless a stack of equal priority is found.
        // For priorities [1, 3, 5] and a controller of priority 3: stack 5 is destroyed, stack 3
        // gets onShow, and the controller's index in stack 3 is returned.
        boolean insertStack = true;
        int curPageId = currentController.getPriority();
        int currentTabIndex = -1;
        int index = this.stacks.size() - 1;
        while (true) {
            // Reached only when the list was empty at the start, giving -1.
            if (index < 0) {
                insertStack = false;
                break;
            }
            ControllerStack controllerStack = this.stacks.get(index);
            int stackPageId = controllerStack.getPageId();
            if (stackPageId > curPageId) {
                notifyStackLeave(this.stacks.remove(index));
                // Removing the bottom stack ends the loop with insertStack still true, so the new
                // stack becomes the only one.
                if (index == 0) {
                    break;
                }
            } else {
                controllerStack.getSelectedController().onShow();
                if (stackPageId < curPageId) {
                    break;
                }
                if (stackPageId == curPageId) {
                    currentTabIndex = controllerStack.indexOfPage(currentController.getPageId());
                    if (currentTabIndex == -1) {
                        controllerStack.addController(currentController);
                        currentTabIndex = controllerStack.size() - 1;
                    }
                    insertStack = false;
                    break;
                }
            }
            index--;
        }
        if (insertStack) {
            ControllerStack controllerStack2 = new ControllerStack(currentController.getPriority());
            this.stacks.add(controllerStack2);
            controllerStack2.addController(currentController);
            currentTabIndex = 0;
        }
        return currentTabIndex;
    }

    /**
     * Searches from the top stack down and returns the first page with that id, or null.
     */
    public BaseTabPage findControllerById(int aimPageId) {
        int depth = this.stacks.size() - 1;
        while (depth >= 0) {
            ControllerStack controllerStack = this.stacks.get(depth);
            int index = controllerStack.indexOfPage(aimPageId);
            if (index != -1) {
                return controllerStack.getController(index);
            }
            depth--;
        }
        return null;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The button bar gets onBackground only when it is a ComponentLifecycle.
        if (this.buttonBar instanceof ComponentLifecycle) {
            ((ComponentLifecycle) this.buttonBar).onBackground();
        }
        getTopController().onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.buttonBar instanceof ComponentLifecycle) {
            ((ComponentLifecycle) this.buttonBar).onRemove();
        }
        ThemeManager.removeThemeChangeListener(this);
        for (int i = this.stacks.size() - 1; i >= 0; i--) {
            notifyStackLeave(this.stacks.get(i));
        }
    }

    /**
     * After the bar refresh, hides the top page and replaces the last child with its view.
     */
    @Override
    public void onHide() {
        super.onHide();
        refreshButtonBar();
        getTopController().onHide();
        addTopController(false);
    }

    public void refreshButtonBar() {
        if (this.buttonBar != null) {
            this.buttonBar.initThemeAndView();
        }
    }

    /**
     * State codes are not forwarded to any stacked page.
     */
    @Override
    public void onStateChanged(int stateCode) {
    }

    /**
     * -1 only refreshes the bar. isUserAction is forced to false around setButtonFocus and set to
     * true afterwards, whatever it was before.
     */
    public void selectButtonById(int pageId) {
        if (this.buttonBar != null) {
            this.buttonBar.initThemeAndView();
        }
        if (pageId == -1) {
            return;
        }
        int selectedIndex = this.buttonBar.getSelectedIndex(pageId);
        if (selectedIndex > -1) {
            this.buttonBar.setIsUserAction(false);
            this.buttonBar.setButtonFocus(selectedIndex);
            this.buttonBar.setIsUserAction(true);
        }
    }

    /**
     * The args are kept before being passed on, so a later switchToPage can give them to the newly
     * chosen page.
     */
    @Override
    public boolean trySetPendingAction(ActionArgs params) {
        if (!super.trySetPendingAction(params)) {
            return false;
        }
        this.pendingArgs = params;
        if (this.buttonBar instanceof ComponentLifecycle) {
            ((ComponentLifecycle) this.buttonBar).parseRuntimeParam(params);
        }
        BaseTabPage topController = getTopController();
        if (topController != null) {
            topController.trySetPendingAction(params);
        }
        return true;
    }

    @Override
    public void onSelectedChange(int oldindex, int newindex) {
    }

    @Override
    public void onSelectedIdChange(int pageId) {
        switchToPage(pageId);
    }

    /**
     * Stacks whose selected page is null are skipped; in the rest every page is recycled, not only
     * the selected one.
     */
    @Override
    public void onRecycle() {
        super.onRecycle();
        refreshButtonBar();
        for (ControllerStack controllerStack : this.stacks) {
            if (controllerStack.getSelectedController() != null) {
                for (BaseTabPage controller : controllerStack.getControllers()) {
                    controller.onRecycle();
                }
            }
        }
    }

    @Override
    public void notifyThemeChanged() {
        refreshButtonBar();
    }

    /**
     * One tab group: pageId holds the priority it was created with, and selectedIndex starts at 0,
     * the first page added.
     */
    class ControllerStack {
        private int selectedIndex = 0;
        int pageId;
        private UIControllerList controllers;

        public ControllerStack(int pageId) {
            this.pageId = pageId;
            this.controllers = new UIControllerList(3);
        }

        public int size() {
            return this.controllers.size();
        }

        public ArrayList<BaseTabPage> getControllers() {
            return this.controllers;
        }

        public int getPageId() {
            return this.pageId;
        }

        public void addController(BaseTabPage controller) {
            this.controllers.addController(controller);
        }

        /**
         * Out-of-range indexes are ignored and keep the previous selection.
         */
        public void setSelectedIndex(int selectedIndex) {
            if (selectedIndex >= 0 && selectedIndex < this.controllers.size()) {
                this.selectedIndex = selectedIndex;
            }
        }

        public BaseTabPage getSelectedController() {
            return this.controllers.getController(this.selectedIndex);
        }

        public BaseTabPage getController(int index) {
            if (index >= 0 && index < this.controllers.size()) {
                return this.controllers.getController(index);
            }
            return null;
        }

        /**
         * Linear search returning the first matching index, or -1.
         */
        public int indexOfPage(int aimPageId) {
            int size = this.controllers.size();
            for (int index = 0; index < size; index++) {
                if (this.controllers.getController(index).getPageId() == aimPageId) {
                    return index;
                }
            }
            return -1;
        }
    }
}
