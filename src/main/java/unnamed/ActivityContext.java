package unnamed;

/**
 * Leaf node of the menu tree: one page (frame). NodeParser fills the fields from the binary tree.
 * The flags word carries, besides the kind bits NodeParser reads (20 to 25), the action kind in bits
 * 16 to 19, the priority in bits 0 to 7, cacheable in bit 8, keep-alive in bit 9, limit in bits 10 to
 * 11 and an encrypted request body in bit 12. productId is the page class (9 container, 10 dialog,
 * 12 page with orientation, else a stock page), columnId the parent container, pageId the next page,
 * tabOffset the sort index, extraData the alternate name, data (from a label "Name;Prefix") the
 * statistics (CBAS) id and the attributes the child pages.
 */
public class ActivityContext extends MenuNode {

	protected int productId;
	protected int columnId;
	protected int pageId;
	protected int tabOffset;
	protected String extraData = "";
	protected int pageType;
	protected int columnCount;
	protected LabelList attributes;

	public ActivityContext(int aFlags) {
		super(aFlags);
	}

	@Override
	public int getTypeCode() {
		return 4001;
	}

	@Override
	protected int getBaseType() {
		return 8;
	}

	public int getId() {
		return nodeId;
	}

	public int getPageId() {
		return nodeId;
	}

	public String getName() {
		return label;
	}

	public String getCbasId() {
		return data;
	}

	public String getAlternateName() {
		return extraData;
	}

	public int getNodeType() {
		return productId;
	}

	public int getControllerId() {
		return productId;
	}

	public int getParentId() {
		return columnId;
	}

	public int getNextPageId() {
		return pageId;
	}

	public int getSortIndex() {
		return tabOffset;
	}

	public int getPageType() {
		return pageType;
	}

	public int getTypeDesc() {
		return pageType;
	}

	public int getActionKind() {
		return (flags & 0xF0000) >> 16;
	}

	public int getPriority() {
		return flags & 0xFF;
	}

	public boolean isCacheable() {
		return (flags & 0x100) != 0;
	}

	public boolean isKeepAlive() {
		return (flags & 0x200) != 0;
	}

	public int getLimit() {
		return (flags & 0xC00) >> 10;
	}

	public boolean isEncrypted() {
		return (flags & 0x1000) != 0;
	}

	public void addLabel(String aLabel) {
		label = aLabel;
	}

	/**
	 * An attribute row of the tree: kind 0x01000000 is a child page whose id is the row's type code.
	 */
	public MenuAttribute createAttribute(int aKind, int aCode, int aMode) {
		MenuAttribute attribute = aKind == 16777216 ? new SubPageAttribute(aCode) : new MenuAttribute(aCode);
		attribute.setMode(aMode);
		return attribute;
	}

	public int getCount() {
		return attributes != null ? attributes.size() : 0;
	}

	public int getChildCount() {
		return getCount();
	}

	public MenuAttribute getAttributeAt(int index) {
		if (attributes == null || index < 0 || index >= attributes.size()) {
			return null;
		}
		return (MenuAttribute) attributes.elementAt(index);
	}

	public MenuAttribute getChild(int index) {
		return getAttributeAt(index);
	}

	public ActivityContext getNode() {
		return this;
	}

	public String getTitle() {
		return label;
	}

	@Override
	public String toString() {
		return "ActivityContext " + nodeId;
	}
}
