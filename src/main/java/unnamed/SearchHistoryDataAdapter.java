/*
 * Adapts stored search-history records to the shared stock list adapter base. The constructor
 * copies the given records into the adapter's own list through setHistory. getStockList converts
 * each record into an EQBasicStockInfo, packing gnw, label and showcode into its more-params map,
 * and the three overrides read title, subtitle and code back from those objects.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.component.stocksearch.SearchHistoryStockInfo;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryDataAdapter extends StockSearchAdapterBase {

    private List<SearchHistoryStockInfo> historyList;

    public SearchHistoryDataAdapter(Context context, List<SearchHistoryStockInfo> historyStockInfos, OnItemSelectListener listener) {
        super(context,listener);
        setHistory(historyStockInfos);
    }

    @Override
    public List<EQBasicStockInfo> getStockList() {
        // Builds a new list on every call and returns null, not an empty list, when there is no
        // history. A null record still adds a blank EQBasicStockInfo, so output positions match
        // history positions.
        int count;
        if (historyList != null && (count = historyList.size()) > 0) {
            List<EQBasicStockInfo> data = new ArrayList<EQBasicStockInfo>();
            SearchHistoryStockInfo info;//历史记录中的股票信息
            for (int inx = 0; inx < count; inx++) {
                EQBasicStockInfo retBean = new EQBasicStockInfo();
                info = historyList.get(inx);
                if (info != null) {
                    retBean.setName(info.getName());
                    retBean.setCode(info.getCode());
                    retBean.setMarket(String.valueOf(info.getMarketId()));
                    retBean.setPinYin(info.getPinYin());
                    HashMap<String, String> moreParams = new HashMap<>();
                    moreParams.put("gnw", info.getGnw());
                    moreParams.put("stockAttr", info.getLabel());
                    moreParams.put("showcode", info.getShowCode());
                    retBean.setMoreParams(moreParams);
                }
                data.add(retBean);
            }
            return data;
        } else {
            return null;
        }
    }

    @Override
    protected CharSequence getShowCode(EQBasicStockInfo info) {
        final String showCode = info.getMoreParam("showcode", "");
        //showcode为空或为"null"时显示股票代码
        return TextUtils.isEmpty(showCode) || "null".equalsIgnoreCase(showCode)? info.getCode() : showCode;
    }

    @Override
    protected CharSequence getSubtitle(EQBasicStockInfo info) {
        return info.getPinYin();
    }

    @Override
    protected CharSequence getTitle(EQBasicStockInfo info) {
        return info.getName();
    }

    /**
     * Refills the adapter's own list in place rather than keeping the caller's list, so later
     * changes to the caller's list do not reach the adapter; a null argument leaves it empty.
     * Unlike a data setter that refreshes, it does not call notifyDataSetChanged itself.
     */
    public void setHistory(List<SearchHistoryStockInfo> historyList) {
        if (this.historyList == null) {
            this.historyList = new ArrayList<SearchHistoryStockInfo>();
        } else {
            this.historyList.clear();
        }
        if (historyList != null) {
            this.historyList.addAll(historyList);
        }
    }
}
