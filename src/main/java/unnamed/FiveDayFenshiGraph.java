/*
 * A five-day intraday graph that handles taps itself and lays out its own x axis.
 * dispatchTouchEvent keeps events inside its area when index is 20 and passes the tap release to
 * the touch listener. onLayoutChanged builds a slot count per day from the series' day point
 * counts plus one for today and stores them on the unit. When the slot total needs a new layout,
 * it replaces the axis list with evenly spaced x positions.
 */
package unnamed;

import android.view.MotionEvent;

import com.evtanix.android.component.curve.view.CurveCursor;

import java.util.Arrays;
import java.util.List;

public class FiveDayFenshiGraph extends CurveGraph {

    public FiveDayFenshiGraph(CurveCursor.Mode mode, int waveSpeed, int height) {
        super(mode, waveSpeed, height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Inside the graph with index 20, every event is consumed. Only ACTION_UP
        // reaches the touch listener. Anything else goes to the superclass.
        if(!this.containsPoint(event.getX(), event.getY()) ||  this.index != 20) {
            return super.dispatchTouchEvent(event);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP && this.touchListener != null) {
            this.touchListener.onCurveTouch(this, this.index, event);
            return true;
        }
        return true;
    }

    @Override
    protected void onLayoutChanged() {
        // Rebuilds the axis positions: one slot for each point of the earlier days, then today's
        // slots for the session, which today's points begin.
        if(width > 0 && height > 0) {
            CurveUnit unit = this.getUnit();
            int zoomIndex = unit.getPageZoomIndex();
            List<int[]> axisPosList = unit.getAxisPosList();
            CurveData curveData = this.getCurveObj();
            if(curveData != null) {
                CurveData.CurveSeries series = curveData.getPrimarySeries();
                if(series != null) {
                    int days = series.getDayCount();
                    int[] points = series.getDayPointCounts();
                    // At least days entries are needed in points, because the last days of them
                    // are copied. With fewer entries the layout is left untouched.
                    if(points != null && points.length >= days && days >= 0) {
                        int todayPoints = CurveHelper.getVisibleCount(curveData);
                        AppLog.logInfo("FiveDayFenshiGraph", "curFenshiTotalPointCount=" + todayPoints);
                        // Today gets one slot per 5 points, plus 1 when the count divides evenly
                        // and plus 2 otherwise: 300 points give 61 slots and 302 give 62.
                        if(todayPoints % 5 == 0) {
                            todayPoints = todayPoints / 5 + 1;
                        }
                        else {
                            todayPoints = todayPoints / 5 + 2;
                        }
                        int[] everyDayPointsCount = new int[days+1];
                        // points [a,b,c,d,e,f] with days 4 copies [c,d,e,f], and today's count is
                        // appended to give [c,d,e,f,today].
                        System.arraycopy(points, points.length - days, everyDayPointsCount, 0, everyDayPointsCount.length - 1);
                        everyDayPointsCount[everyDayPointsCount.length - 1] = todayPoints;
                        unit.setEveryDayPointsCount(everyDayPointsCount);
                        AppLog.logInfo("FiveDayFenshiGraph", "everyDayPointsCount=" + Arrays.toString(everyDayPointsCount));
                        int basePoints = series.getBasePointCount();
                        // From here days is the visible day count and limits the fill loop, while
                        // everyDayPointsCount keeps its earlier length.
                        days = series.getVisibleDays();
                        int horiPoints = basePoints + todayPoints;
                        // A total of 0 falls back to 50 slots and 0 visible days to 5, so the slot
                        // width below is never a division by zero.
                        if(horiPoints == 0) {
                            horiPoints = 50;
                        }

                        if(days == 0) {
                            days = 5;
                        }

                        if(axisPosList != null && axisPosList.size() == horiPoints) {
                            AppLog.logInfo("AM_CURVE", "FiveDayFenshiGraph_horiPoints == mAxisPosList.size==" + horiPoints);
                            return;
                        }

                        unit.distributeSpace(zoomIndex, horiPoints);
                        int[] positions = new int[horiPoints];
                        // Each slot gets an equal share of the width, and positions sit at slot
                        // centres: width 600 with 60 slots gives 10 px slots at 5, 15, 25 and so
                        // on, rounded to ints.
                        float axissWidth = ((float)width) * 1 / horiPoints;
                        float x = axissWidth / 2.0f;
                        int pointIndex = 0;
                        // Slots are filled day by day, up to the visible day count or the number
                        // of counts, whichever is smaller. Positions after the last filled slot
                        // stay 0.
                        for (int day = 0; day < days && day < everyDayPointsCount.length; ++day) {
                            int dayPoints = everyDayPointsCount[day];
                            int j = 0;
                            while (j < dayPoints) {
                                positions[pointIndex] = Math.round(x);
                                x += axissWidth;
                                ++j;
                                ++pointIndex;
                            }
                        }

                        AppLog.logInfo("AM_CURVE", "FiveDayFenshiGraph calculateAxisPos(), fenshi: horiPoints=" + horiPoints + ", mWidth=" + width);
                        // The list ends up holding only this array, at index 0.
                        axisPosList.clear();
                        axisPosList.add(positions);
                    }
                }
            }
        }
    }
}
