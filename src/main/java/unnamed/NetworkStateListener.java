/*
 * Callbacks for network connect and disconnect events, each given the network type.
 */
package unnamed;

public interface NetworkStateListener {
    /**
     * 当网络连通的时候执行此方法
     */
    public void onNetworkConnected ( int netType );

    /**
     * 当网络断开时，执行此方法
     */
    public void onNetWorkDisConnedted ( int netType );

}
