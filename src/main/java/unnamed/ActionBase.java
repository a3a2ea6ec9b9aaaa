package unnamed;

/**
 * 通用操作
 */
public class ActionBase extends RequestConfig {
	/** 节点 */
	protected MenuNode mNode;
	
	/** The items. */
	protected LabelList items;
	
	/**
	 * Instantiates a new action base.
	 */
	public ActionBase() {
		
	}

	/**
	 * 绑定节点，并记录节点ID
	 *
	 * @param node node
	 */
	public void bind(MenuNode node) {
		// Every bind replaces the items list, even for a null node. With a null node the earlier
		// offset and node are kept.
		items = new LabelList();
		if (node != null) {
			offset = node.getNodeId();	
			mNode = node;
		}
	}

	/**
	 * Adds the id.
	 *
	 * @param id ID
	 */
	public void addId(int id) {
		if (id > 0 && items != null) {
			items.addElement(Integer.valueOf(id));
		}
	}
	
	/**
	 * Gets the limit.
	 *
	 * @return the limit
	 */
	@Override
	public int getLimit() {
		// Only leaf nodes, type code 4001, carry a limit. Other nodes, or an unbound action, give
		// -1.
		if (mNode != null){
			int nodeType = mNode.getTypeCode();
			if (nodeType == 4001) {
				return ((ActivityContext)mNode).getLimit();
			}
		}
		return -1;
	}
	
	/**
	 * Gets the items count.
	 *
	 * @return the items count
	 */
	public int getCount() {
		// -1 means bind was never called. A bound action with no ids gives 0.
		if (items != null) {
			return items.size();
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	@Override
	public int getType() {
		return 3001;
	}
}
