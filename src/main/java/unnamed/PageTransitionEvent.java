/*
 * Base event carrying an action type, a result code fixed at -1 and one ActionArgs payload; both
 * pending-action setters just replace that payload. Subclasses override getActionType, so dispatch
 * then ignores the constructor value.
 */
package unnamed;

public class PageTransitionEvent {
    private int actionType;
    private int resultCode = -1;
    protected ActionArgs data;

    public PageTransitionEvent(int actionType) {
        this.actionType = actionType;
    }

    public void setData(ActionArgs param) {
        this.data = param;
    }

    public ActionArgs getData() {
        return this.data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getActionType() {
        return actionType;
    }

    public void setPendingAction(ActionArgs params) {
        setData(params);
    }

    public void attachPendingAction(ActionArgs params) {
        setData(params);
    }
}
