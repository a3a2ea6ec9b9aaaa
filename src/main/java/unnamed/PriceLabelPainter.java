/*
 * Binds an entrust price to a curve view by registering this painter as the view's price provider
 * and requesting a redraw; an empty price detaches it again. When the view draws, drawLabel maps
 * the price to a y position through calcPriceY, draws a horizontal line across the graph, then a
 * rounded label holding a fixed resource string. The label is shifted to stay between the graph's
 * top and bottom bounds and is placed at the left or right edge depending on the graph side.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

/**
 * 在分时曲线上绘制委托价格线及其标签。
 */
public class PriceLabelPainter {
    //当前价格标签的绑定信息
    private String price;
    private CurveSurfaceView curveView;
    private android.graphics.Paint paint = new android.graphics.Paint();

    /**
     * Returns early when price is the very same String reference as the bound one, or when no view
     * is given.
     */
    public void bindPrice(CurveSurfaceView curveView, String price) {
        if (getPrice() == price) {
            return;
        }
        if (curveView == null) {
            return;
        }
        this.price = price;
        this.curveView = curveView;
        this.curveView.setWeituoPriceDataProvider(this);
        curveView.onNotifyDrawNow();
        // 价格为空时解除绑定
        if (TextUtils.isEmpty(price)) {
            // An empty price still requested the redraw above before the painter is detached here
            // and the view reference dropped.
            this.curveView.setWeituoPriceDataProvider(null);
            this.curveView = null;
        }
    }

    public String getPrice() {
        return price;
    }

    /**
     * Needs curveView still bound and an outstanding canvas save(): the restore/save pair returns
     * to the saved state before translating to the graph's top-left corner.
     */
    public void drawLabel(Canvas canvas) {
        final FenshiCurveUnit unit = curveView.getFenshiUnit();
        if (unit == null) {
            return;
        }
        final CurveGraph drawRect = unit.getCurveGraph();
        if (drawRect == null) {
            return;
        }
        float y = calcPriceY(unit);
        // -1 is calcPriceY's sign that there is no drawable price, so nothing is drawn.
        if (y == -1) {
            return;
        }
        canvas.restore();
        canvas.save();
        canvas.translate(drawRect.left, drawRect.top);
        paint.reset();

        //绘制价格线
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.theme_text_222222_dddddd));
        paint.setStrokeWidth(1);
        Path path = new Path();
        path.moveTo(0, y);
        path.lineTo(drawRect.getWidth(), y);
        canvas.drawPath(path, paint);

        String str = HexinApplication.getHxApplication().getString(R.string.flash_trade_priceline_weituojia);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setTextSize(CurveResourceConfig.dimensionPixels[28]);
        float strWidth = paint.measureText(str);
        // Measured after setTextSize, because getTextHeight reads the paint's current font
        // metrics.
        float strHeight = getTextHeight();

        // 标签在文字宽度上加20，高度上加10
        float labelWidth = strWidth + 20;
        float labelHeight = strHeight + 10;

        //绘制当前位置价格标签
        paint.setColor(ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.theme_text_222222_dddddd));
        paint.setAntiAlias(true);
        float top = y - labelHeight / 2;
        float bottom = y + labelHeight / 2;
        int topBound = drawRect.getTopBound();
        int bottomBound = drawRect.getBottomBound();
        // Shifts the label rather than shrinking it: with labelHeight 30, y 5 and topBound 0, top
        // -10 and bottom 20 become 0 and 30.
        if (top < topBound) {
            bottom += topBound - top;
            top = topBound;
        }
        if (bottom > bottomBound) {
            top -= bottom - bottomBound;
            bottom = bottomBound;
        }
        //判断标签是靠左还是靠右
        float left = 0;
        float right = labelWidth;
        // The label sits at the left edge by default and moves to the right edge when the graph
        // reports isLeftSide.
        if (drawRect.isLeftSide()) {
            left = drawRect.getWidth() - labelWidth;
            right = drawRect.getWidth();
        }
        canvas.drawRoundRect(new RectF(left, top, right, bottom), 10f, 10f, paint);
        paint.setColor(ThemeManager.getColor(HexinApplication.getHxApplication(), R.color.theme_line_ffffff_212125));
        android.graphics.Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
        // Baseline that centres the glyphs in the box: top 100, bottom 130, metrics top -20 and
        // bottom 6 give (230 + 14) / 2 = 122.
        float textY = (top + bottom - (paintMetrics.bottom + paintMetrics.top)) / 2.0f;
        paint.setAntiAlias(true);
        canvas.drawText(str, left + 10, textY, paint);
    }

    public float getTextHeight() {
        android.graphics.Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Reads the price from whichever provider the unit's view holds, which need not be this
     * painter. Returns -1 for a missing view, provider or range, a non-decimal price, a zero or
     * inverted range, or a price outside [min, max]; otherwise yAtValue maps the price into the
     * graph.
     */
    private float calcPriceY(FenshiCurveUnit unit) {
        final CurveSurfaceView view = unit.getSurfaceView();
        if (view == null)
            return -1;

        PriceLabelPainter dataProvider = view.getWeituoPriceDataProvider();
        if (dataProvider == null)
            return -1;

        final String price = dataProvider.getPrice();
        if (!NumberUtils.isDecimal(price))
            return -1;

        final CurveGraph curveGraph = unit.getCurveGraph();
        final CurveData.CurvePoint range = curveGraph.getRange();
        if (range == null) {
            return -1;
        }
        final double low = range.getMin();
        final double high = range.getMax();
        if ((high - low) <= 0) {
            return -1;
        }

        final double value = Double.parseDouble(price);
        if (value > high || value < low) {
            return -1;
        }

        return curveGraph.yAtValue(range, value, -1);
    }
}
