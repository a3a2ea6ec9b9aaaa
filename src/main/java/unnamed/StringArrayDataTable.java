/*
 * Stores parsed list data as named String-array columns, with itemCount and arrayCount set
 * directly by the processors; getValues, getColumnData, getRowCount and getColumnCount are aliases
 * of getArray and the two counters.
 */
package unnamed;

import java.util.Hashtable;

public class StringArrayDataTable extends ExtDataTable {

    protected int arrayCount;
    protected int itemCount;

    protected Hashtable<String,String[]> arrays;

    public String[] getArray(String key) {
        // Returns null when no columns were attached, the table is empty, or the key is absent.
        if(arrays != null && arrays.size() > 0) {
            Object obj = arrays.get(key);
            if(obj instanceof String[]) {
                return (String[])obj;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getArrayCount() {
        return arrayCount;
    }

    /** The same as getArray: the news lists read a column by this name too. */
    public String[] getValues(String key) {
        return getArray(key);
    }

    public String[] getColumnData(String key) {
        return getArray(key);
    }

    public int getRowCount() {
        return itemCount;
    }

    public int getColumnCount() {
        return arrayCount;
    }
}
