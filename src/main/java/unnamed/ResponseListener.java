package unnamed;

/**
 * 统一通知接口
 */
public interface ResponseListener {

    /**
     * 云端下载返回
     * @param code 是否获取数据成功(200成功，其他都是失败)
     * @param data 返回数据，可以为null
     */
    void onResult(int code, String data, long version);

    /**
     * 网络请求失败
     * @param retryCount 重试次数
     */
    void onFailed(int retryCount);

    /**
     * 上传返回
     */
    void onDataReceived(byte[] data, int retryCount);

}
