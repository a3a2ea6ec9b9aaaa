package unnamed;

public class PendingAction extends ActionRecord {

    /**
     * pending标志
     */
    public boolean dirty;

    /**
     * 构造
     *
     * @param key key
     * @param obj obj
     */
    public PendingAction(int key, Object obj) {
        super(key, obj);
    }

    /**
     * 提交当前数据
     */
    public void commit() {
        // Makes the current data the committed data. The dirty flag is left unchanged.
        committedData = currentData;
    }

    /**
     * Sets the data the target page takes, for a pending action made without it.
     */
    public void setValue(Object value) {
        setPayload(value);
        currentData = value;
    }

    /**
     * Marks the action ready: the target page asks its data anew when it takes it.
     */
    public void markReady() {
        prepare();
    }
}
