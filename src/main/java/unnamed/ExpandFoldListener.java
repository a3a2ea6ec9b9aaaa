package unnamed;

/**
 * 分时页面展开收起
 */
public interface ExpandFoldListener
{
    /**
     * 当展开收起状态发生改变时，回调此方法
     * @param isExpand 分时是否展开
     */
    void expandFoldFenshi(boolean isExpand);
}
