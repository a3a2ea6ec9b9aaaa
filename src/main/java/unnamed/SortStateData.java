package unnamed;

/**
 * Sort state of one quote table, kept in ColumnDragableTable's map by control id: the order (0
 * descending, 1 ascending), the sorted column id (-1 for none), the column key and the request
 * text ("sortorder=..\nsortid=..") that the table sends with its next request.
 */
public class SortStateData {
    private int sortOrder;
    private int sortId;
    private String sortColumn;
    private String sortText;
    private int extraSortId;

    public SortStateData(int sortOrder, int sortId, String sortColumn, String sortText) {
        this(sortOrder, sortId, sortColumn, sortText, -1);
    }

    public SortStateData(int sortOrder, int sortId, String sortColumn, String sortText, int extraSortId) {
        update(sortOrder, sortId, sortColumn, sortText, extraSortId);
    }

    public void update(int sortOrder, int sortId, String sortColumn, String sortText, int extraSortId) {
        this.sortOrder = sortOrder;
        this.sortId = sortId;
        this.sortColumn = sortColumn;
        this.sortText = sortText;
        this.extraSortId = extraSortId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getSortId() {
        return sortId;
    }

    /** The sorted column is the column id, -1 when the table is unsorted. */
    public int getSortColumn() {
        return sortId;
    }

    public String getSortText() {
        return sortText;
    }
}
