package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.android.component.curve.patternline.LineDataManager;
import com.evtanix.android.component.curve.patternline.line.BaseLine;
import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveFloater;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.android.component.curve.view.historycurve.HistoryFenshiContainer;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart area of a curve unit: draws the lines of its graph model (the unit's CurveData over
 * the unit's window) on a grid, with its scales, its floating labels (price, time, cursor values),
 * its layers (info text, mark button) and the cursor; keeps the pattern line being edited.
 */
public class CurveGraph extends CurveView {

    /** Tells the landscape page when a pattern line's menu is to be shown. */
    public interface SingleLineMenuListener {
        void onSingleLineMenuShow(BaseLine line);
    }

    protected final CurveCursor.Mode cursorMode;
    private CurveCursor cursor;
    protected int gridRows;
    protected int gridColumns;
    protected GridBackgroundView grid;
    protected CurveLineSet graphModel;
    protected final List<CurveScale> scales = new ArrayList<>();
    protected CurveFloater primaryFloater;
    protected CurveFloater secondaryFloater;
    protected CurveFloater tertiaryFloater;
    protected CurveFloater extraFloater;
    protected CurveFloater leftFloater;
    protected CurveFloater rightFloater;
    protected CurveColorText infoLayer;
    protected CurveView markLayer;
    protected CurveView fenshiMark;
    protected BitmapOverlayView zoomListener;
    protected CfqGraphMoving touchHandler;
    protected CfqGraphMoving cursorListener;
    protected MultiLineTextView timeSlider;
    protected int gridHeight;
    protected int gapHeight;
    protected int flags;
    protected int axisLevel;
    protected ColumnAllocation cachedLayout;
    protected boolean isTouchInGraph;
    protected boolean isMoved;
    protected boolean drawMarkerEnabled;
    protected boolean cursorEnabled;
    protected int mCursorType;
    protected OnCurveTouchListener mOnCurveTouchListener;
    public CursorBubble indicatorView;
    public CursorLineDrawer crosshairView;
    public HistoryFenshiContainer historyContainer;
    public boolean isFenshiExpand;
    private BaseLine selectedLine;
    private boolean lineEdited;
    private boolean lineChanged;
    private boolean patternAutoSave;
    private float lineTouchX;
    private float lineTouchY;
    private boolean lineDragged;
    private static final int CQ_MARK_COLOR = 0xFF336FFF;
    private Bitmap cqBitmap;
    /** Ex-rights points of the window, where the mark bitmap is drawn and touched. */
    protected List<PriceRange> overlayItems = new ArrayList<>();

    public CurveGraph(CurveCursor.Mode mode, int gridRows, int gridColumns) {
        this.cursorMode = mode;
        this.gridRows = gridRows;
        this.gridColumns = gridColumns;
        setGridCount(gridRows);
    }

    // ---- the unit and its data ----

    public CurveView getHostUnit() {
        return parentView;
    }

    public CurveUnit getUnit() {
        return parentView instanceof CurveUnit ? (CurveUnit) parentView : null;
    }

    public CurveData getCurveObj() {
        CurveUnit unit = getUnit();
        if (unit != null && unit.getCurveData() != null) {
            return unit.getCurveData();
        }
        return graphModel == null ? null : graphModel.getDrawer();
    }

    public CurveLineSet getGraphModel() {
        return graphModel;
    }

    public void setGraphModel(CurveLineSet graphModel) {
        this.graphModel = graphModel;
    }

    public void resetData() {
        graphModel = null;
        selectedLine = null;
    }

    /** The contract the chart shows, the key its pattern lines are kept under. */
    public String getStockKey() {
        CurveData data = getCurveObj();
        return data == null ? null : data.getStockCode();
    }

    public String getLineKey() {
        CurveData data = getCurveObj();
        return getStockKey() + "_" + (data == null ? 0 : data.getPeriod());
    }

    // ---- parts ----

    public void addScale(CurveScale scale) {
        if (scale != null && !scales.contains(scale)) {
            scales.add(scale);
        }
    }

    public List<CurveScale> getScales() {
        return scales;
    }

    public void setPrimaryFloater(CurveFloater floater) {
        primaryFloater = floater;
    }

    public void setSecondaryFloater(CurveFloater floater) {
        secondaryFloater = floater;
    }

    public void setTertiaryFloater(CurveFloater floater) {
        tertiaryFloater = floater;
    }

    public void setExtraFloater(CurveFloater floater) {
        extraFloater = floater;
    }

    public void setLeftFloater(CurveFloater floater) {
        leftFloater = floater;
    }

    public CurveFloater getLeftFloater() {
        return leftFloater;
    }

    public void setRightFloater(CurveFloater floater) {
        rightFloater = floater;
    }

    public CurveFloater getRightFloater() {
        return rightFloater;
    }

    private CurveFloater[] floaters() {
        return new CurveFloater[] {primaryFloater, secondaryFloater, tertiaryFloater, extraFloater, leftFloater, rightFloater};
    }

    /** Lays the floaters out again over the graph, once the graph has its size. */
    public void refreshFloaters() {
        if (canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        for (CurveFloater floater : floaters()) {
            if (floater != null) {
                floater.setCanvasSize(canvasWidth, canvasHeight);
            }
        }
    }

    public void setInfoLayer(CurveColorText infoLayer) {
        this.infoLayer = infoLayer;
    }

    public CurveColorText getInfoLayer() {
        return infoLayer;
    }

    public void setMarkLayer(CurveView markLayer) {
        this.markLayer = markLayer;
    }

    public CurveView getMarkLayer() {
        return markLayer;
    }

    public void setZoomListener(BitmapOverlayView zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setTouchHandler(CfqGraphMoving touchHandler) {
        this.touchHandler = touchHandler;
    }

    public CfqGraphMoving getTouchHandler() {
        return touchHandler;
    }

    public void setCursorListener(CfqGraphMoving listener) {
        this.cursorListener = listener;
    }

    public void setTimeSlider(MultiLineTextView timeSlider) {
        this.timeSlider = timeSlider;
    }

    public void setIndicatorView(CursorBubble indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setGapHeight(int gapHeight) {
        this.gapHeight = gapHeight;
    }

    public void setGridCount(int rows) {
        this.gridRows = rows;
        grid = new GridBackgroundView(rows, gridColumns);
        grid.setLayoutParams(new CurveLayout.CurveLayoutParams());
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setAxisLevel(int axisLevel) {
        this.axisLevel = axisLevel;
    }

    public void setAxisLevel(ColumnAllocation layout) {
        this.cachedLayout = layout;
    }

    public void setCachedLayout(ColumnAllocation layout) {
        this.cachedLayout = layout;
    }

    public void setMargins(ColumnAllocation layout) {
        this.cachedLayout = layout;
    }

    /** Whether the history time-share page is open over this graph (the K-line's history mark). */
    public boolean hasFenshiMark() {
        return historyContainer != null;
    }

    /** A graph with its cursor enabled takes the drags that move it (its unit's event 6). */
    public void setCursorEnabled(boolean enabled) {
        this.cursorEnabled = enabled;
        this.dragging = enabled;
    }

    /**
     * The cursor's position (a touch, or the cursor carried along by a scroll past the end): the
     * unit's window position becomes the slot under x, the unit keeps x and y as its cursor.
     */
    public void setCurrentPos(float x, float y) {
        CurveUnit unit = getUnit();
        int[] axisPos = zoomAxisPos(unit);
        if (axisPos == null) {
            return;
        }
        unit.setWindowPos(PatternLineFactory.clampedIndexAtX(axisPos, x, left, width));
        unit.setCursorX(x);
        unit.setCursorY(y);
    }

    /** The window's slots start at its first bar: no slot offset. */
    public float getStepOffset() {
        return 0;
    }

    // ---- geometry ----

    public int getCurveHeight() {
        return height - gapHeight;
    }

    public int getAvailableHeight() {
        return Math.max(0, height - gridHeight - gapHeight);
    }

    public int getTopBound() {
        return top;
    }

    public int getBottomBound() {
        return top + getCurveHeight();
    }

    /** Price labels go left when the cursor is on the right half. */
    public boolean isLeftSide() {
        return crosshairView == null || crosshairView.posX > left + width / 2;
    }

    /** The value range of the graph's lines over the window. */
    public CurveData.CurvePoint getRange() {
        CurveData data = getCurveObj();
        return data == null ? null : data.getPoint();
    }

    /** The y of value within the range, over the curve height. */
    public float yAtValue(CurveData.CurvePoint range, double value, int offset) {
        if (range == null || range.getMax() == range.getMin()) {
            return top + getCurveHeight() / 2f;
        }
        double ratio = (range.getMax() - value) / (range.getMax() - range.getMin());
        return (float) (top + ratio * getCurveHeight()) + (offset < 0 ? 0 : offset);
    }

    /** The x of a (fractional) slot of the window on the axis positions, plus offset. */
    public float xAtIndex(int offset, int[] axisPos, float slot) {
        if (axisPos == null || axisPos.length == 0) {
            return offset;
        }
        int i = Math.max(0, Math.min(axisPos.length - 1, (int) Math.floor(slot)));
        float fraction = slot - i;
        float x = axisPos[i];
        if (i + 1 < axisPos.length && fraction > 0) {
            x += fraction * (axisPos[i + 1] - axisPos[i]);
        }
        return offset + x;
    }

    /** The mark drawn at each ex-rights point (overlayItems): a small solid square. */
    protected Bitmap getCqFqBitmap() {
        if (cqBitmap == null) {
            cqBitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            cqBitmap.eraseColor(CQ_MARK_COLOR);
        }
        return cqBitmap;
    }

    public void updateRangeLine() {
        if (graphModel != null) {
            graphModel.drawLines(false, false);
        }
    }

    /**
     * The grid takes the curve's height; a vertical scale stands on the grid's rows at its side
     * (its labels inside the grid), a horizontal one beneath the grid, in the graph's gap or below it.
     */
    protected void layoutScales() {
        gridHeight = getCurveHeight();
        grid.width = width;
        grid.height = gridHeight;
        grid.setSegmentLayout(cachedLayout);
        for (CurveScale scale : scales) {
            scale.setCanvasSize(canvasWidth, canvasHeight);
            scale.layout(0, 0);
            if (scale.getOrientation() == CurveScale.ScaleOrientation.VERTICAL) {
                scale.left = (scale.getAlign() == CurveScale.ScaleAlign.LEFT ? left : left + width) - scale.width;
                scale.top = top;
                scale.height = gridHeight;
            } else {
                scale.left = left;
                scale.top = top + gridHeight;
                scale.width = width;
            }
        }
        refreshFloaters();
    }

    @Override
    protected void layout(int offsetY, int offsetX) {
        super.layout(offsetY, offsetX);
        layoutScales();
        onLayoutChanged();
    }

    /** Called after the graph's bounds changed; graphs with their own axis positions rebuild them. */
    protected void onLayoutChanged() {
    }

    protected boolean shouldDrawCurve() {
        return true;
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(left, top);
        grid.drawGridWithColor(canvas, ThemeManager.getColor(R.color.theme_line_dddddd_3d3d42));
        // Each scale's drawScale first restores the state saved before it.
        canvas.restore();
        canvas.save();
        for (CurveScale scale : scales) {
            scale.drawScale(canvas, grid);
        }
        canvas.restore();
        if (shouldDrawCurve()) {
            drawCurves(canvas);
        }
        drawCursor(canvas);
        drawFloaters(canvas);
        placeIndicator();
        // A layer's redraw (CurveColorText) first restores the canvas state saved for it.
        canvas.save();
        onDrawExtra(canvas);
        canvas.restore();
    }

    /** While the unit shows the cursor: its lines (as the graph's cursor mode) at the bar under it. */
    private void drawCursor(Canvas canvas) {
        CurveUnit unit = getUnit();
        int[] axisPos = zoomAxisPos(unit);
        if (axisPos == null || !unit.isCursorVisible()) {
            return;
        }
        if (cursor == null) {
            cursor = new CurveCursor();
            cursor.setLayoutParams(new CurveLayout.CurveLayoutParams());
            cursor.setMode(cursorMode);
        }
        if (axisPos.length == 0) {
            return;
        }
        cursor.width = width;
        cursor.height = getCurveHeight();
        canvas.save();
        canvas.translate(left, top);
        int x = cursorX(axisPos, unit);
        cursor.drawAt(top, left, canvas, x, unit.getCursorY());
        canvas.restore();
        // The time slider shows the time of the bar under the cursor just below the graph, at the cursor.
        CurveData data = getCurveObj();
        int i = unit.maxWindowPos();
        if (timeSlider != null && data != null && data.getSeries(1) != null && i >= 0
                && i < data.getSeries(1).getValues().length) {
            timeSlider.setText(DateUtils2.formatTimestamp(data.getSeries(1).getValues()[i]));
            timeSlider.layout(0, 0);
            timeSlider.left = left + Math.max(0, Math.min(x - timeSlider.width / 2, width - timeSlider.width));
            timeSlider.top = top + getCurveHeight();
            timeSlider.onDraw(canvas);
        }
    }

    /**
     * While the unit shows the cursor: each floater at the cursor (the left and right ones at its
     * height, the top and bottom ones at its bar), with the values of the bar under it.
     */
    private void drawFloaters(Canvas canvas) {
        CurveUnit unit = getUnit();
        int[] axisPos = zoomAxisPos(unit);
        CurveSettings settings = unit == null ? null : unit.getDataModel();
        if (axisPos == null || axisPos.length == 0 || !unit.isCursorVisible() || settings == null) {
            return;
        }
        for (CurveColorTextModel model : new CurveColorTextModel[] {settings.getSeriesB(), settings.getSeriesC(),
                settings.getSeriesD(), settings.getSeriesE()}) {
            if (model != null) {
                model.updateLines(unit.maxWindowPos(), getCurveObj());
            }
        }
        float x = left + cursorX(axisPos, unit);
        for (CurveFloater floater : floaters()) {
            if (floater != null) {
                // drawFloater first restores the state saved for it.
                canvas.save();
                floater.drawFloater(canvas, x, unit.getCursorY(), ThemeManager.getCurveColor("fenshi_fill_color"),
                        ThemeManager.getCurveColor("curve_scale_color_default"));
                canvas.restore();
            }
        }
    }

    /**
     * The history label (item 23) stands over the cursor's bar while the cursor shows, and over
     * the shown day while the history time-share is open; it is hit-tested in the graph's frame.
     */
    private void placeIndicator() {
        CurveUnit unit = getUnit();
        if (indicatorView == null || unit == null || unit.getAxisPosList() == null
                || unit.getAxisPosList().size() <= unit.getPageZoomIndex()) {
            return;
        }
        if (historyContainer == null) {
            indicatorView.setVisible(unit.isCursorVisible());
        }
        int pos = historyContainer != null ? historyContainer.getDataPos() : unit.maxWindowPos();
        indicatorView.left = (int) xAtIndex(0, unit.getAxisPosList().get(unit.getPageZoomIndex()),
                pos - unit.getStartIndex() - getStepOffset());
        indicatorView.offsetY2 = top;
        indicatorView.viewWidth = width;
    }

    /** Line types the tech loader gives: a polyline, candles, texts at points. */
    public static final int LINE_DOTLINE = 100;
    public static final int LINE_KLINE = 105;
    public static final int LINE_DRAWTEXT = 113;

    /**
     * Draws each shown line of the model (a line marked enabled is hidden) over the window, by its
     * line type (candles, texts, else a polyline), within the max/min of the drawn lines.
     */
    protected void drawCurves(Canvas canvas) {
        CurveData data = getCurveObj();
        CurveUnit unit = getUnit();
        if (data == null || graphModel == null || unit == null || unit.getAxisPosList() == null
                || unit.getAxisPosList().isEmpty()) {
            return;
        }
        int[] axisPos = zoomAxisPos(unit);
        int zoom = Math.min(Math.max(0, unit.getPageZoomIndex()), unit.getAxisPosList().size() - 1);
        int start = Math.max(0, graphModel.getStartIndex());
        int end = graphModel.getEndIndex() > start ? graphModel.getEndIndex() : data.getCount();
        Paint linePaint = paint != null ? paint : new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.save();
        canvas.translate(left, 0);
        // The ranges of all lines first, so each line is drawn within the max/min of its class.
        for (TechLine line : graphModel.getLines()) {
            if (line.getLineDesc() != null && !line.isEnabled()) {
                data.drawRange(start, end, line.getLineDesc());
            }
        }
        for (TechLine line : graphModel.getLines()) {
            CurveLineParser.EQCurveLineDesc desc = line.getLineDesc();
            if (desc == null || line.isEnabled() || desc.getDrawDataIds() == null) {
                continue;
            }
            int bottom = top + getCurveHeight();
            if (desc.getLineType() == LINE_KLINE) {
                CurveGraphLine.drawKLine(canvas, linePaint, desc, data, axisPos, zoom, null, start, end, top, bottom,
                        width, false, true, bottom);
            } else if (desc.getLineType() == LINE_DRAWTEXT) {
                CurveGraphLine.drawTextToCurve(canvas, linePaint, desc, data, axisPos, zoom, start, end, bottom, top,
                        linePaint.getTextSize());
            } else {
                CurveGraphLine.drawDotToLine(canvas, linePaint, desc, data, axisPos, start, end, top, bottom, null);
            }
        }
        canvas.restore();
    }

    protected void onDrawExtra(Canvas canvas) {
    }

    protected void drawMark(int left, int top, Canvas canvas) {
    }

    // ---- touch ----

    protected void handleTouchState(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            isMoved = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            isMoved = true;
            // A move with the cursor shown carries the cursor along.
            CurveUnit unit = getUnit();
            if (unit != null && unit.isCursorVisible() && containsPoint(event.getX(), event.getY())) {
                setCurrentPos(event.getX(), event.getY());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press in the graph puts the hidden cursor at its bar and height, where a long press shows it.
        CurveUnit unit = getUnit();
        if (event.getAction() == MotionEvent.ACTION_DOWN && unit != null && !unit.isCursorVisible()
                && containsPoint(event.getX(), event.getY())) {
            setCurrentPos(event.getX(), event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    // ---- pattern lines ----

    public BaseLine getSelectedLine() {
        return selectedLine;
    }

    public void setSelectedLine(BaseLine line) {
        this.selectedLine = line;
    }

    /** Hands the line to the listener that shows its menu (the landscape page). */
    public void notifyLineMenu(BaseLine line) {
        if (touchListener instanceof SingleLineMenuListener) {
            ((SingleLineMenuListener) touchListener).onSingleLineMenuShow(line);
        }
    }

    public boolean isLineEdited() {
        return lineEdited;
    }

    public void setLineEdited(boolean edited) {
        this.lineEdited = edited;
        if (edited) {
            lineChanged = true;
        }
    }

    public boolean hasLineChanges() {
        return lineChanged;
    }

    public void setPatternAutoSave(boolean autoSave) {
        this.patternAutoSave = autoSave;
    }

    public boolean isDrawLineMode() {
        return lineEdited || selectedLine != null;
    }

    /** The axis positions of the unit's zoom level (the nearest one there is), or null. */
    private static int[] zoomAxisPos(CurveUnit unit) {
        return unit == null || unit.getAxisPosList() == null || unit.getAxisPosList().isEmpty() ? null
                : unit.getAxisPosList().get(Math.min(Math.max(0, unit.getPageZoomIndex()),
                        unit.getAxisPosList().size() - 1));
    }

    /** The x (in the graph) of the unit's window position, the cursor's bar. */
    private static int cursorX(int[] axisPos, CurveUnit unit) {
        return axisPos[Math.max(0, Math.min(unit.getWindowPos(), axisPos.length - 1))];
    }

    /** The axis positions the window's bars are drawn at (as drawCurves draws them), or null. */
    private int[] lineAxisPos() {
        return zoomAxisPos(getUnit());
    }

    private float lineStepWidth(int[] axisPos) {
        return axisPos.length > 1 ? axisPos[1] - axisPos[0] : KlineZoom.getOffset(0);
    }

    /** Draws the contract's pattern lines over the window's bars. */
    protected void drawPatternLines(Canvas canvas) {
        List<BaseLine> lines = LineDataManager.getInstance().getLines(getStockKey());
        CurveData data = getCurveObj();
        CurveData.CurvePoint range = getRange();
        int[] axisPos = lineAxisPos();
        if (lines == null || data == null || range == null || axisPos == null || graphModel == null) {
            return;
        }
        for (BaseLine line : new ArrayList<>(lines)) {
            if (line.isVisible()) {
                line.draw(canvas, data, axisPos, graphModel.getStartIndex(), graphModel.getEndIndex(), left, top,
                        left + width, top + getCurveHeight(), range.getMin(), range.getMax(), line,
                        lineStepWidth(axisPos), getStockKey(), false);
            }
        }
    }

    /**
     * Pattern-line touches while the landscape page edits lines. With a line type picked on the
     * drawing menu (the surface's create flag) a down makes that line at the touch; else a down on
     * a line selects it (a key point under the touch is dragged alone) and a down beside the lines
     * drops the selection. A move drags the selected line, and the up ends the drag, kept as a step
     * the menu can undo. Returns whether the touch was taken.
     */
    protected boolean handlePatternLineTouch(MotionEvent event) {
        CurveUnit unit = getUnit();
        CurveData data = getCurveObj();
        CurveData.CurvePoint range = getRange();
        int[] axisPos = lineAxisPos();
        if (!LineDataManager.getInstance().isDrawLineMode() || unit == null || data == null || range == null
                || axisPos == null || graphModel == null) {
            return false;
        }
        LineDataManager lines = LineDataManager.getInstance();
        String key = getStockKey();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lineTouchX = x;
                lineTouchY = y;
                lineDragged = false;
                BaseLine line;
                int lineType = unit.getPatternLineFlag();
                lines.clearSelection(key);
                if (lineType != 0) {
                    line = PatternLineFactory.createLine(data, axisPos, graphModel.getStartIndex(),
                            graphModel.getEndIndex(), left, top, left + width, top + getCurveHeight(), range.getMin(),
                            range.getMax(), lineType, x, y, key, true);
                    if (line != null) {
                        setLineEdited(true);
                        lines.addSnapshot(key, 1, 0, LineDataManager.deepCopy(lines.getLines(key)));
                    }
                } else {
                    line = lines.findLineAt(key, x, y);
                    if (line != null) {
                        line.setSelected(true);
                        line.clearKeyPointSelection();
                        line.selectKeyPoint(x, y);
                    }
                }
                if (line == null && selectedLine == null) {
                    return false;
                }
                setSelectedLine(line);
                notifyLineMenu(line);
                unit.notifyDraw();
                return line != null;
            }
            case MotionEvent.ACTION_MOVE:
                if (selectedLine == null || !selectedLine.isSelected()) {
                    return false;
                }
                PatternLineFactory.updateLine(data, axisPos, graphModel.getStartIndex(), graphModel.getEndIndex(), left,
                        top, left + width, top + getCurveHeight(), range.getMin(), range.getMax(), selectedLine,
                        x - lineTouchX, y - lineTouchY, lineStepWidth(axisPos), key, false);
                lineTouchX = x;
                lineTouchY = y;
                lineDragged = true;
                unit.notifyDraw();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedLine == null) {
                    return false;
                }
                if (lineDragged) {
                    lineDragged = false;
                    setLineEdited(true);
                    lines.addSnapshot(key, 1, 0, LineDataManager.deepCopy(lines.getLines(key)));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The surface view and the landscape page hand themselves in too. The curve touches stay with
     * the listener the graph has (its unit); a host that shows the pattern-line menu is told
     * through notifyLineMenu. A host that is a curve-touch listener takes the touches itself.
     */
    public void setOnCurveTouchListener(Object host) {
        if (host instanceof OnCurveTouchListener) {
            setOnCurveTouchListener((OnCurveTouchListener) host);
        } else if (host instanceof SingleLineMenuListener) {
            OnCurveTouchListener touches = touchListener instanceof LineMenuRelay
                    ? ((LineMenuRelay) touchListener).touches : touchListener;
            setOnCurveTouchListener(new LineMenuRelay(touches, (SingleLineMenuListener) host));
        }
    }

    /** Hands curve touches to one listener and pattern-line menus to another. */
    private static class LineMenuRelay implements OnCurveTouchListener, SingleLineMenuListener {
        final OnCurveTouchListener touches;
        final SingleLineMenuListener lineMenu;

        LineMenuRelay(OnCurveTouchListener touches, SingleLineMenuListener lineMenu) {
            this.touches = touches;
            this.lineMenu = lineMenu;
        }

        @Override
        public void onCurveTouch(CurveView view, int index, MotionEvent event) {
            if (touches != null) {
                touches.onCurveTouch(view, index, event);
            }
        }

        @Override
        public void onSingleLineMenuShow(BaseLine line) {
            lineMenu.onSingleLineMenuShow(line);
        }
    }
}
