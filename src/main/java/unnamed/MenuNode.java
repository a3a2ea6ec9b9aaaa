package unnamed;

/**
 * 树的基本节点，用于构造树
 */
public class MenuNode {

	/**
	 * 节点类型
	 *
	 * @return the type code
	 */

	public int getTypeCode() {
		return 4000;
	}

	/** 界面id */
	protected int nodeId = 0;

	/** The label. */
	protected String label = "";

	/** The data. */
	protected String data = "";

	/** The flags. */
	protected int flags;

	/**
	 * Instantiates a new eQ menu node.
	 *
	 * @param aFlags the flags
	 */
	public MenuNode(int aFlags) {
		flags = aFlags;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public int getNodeId() {
		return nodeId;
	}

	/**
	 * Gets the kind.
	 *
	 * @return the kind
	 */
	public int getKind() {
		int nodeKind;
		// Bits 20 to 25 of flags pick the kind. For example, 0x01A12345 masks to 0x01A00000 and
		// gives kind 4. No bits set gives 3, as 0x01F00000 does. Any unlisted pattern gives 1.
		switch (flags & 0x3F00000) {
			case 0x01800000:
				nodeKind = 7;
				break;
			case 0x01900000:
				nodeKind = 2;
				break;
			case 0x01A00000:
				nodeKind = 4;
				break;
			case 0x01D00000:
				nodeKind = 8;
				break;
			case 0x0:
			case 0x01F00000:
				nodeKind = 3;
				break;
			default:
				nodeKind = 1;
				break;
		}

		return nodeKind;
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	public String getData() {
		return data;
	}
	

	/**
	 * 基类型
	 *
	 * @return the base type
	 */
	protected int getBaseType() {
		// readNode requires at least this many bytes available in the stream for the node.
		return 8;
	}
}
