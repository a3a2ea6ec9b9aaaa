/*
 * Keeps two page containers, created through MiddlewareProxy with controller ids 2811 and 2812, in
 * one lazily created instance. getControllerFor hands out one of them for three page ids,
 * rebuilding it when it is no longer attached to the UI manager's current context. release
 * destroys both and drops the instance.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

public class ControllerManager {
    private PageContainer firstController;
    private static ControllerManager instance;
    /**
     * Read once when the instance is built; after release, the next getInstance picks up the node
     * manager current at that time.
     */
    protected MenuTree nodeManager = MiddlewareProxy.getNodeManager();
    private PageContainer secondController;

    private ControllerManager() {
    }

    public static synchronized ControllerManager getInstance() {
        if (instance == null) {
            instance = new ControllerManager();
        }
        return instance;
    }

    /**
     * After release, getInstance builds a fresh manager with no containers until createControllers
     * or getControllerFor makes them.
     */
    public static synchronized void release() {
        if (instance != null) {
            if (instance.firstController != null) {
                instance.firstController.onDestroy();
                instance.firstController = null;
            }
            if (instance.secondController != null) {
                instance.secondController.onDestroy();
                instance.secondController = null;
            }
            instance = null;
        }
    }

    /**
     * The second container is created first; if either creation throws, both fields become null,
     * so isReady returns false and the getters rebuild them on demand.
     */
    public void createControllers() {
        try {
            this.secondController = (PageContainer) MiddlewareProxy.createController(2812, -1);
            this.firstController = (PageContainer) MiddlewareProxy.createController(2811, -1);
        } catch (Exception e) {
            this.firstController = null;
            this.secondController = null;
        }
    }

    public boolean isReady() {
        return isControllerAttached(this.firstController) && isControllerAttached(this.secondController);
    }

    /**
     * True only when the UI manager, its context, the controller and its content view all exist
     * and the view's context is the very same object as the UI manager's.
     */
    private boolean isControllerAttached(PageContainer controller) {
        return (MiddlewareProxy.getUiManager() == null || MiddlewareProxy.getUiManager().getContext() == null || controller == null || controller.getContentView() == null || controller.getContentView().getContext() != MiddlewareProxy.getUiManager().getContext()) ? false : true;
    }

    /**
     * Other page ids get null. Example: id 6626 with controllerId 2811 gets the first container,
     * and with a controllerId whose node reports 2812 it gets the second. The node lookup runs
     * even when controllerId already matches, and the node found must be an ActivityContext or
     * absent.
     */
    public BaseTabPage getControllerFor(int id, int controllerId) {
        if (id == 6627 || id == 6626 || id == 6629) {
            int realControllerId = this.findControllerId(controllerId);
            if (controllerId == 2811 || realControllerId == 2811) {
                return this.getFirstController();
            }
            if (controllerId == 2812 || realControllerId == 2812) {
                return this.getSecondController();
            }

        }
        return null;
    }

    private PageContainer getFirstController() {
        if (!this.isControllerAttached(this.firstController)) {
            this.firstController = (PageContainer) MiddlewareProxy.createController(2811, -1);
        }
        return this.firstController;
    }

    private PageContainer getSecondController() {
        if (!this.isControllerAttached(this.secondController)) {
            this.secondController = (PageContainer) MiddlewareProxy.createController(2812, -1);
        }
        return this.secondController;
    }

    private int findControllerId(int id) {
        ActivityContext context = (ActivityContext) this.nodeManager.getNode(id);
        return context != null ? context.getControllerId() : 0;
    }

    /**
     * Checks the first container's list, then the second's only when the first lacks the view.
     */
    public boolean containsView(BaseTabPage view) {
        boolean containsView = false;
        if (this.firstController != null) {
            containsView = this.firstController.getControllerList().contains(view);
        }
        if (!containsView && this.secondController != null) {
            return this.secondController.getControllerList().contains(view);
        }
        return containsView;
    }
}
