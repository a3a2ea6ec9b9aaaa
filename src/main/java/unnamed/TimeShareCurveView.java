/*
 * Renders one contract's series into an off-screen bitmap that list rows display, and keeps one
 * shared dashed placeholder bitmap. The constructor and refresh() allocate a bitmap and canvas and
 * call drawCurve. drawCurve picks a case from the series' base value, minimum, maximum and
 * validity, then draws a dashed line, a flat filled line, or the curve with its gradient fill
 * through drawCurvePath. The paints, paths and colour fields are shared between these steps:
 * applyTrendColors, the drawCurve branches or drawBaseGrid set the line and gradient colours that
 * drawCurvePath then reads. Drawing rotates the canvas 180° and shifts it so that data run
 * rightward and upward from the bottom edge.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.List;

public class TimeShareCurveView {

    /**
     * Built once when the class loads, from application dimensions and colours, and shared by
     * every caller that needs a placeholder for a missing curve.
     */
    private static final Bitmap dashBitmap;

    private final Path linePath = new Path();
    private final Path fillPath = new Path();
    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint();

    /**
     * Gradient colours for the fill under the curve. They are set by applyTrendColors, the
     * drawCurve branches or drawBaseGrid before the fill is drawn.
     */
    private int strongColor;
    private int weakColor;

    private final int width;
    private final int height;

    /**
     * refresh() replaces this bitmap rather than clearing it, so callers still holding the old
     * bitmap keep the old picture.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    private final Path dashPath = new Path();
    private final Paint dashPaint = new Paint();

    static {
        dashBitmap = createDashBitmap();
    }

    /**
     * Draws at once, so each series the loader builds has its picture ready. Width and height must
     * be positive for Bitmap.createBitmap.
     */
    public TimeShareCurveView(int width, int height, DataSeries dataSeries) {
        this.width = width;
        this.height = height;
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);
        drawCurve(width, height, dataSeries);
    }


    public static Bitmap getDashBitmap() {
        return dashBitmap;
    }


    /**
     * Draws dashes with gaps of the same length along the vertical middle. For example, with a
     * dash length of 8 px and a width of 540 px, dashes start at x 0, 16, 32 … while x < 532.
     */
    private static Bitmap createDashBitmap() {
        Canvas canvas = new Canvas();
        Path path = new Path();
        Paint dashPaint = new Paint();
        int width = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_180dp);
        int height = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_49dp);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        dashPaint.setColor(ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_aaaaaa_alp_40));
        dashPaint.setStrokeWidth(HexinApplication.getDimension(R.dimen.dimen_1dp));
        dashPaint.setStyle(Paint.Style.STROKE);
        float dashLength = HexinApplication.getDimension(com.evtanix.hxutils.R.dimen.dp_4);
        float max = width - dashLength;
        float dash = dashLength * 2f;
        float y = height * 0.5f;
        for (float x = 0; x < max; x += dash) {
            path.moveTo(x, y);
            path.lineTo(x + dashLength, y);
        }
        canvas.drawPath(path, dashPaint);
        return bitmap;
    }

    /**
     * Picks a colour set by comparing the last price with the base value: the theme_ff0012 set
     * when above, the theme_0e8936 set when below and the 666666 set when equal.
     */
    private void applyTrendColors(float latest, float pre) {
        if (latest > pre) {
            linePaint.setColor(HexinApplication.getResColor(SkinManager.getSkinId(R.color.theme_ff0012_ff2433)));
            weakColor = ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_ff0012_alp_10);
            strongColor = ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_ff0012_alp_30);
        } else if (latest < pre) {
            linePaint.setColor(HexinApplication.getResColor(SkinManager.getSkinId(R.color.theme_0e8936_009b32)));
            weakColor = ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_0e8936_alp_10);
            strongColor = ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_0e8936_alp_30);
        } else {
            linePaint.setColor(HexinApplication.getResColor(SkinManager.getSkinId(R.color.theme_666666_888888)));
            weakColor = HexinApplication.getResColor(R.color.color_666666_alp_10);
            strongColor = HexinApplication.getResColor(R.color.color_666666_alp_30);
        }
    }

    /**
     * Dashed line only, with no fill. y is in the rotated canvas coordinates that the caller has
     * already set up.
     */
    private void drawLinePart(float width, float y) {
        drawBaseGrid(width, y, false, 0);
    }

    private void drawCurve(int width, int height, DataSeries dataSeries) {
        if (dataSeries == null) {
            return;
        }

        List<Double> data = dataSeries.getValues();

        // Despite its name, latest holds the series' base value, not a price. The branches below
        // compare it with the data range.
        float latest = dataSeries.getBaseValue();

        float wTemp = width;
        // Takes two 2dp margins off the height, one at the top and one at the bottom.
        float hTemp = height - HexinApplication.getDimension(R.dimen.dimen_2dp) * 2;
        float hMax = dataSeries.getMaxValue();

        float hMin = dataSeries.getMinValue();
        int dataLength = data.size();
        // An empty or hidden series falls to the final else and shows only a dashed middle line.
        if (dataLength != 0 && dataSeries.isVisible()) {
            // xScale is pixels per point. For example, width 540 and index 270 give 2, and fewer
            // points than the index leave the curve short of the right edge.
            float xScale = wTemp / dataSeries.getIndex();
            // yScale maps the data range onto the usable height. For example, hTemp 100 with min
            // 10 and max 20 gives 10 px per unit.
            float yScale = hTemp / (hMax - hMin);
            if (!dataSeries.hasValidValue()) {
                //无必要数据画成一条虚线
                canvas.rotate(180);
                canvas.translate(0, -hTemp);
                if (dataSeries.isSingleInvalid()) {
                    drawBaseGrid(wTemp, hTemp * 0.5f, true, dataLength * xScale);
                } else {
                    drawLinePart(wTemp, hTemp * 0.5f);
                }
                //拦截后续逻辑
                return;
            }
            // A base of Float.MAX_VALUE draws the curve with no base line (offsetY -1) and keeps
            // the current paint colours.
            if (latest == Float.MAX_VALUE) {
                drawCurvePath(hTemp, xScale, yScale, hMax, hMin, data, -1, -1);
            } else if (hMax == hMin && latest == hMax) {
                canvas.rotate(180);
                canvas.translate(0, -hTemp);
                drawBaseGrid(wTemp, hTemp * 0.5f, true, dataLength * xScale);
            } else if (latest < hMin) {
                linePaint.setColor(HexinApplication.getResColor(SkinManager.getSkinId(R.color.theme_ff0012_ff2433)));
                weakColor = ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_ff0012_alp_10);
                strongColor = ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_ff0012_alp_30);
                yScale = hTemp / (hMax - latest);
                drawCurvePath(hTemp, xScale, yScale, hMax, latest, data, 0, latest);
            } else if (latest > hMax) {
                linePaint.setColor(HexinApplication.getResColor(SkinManager.getSkinId(R.color.theme_0e8936_009b32)));
                weakColor = ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_0e8936_alp_10);
                strongColor = ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_0e8936_alp_30);
                yScale = hTemp / (latest - hMin);
                drawCurvePath(hTemp, xScale, yScale, hMax, hMin, data, (latest - hMin) * yScale, latest);
            } else {
                // Base inside the range: the colour follows the last value against the base, and
                // the base line sits at (latest − hMin) × yScale. For example, base 15 with min
                // 10, max 20 and hTemp 100 puts it at 50.
                float latestPrice = (float) data.get(dataLength - 1).doubleValue();
                applyTrendColors(latestPrice, latest);
                drawCurvePath(hTemp, xScale, yScale, hMax, hMin, data, ((latest - hMin) * yScale), latest);
            }
        } else {
            canvas.rotate(180);
            canvas.translate(0, -hTemp);
            drawLinePart(wTemp, hTemp * 0.5f);
        }

    }

    /**
     * Draws the dashed line at height y every time. With needFill it also draws a solid line from
     * 0 to fillWidth with a neutral gradient under it, and overwrites the line colour and both
     * gradient colours.
     */
    private void drawBaseGrid(float width, float y, boolean needFill, float fillWidth) {
        dashPath.reset();

        dashPaint.setColor(ColorUtils.getColor(HexinApplication.getHxApplication(), R.color.color_aaaaaa_alp_40));
        dashPaint.setStrokeWidth(HexinApplication.getDimension(R.dimen.dimen_1dp));
        dashPaint.setStyle(Paint.Style.STROKE);
        float dashLength =  HexinApplication.getDimension(R.dimen.dimen_4dp);
        float max = width - dashLength;
        float dash = dashLength * 2;
        // Dashes go toward negative x because the caller has rotated the canvas by 180°.
        for (float x = 0; x < max; x += dash) {
            dashPath.moveTo(-x, y);
            dashPath.lineTo(-(x + dashLength), y);
        }
        canvas.drawPath(dashPath, dashPaint);

        if (needFill) {
            linePath.reset();
            fillPath.reset();

            linePaint.setColor(ColorUtils.getColor(HexinApplication.getHxApplication(),
                    SkinManager.getSkinId(R.color.theme_666666_888888)));
            fillPaint.setColor(linePaint.getColor());

            linePaint.setStrokeWidth(HexinApplication.getDimension(R.dimen.dimen_1dp));
            fillPaint.setStyle(Paint.Style.FILL);
            linePaint.setStyle(Paint.Style.STROKE);

            linePath.moveTo(0, y);
            linePath.lineTo(-fillWidth, y);

            fillPath.moveTo(0, 0);
            fillPath.lineTo(0, y);
            fillPath.lineTo(-fillWidth, y);
            fillPath.lineTo(-fillWidth, 0);
            fillPath.lineTo(0, 0);
            fillPath.close();

            weakColor = ColorUtils.getColor(HexinApplication.getHxApplication(),
                    R.color.color_666666_alp_10);
            strongColor = ColorUtils.getColor(HexinApplication.getHxApplication(),
                    R.color.color_666666_alp_30);

            // The gradient runs from strong at the line at y, through weak at 85% of the way, to
            // transparent at 0.
            Shader mShader = new LinearGradient(0, y, 0, 0, new int[]{strongColor, weakColor,
                    Color.TRANSPARENT}, gradientStops, Shader.TileMode.CLAMP);
            fillPaint.setShader(mShader);
            canvas.drawPath(linePath, linePaint);
            canvas.drawPath(fillPath, fillPaint);
        }
    }

    public void refresh(DataSeries dataSeries) {
        linePath.reset();
        // A new Canvas starts with an identity matrix, so the 180° rotation from the previous draw
        // does not stack.
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        drawCurve(width, height, dataSeries);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Instance initialisers run before the constructor body, so this array is already set when the
     * constructor calls drawCurve, even though it is declared further down.
     */
    private final float[] gradientStops = new float[]{0, 0.85f, 1f};

    /**
     * 当前不存在的数据，将使用当做close处理
     */
    private void drawCurvePath(float height, float xScale, float yScale, float hMax, float hMin, List<Double> data, float offsetY, float close) {
        // offsetY of -1 skips the base line. Both paints take whatever colour is already on
        // linePaint.
        linePath.reset();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(HexinApplication.getDimension(R.dimen.dimen_1dp));
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        int color = linePaint.getColor();

        fillPath.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(HexinApplication.getDimension(R.dimen.dimen_1dp));
        fillPaint.setColor(color);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        canvas.rotate(180);
        // Shifting by height + 2dp puts data y 0 at bitmap row hTemp + 2dp, which leaves the 2dp
        // bottom margin below the curve.
        canvas.translate(0, -(height + HexinApplication.getDimension(R.dimen.dimen_2dp)));
        if (data != null && !data.isEmpty() && yScale != 0) {
            if (offsetY != -1) {
                drawLinePart(width, offsetY);
            }
            double lastValue = close;

            int size = data.size();
            double v = data.get(0);
            if (MathUtils.isInvalid(v)) {
                v = lastValue;
            }
            float y = (float) ((v - hMin) * yScale);
            float y2 = (0 * yScale);
            float x = (0 * xScale);
            fillPath.moveTo(x, y2);
            fillPath.lineTo(x, y);
            linePath.moveTo(0 * xScale, y);
            for (int i = 0; i < size; i++) {
                double val = data.get(i);
                if (!MathUtils.isInvalid(val)) {
                    lastValue = val;
                }
                val = lastValue;
                float x2 = -(i * xScale);
                y = (float) ((val - hMin) * yScale);
                linePath.lineTo(x2, y);
                // The fill edge runs one stroke width below the line.
                fillPath.lineTo(x2, (y - linePaint.getStrokeWidth()));
            }
            // Closes the fill down to the baseline at the last point and then back to the first
            // point.
            x = -((data.size() - 1) * xScale);
            fillPath.lineTo(x, 0);
            x = 0 * xScale;
            fillPath.lineTo(x, 0);
            fillPath.close();
            // yScale is reused here as the pixel height of the data range, for example (20 − 10) ×
            // 10 = 100, and that height is where the gradient starts.
            yScale = (hMax - hMin) * yScale;
            Shader mShader = new LinearGradient(0, yScale, 0, 0, new int[]{strongColor, weakColor,
                    Color.TRANSPARENT}, gradientStops, Shader.TileMode.CLAMP);
            fillPaint.setShader(mShader);
            canvas.drawPath(linePath, linePaint);
            canvas.drawPath(fillPath, fillPaint);
        }
    }

    /**
     *
     * @return 曲线线颜色
     */
    public int getLineColor() {
        // Reports whatever colour the last draw left on linePaint. TimeShareDataCache.getColor
        // passes this colour on to the rows.
        return linePaint.getColor();
    }
}
