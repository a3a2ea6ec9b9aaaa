/*
 * A request to navigate to a page. The action type and page code are fixed at construction. Flags
 * such as hidden, skipped, login and refresh, plus a priority and the page switch animation, can
 * be changed afterwards. The page arguments live in the superclass's single data slot.
 */
package unnamed;

/**
 * A request to go to a page: the action type and the page (frame) id, with the arguments the
 * page gets through parseRuntimeParam.
 */
public class ActionRequest extends PageTransitionEvent {

    private final int type;
    private final int code;
    private boolean needRefresh;
    private boolean hidden;
    private boolean skipped;
    private boolean processing;
    private boolean suspended;
    private boolean needLogin;
    private int priority;
    /** The page switch animation the navigator runs; -1 shows the page without one. */
    private int reqFlag = -1;

    /**
     * This form never asks for a refresh.
     */
    public ActionRequest(int type, int code) {
        this(type, code, false);
    }

    public ActionRequest(int type, int code, boolean needRefresh) {
        // The type goes to the superclass and is also kept here for getType.
        super(type);
        this.type = type;
        this.code = code;
        this.needRefresh = needRefresh;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    /**
     * The two flags are always written together, and neither has a getter in this class.
     */
    public void setProcessingAndSuspended(boolean processing, boolean suspended) {
        this.processing = processing;
        this.suspended = suspended;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getReqFlag() {
        return reqFlag;
    }

    public void setReqFlag(int reqFlag) {
        this.reqFlag = reqFlag;
    }

    public ActionArgs getRequestParams() {
        return getData();
    }

    /**
     * setRequestParams, setParam, addParam and setRuntimeParam all replace the same data value.
     * addParam does not accumulate, so the last call wins.
     */
    public void setRequestParams(ActionArgs params) {
        setData(params);
    }

    public void setParam(ActionArgs params) {
        setData(params);
    }

    public void addParam(ActionArgs params) {
        setData(params);
    }

    public void setRuntimeParam(ActionArgs params) {
        setData(params);
    }
}
