/*
 * Draws time-axis labels at the positions of their keys, and hands any other formatter to the
 * default drawing. Keys are converted to pixels in one batch and labels outside the content area
 * are skipped. Optionally the first and last labels are pushed inward so they are not clipped.
 */
package unnamed;

import android.graphics.Canvas;
import android.util.SparseArray;

import com.github.mikephil.charting.components.XAxis;

public class TimeXAxisRenderer extends XAxisLabelRenderer {

    public TimeXAxisRenderer(ChartViewPort viewPortHandler, XAxis xAxis, ChartTransformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    @Override
    protected void drawLabels(final Canvas c, float y, ChartPoint pointF) {
        LabelFormatter formatter = xAxis.getValueFormatter();

        if (!(formatter instanceof TimeLabelFormatter)) {// 如果不是分时交易的x轴坐标
            super.drawLabels(c, y, pointF);
            return;
        }

        SparseArray<String> labels = ((TimeLabelFormatter) formatter).getLabels();
        final float X_OFFSET = xAxis.getLabelRotationAngle();
        final boolean x_inverted = xAxis.c();
        final float[] trans = new float[labels.size() * 2];

        // 用于存放x值数组
        for (int i = 0; i < trans.length; i += 2) {
            trans[i] = x_inverted? labels.keyAt(i / 2):labels.keyAt(i / 2);
        }

        // Converts the pairs to pixel coordinates in place.
        transformer.pointValuesToPixel(trans);

        boolean enableGravity = xAxis.isAvoidFirstLastClippingEnabled();
        for (int i = 0; i < trans.length; i += 2) {
            float x = trans[i];

            if (viewPortHandler.isInBoundsX(x)) {// 判断x位于图内
                int index = i / 2;
                String label = labels.valueAt(index);

                // For example, a last label 40 px wide at x 290 with content right 320 overflows
                // (330), so it moves to 300 (320 - 20); this applies only when there is more than
                // one label. The first label is snapped to the content left edge when inside it,
                // then moved right by half its width.
                if (enableGravity) {
                    if (index == labels.size() - 1 && labels.size() > 1) {
                        float width = ChartUtils.calcTextWidth(labelPaint, label);
                        if (x + width > viewPortHandler.contentRight()) {
                            x = viewPortHandler.contentRight() - width / 2;
                        }
                    } else if (i == 0) {// 数组首位
                        float width = ChartUtils.calcTextWidth(labelPaint, label);
                        if (viewPortHandler.isInBoundsLeft(x)) {
                            x = viewPortHandler.contentLeft();
                        }
                        x += width / 2f;
                    }
                }

                drawLabel(c, label, x, y, pointF, X_OFFSET);// 画
            }
        }
    }

}
