/*
 * Receives struct data as an int type and a BundleIntHolder.
 */
package unnamed;

/**
 * 图表请求数据回调接口
 */
public interface OnStructDataListener {
    void onStructData(int type, BundleIntHolder data);
}
