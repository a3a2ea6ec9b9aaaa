package unnamed;

import android.view.ViewGroup;

/**
 * Row cell adapter
 *
 * @param <CellVH>
 */
public abstract class CellAdapter<CellVH extends CellViewHolder> extends ViewHolderAdapter {

    /**
     * Get column span for current row
     *
     * @return column span
     */
    public int getColumnSpan() {
        // By default a cell spans one column.
        return 1;
    }

    /**
     * get current cell width
     *
     * @param position
     */
    public abstract int getCellWidth(int position);

    /**
     * get current cell type for multiple type cell.
     *
     * @param position
     */
    public abstract int getCellType(int position);

    public abstract void onBindCell(CellVH holder, int position);

    public abstract CellVH onCreateCell(ViewGroup parent, int viewType);

    public final CellVH createCellHolder(ViewGroup parent, int viewType) {
        return onCreateCell(parent, viewType);
    }

    public final void bindCell(CellVH holder, int position) {
        // The cell type is stored before onBindCell, so subclasses can read it from the holder
        // while binding.
        holder.setCellType(getCellType(position));
        onBindCell(holder, position);
    }

    @Override
    public ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createCellHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindViewHolder(ItemHolder holder, int position) {
        // The unchecked cast holds only for holders created by this adapter's createViewHolder.
        bindCell((CellVH) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getCellType(position);
    }

    @Override
    public int getViewTypeCount() {
        // The number of view types follows the number of items, so each position can have its own
        // type.
        return getCount();
    }
}
