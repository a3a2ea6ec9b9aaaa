/*
 * Feeds an AdapterView one row per EQBasicStockInfo, filling the row layout's name, code and
 * pinyin views from three abstract formatters that a subclass supplies. Every lookup calls
 * getStockList again, so a subclass can swap its list and the next getCount or getView sees the
 * change. The listener is only held here, set by the constructor or replaced later.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.List;

/**
 * One row per contract of the search page's list: name, shown code and pinyin. Subclasses give the
 * list (search results or search history) and how each field is shown.
 */
public abstract class StockSearchAdapterBase extends BaseAdapter {

    /** The search page that owns the list. */
    public interface OnItemSelectListener {
    }

    protected Context context;
    protected OnItemSelectListener listener;

    public StockSearchAdapterBase(Context context, OnItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * May return null, which getCount and getItem treat as an empty list.
     */
    public abstract List<EQBasicStockInfo> getStockList();

    protected abstract CharSequence getTitle(EQBasicStockInfo info);

    protected abstract CharSequence getSubtitle(EQBasicStockInfo info);

    protected abstract CharSequence getShowCode(EQBasicStockInfo info);

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns exactly the getStockList list, whichever kind it holds.
     */
    public List<EQBasicStockInfo> getHistoryStocks() {
        return getStockList();
    }

    @Override
    public int getCount() {
        List<EQBasicStockInfo> list = getStockList();
        return list == null ? 0 : list.size();
    }

    @Override
    public EQBasicStockInfo getItem(int position) {
        List<EQBasicStockInfo> list = getStockList();
        // A null list or a position outside 0 to size-1 gives null instead of throwing, for
        // example position 5 of a 5-item list.
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_stock_search_result, parent, false);
        }
        EQBasicStockInfo info = getItem(position);
        // With no item the row is returned unfilled, so a recycled view keeps the texts of the row
        // it showed before.
        if (info != null) {
            ((TextView) convertView.findViewById(R.id.search_result_name)).setText(getTitle(info));
            ((TextView) convertView.findViewById(R.id.search_result_code)).setText(getShowCode(info));
            ((TextView) convertView.findViewById(R.id.search_result_pinyin)).setText(getSubtitle(info));
        }
        return convertView;
    }
}
