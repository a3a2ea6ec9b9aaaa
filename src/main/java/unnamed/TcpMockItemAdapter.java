/*
 * Lists the editable mock items in the config dialog. Each row is a data-bound layout whose two
 * variables are set on every bind: the item as its view model and the dialog's ActionHandler as
 * its listener. setItems swaps in the list and redraws all rows. The holder keeps no views of its
 * own, because the binding is fetched back from the row's root view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;

import java.util.List;

public final class TcpMockItemAdapter extends RecyclerView.Adapter<TcpMockItemAdapter.TcpMockItemHolder> {

    private List<TcpMockItem> items;

    private TcpMockConfigDialog.ActionHandler listener;

    public TcpMockItemAdapter(TcpMockConfigDialog.ActionHandler listener) {
        this.listener = listener;
    }

    @Override
    public TcpMockItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AbstractInputBinding binding = (AbstractInputBinding) DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.item_tcp_mock_view, parent, false);
        return new TcpMockItemHolder(binding.getRoot());
    }

    @Override
    public void onBindViewHolder(TcpMockItemHolder holder, int position) {
        // The binding attached when the row was inflated is looked up again from itemView, so
        // rebinding a recycled row only replaces its two variables.
        AbstractInputBinding binding = (AbstractInputBinding) DataBindingUtil.getBinding(holder.itemView);
        binding.setListener(listener);
        binding.setViewModel(items.get(position));
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    public void setItems(List<TcpMockItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    final class TcpMockItemHolder extends RecyclerView.ViewHolder {

        public TcpMockItemHolder(View itemView) {
            super(itemView);
        }

    }

}
