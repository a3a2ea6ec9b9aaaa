package unnamed;

import java.util.Vector;

/**
 * An ordered list of labels (names, codes, ids, menu and server entries), with the Vector calls
 * the menu, tab and curve code use and a few label-typed shortcuts.
 */
public class LabelList extends Vector<Object> {

    public LabelList() {
        super();
    }

    public LabelList(int capacity) {
        super(capacity);
    }

    public void addLabel(String label) {
        addElement(label);
    }

    /**
     * Inserts the label at the index, moving later labels up by one.
     */
    public void add(String label, int index) {
        insertElementAt(label, index);
    }

    public String getItem(int index) {
        return (String) elementAt(index);
    }

    public Object itemAt(int index) {
        return elementAt(index);
    }

    public int getSize() {
        return size();
    }

    /**
     * Index of the first label equal to the given one, or -1.
     */
    public int findIndex(String label) {
        return indexOf(label);
    }
}
