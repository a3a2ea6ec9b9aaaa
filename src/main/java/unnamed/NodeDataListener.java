package unnamed;

/**
 * Receives arrived node data untyped; implementations must cast it themselves.
 */
public interface NodeDataListener {
    /**
     * 通知节点数据已到达
     *
     * @param data 传递的数据
     */
    void notifyNodeDataArrive(Object data);
}
