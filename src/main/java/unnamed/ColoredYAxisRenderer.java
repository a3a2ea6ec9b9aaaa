/*
 * Draws y-axis labels in a colour chosen by comparing each entry value with the middle of a
 * reference range. Values above the middle are red, values below are green, and values equal to it
 * within the formatter's decimal places are white. Labels can sit inside the chart, where the
 * bottom and top ones are pinned to the content edges, or outside at their transformed positions.
 * Unless every label is requested, only the lowest, highest and middle entries are drawn.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

public class ColoredYAxisRenderer extends YAxisLabelRenderer {

    /**
     * Indexed by comparison result: 0 for values above the middle, 1 for values below, 2 for
     * values that are equal or not comparable.
     */
    private int[] colors = new int[]{Color.RED, Color.GREEN, Color.WHITE};
    /** 参考值 */
    private CurveRange limit;
    /** 是否始终绘制全部 */
    private boolean alwaysDrawAll;

    /**
     * Passing null turns colouring off, so labels inside the chart go back to the paint's colour
     * on entry to drawLabels.
     */
    public void setLimit(CurveRange limit) {
        this.limit = limit;
    }
    public ColoredYAxisRenderer(ChartViewPort viewPortHandler, YAxis yAxis, ChartTransformer trans) {
        super(viewPortHandler, yAxis, trans);
    }

    @Override
    protected void drawLabels(Canvas c, float fixedPosition,
                              float[] positions, float offset) {

        // from and to bound the loop over mEntries, dropping the bottom or top entry when drawing
        // it is disabled; for example, 5 entries with both enabled give indices 0 to 4.
        final int from = !yAxis.isDrawBottomYLabelEntryEnabled() ? 1 : 0;
        final int to = yAxis.isDrawTopYLabelEntryEnabled() ? yAxis.mEntryCount : (yAxis.mEntryCount - 1);
        // Captured before the loop so labels drawn without a limit get back the colour the paint
        // had on entry, not the last red or green one.
        int defaultColor = labelPaint.getColor();
        // Equality with the middle is checked to this many decimal places, which is 5 unless the
        // formatter carries its own precision.
        int decimalPlaces = 5;
        LabelFormatter formater = yAxis.getValueFormatter();
        if(formater instanceof DecimalLabelFormatter){
            decimalPlaces = (((DecimalLabelFormatter)formater).getDecimalPlaces());
        }

        if(yAxis.isLabelPositionInsideChart()){
            for (int i = from; i < to; i++) {
                // Keeps only the first, last and middle index; with from 0 and to 5 those are 0, 4
                // and 2 (5 / 2).
                if (!alwaysDrawAll && !(i <= from || i >= (to - 1) || (i == to / 2))) {
                    continue;
                }
                if(this.limit!=null){
                    float f = yAxis.mEntries[i];
                    if(ChartUtils.isEqual(f, limit.getMiddle(), decimalPlaces)){
                        labelPaint.setColor(HexinUtils.getTransformedColor(colors[2], HexinApplication.getHxApplication()));
                    }else if(f> limit.getMiddle()){
                        labelPaint.setColor(HexinUtils.getTransformedColor(colors[0], HexinApplication.getHxApplication()));
                    }else if(f< limit.getMiddle()){
                        labelPaint.setColor(HexinUtils.getTransformedColor(colors[1], HexinApplication.getHxApplication()));
                    }else{
                        // Reached when the value is neither above nor below the middle, for
                        // example NaN.
                        labelPaint.setColor(HexinUtils.getTransformedColor(colors[2], HexinApplication.getHxApplication()));
                    }
                }else {
                    labelPaint.setColor(defaultColor);
                }

                String label = yAxis.getFormattedLabel(i);
                // Index 0 sits 2 dp above the content bottom and the last index 9 dp below the
                // top, which keeps both inside the content area. Other labels use the y value at
                // the odd slot of positions, which holds x,y pairs.
                if (i == 0) {
                    c.drawText(label, fixedPosition, viewPortHandler.contentBottom()
                            - ChartUtils.convertDpToPixel(2.0f), labelPaint);
                } else if (i == (to - 1)) {
                    c.drawText(label, fixedPosition, viewPortHandler.contentTop()
                            + ChartUtils.convertDpToPixel(9.0F), labelPaint);
                } else {
                    c.drawText(label, fixedPosition,
                            positions[i * 2 + 1] + offset, labelPaint);
                }
            }
        }else{
            for (int i = from; i < to; i++) {
                if (!alwaysDrawAll && !(i <= from || i >= (to - 1) || (i == to / 2))) {
                    continue;
                }
                if(this.limit!=null){
                    float f = yAxis.mEntries[i];
                    if(ChartUtils.isEqual(f, limit.getMiddle(), decimalPlaces)){
                        labelPaint.setColor(HexinUtils.getTransformedColor(colors[2], HexinApplication.getHxApplication()));
                    }else if(f> limit.getMiddle()){
                        labelPaint.setColor(HexinUtils.getTransformedColor(colors[0], HexinApplication.getHxApplication()));
                    }else if(f< limit.getMiddle()){
                        labelPaint.setColor(HexinUtils.getTransformedColor(colors[1], HexinApplication.getHxApplication()));
                    }else{
                        labelPaint.setColor(HexinUtils.getTransformedColor(colors[2], HexinApplication.getHxApplication()));
                    }
                }
                // Without a limit this branch keeps whatever colour the paint holds, including one
                // set by an earlier label.
                c.drawText(yAxis.getFormattedLabel(i), fixedPosition,
                        positions[i * 2 + 1] + offset, labelPaint);
            }
        }
    }
}
