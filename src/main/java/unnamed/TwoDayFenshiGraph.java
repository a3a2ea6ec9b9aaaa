/*
 * Computes the horizontal pixel position of each point on a two-day time-share curve, and takes
 * over touches for one cursor type. onLayoutChanged reads the per-day point counts from the curve
 * model and appends a block of reserved points. It stores that extended array on the unit, asks
 * the unit to distribute space, and writes one array of x positions into the unit's axis position
 * list.
 */
package unnamed;

import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveCursor;

import java.util.Arrays;
import java.util.List;

public class TwoDayFenshiGraph extends CurveGraph {
    public TwoDayFenshiGraph(CurveCursor.Mode mode, int width, int height) {
        super(mode, width, height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside the graph, or with a cursor type other than 20, the base class handles the
        // event. Otherwise every event is consumed, and the listener is told only on ACTION_UP.
        if (!this.containsPoint(ev.getX(), ev.getY()) || mCursorType != 20) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && mOnCurveTouchListener != null) {
            mOnCurveTouchListener.onCurveTouch(this, mCursorType, ev);
        }
        return true;
    }

    @Override
    protected void onLayoutChanged() {
        if (width <= 0 || height <= 0) {
            return;
        }

        final CurveUnit unit = getUnit();
        int mPageZoomIndex = unit.getPageZoomIndex();
        final List mAxisPosList = unit.getAxisPosList();
        final CurveData curveObj = getCurveObj();
        if (curveObj == null || curveObj.getModel() == null) {
            return;
        }
        final int[] everyDayPointsCount = curveObj.getModel().getEveryDayPointsCount();
        if (everyDayPointsCount == null) {
            return;
        }
        int horiPoints = 0;
        int addYudu = 0;
        int curFenshiTotalPointCount = CurveHelper.getVisibleCount(curveObj);
        AppLog.logInfo("TwoDayFenshiGraph", "curFenshiTotalPointCount="
                + curFenshiTotalPointCount);
        // The reserved count is about half the visible count: 240 visible gives 121, and 241 gives
        // 122.
        if ((curFenshiTotalPointCount % 2) == 0) {
            addYudu = CurveHelper.getVisibleCount(curveObj) / 2 + 1;
        } else {
            addYudu = CurveHelper.getVisibleCount(curveObj) / 2 + 2;
        }

        // 在每日点数后追加预留点数
        int length = everyDayPointsCount.length + 1;
        int[] temp = new int[length];
        System.arraycopy(everyDayPointsCount, 0, temp, 0,
                everyDayPointsCount.length);
        temp[everyDayPointsCount.length] = addYudu;
        unit.setEveryDayPointsCount(temp);

        AppLog.logInfo("TwoDayFenshiGraph", "everyDayPointsCount=" + Arrays.toString(temp));

        // Example: 482 model points plus 122 reserved give 604 slots. A total of 0 falls back to
        // 50 slots, and a valid-day count of 0 falls back to 2.
        horiPoints = curveObj.getModel().getTotalPointCount() + addYudu;
        int mEverValidDayCount = curveObj.getModel().getValidDayCount();

        if (horiPoints == 0) {
            horiPoints = 50;
        }
        if (mEverValidDayCount == 0) {
            mEverValidDayCount = 2;
        }
        if (mAxisPosList != null && mAxisPosList.size() == horiPoints) {
            AppLog.logInfo("AM_CURVE",
                    "TwoDayFenshiGraph_horiPoints == mAxisPosList.size=="
                            + horiPoints);
            return;
        }

        unit.distributeSpace(mPageZoomIndex, horiPoints);

        int[] pos = new int[horiPoints];
        // 一个点的宽度
        final float space = 1.0f * width / horiPoints;
        float startX = space / 2;

        int index = 0;
        // Only the first mEverValidDayCount entries of temp are walked. The reserved block at the
        // end is placed only when that count exceeds the number of real days, and slots not
        // reached stay 0.
        for (int i = 0; i < mEverValidDayCount && i < temp.length; i++) {
            int pointCount = temp[i];

            for (int j = 0; j < pointCount; j++) {
                pos[index] = Math.round(startX);
                startX += space;
                index++;
            }
        }
        AppLog.logInfo("AM_CURVE", "TwoDayFenshiGraph calculateAxisPos(),"
                + " fenshi: horiPoints=" + horiPoints + ", width=" + width);
        mAxisPosList.clear();
        mAxisPosList.add(pos);
    }
}
