/*
 * Base for handlers that react to cursor movement on a curve graph. refresh runs the three steps
 * in a fixed order, and the steps write into the shared CfqState that hasCfq and getCfqLabels
 * read. curveGraph is set by subclasses.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphMovingBase {

    protected CurveGraph curveGraph;
    protected CfqState state;

    public GraphMovingBase() {
        this.state = new CfqState();
    }


    public void refresh(int windowPos, float rawValue) {
        onPositionChanged(windowPos);
        onValueChanged(windowPos, rawValue);
        updateCfqLabels(windowPos);
    }

    public abstract void onPositionChanged(int windowPos);

    public abstract void onValueChanged(int windowPos, float rawValue);

    public abstract void updateCfqLabels(int windowPos);

    public boolean hasCfq() {
        if(this.state.valid && this.state.labels != null && (!this.state.labels.isEmpty())) {
            return true;
        }

        return false;
    }

    public List<String> getCfqLabels() {
        // Returns the live list, which changes on the next refresh.
        return this.state.labels;
    }

    public CurveUnit getCurveUnit2() {
        // Throws NullPointerException, rather than returning null, when no graph is set or its
        // host is not a CurveUnit.
        if (this.curveGraph == null || !(this.curveGraph.getHostUnit() instanceof CurveUnit)) {
            throw new NullPointerException("getCurveUnit() return null!");
        }
        return (CurveUnit)this.curveGraph.getHostUnit();
    }

    public static class CfqState {
        public boolean valid;
        public List<String> labels;

        public CfqState() {
            this.valid = false;
            this.labels = new ArrayList<>();
        }
    }

}
