package unnamed;

public class CurvePageInfo {
	private int startIndex;
	private int pageSize = 5;
	private int endIndex;
	private int stepCount;
	private int offset;
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getPageSizeFor(String code) {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public int getEndIndex() {
		return endIndex;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	public int getStepCount() {
		return stepCount;
	}
	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	

	/** The technical indicator (function id) the curve page shows; 0 before one is chosen. */
	private int indicatorId;
	/** The K-line period the curve page shows (0 one minute, as BehaviorTracker names them). */
	private int klinePeriod;

	public int getIndicatorId() {
		return indicatorId;
	}

	public int getKlinePeriod() {
		return klinePeriod;
	}
}
