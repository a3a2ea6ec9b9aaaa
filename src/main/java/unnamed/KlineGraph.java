/*
 * Extends CurveGraph with a zoomable chart whose x slots are precomputed for each KlineZoom level
 * in onLayoutChanged and handed to the CurveUnit. layout reloads the unit's data when the width
 * changes. onDraw overlays labels, the indicator view, a highlight line at the history page's
 * position, pattern lines and an arrow beside the right edge at the last value of series 11.
 * dispatchTouchEvent passes each event through pattern-line handling, the history-mark mode,
 * cursor toggling, index 20, overlay bitmap hits, and finally the indicator view and the base
 * class. In mark mode an UP posts a request that points the history page at the unit's window
 * position.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.line.BaseLine;
import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.historycurve.HistoryFenshiPage;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.List;

public class KlineGraph extends CurveGraph {
    /**
     * Reused every frame; drawPatternLine2 first clears its bounds, so it stays empty whenever
     * that method returns early.
     */
    private TrendArrowDrawable cursorDrawable = new TrendArrowDrawable();

    public KlineGraph(CurveCursor.Mode mode, int width, int height) {
        super(mode, width, height);
    }

    @Override
    protected void layoutScales() {
        super.layoutScales();

        if (timeSlider != null) {
            // Laid out with zero size and pinned just under the grid.
            timeSlider.layout(0, 0);
            timeSlider.left = left;
            timeSlider.top = top + gridHeight;
        }
    }

    @Override
    protected void layout(int width, int height) {
        // Width before super.layout; only a change reloads the unit's data and range line, because
        // x slots depend on width.
        int orignalWidth = this.width;

        super.layout(width, height);

        if (orignalWidth != this.width) {
            getUnit().setKlineData(graphModel, getCurveObj(), false);
            updateRangeLine();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(left, top);
        // Labels are drawn only when the handler has cfq labels and the cursor is visible.
        if (timeSlider != null && recordCreateFlag() && getUnit().isCursorVisible()) {
            final List<String> list = touchHandler.getCfqLabels();
            timeSlider.drawMultiLineText(canvas, list, width);
        }
        drawCurveBackground(canvas);
        drawHighlightBar(canvas);
        // Restored before the pattern lines, so they draw in untranslated coordinates;
        // drawPatternLine2 translates by left on its own.
        canvas.restore();
        drawPatternLines(canvas);
        drawPatternLine2(canvas);
    }

    private void drawPatternLine2(Canvas canvas) {
        final CurveData data = getCurveObj();
        cursorDrawable.setBounds(0, 0, 0, 0);
        if (data == null) {
            AppLog.logInfo("KlineGraph", "mCurveObj is null");
            return;
        }

        // The arrow's vertical center is the y of the last value in series 11.
        final CurveData.CurveSeries series = data.getSeries(11);
        if (series == null || series.getValues() == null || series.getValues().length <= 0) {
            return;
        }
        if (graphModel == null) {
            return;
        }
        final double values[] = series.getValues();
        if (values == null) {
            return;
        }
        final int len = values.length;
        if (len <= 0) {
            return;
        }
        final double lastValue = values[len - 1];
        final float yBase = yAtValue(data.getAxisInfo(), lastValue, -1);
        // Centers the arrow on yBase: yBase 200 with an intrinsic height of 20 gives a top of 190
        // and a bottom of 210. The halving is integer division.
        final int y = (int) (yBase - cursorDrawable.getIntrinsicHeight() / 2);
        final int maxY = (int) (yBase + cursorDrawable.getIntrinsicHeight() / 2);

        // 标记超出绘图区域时不绘制
        if (y < top || maxY > top + height) {
            return;
        }
        int showLen = data.getShowLength();
        int dataSize = graphModel.getEndIndex() - graphModel.getStartIndex();
        // To the right of the plot area, offset by the dimen_4dp resource.
        int x = left + width + HexinApplication.getDimensionPixelOffset(R.dimen.dimen_4dp);
        cursorDrawable.setBounds(0, 0, cursorDrawable.getIntrinsicWidth(), cursorDrawable.getIntrinsicHeight());
        // Checked when the model's index span (end minus start) reaches the show length.
        cursorDrawable.setChecked(dataSize >= showLen);
        canvas.save();
        canvas.translate(x, y);
        cursorDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawCurveBackground(Canvas canvas) {
        // The indicator draws only when isTouchOnGraph holds; otherwise it is hidden, if it
        // exists.
        if (isTouchOnGraph()) {
            indicatorView.setHidden(false);
            indicatorView.onDraw(canvas);
        } else if (indicatorView != null) {
            indicatorView.setHidden(true);
        }
    }

    /**
     * Checks no touch position: true only with curve data, an indicator view and a unit period of
     * 5.
     */
    private boolean isTouchOnGraph() {
        CurveData curveData = getCurveObj();
        if (curveData == null) {
            return false;
        }

        CurveUnit curveUnit = getUnit();
        int period = curveUnit.getPeriod();
        if (indicatorView == null || period != 5) {
            return false;
        }
        return true;
    }

    /**
     * Draws a crosshair at the history page's data position when mark mode is on, the cursor is
     * hidden and the position lies between the start index and the current graph index. Its x is
     * taken from the slot table of the current zoom level: dataPos 130, start 100 and step offset
     * 0 give slot 30.
     */
    private void drawHighlightBar(Canvas canvas) {
        if (crosshairView != null && hasFenshiMark()) {
            int dataPos = historyContainer.getDataPos();
            final int index = getUnit().getPageZoomIndex();
            final int[] xPoints = getUnit().getAxisPosList().get(index);
            boolean cursorVisible = getUnit().isCursorVisible();
            if (dataPos >= getUnit().getStartIndex() && dataPos <= getUnit().getCurrentGraphIndex() &&
                    !cursorVisible) {
                float x = xAtIndex(0, xPoints, dataPos - getUnit().getStartIndex() - getStepOffset());
                float y = 0;
                crosshairView.height = getHeight2();
                AppLog.logDebug("HistoryFenshi", " KlineGraph drawDashLine  x: " + x);
                crosshairView.drawCursor(0, 0, canvas, x, y);
            }
        } else {
            AppLog.logDebug("HistoryFenshi", " KlineGraph drawHistoryDashLine no drawDashHistory  ");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Recomputed for every event, so all later branches and the base class see this event's
        // hit.
        isTouchInGraph = containsPoint(x, y);
        CurveUnit curveUnit = getUnit();

        int action = event.getAction();
        handleTouchState(event);
        // Pattern-line handling comes first, and a handled event goes no further.
        if (isTouchInGraph && handlePatternLineTouch(event)) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // In mark mode, multi-point moves inside the graph are consumed here.
                if (isTouchInGraph && hasFenshiMark()) {
                    if (curveUnit.isMultiPoint()) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP or CANCEL ends marker drawing with a redraw, then falls through to the checks
                // below.
                if (drawMarkerEnabled) {
                    drawMarkerEnabled = false;
                    curveUnit.notifyDraw();
                }
                break;
            default:
                break;
        }

        // In mark mode with a single point, an UP with the cursor hidden moves the position,
        // requests data, redraws and consumes the event.
        if (isTouchInGraph && hasFenshiMark() && !curveUnit.isMultiPoint()) {
            if (action == MotionEvent.ACTION_UP && !curveUnit.isCursorVisible()) {
                setCurrentPos(x, y);
                if (curveUnit instanceof KlineUnit) {
                    ((KlineUnit) curveUnit).getDefaultPeriod();
                }
                requestFenShiData(event);
                curveUnit.notifyDraw();
                return true;
            }
        } else if (!curveUnit.isCursorVisible() && !hasFenshiMark() && isTouchInGraph) {
            // Right of a quarter of the window width, DOWN shows the cursor and is consumed unless
            // draw-line mode lets it continue. A MOVE before isMoved is consumed. A later MOVE
            // with no selected line starts marker drawing and reports code 6. A DOWN left of that
            // mark hides the cursor unless draw-line mode is on.
            if (x >= HexinUtils.getWindowWidth() / 4) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setCurrentPos(x, y);
                        setCursorEnabled(true);
                        if (LineDataManager.getInstance().isDrawLineMode()) {
                            break;
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (!isMoved) {
                            return true;
                        }
                        BaseLine baseline = getSelectedLine();
                        if (baseline == null || !baseline.isSelected()) {
                            drawMarkerEnabled = true;
                            AppLog.logInfo("KlineGraph", "canDrawBlank is true");
                            touchListener.onCurveTouch(this, 6, event);
                            return true;
                        }
                        break;
                }
            } else if (action == MotionEvent.ACTION_DOWN && !LineDataManager.getInstance().isDrawLineMode()) {
                setCursorEnabled(false);
                return true;
            }
        }

        // Under index 20, every in-graph event is consumed, and only UP reaches the listener.
        if (isTouchInGraph && index == 20) {
            if (event.getAction() == MotionEvent.ACTION_UP && touchListener != null) {
                touchListener.onCurveTouch(this, index, event);
            }
            return true;
        }
        // The indicator view gets every event that reaches this point, inside the graph or not.
        forwardTouchEvent(event);
        if (isTouchInGraph && touchListener != null) {
            Bitmap bitmap = getCqFqBitmap();
            if (bitmap != null && overlayItems != null) {
                // Each PriceRange places a bitmap-sized hit box: lower bound as x and upper bound
                // as y, offset by left and top. Lower bound 10, left 30 and a bitmap 24 wide give
                // x from 40 to 64. A hit is consumed, and an UP reports 16.
                for (PriceRange priceRange : overlayItems) {
                    float itemX = priceRange.getLowerBound() + left;
                    float itemY = priceRange.getUpperBound() + top;
                    if (x >= itemX && x <= bitmap.getWidth() + itemX && y >= itemY && y <= bitmap.getHeight() + itemY) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            touchListener.onCurveTouch(this, 16, event);
                        }
                        return true;
                    }
                }
            }
            // Events in the graph that miss the overlays request data (which acts only on UP in
            // mark mode) and then go to the base class; events outside the graph return false.
            requestFenShiData(event);
            return super.dispatchTouchEvent(event);
        }
        return false;
    }

    private void requestFenShiData(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && hasFenshiMark() && !getUnit()
                .isMultiPoint()) {
            // The window position and curve data are read when the posted task runs, not when the
            // event arrives.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HistoryFenshiPage fenShiPage = historyContainer.getFenShiUnit();
                    fenShiPage.setDataPos(getUnit().maxWindowPos());
                    fenShiPage.setKlineCurveObj(getCurveObj());
                    historyContainer.request();
                }
            });
        }
    }

    private void forwardTouchEvent(MotionEvent event) {
        if (indicatorView != null) {
            indicatorView.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onLayoutChanged() {
        // Skipped until both sizes are positive; the old slot tables are cleared before they are
        // rebuilt.
        if (width > 0 && height > 0) {
            CurveUnit curveUnit = getUnit();
            curveUnit.clearAxisPos();

            // 更新缩放对应信息
            int levelCount = KlineZoom.getLevelCount();
            for (int i = 0; i < levelCount; ++i) {
                int unit = KlineZoom.getOffset(i);
                // Integer division gives each level's slot count; the first slot is at 2 + unit/2
                // and the rest follow every unit. Width 600 with unit 8 gives 75 slots at 6, 14,
                // and so on up to 598.
                int horiPoints = width / unit;

                AppLog.logInfo("AM_CURVE", "KlineGraph calculateAxisPos(), kline: horiPoints=" + horiPoints + ", mWidth=" + width);

                curveUnit.distributeSpace(i, horiPoints);

                int[] xPoints = new int[horiPoints];
                AppLog.logInfo("TMP", "put data count:" + horiPoints + ", mWidth=" + width);
                xPoints[0] = 2 + unit / 2;
                for (int j = 1; j < horiPoints; ++j) {
                    xPoints[j] = xPoints[0] + j * unit;
                }

                curveUnit.addAxisPos(xPoints);
            }
        }
    }

    private boolean recordCreateFlag() {
        // True only when the handler exists, reports cfq, and returns a non-null label list.
        return touchHandler != null && touchHandler.hasCfq() && touchHandler.getCfqLabels() != null;
    }

    @Override
    protected boolean shouldDrawCurve() {
        return true;
    }

}
