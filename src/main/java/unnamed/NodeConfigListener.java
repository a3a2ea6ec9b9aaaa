package unnamed;

/**
 * Told after each request whether newly fetched config replaced the old.
 */
public interface NodeConfigListener {
    /**
     * 节点配置数据加载完成回调
     *
     * @param isDataRefresh 是否为新数据刷新（true表示数据已更新）
     */
    void notifyNodeConfigDataArrive(boolean isDataRefresh);
}
