/*
 * A curve graph that places a mark layer and an info layer over its own area, draws the zoom
 * navigator and mark, and turns touches into integer codes for the touch listener. layoutScales
 * puts both layers at the graph origin. While the mark layer's state is 0, the info layer moves
 * right by the mark layer's gap, and when a mark layer exists the info layer is narrowed by its
 * width. On ACTION_UP, dispatchTouchEvent tests in order: the fenshiMark area, long-press, scroll
 * or multi-touch, the navigator, the mark layer, and then a plain click. Events it does not
 * consume go to the superclass.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveCursor;
import com.evtanix.android.component.curve.view.CurveScale;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;

public class CurveCursorView extends CurveGraph {
    public CurveCursorView(CurveCursor.Mode paramMode, int paramInt1, int paramInt2) {
        super(paramMode, paramInt1, paramInt2);
    }

    @Override
    protected void layoutScales() {
        super.layoutScales();
        if (this.markLayer != null) {
            this.markLayer.setCanvasSize(this.canvasWidth, this.canvasHeight);
            this.markLayer.layout(0, 0);
            // Position is copied after layout(0, 0), so the layer sits at the graph's top-left
            // corner.
            this.markLayer.left = this.left;
            this.markLayer.top = this.top;
        }

        if (this.infoLayer != null) {
            this.infoLayer.setCanvasSize(this.canvasWidth, this.canvasHeight);
            this.infoLayer.layout(0, 0);
            this.infoLayer.left = this.left;
            this.infoLayer.top = this.top;
            if (this.markLayer != null) {
                if (this.markLayer.getState() == 0) {
                    this.infoLayer.left += this.markLayer.getStyle().gap;
                }

                // The width is reduced whenever a mark layer exists, whatever its state.
                this.infoLayer.width = this.width - this.markLayer.width;
            }
        }

    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        paramCanvas.save();
        // The translate makes drawMark and the mark layer redraw use graph-relative coordinates
        // until the restore below.
        paramCanvas.translate((float) this.left, (float) this.top);
        if (this.zoomListener != null) {
            // When hasBitTwo is set, i and j are both width / 8; otherwise they are width / 4 and
            // width / 5. A width of 800 gives 100 and 100, or 200 and 160.
            boolean paramint = CurveResourceConfig.hasBitTwo(this.getUnit().marketType);
            int i = width / (paramint ? 8 : 4);
            int j = width / (paramint ? 8 : 5);
            zoomListener.drawBitmap(this.left, this.top, this.width, this.height, i, j, paramCanvas);
        }

        this.drawMark(this.left, this.top, paramCanvas);
        // The cast requires the mark layer to be a CurveButton.
        if (this.markLayer != null) {
            ((CurveButton) this.markLayer).redraw(paramCanvas);
        }

        paramCanvas.restore();
    }

    @Override
    protected void onDrawExtra(Canvas canvas) {
        if (this.infoLayer != null) {
            // The info layer is disabled while the mark layer's state is 0 and enabled otherwise,
            // and this is decided again on each redraw.
            if (this.markLayer != null && this.markLayer.getState() == 0) {
                this.infoLayer.setEnabled(false);
            } else {
                this.infoLayer.setEnabled(true);
            }
            this.infoLayer.redraw(canvas);
        }
    }

    @Override
    protected void onLayoutChanged() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null)
            return false;
        int action = event.getAction();
        CurveUnit unit = getUnit();
        float x = event.getX();
        float y = event.getY();
        // Recomputed on every event before handleTouchState, so the later branches see this
        // event's position.
        this.isTouchInGraph = containsPoint(x, y);
        handleTouchState(event);
        // A pending marker draw is consumed once: the flag is cleared and the unit is redrawn.
        if (this.drawMarkerEnabled) {
            this.drawMarkerEnabled = false;
            unit.notifyDraw();
        }
        if (this.isTouchInGraph)
            setCursorEnabled(false);
        if (this.isTouchInGraph && this.touchListener != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (onPatternLineMove(x, y)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release over the fenshiMark area, the expand state is toggled, logged,
                    // and reported with fenshiMark.index.
                    if (fenshiMark != null && fenshiMark.state == 0) {
                        if (onPatternLineMove(x, y)) {
                            isFenshiExpand = !isFenshiExpand;
                            reportExpandState(isFenshiExpand);
                            touchListener.onCurveTouch(this, fenshiMark.index, event);
                            return true;
                        }
                    }
                    // Gestures end here with the move flags reset, so no click code is sent for
                    // them.
                    if (unit.isLongPressed() || unit.isScrolling() || unit.isMultiPoint()) {
                        this.isTouchInGraph = false;
                        this.isMoved = false;
                        return super.dispatchTouchEvent(event);
                    }
                    // Click codes are only sent when the finger moved or the cursor is hidden.
                    // Otherwise the release only hides the cursor and goes to the superclass.
                    if (this.isMoved || !unit.isCursorVisible()) {
                        this.isTouchInGraph = false;
                        if (this.zoomListener != null && this.zoomListener.state == 0) {
                            int naviWidth = this.zoomListener.getWidth();
                            int naviHeight = this.zoomListener.getHeight2();
                            int naviX = this.zoomListener.getOffsetX();
                            int naviY = this.zoomListener.getOffsetY();
                            if (x >= naviX && x <= naviX + naviWidth && y >= naviY && y <= naviY + naviHeight) {
                                // touch on the navigator
                                this.touchListener.onCurveTouch(this, 17, event);
                                return true;
                            }
                        }
                        if (this.markLayer != null && this.markLayer.getState() == 0) {
                            if (this.markLayer.containsPoint(x, y)) {
                                // touch on the mark layer
                                this.touchListener.onCurveTouch(this, 18, event);
                                return true;
                            }
                        }
                        if (!this.isMoved) {
                            // plain click
                            this.touchListener.onCurveTouch(this, 4, event);
                        }
                    } else {
                        unit.notifyCursorVisible2(false, 0L);
                        this.isTouchInGraph = false;
                        return super.dispatchTouchEvent(event);
                    }
                    // Consumed even when nothing was hit, for example after a move.
                    return true;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * The hit area extends the fenshiMark box by a third of its width to the left and a third of
     * its height above. A left of 100 and a width of 30 accept x from 90 to 130.
     */
    private boolean onPatternLineMove(float x, float y) {
        if (fenshiMark != null && fenshiMark.getState() == 0) {
            int dw = fenshiMark.getWidth();
            int dh = fenshiMark.getHeight2();
            int dx = fenshiMark.left;
            int dy = fenshiMark.top;
            if (x >= dx - dw / 3 && x <= dx + dw && y >= dy - dh / 3
                    && y <= dy + dh)
                return true;
        }
        return false;
    }

    @Override
    protected void layout(int widthSpec, int heightSpec) {
        // The width before super.layout is kept to detect a change of width.
        int oldWidth = width;
        super.layout(widthSpec, heightSpec);
        // Only in landscape, and only when the width changed, are the kline range and scale points
        // rebuilt for the new width.
        if (HexinUtils.isLandscape()) {
            if (oldWidth != width) {
                getUnit().setKlineData(graphModel, getCurveObj(), false);
                for (CurveScale scale : getScales()) {
                    scale.bindPoints(graphModel);
                }
            }
        }
    }

    /**
     * Logs one of two event names, depending on whether the mark was expanded or folded.
     */
    private void reportExpandState(boolean isExpand) {
        EQBasicStockInfo info = getUnit().getStockInfo();
        if (isExpand) {
            BehaviorTracker.logStockNamed("zhankai",  info, true);
        } else {
            BehaviorTracker.logStockNamed("shouqi",  info, true);
        }
    }
}
