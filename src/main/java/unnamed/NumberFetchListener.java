/*
 * Callbacks through which a number fetch reports its start, timeout, success or failure.
 */
package unnamed;

public interface NumberFetchListener {
    /**
     * 开启取号
     */
    void startFetchNumber();

    /**
     * 取号超时
     */
    void fetchNumberTimeOut();

    /**
     * 取号成功
     */
    void getNumberSuccess();

    /**
     * 取号失败
     */
    void getNumberFailed();
}
