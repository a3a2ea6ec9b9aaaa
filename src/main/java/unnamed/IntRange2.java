/*
 * Holds a minimum and a maximum integer, exposed only through getters.
 */
package unnamed;

public class IntRange2 {
    private int min;
    private int max;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
