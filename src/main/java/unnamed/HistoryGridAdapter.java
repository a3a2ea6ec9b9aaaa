/*
 * Feeds a grid of recently searched stocks, one text cell per entry, and turns a tap into a search
 * action. setStockList swaps the backing list and refreshes. getView inflates or recycles a cell,
 * keeps a ViewHolder in its tag and hands it to bindView, which sets the name, caps its width and
 * attaches a click handler. A tap logs the 1-based position, passes the stock to the StockSearch
 * given by setStockSearch, then records it again in the shared history so it moves to the newest
 * slot. setStockSearch must be called before any cell is tapped.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanix.android.component.stocksearch.StockSearch;
import com.evtanix.android.component.stocksearch.StockSearchHistoryFlowLayout;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.hxutils.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.List;

public class HistoryGridAdapter extends BaseAdapter {

    private List<EQBasicStockInfo> stockList;
    /**
     * Half of the screen width left after a 32dp margin, so two names fit side by side; e.g. a
     * 1080px screen with a 96px margin gives (1080 - 96) / 2 = 492px.
     */
    private final int itemMaxWidth;
    private StockSearch stockSearch;

    public HistoryGridAdapter() {
        int screenWidth = ScreenSizeUtils.getScreenWidth(HexinApplication.getHxApplication());
        int margin = (int) HexinApplication.getHxApplication().getResources().getDimension(R.dimen.dp_32);
        itemMaxWidth = (screenWidth - margin) / 2;
    }

    public void setStockSearch(StockSearch stockSearch) {
        this.stockSearch = stockSearch;
    }

    public void setStockList(List<EQBasicStockInfo> stockList) {
        this.stockList = stockList;
        notifyDataSetChanged();
    }

    public void bindView(ViewHolder holder, int position) {
        EQBasicStockInfo stockInfo = stockList.get(position);
        holder.nameView.setMaxWidth(itemMaxWidth);
        holder.nameView.setText(stockInfo.getName());
        // The lambda captures this cell's position, so a recycled view reports the position it was
        // last bound to.
        holder.nameView.setOnClickListener(view -> onItemClick(position, view));
    }

    private void onItemClick(int position, View view) {

        // The tracking key uses a 1-based index, e.g. the first cell logs "lishi.1".
        BehaviorTracker.logPageToggle("lishi." + (position + 1), true);

        EQBasicStockInfo stockInfo = stockList.get(position);

        stockSearch.handleActionEvent(stockInfo);

        StockSearchHistoryManager.getInstance().addHistory(stockInfo);
    }

    @Override
    public int getCount() {
        return stockList == null
                ? 0
                : stockList.size();
    }

    @Override
    public Object getItem(int i) {
        return stockList == null
                ? null
                : stockList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Layout params and margins are set only when a cell is first inflated; recycled cells
        // keep theirs and are only rebound below.
        if (view == null) {
            Context context = viewGroup.getContext();
            view = LayoutInflater
                    .from(context)
                    .inflate(com.evtanix.android.futures.R.layout.item_stock_search_history_view, viewGroup, false);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
            int marginValue = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(com.evtanix.android.futures.R.dimen.dimen_6dp);
            params.setMargins(marginValue, marginValue, marginValue, marginValue);
            view.setLayoutParams(params);
            view.setTag(new ViewHolder(view));
        }
        bindView((ViewHolder) view.getTag(), i);
        return view;
    }

    static class ViewHolder extends StockSearchHistoryFlowLayout.ItemViewHolder {

        TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.evtanix.android.futures.R.id.tvStockHistory);
        }
    }
}
