/*
 * Computes the horizontal pixel position of each time-share point from this graph's width and
 * publishes the positions through the owning unit's axis position list. It also intercepts touches
 * while index is 20. FenshiCurveUnit calls onLayoutChanged after each data update, before the
 * scales rebind.
 */
package unnamed;

import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveCursor;

import java.util.List;

/**
 * 分时曲线的横坐标布局类，对横坐标位置进行自动计算
 */
public class FenshiAxisGraph extends CurveGraph {
    public FenshiAxisGraph(CurveCursor.Mode mode, int textColor, int axisColor) {
        super(mode, textColor, axisColor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 对touch事件进行过滤
        this.isTouchInGraph = this.containsPoint(event.getX(), event.getY());

        // While the touch is inside the graph and index is 20, every action is consumed. Only
        // ACTION_UP is forwarded to the listener, which FenshiCurveUnit answers with a refresh.
        if (this.isTouchInGraph && this.index == 20) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // 向上传递fenshi 前后点调整完毕的事件
                if (this.touchListener != null) {
                    this.touchListener.onCurveTouch(this, this.index, event);
                }
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayoutChanged() {
        // Nothing is computed until both width and height are positive.
        if (this.width > 0 && this.height > 0) {
            CurveUnit unit = this.getUnit();
            int styleType = unit.getPageZoomIndex();
            List<int[]> mAxisPosList = unit.getAxisPosList();
            int horiPoints = CurveHelper.getVisibleCount(getCurveObj());
            // With no visible points, the default count of 242 is used so positions can still be
            // laid out.
            if (horiPoints == 0) {
                horiPoints = 242;
                AppLog.logInfo("AM_CURVE", "FenshiGraphcalculateAxisPos: horiPoints get fenshi Defualt data point=" + horiPoints);
            } else {
                AppLog.logInfo("AM_CURVE", "FenshiGraphcalculateAxisPos: horiPoints get fenshi data point=" + horiPoints);
            }
            if (mAxisPosList != null && mAxisPosList.size() == horiPoints) {
                AppLog.logInfo("AM_CURVE", "FenshiGraph_horiPoints == mAxisPosList.size==" + horiPoints);
                return;
            }
            unit.distributeSpace(styleType, horiPoints);
            // 等间距计算各点横坐标，放大1000倍以减小整数除法误差
            int[] result = new int[horiPoints];
            // Positions are kept in thousandths and spread over horiPoints + 1 gaps, so neither
            // edge holds a point. E.g. width 484 and 242 points give interval 1991, then
            // positions 1, 3, 5. A single point gets interval 0 and sits at 0.
            int interval = horiPoints > 1 ? this.width * 1000 / (horiPoints + 1) : 0;
            int pos = interval;
            for (int i = 0; i < horiPoints; i++) {
                result[i] = pos / 1000;
                pos += interval;
            }
            AppLog.logInfo("AM_CURVE", "FenshiGraph calculateAxisPos(), fenshi: horiPoints=" + horiPoints + ", width=" + this.width);
            if (mAxisPosList == null) {
                return;
            }
            // The list is cleared and then holds just this one array of positions.
            mAxisPosList.clear();
            mAxisPosList.add(result);
        }
    }
}
