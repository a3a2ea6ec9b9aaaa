/*
 * Keeps an ordered list of TechLine objects and hands out each line's descriptor by index,
 * returning null or zero instead of failing when the list is null or the index is out of range.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.TechLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持线绘图的功能
 */

public class TechLineHolder {
    protected List<TechLine> lines;

    public TechLineHolder() {
        this.lines = new ArrayList<TechLine>();
    }


    public List<TechLine> getLines() {
        return this.lines;
    }

    public void addLine(TechLine line) {
        // lines is protected, so a subclass may set it to null; the list is recreated before
        // adding.
        if (this.lines == null) {
            this.lines = new ArrayList<TechLine>();
        }
        this.lines.add(line);
    }

    /**
     * 获取线绘制参数
     *
     * @param lineIndex 线标志
     * @return 绘制参数
     */
    public CurveLineParser.EQCurveLineDesc getLineDesc(int lineIndex) {
        CurveLineParser.EQCurveLineDesc line = null;
        if (lines != null && lines.size() > lineIndex && lineIndex >= 0 && lineIndex < lines.size()) {
            line = lines.get(lineIndex).getLineDesc();
        }
        return line;
    }

    public int getLineCount() {
        if (lines != null) return lines.size();
        return 0;
    }

}
