package unnamed;

public class QueryFuncItem {
	
	private int funcId;
	
	private int sortIndex;
	
	private int showType;

	/**
	 * The constructor is package-private, so only this package creates instances. Fields start at
	 * 0.
	 */
	QueryFuncItem() {
	}
	
	public int getFuncId() {
		return funcId;
	}

	public void setFuncId(int funcId) {
		this.funcId = funcId;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}
	
}
