/*
 * Keeps colored text items for marks drawn on a curve, in step with the inherited line list: item
 * i belongs to line i. addItem adds items with colors looked up by name, addLine adds lines, and
 * removeItem drops both at one index. updateLines walks the lines for a cursor position, updates
 * the matching items and then passes the live item list to the registered ColorChangeListener. A
 * parameter text and its color are kept alongside.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Description: 曲线上标记文字
 * <p/>
 */
public class CurveColorTextModel extends TechLineHolder {

    private List<ColorTextItem> items = new ArrayList<ColorTextItem>();

    /**
     * count follows items.size() through addItem, removeItem and clearItems, and it bounds getItem.
     */
    private int count;

    private StringBuffer measureBuffer = new StringBuffer();

    private ColorChangeListener changeListener = null;


    private String paramText;

    private int paramTextColor;

    /**
     * 当值发生改变时候得回调
     */
    public interface ColorChangeListener {
        /**
         * 数值发生改变回调
         *
         * @param items 带格式的数据
         */
        public void onItemsChanged(List<ColorTextItem> items);
    }


    /**
     * 更新标记的内容值
     * @param position int
     * @param cvData CurveData
     */
    public void updateLines(int position, CurveData cvData) {
        if ( cvData == null || items == null) {
            return;
        }
        final int N = getLineCount();
        ColorTextItem item;
        CurveLineParser.EQCurveLineDesc line;
        for (int i = 0; i < N; i++) {
            line = getLineDesc(i);
            if (line != null) {
                if (position != -1) {
                    // Items are indexed by line index, so items needs at least getLineCount()
                    // entries whenever a position is given; position -1 skips every update.
                    item = items.get(i);
                    CurveHelper.updateItemByPoint(item, position, line, cvData);
                }
            }
        }

        // Runs even when position is -1 or nothing was updated, and passes the same list getItems
        // returns, not a snapshot.
        if (changeListener != null) {
            changeListener.onItemsChanged(items); //通知改变
        }
    }

    public void removeItem(int index) {
        if (items == null || lines == null) return;
        // Removes only when index is valid for both lists, so items and lines shrink together; an
        // out-of-range index changes nothing.
        if (index >= 0 && index < items.size() && index < lines.size()) {
            items.remove(index);
            lines.remove(index);
            count--;
            return;
        }
    }
    

    /**
     * 添加Item项目
     *
     * @param label 名称
     * @param value 内容值
     */
    public void addItem(String label, String labelColorName, String value, String valueColorName) {
        // Colors come from ThemeManager.getCurveColor by name; no line is added here, so callers
        // add the matching line to keep index i aligned.
        int labelColor = ThemeManager.getCurveColor(labelColorName);
        int valueColor = ThemeManager.getCurveColor(valueColorName);
        ColorTextItem item = new ColorTextItem(label, labelColor, value, valueColor);
        items.add(item);
        count++;
    }

    /**
     * 获取内容项
     *
     * @param index 内容索引位置
     */
    public ColorTextItem getItem(int index) {
        if (index < 0 || index >= count) {
            return null;
        }
        return items.get(index);
    }


    public List<ColorTextItem> getItems() {
        return items;
    }

    /**
     * 清空参数文字
     */
    public void resetParamText() {
        // Sets an empty string rather than null, so getParamText returns null only before any text
        // was set.
        this.paramText = "";
    }

    /**
     * 清除内容文字
     */
    public void clearItems() {
        // Only the items are cleared; the inherited lines keep their entries.
        this.items.clear();
        count = 0;
    }

    public String getParamText() {
        return paramText;
    }

    public void setParamText(String paramText) {
        this.paramText = paramText;
    }


    public int getParamTextColor() {
        return paramTextColor;
    }

    public void setParamTextColor(int paramTextColor) {
        this.paramTextColor = paramTextColor;
    }

    public void setChangeListener(ColorChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * 拷贝一个副本；
     *
     * @return 副本
     */
    public CurveColorTextModel copy() {
        CurveColorTextModel model = new CurveColorTextModel();

        model.count = this.count;
        // New lists but the same ColorTextItem and TechLine objects, so edits to an item show in
        // both models; the listener is not carried over.
        model.items.addAll(this.items);
        model.lines = new ArrayList<TechLine>();
        model.lines.addAll(this.getLines());

        model.paramText = this.paramText;
        model.paramTextColor = this.paramTextColor;

        return model;
    }

    @Override
    public String toString() {
        return "CurveColorTextModel{" +
                "itemList=" + items +
                ", count=" + count +
                ", mesureText=" + measureBuffer +
                ", mOnChangerListener=" + changeListener +
                ", paramText='" + paramText + '\'' +
                ", paramTextColor=" + paramTextColor +
                '}';
    }

    public int getCount() {
        return count;
    }
}
