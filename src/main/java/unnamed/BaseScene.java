/*
 * Abstract base for a scene. It holds references to shared managers that subclasses assign,
 * declares the lifecycle and message hooks each scene must supply, and exposes the managers
 * through getters. FrameIdGroupManager and ChargeFunctionManager reach it through
 * ManagerRegistry.getScene.
 */
package unnamed;

public abstract class BaseScene {

    /**
     * No field is assigned in this class; each stays null until a subclass sets it, and the
     * getters return whatever is held.
     */
    protected ByteCipher tradeData;
    protected MenuTree nodeManager;
    protected FrameIdGroupManager frameIdGroupManager;
    protected StockDatabaseService messageCenter;
    protected MenuItemResolver quoteManager;
    protected UiManager uiManager;
    protected CodeComparator chargeFunctionManager;
    protected ScreenOrientationManager pageManager;
    protected UpdateManager controller;
    protected PageJumpManager eventHandler;

    protected SelfStockManager dialogManager;
    protected TechDataManager accountStore;
    protected PageFactoryBase sceneManager;
    protected AbstractPageBase frameManager;
    protected StockNameCache pushManager;
    protected RuntimeDataManager runtimeDataManager;

    public abstract void init();

    public abstract void handleMessage(StockAction action);

    public abstract void handleEvent(StockInfoHolder event);

    public abstract boolean isReady();

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void onStart();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestroy();

    public ByteCipher getTradeData() {
        return this.tradeData;
    }

    public MenuTree getNodeManager() {
        return this.nodeManager;
    }

    public FrameIdGroupManager getFrameIdGroupManager() {
        return this.frameIdGroupManager;
    }

    public StockDatabaseService getMessageCenter() {
        return this.messageCenter;
    }

    /**
     * Returns the quoteManager field, not chargeFunctionManager.
     */
    public MenuItemResolver getChargeFunctionManagerRef() {
        return this.quoteManager;
    }

    public CodeComparator getChargeFunctionManager() {
        return this.chargeFunctionManager;
    }

    public ScreenOrientationManager getPageManager() {
        return this.pageManager;
    }

    public UpdateManager getController() {
        return this.controller;
    }

    public PageJumpManager getEventHandler() {
        return this.eventHandler;
    }

    /**
     * An action sent while uiManager is null is dropped without notice.
     */
    public void sendUiMessage(StockAction action) {
        if (this.uiManager != null) {
            this.uiManager.post(action);
        }
    }

    /**
     * Requires the controller to be set; with a null controller this throws NullPointerException.
     */
    public void resetController() {
        getController().cleanTempFiles();
    }

    /**
     * The back key: the scene goes back one page.
     */
    public abstract void goBack();

    /**
     * Called once the hangqing login has succeeded, to free what the scene kept only for that
     * login; a scene that keeps nothing for it has nothing to free.
     */
    public void release() {
    }
}
