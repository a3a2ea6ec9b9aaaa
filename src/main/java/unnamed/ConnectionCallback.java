/*
 * Callback delivering connection events as a type and value pair.
 */
package unnamed;

public interface ConnectionCallback {

    /**
     * 连接状态改变
     */
    public void onConnectionEvent(int statusType, int statusValue);
}
