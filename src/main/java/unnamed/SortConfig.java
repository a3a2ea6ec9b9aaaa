package unnamed;

import android.util.SparseArray;

/**
 * Statistics names of the sortable columns, by column id: sortNames for the quote tables,
 * chiCangSortNames for the position table. A column without a name is reported as "moren".
 */
public class SortConfig {
    public static final SparseArray<String> sortNames = new SparseArray<String>();
    public static final SparseArray<String> chiCangSortNames = new SparseArray<String>();
}
