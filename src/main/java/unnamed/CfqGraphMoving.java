/*
 * Moves the floaters of a curve graph as its selected key point is dragged, and works out the
 * labels shown for the window position. onValueChanged maps the key point's x to an axis slot of
 * the current zoom page. It moves the left floater between positions 0 and 2 depending on whether
 * that slot is in the first quarter, and the right floater between 1 and 4 depending on whether
 * the point is in the top quarter of the curve height. updateCfqLabels matches the indices held by
 * series 36865 against the window position's timestamp and writes the matching labels into the
 * shared state. Both read the graph given to the constructor, and the base class's refresh calls
 * them in that order after onPositionChanged.
 */
package unnamed;

import com.evtanix.android.component.curve.patternline.LinePoint;
import com.evtanix.android.component.curve.view.CurveFloater;

import java.util.ArrayList;
import java.util.List;

public class CfqGraphMoving extends GraphMovingBase {
    public CfqGraphMoving(CurveGraph curveGraph) {
        super();
        // A null graph is rejected at construction with NullPointerException, and this class never
        // reassigns curveGraph afterwards.
        if(curveGraph == null) {
            throw new NullPointerException("curveGraph can not be null!");
        }
        this.curveGraph = curveGraph;
    }

    /**
     * Does nothing here, but refresh still calls it before onValueChanged and updateCfqLabels.
     */
    @Override
    public void onPositionChanged(int windowPos) {

    }

    @Override
    public void onValueChanged(int windowPos, float rawValue) {
        if(this.curveGraph == null) {
            return;
        }
        // getCurveUnit2 throws NullPointerException when the host is not a CurveUnit, so this line
        // can throw before the positions check is reached.
        int pageZoomIndex = this.getCurveUnit2().getPageZoomIndex();
        List<int[]> positions = this.curveGraph.getUnit().getAxisPosList();
        if(positions != null && !positions.isEmpty()) {
            // A zoom index outside the list returns quietly instead of throwing
            // IndexOutOfBoundsException from get.
            if(pageZoomIndex < 0 || pageZoomIndex >= positions.size()) {
                return ;
            }
            int[] axisPos = positions.get(pageZoomIndex);
            int length = axisPos.length;
            if(this.curveGraph.getSelectedLine() == null) {
                return;
            }
            LinePoint point = this.curveGraph.getSelectedLine().getSelectedKeyPoint();
            if(point == null){
                return  ;
            }
            float touchX = point.getXCoordinate();
            float touchY = point.getYCoordinate();
            // Turns the point's x into an index into axisPos, using the graph's left edge and
            // width.
            int index = PatternLineFactory.clampedIndexAtX(axisPos, touchX, this.curveGraph.left, this.curveGraph.getWidth());
            CurveFloater leftFloater = this.curveGraph.getLeftFloater();
            if(leftFloater != null && leftFloater.isHighlighted()) {
                if(leftFloater.getPosition() == 2) {
                    // With 100 slots the threshold is 25: from position 2, index 25 or more moves
                    // the floater to 0; from position 0, index 24 or less moves it to 2. Any other
                    // position is left as it is.
                    if(index >= length * 0.25) {
                        leftFloater.setPosition(0);
                    }
                }
                else if(leftFloater.getPosition() == 0 && index < length * 0.25) {
                    leftFloater.setPosition(2);
                }
            }

            CurveFloater rightFloater = this.curveGraph.getRightFloater();
            if(rightFloater != null && rightFloater.isHighlighted()) {
                // touchY minus top is the point's depth inside the curve area. On a 200 px curve,
                // a depth under 50 gives position 1 and anything else gives 4. Unlike the left
                // floater, the right floater is set on every call while it is highlighted.
                if(touchY - this.curveGraph.top < this.curveGraph.getCurveHeight() * 0.25) {
                    rightFloater.setPosition(1);
                }
                else {
                    rightFloater.setPosition(4);
                }
            }

            return;
        }
    }

    @Override
    public void updateCfqLabels(int windowPos) {
        CurveData curveData;
        CurveLineSet curveLineSet;
        CurveData.CurveSeries holderSeries;
        // valid is cleared first, so every early return below leaves hasCfq false even though the
        // old labels stay in the list.
        this.state.valid = false;
        // Only a KlineUnit host with a window position other than -1 gets past this check.
        if(this.curveGraph != null && (this.getCurveUnit2() instanceof KlineUnit)) {
            if(windowPos == -1) {
                return;
            }
        }
        else {
            return;
        }
        curveData = this.curveGraph.getCurveObj();
        curveLineSet = this.curveGraph.getGraphModel();
        if(curveData != null && curveLineSet != null) {
            // The values of series 1 are compared against in both matching modes below.
            CurveData.CurveSeries  timeStampSeries = curveData.getSeries(1);
            double[] timestampArray = null;

            if(timeStampSeries != null) {
                timestampArray = timeStampSeries.getValues();
            }

            if(timestampArray == null  ||  timestampArray.length == 0  ) {
                AppLog.logError("GraphMovingImp", "setCFQState():dateArray is null");
                return;
            }

            int startX = curveLineSet.getStartIndex();
            int endX = curveLineSet.getEndIndex();
            // The last visible index is endX-1, so an end index of 0 leaves nothing to match.
            if(endX == 0) {
                return;
            }
            holderSeries = curveData.getSeries(36865);
            if(holderSeries == null) {
                return;
            }

            ArrayList<Integer> matchedIndices = new ArrayList<>();
            double timeStampStart = timestampArray[startX];
            double timeStampEnd = timestampArray[endX-1];
            // windowPos counts from startX and is capped at the last visible index: startX 40,
            // endX 100 and windowPos 70 give min(110, 99) = 99.
            int windowIndex = Math.min(windowPos+startX,endX -1);
            double  windowPosTimeStamp = timestampArray[windowIndex];
            int period = this.getCurveUnit2().getPeriod();
            CurveData.AxisIndexHolder holder = null;
            if(holderSeries.getHolder() instanceof CurveData.AxisIndexHolder) {
                holder = (CurveData.AxisIndexHolder)holderSeries.getHolder();
                int[] indices = holder.getIndices();
                if(indices != null && indices.length > 0) {
                    // These periods match the window's day exactly, the others any index inside the visible range
                    if(period < 5 || period >= 10 && period<= 11) {
                        for (int i = 0; i < indices.length; ++i) {
                            int value = indices[i];
                            // The window timestamp is divided by 10000 and truncated before
                            // comparing, so 12345678.0 compares as 1234. The break keeps only the
                            // first equal entry.
                            if (value == (int) (windowPosTimeStamp / 10000)) {
                                matchedIndices.add(i);
                                break;
                            }
                        }
                    }
                    else {
                        for (int i = 0; i < indices.length; ++i) {
                            int value = indices[i];
                            // An entry inside the visible timestamp range is kept only if
                            // findIndexOfValue, searching startX to endX-1, puts it at the window
                            // index. Unlike the other branch, several entries can match here.
                            if(value >= timeStampStart && value <= timeStampEnd) {
                                if(CurveHelper.findIndexOfValue(startX, endX-1, timestampArray, value) == windowIndex) {
                                    matchedIndices.add(i);
                                }
                            }
                        }
                    }
                }
            }
            // Without a holder or a label array the list is not cleared, so earlier labels stay in
            // it while valid is false.
            if(this.state != null && holder != null) {
                String[] labels = holder.getLabels();
                if(labels != null && labels.length > 0) {
                    this.state.labels.clear();
                    for(int i = 0; i < matchedIndices.size(); i++){
                        int labelIndex = matchedIndices.get(i);
                        // Matched indices past the end of labels are skipped. valid becomes true
                        // only when at least one label is added.
                        if (labels.length > labelIndex) {
                            this.state.valid = true;
                            String label = labels[labelIndex];
                            // A trailing $ is removed, so "AB$" becomes "AB". A null label is
                            // added as null.
                            if (label != null && label.endsWith("$")) {
                                label = label.substring(0, label.length() - 1);
                            }
                            this.state.labels.add(label);
                        }
                    }
                }
            }
        }
    }
}
