/*
 * Tracks strings already seen in a list, so each lookup scans every item.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SeenItemSet {
    private List<String> items = new ArrayList<String>();

    /**
     * 清空
     */
    public void clear() {
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<String>();
        }
    }

    /**
     * Returns true when item was already present and false when it was just added, the reverse of
     * Set.add; a null item is stored and matched like any other.
     */
    public boolean addIfAbsent(String item) {
        if (items == null) {
            items = new ArrayList<>();
        }

        if (items.contains(item)) {
            //集合已经包含了这个元素
            return true;
        } else {
            //集合中不包含这个元素
            items.add(item);
            return false;
        }
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }
}
