package unnamed;

/**
 * 状态回调
 */
public interface StatusCallback {

    /**
     * 激活状态
     */
    void start();

    /**
     * 停止状态
     */
    void stop();

    /**
     * 此时的状态
     *
     * @return true 可以更新
     */
    boolean isActive();
}
