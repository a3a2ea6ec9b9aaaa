/*
 * Holds parallel arrays of display strings and colour ints. The getters return the very arrays
 * passed to the constructor, so later changes by any holder show through; toString prints both
 * arrays and the dirty flag.
 */
package unnamed;

import java.util.Arrays;

public class BasePankouDataModel {
    private String[] values;
    private int[] colors;
    private boolean dirty = false;

    public BasePankouDataModel(String[] values, int[] colors){
        this.values = values;
        this.colors = colors;
    }

    public String[] getValues() {
        return values;
    }

    public int[] getColors() {
        return colors;
    }

    @Override
    public String toString() {
        return "BasePankouDataModel{" +
                "value=" + Arrays.toString(values) +
                ", color=" + Arrays.toString(colors) +
                ", dirty=" + dirty +
                '}';
    }
}
