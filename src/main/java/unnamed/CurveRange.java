package unnamed;

/**
 * A value range of a chart axis: upper and lower bound and the middle (reference) value, e.g.
 * the previous settlement price a time-share axis is centred on.
 */
public class CurveRange {

    private float max;
    private float min;
    private float middle;

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMiddle() {
        return middle;
    }

    public void setMiddle(float middle) {
        this.middle = middle;
    }

    public void setRange(float max, float min) {
        this.max = max;
        this.min = min;
    }

    public void reset() {
        max = 0;
        min = 0;
        middle = 0;
    }
}
