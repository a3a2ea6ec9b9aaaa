/*
 * Keeps one CurveDataLoader and decides, from table snapshots, when to start, retarget or stop it.
 * onSnapshot joins the snapshot's code and market columns with '|' and passes them to
 * updateStockList. updateStockList builds the request text and compares it with the last one sent.
 * The first key creates and starts a loader, and a later different key retargets that same loader.
 * reset() forgets the key and releases the loader's id, so the next key builds a fresh loader.
 */
package unnamed;

import android.text.TextUtils;

public class TimeShareController {

    private final FuturesDataListener listener;
    private CurveDataLoader curveRequest;
    /**
     * The request text last sent. Null means no loader has been started since construction or
     * since reset().
     */
    private String lastRequestKey = null;

    public TimeShareController(FuturesDataListener listener) {
        this.listener = listener;
    }


    public void updateStockList(String stockCodesKey, String marketCodesKey) {
        //获取分时请求参数
        String request = "stocklist=" + stockCodesKey +
                "\nmarketlist=" + marketCodesKey +
                "\nsampleinterval=" + 2;
        // An unchanged stock and market list sends nothing, so repeated snapshots with the same
        // rows cost no request. stop() does not clear this key, so after stop() the same list is
        // not requested again until reset().
        if (TextUtils.equals(request, lastRequestKey)) {
            return ;
        }
        if (lastRequestKey == null) {
            startRequest(request);
        } else {
            if (curveRequest != null) {
                curveRequest.updateStockCode(request);
            }
        }
        lastRequestKey = request;
    }


    public void startRequest(String request) {
        createRequest(request);
    }


    /**
     * Reached only while the key is null, which means first use or after reset(), and reset() has
     * already released the old loader's id.
     */
    private void createRequest(String request) {
        curveRequest = new CurveDataLoader(request, listener);
        curveRequest.request();
    }


    public void stop() {
        if (curveRequest != null) {
            curveRequest.register();
        }
    }


    private void requestFromSnapshot(TableData tableData) {
        if (tableData == null) {
            return;
        }
        // Column ids 4 and 34338 give per-row codes and markets. For example codes A,B with
        // markets 1,2 become "A|B" and "1|2".
        String[] stockCodes = tableData.getColumnValues(4);
        String[] stockMarkets = tableData.getColumnValues(34338);
        StringBuilder codes = new StringBuilder();
        StringBuilder markets = new StringBuilder();
        // Mismatched or empty columns send nothing and keep the previous key.
        if (stockCodes.length!=stockMarkets.length) {
            return;
        }
        if (stockCodes.length <= 0) {
            return;
        }
        for (int i=0; i < stockCodes.length; i++) {
            codes.append(stockCodes[i]);
            markets.append(stockMarkets[i]);
            if (i < stockCodes.length - 1) {
                codes.append("|");
                markets.append("|");
            }
        }
        updateStockList(codes.toString(), markets.toString());
    }


    public void onSnapshot(TableData tableData) {
        requestFromSnapshot(tableData);
    }


    public void reset() {
        if (lastRequestKey != null) {
            lastRequestKey = null;
            stop();
        }
    }
}
