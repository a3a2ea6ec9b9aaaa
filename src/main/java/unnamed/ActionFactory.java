/*
 * Turns a menu node into a new action chosen by the node's class and kind code, then binds the
 * node to it. It also turns a menu attribute into a component model. Both return null on null
 * input or when no case matches.
 */
package unnamed;

/**
 * 根据节点类型创建操作对象的工厂，也可创建节点对应的菜单项模型
 */
public class ActionFactory {

	/**
	 * Creates the action.
	 *
	 * @param node menu node
	 * @return the action base
	 */
	public ActionBase createAction(MenuNode node) {
		if (node == null) {
			return null;
		}

		ActionBase action = null;

		// Group nodes choose by group kind: 8 gives the sorted-menu action, 1 the generic group
		// action, and any other kind leaves the action null.
		if (node instanceof MenuGroupNode) {
			MenuGroupNode groupNode = (MenuGroupNode) node;
			if (groupNode.isFolder()) {
				action = new SortedMenuAction();
			}
			else if (groupNode.isGroup()) {
				action = new ActionGroupGeneric();
			}
		} else if (node instanceof ActivityContext) {
			ActivityContext leafNode = (ActivityContext) node;
			switch (leafNode.getActionKind()) {
			case 7: {
				action = new ActionTypeSeven();
				break;
			}
			case 10: {
				action = new ActionTypeTen();
				break;
			}
			case 6: {
				action = new ActionTypeSix();
				break;
			}
			case 11:
			case 5:
			case 4:
			case 3:
			case 2: {
				action = new ActionTypeBasic();
				break;
			}
			// For kind 9, only type descriptions 103 and 102 produce an action; any other value
			// breaks out with null.
			case 9: {
				int typeDesc = leafNode.getTypeDesc();
				if (typeDesc == 103) {
					action = new ActionType103();
				}
				else if (typeDesc == 102) {
					action = new ActionType102();
				}
				break;
			}
			case 12: {
				action = new ActionTypeTwelve();
				break;
			}
			}
		}
		// Binding stores the node id as the action's offset, which later lookups use to find the
		// node again.
		if (action != null) {
			action.bind(node);
		}
		return action;
	}

	/**
	 * Creates the menu item.
	 *
	 * @param menu the menu
	 * @return the component model
	 */
	public ComponentModel createMenuItem(MenuAttribute menu) {
		if (menu == null) {
			return null;
		}

		ComponentModel model = null;
		if (menu instanceof MenuAttributeEntry) {
			MenuAttributeEntry entry = (MenuAttributeEntry) menu;
			if (entry.getCategory() == 7) {
				model = new ImPacket();
			}
		}

		if (model != null) {
			model.setModel(menu);
		}
		return model;
	}
}
