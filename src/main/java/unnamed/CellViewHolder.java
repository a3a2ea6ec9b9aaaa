/*
 * Item holder that carries a cell type tag. CellAdapter.bindCell writes the tag before every
 * onBindCell call, so bind code can read it.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class CellViewHolder extends SimpleItemHolder {
    /**
     * Stays 0 until setCellType is first called.
     */
    private int cellType;

    public CellViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public CellViewHolder(Context context, int layout) {
        super(context, layout);
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    public int getCellType() {
        return this.cellType;
    }
}
