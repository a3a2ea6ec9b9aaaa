/*
 * Looks up menu nodes in the scene's node tree and, through the factory held by the manager
 * registry, turns them into actions or into the component model of one child item. findMenuItem
 * uses the offset an action received when bound, so it needs an action that findAction created or
 * that was otherwise bound to a node.
 */
package unnamed;

/**
 * 根据菜单ID或操作返回菜单项和操作
 */
public class MenuItemResolver {

	/** The frame manager. */
	private BaseScene frameManager;

	/**
	 * Instantiates a new menu item resolver.
	 *
	 * @param frameMgr frameManager
	 */
	public MenuItemResolver(BaseScene frameMgr) {
		frameManager = frameMgr;
	}

	/**
	 * 根据菜单ID获取操作
	 *
	 * @param nodeId nodeId
	 * @return maction
	 */
	public ActionBase findAction(int nodeId) {

		ActionBase mactionBase = null;
		MenuTree menuManager = frameManager.getNodeManager();
		if (menuManager != null) {
			MenuNode menuNode = menuManager.getNode(nodeId);
			if (menuNode != null) {
				ActionFactory accountManager = ManagerRegistry.getAccountManager();
				mactionBase = accountManager.createAction(menuNode);
			}
		}
		return mactionBase;
	}

	/**
	 * 根据index和操作ID获取菜单项的内容
	 *
	 * @param maction the maction
	 * @param index the index
	 * @return the component model
	 *
	 */
	public ComponentModel findMenuItem(ActionBase maction, int index) {

		ComponentModel model = null;
		if (maction == null || index < 0) {
			return model;
		}
		MenuTree nodeManager = frameManager.getNodeManager();
		if (nodeManager == null) {
			return model;
		}
		// The offset is the node id stored by bind, so this re-fetches the action's own node. Leaf
		// nodes give attributes, group nodes give children, and any other node type gives null.
		MenuNode menuNode = nodeManager.getNode(maction.getOffset());
		if (menuNode != null) {
			MenuAttribute menuAttribute = null;
			if (menuNode instanceof ActivityContext) {
				ActivityContext leafNode = (ActivityContext) menuNode;
				menuAttribute = leafNode.getAttributeAt(index);
			}
			else if (menuNode instanceof MenuGroupNode) {
				MenuGroupNode groupNode = (MenuGroupNode) menuNode;
				menuAttribute = groupNode.getChildAt(index);
			}
			if (menuAttribute != null) {
				ActionFactory accountManager = ManagerRegistry.getAccountManager();
				model = accountManager.createMenuItem(menuAttribute);
			}
		}
		return model;
	}
}
