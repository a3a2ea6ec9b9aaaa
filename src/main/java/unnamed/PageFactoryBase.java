/*
 * Base for factories that build a BaseTabPage from a page id and type.
 */
package unnamed;

public abstract class PageFactoryBase {
    /**
     * Read once, when each factory object is constructed.
     */
    protected MenuTree pageDataSource = ManagerRegistry.getScene().getNodeManager();

    public abstract BaseTabPage createPage(int pageId, int type);
}
