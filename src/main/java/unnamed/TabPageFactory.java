/*
 * Builds pages for menu-tree nodes looked up by id. The node type chooses the page class: 10 gives
 * a dialog component, 12 an orientation-aware wrapper, 9 a container whose children are built
 * through createPage2, and anything else a plain Page. createPage first redirects a child node to
 * its parent container; createPage2 has no redirect and only knows types 12 and default. Both
 * return null when the node is missing or its page type maps to 0.
 */
package unnamed;

public class TabPageFactory extends PageFactoryBase{
   
    public BaseTabPage createPage2(int id,int orientation) {
        ActivityContext node = getPageNode(id);
        // A mapped layout value of 0 means the page type has no layout, so no page is built.
        if (node == null || mapPageType(node.getPageType()) == 0) {
            return null;
        }
        int type = node.getNodeType();
        BaseTabPage pageController;
        switch (type) {
            case 12: // 带方向参数的页面
                pageController = new WrapperController(node,orientation);
                break;
            default:
                pageController = new Page(node);
                break;
        }
        return pageController;
    }
    
    @Override
    public BaseTabPage createPage(int id,int orientation) {
        ActivityContext node = getPageNode(id);
        // A node with a parent is replaced by that parent, and its own id becomes the child to
        // select. For example, asking for child 501 of container 500 builds container 500 with 501
        // selected.
        int parentId = 0;
        int selectedId = 0;
        if (node != null) {
            parentId = node.getParentId();
            if (parentId != 0) {
                selectedId = node.getNodeId();
                node = getPageNode(parentId);
            }
        }
        if (node == null || mapPageType(node.getPageType()) == 0) {
            return null;
        }
        int type = node.getNodeType();
        BaseTabPage pageController;
        switch (type) {
            case 10: // 对话框
                DialogComponent stockController = new DialogComponent(node);
                pageController = stockController;
                break;
            case 12: // 带方向参数的页面
                pageController = new WrapperController(node,orientation);
                break;

            case 9: // 带子页面的容器
                PageContainer tmpPageControllerGroup = new PageContainer(node);
                // The container is inflated and registered before its children exist; initPages
                // then receives them.
                tmpPageControllerGroup.inflateContentView();
                TabControllerRegistry.getInstance().register(tmpPageControllerGroup);
                // Children always get orientation -1, so a type-12 child never receives the
                // caller's orientation.
                BaseTabPage[] nextPage = createChildPages(node,-1);
                // Without a child asked for by its own id, the request's priority (PriorityStockAction)
                // names the child to show.
                tmpPageControllerGroup.initPages(nextPage,selectedId != 0 ? selectedId : orientation);
                pageController = tmpPageControllerGroup;
                break;
            default:
                pageController = new Page(node);
                break;
        }
        return pageController;
    }

    /**
     * The array is sized by child count. Slots for children that are not SubPageAttribute, or
     * whose creation returned null, stay null. With no children the method returns null rather
     * than an empty array.
     */
    private BaseTabPage[] createChildPages(ActivityContext node,int orientation) {
        BaseTabPage[] pages = null;
        int childCount = node.getChildCount();
        if (childCount > 0) {
            pages = new BaseTabPage[childCount];
            for (int index = 0; index < childCount; index++) {
                MenuAttribute tmp = node.getChild(index);
                if (tmp instanceof SubPageAttribute) {
                    int id = ((SubPageAttribute) tmp).getPageId();
                    BaseTabPage tmpPage = createPage2(id,orientation);
                    pages[index] = tmpPage;
                }
            }
        }
        return pages;
    }


    /**
     * Returns null when there is no data source or when the found node is not an ActivityContext.
     */
    private ActivityContext getPageNode(int id) {
        MenuTree tree = pageDataSource;
        if (tree == null) {
            return null;
        }
        ActivityContext node = null;
        MenuNode tmp = pageDataSource.findNode(id);
        if (tmp instanceof ActivityContext) {
            node = (ActivityContext) tmp;
        }
        return node;
    }

    private int mapPageType(int nodeType) {
        return FieldAnnotationMap.getValue(nodeType);
    }

}
