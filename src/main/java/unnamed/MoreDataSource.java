/*
 * Exposes one query telling callers whether more data is available.
 */
package unnamed;

public interface MoreDataSource {
    /**
     * 是否有更多的数据
     */
    public boolean isHasMoreData();
}
