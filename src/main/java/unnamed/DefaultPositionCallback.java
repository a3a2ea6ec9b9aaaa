/*
 * Adds held stocks to the user's self-selected list when position data changes and the
 * sync-to-self setting is on. Positions are filtered to distinct, non-empty codes that are not
 * already self-selected. Parallel code, name and market lists are then built and passed in one
 * addSelfCodes call on the UI thread.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.sp.SpUserActionPersistence;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

public class DefaultPositionCallback implements PositionRequester.PositionsCallback {

    @Override
    public void onPositionsChanged(final List<ChiCangListModel> positions) {
        // Filtering happens before the thread switch; a null or empty list, or the setting being
        // off, does nothing.
        if (!canUpload(positions)) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadSelfStocks(positions);
            }
        });
    }

    private boolean canUpload(List<ChiCangListModel> positions) {
        if (!SpUserActionPersistence.INSTANCE.getSyncToSelf()) {
            return false;
        }
        return positions != null && !positions.isEmpty();
    }

    private void collectStockCodes(List<String> codes, List<String> names, List<String> markets,
                                   List<ChiCangListModel> positions) {
        int length = positions.size();
        for (int i = 0; i < length; i++) {
            ChiCangListModel pos = positions.get(i);
            if (pos == null) {
                continue;
            }
            String code = pos.getCode();
            // Skips empty codes, codes already seen in this batch and codes already in the self
            // list, so each code is added once.
            if (TextUtils.isEmpty(code) || codes.contains(code) || MiddlewareProxy.isSelfStock(code)) {
                continue;
            }
            String name = pos.getName();
            String market = pos.getMarketId();
            codes.add(code);
            // A market and a name are added for every accepted code, with null becoming an empty
            // string. This keeps all three lists the same length and aligned by index.
            collectItem(market, markets);
            collectItem(name, names);
        }
    }

    private void collectItem(String item, List<String> items) {
        if (item == null) {
            item = "";
        }
        items.add(item);
    }

    private void uploadSelfStocks(List<ChiCangListModel> positions) {
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> markets = new ArrayList<>();
        collectStockCodes(codes, names, markets, positions);
        // Arrays are sized to their lists, so toArray fills them in place.
        String[] codesArr = new String[codes.size()];
        String[] namesArr = new String[names.size()];
        String[] marketsArr = new String[markets.size()];
        MiddlewareProxy.addSelfCodes(codes.toArray(codesArr), names.toArray(namesArr),
                markets.toArray(marketsArr));
    }
}
