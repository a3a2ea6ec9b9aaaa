/*
 * Holds display and state settings for one curve: colour-text models for five series, a key made
 * of code and label, mode, step, offset, depth and index values, flags for enabled, hidden,
 * selected, dirty and all-loaded, plus references to its line set, drawer and line source. The
 * getters for mode and step clamp stored values on read, and the line count comes from the
 * attached drawer.
 */
package unnamed;

public class CurveSettings {

	private int index;

	private CurveColorTextModel seriesA = null;

	private CurveColorTextModel seriesB = null;

	private CurveColorTextModel seriesC = null;

	private CurveColorTextModel seriesD = null;

	private CurveColorTextModel seriesE = null;

	private CurveLineCollection source;

	private CurveScaleModel listener;

	/** 是否启用 */
	private boolean enabled = true;

	private boolean hidden = false;

	/** 模式 */
	private int mode = 2;

	private int step = 1;

	private int offset = 0;

	private boolean selected = false;

	private CurveKey key = null;

	private int depth = 1;

	/**
	 * Starts at -1 until setLastIndex is called.
	 */
	private int lastIndex = -1;

	private boolean dirty = false;

	private CurveLineSet lineSet;

	private CurveData curveDrawer;

	public CurveLineSet getLineSet() {
		return lineSet;
	}

	public void setLineSet(CurveLineSet lineSet) {
		this.lineSet = lineSet;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public CurveSettings() {
	}

	public CurveSettings(CurveKey key) {
		this.key = key;
	}

	public void setCurveDrawer(CurveData curveDrawer) {
		this.curveDrawer = curveDrawer;
	}

	public CurveData getCurveDrawer() {
		return curveDrawer;
	}

	public CurveColorTextModel getSeriesA() {
		return seriesA;
	}

	public void setSeriesA(CurveColorTextModel seriesA) {
		this.seriesA = seriesA;
	}

	public CurveColorTextModel getSeriesB() {
		return seriesB;
	}

	public void setSeriesB(CurveColorTextModel seriesB) {
		this.seriesB = seriesB;
	}

	public CurveColorTextModel getSeriesC() {
		return seriesC;
	}

	public void setSeriesC(CurveColorTextModel seriesC) {
		this.seriesC = seriesC;
	}

	public CurveColorTextModel getSeriesD() {
		return seriesD;
	}

	public void setSeriesD(CurveColorTextModel seriesD) {
		this.seriesD = seriesD;
	}

	public CurveColorTextModel getSeriesE() {
		return seriesE;
	}

	public void setSeriesE(CurveColorTextModel seriesE) {
		this.seriesE = seriesE;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Zero while no drawer is attached; otherwise the drawer's own count.
	 */
	public int getLineCount() {
		return curveDrawer != null ? curveDrawer.getLineCount() : 0;
	}

	public void setMode(final int mode) {
		this.mode = mode;
	}

	public void setStep(final int step) {
		this.step = step;
	}

	/** 超出0~5范围时返回0 */
	public int getMode() {
		// A stored 7 or -1 reads as 0, while 3 reads as 3.
		return mode >= 0 && mode <= 5 ? mode : 0;
	}

	/**
	 * A stored 0 reads as 1; negative steps pass through unchanged.
	 */
	public int getStep() {
		return step == 0 ? 1 : step;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(final int offset) {
		this.offset = offset;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public CurveKey getKey() {
		return key;
	}

	public void setKey(CurveKey key) {
		this.key = key;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(final int depth) {
		this.depth = depth;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(final int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public CurveLineCollection getSource() {
		return source;
	}

	public void setSource(CurveLineCollection source) {
		this.source = source;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Pairs an int code with a label in public mutable fields; it defines no equals or hashCode,
	 * so two keys with the same values compare as different objects.
	 */
	public static class CurveKey{

		public int code;

		public String label;

		public CurveKey(int code, String label) {
			this.code = code;
			this.label = label;
		}
	}

	/**
	 * Set by the data manager when a K-line request got fewer bars than it asked for: no older
	 * bars remain to be fetched.
	 */
	private boolean allLoaded = false;

	public boolean isAllLoaded() {
		return allLoaded;
	}

	/**
	 * Stores its argument as given: passing true makes isAllLoaded return true.
	 */
	public void setNeedMoreData(boolean allLoaded) {
		this.allLoaded = allLoaded;
	}
}
