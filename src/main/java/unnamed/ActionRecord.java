package unnamed;

/**
 * The argument of a page jump that the target page takes when it opens (a PendingAction): the
 * action id and data of ActionArgs, the page it is meant for (TARGET_ALL: each page of a container),
 * a request code, and whether the target asks its data anew on opening (prepare).
 */
public class ActionRecord extends ActionArgs {

    public static final int TARGET_ALL = -1;

    public int targetPageId = TARGET_ALL;
    public int requestCode = -1;
    protected Object currentData;
    protected Object committedData;
    private boolean requestNeeded;

    public ActionRecord(int actionId, Object payload) {
        super(actionId, payload);
        currentData = payload;
    }

    /** the target page asks its data anew when it takes this argument */
    public void prepare() {
        requestNeeded = true;
    }

    public void markDirty() {
        prepare();
    }

    public boolean isRequestNeeded() {
        return requestNeeded;
    }
}
