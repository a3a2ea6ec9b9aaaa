/*
 * Mutable holder for a float lower and upper price bound, each -1 until its setter is called.
 */
package unnamed;

/**
 * 封装了价格区间。
 */
public class PriceRange {
    private float lowerBound = -1.0F;
    private float upperBound = -1.0F;

    public void setLowerBound(float value) {
        lowerBound = value;
    }

    public float getLowerBound() {
        return lowerBound;
    }

    public void setUpperBound(float value) {
        upperBound = value;
    }

    public float getUpperBound() {
        return upperBound;
    }
}
