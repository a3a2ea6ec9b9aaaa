/*
 * Page-opening event. code holds the action id and is also what getPageId returns, alongside flags
 * for enabled, hidden, cacheable, refresh, skip and processing state. Its type is fixed at 7501.
 * executeAction hands enabled instances to the scene's handleMessage and other instances to
 * sendUiMessage.
 */
package unnamed;

public class StockAction extends ActionRequest {

    /**
     * Starts as the actionId given to the constructor. setCode changes the page id as well, since
     * both getters read this field.
     */
    protected int code;
    protected int tag = -1;
    private boolean cacheable = true;
    private boolean hidden = false;
    private boolean enabled = true;
    /**
     * Public, and also settable through setProcessing and setProcessingAndSuspended, so callers
     * may write it either way.
     */
    public boolean processing = false;
    public boolean suspended = false;
    private boolean needRefresh = false;
    /**
     * Zero unless a subclass sets it, as PriorityStockAction does in its constructor.
     */
    protected int priority = 0;
    private boolean skipped = false;
    private int tabIndex = -1;
    private boolean needGoBack = false;
    private boolean goBackToLastTab = false;
    private ActionArgs args;

    public StockAction(int actionType, int actionId) {
        super(actionType, actionId);
        this.code = actionId;
    }

    /**
     * Same as the two-argument form, but replaces the cacheable default of true.
     */
    public StockAction(int actionType, int actionId, boolean cacheable) {
        super(actionType, actionId);
        this.code = actionId;
        this.cacheable = cacheable;
    }

    public int getCode() {
        return code;
    }

    public int getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isProcessing() {
        return processing;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setProcessingAndSuspended(boolean processing, boolean suspended) {
        this.processing = processing;
        this.suspended = suspended;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isNeedRefresh() {
        return this.needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    /**
     * The page the action opens: the action id.
     */
    public int getPageId() {
        return code;
    }

    /**
     * The tab the page opens in; -1 lets the tab group find it by page id.
     */
    public int getTabIndex() {
        return tabIndex;
    }

    public boolean isNeedGoBack() {
        return needGoBack;
    }

    public boolean isGoBackToLastTab() {
        return goBackToLastTab;
    }

    public ActionArgs getArgs() {
        return args;
    }

    public void setArgs(ActionArgs args) {
        this.args = args;
    }

    /**
     * Whether the opened page may be taken from the page cache.
     */
    public void setFlag(boolean cacheable) {
        this.cacheable = cacheable;
    }

    /**
     * The constructor's actionType never reaches dispatch; this fixed value selects the
     * StockAction case in executeAction.
     */
    @Override
    public int getActionType() {
        return 7501;
    }

}
