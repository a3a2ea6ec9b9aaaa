/*
 * Record of one cell with an int id, an int type and a data payload. It has no setters. The nested
 * adapter serves an array of these records as table cells: each item's id becomes its cell type
 * and its type becomes its cell width.
 */
package unnamed;

/**
 * Row cell item
 *
 * @param <T>
 */
public class CellItem<T> {
    private int id;
    private int type;
    private T data;

    public CellItem(int id, int type, T data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    /**
     * The id is stored as an int and widened here, so the cast back in getCellType loses nothing.
     */
    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    /**
     * Row cell adapter
     *
     * @param <CellVH> Cell ViewHolder
     */
    public static abstract class CellItemAdapter<T, CellVH extends CellViewHolder> extends CellAdapter<CellVH> {

        /**
         * The varargs array is kept as passed. When it is null, getCount reports 0, but the
         * indexed accessors would still dereference it.
         */
        private CellItem<T>[] items;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @SafeVarargs
        public CellItemAdapter(CellItem<T>... cellItems) {
            this.items = cellItems;
        }

        @Override
        public int getCellWidth(int position) {
            // The item's type value is used as the cell width.
            return items[position].getType();
        }

        public CellItem<T> getItemAt(int position) {
            return items[position];
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public int getCellType(int position) {
            return (int) items[position].getId();
        }
    }
}
