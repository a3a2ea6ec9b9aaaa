/*
 * Keeps the recently chosen stocks, oldest first and at most 18, as JSON in the
 * SpStockSearchHistory preference, shared through a lazily created singleton. addHistory and
 * reload read the stored JSON back before using it, so changes saved elsewhere are picked up, and
 * addHistory and clearHistory write the list back at once. migrateLegacyHistory moves entries from
 * the older store into this one and then empties the older store, and showDeleteDialog asks for
 * confirmation before clearing.
 */
package unnamed;

import com.evtanix.android.component.stocksearch.SearchHistoryStockInfo;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpStockSearchHistory;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StockSearchHistoryManager {

    public static StockSearchHistoryManager instance;

    private List<EQBasicStockInfo> historyList = new ArrayList<>();
    private StockSearchDialog dialog;

    public static StockSearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new StockSearchHistoryManager();
        }
        return instance;
    }

    public void migrateLegacyHistory() {
        List<SearchHistoryStockInfo> searchHistoryStockInfos = queryLegacyHistory();
        if (searchHistoryStockInfos != null && !searchHistoryStockInfos.isEmpty()) {
            // Reversed because addHistory appends, so the entry that came first from the old store
            // is added last and ends up newest.
            Collections.reverse(searchHistoryStockInfos);
            for (SearchHistoryStockInfo info : searchHistoryStockInfos) {
                EQBasicStockInfo stock = new EQBasicStockInfo(info.getName(), info.getCode(), info.getMarket());
                addHistory(stock);
            }
        }
        // 清空旧的存储：
        MiddlewareProxy.delAllSearchLogData();
    }

    private List<SearchHistoryStockInfo> queryLegacyHistory() {
        return MiddlewareProxy.querySearchHistry(50);
    }


    public void addHistory(EQBasicStockInfo stock) {
        //从prefs加载历史记录数据
        historyList = loadFromPrefs();
        //移除已经存在的同一条记录，再添加到末尾
        historyList.remove(stock);

        historyList.add(stock);
        //最多18条，超过时把第一条移除
        if (historyList.size() > 18) {
            historyList.remove(0);
        }
        //写入prefs保存
        saveToPrefs();
    }

    public void clearHistory() {
        historyList.clear();
        //写入prefs保存
        saveToPrefs();
    }

    /** Reads the stored history again, so a page coming back shows what other pages added. */
    public void reload() {
        ArrayList<EQBasicStockInfo> stored = loadFromPrefs();
        historyList = stored != null ? stored : new ArrayList<EQBasicStockInfo>();
    }

    /** A copy of the history, oldest first; callers may reorder it. */
    public ArrayList<EQBasicStockInfo> getHistoryList() {
        return new ArrayList<EQBasicStockInfo>(historyList);
    }

    public void saveToPrefs() {
        SpStockSearchHistory.INSTANCE.setSearchHistory(GsonUtil.toJson(historyList));
    }

    public ArrayList<EQBasicStockInfo> loadFromPrefs() {
        return GsonUtil.fromJsonList(SpStockSearchHistory.INSTANCE.getSearchHistory(), EQBasicStockInfo.class);
    }

    public void showDeleteDialog(final DeleteConfirmListener listener) {
        dialog = new StockSearchDialog(MiddlewareProxy.getResumingActivity());
        dialog.setOkCallback(() -> {
            onDeleteConfirmed(listener);
        });
        dialog.setCancelable(false);
        dialog.setTitle(MiddlewareProxy.getResumingActivity().getResources().getString(R.string.delete_stock_search_history));
        dialog.getDialog().show();
    }

    private void onDeleteConfirmed(final DeleteConfirmListener listener) {
        // The caller's listener runs before the dialog closes and before the history is cleared
        // and saved.
        listener.okListener();

        // 关闭对话框并清除历史记录
        dialog.getDialog().dismiss();
        clearHistory();
    }

    public interface DeleteConfirmListener {
        void okListener();
    }
}
