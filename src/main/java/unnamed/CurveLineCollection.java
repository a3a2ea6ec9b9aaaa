/*
 * Keeps coloured text items keyed by line id and refreshes them for one point from the line
 * descriptions it inherits from TechLineHolder.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.theme.ThemeManager;

import java.util.Hashtable;

public class CurveLineCollection extends TechLineHolder {
	
	private Hashtable<Integer, ColorTextItem> lines2 = new Hashtable<Integer, ColorTextItem>();
	private int lineCount;

	/**
	 * An index of -1 skips every line. Items are looked up by a line's first draw-data id, so
	 * addLine must register them under that id to be found. A lookup with no match passes null on
	 * to CurveHelper.
	 */
	public void updateLines(int index, CurveData startDate) {
		if (startDate == null || lines2 == null) return;
		
		int count = getLineCount();
		for (int i = 0; i < count; i++) {
			CurveLineParser.EQCurveLineDesc techLineDesc = getLineDesc(i);
			int[] dataIds = techLineDesc == null ? null : techLineDesc.getDrawDataIds();
			
			if (techLineDesc == null || index == -1 || dataIds == null || dataIds.length < 1) 
				continue;
			
			// Only the first draw-data id of each line is used as the key.
			ColorTextItem item = lines2.get(dataIds[0]);
			CurveHelper.updateItemByPoint(item, index, techLineDesc, startDate);
		}
	}

	/**
	 * Colour codes become colours through ThemeManager. Adding the same id again replaces the
	 * stored item, but lineCount still counts both calls.
	 */
	public void addLine(int lineID, String prefix, String prefixColorCode,
			String content, String contentColorCode) {
		int prefixColor = ThemeManager.getCurveColor(prefixColorCode);
		int contentColor = ThemeManager.getCurveColor(contentColorCode);
		ColorTextItem item = new ColorTextItem(prefix, 
				prefixColor, content, contentColor);
		lines2.put(lineID, item);
		lineCount++;
	}

	public ColorTextItem getLine(int lineID) {
		return lines2.get(lineID);
	}
}
