package unnamed;

public class PageTransitionEvent {
    private int actionType;
    private int resultCode = -1;
    protected RequestParams data;

    public PageTransitionEvent(int actionType) {
        this.actionType = actionType;
    }

    public void setData(RequestParams param) {
        this.data = param;
    }

    public RequestParams getData() {
        return this.data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getActionType() {
        return 7500;
    }
}
