package unnamed;

/**
 * Lets an inner scrolling view and its parent exchange the top-view mode and scroll offsets. Note
 * the scrollY-then-scrollX parameter order.
 */
public interface NestedScrollCallback {
    /**
     * 通知其内部滚动能力的view，当前是否为顶部view模式
     */
    public void notifyTopViewMode(boolean isTopMode);
    /**
     * 内部滚动view，上下滚动时通知其父级view滚动。
     * 
     * @param scrollUp 是否上滑，true上滑，false下滑
     */
    public void notifyParentOverScroll(boolean scrollUp);
    
    /**
     * 内部滚动view，滚动了多少，通知其父级
     * @param scrollY 竖直方向滚动了多少
     */
    public void nestedScrollingChildScrllTo(int scrollY, int scrollX);
}
