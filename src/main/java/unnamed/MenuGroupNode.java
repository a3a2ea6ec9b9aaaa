package unnamed;

/**
 * 群组节点
 *
 */
public class MenuGroupNode extends MenuNode {

	/** The mode. */
	protected int mode;

	/** The children. */
	protected LabelList children;

	/**
	 * Instantiates a new menu group node
	 *
	 * @param aFlags the flags
	 */
	public MenuGroupNode(int aFlags) {
		super(aFlags);
		
	}
	
	
	/**
	 * 是否分组
	 *
	 * @return true, if is group
	 */
	public boolean isGroup() {
		// Group, submenu and folder are kinds 1, 3 and 8, all read from flags bits 16 to 19.
		return getGroupKind() == 1;
	}	
	
	/**
	 * 是否分类菜单
	 *
	 * @return true, if is sub menu
	 */
	public boolean isSubmenu() {
		return getGroupKind() == 3;
	}
	
	/**
	 * 是否有序的子菜单
	 *
	 * @return true, if is folder
	 */
	public boolean isFolder(){		 
		return getGroupKind() == 8;
	}
	
 

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public int getGroupKind() {
		int result;
		// Bits 16 to 19 of flags. For example, 0x01880000 masks to 0x80000 and gives 8, a folder.
		// The values 0x90000 and 0xE0000, and no bits set, give 0.
		switch (flags & 0xF0000) {
		case 0x10000:
			result = 1;
			break;
		case 0x20000:
			result = 2;
			break;
		case 0x30000:
			result = 3;
			break;
		case 0x40000:
			result = 4;
			break;
		case 0x50000:
			result = 5;
			break;
		case 0x60000:
			result = 6;
			break;
		case 0x70000:
			result = 7;
			break;
		case 0x80000:
			result = 8;
			break;
		case 0xA0000:
			result = 10;
			break;
		case 0xB0000:
			result = 11;
			break;
		case 0xC0000:
			result = 12;
			break;
		case 0xD0000:
			result = 13;
			break;
		case 0xF0000:
			result = 15;
			break;		
		default:
			result = 0;
		}
		return result;
	} 

	/**
	 * Gets the child count.
	 *
	 * @return the child count
	 */
	public int getChildCount() {
		if (children != null) {
			return children.size();
		} else {
			return 0;
		}
	}

	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}
	

	/**
	 * Gets the child id.
	 *
	 * @param aIndex the index
	 * @return the child id
	 */
	public int getChildIdAt(int aIndex) {
		if (children != null) {
			// A child that is not an entry gives 0, the same as having no children.
			Object object = children.itemAt(aIndex);
			if (object instanceof MenuAttributeEntry) {
				MenuAttributeEntry subNode = (MenuAttributeEntry) object;
				return subNode.getMode();
			}
		}
		return 0;
	}

	/**
	 * Gets the child at.
	 *
	 * @param aIndex the index
	 * @return the child at
	 */
	public MenuAttributeEntry getChildAt(int aIndex) {
		if (children != null) {
			// Any non-null child is cast to MenuAttributeEntry, so a child of another type throws
			// ClassCastException.
			Object object = children.elementAt(aIndex);
			if (object != null) {
				return (MenuAttributeEntry) object;
			}
		}
		return null;
	}
	
 
	

	@Override
	protected int getBaseType() {
		return 8;
	}

	/**
	 * 节点类型
	 *
	 * @return the type code
	 */
	@Override
	public int getTypeCode() {
		return 4002;
	}

	/**
	 * Creates the child.
	 *
	 * @param frameId 界面id
	 * @param nodeType 节点类型
	 * @return the eQ menu attribute
	 */
	protected MenuAttributeEntry createChild(int frameId, int nodeType) {
		// The frame id becomes the entry's code, from which category and sub id are derived.
		// nodeType becomes its mode, which getChildIdAt returns.
		MenuAttributeEntry entry = new MenuAttributeEntry(frameId);
		entry.setMode(nodeType);
		return entry;
	}	

	@Override
	public String toString() {
		return "EQMenuNode";
	}
}
