/*
 * Request settings with a node offset and a limit, both 0 unless a subclass sets them.
 */
package unnamed;

public class RequestConfig {
	/** 节点ID */
	protected int offset = 0;
	/** 限制值 */
	protected int limit = 0;

	/**
	 * 获得节点ID
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * 获得限制值
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * 获得类型
	 */
	public int getType() {
		return 3000;
	}
}
