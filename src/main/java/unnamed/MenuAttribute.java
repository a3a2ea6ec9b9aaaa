package unnamed;

/**
 * 子节点基类, 支持通用节点
 */
public class MenuAttribute {
	/** 类型 */
	protected int code;
	/** ID */
	protected int mode;
	/** 值 */
	protected int value;
	/** 描述 */
	protected String text;
	/** 节点描述 */
	protected String description = "";

	/**
	 * Instantiates a new eQ menu attribute.
	 *
	 * @param aCode type
	 */
	public MenuAttribute(int aCode) {
		// code is set only here. Subclasses derive category and sub id from its bits.
		code = aCode;
	}

	/**
	 * Sets the id.
	 *
	 * @param aId the new id
	 */
	public void setMode(int aId) {
		mode = aId;
	}

	/**
	 * Sets the value.
	 *
	 * @param aValue value
	 */
	public void setValue(int aValue) {
		value = aValue;
	}

	/**
	 * Sets the text.
	 *
	 * @param aText text
	 */
	public void setText(String aText) {
		text = aText;
	}

	
	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Gets the text.
	 *
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * 获取节点描述
	 *
	 * @return the description
	 */
	public String getDescription() {
		// Starts as an empty string rather than null, unlike text.
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * 类型
	 *
	 * @return the type code
	 */
	public int getTypeCode() {
		// Plain attributes report 4004, and subclasses override it.
		return 4004;
	}
}
