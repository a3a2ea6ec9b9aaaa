/*
 * Draws a range of a tech-line holder's lines through an attached CurveData drawer between
 * startIndex and endIndex, with a separate path for the last point.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;

public class CurveLineSet extends TechLineHolder {

	private int startIndex;

	private int endIndex;

	private CurveData drawer;

	private boolean ready;
	
	private boolean autoRefresh = true;
	
	

	/**
	 * The drawer must be set before calling. When isLast is false the drawer is reset first and
	 * every line is drawn over the start-to-end range; when true, lines whose description has flag
	 * 4096 are drawn via drawLast with the reverse flag, and the rest still over the range.
	 */
	public void drawLines(boolean isLast, boolean reverse) {
		int lineCount = getLineCount();
		if (!isLast) {
			drawer.reset();
		}
		for (int i = 0; i < lineCount; i++) {
			CurveLineParser.EQCurveLineDesc desc;
			desc = this.getLineDesc(i);
			if (desc.hasFlag4096() && isLast) {
				drawer.drawLast(desc, reverse);
			} else {
				drawer.drawRange(startIndex, endIndex, desc);
			}
		}
		// Walks the lines until the drawer reports the first one as drawn.
		for (int i = 0; i < lineCount; i++) {
			CurveLineParser.EQCurveLineDesc desc;
			desc = this.getLineDesc(i);
			if (drawer.isLineDrawn(desc)) {
				break;
			}
		}
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public CurveData getDrawer() {
		return drawer;
	}

	public void setDrawer(CurveData drawer) {
		this.drawer = drawer;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setAutoRefresh(boolean b) {
		this.autoRefresh = b;
	}

}
