/*
 * List adapter whose rows each contain a sideways-scrolling strip of cells kept in line with the
 * table header. createRow records the parent list. bindRow takes that list's header RowScrollHost
 * both as the delegate for cell counts, widths and types and as the reference scroll offset. On
 * its first bind, each row host gets its own HeaderCellAdapter, which forwards cell creation and
 * binding to onCreateCell and onBindCell. Later binds reuse that adapter, store the new row
 * position in its column field, rebind it and scroll the row to the header's offset.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.view.table.compat.ColumnDragableListView;

/**
 * Table adapter with rows of scrollable cells
 *
 * @param <CellVH>
 * @param <RowVH>
 */
public abstract class TableBaseAdapter<RowVH extends RowViewHolder, CellVH extends CellViewHolder> extends ViewHolderAdapter {

    /**
     * Set in createRow. bindRow dereferences it, so a row must have been created before any bind.
     */
    private ColumnDragableListView table;

    public TableBaseAdapter() {
    }

    public abstract void onBindCell(CellVH row, int position, int column);

    public abstract void onBindRow(RowVH holder, int position);

    public abstract RowVH onCreateRow(ViewGroup parent, int viewType);

    public abstract CellVH onCreateCell(ViewGroup parent, int viewType);

    public abstract Object getRowItem(int position);

    public abstract Object getCellItem(int position, int column);

    /**
     * The row's own content is bound first, then its cell strip is wired to the header.
     */
    public final void bindRow(RowVH holder, int position) {
        onBindRow(holder, position);
        final RowScrollHost holdHost = holder.getRowHost();
        final RowScrollHost host = table.getListHeader();
        // The row host's adapter must be a HeaderCellAdapter or null; any other type fails this
        // cast.
        HeaderCellAdapter cellAdapter = (HeaderCellAdapter) holdHost.getCellAdapter();

        if (cellAdapter == null) {
            cellAdapter = new HeaderCellAdapter() {

                @Override
                public Object getItem(int position) {
                    // getColumn holds the row position stored by bindRow, so cell items are looked
                    // up per row.
                    return getCellItem(position, getColumn());
                }

                @Override
                public CellVH onCreateCell(ViewGroup parent, int viewType) {
                    CellVH cell = TableBaseAdapter.this.onCreateCell(parent, viewType);
                    cell.setItemViewType(viewType);
                    return cell;
                }

                @Override
                public void onBindCell(CellVH row, int position) {
                    // Key, type and position are set before sizing. The width comes from the
                    // header's delegate, so each cell matches its header column.
                    row.setItemKey(getItemId(position));
                    row.setCellType(getCellType(position));
                    row.setPosition(position);
                    View itemView = row.getItemView();
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    // A view without layout params gets new ones with wrap-content height.
                    if (params != null) {
                        params.width = getCellWidth(position);
                    } else {
                        params = new ViewGroup.LayoutParams(getCellWidth(position), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    itemView.setLayoutParams(params);
                    TableBaseAdapter.this.onBindCell(row, position, getColumn());
                }

            };
            // The row position is passed as the column. The header's cell adapter becomes the
            // delegate for counts, widths and types.
            cellAdapter.setColumn(position);
            cellAdapter.setDelegate(host.getCellAdapter());
            holdHost.setCellAdapter(cellAdapter);
            final View scrollableView = holdHost.getScrollableView();
            final int columnX = host.getScrollableViewScrollX();
            int scrollViewX = holdHost.getScrollableViewScrollX();
            // The scroll is posted to the view's queue, and the offsets are compared again when it
            // runs, since the header may have scrolled in between.
            if (scrollViewX != columnX) {
                scrollableView.post(new Runnable() {
                    @Override
                    public void run() {
                        int columnX = host.getScrollableViewScrollX();
                        int scrollViewX = holdHost.getScrollableViewScrollX();
                        if (scrollViewX != columnX)
                            scrollableView.scrollTo(columnX, 0);
                    }
                });
            }
        } else {
            // A reused adapter is retargeted and rebound, and the row is scrolled straight to the
            // header's offset.
            cellAdapter.setColumn(position);
            cellAdapter.notifyDataSetChanged();
            final int columnX = host.getScrollableViewScrollX();
            final View scrollableView = holdHost.getScrollableView();
            int scrollViewX = holdHost.getScrollableViewScrollX();
            if (scrollViewX != columnX) {
                scrollableView.scrollTo(columnX, 0);
            }
        }


    }

    public final RowVH createRow(ViewGroup parent, int viewType) {
        RowVH cellVH = onCreateRow(parent, viewType);
        // The parent must be a ColumnDragableListView; any other parent fails this cast.
        table = (ColumnDragableListView) parent;
        return cellVH;
    }

    /**
     * Every sizing query goes to the delegate. With no delegate, count, width, span and view type
     * count are 0. getCellType has no null branch.
     */
    abstract class HeaderCellAdapter extends CellAdapter<CellVH> {
        private CellAdapter delegate;
        private int column;

        public void setColumn(int column) {
            this.column = column;
        }

        public int getColumn() {
            return column;
        }


        public void setDelegate(CellAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getItemViewType(int position) {
            return delegate == null ? 0 : delegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return delegate == null ? 0 : delegate.getViewTypeCount();
        }

        @Override
        public int getColumnSpan() {
            return delegate == null ? 0 : delegate.getColumnSpan();
        }

        @Override
        public int getCellWidth(int position) {
            return delegate == null ? 0 : delegate.getCellWidth(position);
        }

        @Override
        public int getCount() {
            return delegate == null ? 0 : delegate.getCount();
        }

        @Override
        public int getCellType(int position) {
            return delegate.getCellType(position);
        }

    }

    @Override
    public ItemHolder createViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindViewHolder(ItemHolder holder, int position) {
        bindRow((RowVH) holder, position);
    }

    @Override
    public final Object getItem(int position) {
        return getRowItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its own id.
        return position;
    }
}
