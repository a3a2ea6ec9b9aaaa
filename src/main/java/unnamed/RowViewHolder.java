/*
 * Cell holder for a whole table row. It exposes the RowScrollHost of the row's scrolling cells,
 * which TableBaseAdapter.bindRow fetches on every bind.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public abstract class RowViewHolder extends CellViewHolder {
	public RowViewHolder(Context context, View itemView) {
		super(context, itemView);
	}

	public RowViewHolder(Context context, int layout) {
		super(context, layout);
	}

	public abstract RowScrollHost getRowHost();
}
