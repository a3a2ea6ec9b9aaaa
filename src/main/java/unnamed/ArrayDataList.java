/*
 * Extends ExtDataTable with a protected vector of StringArrayDataTable entries.
 */
package unnamed;

import java.util.Vector;

public class ArrayDataList extends ExtDataTable {

    protected Vector<StringArrayDataTable> items;
}
