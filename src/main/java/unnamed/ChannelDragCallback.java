/*
 * Connects an ItemTouchHelper to the channel editor. Drags are started explicitly from the
 * long-press handler, each pass over another item is forwarded as adapter positions to the
 * ItemMoveListener, and a dragged selected item is scaled up while active and restored when the
 * helper clears it, after which the stored Dismissal is notified.
 */
package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ChannelDragCallback extends ItemTouchHelper.Callback {

    public ItemMoveListener itemMoveListener;

    public ChannelDragCallback(ItemMoveListener listener) {
        itemMoveListener = listener;
    }

    /**
     * Long-press dragging is off so drags begin only through startDrag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 51 = up | down | start | end drag, no swipe
        return makeMovementFlags(51, 0);
    }

    /**
     * Always reports the move as accepted, even when the listener ignores it.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        int previousPosition = srcViewHolder.getAdapterPosition();
        int targetPosition = targetViewHolder.getAdapterPosition();
        itemMoveListener.onItemMove(previousPosition, targetPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    /**
     * Replaced on each new drag and called from clearView when that drag ends.
     */
    private ChannelAdapter.Dismissal stateListener;

    public void setStateListener(ChannelAdapter.Dismissal dismissal) {
        stateListener = dismissal;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SelectedViewHolder) {
            SelectedViewHolder holder = (SelectedViewHolder) viewHolder;
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
        }
        if (stateListener != null) {
            stateListener.onDismissed();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 0 is the idle state
        if (actionState != 0) {
            if (viewHolder instanceof SelectedViewHolder) {
                viewHolder.itemView.setScaleX(1.1f);
                viewHolder.itemView.setScaleY(1.1f);
            }
        }
    }
}
