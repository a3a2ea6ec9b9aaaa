package unnamed;

/**
 * 带名称的工作线程
 */
public class NamedWorkerThread extends Thread {

    private boolean cancelled;
    /**
     * 运行状态.
     * @see #getRunning()
     * @see #setRunning(boolean)
     */
    private boolean running;

    /**
     * The name is passed to Thread and appears in thread listings.
     */
    public NamedWorkerThread(String name) {
        super(name);
    }

    /**
     * Only sets the flag; it does not interrupt the thread.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 获取运行状态.
     * @return 是否运行
     */
    public boolean getRunning() {
        return running;
    }

    /**
     * 设置运行状态.
     * @param running 是否运行
     */
    public void setRunning(boolean running) {
        this.running = running;
    }
}
