/*
 * Holds a form reply's control texts keyed by control id. setData fills the text table and its
 * count, and every getter reads that same table.
 */
package unnamed;

import java.util.Hashtable;

/** A form reply (code 1): the controls of a page, by control id, with colour and type. */
public class DataPacket extends ResponseData {

    public int ctrlCount;
    public int focusIndex;
    public Hashtable<Integer, String> contentTable;
    public Hashtable<Integer, Integer> colorTable;
    public Hashtable<Integer, Integer> typeTable;

    /**
     * ctrlCount follows the table's size; a null table gives 0.
     */
    public void setData(Hashtable<Integer, String> data) {
        this.contentTable = data;
        this.ctrlCount = data == null ? 0 : data.size();
    }

    /**
     * Null when no table is set or the id is absent. The four getters below return this same
     * lookup.
     */
    public String getValue(int id) {
        return contentTable == null ? null : contentTable.get(id);
    }

    public String getValueById(int id) {
        return getValue(id);
    }

    public String getFieldValue(int id) {
        return getValue(id);
    }

    public String getField(int id) {
        return getValue(id);
    }

    public String getString(int id) {
        return getValue(id);
    }
}
